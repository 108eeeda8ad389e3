/*
 * Shows a top-anchored, non-focusable tip banner at most once per day, unless the user has ticked
 * the box that turns it off. show() checks the two stored keys after super.show(), records the
 * show time, and schedules a one-shot timer that dismisses the tip after ten seconds. Each
 * dismissal clears the static instance, so the next getInstance builds a new dialog. The close
 * icon and the check text both just dismiss, since the checkbox state is saved as soon as it
 * changes.
 */
package com.synono.sdk.core.account.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.view.dialog.XBaseDialog;

import java.util.Timer;
import java.util.TimerTask;

public class AboutWXLoginTipDialog extends XBaseDialog implements View.OnClickListener {

    public CheckBox jy_sdk_about_wxlogin_tip_dialog_Cb;
    public TextView jy_sdk_about_wxlogin_tip_dialog_checkTv;
    public ImageView jy_sdk_about_wxlogin_tip_dialog_closeIv;

    //是否显示提示_SP存储key
    public final String SP_TODAY_HAS_SHOW_TIPS = "jy_sdk_the_way_about_wxlogin_today_has_show_tips";
    public final String SP_WHETHER_SHOW_TIPS = "jy_sdk_the_way_about_wxlogin_whether_show_tips";
    //提示展示时间 10秒
    public final int SHOW_TIPS_TIME = 10 * 1000;

    /**
     * Held until dismiss() sets it back to null.
     */
    public static volatile AboutWXLoginTipDialog mInstance = null;

    /**
     * The lock is taken on every call; the context is used only when a new dialog is built, so
     * later callers with another context get the existing one.
     */
    public static AboutWXLoginTipDialog getInstance(Context context) {
        synchronized (AboutWXLoginTipDialog.class) {
            if (mInstance == null) {
                mInstance = new AboutWXLoginTipDialog(context);
            }
        }
        return mInstance;
    }

    /**
     * Layout, view lookup and listeners are all set up here, once per instance.
     */
    public AboutWXLoginTipDialog(Context context) {
        super(context, ResourcesUtils.getStyleId(context, "jy_sdk_transparent_isfloating_dialog"));
        initView(context);
        initListener();
    }

    private void initView(Context context) {
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_about_wxlogin_tip_dialog_layout"));

        jy_sdk_about_wxlogin_tip_dialog_Cb = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_about_wxlogin_tip_dialog_Cb"));
        jy_sdk_about_wxlogin_tip_dialog_checkTv = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_about_wxlogin_tip_dialog_checkTv"));
        jy_sdk_about_wxlogin_tip_dialog_closeIv = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_about_wxlogin_tip_dialog_closeIv"));

        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The flags are assigned, not ORed, replacing any existing ones; the window takes no key
        // focus and touches outside it go to the window behind, so the screen below stays usable.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With TOP gravity, zero offsets pin the banner to the top edge across the full width.
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
    }

    private void initListener() {
        // A view missing from the layout is simply left without a listener.
        if (jy_sdk_about_wxlogin_tip_dialog_checkTv != null) {
            jy_sdk_about_wxlogin_tip_dialog_checkTv.setOnClickListener(this);
        }

        if (jy_sdk_about_wxlogin_tip_dialog_Cb != null) {
            jy_sdk_about_wxlogin_tip_dialog_Cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                updateWhetherShowTips(buttonView, isChecked);
            });
        }

        if (jy_sdk_about_wxlogin_tip_dialog_closeIv != null) {
            jy_sdk_about_wxlogin_tip_dialog_closeIv.setOnClickListener(this);
        }
    }

    /**
     * A ticked box stores true, which show() reads as "tip turned off"; unticking stores false and
     * re-enables it.
     */
    private void updateWhetherShowTips(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SPUtils.getInstance(getContext()).putBoolean(SP_WHETHER_SHOW_TIPS, true);
        } else {
            SPUtils.getInstance(getContext()).putBoolean(SP_WHETHER_SHOW_TIPS, false);
        }
    }

    @Override
    public void show() {
        // The checks run after super.show(), so when one fails the dialog is shown and then
        // dismissed at once, also clearing mInstance.
        super.show();
        //如果不再显示提示，则直接隐藏
        boolean isTipTurnedOff = SPUtils.getInstance(getContext()).getBoolean(SP_WHETHER_SHOW_TIPS, false);
        if (isTipTurnedOff) {
            dismiss();
            return;
        }
        //判断当前是否为一天内显示过的，如果显示过，就不显示了
        long latelyShowTime = SPUtils.getInstance(getContext()).getLong(SP_TODAY_HAS_SHOW_TIPS, 0L);
        boolean isSameDay = TimeUtils.isSameDay(latelyShowTime);
        if (isSameDay) {
            dismiss();
            return;
        }
        //每天只显示一次
        SPUtils.getInstance(getContext()).putLong(SP_TODAY_HAS_SHOW_TIPS, TimeUtils.getTimeStamp());

        // When mActivity is null no timer is scheduled, and the tip stays until the user closes
        // it.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread, so dismissal is posted back to
                    // the UI thread. Each show that gets this far makes a new Timer that fires
                    // once after SHOW_TIPS_TIME (10 000 ms) and then ends its thread.
                    final Timer autoDismissTimer = new Timer();
                    TimerTask mAutoDismissTask = new TimerTask() {
                        @Override
                        public void run() {
                            autoDismissTimer.cancel();
                            // Checked again when the timer fires, because ten seconds have passed
                            // since scheduling.
                            if (mActivity != null) {
                                mActivity.runOnUiThread(() -> dismissDialog());
                            }
                        }

                        private void dismissDialog() {
                            dismiss();
                        }
                    };
                    autoDismissTimer.schedule(mAutoDismissTask, SHOW_TIPS_TIME);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Clearing the instance on every dismissal lets the next getInstance start over with fresh
        // checks.
        super.dismiss();
        mInstance = null;
    }

    @Override
    public void onClick(View v) {
        // IDs are looked up by name on each click and compared with the clicked view's ID.
        if (v.getId() == ResourcesUtils.getViewID(getContext(), "jy_sdk_about_wxlogin_tip_dialog_checkTv")) {
            dismiss();
        }
        //关闭弹窗
        else if (v.getId() == ResourcesUtils.getViewID(getContext(), "jy_sdk_about_wxlogin_tip_dialog_closeIv")) {
            dismiss();
        }
    }
}
