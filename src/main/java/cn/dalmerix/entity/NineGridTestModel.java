/*
 * Data holder for one marketing article entry: its text, counters, month and day kept apart, and
 * its image URLs. Two fields are public and are changed directly, while the rest go through
 * accessors.
 */
package cn.dalmerix.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 营销圈文章：标题、日期、次数及最多九张图片
 */
public class NineGridTestModel {

	/**
	 * Starts as an empty list, so callers can add URLs without a null check; nothing here limits
	 * its size.
	 */
	public List<String> urlList = new ArrayList<String>();
	public String file_path; // 图片下载存放路径
	/**
	 * Set separately from urlList; the class does not keep the count and the list in step.
	 */
	private int urListCount;
	private String urlContent;
	private String artiCount;
	private String month;
	private String day;
	private String times;

	public int getUrListCount() {
		return urListCount;
	}

	public void setUrListCount(int urListCount) {
		this.urListCount = urListCount;
	}

	public String getUrlContent() {
		return urlContent;
	}

	public void setUrlContent(String urlContent) {
		this.urlContent = urlContent;
	}

	public String getArtiCount() {
		return artiCount;
	}

	public void setArtiCount(String artiCount) {
		this.artiCount = artiCount;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}
}
