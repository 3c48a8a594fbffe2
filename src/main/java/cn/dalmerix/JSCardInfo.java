/*
 * Plain data holder for one settlement card: record id, account number, holder name, bank code and
 * bank name, with getters and setters and no logic.
 */
package cn.dalmerix;

/**
 * 结算卡信息
 */
public class JSCardInfo {

	private String id;
	private String bankAcctId;
	private String bankAcctName;
	private String bankId;
	private String bankName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBankAcctId() {
		return bankAcctId;
	}

	public void setBankAcctId(String bankAcctId) {
		this.bankAcctId = bankAcctId;
	}

	public String getBankAcctName() {
		return bankAcctName;
	}

	public void setBankAcctName(String bankAcctName) {
		this.bankAcctName = bankAcctName;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
