package com.dortenia.mediacenter.common.database.impl;

import com.dortenia.mediacenter.common.database.RowCallback;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps the result set's current row to a Map from column label to the driver's value, in column
 * order.
 */
public class DefaultRowCallback implements RowCallback<ResultSet, Map<String, Object>>
{
    @Override
    public Map<String, Object> createQueryObject(ResultSet resultSet) throws SQLException
    {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = metaData.getColumnCount();
        for (int i = 1; i <= columnCount; i++)
        {
            row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
        }
        return row;
    }
}
