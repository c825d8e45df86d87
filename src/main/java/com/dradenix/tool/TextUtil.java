/*
 * Text helpers for chat-style content. They join plain and styled text while keeping spans, find
 * bracketed emotion tags and turn them into inline bitmaps taken from SnsMgr, and measure length
 * with each character outside the single-byte range counted twice. All three tag methods use the
 * same pattern: a '[', then two to four characters other than ']', then ']'.
 */
package com.dradenix.tool;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    /**
     * 直接拼接接口，不使用分隔符
     *
     * @param separator 拼接结果为空时返回的默认值
     * @param sequences 需要拼接的文本或者spannable
     */
    public static CharSequence concat(String separator, CharSequence... sequences) {

        // With no parts, the default value is returned as is.
        if (sequences.length == 0) {
            return separator;
        }

        // A Spanned part, even one that is skipped later, makes the result styled. The default is
        // then never used, so an all-empty result comes back as an empty SpannedString.
        boolean mightBeSpanned = false;
        for (CharSequence sequence : sequences) {
            if (sequence instanceof Spanned) {
                mightBeSpanned = true;
                break;
            }
        }

        StringBuilder spannableTexts = new StringBuilder();
        for (int i = 0; i < sequences.length; i++) {
            // Parts that are null, empty or equal to "null" are dropped, and nothing is put
            // between the parts that are kept.
            if (TextUtils.isEmpty(sequences[i]) || sequences[i].equals("null")) {
                continue;
            }
            spannableTexts.append(sequences[i]);
        }

        if (!mightBeSpanned) {
            String resultStr = spannableTexts.toString();
            if (!resultStr.equals("")) {
                return resultStr;
            } else {
                return separator;
            }
        }

        // This second pass copies each part's spans to the offset where its text was appended. For
        // the parts "ab", null and a styled "cd", the spans of "cd" land at offset 2.
        SpannableString string = new SpannableString(spannableTexts);
        int startIndex = 0;
        for (int i = 0; i < sequences.length; i++) {
            // skipped parts were not appended, so they take no room in the result
            if (TextUtils.isEmpty(sequences[i]) || sequences[i].equals("null")) {
                continue;
            }
            int stringLength = sequences[i].length();
            if (sequences[i] instanceof Spanned) {
                TextUtils.copySpansFrom((Spanned) sequences[i], 0, stringLength, Object.class,
                        string, startIndex);
            }
            startIndex += stringLength;
        }
        return new SpannedString(string);
    }

    public static SpannableString buildEmojiSpannable(String content) {

        if (content == null) {
            return new SpannableString("");
        }

        SpannableString spannableString = new SpannableString(content);
        // Matches "[ab]" or "[abcd]" but not "[a]" or "[abcde]". The first lookup makes SnsMgr
        // decode every emotion bitmap.
        Pattern pattern = Pattern.compile("\\[[^]]{2,4}\\]");
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            Bitmap bitmap = SnsMgr.getInstance().getEmotionBitmap(matcher.group());

            // Tags with no matching bitmap stay as plain text.
            if (bitmap != null) {
                spannableString.setSpan(new ImageSpan(AppDelegate.getAppContext(), bitmap),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * 移除{@param content}中的表情信息
     */
    public static String removeEmojiTags(String content) {

        // Removes every tag of the bracket shape, whether or not it is a known emotion. content
        // must not be null.
        Pattern pattern = Pattern.compile("\\[[^]]{2,4}\\]");
        return pattern.matcher(content).replaceAll("");
    }

    public static boolean containsEmoji(String content) {

        boolean result = false;
        Pattern pattern = Pattern.compile("\\[[^]]{2,4}\\]");
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            Bitmap bitmap = SnsMgr.getInstance().getEmotionBitmap(matcher.group());

            // True only when some tag maps to a loaded bitmap; the search stops at the first one.
            if (bitmap != null) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * @param text
     * @param length
     * @return 是否小于{@param length}
     */
    public static boolean isShorterThan(String text, int length) {

        boolean result = false;
        if (!TextUtils.isEmpty(text)) {

            char[] charArray = text.toCharArray();

            int strLength = 0;

            for (int i = text.length() - 1; i >= 0; i--) {

                char tmpStr = charArray[i];

                // A char equals itself after the byte round trip only for 0 to 127 and for U+FF80
                // to U+FFFF, which count 1. Every other char counts 2, and the walk order does not
                // change the sum.
                if ((char) (byte) tmpStr != tmpStr) {
                    strLength += 2;
                } else {
                    strLength += 1;
                }
            }

            // length is in double-width units. "ab中" weighs 4, so it is shorter than 3 (4 < 6) but
            // not shorter than 2; null or empty text counts as shorter.
            result = strLength < length * 2;
        } else {

            result = true;
        }
        return result;
    }

    public static boolean isLongerThan(String text, int length) {

        boolean result = false;
        if (!TextUtils.isEmpty(text)) {

            char[] charArray = text.toCharArray();
            int strLength = 0;

            for (int i = text.length() - 1; i >= 0; i--) {

                char tmpStr = charArray[i];
                if ((char) (byte) tmpStr != tmpStr) {
                    strLength = strLength + 2;
                } else {
                    strLength += 1;
                }

                // Stops as soon as the weight passes length * 2, so "中文" with length 1 returns
                // true after its second char. Null or empty text gives false.
                if (strLength > length * 2) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
