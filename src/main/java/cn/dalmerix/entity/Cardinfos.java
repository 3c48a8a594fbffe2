/*
 * An immutable settlement-card record, filled once through the constructor and read through
 * getters. Compared with CardInfo, it also carries the holder name, bank code, default flag and
 * card id. isDefault is kept as text, so callers compare strings.
 */
package cn.dalmerix.entity;

/**
 * 结算卡信息
 */
public class Cardinfos {

	private String openAcctId;// 卡号
	private String openAcctName;// 户名
	private String isDefault;// 是否默认
	private String openBankId;// 银行代码
	private String openBankName;// 银行名称
	private String liqCardId;// 结算卡id

	/**
	 * The arguments must follow the field order. All six are Strings, so swapping two of them
	 * still compiles and silently misplaces values.
	 */
	public Cardinfos(String openAcctId, String openAcctName, String isDefault,
			String openBankId, String openBankName, String liqCardId) {
		this.openAcctId = openAcctId;
		this.openAcctName = openAcctName;
		this.isDefault = isDefault;
		this.openBankId = openBankId;
		this.openBankName = openBankName;
		this.liqCardId = liqCardId;
	}

	public String getOpenAcctId() {
		return openAcctId;
	}

	public String getOpenAcctName() {
		return openAcctName;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public String getOpenBankId() {
		return openBankId;
	}

	public String getOpenBankName() {
		return openBankName;
	}

	public String getLiqCardId() {
		return liqCardId;
	}
}
