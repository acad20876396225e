/*
 * Wraps JTree around a tree of KCTreeNode objects, allows only one selection at a time, and offers
 * KC_ calls that take nodes instead of TreePaths. Looking up a node by id walks the tree
 * depth-first from the root. Selecting, expanding, collapsing and the expanded check each build a
 * TreePath from the node's path to the root. Setting icons replaces the cell renderer with a new
 * default renderer that carries the three given icons.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//树
public class KCTree extends JTree {
    public KCTree() {
        // The tree starts with a root KCTreeNode that has no text.
        this(new KCTreeNode());
    }

    public KCTree(KCTreeNode rootNode) {
        super(rootNode);
        // 允许树的下拉滚动
        super.setAutoscrolls(true);
        // With single selection, the one path returned by getSelectionPath is the whole selection.
        super.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    //设置组件名称
    public KCTree KC_SetName(String name) {
        super.setName(name);
        return this;
    }

    //获取组件名称
    public String KC_GetName() {
        return super.getName();
    }

    //获取根节点
    public KCTreeNode KC_GetRootNode() {
        return (KCTreeNode)super.getModel().getRoot();
    }

    //从id获取节点
    public KCTreeNode KC_GetNode(String id) {
        // A null or empty id returns null without searching.
        if( id == null || id.length() == 0 ) return null;
        return findInNode(KC_GetRootNode(), id);
    }

    /**
     * A depth-first search that checks each node before its children and visits children in order,
     * so when ids repeat, the first match in that order is returned.
     */
    private KCTreeNode findInNode(KCTreeNode node, String id) {
        if( id == null || id.length() == 0 ) return null;
        if( node == null ) return null;
        if( id.equals(node.KC_GetId()) == true ) {
            return node;
        }
        KCTreeNode retNode = null;
        Enumeration enumer = node.children();
        KCTreeNode childNode = null;
        while( enumer.hasMoreElements() ) {
            childNode = (KCTreeNode)enumer.nextElement();
            // The recursion goes as deep as the tree is deep.
            childNode = findInNode(childNode, id);
            if( childNode != null ) {
                retNode = childNode;
                break;
            }
        }
        return retNode;
    }

    //设置节点的图标
    public void KC_SetIcons(Icon openIcon, Icon closedIcon, Icon leafIcon) {
        // A new default renderer replaces the current one, so any settings on an earlier renderer
        // are lost.
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setOpenIcon(openIcon); //可展开非叶子节点（节点前会有‘-’ 号）
        renderer.setClosedIcon(closedIcon); //可收缩非叶子节点（节点前会有‘+’ 号）
        renderer.setLeafIcon(leafIcon); //叶子节点
        super.setCellRenderer(renderer);
    }

    //重新刷新节点
    public void KC_ReloadNode(KCTreeNode node) {
        ( (DefaultTreeModel)(super.getModel()) ).reload(node);
    }

    //注册即将扩展节点事件的监听者
    public void KC_AddTreeWillExpandListener(TreeWillExpandListener listener) {
        super.addTreeWillExpandListener(listener);
    }

    //注册扩展或收缩节点事件的监听者
    public void KC_AddTreeExpansionListener(TreeExpansionListener listener) {
        super.addTreeExpansionListener(listener);
    }

    //注册节点被选择事件的监听者
    public void KC_AddTreeSelectionListener(TreeSelectionListener listener) {
        super.addTreeSelectionListener(listener);
    }

    //注册用户点击节点的事件的监听者
    public void KC_AddMouseListener(MouseListener listener) {
        super.addMouseListener(listener);
    }

    //选择指定的节点
    public void KC_SelectNode(KCTreeNode treenode) {
        if( treenode != null ) {
            // A null node is ignored and the current selection stays as it is.
            super.setSelectionPath(new TreePath(treenode.getPath()));
        }
    }

    //检查指定的节点是否被扩展了
    public boolean KC_IsNodeExpanded(KCTreeNode treenode) {
        if( treenode == null ) return false;
        // A null node gives false. Otherwise the result is true only if the node's full path from
        // the root is expanded.
        if( super.isExpanded(new TreePath(treenode.getPath())) == true ) return true;
        else return false;
    }

    //扩展指定的节点
    public void KC_ExpandNode(KCTreeNode treenode) {
        // There is no null check here or in KC_CollapseNode; a null node throws
        // NullPointerException at getPath.
        super.expandPath(new TreePath(treenode.getPath()));
    }

    //收缩指定的节点
    public void KC_CollapseNode(KCTreeNode treenode) {
        super.collapsePath(new TreePath(treenode.getPath()));
    }

    //获取当前主选中的节点(单选)
    public KCTreeNode KC_GetSelectedNode() {
        // Returns null when nothing is selected. The cast expects every node in the model to be a
        // KCTreeNode.
        TreePath treepath = super.getSelectionPath();
        if( treepath == null ) return null;
        return (KCTreeNode)treepath.getLastPathComponent();
    }
}
