package com.duowan.groundhog.mctools.activity.addon;

import android.content.Context;

import com.selbezo.pesdk.util.McInstallInfoUtil;

/**
 * Chooses the AddonChecker implementation used by AddonListFragment.
 */
public class AddonFragmentFactory{
	
	/**
	 * Picks the addon implementation that matches the installed game version.
	 * @param context
	 * @return
	 */
	public static AddonChecker create(Context context){
		if(McInstallInfoUtil.isNewerThan_1_0_4_0()){
			return new AddonPackManager(context);
		}else{
			return new AddonRepository(context);
		}
	}

}
