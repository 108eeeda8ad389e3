/*
 * Confirmation dialog built entirely in code from a Builder. The private constructor reads every
 * Builder field, stacks the title, the message and a row of two buttons in a white rounded card,
 * and fixes the window width. createButton wraps each caller listener so the dialog closes after
 * it runs. The only way to make one is Builder.build(), which creates a new dialog on each call.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ConvertUtils;

/**
 * 确认弹框：标题（为null时隐藏）、内容、取消与确认按钮，按钮执行回调后关闭弹框
 */
public class ConfirmDialog extends XBaseDialog {

    public TextView titleTv, msgTv, cancelBtn, confirmBtn;

    private ConfirmDialog(Builder builder) {
        super(builder.activity, builder.themeResId);
        // Back presses and outside taps never close it; only a button does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Activity activity = builder.activity;
        // 16 dp spacing, used for the card's inner padding and for the gaps between the title, the
        // message and the buttons.
        int padding = ConvertUtils.dp2px(activity, 16);

        LinearLayout contentLl = new LinearLayout(activity);
        contentLl.setOrientation(LinearLayout.VERTICAL);
        contentLl.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(ConvertUtils.dp2px(activity, 8));
        contentLl.setBackground(background);

        titleTv = new TextView(activity);
        titleTv.setText(builder.title);
        titleTv.setTextColor(0xFF222222);
        titleTv.setTextSize(16);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 0, 0, padding);
        // Only null hides the title; an empty string still leaves a visible, padded blank row.
        titleTv.setVisibility(builder.title == null ? View.GONE : View.VISIBLE);
        contentLl.addView(titleTv);

        msgTv = new TextView(activity);
        msgTv.setText(builder.msg);
        msgTv.setTextColor(0xFF666666);
        msgTv.setTextSize(14);
        msgTv.setGravity(builder.msgGravity);
        msgTv.setLineSpacing(builder.lineSpacingAdd, builder.lineSpacingMult);
        msgTv.setMovementMethod(LinkMovementMethod.getInstance());  //响应ClickableSpan点击
        // The transparent highlight stops a tapped link from being tinted.
        msgTv.setHighlightColor(Color.TRANSPARENT);
        contentLl.addView(msgTv);

        LinearLayout buttonLl = new LinearLayout(activity);
        buttonLl.setOrientation(LinearLayout.HORIZONTAL);
        buttonLl.setPadding(0, padding, 0, 0);
        cancelBtn = createButton(activity, builder.cancelText, 0xFF666666, builder.cancelClick);
        // Only the cancel button's visibility is configurable; with cancel GONE, the confirm
        // button takes the whole row because both use weight 1.
        cancelBtn.setVisibility(builder.cancelVisibility);
        confirmBtn = createButton(activity, builder.confirmText, 0xFFFC524D, builder.confirmClick);
        buttonLl.addView(cancelBtn);
        buttonLl.addView(confirmBtn);
        contentLl.addView(buttonLl);

        setContentView(contentLl);
        // Set after setContentView: 300 dp wide, with the height wrapping the content.
        getWindow().setLayout(ConvertUtils.dp2px(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView createButton(Activity activity, String text, int textColor, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        int padding = ConvertUtils.dp2px(activity, 10);
        button.setPadding(0, padding, 0, padding);
        // Zero width with weight 1 makes the visible buttons share the row equally.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        button.setOnClickListener(view -> {
            if (listener != null)
                listener.onClick(view);
            // Dismiss runs after the caller's listener, and a null listener just closes the
            // dialog.
            dismiss();
        });
        return button;
    }

    public static class Builder {

        public Activity activity;
        public int themeResId;
        public String title, cancelText, confirmText;
        public CharSequence msg;
        /**
         * The defaults of 0 extra and a 1.0 multiplier leave normal line spacing; they go to
         * TextView.setLineSpacing as add and mult.
         */
        public float lineSpacingAdd = 0f, lineSpacingMult = 1f;
        public int msgGravity = Gravity.CENTER;
        /**
         * Takes View.VISIBLE, View.INVISIBLE or View.GONE; INVISIBLE keeps the cancel button's
         * empty half of the row.
         */
        public int cancelVisibility = View.VISIBLE;
        public View.OnClickListener cancelClick, confirmClick;

        public Builder(Activity activity) {
            this(activity, 0);
        }

        public Builder(Activity activity, int themeResId) {
            this.activity = activity;
            this.themeResId = themeResId;
        }

        /**
         * 标题，为null时不显示
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(CharSequence msg) {
            this.msg = msg;
            return this;
        }

        /**
         * 内容行间距
         */
        public Builder setMsgLineSpacing(float add, float mult) {
            this.lineSpacingAdd = add;
            this.lineSpacingMult = mult;
            return this;
        }

        public Builder setMsgGravity(int gravity) {
            this.msgGravity = gravity;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelButtonVisible(int visibility) {
            this.cancelVisibility = visibility;
            return this;
        }

        /**
         * 取消点击（执行后关闭弹框）
         */
        public Builder setCancelCilck(View.OnClickListener cancelClick) {
            this.cancelClick = cancelClick;
            return this;
        }

        /**
         * 确认点击（执行后关闭弹框）
         */
        public Builder setConfirmClick(View.OnClickListener confirmClick) {
            this.confirmClick = confirmClick;
            return this;
        }

        public ConfirmDialog build() {
            // Each call builds a new dialog from the current fields, so the same Builder can be
            // used again.
            return new ConfirmDialog(this);
        }
    }
}
