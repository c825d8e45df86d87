package com.getui.gtc.dim;

/**
 * Stand-in for the Getui SDK's device-dimension request; its builder carries nothing here.
 */
public class DimRequest {
    public static class Builder {
    }
}
