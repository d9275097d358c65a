/*
 * Interface the launcher plugin exposes while the game runs; the floating window calls it to
 * toggle the game GUI, read command-block settings, look up mod items and recipes, load scripts or
 * mod packages, show messages, save game data and take screenshots.
 */
package com.selbezo.pesdk.launcher;

import com.selbezo.pesdk.mcfloat.func.DtPlugin;

import java.io.File;

/**
 * 游戏运行中启动器插件提供的功能(悬浮窗使用)
 */
public interface LauncherRuntime {

    boolean isHideGameGui();

    void changeGameGuiStatus();

    boolean getIsOpenCommandBlock();

    String[] getCommandBlockConfig();

    DtPlugin getDtPlugin();

    /**
     * @return 配方的json, 无则null
     */
    String getTransmute(String recipe, int itemId, short itemDamage);

    void loadScript(File script);

    void loadModPkg(File modPkg);

    void showMessage(String title, String message);

    void saveGameData();

    void takeScreenShot(String path, boolean hideGui);
}
