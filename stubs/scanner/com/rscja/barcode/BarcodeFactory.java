/*
 * Stand-in for the handheld scanner SDK (a device, not to be had here): hands out the app's own
 * KeyboardEmulator2DDecoder, which takes the scanner's "com.scanner.broadcast" intents as on the
 * device.
 */
package com.rscja.barcode;

import com.rscja.team.mtk.barcode.keyboard.KeyboardEmulator2DDecoder;

public class BarcodeFactory {

    private static final BarcodeFactory INSTANCE = new BarcodeFactory();

    public static BarcodeFactory getInstance() {
        return INSTANCE;
    }

    public BarcodeDecoder getBarcodeDecoder() {
        return KeyboardEmulator2DDecoder.getInstance();
    }
}
