/*
 * A mutable holder for a credit card's fields, each a String with a getter and a setter. Nothing
 * is validated or defaulted, so an unset field stays null. cvv2 and expDate sit alongside the card
 * number, so one instance carries the full card details.
 */
package cn.dalmerix.entity;

/**
 * 信用卡信息
 */
public class CreditCardInfo {

	private String id;
	private String bankAcctId;
	private String bankAcctName;
	private String bankId;
	private String bankName;
	private String bankMobile;
	private String cvv2;
	private String expDate;
	private String legalCertNo;
	/**
	 * Like in Cardinfos, the default flag is text rather than a boolean.
	 */
	private String isDefault;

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

	public String getBankMobile() {
		return bankMobile;
	}

	public void setBankMobile(String bankMobile) {
		this.bankMobile = bankMobile;
	}

	public String getCvv2() {
		return cvv2;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getLegalCertNo() {
		return legalCertNo;
	}

	public void setLegalCertNo(String legalCertNo) {
		this.legalCertNo = legalCertNo;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
