/*
 * Parses dotted version strings into major, minor, patch and beta numbers, and records how many
 * parts were given and whether the fourth part marked a prerelease. fromVersionString fills the
 * object through its setters, and toString always prints four fields.
 */
package com.selbezo.pesdk.util;

public class LauncherMcVersion {
	private Integer major = 0;
	private Integer minor = 0;
	private Integer patch = 0;
	private Integer beta = 0;
	private int len = 0;
	/**
	 * Cleared only by parseBeta, when the fourth part starts with b or a.
	 */
	public boolean isOfficial = true;

	public LauncherMcVersion() {
	}

	public LauncherMcVersion(Integer major, Integer minor, Integer patch,
			Integer beta) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.beta = beta;
		this.isOfficial = true;
	}
	
	public static LauncherMcVersion fromVersionString(String str){
		if(str==null || str.length()==0){
			return new LauncherMcVersion();
		}
		LauncherMcVersion ver = new LauncherMcVersion();
		// Splits on literal dots, so "1.2.3.b4" gives major 1, minor 2, patch 3, beta 4,
		// isOfficial false and len 4.
		String[] vers = str.split("[.]");
		if(vers.length>0){
			ver.setMajor(ver.parseNumber(vers[0]));
		}
		if(vers.length>1){
			ver.setMinor(ver.parseNumber(vers[1]));
		}
		if(vers.length>2){
			ver.setPatch(ver.parseNumber(vers[2]));
		}
		if(vers.length>3){
			ver.setBeta(ver.parseBeta(vers[3]));
		}
		ver.setLen(vers.length);
		return ver;
	}
	private Integer parseNumber(String str){
		Integer ret = 0;
		try {
			// A leading b is dropped here as well, but unlike parseBeta this leaves isOfficial
			// unchanged; any part that does not parse becomes 0.
			if (str.startsWith("b")) {
				str = str.substring(1);
			}
			ret = Integer.parseInt(str);
		} catch (Exception e) {

		}
		return ret;
	}

	private Integer parseBeta(String str) {
		Integer ret = 0;
		try {
			if (str.startsWith("b") || str.startsWith("a")) {
				// beta 或 alpha 版本
				str = str.substring(1);
				this.isOfficial = false;
			}
			ret = Integer.parseInt(str.trim());
		} catch (Exception e) {

		}
		return ret;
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
	
	@Override
	public String toString(){
		return String.format("%s.%s.%s.%s", getMajor()==null?"0":getMajor(),getMinor()==null?"0":getMinor(),getPatch()==null?"0":getPatch(),getBeta()==null?"0":getBeta());
	}
	
}
