/*
 * Describes one home carousel image: its id, the image address, the click action and an int
 * imgTime. An unset imgTime is 0, and the other fields are null until set.
 */
package cn.dalmerix.entity;

/**
 * 首页轮播图
 */
public class ImageInfo {

	private String imgId;
	private int imgTime;
	private String actionsPath; // 点击动作：链接或关键字
	private String imgPath; // 图片地址

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public int getImgTime() {
		return imgTime;
	}

	public void setImgTime(int imgTime) {
		this.imgTime = imgTime;
	}

	public String getActionsPath() {
		return actionsPath;
	}

	public void setActionsPath(String actionsPath) {
		this.actionsPath = actionsPath;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
