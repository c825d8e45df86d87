/*
 * Stream request whose protected constructor passes a null URL to the base.
 */
package com.dradenix.http.pb;

public class PbWeatherRequest extends PbBaseRequest {
  protected PbWeatherRequest() {
    super(null);
  }

}
