/*
 * Serializable snapshot of a transform's name and first value, copied from a Transform when
 * constructed and holding no reference to its node afterwards.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object;

import com.dortenia.mediacenter.common.util.CollectionUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 传输转换属性
 */
public class TransformItem implements Serializable
{
    /**
     * 类传递所使用的序列号
     */
    private static final long serialVersionUID = -451343299167933028L;
    /** 名称 */
    private String            name;
    /** 值 */
    private String            value;
    
    /**
     * 构造函数
     */
    public TransformItem ()
    {
        
    }

    /**
     * 获得传输转换特有名称
     * @return 特有名称
     */
    public String getTransformName ()
    {
        return name;
    }

    /**
     * 获得Transform值
     * @return Transform值
     */
    public String getTransformValue ()
    {
        return value;
    }

    /**
     * 构造函数
     * @param transform  转换表
     */
    public TransformItem ( Transform transform )
    {
        // Only the first value child is kept, so a transform with several values loses the rest.
        // With no values, value stays null.
        name = transform.getTransformName();
        List<TransformValue> transformValueList = transform.getTransformValueList();
        if ( CollectionUtils.isEmpty( transformValueList ) == false )
        {
            TransformValue transformValue = transformValueList.get( 0 );
            value = transformValue.getValue();
        }
    }
}
