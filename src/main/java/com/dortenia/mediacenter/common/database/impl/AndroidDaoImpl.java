/*
 * Runs SQL against an Android SQLite database obtained from an AndroidDatabase, behind the BaseDao
 * operations. Writes (insert, update, delete and their SQLBuilder variants) all funnel into the
 * synchronized execSQL, which wraps each statement in its own transaction and turns success into 1
 * and any exception into 0. Reads funnel into query(String, Object[], RowCallback), which binds
 * arguments through a cursor factory and hands each row to a RowCallback. With autoClose set, each
 * operation that opens the database closes it when done; otherwise the handle stays open until
 * close(). Statement failures are caught rather than thrown, so callers see 0, false or partial
 * results.
 */
package com.dortenia.mediacenter.common.database.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQuery;

import com.dortenia.mediacenter.common.database.BaseDao;
import com.dortenia.mediacenter.common.database.RowCallback;
import com.dortenia.mediacenter.common.database.SQLBuilder;
import com.dortenia.mediacenter.common.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AndroidDaoImpl extends BaseDao {
    /**
     * Source of the readable and writable SQLiteDatabase handles, shared by every call on this
     * instance.
     */
    private AndroidDatabase mAndroidDatabase;

    /**
     * When true, each operation closes the database it obtained in its finally block; when false
     * the handle is left open until close() is called.
     */
    private boolean autoClose;

    /**
     * Defaults autoClose to true, so each call closes its database when it finishes.
     */
    public AndroidDaoImpl(Context context, String databasePath) {
        mAndroidDatabase = new AndroidDatabase(context, databasePath);
        autoClose = true;
    }

    public AndroidDaoImpl(Context context, String databasePath, boolean autoClose) {
        mAndroidDatabase = new AndroidDatabase(context, databasePath);
        this.autoClose = autoClose;
    }

    /**
     * Matters mainly when autoClose is false, because the operations then leave the database open.
     */
    public void close() {
        mAndroidDatabase.close();
    }

    @Override
    public boolean delete(SQLBuilder sqlBuilder) throws SQLException {
        // The builder's argument list is flattened into an array; the result is true when execSQL
        // reports 1.
        return delete(sqlBuilder.getSql(), sqlBuilder.getArguments().toArray());
    }

    @Override
    public int execSQL(String execSQL) throws SQLException {
        // execSQL turns the null arguments into an empty array before running the statement.
        return execSQL(execSQL, null);
    }

    @Override
    public int getColumnCount(String table) throws SQLException {
        // A name that StringUtils.isEmptyObj reports as empty gives 0 without opening the
        // database.
        if (StringUtils.isEmptyObj(table)) {
            return 0;
        }
        Cursor cursor = null;
        SQLiteDatabase database = null;
        int columnCount = 0;
        try {
            database = mAndroidDatabase.getReadableDatabase();
            // The cursor knows its columns even when the table has no rows. The trimmed name is
            // concatenated rather than bound, because SQL does not accept a table name as a
            // parameter.
            cursor = database.rawQuery("select * from " + table.trim(), null);
            columnCount = cursor.getColumnCount();
        } catch (Exception e) {
            // errors yield the count read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor is closed first because it reads through the database handle.
            if (autoClose && database != null) {
                database.close();
            }
        }
        return columnCount;
    }

    @Override
    public boolean insert(SQLBuilder sqlBuilder) throws SQLException {
        return insert(sqlBuilder.getSql(), sqlBuilder.getArguments().toArray());
    }

    @Override
    public boolean isExistTable(String table) throws SQLException {
        if (StringUtils.isEmptyObj(table)) {
            return false;
        }
        Cursor cursor = null;
        SQLiteDatabase database = null;
        boolean reval = false;
        StringBuilder selectSQL = new StringBuilder();
        // sqlite_master holds one row per schema object, so this count is 0 when no table has the
        // given name.
        selectSQL.append("select count(*) as c from sqlite_master where type ='table' and name = ? ");
        try {
            database = mAndroidDatabase.getReadableDatabase();
            // The name is trimmed and bound as a parameter, so " songs " is looked up as "songs".
            cursor = database.rawQuery(selectSQL.toString(), new String[] { table.trim() });
            // A count(*) query returns a single row, and its first column holds the count.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    reval = true;
                }
            }
        } catch (Exception e) {
            // errors are reported as a missing table
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (autoClose && database != null) {
                database.close();
            }
        }
        return reval;
    }

    @Override
    public List query(String query) throws SQLException {
        return query(query, new DefaultCursorRowCallback());
    }

    @Override
    public boolean update(SQLBuilder sqlBuilder) throws SQLException {
        return update(sqlBuilder.getSql(), sqlBuilder.getArguments().toArray());
    }

    @Override
    public int[] batchUpdate(String sql, List<Object[]> args) throws SQLException {
        return null;
    }

    @Override
    public int[] batchUpdate(List<SQLBuilder> sqlBuilders) throws SQLException {
        return null;
    }

    @Override
    public synchronized int execSQL(String execSQL, Object[] args) throws SQLException {
        SQLiteDatabase database = null;
        try {
            if (args == null) {
                args = new Object[0];
            }
            database = mAndroidDatabase.getWritableDatabase();
            // setTransactionSuccessful is reached only when execSQL does not throw, so
            // endTransaction commits on success and rolls back otherwise.
            database.beginTransaction();
            try {
                database.execSQL(execSQL, args);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // Returns 1 however many rows changed; an UPDATE that matches no rows still gives 1,
            // and update() then returns true.
            return 1;
        } catch (Exception e) {
            // Any exception, including one from getWritableDatabase, yields 0, which delete,
            // insert and update turn into false.
            return 0;
        } finally {
            if (autoClose && database != null) {
                // A failure on close is only printed, so the 0 or 1 result computed above is still
                // returned.
                try {
                    database.close();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean delete(String sql, Object[] args) throws SQLException {
        // true means the statement ran without an exception, not that any row was removed.
        return execSQL(sql, args) != 0;
    }

    @Override
    public boolean insert(String sql, Object[] args) throws SQLException {
        return execSQL(sql, args) != 0;
    }

    @Override
    public List query(SQLBuilder sqlBuilder) throws SQLException {
        String sql = sqlBuilder.getSql();
        // The builder's own callback maps the rows, not DefaultCursorRowCallback.
        RowCallback rowCallback = sqlBuilder.getRowCallback();
        return query(sql, sqlBuilder.getArguments().toArray(), rowCallback);
    }

    @Override
    public boolean update(String sql, Object[] args) throws SQLException {
        return execSQL(sql, args) != 0;
    }

    @Override
    public List query(String query, RowCallback rowCallback) throws SQLException {
        // Null arguments mean nothing is bound in the cursor factory.
        return query(query, null, rowCallback);
    }

    @Override
    public List query(String query, Object[] args) throws SQLException {
        return query(query, args, new DefaultCursorRowCallback());
    }

    @Override
    public List query(String query, Object[] args, RowCallback rowCallback) throws SQLException {
        List results = new ArrayList();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = mAndroidDatabase.getReadableDatabase();
            // Arguments are bound as strings, so each argument goes through String.valueOf. Null
            // entries stay null in the array and are bound as SQL NULL.
            String[] stringArgs = null;
            if (args != null) {
                stringArgs = new String[args.length];
                for (int i = 0; i < args.length; i++) {
                    if (args[i] != null) {
                        stringArgs[i] = String.valueOf(args[i]);
                    }
                }
            }
            final String[] bindArgs = stringArgs;
            // Binding happens inside the factory, which is why rawQueryWithFactory receives null
            // selection arguments. SQLite parameter indexes start at 1, so for {5, null} the
            // factory binds "5" at 1 and NULL at 2.
            cursor = database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
                        String editTable, SQLiteQuery sqlQuery) {
                    if (bindArgs != null) {
                        for (int i = 0; i < bindArgs.length; i++) {
                            if (bindArgs[i] == null) {
                                sqlQuery.bindNull(i + 1);
                            } else {
                                sqlQuery.bindString(i + 1, bindArgs[i]);
                            }
                        }
                    }
                    return new SQLiteCursor(masterQuery, editTable, sqlQuery);
                }
            }, query, null, null);
            // Each row is mapped by the callback in cursor order and appended to results.
            while (cursor.moveToNext()) {
                Object object = rowCallback.createQueryObject(cursor);
                results.add(object);
            }
        } catch (Exception e) {
            // errors yield the rows read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (autoClose && database != null) {
                try {
                    database.close();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }
        // The list is never null; an error before the first row gives an empty list.
        return results;
    }
}
