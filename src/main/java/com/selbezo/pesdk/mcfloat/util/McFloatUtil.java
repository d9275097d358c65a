/*
 * Builds coordinate text from X, Y and Z values joined by LOC_SEPARATOR, and parses numbers
 * leniently, returning 0 on any failure, including null.
 */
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
		
		return "X:"+x+LOC_SEPARATOR+" Y:"+y+LOC_SEPARATOR+" Z:"+z;
	}
	public static String getLocationString(float x,float y,float z){
		
		return x+LOC_SEPARATOR+y+LOC_SEPARATOR+z;
	}
	
	/* 根据玩家位置 得出坐标描述*/
	public static String getLocationDesc(String player_pos)
	{
		if(player_pos==null || player_pos.length()==0){
			return "";
		}
		
		// The separator is used as a split regex, so "1.0,2.0,3.0" becomes "X:1.0, Y:2.0, Z:3.0";
		// the input needs at least three parts.
		String[] poss = player_pos.split(LOC_SEPARATOR);
		return "X:"+poss[0]+LOC_SEPARATOR+" Y:"+poss[1]+LOC_SEPARATOR+" Z:"+poss[2];
	}
	
	public static Integer parseInt(String ret)
	{
		try {
			return Integer.valueOf(ret);
		} catch (Exception e) {
		}
		return 0;
	}
	
	public static float parseFloat(String ret)
	{
		try {
			return Float.valueOf(ret);
		} catch (Exception e) {
		}
		return 0;
	}
	
	
	
}
