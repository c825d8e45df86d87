/*
 * Turns the elements of a skin layout XML into SkinInfo data by overriding three parse hooks of
 * SkinEngine: one for the root skin element, one for each picture element and one for each text
 * element. Each hook reads attributes of the element the XmlPullParser is currently on, with no
 * namespace, and never advances the parser. Canvas width and height are not read from the XML;
 * they are looked up in Resolution's tables by widget type and the device's screen resolution
 * ordinal. Required attributes that are missing or malformed surface as NullPointerException or
 * NumberFormatException rather than defaults.
 */
package com.dradenix.appwidget.skin;

import android.graphics.Paint;
import android.text.TextUtils;

import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.skin.SkinInfo.DrawPicture;
import com.dradenix.appwidget.skin.SkinInfo.DrawPicture.DrawPictureType;
import com.dradenix.appwidget.skin.SkinInfo.DrawText;

import org.xmlpull.v1.XmlPullParser;

public class SkinEngineOld extends SkinEngine {
	/**
	 * Canvas width for a widget type: each of the four known types reads the same iconSizeTable
	 * entry, indexed by the screen resolution ordinal a fresh Resolution reports; any other string
	 * gives 0, and a null type throws NullPointerException at the first equals.
	 */
	private int		resolveWidth(final String skinType) {
		Resolution resolution = new Resolution();

		if (skinType.equals("4x1")) {
			return Resolution.iconSizeTable[resolution
					.getScreenResolutionOrdinal()];
		} else if (skinType.equals("5x1")) {
			return Resolution.iconSizeTable[resolution
					.getScreenResolutionOrdinal()];
		} else if (skinType.equals("4x2")) {
			return Resolution.iconSizeTable[resolution
					.getScreenResolutionOrdinal()];
		} else if (skinType.equals("5x2")) {
			return Resolution.iconSizeTable[resolution
					.getScreenResolutionOrdinal()];
		}

		return 0;
	}

	/**
	 * Canvas height for a widget type: 4x1 and 5x1 read marginSizeTable while 4x2 and 5x2 read
	 * textSizeTable, both at the current screen resolution ordinal; other strings give 0 and null
	 * throws NullPointerException.
	 */
	private int		resolveHeight(final String skinType) {
		Resolution resolution = new Resolution();
		if (skinType.equals("4x1")) {
			return Resolution.marginSizeTable[resolution
					.getScreenResolutionOrdinal()];
		} else if (skinType.equals("5x1")) {
			return Resolution.marginSizeTable[resolution
					.getScreenResolutionOrdinal()];
		} else if (skinType.equals("4x2")) {
			return Resolution.textSizeTable[resolution
					.getScreenResolutionOrdinal()];
		} else if (skinType.equals("5x2")) {
			return Resolution.textSizeTable[resolution
					.getScreenResolutionOrdinal()];
		}

		return 0;
	}

