/*
 * Stores and reads alarm messages for the signed-in account in the SQLite table alarmMessages.
 * openDataBase must run before any other method, because every method uses the database handle it
 * sets. Writes take the write lock and reads take the read lock of one ReentrantReadWriteLock, so
 * reads can overlap while writes run one at a time. Each row is stamped with the openId that
 * GlobalSessionManager returns at write time, and every query, delete and update filters on that
 * value, so each account sees only its own rows. Entities become rows through
 * convertMessageToContentValues or the positional binds in insertMessages, and come back through
 * convertCursorToMessage.
 */
package com.netease.camera.messages.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.netease.camera.global.database.DatabaseHelper;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.messages.action.AlarmMessageAction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AlarmMessageDAO {
    /**
     * Set only by openDataBase; until then every other method throws a NullPointerException when
     * it touches it.
     */
    private SQLiteDatabase mDatabase;

    /**
     * One lock pair guards every method except openDataBase, so a batch insert can never
     * interleave with a query.
     */
    private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    private final Lock mReadLock = mReadWriteLock.readLock();
    private final Lock mWriteLock = mReadWriteLock.writeLock();

    public AlarmMessageDAO(){
    }

    /**
     * The lock is not taken here, so this must finish before other threads use the object.
     */
    public void openDataBase(DatabaseHelper databaseHelper){
        mDatabase = databaseHelper.getWritableDatabase();
    }

    public long insertMessage(AlarmMessageAction.AlarmMessageData.ResultEntity message){
        mWriteLock.lock();
        try {
            // SQLiteDatabase.insert returns the new row ID, or -1 if the insert failed; the
            // failure is passed to the caller as a value and is not thrown.
            long insertId = mDatabase.insert("alarmMessages", null, convertMessageToContentValues(message));
            return insertId;
        }finally {
            mWriteLock.unlock();
        }
    }

    /**
     * All rows go in inside one transaction. If any execute throws, setTransactionSuccessful is
     * skipped and endTransaction rolls the whole batch back. An empty list commits an empty
     * transaction.
     */
    public void insertMessages(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages){
        mWriteLock.lock();
        try {
            // Values are listed without column names, so the table's column order must match
            // positions 2 to 12. Position 1 is never bound and is written as NULL.
            SQLiteStatement statement = mDatabase.compileStatement("INSERT INTO alarmMessages VALUES (?,?,?,?,?,?,?,?,?,?,?,?);");

            mDatabase.beginTransaction();
            try {
                String openId = GlobalSessionManager.getInstance().getOpenId();
                for (AlarmMessageAction.AlarmMessageData.ResultEntity entity:messages){
                    // Without this, a null field in one message would keep the string bound for
                    // the previous message; after clearing, a skipped bind writes NULL.
                    statement.clearBindings();
                    if (openId != null){
                        statement.bindString(2, openId);
                    }
                    statement.bindLong(3, entity.getId());
                    if (entity.getDeviceId() != null){
                        statement.bindString(4, entity.getDeviceId());
                    }
                    statement.bindLong(5, entity.getTime());

                    if (entity.getPreImgUrl() != null){
                        statement.bindString(6, entity.getPreImgUrl());
                    }

                    if (entity.getGifUrl() != null){
                        statement.bindString(7, entity.getGifUrl());
                    }

                    if (entity.getShortKey() != null){
                        statement.bindString(8, entity.getShortKey());
                    }

                    if (entity.getGifKey() != null){
                        statement.bindString(9, entity.getGifKey());
                    }

                    if (entity.getCameraName() != null){
                        statement.bindString(10, entity.getCameraName());
                    }

                    statement.bindLong(11, entity.getIsDeleted());
                    statement.bindLong(12, entity.getIsRead());

                    statement.execute();
                }

                // Marks the transaction for commit; it is reached only when every row executed
                // without an exception.
                mDatabase.setTransactionSuccessful();
            }finally {
                mDatabase.endTransaction();
                // Closed after endTransaction in the same finally block, so the compiled statement
                // is released on both commit and rollback.
                statement.close();
            }
        }finally {
            mWriteLock.unlock();
        }
    }

    /**
     * Returns the current account's undeleted messages from the last month, newest first. A
     * positive startTime pages backward by keeping only rows strictly older than it; zero or a
     * negative value starts from the newest row. Never returns null.
     */
    public ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> selectMessagesByTimeWithLimit(long startTime, int limit){
        ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> resultEntities = null;

        mReadLock.lock();
        try {
            String openId = GlobalSessionManager.getInstance().getOpenId();
            resultEntities = new ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity>();

            long endTime = System.currentTimeMillis();
            //计算一个月的时间
            Date date = new Date(endTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar clamps the day to the end of a shorter month, so on 31 March the window
            // starts on 28 or 29 February at the same time of day.
            calendar.add(Calendar.MONTH, -1);
            long monthBefore = calendar.getTimeInMillis();

            String limitString = "";
            // When limit is zero or negative no LIMIT clause is added and every matching row is
            // returned.
            if (limit > 0){
                limitString = " LIMIT " + limit;
            }

            String selectSql = null;
            // The time bounds are strict, so a row whose time equals startTime is left out; a
            // caller paging with the oldest time it already holds will not get that row again.
            if (startTime > 0) {
                selectSql = "SELECT * FROM alarmMessages WHERE " +
                        ALARMMESSAGE.TIME_COLUMN + "<" + startTime + " AND " +
                        ALARMMESSAGE.TIME_COLUMN + ">" + monthBefore + " AND " +
                        ALARMMESSAGE.OPENID_COLUMN + "=? AND " +
                        ALARMMESSAGE.DELETE_COLUMN + "=0" + " ORDER BY " +
                        ALARMMESSAGE.TIME_COLUMN + " DESC" + limitString;

            }else{
                selectSql = "SELECT * FROM alarmMessages WHERE " +
                        ALARMMESSAGE.OPENID_COLUMN + "=?" + " AND " +
                        ALARMMESSAGE.TIME_COLUMN + ">" + monthBefore + " AND " +
                        ALARMMESSAGE.DELETE_COLUMN + "=0" + " ORDER BY " +
                        ALARMMESSAGE.TIME_COLUMN + " DESC" + limitString;
            }
            // a missing openId is matched as the text "null"
            Cursor cursor = mDatabase.rawQuery(selectSql, new String[]{String.valueOf(openId)});
            if (cursor != null){
                // On an empty result moveToFirst fails and isAfterLast is already true, so the
                // loop is skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    AlarmMessageAction.AlarmMessageData.ResultEntity resultEntity = convertCursorToMessage(cursor);
                    resultEntities.add(resultEntity);

                    cursor.moveToNext();
                }
            }

            // The cursor is not closed if convertCursorToMessage throws, but the read lock is
            // still released by the finally block.
            if (cursor != null){
                cursor.close();
            }
        }finally {
            mReadLock.unlock();
        }

        return resultEntities;
    }

    /**
     * Unlike selectMessagesByTimeWithLimit, there is no time window and no ordering here, so rows
     * come back in whatever order SQLite returns them.
     */
    public ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> selectAllDeletedMessages(){
        ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> resultEntities = null;

        mReadLock.lock();
        try {
            String openId = GlobalSessionManager.getInstance().getOpenId();
            resultEntities = new ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity>();

            // Returns the rows marked deleted for the current openId only.
            String selectSql = "SELECT * FROM alarmMessages WHERE " +
                    ALARMMESSAGE.OPENID_COLUMN + "=? AND " +
                    ALARMMESSAGE.DELETE_COLUMN + "=1";
            Cursor cursor = mDatabase.rawQuery(selectSql, new String[]{String.valueOf(openId)});
            if (cursor != null){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    AlarmMessageAction.AlarmMessageData.ResultEntity resultEntity = convertCursorToMessage(cursor);
                    resultEntities.add(resultEntity);

                    cursor.moveToNext();
                }
            }
            if (cursor != null){
                cursor.close();
            }
        }finally {
            mReadLock.unlock();
        }

        return resultEntities;
    }

    /**
     * Removes every row of the current account with exactly this time, so two messages that share
     * a timestamp are deleted together. Returns true if at least one row went.
     */
    public boolean deleteMessage(long time){
        mWriteLock.lock();
        try {
            boolean ret = false;
            String openId = GlobalSessionManager.getInstance().getOpenId();
            String whereClause = ALARMMESSAGE.OPENID_COLUMN + "=?" + " AND " +
                    ALARMMESSAGE.TIME_COLUMN + "=" + time;

            int deleteRows = mDatabase.delete("alarmMessages", whereClause, new String[]{String.valueOf(openId)});
            if (deleteRows != 0){
                ret = true;
            }

            return ret;
        }finally {
            mWriteLock.unlock();
        }
    }

    /**
     * Removes every row of the current account, whether or not it is marked deleted. Returns false
     * when the account had no rows.
     */
    public boolean deleteAll(){
        boolean ret = false;

        mWriteLock.lock();
        try {
            String openId = GlobalSessionManager.getInstance().getOpenId();
            String deleteSql = ALARMMESSAGE.OPENID_COLUMN + "=?";
            int delResult = mDatabase.delete("alarmMessages", deleteSql, new String[]{String.valueOf(openId)});
            if (delResult != 0){
                ret = true;
            }
        }finally {
            mWriteLock.unlock();
        }

        return ret;
    }

    /**
     * Each message overwrites all columns of every row of the current account with the same time,
     * so one entity can update several rows. The method returns true when the total number of
     * updated rows is at least the list size. For example, three messages that update 1, 1 and 0
     * rows give 2, which is less than 3, so it returns false. An empty list gives 0 >= 0 and
     * returns true. There is no transaction, so updates made before a failure stay in place.
     */
    public boolean updateMessages(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages){
        mWriteLock.lock();
        try {
            int updateNum = 0;

            String openId = GlobalSessionManager.getInstance().getOpenId();

            for (AlarmMessageAction.AlarmMessageData.ResultEntity entity:messages){
                String whereClause = ALARMMESSAGE.OPENID_COLUMN + "=?" + " AND " +
                        ALARMMESSAGE.TIME_COLUMN + "=" + entity.getTime();

                ContentValues values = convertMessageToContentValues(entity);

                updateNum += mDatabase.update("alarmMessages", values, whereClause, new String[]{String.valueOf(openId)});
            }

            if (updateNum >= messages.size()){
                return true;
            }else {
                return false;
            }
        }finally {
            mWriteLock.unlock();
        }
    }

    /**
     * openId is read from the session at call time rather than taken from the entity, so an update
     * moves rows to whichever account is signed in then.
     */
    private ContentValues convertMessageToContentValues(AlarmMessageAction.AlarmMessageData.ResultEntity resultEntity){
        ContentValues values = new ContentValues();
        values.put(ALARMMESSAGE.OPENID_COLUMN, GlobalSessionManager.getInstance().getOpenId());
        values.put(ALARMMESSAGE.MESSAGE_ID_COLUMN, resultEntity.getId());
        values.put(ALARMMESSAGE.DEVICE_ID_COLUMN, resultEntity.getDeviceId());
        values.put(ALARMMESSAGE.TIME_COLUMN, resultEntity.getTime());
        values.put(ALARMMESSAGE.PREIMGURL_COLUMN, resultEntity.getPreImgUrl());
        values.put(ALARMMESSAGE.GIFURL_COLUMN, resultEntity.getGifUrl());
        values.put(ALARMMESSAGE.SHORTKEY_COLUMN, resultEntity.getShortKey());
        values.put(ALARMMESSAGE.GIFKEY_COLUMN, resultEntity.getGifKey());
        values.put(ALARMMESSAGE.CAMERA_NAME_COLUMN, resultEntity.getCameraName());
        values.put(ALARMMESSAGE.DELETE_COLUMN, resultEntity.getIsDeleted());
        values.put(ALARMMESSAGE.IS_READ_COLUMN, resultEntity.getIsRead());

        return values;
    }

    /**
     * Reads columns by name, so it does not depend on the column order that insertMessages relies
     * on.
     */
    private AlarmMessageAction.AlarmMessageData.ResultEntity convertCursorToMessage(Cursor cursor){
        AlarmMessageAction.AlarmMessageData.ResultEntity resultEntity = new AlarmMessageAction.AlarmMessageData.ResultEntity();
        resultEntity.setId(cursor.getInt(cursor.getColumnIndex(ALARMMESSAGE.MESSAGE_ID_COLUMN)));
        resultEntity.setDeviceId(cursor.getString(cursor.getColumnIndex(ALARMMESSAGE.DEVICE_ID_COLUMN)));
        resultEntity.setTime(cursor.getLong(cursor.getColumnIndex(ALARMMESSAGE.TIME_COLUMN)));
        resultEntity.setPreImgUrl(cursor.getString(cursor.getColumnIndex(ALARMMESSAGE.PREIMGURL_COLUMN)));
        resultEntity.setGifUrl(cursor.getString(cursor.getColumnIndex(ALARMMESSAGE.GIFURL_COLUMN)));
        resultEntity.setShortKey(cursor.getString(cursor.getColumnIndex(ALARMMESSAGE.SHORTKEY_COLUMN)));
        resultEntity.setGifKey(cursor.getString(cursor.getColumnIndex(ALARMMESSAGE.GIFKEY_COLUMN)));
        resultEntity.setCameraName(cursor.getString(cursor.getColumnIndex(ALARMMESSAGE.CAMERA_NAME_COLUMN)));
        resultEntity.setIsDeleted(cursor.getInt(cursor.getColumnIndex(ALARMMESSAGE.DELETE_COLUMN)));
        resultEntity.setIsRead(cursor.getInt(cursor.getColumnIndex(ALARMMESSAGE.IS_READ_COLUMN)));

        return resultEntity;
    }

    /**
     * Column names shared by the ContentValues writes, the WHERE clauses and the cursor reads;
     * renaming one requires a matching change in the table schema.
     */
    public static class ALARMMESSAGE{
        public static final String OPENID_COLUMN = "userName";
        public static final String MESSAGE_ID_COLUMN = "messageId";
        public static final String DEVICE_ID_COLUMN = "deviceId";
        public static final String TIME_COLUMN = "time";
        public static final String PREIMGURL_COLUMN = "preImageUrl";
        public static final String GIFURL_COLUMN = "gifUrl";
        public static final String SHORTKEY_COLUMN = "shortKey";
        public static final String GIFKEY_COLUMN = "gifKey";
        public static final String CAMERA_NAME_COLUMN = "cameraName";
        public static final String DELETE_COLUMN = "deleted";
        public static final String IS_READ_COLUMN = "isMessageRead";
    }
}
