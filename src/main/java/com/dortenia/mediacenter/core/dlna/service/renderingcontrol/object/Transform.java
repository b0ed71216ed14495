/*
 * Wraps one transform XML element and reads or edits it in place. The name and shared flags are
 * attributes, while friendlyName, an allowedValueList or allowedValueRange, and value elements are
 * children. Getters scan the children on every call and wrap what they find, and isValidValue
 * builds on them to check a candidate value. Setters write straight into the wrapped node, so a
 * Transform built around a node taken from a TransformList or TransformSettings tree changes that
 * tree.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object;

import com.dortenia.mediacenter.core.upnp.AllowedValue;
import com.dortenia.mediacenter.core.upnp.AllowedValueList;
import com.dortenia.mediacenter.core.upnp.AllowedValueRange;
import com.dortenia.mediacenter.core.xml.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 传输转换参数的Transform对象
 */
public class Transform
{
    public static final String        XMLNS         = "xmlns";
    
    public static final String        XMLNS_XSI     = "xmlns:xsi";
    
    public static final String        XMLNS_URL     = "urn:schemas-upnp-org:av:AllowedTransformSettings";
    
    public static final String        XMLNS_XSI_URL = "http://www.w3.org/2001/XMLSchema-instance";
    
    public static final String        XSI           = "xsi";
    
    public static final String        XSI_LOC       = "xsi:schemaLocation";
    
    public static final String        XSI_LOC_URL   = "urn:schemas-upnp-org:av:AllowedTransformSettings http://www.upnp.org/schemas/av/AllowedTransformSettings.xsd";
    
    public static final String        ELEM_NAME     = "transform";
    
    public static final String        ATTR_NAME     = "name";
    
    public static final String        NODE_FRIENDLYNAME = "friendlyName";
    
    public static final String        ATTR_SHARED   = "shared";
    
    /**
     * Every method reads and writes this node. The Node constructor keeps the caller's node
     * itself, so edits are visible to whoever else holds it.
     */
    private Node transformNode  = null;
    
    /**
     * 构造函数
     * @param transformName 传输转换特有名称
     */
    public Transform (String transformName)
    {
        transformNode = new Node( ELEM_NAME );
        setTransformName( transformName );
    }

    /**
     * 构造函数
     * @param node 内部节点
     */
    public Transform ( Node node )
    {
        transformNode = node;
    }
    
    /**
     * 获得允许值列表
     * @return 返回值列表
     */
    public AllowedValueList getAllowedValueList ()
    {
        // Only the first allowedValueList child is used, and children inside it that AllowedValue
        // does not recognise are skipped. Null means the transform has no list at all, which
        // differs from an empty list.
        for ( int n = 0; n < transformNode.getNNodes(); n++ )
        {
            Node node = transformNode.getNode( n );
            if ( "allowedValueList".equals( node.getName() ) == false )
            {
                continue;
            }
            AllowedValueList allowedValueList = new AllowedValueList();
            for ( int n2 = 0; n2 < node.getNNodes(); n2++ )
            {
                Node node2 = node.getNode( n2 );
                if ( AllowedValue.isAllowedValueNode( node2 ) == false )
                {
                    continue;
                }
                AllowedValue allowedValue = new AllowedValue( node2 );
                allowedValueList.add( allowedValue );
            }
            return allowedValueList;
        }
        return null;
    }

    /**
     * 获得允许值范围
     * @return 允许值范围
     */
    public TransformAllowedValueRange getAllowedValueRange ()
    {
        // Returns a range wrapper around the first child that AllowedValueRange recognises,
        // sharing that node, or null when there is none.
        for ( int n = 0; n < transformNode.getNNodes(); n++ )
        {
            Node node = transformNode.getNode( n );
            if ( AllowedValueRange.isAllowedValueRangeNode( node ) == false )
            {
                continue;
            }
            TransformAllowedValueRange allowedValueRange = new TransformAllowedValueRange(
                    node );
            return allowedValueRange;
        }
        return null;
    }

    /**
     * 获得特定名称
     * @return Transform的特定名称
     */
    public String getFriendlyName ()
    {
        return transformNode.getNodeValue( NODE_FRIENDLYNAME );
    }

    /**
     * 获得传输转换特有名称
     * @return 返回特定名称
     */
    public String getTransformName ()
    {
        return transformNode.getAttributeValue( ATTR_NAME );
    }

    /**
     * 获得Transform的内部节点
     * @return Transform的Node对象
     */
    public Node getTransformNode ()
    {
        return transformNode;
    }
    
