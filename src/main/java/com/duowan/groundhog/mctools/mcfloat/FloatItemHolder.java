package com.duowan.groundhog.mctools.mcfloat;

/**
 * 悬浮窗里持有功能按钮的一方：录屏控制结束一次操作后让它恢复按钮状态。
 */
public interface FloatItemHolder {
    void resetItems();
}
