/*
 * Static helpers for the forum screens: they turn post text into styled spans, load and save
 * images, compress photos, and hold small bits of UI state. Mention text is handled in two forms.
 * Stored text holds " @snsId " tokens, which createAtSpannable draws as bitmaps and getAtSnsIds
 * collects. Displayed text holds " @nick " tokens, which createLinkSpannable makes clickable.
 * Every span builder ends with createEmoticonSpannable, so the "[xx]" emoticons are resolved last.
 * The click timestamp and the cached keyboard height are static, so all callers in the process
 * share them.
 */
package com.dradenix.forum.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ScaleXSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.forum.R;
import com.dradenix.forum.ui.TopicActivity;
import com.dradenix.http.mqn.entity.SidItem;
import com.dradenix.http.mqn.entity.Topic;
import com.dradenix.http.ugc.bean.AtInfo;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.SnsMgr;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xml.sax.XMLReader;

public class ForumUtil {
    /**
     * Captured once, when the class is first loaded, and used by every image and toast helper, so
     * none of them needs a caller's context.
     */
    public static Context appContext = AppDelegate.getAppContext();
    /**
     * Time of the last accepted click, shared by every caller of isIntervalPassed; 0 means the
     * first check passes.
     */
    private static long lastClickTime = 0;
    /**
     * In-memory keyboard height, 300 until a stored or measured value replaces it;
     * getKeyboardHeight returns this field, not the preference.
     */
    private static int keyboardHeight = 300;
    /**
     * Strong references to the save targets handed to Picasso; each target removes itself in its
     * success or failure callback.
     */
    private static final List<Target> pendingTargets = new ArrayList<Target>();

    static {
        // Runs once, the first time any member of this class is used.
        FilePathUtil.init();
    }

    public static String getSnsId() {
        return AccountProvider.getInstance().getAccountKey();
    }

    public static void login(Context context, String snsId) {
        AccountProvider.getInstance().startUserCenterFromString(context, snsId);
    }

