/*
 * Base for skin parsers: subclasses build a SkinInfo from skin XML and a language, parsing text
 * and picture elements through separate hooks.
 */
package com.dradenix.appwidget.skin;

import org.xmlpull.v1.XmlPullParser;

public abstract class SkinEngine {

    /**
     * 解析Widget Skin文件构造Skin
     */
    protected abstract SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText> parseSkin(XmlPullParser skinXml, String lang);

    protected abstract SkinInfo.DrawText parseTextElement(XmlPullParser xmlParser);

    protected abstract SkinInfo.DrawPicture parsePictureElement(XmlPullParser xmlParser);
}
