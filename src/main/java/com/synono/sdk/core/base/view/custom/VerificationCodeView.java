/*
 * Draws a four-character picture code with four noise lines on a light grey background, and
 * redraws a new code when tapped. updateCode picks the characters, colors, angles and line ends
 * all at once and stores them in fields. onDraw only reads those fields, so repeated redraws show
 * the same picture until the next update. Line ends are kept as fractions of the view size, so a
 * resize moves them with the view without picking new values.
 */
package com.synono.sdk.core.base.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 图形验证码控件，绘制4位随机字母数字和干扰线，点击刷新
 */
public class VerificationCodeView extends View {

    public static final String CODE_CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    public static final int CODE_LENGTH = 4, LINE_COUNT = 4;

    public final Random mRandom = new Random();
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String mCode = "";
    public int[] mCharColors = new int[CODE_LENGTH];
    public float[] mCharAngles = new float[CODE_LENGTH];
    public int[] mLineColors = new int[LINE_COUNT];
    /**
     * Four floats per line, startX, startY, endX and endY, each in [0,1) and multiplied by width
     * or height at draw time.
     */
    public float[] mLines = new float[LINE_COUNT * 4];     //干扰线端点，按宽高比例保存

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setFakeBoldText(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Tapping the view replaces the code, so any earlier value from getVerificationCode no
        // longer matches what is shown.
        setOnClickListener(v -> updateCode());
        updateCode();
    }

    /**
     * 获取当前显示的验证码
     */
    public String getVerificationCode() {
        return mCode;
    }

    /**
     * 生成新的验证码并重绘
     */
    public void updateCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CODE_CHARS.charAt(mRandom.nextInt(CODE_CHARS.length())));
            // Each channel is below 150 for characters and below 200 for lines, which keeps both
            // darker than the F0 background.
            mCharColors[i] = randomColor(150);
            // nextInt(41) gives 0..40, so each character is tilted between -20 and 20 degrees.
            mCharAngles[i] = mRandom.nextInt(41) - 20;
        }
        for (int i = 0; i < LINE_COUNT; i++) {
            mLineColors[i] = randomColor(200);
        }
        for (int i = 0; i < mLines.length; i++) {
            mLines[i] = mRandom.nextFloat();
        }
        mCode = sb.toString();
        invalidate();
    }

    private int randomColor(int max) {
        return Color.rgb(mRandom.nextInt(max), mRandom.nextInt(max), mRandom.nextInt(max));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 80 by 36 dp by default; resolveSize keeps an exact size from the parent and
        // caps the default at an AT_MOST limit.
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec), resolveSize((int) (36 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawColor(0xFFF0F0F0);
        // Text height tracks the view: a 90 px tall view gets a 54 px font.
        mPaint.setTextSize(h * 0.6f);
        // Each character is centred in a quarter of the width; for w = 200 the centres are x = 25,
        // 75, 125 and 175.
        float cellWidth = (float) w / CODE_LENGTH;
        // ascent is negative, so this baseline centres the glyphs vertically in the view.
        float baseline = (h - mPaint.descent() - mPaint.ascent()) / 2;
        for (int i = 0; i < mCode.length(); i++) {
            float x = cellWidth * i + cellWidth / 2;
            // save and restore keep each character's rotation, made about its own centre, from
            // affecting the next one.
            canvas.save();
            canvas.rotate(mCharAngles[i], x, h / 2f);
            mPaint.setColor(mCharColors[i]);
            canvas.drawText(String.valueOf(mCode.charAt(i)), x, baseline, mPaint);
            canvas.restore();
        }
        // Lines are drawn after the text so they cross over the characters, one density unit (1
        // dp) wide.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        for (int i = 0; i < LINE_COUNT; i++) {
            mPaint.setColor(mLineColors[i]);
            canvas.drawLine(mLines[i * 4] * w, mLines[i * 4 + 1] * h, mLines[i * 4 + 2] * w, mLines[i * 4 + 3] * h, mPaint);
        }
    }
}
