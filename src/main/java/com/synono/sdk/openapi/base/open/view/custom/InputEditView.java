/*
 * Builds a single-line input row in code: an EditText that takes the spare width, followed by a
 * clear icon, a password-visibility icon and a right-side label. Text and focus changes drive the
 * clear icon, and the eye icon toggles the EditText's transformation. The digits and max-length
 * filters are kept as fields so that each setter can rebuild the full filter list. Callers reach
 * the EditText and the label through the setters and getters.
 */
package com.synono.sdk.openapi.base.open.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框组合控件：输入框、清除按钮、密码显示切换按钮和右侧文字
 */
public class InputEditView extends LinearLayout {

    public EditText editText;
    private IconView clearIv;                 //清除按钮
    private IconView transformationIv;        //密码显示切换按钮
    public TextView rightTv;
    /**
     * Lets callers suppress the clear icon; updateClearIv reads it on every text or focus change.
     */
    public boolean clearIvIsActive = true;
    /**
     * Tracks what the eye icon last switched to; it starts false and flips on every tap.
     */
    public boolean passwordVisible;
    /**
     * Both filters are kept so that setting one doesn't drop the other when applyFilters rebuilds
     * the array.
     */
    public InputFilter digitsFilter;
    public InputFilter maxLengthFilter;
    /**
     * Only the caller's watcher is kept here, so replacing it never removes the internal watcher
     * that drives the clear icon.
     */
    public TextWatcher textWatcherListener;

    public InputEditView(Context context) {
        this(context, null);
    }

    public InputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 32 dp in pixels; at density 3, for example, the icons are 96 px square and the label's
        // left padding is a quarter of that, 24 px.
        int iconSize = (int) (32 * getResources().getDisplayMetrics().density);

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setPadding(0, 0, 0, 0);
        editText.setSingleLine();
        editText.setTextSize(14);
        // Zero width with weight 1 lets the EditText take whatever width the icons and the label
        // leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearIv = new IconView(context, false);
        clearIv.setVisibility(GONE);
        // Clearing the text triggers afterTextChanged, which hides this icon again.
        clearIv.setOnClickListener(v -> editText.setText(""));
        addView(clearIv, new LayoutParams(iconSize, iconSize));

        transformationIv = new IconView(context, true);
        transformationIv.setVisibility(GONE);
        transformationIv.setOnClickListener(v -> togglePasswordVisible());
        addView(transformationIv, new LayoutParams(iconSize, iconSize));

