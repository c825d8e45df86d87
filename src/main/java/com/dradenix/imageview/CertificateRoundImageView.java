/*
 * Draws its bitmap cropped to a circle inside a stroked border ring, with an optional badge bitmap
 * in the bottom-right corner. onMeasure fixes the circle radius from the measured width and the
 * border thickness. onDraw then paints the ring, rebuilds the bitmap shader from the current
 * drawable, fills the circle with it and finally draws the badge. Drawables that are not
 * BitmapDrawable, and the layout editor, fall back to plain ImageView drawing. Geometry uses the
 * width for both axes, so the view is expected to be square.
 */
package com.dradenix.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.dradenix.widget.R;

/**
 * 圆形用户头像
 */

public class CertificateRoundImageView extends ImageView {

    private Paint shaderPaint;
    private int borderThickness = 0;
    private int borderOutsideColor = 0;
    private Context context;
    /**
     * Border color used when the layout gives no color attribute.
     */
    private static final int defaultBorderColor = Color.parseColor("#ffffffff");

    private Matrix shaderMatrix;
    private BitmapShader shader;
    private float radius;
    private Paint borderPaint;
    private Path borderPath;
    //徽章缩放比例
    private float certificateScale = 0.25f;
    //加载徽章的文件
    private BitmapDrawable certificateDrawable;

    public CertificateRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomAttributes(attrs);
        initPaints();
    }


    public CertificateRoundImageView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public CertificateRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setCustomAttributes(attrs);
        initPaints();
    }


    private void drawCertificate(Canvas canvas) {
        if (certificateDrawable == null) {
            return;
        }
        // The badge is a quarter of the view width: a 100-px view gets a 25-px badge drawn at (75,
        // 75), flush with the bottom-right corner.
        float scale = getWidth() * certificateScale;
        Bitmap bitmap = scaleBitmap(certificateDrawable.getBitmap(), scale);

        canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth(), getWidth() - bitmap.getWidth(), null);
    }

    private static Bitmap scaleBitmap(Bitmap bm, double scaleSize) {
        Bitmap resizedBitmap = null;
        float width = bm.getWidth();
        float height = bm.getHeight();
        Matrix matrix = new Matrix();
        // Scales uniformly so the result is scaleSize pixels wide; the height follows the source
        // aspect ratio.
        float scale = ((float) scaleSize) / width;
        matrix.postScale(scale, scale);
        resizedBitmap = Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix, true);
        return resizedBitmap;
    }

    private void setCertificateDrawableRes(@DrawableRes int resourceId) {
        // Only a BitmapDrawable can be scaled and drawn as a badge; any other resource clears the
        // badge, and drawCertificate then skips it.
        if (context.getResources().getDrawable(resourceId) instanceof BitmapDrawable) {
            certificateDrawable = (BitmapDrawable) context.getResources().getDrawable(resourceId);
        } else {
            certificateDrawable = null;
        }
    }

    private void setCustomAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
        // Thickness defaults to 0 px and the color to defaultBorderColor when the attributes are
        // absent.
        borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, defaultBorderColor);
        a.recycle();
    }

    private void initPaints() {
        shaderMatrix = new Matrix();
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setDither(true);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        borderPath = new Path();
    }

    private void setShader(Drawable drawable) {
        Bitmap bitmap = extractBitmap(drawable);
        if (null == bitmap) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int shaderSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Scales the bitmap so its shorter side spans the circle diameter: width 100, border 4 and
        // a 200×300 bitmap give 92 / 200 = 0.46. CLAMP repeats the edge pixels beyond the bitmap.
        float scale = (float) (getMeasuredWidth() - borderThickness * 2) / (float) shaderSize;
        shaderMatrix.setScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
        shaderPaint.setShader(shader);
    }

    private Bitmap extractBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        return bitmap;
    }

    protected void drawBorder(Canvas canvas) {
        borderPath.reset();
        borderPaint.setStrokeWidth(borderThickness);
        // The stroke is centred on the path, so the radius is pulled in by half the thickness to
        // keep the ring inside the view: width 100 and border 4 give radius 48, with the stroke
        // running from 46 to 50.
        borderPath.addCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2 - borderThickness * 0.5f, Path.Direction.CW);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderOutsideColor);
        canvas.drawPath(borderPath, borderPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (isInEditMode() || !(drawable instanceof BitmapDrawable)) {
            super.onDraw(canvas);
        } else {
            drawBorder(canvas);
            // The shader is rebuilt on every draw, so a new drawable or size takes effect without
            // extra calls.
            setShader(drawable);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, radius, shaderPaint);
            drawCertificate(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The radius leaves room for the border on both sides: width 100 and border 4 give 46.
        radius = (getMeasuredWidth() - borderThickness * 2) / 2.f;
    }

    /**
     * The setters don't invalidate, so a new value shows on the next redraw; a thickness changed
     * here reaches radius only at the next measure.
     */
    public void setBorderThickness(int borderThickness) {
        this.borderThickness = borderThickness;
    }

    public void setBorderOutsideColor(int borderOutsideColor) {
        this.borderOutsideColor = borderOutsideColor;
    }

    /**
     * @param type 0:没有徽章，1：达人，2：官方号
     */
    public void setCertificateType(int type) {
        // Types other than 1 and 2 load the transparent resource, which clears the badge unless it
        // is a BitmapDrawable.
        if (type == 1) {
            setCertificateDrawableRes(R.drawable.icon_persion_certificate);
        } else if (type == 2) {
            setCertificateDrawableRes(R.drawable.iocn_offical_certificate);
        } else {
            setCertificateDrawableRes(R.drawable.transparent);
        }
    }
}