    /**
     * 获得转变Value列表
     * @return 转变Value列表
     */
    public List<TransformValue> getTransformValueList ()
    {
        // Collects every value child in document order. The result is never null and is empty when
        // there are no value children.
        List<TransformValue> transformValueList = new ArrayList<TransformValue>();
        for ( int n = 0; n < transformNode.getNNodes(); n++ )
        {
            Node node = transformNode.getNode( n );
            if ( TransformValue.isTransformValueNode( node ) == false )
            {
                continue;
            }
            TransformValue transformValue = new TransformValue( node );
            transformValueList.add( transformValue );
        }
        return transformValueList;
    }

    /**
     * 判定是否为共享
     * @return 如果为共享返回true;否则返回false
     */
    public boolean isShared ()
    {
        // The shared attribute counts as set only when it reads as the integer 1, which is what
        // setShared(true) writes.
        return transformNode.getAttributeIntegerValue( ATTR_SHARED ) == 1;
    }

    /**
     * 判定值是否有效
     * @param value 值
     * @return 有效返回true；否则返回false
     */
    public boolean isValidValue ( String value )
    {
        // A range takes precedence over a list, and a transform with neither accepts nothing. For
        // example, with a range of 0 to 100, "50" passes and "abc" fails in the range's integer
        // parse.
        if ( value == null )
        {
            return false;
        }
        TransformAllowedValueRange allowedValueRange = getAllowedValueRange();
        if ( allowedValueRange != null )
        {
            return allowedValueRange.isAllowed( value );
        }
        AllowedValueList allowedValueList = getAllowedValueList();
        if ( allowedValueList != null )
        {
            return allowedValueList.isAllowed( value );
        }
        return false;
    }

    /**
     * 设置允许值
     * @param allowedValueList 允许值列表
     */
    public void setAllowedValueList ( AllowedValueList allowedValueList )
    {
        // Both kinds of constraint are removed first, because otherwise isValidValue would keep
        // consulting an older range ahead of the new list.
        transformNode.removeNode( "allowedValueList" );
        transformNode.removeNode( "allowedValueRange" );
        Node allowedValueListNode = new Node( "allowedValueList" );
        // Each AllowedValue contributes its node in iteration order. A null list throws
        // NullPointerException after the old constraints are already gone.
        Iterator<AllowedValue> iterator = allowedValueList.iterator();
        while ( iterator.hasNext() )
        {
            AllowedValue allowedValue = iterator.next();
            allowedValueListNode.addNode( allowedValue.getAllowedValueNode() );
        }
        transformNode.addNode( allowedValueListNode );
    }

    /**
     * 设置允许值范围
     * @param allowedValueRange 允许值范围
     */
    public void setAllowedValueRange (
            TransformAllowedValueRange allowedValueRange )
    {
        // Clears both constraints in the same way as setAllowedValueList, then appends the range's
        // node as the only constraint.
        transformNode.removeNode( "allowedValueRange" );
        transformNode.removeNode( "allowedValueList" );
        transformNode.addNode( allowedValueRange.getAllowedValueRangeNode() );
    }

    /**
     * 设置特定名称
     * @param friendlyName Transform的特定名称
     */
    public void setFriendlyName ( String friendlyName )
    {
        transformNode.setNode( NODE_FRIENDLYNAME, friendlyName );
    }

    /**
     * 设置共享
     * @param isShared 如果共享为true;否则为false
     */
    public void setShared ( boolean isShared )
    {
        // Stored as 1 or 0 so that isShared, which compares the integer form against 1, reads it
        // back.
        transformNode.setAttribute( ATTR_SHARED, ( isShared ? 1 : 0 ) );
    }

    /**
     * 设置传递转换特有名称
     * @param name 特定名称
     */
    public void setTransformName ( String name )
    {
        transformNode.setAttribute( ATTR_NAME, name );
    }

    /**
     * 设置Transform值
     * @param strValue 值
     */
    public void setTransformValue ( String strValue )
    {
        // All children are dropped, not just earlier values, so friendlyName and any allowed list
        // or range are lost and must be set again afterwards if needed.
        transformNode.removeAllNodes();
        TransformValue transformValue = new TransformValue();
        transformValue.setValue( strValue );
        transformNode.addNode( transformValue.getValueNode() );
    }

    /**
     * 设置Transform值
     * @param intValue intger值
     */
    public void setTransformValue ( int intValue )
    {
        transformNode.removeAllNodes();
        TransformValue transformValue = new TransformValue();
        transformValue.setValue( intValue );
        transformNode.addNode( transformValue.getValueNode() );
    }

    /**
     * 设置转变值 
     * @param transformValueList 值列表
     */
    public void setTransformValueList ( List<TransformValue> transformValueList )
    {
        // Also clears every child first, then appends each value's node in list order. An empty
        // list leaves the element with no children, and a null list throws NullPointerException
        // after the clear.
        transformNode.removeAllNodes();
        for ( int n = 0; n < transformValueList.size(); n++ )
        {
            TransformValue transformValue = transformValueList.get( n );
            transformNode.addNode( transformValue.getValueNode() );
        }
    }
}