        rightTv = new TextView(context);
        rightTv.setVisibility(GONE);
        rightTv.setGravity(Gravity.CENTER);
        rightTv.setPadding(iconSize / 4, 0, 0, 0);
        addView(rightTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIv();
            }
        });
        // Losing focus hides the icon, and regaining it shows the icon again if there is text.
        editText.setOnFocusChangeListener((v, hasFocus) -> updateClearIv());
    }

    /**
     * 有输入内容且获得焦点时显示清除按钮
     */
    private void updateClearIv() {
        clearIv.setVisibility(clearIvIsActive && editText.hasFocus() && editText.length() > 0 ? VISIBLE : GONE);
    }

    private void togglePasswordVisible() {
        passwordVisible = !passwordVisible;
        // HideReturnsTransformationMethod shows the text as typed; PasswordTransformationMethod
        // masks it.
        editText.setTransformationMethod(passwordVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Keeps the cursor at the end after the switch, so typing continues after the last
        // character.
        editText.setSelection(editText.length());
        transformationIv.open = passwordVisible;
        // The icon reads open only in onDraw, so it must be redrawn to show or drop the slash.
        transformationIv.invalidate();
    }

    private void applyFilters() {
        List<InputFilter> filters = new ArrayList<>();
        if (digitsFilter != null) filters.add(digitsFilter);
        if (maxLengthFilter != null) filters.add(maxLengthFilter);
        // setFilters replaces the whole array, so any call here drops filters that were added to
        // editText elsewhere.
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * 限制可输入的字符，不受输入类型影响
     */
    public void setEditTextDigits(final String digits) {
        digitsFilter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (digits.indexOf(source.charAt(i)) >= 0) sb.append(source.charAt(i));
            }
            // Returning null keeps the input unchanged; otherwise only the allowed characters
            // stay. For example, with digits "0123456789" a paste of "12a3" is inserted as "123".
            // A later call replaces this filter with one for the new digits.
            return sb.length() == end - start ? null : sb.toString();
        };
        applyFilters();
    }

    public void setEditTextMaxLength(int maxLength) {
        // InputFilters run in array order, so any digits filter strips characters first and then
        // the length cap applies.
        maxLengthFilter = new InputFilter.LengthFilter(maxLength);
        applyFilters();
    }

    public void setEditTextHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * @param size 文字大小，单位sp
     */
    public void setEditTextTextSize(float size) {
        editText.setTextSize(size);
    }

    public void setEditTextInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setEditTextTextColor(int color) {
        editText.setTextColor(color);
    }

    public EditText getEditTextView() {
        return editText;
    }

    public String getEditTextString() {
        // Leading and trailing spaces are dropped from the returned value but stay in the field.
        return editText.getText().toString().trim();
    }

    /**
     * 设置输入内容，光标移到末尾
     */
    public void setEditTextString(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    /**
     * 输入框失去焦点并收起软键盘
     */
    public void clearEditTextFocus() {
        editText.clearFocus();
        // hideSoftInputFromWindow is what closes the keyboard; clearFocus only moves focus away.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 输入框获取焦点，光标移到末尾
     */
    public void requestEditTextFocus() {
        editText.requestFocus();
        editText.setSelection(editText.length());
    }

    public void setTextWatcherListener(TextWatcher textWatcher) {
        // Removing the previous watcher first means at most one caller watcher is attached;
        // passing null just removes it.
        if (textWatcherListener != null) {
            editText.removeTextChangedListener(textWatcherListener);
        }
        textWatcherListener = textWatcher;
        if (textWatcher != null) {
            editText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * @param isActive false时不显示清除按钮
     */
    public void setClearIvIsActive(boolean isActive) {
        clearIvIsActive = isActive;
        // Applies the change at once instead of waiting for the next text or focus event.
        updateClearIv();
    }

    /**
     * @param isActive true时显示密码显示切换按钮
     */
    public void setTransformationIvIsActive(boolean isActive) {
        // Only shows or hides the icon; the masking state in passwordVisible is left as it is.
        transformationIv.setVisibility(isActive ? VISIBLE : GONE);
    }

    public void setRightTvText(String text) {
        rightTv.setText(text);
    }

    public void setRightTvTextColor(int color) {
        rightTv.setTextColor(color);
    }

    /**
     * @param size 文字大小，单位sp
     */
    public void setRightTvTextSize(float size) {
        rightTv.setTextSize(size);
    }

    public void setRightTvVisibility(int visibility) {
        rightTv.setVisibility(visibility);
    }

    public void setRightTvOnClickListener(View.OnClickListener listener) {
        rightTv.setOnClickListener(listener);
    }

    public TextView getRightTvView() {
        return rightTv;
    }

    /**
     * 绘制的图标：清除为灰色圆形叉号，密码切换为眼睛，隐藏密码时加斜线
     */
    private static class IconView extends View {

        /**
         * Chooses the drawing: false draws the clear cross and true draws the eye.
         */
        final boolean eye;
        /**
         * Set by togglePasswordVisible; true draws a darker eye with no slash.
         */
        boolean open;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF rect = new RectF();

        IconView(Context context, boolean eye) {
            super(context);
            this.eye = eye;
            paint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // r is half of the smaller half-size, so a 96x96 px view gives a centre of 48,48 and
            // an r of 24.
            float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.5f;
            if (!eye) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.LTGRAY);
                canvas.drawCircle(cx, cy, r, paint);
                paint.setColor(Color.WHITE);
                // The cross arms reach 0.45r from the centre, about 10.8 px for an r of 24, and
                // are drawn in white over the gray disc with the round-capped stroke.
                float d = r * 0.45f;
                canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
                canvas.drawLine(cx + d, cy - d, cx - d, cy + d, paint);
                return;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(open ? 0xFF666666 : 0xFF999999);
            // The eye outline is 2.4r wide and 1.4r tall, which is 57.6 by 33.6 px for an r of 24,
            // with a pupil of radius 0.3r.
            rect.set(cx - r * 1.2f, cy - r * 0.7f, cx + r * 1.2f, cy + r * 0.7f);
            canvas.drawOval(rect, paint);
            canvas.drawCircle(cx, cy, r * 0.3f, paint);
            if (!open) {
                // A diagonal slash from lower left to upper right marks the masked state.
                canvas.drawLine(cx - r, cy + r, cx + r, cy - r, paint);
            }
        }
    }
}
