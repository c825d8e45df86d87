/*
 * Builds SkinInfo objects from skin XML for skins of version 6.0 and above, the version that
 * SkinEngineFactory maps to this engine. parseSkin reads the root attributes of the parser's
 * current element and returns null when its resolution does not match the requested one. It takes
 * the canvas size from CanvasSize when present, and otherwise falls back to resolveWidth and
 * resolveHeight, which look up per-screen tables in Resolution. parsePictureElement and
 * parseTextElement each turn the attributes of the parser's current start tag into one DrawPicture
 * or DrawText. Most attributes are required, and a missing one ends the parse with an exception.
 */
package com.dradenix.appwidget.skin;

import android.graphics.Paint;
import android.text.TextUtils;

import com.dradenix.appwidget.core.EWidgetSize;

import org.xmlpull.v1.XmlPullParser;

public class SkinEngine60
  extends SkinEngine
{
  // Default canvas height for the widget type at the current screen resolution
  private int resolveHeight(String widgetType)
  {
    // A new Resolution is created on every call, and its getScreenResolutionOrdinal value indexes
    // the table for the chosen type, so each table needs an entry for every ordinal it can return.
    Resolution resolution = new Resolution();
    // A null widgetType, which happens when parseSkin finds no WidgetType attribute, makes the
    // String switch throw NullPointerException.
    switch (widgetType)
    {
    case "4x1": 
      return Resolution.heights4x1[resolution.getScreenResolutionOrdinal()];
    case "4x2": 
      return Resolution.heights4x2[resolution.getScreenResolutionOrdinal()];
    case "5x1": 
      return Resolution.heights5x1[resolution.getScreenResolutionOrdinal()];
    case "5x2": 
      return Resolution.heights5x2[resolution.getScreenResolutionOrdinal()];
    default: 
      // Any type other than the four listed gives 0, so the canvas falls back to a zero height.
      return 0;
    }
  }
  
  // Default canvas width for the widget type at the current screen resolution
  private int resolveWidth(String widgetType)
  {
    Resolution resolution = new Resolution();
    switch (widgetType)
    {
    // 4x1 and 4x2 share the widths4 table, and 5x1 and 5x2 share widths5, because the width here
    // depends only on the column count; heights have one table per type.
    case "4x1": 
      return Resolution.widths4[resolution.getScreenResolutionOrdinal()];
    case "4x2": 
      return Resolution.widths4[resolution.getScreenResolutionOrdinal()];
    case "5x1": 
      return Resolution.widths5[resolution.getScreenResolutionOrdinal()];
    case "5x2": 
      return Resolution.widths5[resolution.getScreenResolutionOrdinal()];
    default: 
      return 0;
    }
  }
  
  /**
   * Reads one picture element: FileName, a Type code mapped to a DrawPictureType, integer bounds
   * and the NeedScale flag.
   */
  @Override
  protected SkinInfo.DrawPicture parsePictureElement(XmlPullParser parser)
  {
    SkinInfo.DrawPicture drawPicture = new SkinInfo.DrawPicture();
    drawPicture.mPictureName = parser.getAttributeValue(null, "FileName");
    String type = parser.getAttributeValue(null, "Type");
    // Type is required, because a missing attribute makes equals throw NullPointerException. A
    // Type matching none of the codes below leaves mDrawType unassigned by this method.
    if (type.equals("CT_LOCATION")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.LOCATION;
    } else if (type.equals("CT_REFRESH")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.REFRESH;
    } else if (type.equals("CT_DIV_LINE")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.DIV_LINE;
    } else if (type.equals("CT_CUSTOM")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.CUSTOM;
    } else if (type.equals("CT_TIME_HOUR_TENS")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.HOUR_TENS;
    } else if (type.equals("CT_TIME_HOUR_UNITS")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.HOUR_UNITS;
    } else if (type.equals("CT_TIME_MINUTE_TENS")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.MINUTE_TENS;
    } else if (type.equals("CT_TIME_MINUTE_UNITS")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.MINUTE_UNITS;
    } else if (type.equals("CT_TIME_COLON")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.COLON;
    } else if (type.equals("CT_TIME_COLON_AUTO")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.COLON_AUTO;
    } else if (type.equals("CT_TIME_AMPM")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.AMPM;
    } else if (type.equals("CT_BACKGROUND")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.BACKGROUND;
    } else if (type.equals("CT_BACKGROUND_MASK")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.BACKGROUND_MASK;
    } else if (type.equals("CT_WEATHER_ICON_CURRENT")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_CURRENT;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_00_12")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_00_12;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_12_24")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_12_24;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_DAY_1")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_DAY_1;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_DAY_2")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_DAY_2;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_DAY_3")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_DAY_3;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_DAY_4")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_DAY_4;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_DAY_5")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_DAY_5;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_NIGHT_1")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_1;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_NIGHT_2")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_2;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_NIGHT_3")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_3;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_NIGHT_4")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_4;
    } else if (type.equals("CT_WEATHER_ICON_FORECAST_NIGHT_5")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_5;
    } else if (type.equals("CT_WEATHER_ICON1_CURRENT")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_CURRENT;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_00_12")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_00_12;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_12_24")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_12_24;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_DAY_1")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_1;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_DAY_2")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_2;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_DAY_3")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_3;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_DAY_4")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_4;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_DAY_5")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_5;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_1")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_1;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_2")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_2;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_3")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_3;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_4")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_4;
    } else if (type.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_5")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_5;
    } else if (type.equals("CT_WEATHER_ICON2_CURRENT")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_CURRENT;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_00_12")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_00_12;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_12_24")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_12_24;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_DAY_1")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_1;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_DAY_2")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_2;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_DAY_3")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_3;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_DAY_4")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_4;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_DAY_5")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_5;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_1")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_1;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_2")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_2;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_3")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_3;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_4")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_4;
    } else if (type.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_5")) {
      drawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_5;
    }
    // Height, Width, X and Y must be plain decimal integers. A missing value, or one such as
    // "12px", makes Integer.parseInt throw NumberFormatException.
    drawPicture.mHeight = Integer.parseInt(parser.getAttributeValue(null, "Height"));
    drawPicture.mWidth = Integer.parseInt(parser.getAttributeValue(null, "Width"));
    drawPicture.mX = Integer.parseInt(parser.getAttributeValue(null, "X"));
    drawPicture.mY = Integer.parseInt(parser.getAttributeValue(null, "Y"));
    // NeedScale must be present, since toLowerCase on null throws; any value other than "true", in
    // any case, gives false.
    drawPicture.mNeedScale = Boolean.parseBoolean(parser.getAttributeValue(null, "NeedScale").toLowerCase());
    return drawPicture;
  }
  
  /**
   * Reads one text element into a DrawText: text key, color, font, layout, shadow settings and
   * optional style flags.
   */
  @Override
  protected SkinInfo.DrawText parseTextElement(XmlPullParser parser)
  {
    SkinInfo.DrawText drawText = new SkinInfo.DrawText();
    drawText.mPatternText = parser.getAttributeValue(null, "TextKey");
    // Color is parsed as base 16, so "FF0000" gives 16711680. An eight-digit value with a high
    // first digit, such as "FF000000" (4278190080), is above Integer.MAX_VALUE and throws
    // NumberFormatException.
    drawText.mColorHex = Integer.parseInt(parser.getAttributeValue(null, "Color"), 16);
    drawText.mFontName = parser.getAttributeValue(null, "Font");
    drawText.mDirection = parser.getAttributeValue(null, "Direction");
    // Only the exact lowercase values "left" and "center" are matched; "Left", any other value, or
    // a missing Align all give RIGHT.
    String attrValue = parser.getAttributeValue(null, "Align");
    if ("left".equals(attrValue)) {
      drawText.mAlign = Paint.Align.LEFT;
    } else if ("center".equals(attrValue)) {
      drawText.mAlign = Paint.Align.CENTER;
    } else {
      drawText.mAlign = Paint.Align.RIGHT;
    }
    // All shadow fields are required even when UseShadow is false, and ShadowColor is parsed as
    // base 16 like Color.
    drawText.mShadowBlurSize = Integer.parseInt(parser.getAttributeValue(null, "ShadowBlurSize"));
    drawText.mShadowColor = Integer.parseInt(parser.getAttributeValue(null, "ShadowColor"), 16);
    drawText.mShadowOffsetX = Integer.parseInt(parser.getAttributeValue(null, "ShadowOffsetX"));
    drawText.mShadowOffsetY = Integer.parseInt(parser.getAttributeValue(null, "ShadowOffsetY"));
    drawText.mRotate = parser.getAttributeValue(null, "Rotate");
    drawText.mSize = Integer.parseInt(parser.getAttributeValue(null, "Size"));
    // The value is lowercased before the comparison, so "TRUE" and "True" both enable the shadow,
    // while a missing UseShadow throws.
    drawText.mUseShadow = parser.getAttributeValue(null, "UseShadow").toLowerCase().equals("true");
    drawText.mX = Integer.parseInt(parser.getAttributeValue(null, "X"));
    drawText.mY = Integer.parseInt(parser.getAttributeValue(null, "Y"));
    drawText.mShadowSize = Integer.parseInt(parser.getAttributeValue(null, "ShadowSize"));
    // mIsTimeStr is true only for the exact value "CT_TIME"; Type must be present, or equals is
    // called on null.
    drawText.mIsTimeStr = parser.getAttributeValue(null, "Type").equals("CT_TIME");
    // Bold, Italic and Underline are optional: when absent or empty, the field keeps whatever
    // value DrawText starts with, rather than being set to false.
    attrValue = parser.getAttributeValue(null, "Bold");
    if (!TextUtils.isEmpty(attrValue)) {
      drawText.mBold = Boolean.parseBoolean(attrValue.toLowerCase());
    }
    attrValue = parser.getAttributeValue(null, "Italic");
    if (!TextUtils.isEmpty(attrValue)) {
      drawText.mItalic = Boolean.parseBoolean(attrValue.toLowerCase());
    }
    attrValue = parser.getAttributeValue(null, "Underline");
    if (!TextUtils.isEmpty(attrValue)) {
      drawText.mUnderline = Boolean.parseBoolean(attrValue.toLowerCase());
    }
    return drawText;
  }
  
  /**
   * Reads the skin root element into a SkinInfo, returning null when the element's Resolution
   * differs from skinResolution, for example "720" requested against "1080" in the file.
   */
  @Override
  protected SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText> parseSkin(XmlPullParser parser, String skinResolution)
  {
    String attrValue = parser.getAttributeValue(null, "Resolution");
    // skinResolution must not be null, because equals is called on it; a missing Resolution
    // attribute just fails the match and returns null.
    if (!skinResolution.equals(attrValue)) {
      return null;
    }
    SkinInfo skinInfo = new SkinInfo<>();
    skinInfo.resolution = attrValue;
    skinInfo.resolution = parser.getAttributeValue(null, "Resolution");
    // The mask alpha and color are parsed as base 16, so "80" gives alpha 128.
    skinInfo.defaultMaskAlpha = Integer.parseInt(parser.getAttributeValue(null, "DefaultMaskAlpha"), 16);
    skinInfo.defaultMaskColor = Integer.parseInt(parser.getAttributeValue(null, "DefaultMaskColor"), 16);
    skinInfo.useOrgNumberIcon = parser.getAttributeValue(null, "useOrgNumberIcon").toLowerCase().equals("true");
    skinInfo.useOrgBackground = parser.getAttributeValue(null, "useOrgBackground").toLowerCase().equals("true");
    // The attribute key is read exactly as spelled here, "useOrgWeahterIcon", so skin files must
    // use that spelling for the flag to be found.
    skinInfo.useOrgWeatherIcon = parser.getAttributeValue(null, "useOrgWeahterIcon").toLowerCase().equals("true");
    skinInfo.useColorMask = parser.getAttributeValue(null, "UseColorMask").toLowerCase().equals("true");
    // attrValue now holds WidgetType, and it is kept for the canvas-size fallback below. An
    // unrecognised type leaves skinType unassigned here.
    attrValue = parser.getAttributeValue(null, "WidgetType");
    if ("4x2".equals(attrValue)) {
      skinInfo.skinType = EWidgetSize.ST_4x2;
    } else if ("4x1".equals(attrValue)) {
      skinInfo.skinType = EWidgetSize.ST_4x1;
    } else if ("5x2".equals(attrValue)) {
      skinInfo.skinType = EWidgetSize.ST_5x2;
    } else if ("5x1".equals(attrValue)) {
      skinInfo.skinType = EWidgetSize.ST_5x1;
    }
    // CanvasSize is given as "width*height"; without it the default for the widget type is used
    String canvasSize = parser.getAttributeValue(null, "CanvasSize");
    if (!TextUtils.isEmpty(canvasSize))
    {
      // The asterisk is escaped because split takes a regular expression, so "320*100" gives width
      // 320 and height 100. A value without an asterisk has no second part and throws
      // ArrayIndexOutOfBoundsException.
      String[] sizeParts = canvasSize.split("\\*");
      skinInfo.canvasWidth = Integer.parseInt(sizeParts[0]);
      skinInfo.canvasHeight = Integer.parseInt(sizeParts[1]);
    }
    else
    {
      // The default depends on the screen resolution, not on the skin's Resolution attribute; an
      // unknown WidgetType gives 0 by 0.
      skinInfo.canvasWidth = resolveWidth(attrValue);
      skinInfo.canvasHeight = resolveHeight(attrValue);
    }
    return skinInfo;
  }
}
