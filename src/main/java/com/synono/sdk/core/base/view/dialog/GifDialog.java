/*
 * Shows a dialog that loops an animated GIF read from a raw resource, with two buttons and a
 * checkbox. Each button passes its click to an optional listener and then closes the dialog, and
 * closing also stops the animation. Every toggle of the checkbox is written straight to shared
 * preferences under a fixed key, so unchecking it stores false again. The Builder makes the dialog
 * in its constructor, so listeners it adds land on the same instance that build() returns.
 */
package com.synono.sdk.core.base.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.synono.sdk.openapi.base.open.gif.GifImageView;
import com.synono.sdk.openapi.base.open.gif.GifUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.view.dialog.XBaseDialog;

import java.io.IOException;

public class GifDialog extends XBaseDialog {

    public View.OnClickListener cancelClickListener;
    public View.OnClickListener confirmClickListener;
    public GifImageView gifImageView;

    /**
     * initView must run before initListener, because setContentView in initView is what lets the
     * findViewById calls in initListener find the buttons and checkbox.
     */
    private GifDialog(Context context) {
        super(context);

        initView(context);
        initListener(context);
    }

    private void initView(Context context){
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_show_float_window_shake_layout"));
        gifImageView = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_show_float_window_shake_gifIv"));
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        try {
            // The raw stream is read fully into bytes before being handed to the view. An
            // IOException is only printed, and startAnimation below still runs.
            gifImageView.setBytes(GifUtils.streamToBytes(context.getResources().openRawResource(ResourcesUtils.getDrawableId(context, "jy_sdk_icon_shake"))));
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifImageView.startAnimation();
    }

    private void initListener(Context context){
        // Each button handler reads the listener field when clicked, not when wired here, so
        // listeners assigned later through the Builder still take effect.
        findViewById(ResourcesUtils.getViewID(context, "jy_sdk_show_float_window_shake_cancelBtn")).setOnClickListener(this::onCancelClicked);
        findViewById(ResourcesUtils.getViewID(context, "jy_sdk_show_float_window_shake_hideBtn")).setOnClickListener(this::onConfirmClicked);

        ((CheckBox) findViewById(ResourcesUtils.getViewID(context, "jy_sdk_show_float_window_shake_neverRemindCb"))).setOnCheckedChangeListener((buttonView, isChecked) -> SPUtils.getInstance(context).putBoolean("jy_sdk_show_float_window_shake_never_remind", isChecked));
    }

    /**
     * The listener runs before dismiss(), so it is called while the dialog is still showing.
     */
    private void onCancelClicked(View view){
        if(cancelClickListener != null) { cancelClickListener.onClick(view); }
        dismiss();
    }

    private void onConfirmClicked(View view){
        if(confirmClickListener != null) { confirmClickListener.onClick(view); }
        dismiss();
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first, then the GIF is stopped, so no frames keep being decoded
        // for a hidden dialog.
        super.dismiss();

        if(gifImageView != null) {
            gifImageView.stopAnimation();
        }
    }

    /**
     * The dialog is created eagerly in the constructor and each add method sets its public field
     * directly. Calling build() twice returns the same dialog.
     */
    public static class Builder {

        public GifDialog gifDialog;

        public Builder(Activity activity) {
            gifDialog = new GifDialog(activity);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder addCancelClickListener(View.OnClickListener onClickListener) {
            // gifDialog is a public field; if it has been set to null, the setter does nothing but
            // still returns the builder for chaining.
            if (gifDialog != null) {
                gifDialog.cancelClickListener = onClickListener;
            }
            return this;
        }

        public Builder addConfirmClickListener(View.OnClickListener onClickListener) {
            if (gifDialog != null) {
                gifDialog.confirmClickListener = onClickListener;
            }
            return this;
        }

        public GifDialog build(){
            return gifDialog;
        }
    }
}
