/*
 * Plain bean for one feedback message: callers set the content, coordinates, city id, image
 * address and error log path, and FeedBackSendMsgRequest reads them back through the getters.
 * Nothing is validated; unset strings stay null and the coordinates stay 0.0.
 */
package com.dradenix.http.ugc.bean;

/**
 * A feedback message to send.
 */
public class FeedBackSendMsg {
    private String msgContent;
    /**
     * Set longitude and latitude together; FeedBackSendMsgRequest sends both, so setting only one
     * sends the other as 0.0.
     */
    private double longitude;
    private double latitude;
    private String errorLogPath;
    /**
     * Held as a String, so it is sent as given and never checked to be numeric.
     */
    private String cityID;
    private String imageUrl;

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getErrorLogPath() {
        return errorLogPath;
    }

    public void setErrorLogPath(String errorLogPath) {
        this.errorLogPath = errorLogPath;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
