/*
 * Holds two groups of map seed entries: coded ones that pair a number with a key, and text ones
 * that pair the same key with a display label. The shared key string links the two groups, so
 * getName turns a code into a key and getNameText turns that key into its label.
 */
package com.selbezo.model.enums;

public enum McResourceMapSeedEnums {

	old(0,"old"),
	infinit(1,"infinite"),
	flat(2,"flat"),
	
	oldText("old","有限"),
	infinitText("infinite","无限"),
	flatText("flat","平面");	

    private String name;

    private Integer code;
    
    private String nameText;

	public String getNameText() {
		return nameText;
	}

	public void setNameText(String nameText) {
		this.nameText = nameText;
	}

	McResourceMapSeedEnums(int code, String name) {
        this.name = name;
        this.code = code;
    }
	
	
	McResourceMapSeedEnums(String name,String nameText) {
		this.name = name;
		this.nameText = nameText;
	}

    public static String getName(int code) {
        for (McResourceMapSeedEnums item : McResourceMapSeedEnums.values()) {
            // text entries carry no code
            if (item.getCode() != null && item.getCode().intValue() == code) {
                return item.name;
            }
        }
        return null;
    }
    
    /**
     * Only text entries can match, since they alone have a null code, so getNameText("flat")
     * returns the label stored on flatText.
     */
    public static String getNameText(String name) {
        for (McResourceMapSeedEnums item : McResourceMapSeedEnums.values()) {
            if (item.getCode() == null&&item.getName().equals(name)) {
                return item.nameText;
            }
        }
        return null;
    }

    /**
     * Only coded entries take part, and they are matched by endsWith, so getCode("flat") gives 2
     * and getCode("nite") gives 1; with no match the fallback is also 1, and a null name throws
     * NullPointerException.
     */
    public static int getCode(String name) {
        for (McResourceMapSeedEnums item : McResourceMapSeedEnums.values()) {
            if (item.getCode() != null && item.getName().endsWith(name)) {
                return item.code;
            }
        }
        return 1;
    }

    public String getName() {
        return name;
    }

    public Integer getCode() {
        return code;
    }

}
