/*
 * One SQLite table keyed by account. save is an upsert that stamps the current time, and
 * findAllByTimeOrder reads the rows back by that stamp. The single instance is built on the
 * application context, so it can outlive any Activity.
 */
package com.galratro.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galratro.core.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号，每次登录成功时保存一次，登录时间决定历史账号的顺序。
 */
public class UserDao extends SQLiteOpenHelper {

    private static UserDao sInstance;

    private final Context mContext;

    private UserDao(Context context) {
        // Schema version 1. onUpgrade does nothing, so raising this number keeps the old table as
        // it is.
        super(context, "zk_user.db", null, 1);
        mContext = context;
    }

    public static synchronized UserDao getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper is built only on first use or when a different application context arrives;
        // otherwise every caller gets the same instance.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new UserDao(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (account TEXT PRIMARY KEY, password TEXT, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(UserInfo userInfo) {
        // INSERT OR REPLACE on the account primary key. Logging in again with an existing account
        // rewrites its password and moves it to the top of the list.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO user (account, password, login_time) VALUES (?, ?, ?)",
                new Object[]{userInfo.getUserAccount(), userInfo.getPassword(), System.currentTimeMillis()});
    }

    /**
     * 最近登录的账号在前
     */
    public List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> userInfoList = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT account, password FROM user ORDER BY login_time DESC", null);
        try {
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(cursor.getString(0));
                userInfo.setPassword(cursor.getString(1));
                userInfoList.add(userInfo);
            }
        } finally {
            cursor.close();
        }
        return userInfoList;
    }
}
