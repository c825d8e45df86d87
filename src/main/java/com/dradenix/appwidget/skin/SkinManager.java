/*
 * Turns a widget skin's XML description into SkinInfo objects and caches them as JSON in the
 * SkinInfo table. loadSkinInfo first looks for cached JSON by widget name, screen resolution and
 * size. On a miss, readSkinList picks the bundled asset or a custom skin's setting.xml, and
 * parseSkinXml walks the pull-parser events while a version-specific SkinEngine parses each
 * element. Every parsed entry is then inserted, so later loads read from the database.
 */
package com.dradenix.appwidget.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradenix.appwidget.SettingRepeater;
import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.skin.SkinInfo.DrawPicture;
import com.dradenix.appwidget.skin.SkinInfo.DrawText;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SkinManager {

	public SkinManager() {
		super();
	}

	/**
	 * 解析SKIN
	 */
	private List<SkinInfo<DrawPicture, DrawText>> parseSkinXml(InputStream inputStream,
			String resolution) {

		// Stays null only if the parser fails before reporting START_DOCUMENT; after a later
		// error, the entries added so far are returned.
		List<SkinInfo<DrawPicture, DrawText>> list = null;
		try {
			SkinInfo<DrawPicture, DrawText> info = null;
			SkinEngine engine = null;

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8"); // 为Pull解释器设置要解析的XML数据
			int eventType = parser.getEventType();

			DrawText textElement = null;
			DrawPicture pictureElement = null;

			// A SkinInformation tag must come first. Until it sets engine, SingleScreenSetting
			// tags are ignored, and DrawText or DrawPicture tags are skipped until a
			// SingleScreenSetting has produced info.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<SkinInfo<DrawPicture, DrawText>>();
					break;
				case XmlPullParser.START_TAG:
					String eleName = parser.getName();
					if ("DrawText".equals(eleName)) {
						if (info != null && engine != null) {
							textElement = engine.parseTextElement(parser);
						}
					} else if ("DrawPicture".equals(eleName)) {
						if (info != null && engine != null) {
							pictureElement = engine.parsePictureElement(parser);
						}
					} else if ("SingleScreenSetting".equals(eleName)) {
						if (engine != null) {
							info = engine.parseSkin(parser, resolution);
						}
					} else if ("SkinInformation".equals(eleName)) {
						// Stored in static fields of SkinInfo, so each parse overwrites the name
						// and engine version shared by every SkinInfo.
						SkinInfo.skinName = parser.getAttributeValue(null, "Name");
						SkinInfo.skinEngineVersion = parser.getAttributeValue(null,
								"SkinEngineVersion");
						engine = SkinEngineFactory.create(SkinInfo.skinEngineVersion);
					}
					break;
				case XmlPullParser.END_TAG:
					// 向集合里面添加数据
					eleName = parser.getName();
					// Children are attached at their end tag to the info from the latest
					// SingleScreenSetting.
					if ("DrawText".equals(eleName)) {
						if (info != null)
							info.mDrawTextArr.add(textElement);
					} else if ("DrawPicture".equals(eleName)) {
						if (info != null)
							info.addDrawPicture(pictureElement);
					} else if ("SingleScreenSetting".equals(eleName)) {
						if (info != null) {
							// Each info is added once, at its closing tag, so a document with
							// three SingleScreenSetting blocks yields three entries.
							list.add(info);
							MJLogger.logInfo("SkinManager", "parseProperty:add info");
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			MJLogger.logException("SkinManagerparseProperty", e);
		} catch (XmlPullParserException e) {
			MJLogger.logException("SkinManagerparseProperty", e);
			MJLogger.logError("SkinManagerparseProperty", e.getMessage());
		}
		return list;
	}

	/**
	 * The widget name is the skin id kept in settings.
	 */
	public SkinInfo<DrawPicture, DrawText> getSkinInfo(Context context, EWidgetSize widgetType) {
		SettingRepeater settingRepeater = new SettingRepeater();
		String widgetName = settingRepeater.getSkinId();
		return loadSkinInfo(context, widgetName, widgetType);
	}

	/**
	 * 加载皮肤
	 * 
	 * @param context
	 * @param widgetName
	 *            默认皮肤为ORG
	 * @return SkinInfo
	 */
	public SkinInfo<DrawPicture, DrawText> loadSkinInfo(Context context, String widgetName,
			EWidgetSize widgetType) {
		try {
			Resolution resolution = new Resolution();
			String resString = resolution.detectResolution(context);
			SkinInfoSqliteManager manager = SkinInfoSqliteManager.getInstance();
			String json = manager.querySkinJson(widgetName, resString, widgetType);
			MJLogger.logDebug("HelloK", json);
			SkinInfo<DrawPicture, DrawText> skinInfo = null;

			Gson gson = new Gson();
			if (TextUtils.isEmpty(json)) {
				// 数据库没有缓存,解析.xml文件,然后入库
				resolution = new Resolution();
				String detectResolution = resolution.detectResolution(context);
				// Checks name and resolution without the size. If rows exist for this skin at
				// another size but not this one, nothing is parsed and null is returned.
				boolean skinExist = manager.exists(widgetName, detectResolution);
				if (!skinExist) {
					List<SkinInfo<DrawPicture, DrawText>> list = readSkinList(context, widgetName);
					if (list != null && !list.isEmpty()) {
						// Every parsed entry is cached, not only the match, and if two entries
						// match, the later one is returned. Example: three entries with one
						// matching size and resolution insert three rows and return that one.
						for (SkinInfo<DrawPicture, DrawText> info : list) {
							if (widgetType.equals(info.skinType)
									&& resString.equals(info.resolution)) {
								skinInfo = info;
							}
							Type skinType = new TypeToken<SkinInfo<DrawPicture, DrawText>>() {
							}.getType();
							String skinJson = gson.toJson(info, skinType);
							manager.insert(info.resolution, info.skinType, skinJson, widgetName);
						}
					}
				}
			} else {
				Type type = new TypeToken<SkinInfo<DrawPicture, DrawText>>() {
				}.getType();
				skinInfo = gson.fromJson(json, type);
			}
			return skinInfo;
		} catch (Exception e) {
			MJLogger.logError("SkinManager", e.getMessage());
		}
		return null;
	}

	/**
	 * 通过Id获取SkinInfo
	 * 
	 * @param context
	 * @return List<SkinInfo>
	 */
	/** The skin shop's name for {@link #readSkinList}. */
	public List<SkinInfo<DrawPicture, DrawText>> parseSkinInfo(Context context, String widgetName) {
		return readSkinList(context, widgetName);
	}

	/**
	 * Returns null for an empty name, for a name that is neither an ORG skin nor all digits, or
	 * when the file cannot be opened.
	 */
	public List<SkinInfo<DrawPicture, DrawText>> readSkinList(Context context, String widgetName) {
		if (TextUtils.isEmpty(widgetName))
			return null;
		InputStream inputStream = null;
		File settingFile = null;
		String resolution = null;
		// Any name containing ORG or org reads the bundled asset org.txt instead of a per-skin
		// file.
		if (widgetName.contains("ORG") || widgetName.contains("org")) {
			AssetManager manager = context.getAssets();
			try {
				String xmlFileName = "org.txt";
				inputStream = manager.open(xmlFileName);
			} catch (IOException e) {
				MJLogger.logException("SkinManager", e);
			}
		} else if (TextUtils.isDigitsOnly(widgetName)) { // 纯数字说明是自定义皮肤
			File skinFile = SkinFolder.getSkinFolderById(context, widgetName);// 自定义皮肤文件夹
			settingFile = new File(skinFile, "setting.xml");
			try {
				inputStream = new FileInputStream(settingFile);
			} catch (FileNotFoundException e) {
				MJLogger.logException("SkinManager", e);
			}
		}
		if (inputStream != null) {
			try {
				Resolution resolution1 = new Resolution();
				resolution = resolution1.detectResolution(context);
				// Parses with the current screen resolution, the same string loadSkinInfo uses in
				// its cache key.
				return parseSkinXml(inputStream, resolution);
			} finally {
				// Closes the stream whether parsing returns or throws.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						MJLogger.logException("SkinManager", e);
					}
				}
			}
		}
		return null;
	}
}