	/**
	 * Builds a DrawPicture from a picture element: FileName is kept as given, Type is matched
	 * exactly and case-sensitively against the CT_ names below, and Height, Width, X, Y and
	 * NeedScale are parsed. A Type with no match leaves mDrawType null, and
	 * SkinInfo.addDrawPicture then throws NullPointerException when it switches on it; a missing
	 * Type throws here at equals.
	 */
	@Override
	protected DrawPicture parsePictureElement(final XmlPullParser xpp) {
		DrawPicture dp = new DrawPicture();
		dp.mPictureName = xpp.getAttributeValue(null, "FileName");

		final String type = xpp.getAttributeValue(null, "Type");
		// Each CT_ name maps to the constant with the prefix dropped, and the CT_TIME_ and
		// CT_WEATHER_ names also drop TIME_ or WEATHER_; e.g. CT_TIME_COLON gives COLON and
		// CT_WEATHER_ICON1_FORECAST_DAY_3 gives ICON1_FORECAST_DAY_3.
		if (type.equals("CT_LOCATION")) {
			dp.mDrawType = DrawPictureType.LOCATION;
		} else if (type.equals("CT_REFRESH")) {
			dp.mDrawType = DrawPictureType.REFRESH;
		} else if (type.equals("CT_DIV_LINE")) {
			dp.mDrawType = DrawPictureType.DIV_LINE;
		} else if (type.equals("CT_CUSTOM")) {
			dp.mDrawType = DrawPictureType.CUSTOM;
		} else if (type.equals("CT_TIME_HOUR_TENS")) {
			dp.mDrawType = DrawPictureType.HOUR_TENS;
		} else if (type.equals("CT_TIME_HOUR_UNITS")) {
			dp.mDrawType = DrawPictureType.HOUR_UNITS;
		} else if (type.equals("CT_TIME_MINUTE_TENS")) {
			dp.mDrawType = DrawPictureType.MINUTE_TENS;
		} else if (type.equals("CT_TIME_MINUTE_UNITS")) {
			dp.mDrawType = DrawPictureType.MINUTE_UNITS;
		} else if (type.equals("CT_TIME_COLON")) {
			dp.mDrawType = DrawPictureType.COLON;
		} else if (type.equals("CT_TIME_COLON_AUTO")) {
			dp.mDrawType = DrawPictureType.COLON_AUTO;
		} else if (type.equals("CT_TIME_AMPM")) {
			dp.mDrawType = DrawPictureType.AMPM;
		} else if (type.equals("CT_BACKGROUND")) {
			dp.mDrawType = DrawPictureType.BACKGROUND;
		} else if (type.equals("CT_BACKGROUND_MASK")) {
			dp.mDrawType = DrawPictureType.BACKGROUND_MASK;
		} else if (type.equals("CT_WEATHER_ICON_CURRENT")) {
			dp.mDrawType = DrawPictureType.ICON_CURRENT;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_00_12")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_00_12;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_12_24")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_12_24;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_DAY_1")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_DAY_1;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_DAY_2")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_DAY_2;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_DAY_3")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_DAY_3;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_DAY_4")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_DAY_4;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_DAY_5")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_DAY_5;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_NIGHT_1")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_NIGHT_1;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_NIGHT_2")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_NIGHT_2;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_NIGHT_3")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_NIGHT_3;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_NIGHT_4")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_NIGHT_4;
		} else if (type.equals("CT_WEATHER_ICON_FORECAST_NIGHT_5")) {
			dp.mDrawType = DrawPictureType.ICON_FORECAST_NIGHT_5;
		} else if (type.equals("CT_WEATHER_ICON1_CURRENT")) {
			dp.mDrawType = DrawPictureType.ICON1_CURRENT;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_00_12")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_00_12;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_12_24")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_12_24;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_DAY_1")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_DAY_1;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_DAY_2")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_DAY_2;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_DAY_3")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_DAY_3;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_DAY_4")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_DAY_4;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_DAY_5")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_DAY_5;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_1")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_NIGHT_1;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_2")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_NIGHT_2;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_3")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_NIGHT_3;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_4")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_NIGHT_4;
		} else if (type.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_5")) {
			dp.mDrawType = DrawPictureType.ICON1_FORECAST_NIGHT_5;
		} else if (type.equals("CT_WEATHER_ICON2_CURRENT")) {
			dp.mDrawType = DrawPictureType.ICON2_CURRENT;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_00_12")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_00_12;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_12_24")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_12_24;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_DAY_1")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_DAY_1;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_DAY_2")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_DAY_2;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_DAY_3")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_DAY_3;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_DAY_4")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_DAY_4;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_DAY_5")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_DAY_5;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_1")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_NIGHT_1;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_2")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_NIGHT_2;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_3")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_NIGHT_3;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_4")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_NIGHT_4;
		} else if (type.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_5")) {
			dp.mDrawType = DrawPictureType.ICON2_FORECAST_NIGHT_5;
		}

		// Plain decimal parses: a missing attribute or text such as "12px" throws
		// NumberFormatException.
		dp.mHeight = Integer.parseInt(xpp.getAttributeValue(null, "Height"));
		dp.mWidth = Integer.parseInt(xpp.getAttributeValue(null, "Width"));
		dp.mX = Integer.parseInt(xpp.getAttributeValue(null, "X"));
		dp.mY = Integer.parseInt(xpp.getAttributeValue(null, "Y"));
		// Boolean.parseBoolean is true only for "true" in any case, so "yes" or "1" give false;
		// the attribute is required, as toLowerCase on a missing value throws
		// NullPointerException.
		dp.mNeedScale = Boolean.parseBoolean(xpp
				.getAttributeValue(null, "NeedScale").toLowerCase());

		return dp;
	}

	/**
	 * Builds a DrawText from a text element. Most attributes are required and parsed as they come;
	 * only Bold, Italic and Underline may be absent, and only Align falls back to a value for
	 * unknown input.
	 */
	@Override
	protected DrawText parseTextElement(final XmlPullParser xpp) {
		String str = null;
		DrawText dt = new DrawText();
		dt.mPatternText = xpp.getAttributeValue(null, "TextKey");

		str = xpp.getAttributeValue(null, "Color");
		// Color is hexadecimal without prefix: "FF0000" gives 16711680. Integer.parseInt rejects
		// values above 7FFFFFFF, so an eight-digit value with a high first byte such as "FF000000"
		// throws NumberFormatException, as does a leading "#" or "0x".
		dt.mColorHex = Integer.parseInt(str, 16);

		str = xpp.getAttributeValue(null, "Font");
		dt.mFontName = str;

		str = xpp.getAttributeValue(null, "Direction");
		dt.mDirection = str;

		// Matched case-sensitively: "left" and "center" pick their alignment, and anything else,
		// including "Left", "right" or a missing attribute, gives RIGHT.
		str = xpp.getAttributeValue(null, "Align");
		if ("left".equals(str)) {
			dt.mAlign = Paint.Align.LEFT;
		} else if ("center".equals(str)) {
			dt.mAlign = Paint.Align.CENTER;
		} else {
			dt.mAlign = Paint.Align.RIGHT;
		}

		str = xpp.getAttributeValue(null, "ShadowBlurSize");
		dt.mShadowBlurSize = Integer.parseInt(str);

		str = xpp.getAttributeValue(null, "ShadowColor");
		// Same hexadecimal parse and range limit as Color.
		dt.mShadowColor = Integer.parseInt(str, 16);

		str = xpp.getAttributeValue(null, "ShadowOffsetX");
		dt.mShadowOffsetX = Integer.parseInt(str);

		str = xpp.getAttributeValue(null, "ShadowOffsetY");
		dt.mShadowOffsetY = Integer.parseInt(str);

		str = xpp.getAttributeValue(null, "Rotate");
		dt.mRotate = str;

		str = xpp.getAttributeValue(null, "Size");
		dt.mSize = Integer.parseInt(str);

		str = xpp.getAttributeValue(null, "UseShadow");
		// Required: a missing UseShadow throws NullPointerException; any value other than "true"
		// in some case gives false.
		dt.mUseShadow = str.toLowerCase().equals("true");

		str = xpp.getAttributeValue(null, "X");
		dt.mX = Integer.parseInt(str);

		str = xpp.getAttributeValue(null, "Y");
		dt.mY = Integer.parseInt(str);

		str = xpp.getAttributeValue(null, "ShadowSize");
		dt.mShadowSize = Integer.parseInt(str);

		str = xpp.getAttributeValue(null, "Type");
		// Only the exact Type CT_TIME marks the text as a time string; a missing Type throws
		// NullPointerException.
		dt.mIsTimeStr = str.equals("CT_TIME");

		str = xpp.getAttributeValue(null, "Bold");
		// Optional: null or empty leaves the flag at its default false; the same holds for Italic
		// and Underline below.
		if (!TextUtils.isEmpty(str)) {
			dt.mBold = Boolean.parseBoolean(str.toLowerCase());
		}

		str = xpp.getAttributeValue(null, "Italic");
		if (!TextUtils.isEmpty(str)) {
			dt.mItalic = Boolean.parseBoolean(str.toLowerCase());
		}

		str = xpp.getAttributeValue(null, "Underline");
		if (!TextUtils.isEmpty(str)) {
			dt.mUnderline = Boolean.parseBoolean(str.toLowerCase());
		}
		return dt;
	}

	/**
	 * Reads the root skin element into a fresh SkinInfo with empty picture and text lists. Mask
	 * alpha and color are hexadecimal, the four use flags are required and true only for "true" in
	 * any case, and WidgetType picks both the EWidgetSize and the canvas size.
	 */
	@Override
	protected SkinInfo<DrawPicture, DrawText> parseSkin(
			final XmlPullParser xpp, final String doc) {
		// A missing Resolution attribute also returns null, since doc.equals(null) is false; doc
		// itself must not be null.
		final String resolution = xpp.getAttributeValue(null, "Resolution");
		// 如果分辨率对不上，则直接返回null
		if (!doc.equals(resolution))
			return null;

		final SkinInfo<DrawPicture, DrawText> skin = new SkinInfo<DrawPicture, DrawText>();
		skin.resolution = resolution;

		skin.resolution = xpp.getAttributeValue(null, "Resolution");
		// Parsed as hexadecimal, e.g. "80" gives 128 and "FFFFFF" gives 16777215.
		skin.defaultMaskAlpha = Integer.parseInt(
				xpp.getAttributeValue(null, "DefaultMaskAlpha"), 16);
		skin.defaultMaskColor = Integer.parseInt(
				xpp.getAttributeValue(null, "DefaultMaskColor"), 16);
		skin.useOrgNumberIcon = xpp.getAttributeValue(null, "useOrgNumberIcon")
				.toLowerCase().equals("true");
		skin.useOrgBackground = xpp.getAttributeValue(null, "useOrgBackground")
				.toLowerCase().equals("true");
		// The key is read exactly as spelled here, useOrgWeahterIcon, so a skin XML must use that
		// spelling or toLowerCase throws NullPointerException.
		skin.useOrgWeatherIcon = xpp
				.getAttributeValue(null, "useOrgWeahterIcon").toLowerCase()
				.equals("true");
		skin.useColorMask = xpp.getAttributeValue(null, "UseColorMask")
				.toLowerCase().equals("true");

		final String skinType = xpp.getAttributeValue(null, "WidgetType");

		// An unmatched WidgetType leaves skinType null; resolveWidth then returns 0 for an unknown
		// string but throws NullPointerException when the attribute is missing.
		if ("4x2".equals(skinType)) {
			skin.skinType = EWidgetSize.ST_4x2;
		} else if ("4x1".equals(skinType)) {
			skin.skinType = EWidgetSize.ST_4x1;
		} else if ("5x2".equals(skinType)) {
			skin.skinType = EWidgetSize.ST_5x2;
		} else if ("5x1".equals(skinType)) {
			skin.skinType = EWidgetSize.ST_5x1;
		}

		// E.g. WidgetType 4x2 takes width from iconSizeTable and height from textSizeTable at the
		// same resolution ordinal.
		skin.canvasWidth = resolveWidth(skinType);
		skin.canvasHeight = resolveHeight(skinType);

		return skin;
	}
}
