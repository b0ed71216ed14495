/*
 * Builds or wraps a TransformList XML root that holds transform elements and carries the namespace
 * and schema attributes Transform defines. toString serialises it with an XML declaration in
 * front.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object;

import com.dortenia.mediacenter.core.xml.Node;

/**
 * 传输转换列表
 */
public class TransformList
{
    public static final String NAME                  = "TransformList";
    
    private Node               transformListNode = null;
    
    /**
     * 构造函数
     */
    public TransformList ()
    {
        transformListNode = new Node( TransformList.NAME );
        // These literal attribute names match Transform.XMLNS, XMLNS_XSI and XSI_LOC, so the root
        // carries the same namespace set as TransformSettings.
        transformListNode.setAttribute( "xmlns", Transform.XMLNS_URL );
        transformListNode.setAttribute( "xmlns:xsi", Transform.XMLNS_XSI_URL );
        transformListNode.setAttribute( "xsi:schemaLocation",
                Transform.XSI_LOC_URL );
    }

    /**
     * 构造函数
     * @param node 列表节点
     */
    public TransformList ( Node node )
    {
        transformListNode = node;
    }

    /**
     * 添加transform对象
     * @param transform 传输对象
     */
    public void addTransform ( Transform transform )
    {
        transformListNode.addNode( transform.getTransformNode() );
    }

    /**
     * 获得transform对象
     * @param transformName 名称
     * @return 传输对象，服务于transform对象 
     */
    public Transform getTransform ( String transformName )
    {
        if ( transformName == null )
        {
            return null;
        }
        // Returns the first child whose name attribute equals the argument. Each child is wrapped
        // as a Transform without checking its element name, and the returned object shares the
        // child node, so its setters edit this list.
        for ( int n = 0; n < transformListNode.getNNodes(); n++ )
        {
            Node node = transformListNode.getNode( n );
            Transform transform = new Transform( node );
            if ( transformName.equals( transform.getTransformName() ) == true )
            {
                return transform;
            }
        }
        return null;
    }

    /**
     * 判定是否有transform对象
     * @param transformName 名称
     * @return 有为true, 没有为false
     */
    public boolean hasTransform ( String transformName )
    {
        return getTransform( transformName ) != null;
    }
    
    /**
    * 删除transform节点
    * @param transform transform节点
    * @return 删除成功返回true;否则返回false
    */
    public boolean removeTransformNode ( Transform transform )
    {
        // Pass a Transform taken from this list so that its node is the one held here; the boolean
        // comes straight from Node.removeNode.
        return transformListNode.removeNode( transform.getTransformNode() );
    }
    
    @Override
    public String toString ()
    {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
        xml += transformListNode.toString();
        return xml;
    }
}
