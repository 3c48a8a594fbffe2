/*
 * Carries the carousel's list of ImageInfo entries; the setter stores the caller's list itself and
 * the getter returns that same list.
 */
package cn.dalmerix.entity;

import java.util.ArrayList;

/**
 * 轮播图列表
 */
public class ImageList {

	private ArrayList<ImageInfo> imageInfo;

	public ArrayList<ImageInfo> getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(ArrayList<ImageInfo> imageInfo) {
		this.imageInfo = imageInfo;
	}
}
