/*
 * Holds a settlement card's account id and bank name as plain get/set fields, with no validation
 * or defaults.
 */
package cn.dalmerix.entity;

/**
 * 结算卡信息
 */
public class CardInfo {

	private String openAcctId;
	private String openBankName;

	public String getOpenAcctId() {
		return openAcctId;
	}

	public void setOpenAcctId(String openAcctId) {
		this.openAcctId = openAcctId;
	}

	public String getOpenBankName() {
		return openBankName;
	}

	public void setOpenBankName(String openBankName) {
		this.openBankName = openBankName;
	}
}
