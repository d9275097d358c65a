/*
 * Holds one stored add-on record as an ORMLite row in tb_local_addon, with every field except the
 * constants mapped to a column. Getters and setters read and write those columns, with a few null
 * guards on the way. toMCResources copies a subset of the fields into a new McResources, so the
 * add-on can be handled wherever that type is expected. comeFrom decides whether the resulting
 * resource is marked local, and that in turn changes how McResources.getAddress resolves the
 * address.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_local_addon")
public class AddonItem implements Serializable {

    /**
     * 三方导入
     */
    public static final int NATIVE=1;
    /**
     * 远程下载
     */
    public static final int ONLINE=0;

    private static final long serialVersionUID = 3844382510740798314L;
    /**
     * Copied unchanged into McResources by toMCResources. There, getAddress returns it as is only
     * when it starts with "http" or the item is NATIVE; otherwise the PkgUrl prefix is added in
     * front.
     */
    @DatabaseField
    private String address;
    /**
     * id
     */
    @DatabaseField(id = true)
    private Long id;
    /**
     * 来自哪里 0 线上下载 1本地
     */
    @DatabaseField
    private int comeFrom;
    /**
     * 类型名
     */
    @DatabaseField
    private String typeName;
    /**
     * 插件包名
     */
    @DatabaseField
    private String addonPackId;
    /**
     * 插件包版本
     */
    @DatabaseField
    private String addonPackVersion;
    /**
     * 插件路径
     */
    @DatabaseField
    private String path;
    /**
     * 创建时间
     */
    @DatabaseField
    private long createTime;
    /**
     * 更新时间
     */
    @DatabaseField
    private long updateTime;
    /**
     * 名字
     */
    @DatabaseField
    private String name;
    /**
     * 封面图片
     */
    @DatabaseField
    private String coverImage;
    /**
     * Carried into McResources by toMCResources, alongside name, id and the time fields.
     */
    @DatabaseField
    private String resVersion;
    @DatabaseField
    private String resTag;
    /**
     * Stored only. toMCResources copies none of zipPath, path, coverImage, typeName, md5 or
     * briefDesc.
     */
    @DatabaseField
    private String zipPath;

    @DatabaseField
    private String briefDesc;//对于插件的简单描述
    /**
     * Primitive column, so it reads 0 until setUserId is called.
     */
    @DatabaseField
    private long userId;
    /**
     * 添加时间
     */
    @DatabaseField
    private long databaseTime;
    @DatabaseField
    private String dependentTexturePath;
    @DatabaseField
    private String dependentTexturePackId;
    /**
     * Kept with dependentTexturePath and dependentTexturePackId as three separate columns; nothing
     * here checks that they agree with each other.
     */
    @DatabaseField
    private String dependentPackVersion;
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
    /**
     * 加密方式
     */
    @DatabaseField
    private Integer encryptType;

    @DatabaseField
    private String md5;
    /**
     * A null column comes back as 0, so callers always get a non-null Integer. For example, a row
     * saved without encryptType gives 0, and toMCResources passes that 0 on.
     */
    public Integer getEncryptType() {
        return encryptType==null?0:encryptType;
    }

    public void setEncryptType(Integer encryptType) {
        this.encryptType = encryptType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getBriefDesc() {
        return briefDesc;
    }

    public void setBriefDesc(String briefDesc) {
        this.briefDesc = briefDesc;
    }
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }
    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public String getResTag() {
        return resTag;
    }

    public void setResTag(String resTag) {
        this.resTag = resTag;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Boxes the primitive field, so the result is never null; a fresh object gives 0.
     */
    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * A null argument is ignored and the previous value kept, so passing null to a fresh object
     * leaves updateTime at 0.
     */
    public void setUpdateTime(Long updateTime) {
        if(updateTime!=null){
            this.updateTime = updateTime;
        }

    }


    public long getCreateTime() {
        return createTime;
    }


    public Long getDatabaseTime() {
        return databaseTime;
    }


    /**
     * Same null guard as setUpdateTime; a null argument leaves databaseTime unchanged.
     */
    public void setDatabaseTime(Long databaseTime) {
        if(databaseTime!=null) {
            this.databaseTime = databaseTime;
        }
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDependentTexturePath() {
        return dependentTexturePath;
    }

    public void setDependentTexturePath(String dependentTexturePath) {
        this.dependentTexturePath = dependentTexturePath;
    }

    public String getDependentTexturePackId() {
        return dependentTexturePackId;
    }

    public void setDependentTexturePackId(String dependentTexturePackId) {
        this.dependentTexturePackId = dependentTexturePackId;
    }

    public String getDependentPackVersion() {
        return dependentPackVersion;
    }

    public void setDependentPackVersion(String dependentPackVersion) {
        this.dependentPackVersion = dependentPackVersion;
    }



    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAddonPackId() {
        return addonPackId;
    }

    public void setAddonPackId(String addonPackId) {
        this.addonPackId = addonPackId;
    }

    public String getAddonPackVersion() {
        return addonPackVersion;
    }

    public void setAddonPackVersion(String addonPackVersion) {
        this.addonPackVersion = addonPackVersion;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }
    /**
     * id, name, address, resVersion and encryptType are copied across. createTime fills both
     * createTime and databaseTime, and updateTime becomes publishTime. Fields not listed here stay
     * at their McResources defaults.
     */
    public McResources toMCResources(){
        McResources mcResources=new McResources();
        mcResources.setId(id);
        // The same fixed base type id is set for every converted add-on, and McResources checks
        // such as isExpandPackage and getSkinZipUrl compare against this field.
        mcResources.setBaseTypeId(77);
        mcResources.setTitle(name);
        mcResources.setAddress(address);
        mcResources.setCreateTime(createTime);
        mcResources.setPublishTime(updateTime);
        mcResources.setDatabaseTime(createTime);
        mcResources.setEncryptType(getEncryptType());
        // Only comeFrom == NATIVE (1) sets isLocal, so ONLINE (0) and any other value leave it
        // false.
        mcResources.isLocal=comeFrom==NATIVE;
        mcResources.setResVersion(resVersion);
        return mcResources;
    }
}
