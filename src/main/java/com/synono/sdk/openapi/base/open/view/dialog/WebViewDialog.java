/*
 * Builds a modal web page dialog entirely in code: a white vertical column holding a top bar (a
 * centred bold title plus a "×" text that dismisses) above a WebView that takes all remaining
 * height. The Builder only collects the Activity, title and URL, and build() runs the private
 * constructor, which lays the views out, starts loading the URL and sizes the window. Because
 * loading begins inside the constructor, the page starts fetching as soon as build() returns,
 * before show() is called.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ConvertUtils;

/**
 * 网页弹框：标题栏（含关闭）+ WebView，用于展示《用户协议》《隐私政策》
 */
public class WebViewDialog extends XBaseDialog {

    public TextView titleTv;
    public WebView webView;

    /**
     * Private, so instances come only from Builder.build(); a title or url never set on the
     * Builder arrives here as null and is passed straight to setText and loadUrl.
     */
    private WebViewDialog(Activity activity, String title, String url) {
        super(activity);
        // One 12dp unit in pixels, reused for all paddings; at density 3.0 it is 36px, so the
        // title gets 144px on each side.
        int padding = ConvertUtils.dp2px(activity, 12);
        LinearLayout contentLl = new LinearLayout(activity);
        contentLl.setOrientation(LinearLayout.VERTICAL);
        contentLl.setBackgroundColor(Color.WHITE);

        FrameLayout topBar = new FrameLayout(activity);
        titleTv = new TextView(activity);
        titleTv.setText(title);
        titleTv.setTextColor(0xFF222222);
        titleTv.setTextSize(16);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setGravity(Gravity.CENTER);
        // The wide left and right padding (four units each) keeps a long centred title from
        // running under the close "×", which sits over the same FrameLayout at the end edge.
        titleTv.setPadding(padding * 4, padding, padding * 4, padding);
        topBar.addView(titleTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView closeTv = new TextView(activity);
        closeTv.setText("×");
        closeTv.setTextColor(0xFF666666);
        closeTv.setTextSize(22);
        closeTv.setPadding(padding, 0, padding, 0);
        closeTv.setOnClickListener(view -> dismiss());
        topBar.addView(closeTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        contentLl.addView(topBar);

        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());  //链接在弹框内打开
        // Height 0 with weight 1 makes the WebView take whatever height is left below the top bar
        // inside the window size set at the end of the constructor.
        contentLl.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadUrl(url);

        setContentView(contentLl);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Sized after setContentView, to 90% of screen width and 80% of height; on a 1080x1920
        // screen that is 972x1536 pixels, with fractions truncated by the int cast.
        getWindow().setLayout((int) (metrics.widthPixels * 0.9f), (int) (metrics.heightPixels * 0.8f));
    }

    /**
     * Fluent collector for the three constructor arguments; each setter returns this so calls
     * chain, and build() may be called more than once, giving a new dialog each time.
     */
    public static class Builder {

        public Activity activity;
        public String title, url;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public WebViewDialog build() {
            return new WebViewDialog(activity, title, url);
        }
    }
}
