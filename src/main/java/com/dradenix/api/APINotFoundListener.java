/*
 * Asked by APIManager about a missing API and its mapped service; any true result makes it retry
 * the lookup.
 */
package com.dradenix.api;

public interface APINotFoundListener {
    boolean onNotFound(Class<? extends IAPI> clazz, String servicename);
}
