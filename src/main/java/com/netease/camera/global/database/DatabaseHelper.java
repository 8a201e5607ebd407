/*
 * Single SQLiteOpenHelper for the app's two message tables, built on first open from the column
 * names that the two DAO classes define. The UNIQUE ... ON CONFLICT IGNORE clauses make a repeated
 * insert a silent no-op inside SQLite rather than an error. Callers can therefore insert a whole
 * page of server messages without first checking what is stored. Any change to DATABASE_VERSION
 * routes through onUpgrade, which discards every stored message.
 */
package com.netease.camera.global.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.camera.global.application.CamApplication;
import com.netease.camera.messages.databases.AlarmMessageDAO.ALARMMESSAGE;
import com.netease.camera.messages.databases.OliveCamMessageDAO.OLIVECAMMESSAGE;

/**
 * 本地数据库：报警消息表 alarmMessages 和系统消息表 oliveCamMessages。
 * 列的顺序就是 DAO 里按位置 INSERT 的顺序，第一列是自增主键。
 * 同一用户同一时间的报警、同一用户同一时间同一类型的系统消息只存一条（重复插入忽略，保留本地的已读/删除/分享状态）。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "camera.db";
    /**
     * Raising this value makes devices holding an older file run onUpgrade, which drops both
     * tables together with their read, delete and share flags.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_ALARM_MESSAGES = "alarmMessages";
    public static final String TABLE_OLIVECAM_MESSAGES = "oliveCamMessages";

    private static DatabaseHelper sInstance;

    /**
     * Synchronized so that two threads on first use cannot each build a helper over the same file.
     * Later calls return the same instance.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseHelper();
        }
        return sInstance;
    }

    private DatabaseHelper() {
        // Uses the application context so that the long-lived singleton holds no Activity.
        super(CamApplication.Instance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The DEFAULT 0 on the flag columns means a freshly inserted row starts with both flags at
        // 0 unless the insert supplies them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALARM_MESSAGES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ALARMMESSAGE.OPENID_COLUMN + " TEXT, "
                + ALARMMESSAGE.MESSAGE_ID_COLUMN + " INTEGER, "
                + ALARMMESSAGE.DEVICE_ID_COLUMN + " TEXT, "
                + ALARMMESSAGE.TIME_COLUMN + " INTEGER, "
                + ALARMMESSAGE.PREIMGURL_COLUMN + " TEXT, "
                + ALARMMESSAGE.GIFURL_COLUMN + " TEXT, "
                + ALARMMESSAGE.SHORTKEY_COLUMN + " TEXT, "
                + ALARMMESSAGE.GIFKEY_COLUMN + " TEXT, "
                + ALARMMESSAGE.CAMERA_NAME_COLUMN + " TEXT, "
                + ALARMMESSAGE.DELETE_COLUMN + " INTEGER DEFAULT 0, "
                + ALARMMESSAGE.IS_READ_COLUMN + " INTEGER DEFAULT 0, "
                + "UNIQUE(" + ALARMMESSAGE.OPENID_COLUMN + ", " + ALARMMESSAGE.TIME_COLUMN + ") ON CONFLICT IGNORE)");
        // Here the uniqueness key also includes the sub-type column. Two messages for the same
        // user at the same time are both kept when their sub-types differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_OLIVECAM_MESSAGES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + OLIVECAMMESSAGE.OPENID_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.TITLE_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.MESSAGE_TIME_COLUMN + " INTEGER, "
                + OLIVECAMMESSAGE.TYPE_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.SUB_TYPE_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.PIC_URL_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.AUTHOR_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.CONTENT_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.DESCRIPTION_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.WAP_URL_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.DEVICE_ID_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.INVITED_ID_COLUMN + " TEXT, "
                + OLIVECAMMESSAGE.SHARE_STATE_COLUMN + " INTEGER DEFAULT 0, "
                + OLIVECAMMESSAGE.IS_READ_COLUMN + " INTEGER DEFAULT 0, "
                + "UNIQUE(" + OLIVECAMMESSAGE.OPENID_COLUMN + ", " + OLIVECAMMESSAGE.MESSAGE_TIME_COLUMN + ", "
                + OLIVECAMMESSAGE.SUB_TYPE_COLUMN + ") ON CONFLICT IGNORE)");
    }

    /**
     * Drops the tables without migrating them, then rebuilds them through onCreate. After an
     * upgrade both tables start empty, and messages come back only through new inserts.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OLIVECAM_MESSAGES);
        onCreate(db);
    }
}
