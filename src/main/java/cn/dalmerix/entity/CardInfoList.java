/*
 * Mirrors a card query reply: respCode and respDesc like the other responses, plus ordersInfo as a
 * list of CardInfo. Nothing is defaulted, so a missing list stays null.
 */
package cn.dalmerix.entity;

import java.util.List;

/**
 * 结算卡查询结果
 */
public class CardInfoList {

	private String respCode;
	private String respDesc;
	private List<CardInfo> ordersInfo;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public List<CardInfo> getOrdersInfo() {
		return ordersInfo;
	}

	public void setOrdersInfo(List<CardInfo> ordersInfo) {
		this.ordersInfo = ordersInfo;
	}
}
