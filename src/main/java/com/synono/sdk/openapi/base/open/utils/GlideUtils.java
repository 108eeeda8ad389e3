/*
 * Loads an image from a URL into an ImageView: the placeholder is set at once, a new thread
 * downloads and decodes the bitmap, and the result is handed to Run.onUiAsync to be shown. The
 * singleton holds no state of its own.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.synono.sdk.openapi.base.open.handler.Run;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载（后台线程下载，主线程显示）
 */
public class GlideUtils {

    public volatile static GlideUtils instance;

    public static GlideUtils getInstance() {
        if (instance == null) {  // 第一次检测
            synchronized (GlideUtils.class) { // 加锁
                if (instance == null) {  // 第二次检测
                    instance = new GlideUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片到 ImageView：先显示占位图，下载失败显示错误图，Fragment 已移除时不再设置
     */
    public void withFragmentIntoImageView(final Fragment fragment, final String url, Drawable placeholder,
                                          final Drawable error, final ImageView imageView) {
        // The placeholder is set on the calling thread, so the method must be called on the UI
        // thread; an empty URL leaves the placeholder in place.
        imageView.setImageDrawable(placeholder);
        if (TextUtils.isEmpty(url)) return;
        new Thread(() -> {
            final Bitmap bitmap = loadBitmap(url);
            Run.onUiAsync(() -> {
                // A Fragment removed during the download gets neither image.
                if (!fragment.isAdded()) return;
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageDrawable(error);
                }
            });
        }).start();
    }

    private static Bitmap loadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status but 200 yields null and so the error drawable.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = conn.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which also leads to the
                // error drawable; the 15 s connect and read timeouts end in IOException.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

}
