package com.synono.sdk.openapi.base.open.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 播放GIF的ImageView，使用Movie解码并逐帧绘制
 */
public class GifImageView extends ImageView {

    public Movie mMovie;
    public boolean mAnimating;
    public long mStartTime;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);        //Movie需要软件绘制
    }

    /**
     * 设置GIF数据，无法解码为动图时按静态图片显示
     */
    public void setBytes(byte[] bytes) {
        mMovie = Movie.decodeByteArray(bytes, 0, bytes.length);
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            mMovie = null;
            setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            setImageDrawable(null);
        }
        requestLayout();
        invalidate();
    }

    /**
     * 开始播放
     */
    public void startAnimation() {
        mAnimating = true;
        mStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * 停止播放，停留在当前帧
     */
    public void stopAnimation() {
        mAnimating = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        int duration = mMovie.duration();
        if (mAnimating && duration > 0) {
            mMovie.setTime((int) ((SystemClock.uptimeMillis() - mStartTime) % duration));
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (getScaleType() == ScaleType.FIT_XY) {
            canvas.scale((float) width / mMovie.width(), (float) height / mMovie.height());
        } else {
            float scale = Math.min((float) width / mMovie.width(), (float) height / mMovie.height());
            canvas.translate((width - mMovie.width() * scale) / 2, (height - mMovie.height() * scale) / 2);
            canvas.scale(scale, scale);
        }
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (mAnimating) {
            postInvalidateOnAnimation();
        }
    }
}
