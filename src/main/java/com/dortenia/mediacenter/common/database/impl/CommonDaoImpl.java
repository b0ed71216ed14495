/*
 * Serves the BaseDao operations over JDBC. Writes funnel into execSQL(String, Object[]), which
 * binds arguments with setObject and returns the executeUpdate row count, so delete, insert and
 * update report true only when at least one row changed. Reads go through a PreparedStatement, or
 * through a plain Statement when no argument array is given, and map each row with a RowCallback.
 * Batch updates switch off auto-commit and commit once after the whole batch has run.
 */
package com.dortenia.mediacenter.common.database.impl;

import com.dortenia.mediacenter.common.database.BaseDao;
import com.dortenia.mediacenter.common.database.RowCallback;
import com.dortenia.mediacenter.common.database.SQLBuilder;
import com.dortenia.mediacenter.common.database.Session;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * JDBC-backed DAO. Every call opens its own Session connection and releases it through closeQuery,
 * also when the statement fails. SQLExceptions propagate to the caller.
 */
public class CommonDaoImpl extends BaseDao {
    /**
     * Releases resources in the reverse of acquisition order: result set, then statement, then the
     * session's connection. Nulls are skipped, so a caller passes null for anything it did not
     * create.
     */
    private void closeQuery(ResultSet resultSet, Statement statement, Session session)
            throws SQLException {
        if (resultSet != null) {
            resultSet.close();
        }
        if (statement != null) {
            statement.close();
        }
        if (session != null) {
            session.close();
        }
    }

    @Override
    public int[] batchUpdate(String sql, List<Object[]> args) throws SQLException {
        Session session = new Session();
        Connection connection = session.openConnection();
        // With auto-commit off, the entries take effect together at the commit below.
        connection.setAutoCommit(false);

        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = connection.prepareStatement(sql);
            // A null list runs an empty batch; each Object[] becomes one batch entry.
            if (args != null) {
                for (Object[] objArray : args) {
                    for (int i = 0; i < objArray.length; i++) {
                        // JDBC parameter indexes start at 1
                        preparedStatement.setObject(i + 1, objArray[i]);
                    }
                    preparedStatement.addBatch();
                }
            }

            // Holds one update count per entry, in the order of args.
            int[] batchUpdate = preparedStatement.executeBatch();
            connection.commit();
            return batchUpdate;
        } catch (SQLException e) {
            // A failed entry undoes the whole batch and gives the connection its auto-commit back.
            session.rollbackTransaction();
            throw e;
        } finally {
            closeQuery(null, preparedStatement, session);
        }
    }

    @Override
    public boolean delete(SQLBuilder sqlBuilder) throws SQLException {
        return delete(sqlBuilder.getSql(), sqlBuilder.getArguments().toArray());
    }

    @Override
    public int execSQL(String execSQL) throws SQLException {
        return execSQL(execSQL, null);
    }

    @Override
    public int getColumnCount(String table) throws SQLException {
        Session session = new Session();
        Connection connection = session.openConnection();

        DatabaseMetaData metaData = connection.getMetaData();
        // getColumns gives one row per column of the table
        ResultSet resultSet = metaData.getColumns(null, null, table, null);
        int count = 0;
        while (resultSet.next()) {
            count++;
        }
        // The result set is closed only after the columns have been counted.
        closeQuery(resultSet, null, session);

        return count;
    }

    @Override
    public boolean insert(SQLBuilder sqlBuilder) throws SQLException {
        return insert(sqlBuilder.getSql(), sqlBuilder.getArguments().toArray());
    }

    @Override
    public boolean isExistTable(String table) throws SQLException {
        Session session = new Session();
        Connection connection = session.openConnection();
        DatabaseMetaData metaData = connection.getMetaData();
        ResultSet resultSet = metaData.getTables(null, null, table, null);
        // true when the metadata lists at least one table matching the name pattern.
        boolean next = resultSet.next();
        closeQuery(resultSet, null, session);
        return next;
    }

    @Override
    public List query(String query) throws SQLException {
        return query(query, new DefaultRowCallback());
    }

    @Override
    public boolean update(SQLBuilder sqlBuilder) throws SQLException {
        return update(sqlBuilder.getSql(), sqlBuilder.getArguments().toArray());
    }

    @Override
    public int execSQL(String execSQL, Object[] args) throws SQLException {
        Session session = new Session();
        Connection connection = session.openConnection();

        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = connection.prepareStatement(execSQL);
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    preparedStatement.setObject(i + 1, args[i]);
                }
            }

            // Returns the affected row count: a DELETE that removes 3 rows returns 3 and delete()
            // gives true, while one that matches nothing returns 0 and delete() gives false.
            return preparedStatement.executeUpdate();
        } finally {
            closeQuery(null, preparedStatement, session);
        }
    }

    @Override
    public boolean delete(String sql, Object[] args) throws SQLException {
        return execSQL(sql, args) != 0;
    }

    @Override
    public boolean insert(String sql, Object[] args) throws SQLException {
        return execSQL(sql, args) != 0;
    }

    @Override
    public List query(String query, Object[] args) throws SQLException {
        return query(query, args, new DefaultRowCallback());
    }

    @Override
    public boolean update(String sql, Object[] args) throws SQLException {
        return execSQL(sql, args) != 0;
    }

    @Override
    public List query(String query, Object[] args, RowCallback rowCallback) throws SQLException {
        Session session = new Session();
        Connection connection = session.openConnection();

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement(query);
            // Each element of args is bound in order at its 1-based index.
            for (int i = 0; i < args.length; i++) {
                preparedStatement.setObject(i + 1, args[i]);
            }

            resultSet = preparedStatement.executeQuery();
            List results = new ArrayList();
            while (resultSet.next()) {
                Object object = rowCallback.createQueryObject(resultSet);
                results.add(object);
            }
            return results;
        } finally {
            // Runs even when the callback throws, so the connection is released before the
            // exception propagates.
            closeQuery(resultSet, preparedStatement, session);
        }
    }

    @Override
    public int[] batchUpdate(List<SQLBuilder> sqlBuilders) throws SQLException {
        List<Object[]> args = new ArrayList<Object[]>();
        String sql = null;
        // Only the last builder's SQL is kept, and every builder's arguments become one entry of a
        // single batch against it; three builders carrying the same INSERT text give one statement
        // with three entries.
        for (SQLBuilder builder : sqlBuilders) {
            sql = builder.getSql();
            args.add(builder.getArguments().toArray());
        }
        return batchUpdate(sql, args);
    }

    @Override
    public List query(String query, RowCallback rowCallback) throws SQLException {
        Session session = new Session();
        Connection connection = session.openConnection();
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            // A plain Statement binds nothing, so the query text runs exactly as given.
            statement = connection.createStatement();

            resultSet = statement.executeQuery(query);
            List results = new ArrayList();
            while (resultSet.next()) {
                Object object = rowCallback.createQueryObject(resultSet);
                results.add(object);
            }
            return results;
        } finally {
            closeQuery(resultSet, statement, session);
        }
    }
}
