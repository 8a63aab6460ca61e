/*
 * Stand-in for the handheld scanner SDK (a device, not to be had here): the decoder type that the
 * scanner hands out. Only the members that the app and its KeyboardEmulator2DDecoder use.
 */
package com.rscja.barcode;

import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeEntity;

public abstract class BarcodeDecoder {

    private boolean open = false;

    public interface DecodeCallback {
        void onDecodeComplete(BarcodeEntity barcodeEntity);
    }

    public abstract boolean open(Context context);

    public abstract void close();

    public abstract boolean startScan();

    public abstract void stopScan();

    public abstract void setDecodeCallback(DecodeCallback callback);

    public abstract boolean setParameter(int paramNum, int paramVal);

    public abstract void setTimeOut(int timeOut);

    protected void setOpen(boolean open) {
        this.open = open;
    }
}
