/*
 * Holds the TransformSettings root element and keeps its transform children keyed by their name
 * attribute. Lookups wrap child nodes as Transform objects that share the node, and the
 * synchronized writers add, replace or remove those children. addOrUpdateTransform relies on the
 * name lookup to drop an older entry before appending, while addTransform appends without any
 * check. toString gives the document with an XML declaration.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object;

import com.dortenia.mediacenter.core.xml.Node;

/**
 * TransformSettings节点的定义
 */
public class TransformSettings
{
    public static final String ELEM_NAME       = "TransformSettings";

    private Node               transformSettingsNode;
    
    /**
     *  构造函数
     */
    public TransformSettings ()
    {
        transformSettingsNode = new Node( ELEM_NAME );
        transformSettingsNode.setAttribute( Transform.XMLNS, Transform.XMLNS_URL );
        transformSettingsNode.setAttribute( Transform.XMLNS_XSI, Transform.XMLNS_XSI_URL );
        transformSettingsNode.setAttribute( Transform.XSI_LOC, Transform.XSI_LOC_URL );
    }

    /**
     *  判断是否传输期望的节点
     * @param node 传输节点
     * @return 是TransformSettings节点返回true；否则返回false
     */
    public static boolean isTransformSettingsNode ( Node node )
    {
        // Compares the element name exactly with TransformSettings; a node whose getName returns
        // null gives false.
        return ELEM_NAME.equals( node.getName() );
    }

    /**
     * 构造函数
     * @param node 节点
     */
    public TransformSettings ( Node node )
    {
        transformSettingsNode = node;
    }

    /**
     * 添加或修改转换节点
     * @param transform 转换节点
     */
    public synchronized void addOrUpdateTransform ( Transform transform )
    {
        // The old node is removed and the new one appended at the end, so an updated transform
        // moves to the last position. A null name finds nothing, and the transform is only
        // appended.
        Transform createTransform = getTransform( transform.getTransformName() );
        if ( createTransform != null )
        {
            transformSettingsNode.removeNode( createTransform.getTransformNode() );
        }
        transformSettingsNode.addNode( transform.getTransformNode() );
    }
    
    /**
     * 添加转换节点
     * @param transform 转换节点
     */
    public synchronized void addTransform ( Transform transform )
    {
        // There is no duplicate check, so two transforms with the same name can coexist, and
        // getTransform(String) then returns the earlier one.
        transformSettingsNode.addNode( transform.getTransformNode() );
    }
    
    /**
     * 获得转换节点
     * @param n 索引
     * @return 索引位置上的转换节点
     */
    public Transform getTransform ( int n )
    {
        // The index counts every child, the same count getTransformNNodes gives, and the wrapper
        // shares the child node.
        Node node = transformSettingsNode.getNode( n );
        return new Transform( node );
    }
    
    /**
     * 获得转换节点Nodes个数
     * @return 转换节点Nodes个数
     */
    public int getTransformNNodes ()
    {
        return transformSettingsNode.getNNodes();
    }

    /**
     * 获得转换设置节点
     * @return 转换设置节点
     */
    public Node getTransformSettingsNode ()
    {
        return transformSettingsNode;
    }

    /**
     * 查询已有的转换节点
     * @param transformName 转换节点
     * @return 如果存在,返回该转换节点;如果不存在，返回null
     */
    public Transform getTransform ( String transformName )
    {
        if ( transformName == null )
        {
            return null;
        }
        // A linear scan returns the first child whose name attribute equals the argument; the
        // returned Transform edits this tree in place.
        for ( int n = 0; n < transformSettingsNode.getNNodes(); n++ )
        {
            Node node = transformSettingsNode.getNode( n );
            Transform transform = new Transform( node );
            if ( transformName.equals( transform.getTransformName() ) == true )
            {
                return transform;
            }
        }
        return null;
    }

    /**
     * 是否有转换节点
     * @param transformName 转换节点
     * @return 如果有返回，返回为true；否则返回false
     */
    public boolean hasTransform ( String transformName )
    {
        return getTransform( transformName ) != null;
    }

    /**
     * 删除转换节点
     * @param transform 转换节点
     * @return 删除成功返回true;否则返回false
     */
    public synchronized boolean removeTransform ( Transform transform )
    {
        return transformSettingsNode.removeNode( transform.getTransformNode() );
    }
    
    @Override
    public String toString ()
    {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
        xml += transformSettingsNode.toString();
        return xml;
    }

}
