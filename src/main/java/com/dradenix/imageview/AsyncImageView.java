/*
 * Base ImageView that shows an image named by a url string, loading it through Picasso into
 * itself. Callers set url and then call loadImage. loadImage maps a few marker values to bundled
 * drawables, reads a "files&&"-prefixed value as a local path and treats anything else as a remote
 * address. onLayout records the view size and calls the subclass hook applySize whenever it
 * changes, so subclasses can recompute geometry from width and height.
 */
package com.dradenix.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.widget.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public abstract class AsyncImageView extends ImageView {
    private Context context;
    protected int height;
    protected int width;
    protected int imageWidth;
    protected int imageHeight;
    protected String url;
    private IAsyncImageViewNotify loadNotify;

    /** 每次view布局更新时会调用此方法，用来更新一些尺寸变量，不训实现 */
    protected abstract void applySize();

    public AsyncImageView(Context context) {
        super(context);
        this.context = context;
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void loadImage() {
        // A null or empty url does nothing, leaving whatever image is already shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        MJLogger.i("AsyncImageView", "url is " + url);
        if ("SKIN_DEFAULT".equals(url)) {
            setImageResource(R.drawable.default_preview);
        } else if ("SKIN_DEFAULT_WHITE".equals(url)) {
            setImageResource(R.drawable.default_preview_white);
        } else if ("SKIN_DEFAULT_BLCAK".equals(url)) {
            setImageResource(R.drawable.default_preview_black);
        } else {
            if (url.startsWith("files&&")) {
                // replace removes every "files&&" occurrence, not only the prefix:
                // "files&&/data/a.png" becomes "/data/a.png". If the file is missing, nothing is
                // loaded.
                File file = new File(url.replace("files&&", ""));
                if (file.exists()) {
                    Picasso.with(context).load(file).into(this);
                }
            } else {
                loadUrl(url);
            }
        }
    }

    public void setNeedCache(boolean needCache) {

    }

    public void setIsloadAnnimation(boolean isAnimal) {

    }

    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(this);
        }
    }

    public void loadUrlWithPlaceholder(String url, int resId) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator creator = Picasso.with(context).load(url);
            creator.placeholder(resId);
            creator.into(this);
        }
    }

    /**
     * Resizes to imageWidth by imageHeight, which stay 0 until setImageWidth and setImageHeight
     * are called, so set them before calling this.
     */
    public void loadUrlResized(String url) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator creator = Picasso.with(context).load(url);
            creator.resize(imageWidth, imageHeight);
            creator.into(this);
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Compares against the last recorded size so applySize runs only on real size changes, not
        // on every layout pass; both fields start at 0, so the first non-zero layout always
        // triggers it.
        if (width != getWidth() || height != getHeight()) {
            width = getWidth();
            height = getHeight();
            applySize();
        }
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setLoadNotify(IAsyncImageViewNotify loadNotify) {
        this.loadNotify = loadNotify;
    }



    public void setUrl(String url) {
        this.url = url;
    }


    public interface IAsyncImageViewNotify {

    }

}
