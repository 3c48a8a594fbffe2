/*
 * Holds one page of profit-share results: today's and total amounts as doubles, and a list of
 * records whose amounts stay as strings. There are no setters; only getters are provided.
 */
package cn.dalmerix.util;

import java.util.List;

/**
 * 分润记录页（payapi proAmt）
 */
public class FrBean {

	private double daytotal;	//今日分润
	private double total;	//累计分润
	/**
	 * May be null if the page carried no records; nothing here fills in a default.
	 */
	private List<Data> data;	//本页记录

	public double getDaytotal() {
		return daytotal;
	}

	public double getTotal() {
		return total;
	}

	public List<Data> getData() {
		return data;
	}

	/**
	 * 一条分润（或返款）记录
	 */
	public static class Data {
		private String umername;	//商户名
		private String tranTime;	//交易时间
		private String transAmt;	//交易金额
		private String toAmt;	//分润金额

		public String getUmername() {
			return umername;
		}

		public String getTranTime() {
			return tranTime;
		}

		public String getTransAmt() {
			return transAmt;
		}

		public String getToAmt() {
			return toAmt;
		}
	}
}
