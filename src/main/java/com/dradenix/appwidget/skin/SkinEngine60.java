package com.dradenix.appwidget.skin;

import android.graphics.Paint;
import android.text.TextUtils;

import com.dradenix.appwidget.core.EWidgetSize;

import org.xmlpull.v1.XmlPullParser;

/**
 * Skin engine for skin descriptions whose version is 6.0 or higher. It reads pictures, texts and
 * the skin header from XML attributes. Required attributes are parsed without checks, so a missing
 * or malformed one throws rather than falling back to a default.
 */
public class SkinEngine60
  extends SkinEngine
{
  // Default canvas height for the widget type at the current screen resolution
  private int resolveHeight(String paramString)
  {
    // A new Resolution is made on every call, so the index always reflects the screen at the time
    // of the call. Any widget type other than the four listed gives a height of 0.
    Resolution localResolution = new Resolution();
    switch (paramString)
    {
    case "4x1": 
      return Resolution.heights4x1[localResolution.getScreenResolutionOrdinal()];
    case "4x2": 
      return Resolution.heights4x2[localResolution.getScreenResolutionOrdinal()];
    case "5x1": 
      return Resolution.heights5x1[localResolution.getScreenResolutionOrdinal()];
    case "5x2": 
      return Resolution.heights5x2[localResolution.getScreenResolutionOrdinal()];
    default: 
      return 0;
    }
  }
  
  // Default canvas width for the widget type at the current screen resolution
  private int resolveWidth(String paramString)
  {
    Resolution localResolution = new Resolution();
    // The 4x1 and 4x2 types share one width table, as do 5x1 and 5x2; only the heights differ by
    // row count. A null type makes the string switch throw a NullPointerException.
    switch (paramString)
    {
    case "4x1": 
      return Resolution.widths4[localResolution.getScreenResolutionOrdinal()];
    case "4x2": 
      return Resolution.widths4[localResolution.getScreenResolutionOrdinal()];
    case "5x1": 
      return Resolution.widths5[localResolution.getScreenResolutionOrdinal()];
    case "5x2": 
      return Resolution.widths5[localResolution.getScreenResolutionOrdinal()];
    default: 
      return 0;
    }
  }
  
  @Override
  protected SkinInfo.DrawPicture parsePictureElement(XmlPullParser paramXmlPullParser)
  {
    SkinInfo.DrawPicture localDrawPicture = new SkinInfo.DrawPicture();
    localDrawPicture.mPictureName = paramXmlPullParser.getAttributeValue(null, "FileName");
    String str = paramXmlPullParser.getAttributeValue(null, "Type");
    // A missing Type attribute throws here. A Type that matches none of the listed names leaves
    // mDrawType at whatever default DrawPicture holds. Matching is exact and case-sensitive.
    if (str.equals("CT_LOCATION")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.LOCATION;
    } else if (str.equals("CT_REFRESH")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.REFRESH;
    } else if (str.equals("CT_DIV_LINE")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.DIV_LINE;
    } else if (str.equals("CT_CUSTOM")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.CUSTOM;
    } else if (str.equals("CT_TIME_HOUR_TENS")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.HOUR_TENS;
    } else if (str.equals("CT_TIME_HOUR_UNITS")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.HOUR_UNITS;
    } else if (str.equals("CT_TIME_MINUTE_TENS")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.MINUTE_TENS;
    } else if (str.equals("CT_TIME_MINUTE_UNITS")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.MINUTE_UNITS;
    } else if (str.equals("CT_TIME_COLON")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.COLON;
    } else if (str.equals("CT_TIME_COLON_AUTO")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.COLON_AUTO;
    } else if (str.equals("CT_TIME_AMPM")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.AMPM;
    } else if (str.equals("CT_BACKGROUND")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.BACKGROUND;
    } else if (str.equals("CT_BACKGROUND_MASK")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.BACKGROUND_MASK;
    } else if (str.equals("CT_WEATHER_ICON_CURRENT")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_CURRENT;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_00_12")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_00_12;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_12_24")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_12_24;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_DAY_1")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_DAY_1;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_DAY_2")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_DAY_2;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_DAY_3")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_DAY_3;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_DAY_4")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_DAY_4;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_DAY_5")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_DAY_5;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_NIGHT_1")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_1;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_NIGHT_2")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_2;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_NIGHT_3")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_3;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_NIGHT_4")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_4;
    } else if (str.equals("CT_WEATHER_ICON_FORECAST_NIGHT_5")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_5;
    } else if (str.equals("CT_WEATHER_ICON1_CURRENT")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_CURRENT;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_00_12")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_00_12;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_12_24")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_12_24;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_DAY_1")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_1;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_DAY_2")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_2;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_DAY_3")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_3;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_DAY_4")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_4;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_DAY_5")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_5;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_1")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_1;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_2")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_2;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_3")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_3;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_4")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_4;
    } else if (str.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_5")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_5;
    } else if (str.equals("CT_WEATHER_ICON2_CURRENT")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_CURRENT;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_00_12")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_00_12;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_12_24")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_12_24;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_DAY_1")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_1;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_DAY_2")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_2;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_DAY_3")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_3;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_DAY_4")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_4;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_DAY_5")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_5;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_1")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_1;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_2")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_2;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_3")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_3;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_4")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_4;
    } else if (str.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_5")) {
      localDrawPicture.mDrawType = SkinInfo.DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_5;
    }
    localDrawPicture.mHeight = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "Height"));
    localDrawPicture.mWidth = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "Width"));
    localDrawPicture.mX = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "X"));
    localDrawPicture.mY = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "Y"));
    // The value is lower-cased first, though parseBoolean already ignores case. Anything other
    // than "true" yields false.
    localDrawPicture.mNeedScale = Boolean.parseBoolean(paramXmlPullParser.getAttributeValue(null, "NeedScale").toLowerCase());
    return localDrawPicture;
  }
  
  @Override
  protected SkinInfo.DrawText parseTextElement(XmlPullParser paramXmlPullParser)
  {
    SkinInfo.DrawText localDrawText = new SkinInfo.DrawText();
    localDrawText.mPatternText = paramXmlPullParser.getAttributeValue(null, "TextKey");
    // Colors are hex without a prefix, for example "FF0000" gives 16711680. A value of eight
    // digits at or above "80000000" overflows int and throws, so alpha-carrying colors must fit
    // below that.
    localDrawText.mColorHex = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "Color"), 16);
    localDrawText.mFontName = paramXmlPullParser.getAttributeValue(null, "Font");
    localDrawText.mDirection = paramXmlPullParser.getAttributeValue(null, "Direction");
    String str = paramXmlPullParser.getAttributeValue(null, "Align");
    // Only the exact lower-case "left" and "center" are recognised. Any other value, including a
    // missing one, aligns right.
    if ("left".equals(str)) {
      localDrawText.mAlign = Paint.Align.LEFT;
    } else if ("center".equals(str)) {
      localDrawText.mAlign = Paint.Align.CENTER;
    } else {
      localDrawText.mAlign = Paint.Align.RIGHT;
    }
    localDrawText.mShadowBlurSize = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "ShadowBlurSize"));
    localDrawText.mShadowColor = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "ShadowColor"), 16);
    localDrawText.mShadowOffsetX = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "ShadowOffsetX"));
    localDrawText.mShadowOffsetY = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "ShadowOffsetY"));
    localDrawText.mRotate = paramXmlPullParser.getAttributeValue(null, "Rotate");
    localDrawText.mSize = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "Size"));
    // Exact "true", ignoring case, enables the shadow; anything else disables it. A missing
    // attribute throws.
    localDrawText.mUseShadow = paramXmlPullParser.getAttributeValue(null, "UseShadow").toLowerCase().equals("true");
    localDrawText.mX = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "X"));
    localDrawText.mY = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "Y"));
    localDrawText.mShadowSize = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "ShadowSize"));
    // Any Type other than exactly "CT_TIME" marks the text as not a time string.
    localDrawText.mIsTimeStr = paramXmlPullParser.getAttributeValue(null, "Type").equals("CT_TIME");
    str = paramXmlPullParser.getAttributeValue(null, "Bold");
    // An absent or empty value keeps the DrawText default instead of forcing false.
    if (!TextUtils.isEmpty(str)) {
      localDrawText.mBold = Boolean.parseBoolean(str.toLowerCase());
    }
    str = paramXmlPullParser.getAttributeValue(null, "Italic");
    if (!TextUtils.isEmpty(str)) {
      localDrawText.mItalic = Boolean.parseBoolean(str.toLowerCase());
    }
    str = paramXmlPullParser.getAttributeValue(null, "Underline");
    if (!TextUtils.isEmpty(str)) {
      localDrawText.mUnderline = Boolean.parseBoolean(str.toLowerCase());
    }
    return localDrawText;
  }
  
  @Override
  protected SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText> parseSkin(XmlPullParser paramXmlPullParser, String paramString)
  {
    String str = paramXmlPullParser.getAttributeValue(null, "Resolution");
    if (!paramString.equals(str)) {
      return null;
    }
    SkinInfo localSkinInfo = new SkinInfo<>();
    localSkinInfo.resolution = str;
    localSkinInfo.resolution = paramXmlPullParser.getAttributeValue(null, "Resolution");
    // Alpha and color are both read as hex. For example, an alpha of "80" gives 128.
    localSkinInfo.defaultMaskAlpha = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "DefaultMaskAlpha"), 16);
    localSkinInfo.defaultMaskColor = Integer.parseInt(paramXmlPullParser.getAttributeValue(null, "DefaultMaskColor"), 16);
    localSkinInfo.useOrgNumberIcon = paramXmlPullParser.getAttributeValue(null, "useOrgNumberIcon").toLowerCase().equals("true");
    localSkinInfo.useOrgBackground = paramXmlPullParser.getAttributeValue(null, "useOrgBackground").toLowerCase().equals("true");
    // The attribute name is read exactly as spelled here; the skin XML must use the same spelling
    // or this line throws.
    localSkinInfo.useOrgWeatherIcon = paramXmlPullParser.getAttributeValue(null, "useOrgWeahterIcon").toLowerCase().equals("true");
    localSkinInfo.useColorMask = paramXmlPullParser.getAttributeValue(null, "UseColorMask").toLowerCase().equals("true");
    str = paramXmlPullParser.getAttributeValue(null, "WidgetType");
    // An unknown WidgetType leaves skinType unset. It also gives a canvas size of 0 by 0 when
    // CanvasSize is absent.
    if ("4x2".equals(str)) {
      localSkinInfo.skinType = EWidgetSize.ST_4x2;
    } else if ("4x1".equals(str)) {
      localSkinInfo.skinType = EWidgetSize.ST_4x1;
    } else if ("5x2".equals(str)) {
      localSkinInfo.skinType = EWidgetSize.ST_5x2;
    } else if ("5x1".equals(str)) {
      localSkinInfo.skinType = EWidgetSize.ST_5x1;
    }
    // CanvasSize is given as "width*height"; without it the default for the widget type is used
    String canvasSize = paramXmlPullParser.getAttributeValue(null, "CanvasSize");
    if (!TextUtils.isEmpty(canvasSize))
    {
      // The asterisk is escaped because split takes a regex. For example, "320*160" gives a width
      // of 320 and a height of 160. A value without an asterisk throws an
      // ArrayIndexOutOfBoundsException.
      String[] sizeParts = canvasSize.split("\\*");
      localSkinInfo.canvasWidth = Integer.parseInt(sizeParts[0]);
      localSkinInfo.canvasHeight = Integer.parseInt(sizeParts[1]);
    }
    else
    {
      // Falls back to the resolution tables. A null WidgetType throws here.
      localSkinInfo.canvasWidth = resolveWidth(str);
      localSkinInfo.canvasHeight = resolveHeight(str);
    }
    return localSkinInfo;
  }
}
