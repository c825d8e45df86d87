package com.igexin.sdk.message;

/**
 * Stand-in for the Getui transmitted message: the payload bytes with its ids.
 */
public class GTTransmitMessage {
    private byte[] payload;
    private String messageId;
    private String clientId;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
