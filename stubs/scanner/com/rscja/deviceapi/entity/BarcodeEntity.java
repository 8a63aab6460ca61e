/*
 * Stand-in for the handheld scanner SDK (a device, not to be had here): one decode result.
 */
package com.rscja.deviceapi.entity;

/**
 * Holds the fields of one scan as plain values, set and read through accessors, with no checks or
 * defaults beyond Java's zero and null.
 */
public class BarcodeEntity {

    private int resultCode;
    private String barcodeData;
    private byte[] barcodeBytesData;
    private int barcodeSymbology;
    private String barcodeName;
    private int decodeTime;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public byte[] getBarcodeBytesData() {
        return barcodeBytesData;
    }

    public void setBarcodeBytesData(byte[] barcodeBytesData) {
        this.barcodeBytesData = barcodeBytesData;
    }

    public int getBarcodeSymbology() {
        return barcodeSymbology;
    }

    public void setBarcodeSymbology(int barcodeSymbology) {
        this.barcodeSymbology = barcodeSymbology;
    }

    public String getBarcodeName() {
        return barcodeName;
    }

    public void setBarcodeName(String barcodeName) {
        this.barcodeName = barcodeName;
    }

    public int getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(int decodeTime) {
        this.decodeTime = decodeTime;
    }
}
