package com.selbezo.pesdk.mcfloat.func;

/**
 * 悬浮窗设置
 */
public class McFloatSettings {
    /**
     * 绑定到命令方块的命令, 未绑定为null
     */
    public static String CommandBlockConfig = null;
}
