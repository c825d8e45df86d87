/*
 * Picks a SkinEngine by skin version: 6.0 and above gets SkinEngine60, 3.0 up to 6.0 gets
 * SkinEngine30, lower gets SkinEngineOld, and null or empty gets SkinEngine30.
 */
package com.dradenix.appwidget.skin;

import android.text.TextUtils;

public class SkinEngineFactory
{
  public static SkinEngine create(String version)
  {
    if (!TextUtils.isEmpty(version))
    {
      float versionNumber = Float.parseFloat(version);
      if (versionNumber >= 6.0F) {
        return new SkinEngine60();
      }
      if (versionNumber >= 3.0F) {
        return new SkinEngine30();
      }
      return new SkinEngineOld();
    }
    return new SkinEngine30();
  }
}
