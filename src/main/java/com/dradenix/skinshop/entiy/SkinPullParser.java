/*
 * Turns server XML strings into lists of authors, comments and skins using Android's pull parser,
 * and loads a skin's basic fields from a plain text file. Each parse method builds its own parser
 * and walks the event stream once. A start tag creates a holder, child tags fill it through
 * nextText or attributes, and the holder joins the result list. Authors join at once; comments and
 * skins join when their element closes. Comment bodies pass through two private helpers that split
 * a leading reply name from the text. The shared instance keeps no parse state between calls.
 */
package com.dradenix.skinshop.entiy;

import android.util.Xml;

import com.dradenix.skinshop.R;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Lazily created singleton; apart from the instance reference the object has no fields, so sharing
 * it adds no state between calls.
 */
public class SkinPullParser {
    private static SkinPullParser instance = null;

    private SkinPullParser() {
    }

    /**
     * Synchronized so two threads calling at the same moment cannot create two instances; the
     * first call creates it and later calls return that same object.
     */
    public static synchronized SkinPullParser getInstance() {
        if (instance == null) {
            instance = new SkinPullParser();
        }
        return instance;
    }

    /**
     * 作用：解析作者
     */
    public List<SkinAuthorInfo> parseAuthors(String xml) throws Exception {
        // Each author is added to the list as soon as its start tag is read, so a later resolution
        // child updates an object already in the list; input with no author tags yields an empty
        // list, never null.
        List<SkinAuthorInfo> authorlist = new ArrayList<SkinAuthorInfo>();
        SkinAuthorInfo skinAuthorInfo = null;
        // Tag name for the current adapted screen size, for example width 720 and height 1280 give
        // "r720x1280"; only a child element with exactly this name sets the resolution count.
        String layoutTag = "r" + Util.getAdaptedWidth() + "x"
                + Util.getAdaptedHeight();
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(new StringReader(xml));
        int event = pullParser.getEventType();
        // next() runs once at the bottom of each pass; a branch that calls nextText() has already
        // moved to that element's end tag, so the following next() continues after the element.
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("authors".equals(pullParser.getName())) {
                    } else if ("author".equals(pullParser.getName())) {
                        skinAuthorInfo = new SkinAuthorInfo();
                        // id, totalCount and totalDownload go through Integer.parseInt, so if one
                        // is absent or not numeric the exception leaves the method and no partial
                        // list is returned.
                        skinAuthorInfo.setAuthorId(Integer.parseInt(pullParser.getAttributeValue(
                                "", "id")));
                        skinAuthorInfo.setNickname(pullParser.getAttributeValue("", "name"));
                        skinAuthorInfo.setDescription(pullParser.getAttributeValue("", "desc"));
                        skinAuthorInfo.setAvatarUrl(pullParser.getAttributeValue("", "icon"));
                        skinAuthorInfo.setPostCount(Integer.parseInt(pullParser
                                .getAttributeValue("", "totalCount")));
                        skinAuthorInfo.setTotalDownload(Integer.parseInt(pullParser
                                .getAttributeValue("", "totalDownload")));
                        authorlist.add(skinAuthorInfo);
                    } else if (layoutTag.equals(pullParser.getName())
                            && skinAuthorInfo != null) {
                        // Applies to the most recently read author; a resolution tag seen before
                        // any author is ignored because skinAuthorInfo is still null.
                        skinAuthorInfo.setResolutionCount(Integer.parseInt(pullParser.nextText()));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            event = pullParser.next();
        }
        return authorlist;
    }

