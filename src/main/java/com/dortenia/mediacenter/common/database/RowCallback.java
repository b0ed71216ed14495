package com.dortenia.mediacenter.common.database;

import java.sql.SQLException;

/**
 * 记录处理器：把查询结果的当前行转为一个对象
 * 
 * @param <S> the row source, an Android Cursor or a JDBC ResultSet
 * @param <T> the object made from one row
 */
public interface RowCallback<S, T>
{
    /**
     * Called once per row with the source positioned on that row; it must not move the source.
     */
    T createQueryObject(S source) throws SQLException;
}
