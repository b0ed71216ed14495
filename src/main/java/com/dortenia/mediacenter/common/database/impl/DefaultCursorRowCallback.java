package com.dortenia.mediacenter.common.database.impl;

import android.database.Cursor;

import com.dortenia.mediacenter.common.database.RowCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps the cursor's current row to a Map from column name to value, in column order. INTEGER
 * columns give a Long, FLOAT a Double, TEXT a String, BLOB a byte[] and NULL a null value.
 */
public class DefaultCursorRowCallback implements RowCallback<Cursor, Map<String, Object>>
{
    @Override
    public Map<String, Object> createQueryObject(Cursor cursor)
    {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++)
        {
            Object value;
            switch (cursor.getType(i))
            {
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = cursor.getBlob(i);
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    value = null;
                    break;
                default:
                    value = cursor.getString(i);
                    break;
            }
            row.put(cursor.getColumnName(i), value);
        }
        return row;
    }
}
