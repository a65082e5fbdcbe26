/*
 * Plain serializable record of one usage period: device id, start and end times kept as strings,
 * and a file name. Neither the constructor nor the setters parse the times or check that start
 * comes before end.
 */
package com.cylara.edu.kh.model.data.api_model;

import java.io.Serializable;

/**
 * Serializable local record of a user's usage period.
 */
public class LocalUserUsageModel implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String deviceID;
    private String startTitme;
    private String endTime;
    private String fileName;

    /**
     * Leaves all four fields null until the setters are called.
     */
    public LocalUserUsageModel() {
    }

    public LocalUserUsageModel(String deviceID, String startTitme, String endTime, String fileName) {
        this.deviceID = deviceID;
        this.startTitme = startTitme;
        this.endTime = endTime;
        this.fileName = fileName;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getStartTitme() {
        return startTitme;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setStartTitme(String startTitme) {
        this.startTitme = startTitme;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Lists all four fields, including the file name, in one line of text for logging.
     */
    public String toString() {
        return "device id : " + deviceID + ", start time : " + startTitme + ", end time : " +
                endTime + ", file name" + fileName;
    }
}
