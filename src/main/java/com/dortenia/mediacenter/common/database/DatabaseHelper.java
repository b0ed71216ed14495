/*
 * Runs SQL through a BaseDao and turns every SQLException into a log entry plus a fallback value,
 * so callers never see that checked exception. On failure the list and array methods return null,
 * the boolean methods return false and the int methods return 0. A caller that must tell a failure
 * from an empty or zero result cannot do so from the return value alone. Only SQLException is
 * caught, so runtime exceptions from the DAO still reach the caller.
 */
package com.dortenia.mediacenter.common.database;

import com.dortenia.mediacenter.common.database.impl.CommonDaoImpl;
import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper
{
    /**
     * Each failure is logged at error level with the cause attached, and that log entry is the
     * only trace of it.
     */
    private Log logger = LogFactory.getLog(DatabaseHelper.class);
    
    private BaseDao baseDao = null;
    
    /**
     * The default DAO is CommonDaoImpl.
     */
    public DatabaseHelper()
    {
        super();
        baseDao = new CommonDaoImpl();
    }
    
    /**
     * The DAO is not checked, so a null one only fails later, with a NullPointerException on the
     * first call.
     */
    public DatabaseHelper(BaseDao baseDao)
    {
        super();
        this.baseDao = baseDao;
    }
    
    /**
     * Returns the DAO's per-statement counts, or null if the batch raised SQLException.
     */
    public int[] batchUpdate(List<SQLBuilder> list)
    {
        int[] effect = null;
        try
        {
            effect = this.baseDao.batchUpdate(list);
        }
        catch(SQLException e)
        {
            logger.error("Call batchUpdate error", e);
        }
        return effect;
    }
    
    /**
     * Runs one SQL statement once for each Object[] in params; returns null on SQLException.
     */
    public int[] batchUpdate(String sql, List<Object[]> params)
    {
        int[] effect = null;
        try
        {
            effect = this.baseDao.batchUpdate(sql, params);
        }
        catch(SQLException e)
        {
            logger.error("Call batchUpdate error", e);
        }
        return effect;
    }
    
    /**
     * False means either that the DAO reported false or that SQLException was caught.
     */
    public boolean delete(SQLBuilder sqlBuilder)
    {
        boolean result = false;
        try
        {
            result = this.baseDao.delete(sqlBuilder);
        }
        catch(SQLException e)
        {
            logger.error("Call delete error", e);
        }
        return result;
    }
    
    public boolean delete(String sql, Object[] args)
    {
        boolean result = false;
        try
        {
            result = this.baseDao.delete(sql, args);
        }
        catch(SQLException e)
        {
            logger.error("Call delete error", e);
        }
        return result;
    }
    
    /**
     * Returns 0 on SQLException, the same value as a statement that touched no rows.
     */
    public int execSQL(String sql)
    {
        int effect = 0;
        try
        {
            effect = this.baseDao.execSQL(sql);
        }
        catch(SQLException e)
        {
            logger.error("Call execSQL error", e);
        }
        return effect;
    }
    
    public int execSQL(String sql, Object[] args)
    {
        int effect = 0;
        try
        {
            effect = this.baseDao.execSQL(sql, args);
        }
        catch(SQLException e)
        {
            logger.error("Call execSQL error", e);
        }
        return effect;
    }
    
    /**
     * Returns from inside the try, so the 0 below is reached only when SQLException was caught.
     */
    public int getColumnCount(String tableName)
    {
        try
        {
            return this.baseDao.getColumnCount(tableName);
        }
        catch(SQLException e)
        {
            logger.error("Call getColumnCount error", e);
        }
        return 0;
    }
    
    public boolean insert(SQLBuilder sqlBuilder)
    {
        boolean result = false;
        try
        {
            result = this.baseDao.insert(sqlBuilder);
        }
        catch(SQLException e)
        {
            logger.error("Call insert error", e);
        }
        return result;
    }
    
    public boolean insert(String sql, Object[] args)
    {
        boolean result = false;
        try
        {
            result = this.baseDao.insert(sql, args);
        }
        catch(SQLException e)
        {
            logger.error("Call insert error", e);
        }
        return result;
    }
    
    /**
     * A lookup that fails reads as false, the same as a table that does not exist.
     */
    public boolean isExistTable(String tableName)
    {
        boolean result = false;
        try
        {
            result = this.baseDao.isExistTable(tableName);
        }
        catch(SQLException e)
        {
            logger.error("Call isExistTable error", e);
        }
        return result;
    }
    
    /**
     * Null means the query failed; any list the DAO returns, empty or not, is passed through
     * unchanged.
     */
    public List query(SQLBuilder sqlBuilder)
    {
        List result = null;
        try
        {
            result = this.baseDao.query(sqlBuilder);
        }
        catch(SQLException e)
        {
            logger.error("Call query error", e);
        }
        return result;
    }
    
    public List query(String sql)
    {
        List result = null;
        try
        {
            result = this.baseDao.query(sql);
        }
        catch(SQLException e)
        {
            logger.error("Call query error", e);
        }
        return result;
    }
    
    public List query(String sql, Object[] args)
    {
        List result = null;
        try
        {
            result = this.baseDao.query(sql, args);
        }
        catch(SQLException e)
        {
            logger.error("Call query error", e);
        }
        return result;
    }
    
    /**
     * The RowCallback is passed straight to the DAO, which decides how each row becomes a list
     * element.
     */
    public List query(String sql, Object[] args, RowCallback rowCallback)
    {
        List result = null;
        try
        {
            result = this.baseDao.query(sql, args, rowCallback);
        }
        catch(SQLException e)
        {
            logger.error("Call query error", e);
        }
        return result;
    }
    
    public List query(String sql, RowCallback rowCallback)
    {
        List result = null;
        try
        {
            result = this.baseDao.query(sql, rowCallback);
        }
        catch(SQLException e)
        {
            logger.error("Call query error", e);
        }
        return result;
    }
    
    /**
     * Same fallback as insert and delete: false on SQLException.
     */
    public boolean update(SQLBuilder sqlBuilder)
    {
        boolean result = false;
        try
        {
            result = this.baseDao.update(sqlBuilder);
        }
        catch(SQLException e)
        {
            logger.error("Call update error", e);
        }
        return result;
    }
    
    public boolean update(String sql, Object[] args)
    {
        boolean result = false;
        try
        {
            result = this.baseDao.update(sql, args);
        }
        catch(SQLException e)
        {
            logger.error("Call update error", e);
        }
        return result;
    }
    
}
