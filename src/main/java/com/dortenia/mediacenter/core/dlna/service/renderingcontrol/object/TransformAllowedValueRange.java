/*
 * Extends the allowed value range with inactiveValue, unit and scale attributes stored on the
 * range node, and checks candidate values against its minimum and maximum as integers.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object;

import com.dortenia.mediacenter.core.upnp.AllowedValueRange;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * 关联Transform的允许使用的值范围
 * AllowedValueRange的继承类
 */
public class TransformAllowedValueRange extends AllowedValueRange
{
    public static final String INACTIVEVALUE = "inactiveValue";
    
    public static final String UNIT          = "unit";
    
    public static final String SCALE         = "scale";
    
    /**
     * 构造函数
     * @param node 值范围节点
     */
    public TransformAllowedValueRange (Node node)
    {
        super( node );
    }

    /**
     * 构造函数
     */
    public TransformAllowedValueRange ()
    {
    }

    /**
     * 获得Transform值域关联的非激活值
     * @return 非激活值
     */
    public String getInactiveValue ()
    {
        // Each getter reads the same attribute name its setter writes, on the node held by the
        // superclass.
        return getAllowedValueRangeNode().getAttributeValue( INACTIVEVALUE );
    }

    /**
     * 获得Transform值域关联的scale
     * @return scale
     */
    public String getScale ()
    {
        return getAllowedValueRangeNode().getAttributeValue( SCALE );
    }

    /**
     * 获得Transform值域关联的单位
     * @return 单位
     */
    public String getUnit ()
    {
        return getAllowedValueRangeNode().getAttributeValue( UNIT );
    }

    /**
     * 判定是否为允许值
     * @param strValue 字符值
     * @return 如果为允许的，返回true;否则返回false。
     */
    public boolean isAllowed (String strValue)
    {
        try
        {
            // All three strings are parsed as decimal ints and the bounds are inclusive: with
            // minimum "0" and maximum "100", "100" passes and "101" fails. A value such as "1.5",
            // a null string or a non-numeric bound throws NumberFormatException, which the catch
            // turns into false.
            int minValue = Integer.parseInt( getMinimum() );
            int maxValue = Integer.parseInt( getMaximum() );
            int value = Integer.parseInt( strValue );
            if ( value >= minValue && value <= maxValue )
            {
                return true;
            }
        }
        catch ( Exception e )
        {
            return false;
        }
        return false;
    }
    
    /**
     * 设置非激活值
     * @param value 值
     */
    public void setInactiveValue (String value)
    {
        getAllowedValueRangeNode().setAttribute( INACTIVEVALUE, value );
    }
    
    /**
     * 设置scale
     * @param value 值
     */
    public void setScale (String value)
    {
        getAllowedValueRangeNode().setAttribute( SCALE, value );
    }
    
    /**
     * 设置单位
     * @param value 值
     */
    public void setUnit (String value)
    {
        getAllowedValueRangeNode().setAttribute( UNIT, value );
    }
}
