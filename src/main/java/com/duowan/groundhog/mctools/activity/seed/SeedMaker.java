/*
 * Turns a seed resource into a playable world and starts the game. makeSeed checks its input and
 * the install type, then asks DialogHelper to check the game version. In the callback it creates a
 * level from the seed through SeedLevelManager, launches the game and reports statistics. A single
 * shared instance is reached through getInstance.
 */
package com.duowan.groundhog.mctools.activity.seed;

import android.app.Activity;

import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.selbezo.app.util.GameUtils;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.enums.McResourceMapSeedEnums;
import com.selbezo.pesdk.archive.SeedLevelManager;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.ZipUtils;

public class SeedMaker {
    public static SeedMaker INSTANCE = new SeedMaker();

    public static SeedMaker getInstance() {
        return INSTANCE;
    }

    /**
     * Returns silently when the resource, its seed text (ext2) or its base type id is null.
     * Exceptions thrown while setting up the check are caught and ignored.
     */
    public void makeSeed(final ResourceDetailEntity resource, final Activity activity){
        if (resource ==null || resource.getExt2()==null|| resource.getBaseTypeId()==null)
            return;
        try{
            // For the ChinaGame install type, a toast is shown and nothing is created.
            if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                ToastUtil.showToast(activity.getApplication(), "当前版本盒子暂不支持“我的世界中国版”种子生成");
                return;
            }

            DialogHelper.checkGameVersion(activity, McResourceBaseTypeEnums.Seed.getCode(), "", new ArgsCallback() {
                @Override
                public void handle(Object... arg) {
                    // A world is created only when the callback's first argument reads "1";
                    // otherwise only the statistics below are reported.
                    if (arg !=null && arg[0].toString().equals("1")) {
                        String levelName;
                        // -1 marks a seed that could not be parsed. For example, "12345" takes the
                        // numeric overload and "abc" takes the text overload; the text "-1" also
                        // parses to -1, so it takes the text path too.
                        long seed = -1;
                        try{
                            seed = Long.valueOf(resource.getExt2());
                        }catch (Exception e){

                        }
                        // a seed that is not a number is passed on as text
                        if (seed!=-1) {
                            // The world type comes from mapping ext1 through
                            // McResourceMapSeedEnums, and the level is written to the installed
                            // game's directory.
                            levelName = SeedLevelManager.createLevelBySeed(seed, resource.getTitle(), resource.getExt3(),
                                    McResourceMapSeedEnums.getCode(resource.getExt1()), GameInstallUtil.getGameDir());
                        }else{
                            levelName = SeedLevelManager.createLevelBySeed(resource.getExt2(), resource.getTitle(), resource.getExt3(),
                                    McResourceMapSeedEnums.getCode(resource.getExt1()), GameInstallUtil.getGameDir());
                        }
                        if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                            ZipUtils.saveWorldMarker(levelName, 0, 0, GameInstallUtil.getGameDir());
                        }
                        GameUtils.startGameWithArgs(activity, false);
                    }
                    // These statistics are sent on every callback, whether or not a world was
                    // created.
                    GameUtils.reportResourceStatSimple(activity, resource.getId(), 100, 1);
                    StatisticsUtil.onEvent(activity,"seed_make",null);
                }
            });
        }catch(Exception e){

        }

    }
}