    /**
     * 作用：解析评论
     */
    public List<SkinCommentsInfo> parseComments(String xml) throws Exception {
        // Returns null, not an empty list, when Util.isNullOrEmpty accepts the input or the
        // trimmed text is exactly "2"; callers must handle both null and an empty list.
        if (!Util.isNullOrEmpty(xml) && !xml.trim().equals("2")) {
            List<SkinCommentsInfo> commentList = new ArrayList<SkinCommentsInfo>();
            SkinCommentsInfo skinCommentsInfo = null;
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(new StringReader(xml));
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String status = "status";
                        boolean isStatus = status.equals(pullParser.getName());
                        // A status element also starts a fresh holder, but only a closing comment
                        // tag adds the current holder to the list, so a status holder is kept only
                        // if a comment end tag arrives before the next comment starts.
                        if ("comment".equals(pullParser.getName()) || isStatus) {
                            skinCommentsInfo = new SkinCommentsInfo();
                        }
                        // Child tags before the first comment or status element are skipped
                        // because no holder exists yet; the holder is not cleared after a comment
                        // closes, so matching tags between comments write into the comment just
                        // added.
                        if (skinCommentsInfo != null) {
                            if ("UserId".equals(pullParser.getName())) {
                                skinCommentsInfo.userId = pullParser.nextText();
                            } else if ("Content".equals(pullParser.getName())) {
                                skinCommentsInfo.comment = pullParser.nextText();
                            } else if ("VoteScore".equals(pullParser.getName())) {
                                skinCommentsInfo.voteScore = pullParser.nextText();
                            } else if ("SnsID".equals(pullParser.getName())) {
                                skinCommentsInfo.snsId = pullParser.nextText();
                            } else if ("NickName".equals(pullParser.getName())) {
                                skinCommentsInfo.name = pullParser.nextText();
                            } else if ("FaceURL".equals(pullParser.getName())) {
                                skinCommentsInfo.face = pullParser.nextText();
                            } else if ("Timestamp".equals(pullParser.getName())) {
                                skinCommentsInfo.timestamp = pullParser.nextText();
                            } else if ("commentId".equals(pullParser.getName())) {
                                skinCommentsInfo.commentId = pullParser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("comment".equals(pullParser.getName())) {
                            if (skinCommentsInfo != null) {//收集每个一条评论
                                // The prefix is taken before the body is stripped because
                                // stripNamePrefix overwrites comment; in the other order the
                                // stripped body would no longer start with the reply text and the
                                // prefix would come out empty.
                                if (!Util.isNullOrEmpty(skinCommentsInfo.comment)) {
                                    //解析头部 如果 匹配上回复：就把截出去放到recoment里
                                    skinCommentsInfo.recommentStr = extractPrefixBeforeComma(skinCommentsInfo.comment);
                                    skinCommentsInfo.comment = stripNamePrefix(skinCommentsInfo.comment);
                                }
                                // The fallback name is a resource string followed by userId, so
                                // userId "42" gives that text plus "42". It must be set before the
                                // spannable below is built from name, a full-width colon and
                                // comment.
                                if (Util.isNullOrEmpty(skinCommentsInfo.name)) {
                                    skinCommentsInfo.name = AppDelegate.getAppContext().getResources().getString(R.string.skin_moyou) + skinCommentsInfo.userId;
                                }
                                //在这里做emoji表情解析
                                skinCommentsInfo.wholeCommentStr = Util.createEmojiSpannable(skinCommentsInfo.name + "：" + skinCommentsInfo.comment);
                                commentList.add(skinCommentsInfo);
                            }
                        }
                        break;
                }
                event = pullParser.next();
            }
            return commentList;
        } else {
            return null;
        }
    }

