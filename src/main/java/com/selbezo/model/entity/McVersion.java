/*
 * Parses dotted version strings into major, minor, patch and beta numbers, and compares two
 * versions with isNewer. fromVersionString splits the text, parse turns each part into an Integer,
 * and len records how many parts there were.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

/**MC版本类
 */
@SuppressWarnings("serial")
public class McVersion implements Serializable {
	private static final String BETA_PREFIX="b";
	private static final long serialVersionUID = -7430327842066682977L;
	/** 主版本号**/
	private Integer major=0;
	/** 次版本号**/
	private Integer minor=0;
	/** 补丁包版本**/
	private Integer patch=0; 
	/** 内测版本**/
	private Integer beta=0;
	
	/**
	 * Number of dot-separated parts seen by fromVersionString, including any past the fourth;
	 * isNewer ignores it.
	 */
	private int len;
	
	public McVersion(){}
	public McVersion(Integer major,Integer minor,Integer patch, Integer beta){
		this.major=major;
		this.minor=minor;
		this.patch=patch;
		this.beta=beta;
	}
	
	/** 转化string类型的版本号为mc version对象
	 */
	public static McVersion fromVersionString(String version){
		if(version==null||version.length()==0){
			return new McVersion();
		}
		McVersion mcVersion = new McVersion();
		// The character class matches a literal dot, and split drops trailing empty parts, so
		// "1.2." gives two parts. For example, "1.16.200.b3" gives 1, 16, 200 and 3, with len 4.
		String[] numArr = version.split("[.]");
		if (numArr.length > 0) {
			mcVersion.setMajor(parse(numArr[0]));
		}
		if (numArr.length > 1) {
			mcVersion.setMinor(parse(numArr[1]));
		}
		if (numArr.length > 2) {
			mcVersion.setPatch(parse(numArr[2]));
		}
		if (numArr.length > 3) {
			mcVersion.setBeta(parse(numArr[3]));
		}
		mcVersion.setLen(numArr.length);
		return mcVersion;
	}
	private static Integer parse(String str){
		Integer numVal=0;
		try {
			// Strips one leading "b". Any part that still fails to parse, such as "", "x" or a
			// value beyond int range, becomes 0 instead of throwing.
			if(str.startsWith(BETA_PREFIX)){
				str=str.substring(1);
			}
			numVal=Integer.parseInt(str);
		} catch (Exception e) {
		}
		return numVal;
	}
	
	/**是不是最新的比较之后的版本
	 */
	public boolean isNewer(McVersion secondVersion){
		if(this.major>secondVersion.major){
			return true;
		}else	if(this.major.intValue()==secondVersion.major.intValue()){
			if(this.minor>secondVersion.minor){
				return true;
			}else if(this.minor.intValue()==secondVersion.minor.intValue()){
				if(this.patch>secondVersion.patch){
					return true;
				}else if(this.patch.intValue()==secondVersion.patch.intValue()){
					if(this.beta>secondVersion.beta){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public Integer getMajor() {
		return major;
	}

	public void setMajor(Integer major) {
		this.major = major;
	}

	public Integer getMinor() {
		return minor;
	}

	public void setMinor(Integer minor) {
		this.minor = minor;
	} 

	public Integer getPatch() {
		return patch;
	}

	public void setPatch(Integer patch) {
		this.patch = patch;
	}

	public Integer getBeta() {
		return beta;
	}

	public void setBeta(Integer beta) {
		this.beta = beta;
	}
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
}
