/*
 * Stand-in for the handheld scanner SDK (a device, not to be had here): the settings of the
 * scanner service. There is no scan engine to power or configure, so each setting does nothing;
 * scans reach the app only as the broadcasts that the decoder listens for.
 */
package com.rscja.barcode;

import android.content.Context;

public class BarcodeUtility {

    private static final BarcodeUtility INSTANCE = new BarcodeUtility();

    public enum ModuleType {
        BARCODE_2D
    }

    public static BarcodeUtility getInstance() {
        return INSTANCE;
    }

    public void open(Context context, ModuleType moduleType) {
    }

    public void close(Context context, ModuleType moduleType) {
    }

    public void startScan(Context context, ModuleType moduleType) {
    }

    public void stopScan(Context context, ModuleType moduleType) {
    }

    public void setScanResultBroadcast(Context context, String action, String dataExtra) {
    }

    public void setScanFailureBroadcast(Context context, boolean enable) {
    }

    public void setReleaseScan(Context context, boolean enable) {
    }

    public void enablePlaySuccessSound(Context context, boolean enable) {
    }

    public void enablePlayFailureSound(Context context, boolean enable) {
    }

    public void enableVibrate(Context context, boolean enable) {
    }

    public void setOutputMode(Context context, int mode) {
    }

    public void enableEnter(Context context, boolean enable) {
    }

    public void enableTAB(Context context, boolean enable) {
    }

    public void setBarcodeEncodingFormat(Context context, int format) {
    }

    public void setPrefix(Context context, String prefix) {
    }

    public void setSuffix(Context context, String suffix) {
    }

    public void interceptTrimLeft(Context context, int count) {
    }

    public void interceptTrimRight(Context context, int count) {
    }

    public void filterCharacter(Context context, String characters) {
    }

    public void enableContinuousScan(Context context, boolean enable) {
    }

    public void setParam_zebra(Context context, int paramNum, int paramVal) {
    }

    public void setScanOutTime(Context context, int seconds) {
    }
}
