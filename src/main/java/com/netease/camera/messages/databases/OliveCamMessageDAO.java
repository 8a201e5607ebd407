/*
 * Stores and reads notification messages for the signed-in account in the SQLite table
 * oliveCamMessages, using the same pattern as the alarm store. openDataBase must run first to set
 * the shared database handle. Each write method holds the write lock and the query holds the read
 * lock, so queries can run together while writes are exclusive. Rows carry the session openId from
 * GlobalSessionManager and are filtered by it. A single message is identified by its message time
 * together with its subType. Entities map to rows through convertMessageToContentValues or
 * positional binds, and back through convertCursorToMessage.
 */
package com.netease.camera.messages.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.netease.camera.global.database.DatabaseHelper;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.messages.action.OliveCamMessageAction;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OliveCamMessageDAO {
    /**
     * Null until openDataBase runs; every other method dereferences it.
     */
    private SQLiteDatabase mDatabase;
    private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    private final Lock mReadLock = mReadWriteLock.readLock();
    private final Lock mWriteLock = mReadWriteLock.writeLock();

    public OliveCamMessageDAO(){

    }

    /**
     * The lock is not taken here, so this must complete before other threads call the object.
     */
    public void openDataBase(DatabaseHelper databaseHelper){
        mDatabase = databaseHelper.getWritableDatabase();
    }

    public long insertMessage(OliveCamMessageAction.OliveCamMessageData.ResultEntity message){
        mWriteLock.lock();
        try {
            // Returns the new row ID, or -1 if SQLite reports a failure.
            long insertId = mDatabase.insert("oliveCamMessages", null, convertMessageToContentValues(message));
            return insertId;
        }finally {
            mWriteLock.unlock();
        }
    }

    /**
     * Inserts the whole list in one transaction, so either every row is committed or, on an
     * exception, none is. openId is read once before the loop, so every row gets the same account.
     */
    public void insertMessages(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> messages){
        mWriteLock.lock();
        try {
            String openId = GlobalSessionManager.getInstance().getOpenId();
            // The insert has no column list, so positions 2 to 15 must follow the table's column
            // order; position 1 is never bound and is stored as NULL.
            SQLiteStatement statement = mDatabase.compileStatement("INSERT INTO oliveCamMessages VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");

            mDatabase.beginTransaction();
            try {
                for (OliveCamMessageAction.OliveCamMessageData.ResultEntity entity:messages){
                    // Resets all positions to NULL, so a null field in this entity is not filled
                    // with the previous entity's value.
                    statement.clearBindings();

                    if (openId != null){
                        statement.bindString(2, openId);
                    }

                    if (entity.getTitle() != null){
                        statement.bindString(3, entity.getTitle());
                    }
                    statement.bindLong(4, entity.getMessageTime());

                    if (entity.getType() != null){
                        statement.bindString(5, entity.getType());
                    }

                    if (entity.getSubType() != null){
                        statement.bindString(6, entity.getSubType());
                    }

                    if (entity.getPicUrl() != null){
                        statement.bindString(7, entity.getPicUrl());
                    }

                    if (entity.getAuthor() != null){
                        statement.bindString(8, entity.getAuthor());
                    }

                    if (entity.getContent() != null){
                        statement.bindString(9, entity.getContent());
                    }

                    if(entity.getDescription() != null){
                        statement.bindString(10, entity.getDescription());
                    }

                    if (entity.getWapUrl() != null){
                        statement.bindString(11, entity.getWapUrl());
                    }

                    if (entity.getDeviceId() != null){
                        statement.bindString(12, entity.getDeviceId());
                    }

                    if (entity.getInviteId() != null){
                        statement.bindString(13, entity.getInviteId());
                    }

                    statement.bindLong(14, entity.getShareState());
                    statement.bindLong(15, entity.getIsRead());

                    statement.execute();
                }
                // Reached only if every execute succeeded; otherwise endTransaction rolls back the
                // batch.
                mDatabase.setTransactionSuccessful();
            }finally {
                mDatabase.endTransaction();
                // Runs after endTransaction on both success and failure, so the statement is
                // always released.
                statement.close();
            }
        }finally {
            mWriteLock.unlock();
        }
    }

    /**
     * Returns the current account's messages newest first, with no age window and no deleted flag.
     * A positive startTime keeps only rows strictly older than it, for paging backward; zero or
     * below starts from the newest.
     */
    public ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> selectMessagesByTimeWithLimit(long startTime, int limit){
        ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> resultEntities = null;

        mReadLock.lock();
        try {
            String openId = GlobalSessionManager.getInstance().getOpenId();
            resultEntities = new ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity>();

            String selectSql = null;
            // LIMIT is always appended here. A limit of 0 returns no rows, and a negative limit
            // means no upper bound in SQLite.
            if (startTime > 0){
                selectSql = "SELECT * FROM oliveCamMessages WHERE " +
                        OLIVECAMMESSAGE.MESSAGE_TIME_COLUMN + "<" + startTime + " AND " +
                        OLIVECAMMESSAGE.OPENID_COLUMN + "=?" + " ORDER BY " +
                        OLIVECAMMESSAGE.MESSAGE_TIME_COLUMN + " DESC" + " LIMIT " + limit;

            }else {
                selectSql = "SELECT * FROM oliveCamMessages WHERE " +
                        OLIVECAMMESSAGE.OPENID_COLUMN + "=?" + " ORDER BY " +
                        OLIVECAMMESSAGE.MESSAGE_TIME_COLUMN + " DESC" + " LIMIT " + limit;
            }

            // a missing openId is matched as the text "null"
            Cursor cursor = mDatabase.rawQuery(selectSql, new String[]{String.valueOf(openId)});
            if (cursor != null){
                // For an empty cursor isAfterLast is true right after moveToFirst, so the result
                // is an empty list, never null.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    OliveCamMessageAction.OliveCamMessageData.ResultEntity tempEntity = convertCursorToMessage(cursor);
                    resultEntities.add(tempEntity);

                    cursor.moveToNext();
                }
            }

            // If a conversion throws, the cursor stays open, but the read lock is released by the
            // finally block.
            if (cursor != null){
                cursor.close();
            }
        }finally {
            mReadLock.unlock();
        }

        return resultEntities;
    }

    /**
     * The match requires the account, the exact message time and the subType. A null subType is
     * bound as the text "null", so it only matches rows whose subType is that string. Returns true
     * if at least one row was deleted.
     */
    public boolean deleteMessage(String subType, long messageTime){
        boolean ret = false;

        mWriteLock.lock();
        try {
            String openId = GlobalSessionManager.getInstance().getOpenId();
            String deleteSql = OLIVECAMMESSAGE.OPENID_COLUMN + "=?" + " AND " +
                    OLIVECAMMESSAGE.MESSAGE_TIME_COLUMN + "=" + messageTime + " AND " +
                    OLIVECAMMESSAGE.SUB_TYPE_COLUMN + "=?";
            int delResult = mDatabase.delete("oliveCamMessages", deleteSql,
                    new String[]{String.valueOf(openId), String.valueOf(subType)});
            if (delResult != 0){
                ret = true;
            }
        }finally {
            mWriteLock.unlock();
        }

        return ret;
    }

    /**
     * Removes every row belonging to the current account; returns false if there were none to
     * remove.
     */
    public boolean deleteAll(){
        mWriteLock.lock();
        try {
            String openId = GlobalSessionManager.getInstance().getOpenId();
            String deleteSql = OLIVECAMMESSAGE.OPENID_COLUMN + "=?";
            int delResult = mDatabase.delete("oliveCamMessages", deleteSql, new String[]{String.valueOf(openId)});
            if (delResult != 0){
                return true;
            }
        }finally {
            mWriteLock.unlock();
        }
        return false;
    }

    /**
     * Overwrites every column, including the keys and openId, of the rows that match the account,
     * message time and subType. Returns true if at least one row changed. If the entity's own time
     * or subType differs from the row it was read from, no row matches and the result is false.
     */
    public boolean updateMessage(OliveCamMessageAction.OliveCamMessageData.ResultEntity message){
        mWriteLock.lock();
        try {
            String openId = GlobalSessionManager.getInstance().getOpenId();
            String whereClause = OLIVECAMMESSAGE.OPENID_COLUMN + "=?" + " AND " +
                    OLIVECAMMESSAGE.MESSAGE_TIME_COLUMN + "=" + message.getMessageTime() + " AND " +
                    OLIVECAMMESSAGE.SUB_TYPE_COLUMN + "=?";

            ContentValues values = convertMessageToContentValues(message);

            int updateNum = mDatabase.update("oliveCamMessages", values, whereClause,
                    new String[]{String.valueOf(openId), String.valueOf(message.getSubType())});
            if (updateNum != 0){
                return true;
            }else {
                return false;
            }
        }finally {
            mWriteLock.unlock();
        }
    }

    /**
     * The account column comes from the current session, not from the entity, so the row is
     * reassigned to whoever is signed in when this runs.
     */
    private ContentValues convertMessageToContentValues(OliveCamMessageAction.OliveCamMessageData.ResultEntity resultEntity){
        ContentValues values = new ContentValues();
        values.put(OLIVECAMMESSAGE.OPENID_COLUMN, GlobalSessionManager.getInstance().getOpenId());
        values.put(OLIVECAMMESSAGE.TITLE_COLUMN, resultEntity.getTitle());
        values.put(OLIVECAMMESSAGE.MESSAGE_TIME_COLUMN, resultEntity.getMessageTime());
        values.put(OLIVECAMMESSAGE.TYPE_COLUMN, resultEntity.getType());
        values.put(OLIVECAMMESSAGE.SUB_TYPE_COLUMN, resultEntity.getSubType());
        values.put(OLIVECAMMESSAGE.PIC_URL_COLUMN, resultEntity.getPicUrl());
        values.put(OLIVECAMMESSAGE.AUTHOR_COLUMN, resultEntity.getAuthor());
        values.put(OLIVECAMMESSAGE.CONTENT_COLUMN, resultEntity.getContent());
        values.put(OLIVECAMMESSAGE.DESCRIPTION_COLUMN, resultEntity.getDescription());
        values.put(OLIVECAMMESSAGE.WAP_URL_COLUMN, resultEntity.getWapUrl());
        values.put(OLIVECAMMESSAGE.DEVICE_ID_COLUMN, resultEntity.getDeviceId());
        values.put(OLIVECAMMESSAGE.INVITED_ID_COLUMN, resultEntity.getInviteId());
        values.put(OLIVECAMMESSAGE.SHARE_STATE_COLUMN, resultEntity.getShareState());
        values.put(OLIVECAMMESSAGE.IS_READ_COLUMN, resultEntity.getIsRead());

        return values;
    }

    /**
     * Reads columns by name, so it is independent of the positional order used by insertMessages;
     * the account column is not copied back into the entity.
     */
    private OliveCamMessageAction.OliveCamMessageData.ResultEntity convertCursorToMessage(Cursor cursor){
        OliveCamMessageAction.OliveCamMessageData.ResultEntity resultEntity = new OliveCamMessageAction.OliveCamMessageData.ResultEntity();
        resultEntity.setTitle(cursor.getString(cursor.getColumnIndex(OLIVECAMMESSAGE.TITLE_COLUMN)));
        resultEntity.setMessageTime(cursor.getLong(cursor.getColumnIndex(OLIVECAMMESSAGE.MESSAGE_TIME_COLUMN)));
        resultEntity.setType(cursor.getString(cursor.getColumnIndex(OLIVECAMMESSAGE.TYPE_COLUMN)));
        resultEntity.setSubType(cursor.getString(cursor.getColumnIndex(OLIVECAMMESSAGE.SUB_TYPE_COLUMN)));
        resultEntity.setPicUrl(cursor.getString(cursor.getColumnIndex(OLIVECAMMESSAGE.PIC_URL_COLUMN)));
        resultEntity.setAuthor(cursor.getString(cursor.getColumnIndex(OLIVECAMMESSAGE.AUTHOR_COLUMN)));
        resultEntity.setContent(cursor.getString(cursor.getColumnIndex(OLIVECAMMESSAGE.CONTENT_COLUMN)));
        resultEntity.setDescription(cursor.getString(cursor.getColumnIndex(OLIVECAMMESSAGE.DESCRIPTION_COLUMN)));
        resultEntity.setWapUrl(cursor.getString(cursor.getColumnIndex(OLIVECAMMESSAGE.WAP_URL_COLUMN)));
        resultEntity.setDeviceId(cursor.getString(cursor.getColumnIndex(OLIVECAMMESSAGE.DEVICE_ID_COLUMN)));
        resultEntity.setInviteId(cursor.getString(cursor.getColumnIndex(OLIVECAMMESSAGE.INVITED_ID_COLUMN)));
        resultEntity.setShareState(cursor.getInt(cursor.getColumnIndex(OLIVECAMMESSAGE.SHARE_STATE_COLUMN)));
        resultEntity.setIsRead(cursor.getInt(cursor.getColumnIndex(OLIVECAMMESSAGE.IS_READ_COLUMN)));

        return resultEntity;
    }

    /**
     * Column names used by the content values, the WHERE clauses and the cursor reads.
     * insertMessages depends on the table's actual column order instead.
     */
    public static class OLIVECAMMESSAGE{
        public static final String OPENID_COLUMN = "userName";
        public static final String TITLE_COLUMN = "title";
        public static final String MESSAGE_TIME_COLUMN = "messageTime";
        public static final String TYPE_COLUMN = "type";
        public static final String SUB_TYPE_COLUMN = "subType";
        public static final String PIC_URL_COLUMN = "picUrl";
        public static final String AUTHOR_COLUMN = "author";
        public static final String CONTENT_COLUMN = "content";
        public static final String DESCRIPTION_COLUMN = "description";
        public static final String WAP_URL_COLUMN = "wapUrl";
        public static final String DEVICE_ID_COLUMN = "deviceId";
        public static final String INVITED_ID_COLUMN = "inviteUid";
        public static final String SHARE_STATE_COLUMN = "shareState";
        public static final String IS_READ_COLUMN = "isMessageRead";
    }
}
