package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object;

import com.dortenia.mediacenter.core.xml.Node;

/**
 * 转换值节点
 */
public class TransformValue
{
    public static final String ELEM_NAME = "value";
    
    /**
     * The attribute written by setIndex is "index", even though the constant is named ATTR_NAME.
     */
    public static final String ATTR_NAME = "index";

    private Node               valueNode = null;
    
    /**
     * 构造函数
     */
    public TransformValue ()
    {
        valueNode = new Node( ELEM_NAME );
    }

    /**
     * 判定是否为转换值节点
     * @param transformValueNode 转换值节点
     * @return 如果是节点返回true；不是节点返回false
     */
    public static boolean isTransformValueNode ( Node transformValueNode )
    {
        // Matching is by element name "value" only.
        return ELEM_NAME.equals( transformValueNode.getName() );
    }

    /**
     * 构造函数
     * @param node 值节点
     */
    public TransformValue ( Node node )
    {
        // The node is wrapped by reference, so the setters change it in place.
        valueNode = node;
    }

    /**
     * 获得值
     * @return 节点的值
     */
    public String getValue ()
    {
        return valueNode.getValue();
    }
    
    /**
     * 获得值节点
     * @return 值节点
     */
    public Node getValueNode ()
    {
        return valueNode;
    }
    
    /**
     * 设置索引值 
     * @param strIndex 字符型的索引值
     */
    public void setIndex ( String strIndex )
    {
        valueNode.setAttribute( ATTR_NAME, strIndex );
    }
    
    /**
     * 设置值
     * @param value 字符型的值
     */
    public void setValue ( String value )
    {
        valueNode.setValue( value );
    }
    
    /**
     * 设置值节点
     * @param node 值节点
     */
    public void setValueNode ( Node node )
    {
        valueNode = node;
    }

    @Override
    public String toString ()
    {
        return valueNode.toString();
    }

    /**
     * 设置值
     * @param value 值
     */
    public void setValue ( int value )
    {
        valueNode.setValue( value );
    }
}
