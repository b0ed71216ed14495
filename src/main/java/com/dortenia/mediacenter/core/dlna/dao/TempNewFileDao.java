/*
 * Keeps a small SQLite table of newly found files in its own database, one row per FileItemNode
 * holding id, title, size and path. The constructor opens the database and calls onCreate, which
 * builds the DatabaseHelper and creates the table when it is missing. Every other method relies on
 * that helper being set first. Rows go in through insert, come back out through queryById and
 * toFileItemNode, and are removed by id or all at once. release closes the underlying database
 * when the owner is done.
 */
package com.dortenia.mediacenter.core.dlna.dao;

import android.content.Context;
import android.database.Cursor;

import com.dortenia.mediacenter.common.database.DatabaseHelper;
import com.dortenia.mediacenter.common.database.RowCallback;
import com.dortenia.mediacenter.common.database.impl.AndroidDaoImpl;
import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;

import java.io.File;
import java.util.List;

/**
 * 使用Android系统Database实现的临时表(自定义sql)
 * 用于记录监听新产生的文件
 */
public class TempNewFileDao
{
    private static final Log log = LogFactory.getLog(TempNewFileDao.class);
    
    public static final String TABLE_NAME = "newfile";
    
    public static final String COLUMN_ID = "id";
    
    public static final String COLUMN_TITLE = "title";
    
    public static final String COLUMN_SIZE = "size";
    
    public static final String COLUMN_PATH = "path";
    
    public static final String DATABASE_NAME = "Tempnewfile.db";
    
    /**
     * Assigned only in onCreate and null until then, so queries or deletes need onCreate to have
     * run.
     */
    private DatabaseHelper dbHelper;
    
    /**
     * Kept so release can close the same database the helper works on.
     */
    private AndroidDaoImpl androidDaoImpl;
    
    /**
     * 构造函数。
     * 
     * @param context Context
     */
    public TempNewFileDao(Context context)
    {
        // The database must be opened before onCreate, which wraps it in the helper and makes sure
        // the table exists.
        androidDaoImpl = new AndroidDaoImpl(context, DATABASE_NAME);
        onCreate(androidDaoImpl);
    }
    
    /**
     * 转换Cursor对象为FileItemNode。
     * 
     * @param cursor
     * @return a single FileItemNode.
     */
    private FileItemNode toFileItemNode(Cursor cursor)
    {
        FileItemNode fileItemNode = new FileItemNode();
        // Columns are looked up by name, so getColumnIndexOrThrow throws if the result lacks any
        // of the four columns.
        fileItemNode.setID(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        fileItemNode.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)));
        fileItemNode.setStorageUsed(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SIZE)));
        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PATH));
        // A NULL path column leaves the node's file unset rather than building a File from null.
        // insert stores NULL when the node has no file, so the two mirror each other.
        if (null != filePath)
        {
            fileItemNode.setFile(new File(filePath));
        }
        
        return fileItemNode;
    }
    
    /**
     *  删除所有记录。
     * 
     * @return true - 执行成功
     */
    public boolean delete()
    {
        String sql = "DELETE FROM " + TABLE_NAME;
        
        // Removes every row but keeps the table, so later inserts work without another onCreate
        // call.
        return dbHelper.delete(sql, null);
    }
    
    /**
     * 通过id删除对应记录。
     * 
     * @param id 标识
     * @return true - 执行成功
     */
    public boolean delete(String id)
    {
        // 转义单引号，防止SQL注入
        String safeId = (null == id) ? null : id.replace("'", "''");
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(TABLE_NAME);
        sb.append(" WHERE ");
        // With quotes doubled, an id such as a'b becomes the literal 'a''b'. A null id appends the
        // text null, so the WHERE compares against the string 'null' rather than SQL NULL.
        sb.append(COLUMN_ID).append(" = ").append("'").append(safeId).append("'");
        
        return dbHelper.delete(sb.toString(), null);
    }
    
    /**
     * 插入一条记录。
     * 
     * @param fileItem FileItemNode
     * @return true 操作成功
     */
    public synchronized boolean insert(FileItemNode fileItem)
    {
        // The table has no key or unique constraint, so this lookup is what keeps ids from
        // repeating. Because the method is synchronized, two concurrent insert calls on this
        // object cannot both pass the check.
        List<FileItemNode> items = queryById(fileItem.getID());
        if (!CollectionUtils.isEmpty(items))
        {
            log.warn("It is already existed. id: " + fileItem.getID());
            return false;
        }
        
        String filePath = null;
        if (null != fileItem.getFile())
        {
            filePath = fileItem.getFile().getPath();
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ").append(TABLE_NAME);
        sb.append(" (").append(COLUMN_ID).append(", ").append(COLUMN_TITLE).append(", ");
        sb.append(COLUMN_SIZE).append(", ").append(COLUMN_PATH).append(") VALUES");
        sb.append("(?, ?, ?, ?)");
        
        // Values are bound to the four placeholders instead of concatenated, so titles or paths
        // containing quotes need no escaping.
        Object[] args = new Object[]{fileItem.getID(), fileItem.getTitle(), fileItem.getStorageUsed(),
            filePath};
        
        return dbHelper.insert(sb.toString(), args);
    }
    
    /**
     * 创建数据库相关的内部资源。
     * 
     * @param androidDaoImpl AndroidDaoImpl
     */
    public void onCreate(AndroidDaoImpl androidDaoImpl)
    {
        // 创建DatabaseHelper
        dbHelper = new DatabaseHelper(androidDaoImpl);
        
        // 不存在表则创建
        if (!dbHelper.isExistTable(TABLE_NAME))
        {
            // Size is INTEGER to match the getLong read in toFileItemNode. The other columns are
            // TEXT and may hold NULL.
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
            sb.append(COLUMN_ID).append(" TEXT,");
            sb.append(COLUMN_TITLE).append(" TEXT,");
            sb.append(COLUMN_SIZE).append(" INTEGER,");
            sb.append(COLUMN_PATH).append(" TEXT");
            sb.append(");");
            
            dbHelper.execSQL(sb.toString());
        }
    }
    
    /**
     * 通过id查找对应被保存至数据库的记录。
     * 
     * @param id id
     * @return List<FileItemNode> or ArrayList
     */
    public List<FileItemNode> queryById(String id)
    {
        // 转义单引号，防止SQL注入
        String safeId = (null == id) ? null : id.replace("'", "''");
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ").append(TABLE_NAME);
        sb.append(" WHERE ");
        // Same quoting as delete(String): the id sits inside single quotes with embedded quotes
        // doubled.
        sb.append(COLUMN_ID).append(" = ").append("'").append(safeId).append("'");
        
        return dbHelper.query(sb.toString(), new RowCallback<Cursor, FileItemNode>()
        {
            @Override
            public FileItemNode createQueryObject(Cursor cursor)
            {
                // Each row of the result is turned into one FileItemNode by this callback.
                return toFileItemNode(cursor);
            }
        });
    }
    
    /**
     * 释放与本对象相关资源。
     */
    public void release()
    {        
        // Closes the database opened in the constructor. Nothing here reopens it afterwards.
        androidDaoImpl.close();
    }
}
