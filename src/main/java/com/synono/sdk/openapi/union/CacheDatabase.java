/*
 * SQLite store for request URLs that could not be sent, each row holding the URL and its cache
 * time as text under an auto-increment id. The single instance opens the database file with
 * AppUtils.getContext(), so that context has to be set up before the first getInstance. Inserts
 * are wrapped in a cold Observable, so nothing is written until someone subscribes.
 */
package com.synono.sdk.openapi.union;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synono.sdk.openapi.base.open.model.RequestURLEntity;
import com.synono.sdk.openapi.base.open.utils.AppUtils;

import io.reactivex.Observable;

/**
 * 上报失败数据的缓存数据库（待补传）
 */
public class CacheDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "request_url_cache";

    public volatile static CacheDatabase instance;

    public static CacheDatabase getInstance() {
        if (instance == null) {
            synchronized (CacheDatabase.class) {
                if (instance == null) {
                    instance = new CacheDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Database version 1; raising it runs onUpgrade on existing installs.
     */
    private CacheDatabase() {
        super(AppUtils.getContext(), "jy_sdk_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, request_url TEXT NOT NULL, cache_time TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and rebuilds it, so every cached URL still waiting is lost on
        // a version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 缓存上报失败的url（订阅时写入，成功后发送该实体）
     */
    public Observable<RequestURLEntity> insertRequestUrl(RequestURLEntity entity) {
        // fromCallable defers the work: each subscription performs one insert, so subscribing
        // twice stores the row twice. insertOrThrow raises on a failed insert, for example a null
        // URL or time against the NOT NULL columns, and that exception reaches the subscriber's
        // onError instead of a value.
        return Observable.fromCallable(() -> {
            ContentValues values = new ContentValues();
            values.put("request_url", entity.getRequestURL());
            values.put("cache_time", entity.getCacheTime());
            getWritableDatabase().insertOrThrow(TABLE, null, values);
            return entity;
        });
    }
}
