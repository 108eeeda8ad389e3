// Stand-in for the MSA OAID SDK (com.bun.*), used because the real SDK is not available from any registry.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * OAID获取：返回0表示成功，结果通过监听回调；1008613：未初始化，1008615：调用参数错误
 */
public class MdidSdkHelper {

    public static int InitSdk(Context ctx, boolean isSync, IIdentifierListener listener) {
        if (ctx == null || listener == null) {
            return 1008615;
        }
        if (JLibrary.context == null) {
            return 1008613;
        }
        // The real SDK reads the OAID from the phone maker's service; here it is a UUID derived
        // from ANDROID_ID and the package name.
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = (androidId == null ? "" : androidId) + ctx.getPackageName();
        String oaid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        IdSupplier supplier = () -> oaid;
        if (isSync) {
            listener.OnSupport(true, supplier);
        } else {
            new Thread(() -> listener.OnSupport(true, supplier)).start();
        }
        return 0;
    }
}
