/*
 * Holds an IOpenId service and a lock object for threads to share; the volatile field makes a
 * value written by one thread visible to the others.
 */
package org.dranetix.openid.service;

import org.dranetix.openid.IOpenId;

/**
 * Holds the bound open id service; a caller waits on lock until the connection sets it.
 */
public class ServiceHolder {
    public final Object lock = new Object();
    public volatile IOpenId openIdService;
}
