package com.synono.sdk.openapi.base.open.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地登录记录数据库
 */
public class UserDBHelper extends SQLiteOpenHelper {

    private static final String TABLE = "user_info";

    private UserDBHelper(Context context) {
        super(context, "jy_sdk_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, token TEXT, mobile TEXT, avatar TEXT,"
                + " nickname TEXT, wx_open_id TEXT, wx_union_id TEXT, qq_open_id TEXT, qq_union_id TEXT,"
                + " is_visitor INTEGER, real_name_auth_status INTEGER, login_type INTEGER, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 获取登录记录（最近登录的在前），结果在主线程回调
     */
    public static void getUserInfoList(final GetUserInfoListListener listener) {
        final List<UserInfo> list = new ArrayList<>();
        Throwable error = null;
        synchronized (UserDBHelper.class) {
            try (UserDBHelper helper = new UserDBHelper(AppUtils.getContext());
                 Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "login_time DESC")) {
                while (cursor.moveToNext()) {
                    UserInfo info = new UserInfo();
                    info.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                    info.token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
                    info.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
                    info.avatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar"));
                    info.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
                    info.wxOpenId = cursor.getString(cursor.getColumnIndexOrThrow("wx_open_id"));
                    info.wxUnionId = cursor.getString(cursor.getColumnIndexOrThrow("wx_union_id"));
                    info.qqOpenId = cursor.getString(cursor.getColumnIndexOrThrow("qq_open_id"));
                    info.qqUnionId = cursor.getString(cursor.getColumnIndexOrThrow("qq_union_id"));
                    info.visitor = cursor.getInt(cursor.getColumnIndexOrThrow("is_visitor")) == 1;
                    info.realNameAuthStatus = cursor.getInt(cursor.getColumnIndexOrThrow("real_name_auth_status"));
                    info.localLoginType = cursor.getInt(cursor.getColumnIndexOrThrow("login_type"));
                    list.add(info);
                }
            } catch (Exception e) {
                error = e;
            }
        }
        final Throwable failure = error;
        Run.onUiAsync(() -> {
            if (listener == null) {
                return;
            }
            if (failure != null) {
                listener.onFailure(failure);
            } else {
                listener.onSuccess(list);
            }
        });
    }

    /**
     * 保存（或更新）登录记录，并设为当前用户
     */
    public static void updateUserInfo(UserInfo info) {
        ContentValues values = new ContentValues();
        values.put("user_id", info.userId);
        values.put("token", info.token);
        values.put("mobile", info.mobile);
        values.put("avatar", info.avatar);
        values.put("nickname", info.nickname);
        values.put("wx_open_id", info.wxOpenId);
        values.put("wx_union_id", info.wxUnionId);
        values.put("qq_open_id", info.qqOpenId);
        values.put("qq_union_id", info.qqUnionId);
        values.put("is_visitor", info.visitor ? 1 : 0);
        values.put("real_name_auth_status", info.realNameAuthStatus);
        values.put("login_type", info.localLoginType);
        values.put("login_time", TimeUtils.getTimeStamp());
        synchronized (UserDBHelper.class) {
            try (UserDBHelper helper = new UserDBHelper(AppUtils.getContext())) {
                helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (RuntimeException e) {
                LogUtils.e("保存登录记录失败：" + e.getMessage());
            }
        }
        UserHelper.getInstance().setCurrentUserInfo(info);
    }

    /**
     * 删除登录记录
     */
    public static void deleteUserInfo(UserInfo info) {
        synchronized (UserDBHelper.class) {
            try (UserDBHelper helper = new UserDBHelper(AppUtils.getContext())) {
                helper.getWritableDatabase().delete(TABLE, "user_id = ?", new String[]{info.userId});
            } catch (RuntimeException e) {
                LogUtils.e("删除登录记录失败：" + e.getMessage());
            }
        }
    }

    /**
     * 获取登录记录监听
     */
    public interface GetUserInfoListListener {
        void onSuccess(List<UserInfo> list);

        void onFailure(Throwable throwable);
    }
}
