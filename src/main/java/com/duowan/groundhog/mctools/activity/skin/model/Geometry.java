/*
 * Parts of one skin model, kept in the order their bones appeared.
 */
package com.duowan.groundhog.mctools.activity.skin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤模型：按骨骼分的部位列表。
 */
public class Geometry {
    public List<SkinPart> parts = new ArrayList<SkinPart>();
}
