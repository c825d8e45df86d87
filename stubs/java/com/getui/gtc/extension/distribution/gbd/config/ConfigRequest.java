package com.getui.gtc.extension.distribution.gbd.config;

/**
 * Stand-in for the Getui SDK's config request: the store it reads.
 */
public class ConfigRequest {
    public String store;
}
