package com.dortenia.mediacenter.common.database;

import java.sql.SQLException;
import java.util.List;

/**
 * 数据访问基类：AndroidDaoImpl(Android SQLite)和CommonDaoImpl(JDBC)的共同接口
 * 
 * The query methods return one object per row, in the order the database gives them; without a
 * RowCallback each row is a Map from column name to value.
 */
public abstract class BaseDao
{
    public abstract int[] batchUpdate(String sql, List<Object[]> args) throws SQLException;
    
    public abstract int[] batchUpdate(List<SQLBuilder> sqlBuilders) throws SQLException;
    
    public abstract boolean delete(SQLBuilder sqlBuilder) throws SQLException;
    
    public abstract boolean delete(String sql, Object[] args) throws SQLException;
    
    public abstract int execSQL(String execSQL) throws SQLException;
    
    public abstract int execSQL(String execSQL, Object[] args) throws SQLException;
    
    public abstract int getColumnCount(String table) throws SQLException;
    
    public abstract boolean insert(SQLBuilder sqlBuilder) throws SQLException;
    
    public abstract boolean insert(String sql, Object[] args) throws SQLException;
    
    public abstract boolean isExistTable(String table) throws SQLException;
    
    public abstract List query(String query) throws SQLException;
    
    /**
     * Runs the builder's SQL with its arguments and its row callback.
     */
    public List query(SQLBuilder sqlBuilder) throws SQLException
    {
        return query(sqlBuilder.getSql(), sqlBuilder.getArguments().toArray(),
            sqlBuilder.getRowCallback());
    }
    
    public abstract List query(String query, Object[] args) throws SQLException;
    
    public abstract List query(String query, RowCallback rowCallback) throws SQLException;
    
    public abstract List query(String query, Object[] args, RowCallback rowCallback)
        throws SQLException;
    
    public abstract boolean update(SQLBuilder sqlBuilder) throws SQLException;
    
    public abstract boolean update(String sql, Object[] args) throws SQLException;
}
