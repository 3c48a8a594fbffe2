/*
 * A mutable home-screen menu entry with a name, a link, two image fields and an enabled flag, plus
 * optional values such as merchant id, location, device id and client details. The existing
 * comment states that non-empty extras are appended to the link as parameters; this class only
 * stores them and builds nothing itself.
 */
package cn.dalmerix.entity;

/**
 * 首页功能区菜单项
 */
public class FunctionBean {

	private String fun_name; // 名称
	private String fun_url; // 链接地址
	private String fun_img; // 图片
	private String imgname; // 图片地址
	/**
	 * As an int, the flag defaults to 0 when it is not set, and 0 is not the enabled value 1.
	 */
	private int fun_abled; // 1:启用
	// 以下不为空时链接带上对应参数
	private String agentId;
	private String merId;
	private String extSysId;
	private String latitude;
	private String longitude;
	private String imei;
	private String appType;
	private String clientModel;
	private String packName;

	public String getFun_name() {
		return fun_name;
	}

	public void setFun_name(String fun_name) {
		this.fun_name = fun_name;
	}

	public String getFun_url() {
		return fun_url;
	}

	public void setFun_url(String fun_url) {
		this.fun_url = fun_url;
	}

	public String getFun_img() {
		return fun_img;
	}

	public void setFun_img(String fun_img) {
		this.fun_img = fun_img;
	}

	public String getImgname() {
		return imgname;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

	public int getFun_abled() {
		return fun_abled;
	}

	public void setFun_abled(int fun_abled) {
		this.fun_abled = fun_abled;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public String getExtSysId() {
		return extSysId;
	}

	public void setExtSysId(String extSysId) {
		this.extSysId = extSysId;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getClientModel() {
		return clientModel;
	}

	public void setClientModel(String clientModel) {
		this.clientModel = clientModel;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}
}
