package com.dradenix.appwidget.skin;

import android.text.TextUtils;

public class SkinEngineFactory
{
  /**
   * Picks the engine by numeric version. A non-numeric string throws, while an empty one gives the
   * 3.0 engine.
   */
  public static SkinEngine create(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      float f = Float.parseFloat(paramString);
      if (f >= 6.0F) {
        return new SkinEngine60();
      }
      if (f >= 3.0F) {
        return new SkinEngine30();
      }
      return new SkinEngineOld();
    }
    return new SkinEngine30();
  }
}
