/*
 * Builds the skin descriptors (SkinInfo, DrawPicture, DrawText) from the attributes of skin XML
 * elements by overriding the parse hooks of SkinEngine. Each override reads only the parser's
 * current element and never advances it, so the caller must position the parser on the matching
 * start tag first. parseSkin filters skins by resolution and then uses the two private helpers to
 * size the canvas for the WidgetType it found. Most attributes are required, and a missing one
 * surfaces as a runtime exception rather than a default.
 */
package com.dradenix.appwidget.skin;

import android.graphics.Paint.Align;
import android.text.TextUtils;

import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.skin.SkinInfo.DrawPicture;
import com.dradenix.appwidget.skin.SkinInfo.DrawText;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 皮肤解析引擎。
 * 
 */
public class SkinEngine30 extends SkinEngine{
	
	/**
	 * Fills a DrawPicture from a picture element: file name, a draw type chosen from the Type
	 * attribute, then geometry and the scaling flag.
	 */
	@Override
	protected SkinInfo.DrawPicture parsePictureElement(XmlPullParser xpp){
		SkinInfo.DrawPicture ret= new DrawPicture();
		ret.mPictureName= xpp.getAttributeValue(null, "FileName");
		
		String sType= xpp.getAttributeValue(null, "Type");
		// Type is matched by exact, case-sensitive string comparison, so "ct_location" matches
		// nothing. A value outside the chain leaves mDrawType untouched by this method. A missing
		// Type attribute makes getAttributeValue return null, and calling equals on it throws
		// NullPointerException.
		if(sType.equals("CT_LOCATION"))
			ret.mDrawType= DrawPicture.DrawPictureType.LOCATION;
		else if(sType.equals("CT_REFRESH"))
			ret.mDrawType= DrawPicture.DrawPictureType.REFRESH;
		else if(sType.equals("CT_DIV_LINE"))
			ret.mDrawType= DrawPicture.DrawPictureType.DIV_LINE;
		else if(sType.equals("CT_CUSTOM"))
			ret.mDrawType= DrawPicture.DrawPictureType.CUSTOM;

		else if(sType.equals("CT_TIME_HOUR_TENS"))
			ret.mDrawType= DrawPicture.DrawPictureType.HOUR_TENS;
		else if(sType.equals("CT_TIME_HOUR_UNITS"))
			ret.mDrawType= DrawPicture.DrawPictureType.HOUR_UNITS;
		else if(sType.equals("CT_TIME_MINUTE_TENS"))
			ret.mDrawType= DrawPicture.DrawPictureType.MINUTE_TENS;
		else if(sType.equals("CT_TIME_MINUTE_UNITS"))
			ret.mDrawType= DrawPicture.DrawPictureType.MINUTE_UNITS;
		else if(sType.equals("CT_TIME_COLON"))
			ret.mDrawType= DrawPicture.DrawPictureType.COLON;
		else if(sType.equals("CT_TIME_COLON_AUTO"))
			ret.mDrawType= DrawPicture.DrawPictureType.COLON_AUTO;
		else if(sType.equals("CT_TIME_AMPM"))
			ret.mDrawType= DrawPicture.DrawPictureType.AMPM;

		else if(sType.equals("CT_BACKGROUND"))
			ret.mDrawType= DrawPicture.DrawPictureType.BACKGROUND;
		else if(sType.equals("CT_BACKGROUND_MASK"))
			ret.mDrawType= DrawPicture.DrawPictureType.BACKGROUND_MASK;

		else if(sType.equals("CT_WEATHER_ICON_CURRENT"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_CURRENT;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_00_12"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_00_12;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_12_24"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_12_24;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_DAY_1"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_DAY_1;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_DAY_2"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_DAY_2;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_DAY_3"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_DAY_3;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_DAY_4"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_DAY_4;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_DAY_5"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_DAY_5;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_NIGHT_1"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_1;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_NIGHT_2"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_2;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_NIGHT_3"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_3;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_NIGHT_4"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_4;
		else if(sType.equals("CT_WEATHER_ICON_FORECAST_NIGHT_5"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON_FORECAST_NIGHT_5;
		
		else if(sType.equals("CT_WEATHER_ICON1_CURRENT"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_CURRENT;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_00_12"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_00_12;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_12_24"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_12_24;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_DAY_1"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_1;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_DAY_2"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_2;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_DAY_3"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_3;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_DAY_4"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_4;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_DAY_5"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_DAY_5;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_1"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_1;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_2"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_2;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_3"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_3;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_4"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_4;
		else if(sType.equals("CT_WEATHER_ICON1_FORECAST_NIGHT_5"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON1_FORECAST_NIGHT_5;
		
		else if(sType.equals("CT_WEATHER_ICON2_CURRENT"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_CURRENT;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_00_12"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_00_12;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_12_24"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_12_24;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_DAY_1"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_1;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_DAY_2"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_2;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_DAY_3"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_3;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_DAY_4"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_4;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_DAY_5"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_DAY_5;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_1"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_1;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_2"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_2;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_3"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_3;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_4"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_4;
		else if(sType.equals("CT_WEATHER_ICON2_FORECAST_NIGHT_5"))
			ret.mDrawType= DrawPicture.DrawPictureType.ICON2_FORECAST_NIGHT_5;
		
		
		// Height, Width, X and Y are required decimal integers; a missing or non-numeric value
		// makes Integer.parseInt throw NumberFormatException before the object is returned.
		ret.mHeight= Integer.parseInt(xpp.getAttributeValue(null, "Height"));
		ret.mWidth= Integer.parseInt(xpp.getAttributeValue(null, "Width"));
		ret.mX= Integer.parseInt(xpp.getAttributeValue(null, "X"));
		ret.mY= Integer.parseInt(xpp.getAttributeValue(null, "Y"));
		// NeedScale is required because toLowerCase is called on it directly; "TRUE" yields true,
		// while any other text such as "yes" yields false.
		ret.mNeedScale= Boolean.parseBoolean(xpp.getAttributeValue(null, "NeedScale").toLowerCase());
		
		return ret;
	}
	
	/**
	 * Fills a DrawText from a text element. It covers text key, colour, font, alignment, shadow
	 * settings, rotation, size and position, and it reads the optional Bold, Italic and Underline
	 * flags only when they are present.
	 */
	@Override
	protected SkinInfo.DrawText parseTextElement(XmlPullParser xpp){
		SkinInfo.DrawText ret = new DrawText();
		ret.mPatternText= xpp.getAttributeValue(null, "TextKey");
		// Color is parsed as base-16, so "FF8800" becomes 16746496. An eight-digit value above
		// 7FFFFFFF overflows int and throws NumberFormatException, so alpha-carrying colours must
		// stay within that range.
		ret.mColorHex= Integer.parseInt(xpp.getAttributeValue(null, "Color"), 16);
		ret.mFontName= xpp.getAttributeValue(null, "Font");
		ret.mDirection= xpp.getAttributeValue(null, "Direction");
		// Only the exact lowercase strings "left" and "center" select those alignments. Anything
		// else falls to RIGHT, including "Left", "centre" or a missing attribute, because the
		// constant-first equals tolerates null.
		String sAlign= xpp.getAttributeValue(null, "Align");
		if("left".equals(sAlign)){
			ret.mAlign= Align.LEFT;
		}else if("center".equals(sAlign)){
			ret.mAlign= Align.CENTER;
		}else{
			ret.mAlign= Align.RIGHT;
		}
		// The shadow and size attributes are required integers, and ShadowColor is hex like Color.
		// These values are parsed even when UseShadow is false.
		ret.mShadowBlurSize= Integer.parseInt(xpp.getAttributeValue(null, "ShadowBlurSize"));
		ret.mShadowColor= Integer.parseInt(xpp.getAttributeValue(null, "ShadowColor"), 16);
		ret.mShadowOffsetX= Integer.parseInt(xpp.getAttributeValue(null, "ShadowOffsetX"));
		ret.mShadowOffsetY= Integer.parseInt(xpp.getAttributeValue(null, "ShadowOffsetY"));
		ret.mRotate= xpp.getAttributeValue(null, "Rotate");
		ret.mSize= Integer.parseInt(xpp.getAttributeValue(null, "Size"));
		// UseShadow must be present; "True" and "TRUE" both give true after lowercasing, and every
		// other value gives false.
		ret.mUseShadow= xpp.getAttributeValue(null, "UseShadow").toLowerCase().equals("true") ? true : false;
		ret.mX= Integer.parseInt(xpp.getAttributeValue(null, "X"));
		ret.mY= Integer.parseInt(xpp.getAttributeValue(null, "Y"));
		ret.mShadowSize= Integer.parseInt(xpp.getAttributeValue(null, "ShadowSize"));
		// Only a Type of exactly "CT_TIME" marks the text as a time string. Type is required here,
		// as a missing value throws NullPointerException.
		ret.mIsTimeStr= xpp.getAttributeValue(null, "Type").equals("CT_TIME") ? true : false;
		
		// Bold, Italic and Underline are optional. When absent or empty, the field keeps whatever
		// DrawText set when it was constructed.
		String sVal= null;
		sVal= xpp.getAttributeValue(null, "Bold");
		if(!TextUtils.isEmpty(sVal))
			ret.mBold= Boolean.parseBoolean(sVal.toLowerCase());
		
		sVal= xpp.getAttributeValue(null, "Italic");
		if(!TextUtils.isEmpty(sVal))
			ret.mItalic= Boolean.parseBoolean(sVal.toLowerCase());
		
		sVal= xpp.getAttributeValue(null, "Underline");
		if(!TextUtils.isEmpty(sVal))
			ret.mUnderline= Boolean.parseBoolean(sVal.toLowerCase());
		
		return ret;
	}
	
	/**
	 * Builds the skin-level SkinInfo only when the element's Resolution equals the requested one,
	 * and returns null otherwise. It reads mask settings, the useOrg flags, the widget layout and
	 * the derived canvas size.
	 */
	@Override
	protected SkinInfo<DrawPicture, DrawText> parseSkin(XmlPullParser xpp,String skinResolution){
		String sVal= xpp.getAttributeValue(null, "Resolution");
		// skinResolution must be non-null. A missing Resolution attribute also yields null, since
		// equals(null) is false. For example, requesting "480x800" against an element declaring
		// "720x1280" returns null before any other attribute is read.
		if(!skinResolution.equals(sVal))
			return null;
		
		SkinInfo<DrawPicture, DrawText> ret= new SkinInfo<DrawPicture, DrawText>();
		ret.resolution= sVal;
		ret.resolution= xpp.getAttributeValue(null, "Resolution");
		// Mask alpha and colour are hex strings, so an alpha of "80" becomes 128 and "FF" becomes
		// 255.
		ret.defaultMaskAlpha= Integer.parseInt(xpp.getAttributeValue(null, "DefaultMaskAlpha"), 16);
		ret.defaultMaskColor= Integer.parseInt(xpp.getAttributeValue(null, "DefaultMaskColor"), 16);
		// Attribute names are read exactly as spelled here, including "useOrgWeahterIcon"; a skin
		// file must use the same spelling or toLowerCase throws NullPointerException.
		ret.useOrgNumberIcon= xpp.getAttributeValue(null, "useOrgNumberIcon").toLowerCase().equals("true") ? true : false;
		ret.useOrgBackground= xpp.getAttributeValue(null, "useOrgBackground").toLowerCase().equals("true") ? true : false;
		ret.useOrgWeatherIcon= xpp.getAttributeValue(null, "useOrgWeahterIcon").toLowerCase().equals("true") ? true : false;
		ret.useColorMask= xpp.getAttributeValue(null, "UseColorMask").toLowerCase().equals("true") ? true : false;
		
		// WidgetType selects the EWidgetSize. An unrecognised value leaves skinType unassigned by
		// this method, and the helpers below return 0 for it.
		String sLayoutName= xpp.getAttributeValue(null, "WidgetType");
		if("4x2".equals(sLayoutName)){
			ret.skinType= EWidgetSize.ST_4x2;
		}else if("4x1".equals(sLayoutName)){
			ret.skinType= EWidgetSize.ST_4x1;
		}else if("5x2".equals(sLayoutName)){
			ret.skinType= EWidgetSize.ST_5x2;
		}else if("5x1".equals(sLayoutName)){
			ret.skinType= EWidgetSize.ST_5x1;
		}
		// The canvas size comes from the same WidgetType string rather than from skinType. The
		// screen-resolution tables are consulted at parse time, so the result depends on the
		// device doing the parsing.
		ret.canvasWidth= canvasWidthFor(sLayoutName);
		ret.canvasHeight= canvasHeightFor(sLayoutName);
		
		return ret;
	}
	
	/**
	 * Returns the canvas width for a layout string. Width depends only on the column count: "5x2"
	 * and "5x1" share width5x, and "4x2" and "4x1" share width4x. An unknown string returns 0,
	 * while null throws NullPointerException because switch on a String dereferences it.
	 */
	private int canvasWidthFor(String skinType){
		
		// A fresh Resolution is created per call. The ordinal from getScreenResolutionOrdinal
		// indexes the static tables, so every table must have an entry for each possible ordinal.
		Resolution r= new Resolution();
		int ret= 0;
		
		switch(skinType){
		case "5x2":
			ret= Resolution.width5x[r.getScreenResolutionOrdinal()];
			break;
		case "4x2":
			ret= Resolution.width4x[r.getScreenResolutionOrdinal()];
			break;
		case "5x1":
			ret= Resolution.width5x[r.getScreenResolutionOrdinal()];
			break;
		case "4x1":
			ret= Resolution.width4x[r.getScreenResolutionOrdinal()];
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Returns the canvas height for a layout string. Unlike the width, each of the four layouts
	 * has its own table, because height varies with both column and row count. An unknown string
	 * returns 0, and null throws NullPointerException.
	 */
	private int canvasHeightFor(String skinType){
		
		Resolution r= new Resolution();
		int ret= 0;
		
		switch(skinType){
		case "5x2":
			ret= Resolution.height5x2[r.getScreenResolutionOrdinal()];
			break;
		case "4x2":
			ret= Resolution.height4x2[r.getScreenResolutionOrdinal()];
			break;
		case "5x1":
			ret= Resolution.height5x1[r.getScreenResolutionOrdinal()];
			break;
		case "4x1":
			ret= Resolution.height4x1[r.getScreenResolutionOrdinal()];
			break;
		default:
			break;
		}
		return ret;
	}
}
