/*
 * Draws one filled, optionally rounded bar under the selected title. onPageSelected stores the
 * index and title view and schedules a redraw, and onDraw reads that view's left and right edges
 * to place the bar along this view's bottom. Each setter only stores its value and invalidates, so
 * they can be called in any order, before or after selection. Nothing is drawn until a title with
 * non-zero width is selected and at least one colour is set.
 */
package com.synono.sdk.core.base.view.tablayout.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.core.base.view.tablayout.abs.IPagerIndicator;

/**
 * 直线指示器，绘制在选中标题的底部
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_MATCH_EDGE = 0;       //与标题控件等宽
    public static final int MODE_WRAP_CONTENT = 1;     //与标题文字等宽

    public int mMode = MODE_MATCH_EDGE;
    public float mLineHeight;
    public float mRoundRadius;
    public float mYOffset;
    public int[] mColors;
    public int mSelectedIndex;
    public View mSelectedTitleView;
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF mLineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        // The default bar height is 3dp in pixels, e.g. 9px at density 3.
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mMode = mode;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.mLineHeight = lineHeight;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.mRoundRadius = roundRadius;
        invalidate();
    }

    public void setYOffset(float yOffset) {
        this.mYOffset = yOffset;
        invalidate();
    }

    public void setColors(int... colors) {
        this.mColors = colors;
        invalidate();
    }

    @Override
    public void onPageSelected(int position, View titleView) {
        this.mSelectedIndex = position;
        this.mSelectedTitleView = titleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View v = mSelectedTitleView;
        if (v == null || v.getWidth() == 0 || mColors == null || mColors.length == 0) return;
        float left = v.getLeft(), right = v.getRight();
        if (mMode == MODE_WRAP_CONTENT && v instanceof TextView) {
            TextView tv = (TextView) v;
            float textWidth = tv.getPaint().measureText(tv.getText().toString());
            // Centres the text width inside the title: a 200px-wide title with 120px of text gives
            // left = getLeft() + 40 and right = left + 120.
            left = v.getLeft() + (v.getWidth() - textWidth) / 2;
            right = left + textWidth;
        }
        // The bar's bottom sits mYOffset above this view's bottom edge, and its top sits
        // mLineHeight higher.
        mLineRect.set(left, getHeight() - mYOffset - mLineHeight, right, getHeight() - mYOffset);
        // Colours cycle with the index, e.g. with two colours, index 3 uses mColors[1].
        mPaint.setColor(mColors[mSelectedIndex % mColors.length]);
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }
}
