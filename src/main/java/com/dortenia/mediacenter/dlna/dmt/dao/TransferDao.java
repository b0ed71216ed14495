/*
 * Stores transfer records in a database table through DatabaseHelper, with a separate
 * single-counter table that hands out record ids. The constructor runs onCreate. onCreate drops
 * and recreates the transfer table when its column count is not sixteen, and creates the sequence
 * table if it is missing. insert draws the next id from the counter before writing, and every
 * query method turns each cursor row into a TransferItem with toTransferItem. Updates either set
 * named columns from a map or write status or size together with the last-modified time. Deletes
 * remove all rows, one id, one status, or rows chosen by caller-supplied SQL.
 */
package com.dortenia.mediacenter.dlna.dmt.dao;

import android.database.Cursor;

import com.dortenia.mediacenter.common.database.DatabaseHelper;
import com.dortenia.mediacenter.common.database.RowCallback;
import com.dortenia.mediacenter.common.database.impl.AndroidDaoImpl;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferStatus;
import com.dortenia.mediacenter.dlna.dmt.model.TransferType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransferDao
{
    public final static String ACTION_TRANSFER_COMPLETE = "com.dortenia.mediacenter.action.TRANSFER_COMPLETE";

    public final static String ACTION_VIEW_TRANSFERS = "com.dortenia.mediacenter.action.VIEW_TRANSFERS";

    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String COLUMN_CURRENT_SIZE = "current_size";

    public static final String COLUMN_DEST_NAME = "dest_name";

    public static final String COLUMN_DEST_URI = "dest_uri";

    public static final String COLUMN_FILENAME = "filename";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_LAST_MODIFIED = "last_modified";

    public final static String COLUMN_MEDIA_TYPE = "mime_type";

    public static final String COLUMN_SRC_NAME = "source_name";

    public static final String COLUMN_SRC_URI = "source_uri";

    public static final String COLUMN_STATUS = "status";

    /**
     * insert leaves this column NULL. Of the methods here, only update with a map keyed by this
     * name can set it.
     */
    public static final String COLUMN_REASON = "reason";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_TOTAL_SIZE = "total_size";

    public static final String COLUMN_TRANSFER_TYPE = "transfer_type";

    public static final String COLUMN_ORG_PN = "org_pn";

    public static final int ERROR_CANNOT_RESUME = 1008;

    public static final int ERROR_BLOCKED = 1010;

    /**
     * 设备不可达。
     */
    public static final int ERROR_DEVICE_NOT_FOUND = 1007;

    /**
     * 传输文件已存在
     */
    public static final int ERROR_FILE_ALREADY_EXISTS = 1009;

    /**
     * 文件操作失败。
     */
    public static final int ERROR_FILE_ERROR = 1001;

    public static final int ERROR_HTTP_DATA_ERROR = 1004;

    /**
     * 文件大小和可用空间不匹配。
     */
    public static final int ERROR_INSUFFICIENT_SPACE = 1006;

    public static final int ERROR_TOO_MANY_REDIRECTS = 1005;

    /**
     * 接收到未知HTTP ErrorCode。
     */
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;

    public static final int ERROR_UNKNOWN = 1000;

    public static final String EXTRA_TRANSFER_ID = "extra_transfer_id";

    public static final int PAUSED_QUEUED_FOR_WIFI = 3;

    public static final int PAUSED_UNKNOWN = 4;

    /**
     * 网络不可达，需要等待网络恢复
     */
    public static final int PAUSED_WAITING_FOR_NETWORK = 2;

    public static final int PAUSED_WAITING_TO_RETRY = 1;

    public static final String TABLE_NAME = "transfer";

    public static final String TABLE_SEQ_NAME = "transferseq";
    /**
     * Assigned in onCreate; every other method uses it, which works because the constructor calls
     * onCreate first.
     */
    private DatabaseHelper dbHelper;

    public TransferDao(AndroidDaoImpl dataDaoBase)
    {
        super();
        // Creates the helper and makes sure both tables exist before any query can run.
        onCreate(dataDaoBase);
    }

    /**
     * Reads the single counter row. If the row is absent or null, it inserts 1 and returns 1;
     * otherwise it stores and returns the old value plus one, so a stored 41 becomes 42. It is not
     * synchronized itself, but insert, which calls it, is.
     */
    private int getNextSequence()
    {
        List<Map<String, Object>> resutList = dbHelper.query("SELECT id FROM " + TABLE_SEQ_NAME);
        int id = 1;
        if (resutList.isEmpty() || (resutList.get(0).get("id") == null))
        {
            dbHelper.execSQL("INSERT INTO " + TABLE_SEQ_NAME + "(id) VALUES (" + id + ")");
        }
        else
        {
            // Going through String.valueOf lets parseInt accept whatever numeric object type the
            // helper puts in the row map.
            id = Integer.parseInt(String.valueOf(resutList.get(0).get("id"))) + id;
            dbHelper.execSQL("UPDATE " + TABLE_SEQ_NAME + " SET id=" + id);
        }
        return id;
    }

    /**
     * 删除传输记录
     */
    public boolean delete()
    {
        // Clears every transfer row but leaves the counter alone, so new ids keep rising after a
        // clear.
        return dbHelper.delete("DELETE FROM " + TABLE_NAME, null);
    }

    /**
     * 增加下载记录
     */
    public synchronized boolean insert(TransferItem item)
    {
        // 获取任务下载ID
        int id = getNextSequence();

        // The id is set on the caller's item before the insert runs, so the item keeps it even if
        // the insert fails.
        item.setId(id);
        // Values follow the column order of the statement below. reason is left out, and
        // last_modified and create_time each take the current time. Status and transfer type must
        // be non-null because their codes are read here.
        Object[] args = new Object[] { id, item.getTitle(), item.getSourceURL(), item.getDestURL(),
                item.getSourceName(), item.getDestName(), item.getMimeType(), item.getFileSize(),
                item.getTransferSize(), item.getFileName(), item.getTransferStatus().getStatus(),
                item.getTransferType().getType(), System.currentTimeMillis(),
                System.currentTimeMillis(), item.getOrgPn()};
        return dbHelper
                .insert("INSERT INTO "
                        + TABLE_NAME
                        + " (id, title, source_uri, dest_uri, source_name, dest_name, mime_type, total_size, current_size, filename, status, transfer_type, last_modified, create_time, org_pn) VALUES"
                        + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
    }

    public void onCreate(AndroidDaoImpl dataDaoBase)
    {
        dbHelper = new DatabaseHelper(dataDaoBase);
        // Stays true when the existing table is kept; set to false when the table must be created.
        boolean bCreate = true;

        // 判断扩展表是否已经存在
        if (dbHelper.isExistTable(TABLE_NAME))
        {
            // 判断扩展表中的字段是否有相应的变化
            if (16 != dbHelper.getColumnCount(TABLE_NAME))
            {
                // 删除表
                dbHelper.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                // 需要创建该表
                bCreate = false;
            }
        }
        else
        {
            // 需要创建该表
            bCreate = false;
        }

        // 判断是否需要创建文件表
        if (!bCreate)
        {
            // The id column is declared AUTOINCREMENT, but insert always supplies its own id from
            // the counter table.
            dbHelper.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_TITLE + " TEXT," + COLUMN_SRC_URI + " TEXT," + COLUMN_DEST_URI + " TEXT,"
                    + COLUMN_SRC_NAME + " TEXT," + COLUMN_DEST_NAME + " TEXT," + COLUMN_MEDIA_TYPE + " TEXT,"
                    + COLUMN_TOTAL_SIZE + " INTEGER," + COLUMN_CURRENT_SIZE + " INTEGER," + COLUMN_FILENAME
                    + " TEXT," + COLUMN_REASON + " INTEGER," + COLUMN_STATUS + " INTEGER," + COLUMN_TRANSFER_TYPE
                    + " INTEGER, " + COLUMN_LAST_MODIFIED + " BIGINT, " + COLUMN_CREATE_TIME + " BIGINT, " + COLUMN_ORG_PN
                    + " TEXT" + ");");
        }

        // 判断是否需要创建序列表
        if (!dbHelper.isExistTable(TABLE_SEQ_NAME))
        {
            // 不存在则创建
            dbHelper.execSQL("CREATE TABLE " + TABLE_SEQ_NAME + " (" + COLUMN_ID + " INTEGER" + ");");
        }
    }

    /**
     * 查询传输列表，根据创建时间排倒序。
     */
    public List<TransferItem> query()
    {
        // Newest first by creation time.
        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_CREATE_TIME + " DESC";
        return dbHelper.query(sql, new RowCallback<Cursor, TransferItem>() {
            public TransferItem createQueryObject(Cursor cursor)
            {
                return toTransferItem(cursor);
            }
        });
    }

    /**
     * 根据传输ID查询传出纪录
     */
    public List<TransferItem> queryById(final int id)
    {
        // The int id is concatenated straight into the SQL; the result is a list with zero or one
        // row.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id + "";
        return dbHelper.query(sql, new RowCallback<Cursor, TransferItem>() {
            public TransferItem createQueryObject(Cursor cursor)
            {
                return toTransferItem(cursor);
            }
        });
    }

    public List<TransferItem> queryByURL(String sourceURL, String destURL)
    {
        // Both URLs are bound parameters and must match exactly. Several rows can match, newest
        // first.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SRC_URI + " = ?  AND " + COLUMN_DEST_URI
                + " = ?  ORDER BY " + COLUMN_CREATE_TIME + " DESC";
        Object[] args = new Object[] { sourceURL, destURL };
        return dbHelper.query(sql, args, new RowCallback<Cursor, TransferItem>() {
            public TransferItem createQueryObject(Cursor cursor)
            {
                return toTransferItem(cursor);
            }
        });
    }

    /**
     * 根据传输类型查询传输纪录，按照创建时间排倒序。
     */
    public List<TransferItem> queryListByTransferType(TransferType type)
    {
        // The type's numeric code is inlined into the WHERE clause.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TRANSFER_TYPE + " = " + type.getType()
                + " ORDER BY " + COLUMN_CREATE_TIME + " DESC";
        return dbHelper.query(sql, new RowCallback<Cursor, TransferItem>() {
            public TransferItem createQueryObject(Cursor cursor)
            {
                return toTransferItem(cursor);
            }
        });
    }

    /**
     * 查询未完成传输任务，按照创建时间排倒序。
     */
    public List<TransferItem> queryUnCompleteItem()
    {
        // Keeps rows whose status code is at most RENEW's code; which states that covers depends
        // on how TransferStatus numbers them.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_STATUS + " <= "
                + TransferStatus.RENEW.getStatus() + " ORDER BY " + COLUMN_CREATE_TIME + " DESC";
        return dbHelper.query(sql, new RowCallback<Cursor, TransferItem>() {
            public TransferItem createQueryObject(Cursor cursor)
            {
                return toTransferItem(cursor);
            }
        });
    }

    /**
     * 解析数据库查询记录并转换为TransferItem对象
     */
    public TransferItem toTransferItem(Cursor cursor)
    {
        TransferItem item = new TransferItem();
        // getColumnIndexOrThrow throws if a column is absent, so the cursor must come from a
        // full-row select on this table. reason, last_modified and create_time are not read back.
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)));
        item.setSourceURL(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SRC_URI)));
        item.setDestURL(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DEST_URI)));
        item.setSourceName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SRC_NAME)));
        item.setDestName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DEST_NAME)));
        item.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_TYPE)));
        item.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TOTAL_SIZE)));
        item.setTransferSize(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_CURRENT_SIZE)));
        item.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILENAME)));

        int status = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATUS));
        int transferType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TRANSFER_TYPE));
        // The stored integer codes are mapped back through the enums' lookup methods.
        item.setTransferStatus(TransferStatus.getTransferStatus(status));
        item.setTransferType(TransferType.getTransferType(transferType));
        item.setOrgPn(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ORG_PN)));
        return item;
    }

    /**
     * 将Map中的数据更新至Transfer表中。
     */
    public boolean update(int id, Map<String, Object> settingValues)
    {
        // A null map returns false without touching the database.
        if (null == settingValues)
            return false;

        int nUpdateKeyCount = settingValues.size();
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE " + TABLE_NAME + " SET ");
        Iterator<Map.Entry<String, Object>> iterator = settingValues.entrySet().iterator();
        Object[] args = new Object[nUpdateKeyCount + 1];
        // Map keys are used directly as column names, in iteration order. For example, {status=3,
        // current_size=100} builds "UPDATE transfer SET status = ? ,current_size = ? WHERE id = ?"
        // with args [3, 100, id]. last_modified changes only if it is one of the keys.
        for (int i = 0; i < nUpdateKeyCount; i++)
        {
            Map.Entry<String, Object> entry = iterator.next();
            builder.append(entry.getKey() + " = ? ");
            if (i < nUpdateKeyCount - 1)
            {
                builder.append(",");
            }
            args[i] = entry.getValue();
        }

        builder.append("WHERE " + COLUMN_ID + " = ?");
        // The id is bound last so that it lines up with the final placeholder, after all the
        // values.
        args[nUpdateKeyCount] = id;
        return dbHelper.update(builder.toString(), args);
    }

    /**
     * 更新上传状态
     */
    public boolean updateStatus(int id, TransferStatus transferStatus)
    {
        // Writes the status code and the current time as last_modified in one statement.
        Object[] args = new Object[] { transferStatus.getStatus(), System.currentTimeMillis(), id };
        return dbHelper.update(("UPDATE " + TABLE_NAME + " SET status = ?, " + COLUMN_LAST_MODIFIED + " = ? WHERE id = ?"), args);
    }

    /**
     * 更新上传文件大小
     */
    public boolean updateTransferSize(int id, long updateSize)
    {
        // The byte count replaces the stored current_size; it is not added to it. last_modified is
        // refreshed in the same update.
        Object[] args = new Object[] { updateSize, System.currentTimeMillis(), id };
        return dbHelper.update(("UPDATE " + TABLE_NAME + " SET current_size = ?, " + COLUMN_LAST_MODIFIED + " = ?"
                + "WHERE " + COLUMN_ID + " = ? "), args);
    }

    public boolean delete(int id){
        // Removes one row by id; the counter is not rolled back, so that id is not reused.
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = " + id + "";
        return dbHelper.delete(sql, null);
    }
    
    public boolean delete(TransferStatus status)
    {
        // Removes every row whose status code equals this status's code.
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE status = " + status.getStatus()+"";
        return dbHelper.delete(sql, null);        
    }
    
    /**
     * Runs the caller's statement exactly as given, with no bound arguments.
     */
    public boolean delete(String sql)
    {
        return dbHelper.delete(sql, null);        
    }
}
