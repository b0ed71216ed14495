/*
 * Stores per-transfer position ranges in a SQLite table whose transfer_id points at rows of the
 * transfer table. The constructor runs onCreate, which builds the DatabaseHelper that every other
 * method uses. On first use it also creates the table plus a trigger that removes a transfer's
 * progress rows when that transfer row is deleted. Rows are added with insert, read back per
 * transfer with query, advanced with updateCurrentPos and removed with delete.
 */
package com.dortenia.mediacenter.dlna.dmt.dao;

import android.database.Cursor;

import com.dortenia.mediacenter.common.database.DatabaseHelper;
import com.dortenia.mediacenter.common.database.RowCallback;
import com.dortenia.mediacenter.common.database.impl.AndroidDaoImpl;
import com.dortenia.mediacenter.dlna.dmt.model.TransferProgressItem;

import java.util.List;

public class TransferProgressDao
{
    public static final String COLUMN_CURRENT_POS = "current_pos";

    public static final String COLUMN_END_POS = "end_pos";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_START_POS = "start_pos";

    public static final String COLUMN_TRANSFER_ID = "transfer_id";

    public static final String TABLE_NAME = "transferprogress";

    /**
     * Assigned only in onCreate, which the constructor calls, so the helper exists before any
     * other method runs.
     */
    private DatabaseHelper dbHelper;

    public TransferProgressDao(AndroidDaoImpl daoImpl)
    {
        onCreate(daoImpl);
    }

    /**
     * Maps the cursor's current row into a new item by column name; getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is absent, so the cursor must come from a query over
     * this table's columns. Positions are read as long, ids as int.
     */
    private TransferProgressItem toTransferProgressItem(Cursor cursor)
    {
        TransferProgressItem progressItem = new TransferProgressItem();
        progressItem.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        progressItem.setTransferId(cursor.getInt(cursor
                .getColumnIndexOrThrow(COLUMN_TRANSFER_ID)));
        progressItem.setStartPos(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_START_POS)));
        progressItem.setCurrentPos(cursor.getLong(cursor
                .getColumnIndexOrThrow(COLUMN_CURRENT_POS)));
        progressItem.setEndPos(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_END_POS)));
        return progressItem;
    }
    
    /**
     * Deletes all progress records of the given transfer.
     * @param transferId
     * @return
     */
    public boolean delete(int transferId)
    {
        // transferId is an int, so building it into the SQL text adds only digits; no bind
        // arguments are passed.
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_TRANSFER_ID + " = " + transferId;
        return dbHelper.delete(sql, null);
    }
    
    /**
     * Inserts a progress record; the current position is never below the start position.
     * @param progressItem
     * @return
     */
    public boolean insert(TransferProgressItem progressItem)
    {
        // Clamps in place, so the caller's object changes too: start 100 with current 40 is
        // stored, and left, as current 100.
        if(progressItem.getCurrentPos() < progressItem.getStartPos())
        {
            progressItem.setCurrentPos(progressItem.getStartPos());
        }
        
        // Values must follow the column order of the statement below: transfer_id, start_pos,
        // current_pos, end_pos. id is left to AUTOINCREMENT and is not written back into
        // progressItem.
        Object[] objects = new Object[] {progressItem.getTransferId(), progressItem.getStartPos(),
                progressItem.getCurrentPos(), progressItem.getEndPos()};
        
        String sql = "INSERT INTO " + TABLE_NAME + " (" + COLUMN_TRANSFER_ID + ", "
                + COLUMN_START_POS + ", " + COLUMN_CURRENT_POS + ", " + COLUMN_END_POS + ") "
                + "VALUES" + "(?, " + "?, " + "?, " + "?)";
        
        return dbHelper.insert(sql, objects);
    }
    
    /**
     * Creates the table and the cascading delete trigger if the table does not exist.
     * @param daoImpl
     */
    public void onCreate(AndroidDaoImpl daoImpl)
    {
        dbHelper = new DatabaseHelper(daoImpl);
        // Table and trigger are created together only when the table is missing, so an existing
        // table is taken to already carry its trigger.
        if (!dbHelper.isExistTable(TABLE_NAME))
        {
            String sql = "CREATE TABLE "
                    + TABLE_NAME
                    + " ("
                    + (COLUMN_ID + " INTEGER PRIMARY KEY " + "AUTOINCREMENT,")
                    + (COLUMN_TRANSFER_ID + " INTEGER,")
                    + (COLUMN_START_POS + " INTEGER,")
                    + (COLUMN_CURRENT_POS + " INTEGER,") 
                    + (COLUMN_END_POS + " INTEGER" + ");");
            
            dbHelper.execSQL(sql);
            
            // Fires before each row delete on the transfer table and removes the rows here whose
            // transfer_id equals the deleted row's id. Deleting transfers, including the age and
            // count trimming done elsewhere, therefore also drops their progress.
            String triggerSql = "CREATE TRIGGER FK_TRANSFER_ID"
                    + " BEFORE DELETE ON transfer"
                    + " FOR EACH ROW BEGIN  DELETE FROM " +TABLE_NAME+ " WHERE " 
                    + COLUMN_TRANSFER_ID + " = OLD.id; END ";
            
            dbHelper.execSQL(triggerSql);
        }
    }

    /**
     * Queries all progress records of the given transfer.
     * @param transferId
     * @return
     */
    public List<TransferProgressItem> query(int transferId)
    {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TRANSFER_ID + " = " + transferId;
        // The callback turns each result row into one item through toTransferProgressItem.
        return dbHelper.query(sql, new RowCallback<Cursor, TransferProgressItem>() {

            @Override
            public TransferProgressItem createQueryObject(Cursor result)
            {
                TransferProgressItem progressItem = toTransferProgressItem(result);
                return progressItem;
            }
        });
    }
    
    /**
     * Updates the current position of the progress record with the given id.
     * @param id
     * @param currentPos
     * @return
     */
    public boolean updateCurrentPos(int id, long currentPos)
    {
        // Bind order matches the placeholders: currentPos for current_pos, then id for the WHERE
        // clause.
        Object[] objects = new Object[]{currentPos, id};
        String sql = "UPDATE " + TABLE_NAME + " SET " + COLUMN_CURRENT_POS + " = ? WHERE " + COLUMN_ID + " = ? ";
        return dbHelper.update(sql, objects);
    }

}