    public static void openMessageDetail(Context context) {
        // The activity is addressed by class name through an explicit component, so no
        // compile-time reference to that class is needed.
        ComponentName componentName = new ComponentName(context, "com.dradenix.user.message.MsgDetailActivity");
        Intent intent = new Intent();
        intent.putExtra("OwnerMessageTypes", 11);
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    public static SpannableString createAtSpannable(Context context, String et_content, ArrayList<AtInfo> etAtList) {
        SpannableString spannableString = new SpannableString(et_content);
        if (!TextUtils.isEmpty(spannableString) && etAtList != null && etAtList.size() >= 1) {
            int start, end;
            // Working copy used only for searching; spans are set on spannableString, whose text
            // never changes.
            String content = new String(et_content);
            for (AtInfo atInfo : etAtList) {
                start = content.indexOf(" @" + atInfo.snsId + " ");
                // The span covers space, '@', the id and the closing space, hence length + 3.
                // Example: " @42 " at index 10 gives start 10 and end 15.
                end = content.indexOf(" @" + atInfo.snsId + " ") + atInfo.snsId.length() + 3;
                if (content.contains(" @" + atInfo.snsId + " ")) {
                    // The bitmap is stored on the AtInfo so that recycleAtBitmaps can free it
                    // later.
                    atInfo.bitmap = ForumUtil.createTextBitmap("@" + atInfo.nick + " ", "#7ebbfd", 16);
                    spannableString.setSpan(new ImageSpan(context, atInfo.bitmap), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    StringBuilder builder = new StringBuilder(content);
                    builder.delete(start, end);
                    // The replacement has the same length as the deleted text, so later offsets
                    // still match the spannable. The marked mention no longer matches, so a
                    // repeated AtInfo with the same id reaches the next occurrence.
                    builder.insert(start, "_@" + atInfo.snsId + "_");
                    content = builder.toString();
                }
            }
        }
        return ForumUtil.createEmoticonSpannable(spannableString);
    }

    private static void insertImageToGallery(File file) {
        try {
            ContentValues values = new ContentValues(6);
            values.put(MediaStore.Images.Media.TITLE, file.getName());
            // DISPLAY_NAME is given the current time in milliseconds, not the file name used for
            // TITLE.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.SIZE, file.length());
            // Any failure during the MediaStore insert is ignored; the image file stays on disk
            // either way.
            appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }
    }

    public static boolean isSnsLogin() {
        boolean isSnsLogin = AccountProvider.getInstance().isLoggedIn();
        MJLogger.debug("ForumUtil", "isSnsLogin: " + isSnsLogin);
        return isSnsLogin;
    }

    public static void loadImage(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            // fit() and centerCrop() make Picasso wait until the view is measured, then crop to
            // its size. With an empty url the view keeps whatever it showed before.
            RequestCreator creator = Picasso.with(appContext).load(url);
            creator.fit();
            creator.centerCrop();
            creator.into(imageView);
        }
    }

    public static void loadImageWithPlaceholder(ImageView imageView, String url, int resId) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator creator = Picasso.with(appContext).load(url);
            creator.fit();
            creator.centerCrop();
            creator.placeholder(resId);
            creator.into(imageView);
        } else {
            // An empty url shows the placeholder directly, so a recycled view does not keep an old
            // image.
            imageView.setImageResource(resId);
        }
    }

    public static void loadImageWithDrawable(ImageView imageView, String url, Drawable placeholderDrawable) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator creator = Picasso.with(appContext).load(url);
            creator.fit();
            creator.centerCrop();
            creator.placeholder(placeholderDrawable);
            creator.into(imageView);
        } else {
            imageView.setImageDrawable(placeholderDrawable);
        }
    }

    /**
     * The callback is passed only when a request is made. With an empty url it is never called,
     * and only the placeholder is set.
     */
    public static void loadImageWithCallback(String url, ImageView imageView, Drawable placeholderDrawable, Callback callback) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator creator = Picasso.with(appContext).load(url);
            creator.fit();
            creator.centerCrop();
            creator.placeholder(placeholderDrawable);
            creator.into(imageView, callback);
        } else {
            imageView.setImageDrawable(placeholderDrawable);
        }
    }

    public static void loadImageIfNotEmpty(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            // No fit or crop here: Picasso decodes the image at its full size into the view.
            Picasso.with(appContext).load(url).into(imageView);
        }
    }

    public static void showSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input method shows only for the focused view, so focus is requested first.
        editText.requestFocus();
        imm.showSoftInput(editText, 0);
    }

    public static Spanned fromHtmlWithHighlight(String source, final int color) {
        // Html.fromHtml passes tags it does not know, here <hl>, to this handler. The highlight
        // then covers all text emitted between the opening and the closing tag.
        return Html.fromHtml(source, null, new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (tag.equalsIgnoreCase("hl")) {
                    if (opening) {
                        // The opening tag records the current end of the output; the closing tag
                        // spans from there to the new end.
                        startIndex = output.length();
                    } else {
                        endIndex = output.length();
                        output.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // State kept by the single handler instance across its handleTag calls, one pair per
            // <hl> element.
            private int startIndex;
            private int endIndex;
        });
    }

    public static String replaceAtSnsIdWithNick(String content, List<AtInfo> list) {
        if (!TextUtils.isEmpty(content) && list != null && list.size() >= 1) {
            for (AtInfo name : list) {
                // Replaces every occurrence of each " @snsId " with " @nick ", keeping the
                // surrounding spaces. With null, empty content or an empty list the input is
                // returned as is.
                content = content.replace(" @" + name.snsId + " ", " @" + name.nick + " ");
            }
        }
        return content;
    }

    /**
     * Returns null when the source is under 120 KB and the plain copy succeeds, or when any
     * exception occurs. Otherwise it writes the compressed bytes to newPath and returns the bitmap
     * they came from. A failed copy falls through to compression.
     */
    public static Bitmap compressImage(String oldPath, String newPath) {
        final int LIMIT_IMAGE_SIZE = 120;
        //原文件大小
        File originFile = new File(oldPath);
        // Size in whole kilobytes, rounded down; a missing file gives 0.
        long length = originFile.length() / 1024;

        //copy if no need to compress
        if (length < LIMIT_IMAGE_SIZE) {
            if (copyFile(originFile, newPath)) {
                return null;
            }
        }
        Bitmap zoomBitmap = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream stream = null;
        try {
            File cachedFile = new File(newPath);
            if (cachedFile.exists()) {
                cachedFile.delete();
            }

            fos = new FileOutputStream(cachedFile);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originFile.getPath(), opt);
            // -1 is the fallback when the file has no orientation tag, which the switch below
            // treats like the default case.
            int orient = new ExifInterface(oldPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);


            int scale = 0;
            //取宽、高缩放比例中较大的一个
            scale = (int) Math.ceil(opt.outWidth / 1080f);
            int s2 = (int) Math.ceil(opt.outHeight / 1080f);
            if (scale <= s2) {
                scale = s2;
            }

            if (scale <= 1) {
                // 压缩比例
                scale = 0;
            }


            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originFile.getPath(), options1);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inScaled = true;
            Bitmap bitmap = null;
            // inDensity is built from the shorter side, so decoding scales that side to about
            // 1080. Example: a 3000 px short side gives 3000/1080*160 = 444, and 160/444 of 3000
            // is about 1080. A short side under 1080 gives 160, so there is no scaling.
            if (options1.outHeight > options1.outWidth)
                options.inDensity = Math.max(((int) (options1.outWidth / 1080.f * 160f)), 160);
            else
                options.inDensity = Math.max(((int) (options1.outHeight / 1080.f * 160f)), 160);
            options.inTargetDensity = 160;
            try {

                bitmap = BitmapFactory.decodeFile(originFile.getPath(), options);
            } catch (OutOfMemoryError ome) {
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inJustDecodeBounds = false;

                // With scale 0 the sample size stays at its default of 1 and the full image is
                // decoded. A factor above 4 is raised by one, so 6 becomes 7.
                if (scale != 0) {
                    options2.inSampleSize = scale;
                    //因OOM重新解码时缩得更小一些
                    if (scale > 4) {
                        options2.inSampleSize = scale + 1;
                    }
                }

                Bitmap preBitmap = BitmapFactory.decodeFile(originFile.getPath(), options2);

                // outHeight and outWidth are filled in by the decode above. A portrait image gets
                // width 1080 and a proportional height; otherwise the height becomes 1080.
                if (options2.outHeight > options2.outWidth) {

                    bitmap = Bitmap.createScaledBitmap(preBitmap, 1080,
                            (int) ((preBitmap.getHeight() / (float) preBitmap.getWidth()) * 1080f), true);

                } else {
                    bitmap = Bitmap.createScaledBitmap(preBitmap, (int) ((preBitmap.getWidth() / (float) preBitmap.getHeight()) * 1080f)
                            , 1080, true);
                }
                // createScaledBitmap may return the same instance when no scaling is needed, so
                // the source is recycled only if a new bitmap came back.
                if (preBitmap != null && preBitmap != bitmap) {
                    BitmapTool.recycleBitmap(preBitmap);
                }
            }
            zoomBitmap = bitmap;

            Matrix matrix = new Matrix();

            // The rotation copy is made from the decoded bitmap, and only zoomBitmap is returned.
            // For the default case both names refer to the same bitmap.
            switch (orient) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    zoomBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    zoomBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(270);
                    zoomBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    break;
                default:
                    break;
            }
            //压缩图整体大小
            stream = new ByteArrayOutputStream();
            int quality = 81;
            if (oldPath.toLowerCase().endsWith(".png")) {
                // PNG output is lossless and ignores the quality value. If the bytes still exceed
                // the limit, the loop below re-encodes as JPEG.
                zoomBitmap.compress(Bitmap.CompressFormat.PNG, 6, stream);
            } else {
                zoomBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }

            //自适应压缩
            while ((stream.toByteArray().length / 1024) > LIMIT_IMAGE_SIZE) {
                // Quality steps 81, 76, ... 6, 1, so there are at most 16 re-encodes. After
                // quality 1 the loop stops even if the result is still over 120 KB.
                if (quality <= 5) {
                    break;
                }
                stream.reset();
                quality -= 5;
                zoomBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }

