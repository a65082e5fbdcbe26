/*
 * Plain serializable record of one rating. It holds the device, the referenced item's type and id,
 * a rate mode, and an optional file name, filled either by the four-argument constructor or by
 * setters after the no-argument one.
 */
package com.cylara.edu.kh.model.data.api_model;

import java.io.Serializable;

/**
 * Serializable local record of a user rating.
 */
public class LocalUserRatingModel implements Serializable {
    /**
     * Serialized instances stay readable only while this value stays the same, so changing it
     * makes older saved copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String deviceID;
    private String referenceType;
    /**
     * The four-argument constructor never sets this, so it stays null until setFileName is called.
     */
    private String fileName;
    /**
     * Both ints are 0 after the no-argument constructor until their setters run.
     */
    private int referenceID;
    private int rateMode;

    public LocalUserRatingModel() {
    }

    public LocalUserRatingModel(String deviceID, String referenceType, int referenceID, int rateMode) {
        this.deviceID = deviceID;
        this.referenceType = referenceType;
        this.referenceID = referenceID;
        this.rateMode = rateMode;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getFileName() {
        return fileName;
    }

    public int getRateMode() {
        return rateMode;
    }

    public int getReferenceID() {
        return referenceID;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRateMode(int rateMode) {
        this.rateMode = rateMode;
    }

    public void setReferenceID(int referenceID) {
        this.referenceID = referenceID;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Omits fileName; for example it gives "device id : d1, reference id : 5, reference type :
     * book, rating mode : 2".
     */
    public String toString() {
        return "device id : " + deviceID + ", reference id : " + referenceID + ", reference type : " +
                referenceType + ", rating mode : " + rateMode;
    }
}