    /**
     * 作用：解析皮肤集合
     */
    public List<SkinSDInfo> parseSkinList(String xml) throws Exception {
        // Unlike parseComments this never returns null; each Skin or status element becomes one
        // SkinSDInfo, added when the element closes.
        List<SkinSDInfo> skinlist = new ArrayList<SkinSDInfo>();
        SkinSDInfo skinSDinfo = null;
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(new StringReader(xml));
        int event = pullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String status = "status";
                    boolean isStatus = status.equals(pullParser.getName());
                    // A status element also produces a SkinSDInfo, so the returned list can mix a
                    // status entry with skins.
                    if ("Skin".equals(pullParser.getName()) || isStatus) {
                        skinSDinfo = new SkinSDInfo();
                        // 0xFFFFFFFF is -1 as an int, the value getAttributeCount gives when not
                        // on a start tag; here the status start tag is current, and its first two
                        // attributes are read by position as number and message, so the element
                        // needs at least two.
                        if (isStatus && 0xFFFFFFFF != pullParser.getAttributeCount()) {
                            skinSDinfo.setStatusNum(pullParser.getAttributeValue(0));
                            skinSDinfo.setStatusMsg(pullParser.getAttributeValue(1));
                        }
                        // commentNum is read from Skin and status tags alike; an absent attribute
                        // leaves commentsNum null.
                        skinSDinfo.setCommentsNum(pullParser.getAttributeValue("",
                                "commentNum"));
                    }
                    // Child tags outside an open Skin or status element are skipped because the
                    // holder is null between elements.
                    if (skinSDinfo != null) {
                        if ("SkinId".equals(pullParser.getName())) {
                            skinSDinfo.setId(pullParser.nextText());
                        } else if ("Name".equals(pullParser.getName())) {
                            skinSDinfo.setName(pullParser.nextText());
                        } else if ("Author".equals(pullParser.getName())) {
                            skinSDinfo.setAuthor(pullParser.nextText());
                        } else if ("DownNumber".equals(pullParser.getName())) {
                            skinSDinfo.setDownNumber(pullParser.nextText());
                        } else if ("Rating".equals(pullParser.getName())) {
                            skinSDinfo.setRating(pullParser.nextText());
                        } else if ("PublishTime".equals(pullParser.getName())) {
                            skinSDinfo.setPublishTime(pullParser.nextText());
                        } else if ("SkinSize".equals(pullParser.getName())) {
                            skinSDinfo.setSkinSize(pullParser.nextText());
                        } else if ("SkinIconAddress".equals(pullParser.getName())) {
                            // Icon and preview image tags carry url, width and height as
                            // attributes, so nextText is not called and the parser stays on the
                            // start tag.
                            skinSDinfo.setSkinIconAddress(pullParser
                                    .getAttributeValue("", "url"));
                            skinSDinfo.setSkinIconWidth(pullParser.getAttributeValue(
                                    "", "width"));
                            skinSDinfo.setSkinIconHeight(pullParser.getAttributeValue(
                                    "", "height"));
                        } else if ("SkinZipAddress".equals(pullParser.getName())) {
                            skinSDinfo.setSkinZipAddress(pullParser.nextText());
                        } else if ("SkinImage1".equals(pullParser.getName())) {
                            skinSDinfo.setSkinImage1(pullParser.getAttributeValue("",
                                    "url"));
                            skinSDinfo.setSkinImage1_Width(pullParser
                                    .getAttributeValue("", "width"));
                            skinSDinfo.setSkinImage1_Height(pullParser
                                    .getAttributeValue("", "height"));
                        } else if ("SkinImage2".equals(pullParser.getName())) {
                            skinSDinfo.setSkinImage2(pullParser.getAttributeValue("",
                                    "url"));
                            skinSDinfo.setSkinImage2_Width(pullParser
                                    .getAttributeValue("", "width"));
                            skinSDinfo.setSkinImage2_Height(pullParser
                                    .getAttributeValue("", "height"));
                        } else if ("SkinImage3".equals(pullParser.getName())) {
                            skinSDinfo.setSkinImage3(pullParser.getAttributeValue("",
                                    "url"));
                            skinSDinfo.setSkinImage3_Width(pullParser
                                    .getAttributeValue("", "width"));
                            skinSDinfo.setSkinImage3_Height(pullParser
                                    .getAttributeValue("", "height"));
                        } else if ("SkinDetailInfo".equals(pullParser.getName())) {
                            skinSDinfo.setSkinDetailInfo(pullParser.nextText());
                        } else if ("PayType".equals(pullParser.getName())) {
                            skinSDinfo.setPayType(pullParser.nextText());
                        } else if ("SkinEnginVersion".equals(pullParser.getName())) {
                            // Text that Float.parseFloat rejects is only logged, and the 5.0
                            // default from SkinSDInfo stays in place.
                            String ver = pullParser.nextText();
                            if (ver != null) {
                                try {
                                    skinSDinfo.setSkinEnginVersion(Float.parseFloat(ver));
                                } catch (Exception e) {
                                    MJLogger.d("SkinPullParser", "" + e.getMessage());
                                }
                            }
                        } else if ("DownloadURL".equals(pullParser.getName())) {
                            skinSDinfo.setSkinApkAddress(pullParser.nextText());
                        } else if ("SkinShowType".equals(pullParser.getName())) {
                            String showType = pullParser.nextText();
                            if (showType != null) {
                                skinSDinfo.setShowType(showType);
                            }
                        } else if ("SkinResolution".equals(pullParser.getName())) {
                            String skinResolution = pullParser.nextText();
                            if (skinResolution != null) {
                                skinSDinfo.setSkinResolution(skinResolution);
                            }
                        } else if ("PayType".equals(pullParser.getName())) {
                            skinSDinfo.setPayType(pullParser.nextText());
                        } else if ("Price".equals(pullParser.getName())) {
                            try {
                                // Integer division by 100 drops the remainder, so text "1990"
                                // stores 19 and "99" stores 0; non-numeric text is logged and
                                // price keeps its previous value, 0 on a new holder.
                                skinSDinfo.setPrice(Integer.parseInt(pullParser
                                        .nextText()) / 100);
                            } catch (Exception e) {
                                MJLogger.e( "SkinPullParser", e);
                            }
                        } else if ("AuthorId".equals(pullParser.getName())) {
                            try {
                                // A parse failure is logged and authorId stays 0 on a fresh
                                // holder; AuthorType below follows the same rule.
                                skinSDinfo.setAuthorId(Long.parseLong(pullParser
                                        .nextText()));
                            } catch (Exception e) {
                                MJLogger.e( "SkinPullParser", e);
                            }
                        } else if ("AuthorType".equals(pullParser.getName())) {
                            try {
                                skinSDinfo.setAuthorType(Long.parseLong(pullParser
                                        .nextText()));
                            } catch (Exception e) {
                                MJLogger.e( "SkinPullParser", e);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Adding on close and then clearing the holder stops one element's child tags
                    // from writing into the previous skin.
                    if ("Skin".equals(pullParser.getName()) || "status".equals(pullParser.getName())) {
                        skinlist.add(skinSDinfo);
                        skinSDinfo = null;
                    }
                    break;
            }
            event = pullParser.next();
        }
        return skinlist;
    }

    /**
     * 作用：判断评论的内容是否以回复为起始的，
     * 如果是，那么返回逗号前面的字符串，否则返回空字符串
     */
    private String extractPrefixBeforeComma(String src) {
        try {
            // Both helpers first turn ASCII colons into full-width ones, so whatever they return
            // uses full-width colons.
            src = src.replace(":", "：");
            String replyStr = AppDelegate.getAppContext().getResources().getString(R.string.reply);
            // Only text starting with the reply resource string keeps a prefix; anything else
            // yields "". With reply text R, "R Tom,hi" gives "R Tom". With no ASCII comma, indexOf
            // gives -1, substring throws, and the empty catch returns the whole colon-converted
            // comment.
            if (src.startsWith(replyStr)) {
                src = src.substring(0, src.indexOf(","));
            } else {
                src = "";
            }
        } catch (Exception e) {
        }
        return src;
    }

    /**
     * 作用：抽离掉 原始评论中的回复名字
     */
    private String stripNamePrefix(String src) {
        try {
            src = src.replace(":", "：");
            String replyStr = AppDelegate.getAppContext().getResources().getString(R.string.reply);
            // For a reply, everything after the first full-width colon is kept, so "R Tom：hi"
            // becomes "hi"; with no colon indexOf gives -1, substring(0) returns the whole text.
            // Non-reply text comes back with only the colon conversion applied.
            if (src.startsWith(replyStr)) {
                src = src.substring(src.indexOf("：") + 1, src.length());
            }
        } catch (Exception e) {
        }
        return src;
    }

    /**
     * 作用：加载皮肤的基本信息
     */
    public boolean loadSkinInfoFromFile(SkinSDInfo skininfo, String skinIMP,
                                        String item) {
        // Returns true only when the file exists and reading reaches the end; a missing file
        // returns false with no log, and any exception is logged and returns false.
        boolean result = false;
        try {
            FileInputStream inputStream = null;
            BufferedReader bufferedReader = null;
            // skinIMP is treated as a directory and item as a file name inside it.
            String skinPath = skinIMP + "/" + item;
            File file = new File(skinPath);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                int clound = 0;
                // The first line is the id, followed by rating, publish time, size, the 4x1 icon
                // path, the 4x2 icon path and the show type. Lines after the seventh are ignored,
                // and a shorter file leaves the remaining fields unchanged.
                while ((line = bufferedReader.readLine()) != null) {
                    switch (clound) {
                        case 0:
                            skininfo.setId(line);
                            break;
                        case 1:
                            skininfo.setRating(line);
                            break;
                        case 2:
                            skininfo.setPublishTime(line);
                            break;
                        case 3:
                            skininfo.setSkinSize(line);
                            break;
                        case 4:
                            skininfo.setSkinIcon4x1path(line);
                            break;
                        case 5:
                            skininfo.setSkinIcon4x2path(line);
                            break;
                        case 6:
                            skininfo.setShowType(line);
                            break;
                        default:
                            break;
                    }
                    clound++;
                }
                inputStream.close();
                bufferedReader.close();
                result = true;
            }
        } catch (Exception e) {
            MJLogger.e( "SkinPullParser", e);
        }
        return result;
    }
}
