/*
 * Maps parent category ids such as 754 or 340 to their category names.
 */
package com.selbezo.model.enums;

public enum McResourceParentTypeEnums {

	Map(754,"地图"),
	Texture(340,"材质"),
	TextureClarity(586,"材质清晰度"),
	Script(361,"插件"),
	Seed(739,"地图种子"),
	SeedLandscape(817,"种子地貌"),
	SeedFeatures(844,"种子特色");

    private String name;

    /**
     * The code is fixed per constant, and there is no setter for it.
     */
    private int code;

    McResourceParentTypeEnums(int code, String name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Scans by code linearly; any id not among the seven listed returns null.
     */
    public static String getName(int code) {
        for (McResourceParentTypeEnums item : McResourceParentTypeEnums.values()) {
            if (item.getCode() == code) {
                return item.name;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

}
