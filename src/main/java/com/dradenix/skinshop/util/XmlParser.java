/*
 * Turns skin-shop XML strings into Java values with the XmlPullParser API. getSkinIds collects the
 * id attribute of every lowercase skin element. parseSkinBanner fills one SkinBanner from the
 * left, author and right elements and from the children of a Skin element. Both methods walk the
 * document event by event until END_DOCUMENT. Both return null instead of a partial result when an
 * exception escapes that loop. The class holds no per-parse state, so each call stands alone and
 * any instance parses the same way.
 */
package com.dradenix.skinshop.util;

import android.util.Xml;

import com.dradenix.skinshop.entiy.SkinBanner;
import com.dradenix.skinshop.entiy.SkinSDInfo;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
    private static final XmlParser instance = null;

    private XmlParser() {
    }

    /**
     * Builds a new parser whenever the field is null; since the class keeps no state, callers see
     * the same behaviour whichever instance they receive.
     */
    public static synchronized XmlParser getInstance() {
        if (instance == null) {
            return new XmlParser();
        }
        return instance;
    }


    /**
     * Returns the ids in document order, so "<list><skin id="a"/><skin id="b"/></list>" gives [a,
     * b]. A skin element without an id adds a null entry, because getAttributeValue yields null
     * for a missing attribute. Malformed XML, or a null string (StringReader throws on null),
     * makes the method return null, so callers must check for null as well as for an empty list.
     */
    public ArrayList<String> getSkinIds(String xmlString) {
        XmlPullParser parser = Xml.newPullParser();
        final ArrayList<String> skinList = new ArrayList<String>();
        try {
            parser.setInput(new StringReader(xmlString));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        // Only the exact lowercase name matches; the capitalised Skin elements
                        // read by parseSkinBanner are not counted here.
                        if ("skin".equals(parser.getName()))
                            skinList.add(parser.getAttributeValue("", "id"));
                    }
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            return null;
        }
        return skinList;
    }

    /**
     * Fills one banner in a single pass. An uncaught exception, such as a missing or non-numeric
     * width or height on left or right, makes the whole method return null. Bad values in
     * SkinEnginVersion, AuthorId and AuthorType are swallowed instead and only leave that field
     * unset.
     */
    public SkinBanner parseSkinBanner(String xmlString) {
        SkinBanner skinBanner = new SkinBanner();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            //为Pull解析器设置要解析的XML数据
            parser.setInput(new StringReader(xmlString));
            // Holds the skin being filled; child tags are read into it only after a Skin start tag
            // has created it.
            SkinSDInfo skin = null;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("left".equals(parser.getName())) {
                            skinBanner.type = parser.getAttributeValue("", "type");
                            skinBanner.leftBackUrl = parser.getAttributeValue("", "backurl");
                            skinBanner.leftDesc = parser.getAttributeValue("", "desc");
                            skinBanner.recommendId = parser.getAttributeValue("", "recommendid");
                            // Integer.parseInt throws on a missing attribute (null) or on text
                            // such as "100px", and the outer catch then ends the parse with null;
                            // width="320" gives leftWidth 320.
                            skinBanner.leftWidth = Integer.parseInt(parser.getAttributeValue("", "width"));
                            skinBanner.leftHeight = Integer.parseInt(parser.getAttributeValue("", "height"));
                            skinBanner.wapUrl = parser.getAttributeValue("", "wapUrl");
                            skinBanner.title = parser.getAttributeValue("", "title");
                            skinBanner.content = parser.getAttributeValue("", "content");
                        }
                        if ("author".equals(parser.getName())) {
                            skinBanner.authorId = parser.getAttributeValue("", "authorId");
                            skinBanner.suitSkinNum = parser.getAttributeValue("", "suitSkinNum");
                            skinBanner.authorIcon = parser.getAttributeValue("", "authorIcon");
                            skinBanner.authorName = parser.getAttributeValue("", "authorName");
                            skinBanner.authorDesc = parser.getAttributeValue("", "authorDesc");
                            skinBanner.authorDownCount = parser.getAttributeValue("", "authorDownCount");
                        }

                        // Each Skin start tag replaces the previous object, so when a document
                        // holds several Skin elements only the last one reaches the banner.
                        if ("Skin".equals(parser.getName())) {
                            skin = new SkinSDInfo();
                        }
                        // nextText reads the element's text and leaves the parser on that
                        // element's end tag, so the following next() moves past it. The
                        // attribute-based branches leave the parser on the start tag instead.
                        if (skin != null) {
                            if ("SkinId".equals(parser.getName())) {
                                skin.setId(parser.nextText());
                            } else if ("Name".equals(parser.getName())) {
                                skin.setName(parser.nextText());
                            } else if ("Author".equals(parser.getName())) {
                                skin.setAuthor(parser.nextText());
                            } else if ("DownNumber".equals(parser.getName())) {
                                skin.setDownNumber(parser.nextText());
                            } else if ("Rating".equals(parser.getName())) {
                                skin.setRating(parser.nextText());
                            } else if ("PublishTime".equals(parser.getName())) {
                                skin.setPublishTime(parser.nextText());
                            } else if ("SkinSize".equals(parser.getName())) {
                                skin.setSkinSize(parser.nextText());
                            } else if ("SkinIconAddress".equals(parser.getName())) {
                                // SkinIconAddress and the SkinImage elements carry url, width and
                                // height as attributes rather than text, and these sizes are kept
                                // as strings without being parsed.
                                skin.setSkinIconAddress(parser.getAttributeValue("", "url"));
                                skin.setSkinIconWidth(parser.getAttributeValue("", "width"));
                                skin.setSkinIconHeight(parser.getAttributeValue("", "height"));
                            } else if ("SkinZipAddress".equals(parser.getName())) {
                                skin.setSkinZipAddress(parser.nextText());
                            } else if ("SkinImage1".equals(parser.getName())) {
                                skin.setSkinImage1(parser.getAttributeValue("", "url"));
                                skin.setSkinImage1_Width(parser.getAttributeValue("", "width"));
                                skin.setSkinImage1_Height(parser.getAttributeValue("", "height"));
                            } else if ("SkinImage2".equals(parser.getName())) {
                                skin.setSkinImage2(parser.getAttributeValue("", "url"));
                                skin.setSkinImage2_Width(parser.getAttributeValue("", "width"));
                                skin.setSkinImage2_Height(parser.getAttributeValue("", "height"));
                            } else if ("SkinImage3".equals(parser.getName())) {
                                skin.setSkinImage3(parser.getAttributeValue("", "url"));
                                skin.setSkinImage3_Width(parser.getAttributeValue("", "width"));
                                skin.setSkinImage3_Height(parser.getAttributeValue("", "height"));
                            } else if ("SkinDetailInfo".equals(parser.getName())) {
                                skin.setSkinDetailInfo(parser.nextText());
                            } else if ("PayType".equals(parser.getName())) {
                                skin.setPayType(parser.nextText());
                            } else if ("SkinEnginVersion".equals(parser.getName())) {
                                String version = parser.nextText();
                                // a bad value must not abort the whole parse
                                if (version != null) {
                                    try {
                                        skin.setSkinEnginVersion(Float.parseFloat(version));
                                    } catch (Exception e) {
                                    }
                                }
                            } else if ("DownloadURL".equals(parser.getName())) {
                                skin.setSkinApkAddress(parser.nextText());
                            } else if ("SkinShowType".equals(parser.getName())) {
                                String string = parser.nextText();
                                // nextText returns an empty string for an empty element, so an
                                // element with no text still sets an empty value here.
                                if (string != null) {
                                    skin.setShowType(string);
                                }
                            } else if ("SkinResolution".equals(parser.getName())) {
                                String string = parser.nextText();
                                if (string != null) {
                                    skin.setSkinResolution(string);
                                }
                            } else if ("AuthorId".equals(parser.getName())) {
                                // 作者id
                                try {
                                    // An empty or non-numeric AuthorId is skipped without setting
                                    // the id and without aborting the parse.
                                    skin.setAuthorId(Long.parseLong(parser.nextText()));
                                } catch (Exception e) {

                                }
                            } else if ("AuthorType".equals(parser.getName())) {
                                // 作者类型
                                try {
                                    skin.setAuthorType(Long.parseLong(parser.nextText()));
                                } catch (Exception e) {

                                }
                            }
                        }
                        if ("right".equals(parser.getName())) {
                            skinBanner.rightBackUrl = parser.getAttributeValue("", "backurl");
                            skinBanner.rightDesc = parser.getAttributeValue("", "desc");
                            skinBanner.rightWidth = Integer.parseInt(parser.getAttributeValue("", "width"));
                            skinBanner.rightHeight = Integer.parseInt(parser.getAttributeValue("", "height"));
                        }
                        break;
                    // Runs at every end tag the loop sees, so skinInfo stays null until a Skin
                    // element has started and afterwards points at the most recent one. End tags
                    // already consumed by nextText never reach this case.
                    case XmlPullParser.END_TAG:
                        skinBanner.skinInfo = skin;
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            return null;
        }
        return skinBanner;
    }
}
