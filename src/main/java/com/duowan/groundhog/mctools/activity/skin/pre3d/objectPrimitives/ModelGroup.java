/*
 * Creates an empty "group" node and sets its starting position from the three integers; it only
 * carries child nodes.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.objectPrimitives;

import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SceneNode;

/**
 * 不画任何东西的容器节点，整个模型的旋转和缩放作用在它上面。
 * 三个参数为最初的位置。
 */
public class ModelGroup extends SceneNode {

    public ModelGroup(int x, int y, int z) {
        super("group");
        position().setAll(x, y, z);
    }
}
