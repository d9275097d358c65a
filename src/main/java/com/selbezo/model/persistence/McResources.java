/*
 * Holds a resource entry as an ORMLite row in tb_resources. Getters turn relative paths into full
 * URLs using the Constant prefixes. Annotated fields are columns; the ext fields, authorUserName,
 * modpkg, mcType and the public fields live only in memory. Skin helpers read baseTypeId together
 * with ext2 for the layout kind, ext3 for the zip URL and ext4 for the zip MD5. AddonItem and
 * JsItem build instances through their toMCResources methods.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.cloud.McType;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.enums.McResourceBaseTypeEnums;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_resources")
public class McResources implements Serializable{
	private static final long serialVersionUID = 1427188338198L;
	/**
	 * Values for status; the getters and setters here store whatever Integer they are given
	 * without checking it.
	 */
	public static final int DOWNLOADED = 1;
	public static final int NEED_DELETE = 2;
	public static final int NEED_ADD = 3;
	public static final int ONLINE = 4;
	/**
	 * isPersonalWorks treats any id at or above this value as personal work.
	 */
	public static final long PERSONAL_WORKS_ID_START = 10000000000L;
	/**
	 * id
	 */
	@DatabaseField(id = true)
	private Long id;
	/**
	 * 频道
	 */
	@DatabaseField
	private Integer baseTypeId;
	@DatabaseField
	private Integer typeId;
	/**
	 * 包名
	 */
	@DatabaseField
	private String title;
	/**
	 * 封面图片
	 */
	@DatabaseField
	private String coverImage;
	/**
	 * 简介
	 */
	@DatabaseField
	private String briefDesc;
	/**
	 * 详情
	 */
	@DatabaseField
	private String description;
	@DatabaseField
	private String address;
	/**
	 * 创建时间
	 */
	@DatabaseField
	private long createTime;
	/**
	 * 发布时间
	 */
	@DatabaseField
	private long publishTime;
	/**
	 * 添加时间
	 */
	@DatabaseField
	private Long databaseTime;

	/**
	 * 文件大小
	 */
	@DatabaseField
	private Long objectSize;
	/**
	 * 状态
	 */
	@DatabaseField
	private Integer status;
	/**
	 * 频道名
	 */
	@DatabaseField
	private String typeName;
	/**
	 * 来源
	 */
	@DatabaseField
	private Integer fromWhere;

	@DatabaseField
	private String sex;

	@DatabaseField
	private String md5;
	@DatabaseField
	private Integer encryptType;
	/**
	 * 作者名
	 */
	private String authorUserName;

	/**
	 * The ext fields are not columns. The skin helpers below use ext2, ext3 and ext4.
	 */
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	private String ext8;
	@DatabaseField
	private long userId;
	@DatabaseField
	private String resVersion;

	private Integer modpkg;
	private McType mcType;

	public Integer getFromWhere() {
		return fromWhere;
	}

	public void setFromWhere(Integer fromWhere) {
		this.fromWhere = fromWhere;
	}

	/**
	 * Unboxes modpkg, so setModpkg must have been called before this.
	 */
	public int getModpkg() {
		return modpkg;
	}

	public void setModpkg(int modpkg) {
		this.modpkg = modpkg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public McType getMcType() {
		return mcType;
	}

	public void setMcType(McType mcType) {
		this.mcType = mcType;
	}

	public McResources() {
		super();
	}

	public McResources(Long id) {
		super();
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * An empty value gives "". A value starting with "http" (this covers https) is returned
	 * unchanged. Anything else gets the prefix, e.g. "a/b.png" becomes Constant.ImgUrl +
	 * "a/b.png".
	 */
	public String getCoverImage() {
		if(TextUtil.isEmpty(coverImage)){
			return "";
		}
		else if (coverImage.startsWith("http")) {
			return coverImage;
		}

		return Constant.ImgUrl + coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getBriefDesc() {
		return briefDesc;
	}

	public void setBriefDesc(String briefDesc) {
		this.briefDesc = briefDesc;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getBaseTypeId() {
		return baseTypeId;
	}

	public void setBaseTypeId(Integer baseTypeId) {
		this.baseTypeId = baseTypeId;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	/**
	 * A null size reads as 0.
	 */
	public Long getObjectSize() {
		return objectSize == null ? 0 : objectSize;
	}

	public void setObjectSize(Long objectSize) {
		this.objectSize = objectSize;
	}

	/**
	 * A non-null address is returned unchanged when it starts with "http" or isLocal is set.
	 * Otherwise Constant.PkgUrl is put in front, and a null address gives PkgUrl alone.
	 * getOriginalAddress returns the raw value.
	 */
	public String getAddress() {
		if (address != null && (address.startsWith("http") || isLocal)) {
			return address;
		}
		return Constant.PkgUrl + (address == null ? "" : address);
	}

	public String getOriginalAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Long getDatabaseTime() {
		return databaseTime;
	}

	public void setDatabaseTime(Long databaseTime) {
		this.databaseTime = databaseTime;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getAuthorUserName() {
		return authorUserName;
	}

	public void setAuthorUserName(String authorUserName) {
		this.authorUserName = authorUserName;
	}

	public String getResVersion() {
		return resVersion;
	}

	public void setResVersion(String resVersion) {
		this.resVersion = resVersion;
	}

	/**
	 * Unboxes id, so id must be set; for example 10000000000 counts as personal work and
	 * 9999999999 does not.
	 */
	public boolean isPersonalWorks() {
		return id >= PERSONAL_WORKS_ID_START;
	}

	public Integer getEncryptType() {
		return encryptType==null?0:encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

    /**
     * These public fields are not columns and are read and written directly, without accessors.
     */
    public int vipPayMoney;
    public int payMoney;
    public Integer verify;
    public String statusOpinion;
    public String recommend;//推荐语
    public boolean isReview=false;
	/**
	 * Set by the toMCResources converters. When true, getAddress skips the PkgUrl prefix.
	 */
	public boolean isLocal=false;

	/**
	 * Comparing with an int unboxes baseTypeId, so it must be set before this is called; the same
	 * holds for the skin helpers and checkMd5.
	 */
	public boolean isExpandPackage() {
		return baseTypeId == McResourceBaseTypeEnums.ExpandPackage.getCode() ? true : false;
	}
	//皮肤压缩包地址，相对路径时补全域名
	public String getSkinZipUrl(){
		return baseTypeId== McResourceBaseTypeEnums.Skin.getCode()?
			    ext3 == null || ext3.startsWith("http://") || ext3.startsWith("https://") ? ext3 :
				"http://pkg.resources.example"+ext3: null;
	}

	public String getSkinZipMd5() {
		// The skin zip MD5 lives in ext4 and is exposed only for the skin base type.
		return baseTypeId== McResourceBaseTypeEnums.Skin.getCode()?ext4:null;
	}

	private enum SkinType {SkinZip,SkinDoubleLayers,SkinSingleLayer}
	/**
	 * "4D" or "3D" in any letter case means a zip skin, and "双层" means a double-layer skin. A null
	 * or any other value means a single-layer skin.
	 */
	private SkinType getSkinType(){
		SkinType skinType=SkinType.SkinSingleLayer;
		if (ext2!=null && (ext2.equalsIgnoreCase("4D") || ext2.equalsIgnoreCase("3D"))){
			skinType=SkinType.SkinZip;
		}else if (ext2!=null&&ext2.equalsIgnoreCase("双层")){
			skinType=SkinType.SkinDoubleLayers;
		}
		return skinType;
	}

	public boolean isSingleLayerSkin(){
		return getSkinType() == SkinType.SkinSingleLayer;
	}
	public boolean isZipSkin(){
		return getSkinType() == SkinType.SkinZip;
	}
	/**
	 * For a skin with ext4 set, a file name ending in ".zip" is checked against ext4; every other
	 * case uses md5. fileName must be non-null when that skin branch is reached.
	 */
	public boolean checkMd5(String fileName,String resultMd5){
		String md5ToCheck=md5;
		if (ext4!=null&&baseTypeId== McResourceBaseTypeEnums.Skin.getCode()){
			if (fileName.endsWith(".zip")){
				md5ToCheck=ext4;
			}
		}
		// This is a suffix match, not equality: a stored "ABC123" passes when resultMd5 is "123".
		// A null on either side fails.
		return resultMd5!=null&&md5ToCheck!=null&&md5ToCheck.endsWith(resultMd5);
	}

	public String getExt8() {
		return ext8;
	}

	public void setExt8(String ext8) {
		this.ext8 = ext8;
	}
}
