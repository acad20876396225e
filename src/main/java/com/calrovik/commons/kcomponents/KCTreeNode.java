/*
 * A tree node that stores its display text as the user object and keeps a separate string id,
 * which KCTree matches when it looks up nodes.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.tree.DefaultMutableTreeNode;

//树内的节点
public class KCTreeNode extends DefaultMutableTreeNode {
    private String m_nodeid = "";
    public KCTreeNode(){}
    public KCTreeNode(String nodetext) {
        super(nodetext);
    }
    public KCTreeNode(String nodetext, String nodeid) {
        super(nodetext);
        m_nodeid = nodeid;
    }
    public void KC_SetText(String nodetext) {
        super.setUserObject(nodetext);
    }
    public String KC_GetText() {
        // A node made with the no-argument constructor has no user object until KC_SetText is
        // called, so this throws NullPointerException for it.
        return super.getUserObject().toString(); //把节点文本利用toString方法得到字符串
    }
    public String KC_GetId() {
        return m_nodeid;
    }
    public void KC_SetId(String nodeid) {
        m_nodeid = nodeid;
    }
    public void KC_Add(KCTreeNode kctreenode) {
        super.add(kctreenode);
    }
    public KCTreeNode KC_GetParent() {
        // The cast expects the parent to be a KCTreeNode; for the root it returns null.
        return (KCTreeNode)super.getParent();
    }
    public void KC_RemoveAllChildren() {
        super.removeAllChildren();
    }
    public void KC_RemoveFromParent() {
        super.removeFromParent();
    }
}
