// Stand-in for the platform's com.brinofen.message.HiETF: a tree of named nodes with values.
package com.brinofen.message;

import java.util.ArrayList;
import java.util.List;

public class HiETF {
    private final String name;
    private String value;
    private final ArrayList<HiETF> children = new ArrayList<HiETF>();

    public HiETF(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The direct children in insertion order, as an ArrayList. */
    public List getChildNodes() {
        return new ArrayList<HiETF>(children);
    }

    public HiETF getChildNodeBase(String childName) {
        for (HiETF child : children)
            if (child.name.equals(childName))
                return child;
        return null;
    }

    public String getChildValueBase(String childName) {
        HiETF child = getChildNodeBase(childName);
        return child == null ? null : child.value;
    }

    public String getChildValue(String childName) {
        return getChildValueBase(childName);
    }

    public HiETF setChildValueBase(String childName, String childValue) {
        HiETF child = getChildNodeBase(childName);
        if (child == null) {
            child = new HiETF(childName);
            children.add(child);
        }
        child.value = childValue;
        return child;
    }

    public HiETF setChildValue(String childName, String childValue) {
        return setChildValueBase(childName, childValue);
    }

    /** Sets the value at a dotted path such as "A.B.C", making the nodes along it. */
    public HiETF setGrandChildNode(String path, String childValue) {
        HiETF node = this;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length - 1; i++) {
            HiETF next = node.getChildNodeBase(names[i]);
            node = next == null ? node.setChildValueBase(names[i], null) : next;
        }
        return node.setChildValueBase(names[names.length - 1], childValue);
    }

    public boolean removeChildNode(HiETF child) {
        return children.remove(child);
    }

    /** The tree as XML: a node with children holds them, a leaf its escaped value. */
    public String toString() {
        StringBuilder buf = new StringBuilder("<").append(name).append('>');
        if (children.isEmpty() && value != null)
            buf.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        for (HiETF child : children)
            buf.append(child);
        return buf.append("</").append(name).append('>').toString();
    }
}
