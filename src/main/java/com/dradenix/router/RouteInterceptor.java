/*
 * Global hook that MJRouter consults before routing; returning true cancels the navigation.
 */
package com.dradenix.router;

public interface RouteInterceptor {
  boolean intercept(Object activityContext, int requestCode, Postcard postcard);
}
