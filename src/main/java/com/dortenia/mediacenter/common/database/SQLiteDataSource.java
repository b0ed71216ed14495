/*
 * Sets up a DriverManager-based data source for SQLite, loading its driver class and starting with
 * an in-memory database URL.
 */
package com.dortenia.mediacenter.common.database;

/**
 * SQLite数据源
 */
public final class SQLiteDataSource extends DriverManagerDataSource
{
    
    /**
     * 默认构造方法
     */
    public SQLiteDataSource()
    {
        // Throws IllegalStateException here if the driver class cannot be loaded.
        this.setDriverClassName("SQLite.JDBCDriver");
        setMemoryDatabase();
    }
    
    /**
     * 使用内存做为数据库
     */
    private void setMemoryDatabase()
    {
        this.setUrl("jdbc:sqlite:/:memory:");
    }
    
    /**
     * 制定数据库名称
     * 
     * @param databaseName databaseName
     */
    public void setDatabaseName(String databaseName)
    {
        this.setUrl("jdbc:sqlite:/" + databaseName);
    }
    
}
