/*
 * Holds a stored script record as an ORMLite row in tb_local_plugin. Only the annotated fields are
 * columns; status, coverImage, briefDesc, typeName, fromMcResource, resVersion and size live only
 * in memory. Several getters supply a default when the value is missing and write it back into the
 * field, so later reads and saves see the default. toMCResources converts the record to a
 * McResources that is always marked local.
 */
package com.selbezo.model.persistence;

import android.os.Environment;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;

@DatabaseTable(tableName = "tb_local_plugin")
public class JsItem implements Serializable {
    private static final long serialVersionUID = -2264612494920806056L;
    /**
     * Values for the state column, which setState and getState read and write as a plain int.
     */
    public static final int UNLOAD = -1;
    public static final int NEEDlOAD = 0;
    public static final int LOADDED = 1;
    @DatabaseField
    public String fullName;//插件全名称
    /**
     * Assigned by the database on insert, so it is null on a new object; oriId holds a separate id
     * that toMCResources uses.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private Long createTime;
    @DatabaseField
    private Long updateTime;
    @DatabaseField
    private Long databaseTime;//数据库保存时间
    /**
     * Not a column, so it is lost between loads, and getStatus falls back to 1.
     */
    private Integer status;
    @DatabaseField
    private String title;
    @DatabaseField
    public String name;
    private String coverImage;
    @DatabaseField
    public Long oriId;//插件id
    @DatabaseField
    public String md5;//插件md5
    private String briefDesc;
    private String typeName;
    @DatabaseField
    private Integer encryptType;
    private boolean fromMcResource;
    @DatabaseField
    public boolean isLocal;//判断是否是本地插件
    public String resVersion;//版本号
    public long size;
    //插件加载状态
    @DatabaseField
    public int state;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean getLocal() {
        return isLocal;
    }

    /**
     * Builds the path lazily and caches it in the field. For example, title "foo" gives <external
     * storage>/mctools/scripts/foo.js. A null title gives a file name of "null.js", because string
     * concatenation turns null into "null".
     */
    public String getFullName() {
        if(fullName==null){
            fullName= Environment.getExternalStorageDirectory() + "/mctools/scripts" + File.separator + getTitle() + ".js";
        }
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * indexOf returns -1 when there is no dot and 0 for a leading dot, so both get ".js" added:
     * "tool" becomes "tool.js" and ".x" becomes ".x.js", while "a.js" is returned unchanged. The
     * stored field is not modified.
     */
    public String getName() {
        if  (this.name!=null&&this.name.indexOf(".")<=0){
            return this.name+".js";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unlike the plain getters, a null value is replaced by 1 and stored, so the next save writes
     * 1.
     */
    public Long getDatabaseTime() {
        if (databaseTime == null) {
            this.databaseTime = 1L;
        }
        return databaseTime;
    }

    public void setDatabaseTime(Long databaseTime) {
        this.databaseTime = databaseTime;
    }

    /**
     * Unboxes the Long field, so updateTime must be set before this is called.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFromMcResource() {
        return fromMcResource;
    }

    public void setFromMcResource(boolean fromMcResource) {
        this.fromMcResource = fromMcResource;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Defaults to 1 and keeps it, since status is never loaded from the table.
     */
    public Integer getStatus() {
        if (status == null) {
            status = 1;
        }
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getBriefDesc() {
        return briefDesc;
    }

    public void setBriefDesc(String briefDesc) {
        this.briefDesc = briefDesc;
    }

    public Long getOriId() {
        return oriId;
    }

    public void setOriId(Long oriId) {
        this.oriId = oriId;
    }

    public Integer getEncryptType() {
        return encryptType == null ? 0 : encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The id comes from oriId, not the generated local id. The address is the fullName field as it
     * stands, without the path getFullName would build. createTime and updateTime are unboxed into
     * long setters, so both must be non-null. isLocal is always true.
     */
    public McResources toMCResources() {
        McResources mcResources = new McResources();
        mcResources.setId(oriId);
        mcResources.setBaseTypeId(106);
        mcResources.setTitle(title);
        mcResources.setAddress(fullName);
        mcResources.setCreateTime(createTime);
        mcResources.setPublishTime(updateTime);
        mcResources.setDatabaseTime(createTime);
        mcResources.setEncryptType(getEncryptType());
        mcResources.isLocal = true;
        mcResources.setResVersion(resVersion);
        return mcResources;
    }
}
