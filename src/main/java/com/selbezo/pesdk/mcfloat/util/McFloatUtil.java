package com.selbezo.pesdk.mcfloat.util;

/**
 * 关于悬浮窗工具类
 */
public class McFloatUtil {

	public static  String LOC_SEPARATOR = ",";
	/**
	 * 根据游戏坐标X,Y,Z 得出坐标描述
	 * @return:String
	 */
	public static String getLocationDesc(float x,float y,float z){
		
		String ret = "X:"+x+LOC_SEPARATOR+" Y:"+y+LOC_SEPARATOR+" Z:"+z;
		return ret;
	}
	public static String getLocationString(float x,float y,float z){
		
		String ret = x+LOC_SEPARATOR+y+LOC_SEPARATOR+z;
		return ret;
	}
	
	/* 根据玩家位置 得出坐标描述*/
	public static String getLocationDesc(String player_pos)
	{
		if(player_pos==null || player_pos.length()==0){
			return "";
		}
		
		String[] poss = player_pos.split(LOC_SEPARATOR);
		String ret = "X:"+poss[0]+LOC_SEPARATOR+" Y:"+poss[1]+LOC_SEPARATOR+" Z:"+poss[2];
		return ret;
	}
	
	public static Integer parseInt(String ret)
	{
		try {
			Integer i = Integer.valueOf(ret);
			return i;
		} catch (Exception e) {
		}
		return 0;
	}
	
	public static float parseFloat(String ret)
	{
		try {
			float i = Float.valueOf(ret);
			return i;
		} catch (Exception e) {
		}
		return 0;
	}
	
	
	
}
