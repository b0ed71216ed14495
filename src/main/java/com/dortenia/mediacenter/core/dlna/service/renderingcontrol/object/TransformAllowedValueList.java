/*
 * Wraps an allowedValueList element whose children are allowed values and whose inactiveValue,
 * unit and scale attributes describe them. Values come in from a string array, a List of
 * AllowedValue or an existing node, and the getters and isAllowed read the children back on each
 * call. All edits act on the wrapped node, which setAllowedValueListNode can swap for another.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object;

import com.dortenia.mediacenter.core.upnp.AllowedValue;
import com.dortenia.mediacenter.core.xml.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * TransformAllowedValueList
 * 为允许的转换值提供服务
 */
public class TransformAllowedValueList
{
    private static final long serialVersionUID = 1L;
    
    /**
     * These are attribute names read and written on the list element itself, not on its children.
     */
    public static final String INACTIVEVALUE = "inactiveValue";
    
    public static final String UNIT          = "unit";
    
    public static final String SCALE         = "scale";
    
    private Node           allowedValueListNode;
    
    /**
     * 构造函数
     */
    public TransformAllowedValueList ()
    {
        allowedValueListNode = new Node( "allowedValueList" );
    }
    
    /**
     * 构造函数
     * @param allowedValueStringArray 允许值字符数组
     */
    public TransformAllowedValueList (String[] allowedValueStringArray)
    {
        allowedValueListNode = new Node( "allowedValueList" );
        // Each string becomes an AllowedValue whose node is appended in array order. An empty
        // array gives an empty list, and a null array throws NullPointerException.
        for ( int n = 0; n < allowedValueStringArray.length; n++ )
        {
            AllowedValue allowedValue = new AllowedValue( allowedValueStringArray[n] );
            Node allowedValueNode = allowedValue.getAllowedValueNode();
            allowedValueListNode.addNode( allowedValueNode );
        }
    }

    /**
     * 构造函数
     *     @param node 允许值列表中的节点
     */
    public TransformAllowedValueList (Node node)
    {
        allowedValueListNode = node;
    }

    /**
     * 获得允许值列值
     *     @return 列表
     */
    public List<AllowedValue> getAllowedValueList ()
    {
    
        List<AllowedValue> allowedValueList = new ArrayList<AllowedValue>();
        int nodeCount = allowedValueListNode.getNNodes();
        // Every child is wrapped without checking its element name. The returned ArrayList is new
        // on each call, so adding to it does not change the node.
        for ( int i = 0; i < nodeCount; i++ )
        {
            Node allowedValueNode = allowedValueListNode.getNode( i );
            AllowedValue allowedValue = new AllowedValue( allowedValueNode );
            allowedValueList.add( allowedValue );
        }
        return allowedValueList;
    }

    /**
     * 得到允许值节点
     *     @return 节点
     */
    public Node getAllowedValueListNode ()
    {
        return allowedValueListNode;
    }

    /**
     * 获得非活动值
     *     @return 非活动值
     */
    public String getInactiveValue ()
    {
        return getAllowedValueListNode().getAttributeValue( INACTIVEVALUE );
    }
    
    /**
     * 获得 SCALE
     *     @return SCALE
     */
    public String getScale ()
    {
        return getAllowedValueListNode().getAttributeValue( SCALE );
    }
    
    /**
     * 获得单位
     *     @return 单位
     */
    public String getUnit ()
    {
        return getAllowedValueListNode().getAttributeValue( UNIT );
    }

    /**
     * 判断是否允许存在
     *     @param value 传入值
     *     @return 结果
     */
    public boolean isAllowed (String value)
    {
        // A linear scan compares each child's text with the argument, case-sensitively. For
        // example, children "0", "50" and "100" accept "50" but not "050". A null argument matches
        // nothing, since String.equals(null) is false.
        int nodeCount = allowedValueListNode.getNNodes();
        for ( int i = 0; i < nodeCount; i++ )
        {
            Node node = allowedValueListNode.getNode( i );
            String strAllowedValue = node.getValue();
            if ( strAllowedValue.equals( value ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置允许值列表
     *     @param allowedValveList 传入值列表
     */
    public void setAllowedValueList (List<AllowedValue> allowedValveList)
    {
    
        // Children are replaced in list order. A null list throws NullPointerException only after
        // the old children are removed.
        allowedValueListNode.removeAllNodes();
        for ( int n = 0; n < allowedValveList.size(); n++ )
        {
            AllowedValue allowedValue = allowedValveList.get( n );
            allowedValueListNode.addNode( allowedValue.getAllowedValueNode() );
        }
    }
    
    /**
     * 设置允许值节点
     *     @param node 节点
     */
    public void setAllowedValueListNode ( Node node )
    {
        // Later getters, isAllowed and the attribute setters all act on the new node.
        allowedValueListNode = node;
    }

    /**
     * 设置非激活值
     *     @param value 传入值
     */
    public void setInactiveValue ( String value )
    {
        getAllowedValueListNode().setAttribute( INACTIVEVALUE, value );
    }
    
    /**
     * 设置scale
     *     @param value 传入值
     */
    public void setScale ( String value )
    {
        getAllowedValueListNode().setAttribute( SCALE, value );
    }
    
    /**
     * 设置单位
     *     @param value 待设置单位
     */
    public void setUnit ( String value )
    {
        getAllowedValueListNode().setAttribute( UNIT, value );
    }
}
