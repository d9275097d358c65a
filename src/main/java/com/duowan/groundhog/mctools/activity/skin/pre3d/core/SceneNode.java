/*
 * Nodes form a tree that the renderer walks every frame. position, rotation and scale return the
 * node's own mutable vectors, so callers change them in place. The child list is guarded by its
 * own lock, since parts may be added on another thread while a frame is drawn.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.core;

import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景图节点：位置、旋转（角度）、缩放和子节点。
 * 设了 origin 时绕 origin 旋转，变换为 T(origin)·R·T(position - origin)·S，否则为 T(position)·R·S。
 */
public class SceneNode {

    private String name;
    private Vector3 position = new Vector3(0, 0, 0);
    private Vector3 rotation = new Vector3(0, 0, 0);
    private Vector3 scale = new Vector3(1, 1, 1);
    /**
     * Null means rotate about position; when set, the vector passed to setOrigin is stored as
     * given.
     */
    private Vector3 origin;
    private final List<SceneNode> children = new ArrayList<SceneNode>();

    public SceneNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Vector3 position() {
        return position;
    }

    public Vector3 rotation() {
        return rotation;
    }

    public Vector3 scale() {
        return scale;
    }

    public Vector3 getOrigin() {
        return origin;
    }

    public void setOrigin(Vector3 origin) {
        this.origin = origin;
    }

    public void addChild(SceneNode child) {
        synchronized (children) {
            children.add(child);
        }
    }

    public int numChildren() {
        synchronized (children) {
            return children.size();
        }
    }

    public SceneNode getChildAt(int index) {
        synchronized (children) {
            // An out-of-range index gives null instead of throwing.
            return index >= 0 && index < children.size() ? children.get(index) : null;
        }
    }

    void clearChildren() {
        synchronized (children) {
            children.clear();
        }
    }

    /** Children copied for drawing while other threads add parts. */
    List<SceneNode> childrenSnapshot() {
        synchronized (children) {
            // Returns a copy so the caller can iterate without holding the lock while children
            // change.
            return new ArrayList<SceneNode>(children);
        }
    }
}
