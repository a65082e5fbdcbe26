/*
 * Gson mapping of a route-tracking payload: device fields and a story id, plus a list of Route
 * link and passage pairs. Each @SerializedName fixes the snake_case JSON key, so renaming a Java
 * field does not change the wire format. @Expose has an effect only when the Gson instance is
 * built to require it.
 */
package com.cylara.edu.kh.model.data.api_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteTrackingModel {

    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("device_name")
    @Expose
    private String deviceName;
    @SerializedName("device_platform")
    @Expose
    private String devicePlatform;
    @SerializedName("device_platform_version")
    @Expose
    private String devicePlatformVersion;
    @SerializedName("device_token")
    @Expose
    private String deviceToken;
    @SerializedName("story_id")
    @Expose
    private String storyId;
    /**
     * Starts as null, and Gson by default leaves null fields out, so "routes" is absent from the
     * JSON until a list is set.
     */
    @SerializedName("routes")
    @Expose
    private List<Route> routes = null;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public String getDevicePlatformVersion() {
        return devicePlatformVersion;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in this model.
     */
    public List<Route> getRoutes() {
        return routes;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public void setDevicePlatformVersion(String devicePlatformVersion) {
        this.devicePlatformVersion = devicePlatformVersion;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Keeps the given list rather than a copy.
     */
    public void setRoutes(List<Route> routes) {
        this.routes = routes;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    /**
     * Static, so a Route can be created and serialized without a RouteTrackingModel instance.
     * RESTBodyAndHeaderConfig puts a list of these under "routes". A Route with linkId "3" and
     * passageId "7" becomes {"link_id":"3","passage_id":"7"}.
     */
    public static class Route {
        @SerializedName("link_id")
        @Expose
        private String linkId;
        @SerializedName("passage_id")
        @Expose
        private String passageId;

        public String getLinkId() {
            return linkId;
        }

        public String getPassageId() {
            return passageId;
        }

        public void setLinkId(String linkId) {
            this.linkId = linkId;
        }

        public void setPassageId(String passageId) {
            this.passageId = passageId;
        }

    }
}