//            ---------------输出图压缩------------------------
            fos.write(stream.toByteArray());
            fos.flush();

        } catch (Exception e) {
            // The finally block below still closes both streams before this null is returned.
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
            try {
                if (stream != null) {
                    stream.reset();
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
        return zoomBitmap;
    }

    public static void saveImageToGallery(String mPath) {
        // Images go under the public DCIM/Camera folder, which is created if it is absent; each
        // file is named by the current time in milliseconds.
        File appDir = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera");//利用ContentResolver实现图库更新
        appDir.mkdirs();

        final File file = new File(appDir.getPath() + "/" + System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            MJLogger.error("ForumUtil", e);
            Toast.makeText(appContext, R.string.forum_pic_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // mPath is any location Picasso can load, such as a URL or a file path. The empty file
        // created above is filled only after the load succeeds.
        RequestCreator cr = Picasso.with(appContext).load(mPath);
        // Picasso keeps only a weak reference to a Target, so this anonymous target is held in
        // pendingTargets until one of its callbacks runs.
        Target target = new Target() {//利用picasso下载图片
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom loadedFrom) {
                pendingTargets.remove(this);
                // Encoding and writing happen on a pool thread, and the file is registered with
                // the gallery only after it is written.
                MJPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            // The bytes written are PNG although the file is named .jpg and
                            // registered as image/jpeg.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                            insertImageToGallery(file);
                        } catch (Exception e) {
                            MJLogger.error("ForumUtil", e);
                        }
                    }
                });
                // This toast is shown on the callback thread right after the write is queued.
                Toast.makeText(appContext, appContext.getResources().getString(R.string.forum_pic_save_successed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                pendingTargets.remove(this);
                // On failure the empty file created earlier stays on disk.
                Toast.makeText(appContext, R.string.forum_pic_save_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };
        pendingTargets.add(target);
        cr.into(target);
    }

    public static void saveKeyboardHeight(Context context, int height) {
        // The preference is written only when the value differs from the cached field, but the
        // field is always updated.
        if (keyboardHeight != height) {
            SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sf.edit();
            editor.putInt("DEF_KEYBOARDHEIGHT", height);
            editor.apply();
        }
        keyboardHeight = height;
    }

    /**
     * 触摸落在 ClickableSpan 上时由 span 响应点击，否则交给 textView 自身的点击事件处理。
     *
     * @param clickTextView
     */

    public static void setupSpanClickListener(TextView clickTextView) {
        // Each touch maps its point to a character offset in the layout and looks for a
        // ClickableSpan at that offset.
        clickTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //获取当前的textview
                TextView text = (TextView) v;
                //获取当前显示的文本
                CharSequence textStr = text.getText();
                Spannable sp = Spannable.Factory.getInstance().newSpannable(textStr);
                int action = event.getAction();
                // Returning true for DOWN and UP over a span consumes them, so the TextView's own
                // click does not fire there. Touches elsewhere, and other actions such as MOVE,
                // return false and keep normal handling.
                boolean b = false;
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Screen point to layout point: remove padding, then add scroll, so text that
                    // is scrolled or padded is still hit correctly.
                    x -= text.getTotalPaddingLeft();
                    y -= text.getTotalPaddingTop();
                    x += text.getScrollX();
                    y += text.getScrollY();
                    Layout layout = text.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] link = sp.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {//如果存在点击事件则响应点击事件
                        b = true;
                        // DOWN is consumed only so that the matching UP is delivered here; the
                        // span fires on UP alone.
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(text);
                        }

                    }
                }
                return b;
            }
        });
    }

    public static void logout(Context context) {
        AccountProvider.getInstance().startLoginActivity(context);
    }

    /**
     * 校验单击是否合法——默认间隔500ms
     *
     * @return
     */
    public static boolean isClickAllowed() {
        return isIntervalPassed(500L);
    }

    /**
     * 校验单击是否合法
     *
     * @param interval 间隔时长
     * @return
     */
    public static boolean isIntervalPassed(final long interval) {
        // abs() makes a clock set backwards still count as elapsed time. Example: last 1000,
        // interval 500; at 1400 the check is false and the time stays the same; at 1501 it is true
        // and becomes the new last click.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) > interval) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public static void removeStaleAtInfos(String content, List<AtInfo> atInfos) {
        if (atInfos == null || atInfos.size() < 1) {
            return;
        }
        String subcontent = new String(content == null ? "" : content);
        for (int i = 0; i < atInfos.size(); i++) {
            Pattern p = Pattern.compile(" @" + atInfos.get(i).snsId + " ");
            Matcher m = p.matcher(subcontent);
            if (m.find()) {
                // The matched occurrence is removed, so a second entry with the same id needs an
                // occurrence of its own.
                subcontent = m.replaceFirst("");
            } else {
                atInfos.remove(i);
                // Steps back after removal so the element shifted into index i is checked next.
                i--;
            }
        }
    }

    public static void recycleAtBitmaps(List<AtInfo> atInfos) {
        if (atInfos == null || atInfos.size() < 1) {
            return;
        }
        for (AtInfo info : atInfos) {
            if (info != null) {
                BitmapTool.recycleBitmap(info.bitmap);
                // Clearing the reference leaves the AtInfo usable, but without a bitmap.
                info.bitmap = null;
            }
        }
    }

    public static void hideSoftInput(Context context) {
        InputMethodManager imm;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The context must be an Activity; without a focused view there is no window token and
            // nothing is hidden.
            if (((Activity) context).getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * 复制单个文件
     *
     * @param oldFile 原文件
     * @param newPath 复制后路径
     * @return 复制出错时返回 false，原文件不存在时返回 true
     */
    public static boolean copyFile(File oldFile, String newPath) {
        // Starts true, so only an exception turns it false; a missing source skips the copy.
        boolean result = true;
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            if (oldFile.exists()) { //文件存在时
                inStream = new FileInputStream(oldFile);
                fs = new FileOutputStream(newPath);
                // 8 KB chunks are copied until read() returns -1 at end of file.
                byte[] buffer = new byte[1024 * 8];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
                fs.flush();
            }
        } catch (Exception e) {
            result = false;
        } finally {
            try {
                if (inStream != null) {
                    // If closing the input throws, the output is not closed, and the error is
                    // ignored.
                    inStream.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * 复制单个文件
     *
     * @param oldPath 原文件路径
     * @param newPath 复制后路径
     * @return 复制出错时返回 false，原文件不存在时返回 true
     */
    public static boolean copyFileByPath(String oldPath, String newPath) {
        // Same behaviour as copyFile, taking the source as a path string.
        boolean result = true;
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            if (new File(oldPath).exists()) { //文件存在时
                inStream = new FileInputStream(oldPath);
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024 * 8];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
                fs.flush();
            }
        } catch (Exception e) {
            result = false;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Returns false for a null or missing file, and also when delete() fails or throws.
     */
    public static boolean deleteFile(File file) {
        boolean result;
        if (file != null && file.exists()) {
            try {
                result = file.delete();
            } catch (Exception e) {
                result = false;
            }
            if (!result) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public static boolean deleteFileByPath(String path) {
        boolean result;
        try {
            result = deleteFile(new File(path));
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static String trimString(String str) {
        // The literal text "null", as well as a real null, becomes an empty string.
        if (str == null || "null".equals(str)) {
            return "";
        }
        return str.trim();
    }

    public static SpannableString createLinkSpannable(final Context context, String text, ArrayList<SidItem> sids,
                                                      ArrayList<Topic.TopicLink> links) {
        // 去掉表情 [xx] 后面的空格
        text = text.replaceAll("] ", "]");
        SpannableString spannableString = new SpannableString(text);
        if (TextUtils.isEmpty(spannableString)) {
            return createEmoticonSpannable(spannableString);
        }
        // Working copy for locating mentions: matched ones are overwritten with equal-length
        // markers, keeping offsets in step with the spannable.
        String content = new String(text);
        // 设置 艾特文字蓝色
        if (sids != null) {
            for (final SidItem sidItem : sids) {
                Pattern p;
                try {
                    // The nick is quoted so that it matches its literal text.
                    p = Pattern.compile(" @" + Pattern.quote(sidItem.nick) + " ");
                } catch (PatternSyntaxException ex) {
                    return createEmoticonSpannable(spannableString);
                }
                Matcher m = p.matcher(content);
                // The matcher scans the content as it was when created, so the loop runs once per
                // original occurrence. The offsets come from indexOf on the updated copy, where
                // earlier occurrences are already markers.
                while (m.find()) {
                    int start = content.indexOf(" @" + sidItem.nick + " ");
                    int end = content.indexOf(" @" + sidItem.nick + " ") + sidItem.nick.length() + 3;
                    if (content.contains(" @" + sidItem.nick + " ")) {
                        ClickableSpan span = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                String sid = sidItem.snsId;
                                if (!TextUtils.isEmpty(sid)) {
                                    // Tapping opens the user centre for that snsId; an empty id
                                    // does nothing.
                                    login(context, sid);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                // Drawn in the link colour without an underline, overriding the
                                // default ClickableSpan look.
                                ds.setColor(Color.parseColor("#7ebbfd"));
                                ds.setUnderlineText(false);
                            }
                        };
                        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        StringBuilder builder = new StringBuilder(content);
                        builder.delete(start, end);
                        builder.insert(start, "_@" + sidItem.nick + "_");
                        content = builder.toString();
                    }
                }
            }
        }
        // 设置 话题链接蓝色
        if (links != null) {
            for (final Topic.TopicLink link : links) {
                // The topic name is quoted so that it matches literally. Here the span offsets
                // come from the matcher.
                Pattern pLink = Pattern.compile(" #" + Pattern.quote(link.name) + "# ");
                Matcher mLink = pLink.matcher(content);
                while (mLink.find()) {
                    int start = mLink.start();
                    int end = mLink.end();
                    // Example: " #rain# " at start 0 ends at 8. The click covers 0-8, the icon
                    // replaces the first '#' at 1-2, and the closing "# " at 6-8 is drawn
                    // transparent at half width.
                    if (content.contains(" #" + link.name + "# ")) {
                        ClickableSpan span1 = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                if (!TextUtils.isEmpty(link.id)) {
                                    // A statistics event with the topic id is sent before
                                    // TopicActivity opens; an empty id does neither.
                                    EventManager.getInstance().onEvent(EVENT_TAG.DETAILLINK_CLICK, link.id);
                                    Intent intent = new Intent(context, TopicActivity.class);
                                    intent.putExtra("topic_id", link.id);
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.parseColor("#7ebbfd"));
                                ds.setUnderlineText(false);
                            }
                        };
                        spannableString.setSpan(span1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ImageSpan imageSpan = new ImageSpan(context, R.drawable.article, ImageSpan.ALIGN_BASELINE);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.TRANSPARENT);
                        // The transparent colour and half-width scale hide the trailing '#' and
                        // space while keeping them in the text.
                        spannableString.setSpan(foregroundColorSpan, end - 2, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new ScaleXSpan(0.5f), end - 2, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(imageSpan, start + 1, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return createEmoticonSpannable(spannableString);
    }

    public static Bitmap createAtTextBitmap(final Context context, final String nick, final String snsId,
                                            ArrayList<AtInfo> atInfos) {
        Paint p = new Paint();
        p.setColor(Color.parseColor("#7ebbfd"));
        p.setTypeface(Typeface.DEFAULT);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setTextSize(DeviceTool.getDensity() * 16);
        Bitmap bitmap = Bitmap.createBitmap((int) measureTextWidth(p, "@" + nick + " "), (int) getTextHeight(p),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The colour has zero alpha, so the bitmap background stays transparent.
        canvas.drawColor(0xffffff);
        canvas.drawText("@" + nick + " ", 0, getTextBaseline(p), p); // 第二个参数是x轴起始点，第三个是y轴baseline
        atInfos.add(new AtInfo(snsId, nick, bitmap));

        final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // One-shot listener: on the next clipboard change, copied " @snsId " tokens become " @nick
        // ", using whatever atInfos holds at that moment.
        clipboardManager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @TargetApi(11)
            @Override
            public void onPrimaryClipChanged() {
                // Removed before setText, so the clipboard change made here does not call the
                // listener again.
                clipboardManager.removePrimaryClipChangedListener(this);
                if (!TextUtils.isEmpty(clipboardManager.getText())) {
                    String content = clipboardManager.getText().toString();
                    content = replaceAtSnsIdWithNick(content, atInfos);
                    clipboardManager.setText(content);
                }
            }
        });

        return bitmap;
    }

    /**
     * textSize is in density-independent units and is multiplied by the density. The bitmap is
     * exactly as wide as the text and as tall as the font, bottom minus top.
     */
    public static Bitmap createTextBitmap(String text, String color, int textSize) {
        Paint p = new Paint();
        p.setColor(Color.parseColor(color));
        p.setTypeface(Typeface.DEFAULT);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setTextSize((float) textSize * DeviceTool.getDensity());
        float textWidth = measureTextWidth(p, text);
        int textHeight = (int) getTextHeight(p);
        MJLogger.info("height", "util---  " + textHeight);
        Bitmap bitmap = Bitmap.createBitmap((int) textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xffffff);
        canvas.drawText(text, 0, getTextBaseline(p), p); // 第二个参数是x轴起始点，第三个是y轴baseline
        return bitmap;
    }

    public static String getCurrentDateText() {
        // 显示日期
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January gives 1 after the increment.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        return month + ResUtil.getString(R.string.month) + day + ResUtil.getString(R.string.date);
    }

    /**
     * 返回定位城市（没有时取第一个城市）的天气简要介绍（晴，25℃，北风2级）
     *
     * @return
     */
    public static String getWeatherSummary(Context mContext) {
        // 使用定位城市的天气
        AreaInfo areaInfo = getLocationArea(mContext);
        // No location or saved city gives an empty string, as does a missing weather record.
        if (areaInfo == null) {
            return "";
        }

        Weather weatherInfo = WeatherProvider.getInstance().getWeather(areaInfo);
        if (weatherInfo == null) {
            return "";
        }

        int windLevel = weatherInfo.mDetail.mCondition.mWindLevel;
        String windDir = weatherInfo.mDetail.mCondition.mWindDir;
        String condition = weatherInfo.mDetail.mCondition.mCondition; // 晴
        int temperture = weatherInfo.mDetail.mCondition.mTemperature; // 25度

        // Joins the condition, the temperature with a ℃ sign, the wind direction and the wind
        // level using the local punctuation.
        return condition + "，" + temperture + "℃，" + windDir + windLevel + ResUtil.getString(R.string.wind_level) + "。";
    }

    /**
     * A positive stored height replaces the cached one. A stored 0 or absent value leaves the
     * cached value, 300 at first, in place.
     */
    public static int getKeyboardHeight(Context context) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        int height = sf.getInt("DEF_KEYBOARDHEIGHT", 0);
        if (height > 0) {
            if (keyboardHeight != height) {
                // Called only when the values differ, so saveKeyboardHeight writes the same value
                // back and updates the cached field.
                saveKeyboardHeight(context, height);
            }
        }
        return keyboardHeight;
    }

    public static Drawable getDrawableById(int id) {
        return appContext.getResources().getDrawable(id);
    }

    /**
     * Works on a copy, so the argument is not changed. Null or empty input gives a new empty
     * string.
     */
    public static SpannableString createEmoticonSpannable(SpannableString spannableString) {
        if (spannableString == null) {
            return new SpannableString("");
        }
        if (TextUtils.isEmpty(spannableString.toString())) {
            return new SpannableString("");
        }
        SpannableString span = new SpannableString(spannableString);
        // Matches '[', then 2 to 4 characters other than ']', then ']'. "[ok]" matches; a
        // 5-character name does not.
        String regex = "\\[[^]]{2,4}\\]";
        Pattern patten = Pattern.compile(regex);
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String emoticon = matcher.group();
            Bitmap bitmap = SnsMgr.getInstance().getEmotionBitmap(emoticon);
            // A token with no bitmap from SnsMgr stays as plain text.
            if (bitmap != null) {
                span.setSpan(new ImageSpan(appContext, bitmap), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    public static AreaInfo getLocationArea(Context mContext) {
        // Returns the area marked as location; failing that, the first area in the list; null only
        // for an empty list.
        List<AreaInfo> areaList = MJAreaManager.getAllAreas();
        for (AreaInfo areaInfo : areaList) {
            if (areaInfo.isLocation) {
                return areaInfo;
            }
        }
        if (areaList.size() != 0) {
            return areaList.get(0);
        }
        return null;
    }

    public static float getTextHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        // Example: with top -20 and bottom 5 the height is 25.
        return fm.bottom - fm.top;
    }

    public static float getTextBaseline(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        // With the same metrics and leading 0 the baseline is at y=20, so the tallest glyph starts
        // at the top of the bitmap.
        return fm.leading - fm.top;
    }

    public static float measureTextWidth(Paint p, String text) {
        return p.measureText(text);
    }

    /**
     * 获取当前城市的cityId，没有当前城市时返回-1；
     *
     * @return
     */
    public static int getCurrentCityId() {
        // Uses the manager's current area, which can differ from the location area that
        // getLocationArea picks.
        AreaInfo area = MJAreaManager.getCurrentArea();
        if (area != null) {
            return area.cityId;
        }
        return -1;
    }

    public static Bitmap createGrayTextBitmap(String name) {
        String gray = "#" + "585858";
        // Same drawing path as createTextBitmap, in a fixed gray at size 17.
        return createTextBitmap(name, gray, 17);
    }

    public static String getAtSnsIds(String contentText, List<AtInfo> list) {
        if (TextUtils.isEmpty(contentText) || list == null || list.size() < 1) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // One whitespace, '@', 1 to 11 digits, one whitespace: only numeric ids can match.
        String regex = "\\s[@][\\d]{1,11}\\s";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(contentText);
        while (m.find()) {
            for (AtInfo atinfor : list) {
                if (m.group().equals(" @" + atinfor.snsId + " ")) {
                    if (sb.length() < 1) {
                        sb.append(atinfor.snsId);
                    } else {
                        sb.append("," + atinfor.snsId);
                    }
                    // Only the first list entry equal to this token is taken for each match.
                    break;
                }
            }
            p = Pattern.compile(regex);
            // The found token is removed and the text rescanned from the start, so each token is
            // counted once and the loop ends when none remain.
            m = p.matcher(m.replaceFirst(""));
        }
        return sb.toString();
    }
}
