/*
 * Holds one payment transaction record, with every value stored as a String. This includes the
 * amount and fee, so any parsing, formatting or arithmetic is up to callers. The class implements
 * Serializable but declares no serialVersionUID, so Java computes one from the class shape.
 * Adding, removing or retyping a field therefore changes that id, and objects serialized before
 * the change will no longer deserialize.
 */
package cn.dalmerix.entity;

import java.io.Serializable;

public class OrdersInfo implements Serializable {

	/**
	 * Nothing in the class checks or normalises any field; each may be null, empty or in any text
	 * format the caller supplies.
	 */
	private String acctId;// 交易流水主键
	private String acctMp;// 卡号
	private String acctName;// 卡名
	private String clientModel;// 交易方式
	/**
	 * Date and time are kept as two separate strings, so ordering or comparing records needs both
	 * fields combined by the caller.
	 */
	private String createDate;// 日期
	private String createTime;// 时间
	private String credNo;// 交易凭证号
	private String dateSrc; // 日期来源
	private String failRemark;// 失败备注
	private String gateId;// 渠道Id
	private String gateName;// 渠道名称
	private String liqType; // 资金清算单位
	private String loginId; // 操作员号
	private String ordRemark;// 交易描述
	private String payType;// 交易类型
	private String payTypeName;// 交易类型名称
	/**
	 * Held as text rather than a number, so a value such as "12.50" is compared as a string unless
	 * the caller parses it first.
	 */
	private String transAmt;// 交易金额
	private String transFee;// 交易手续费
	private String transSeqId;// 流水号

	/**
	 * Leaves all nineteen fields null until they are filled through the setters.
	 */
	public OrdersInfo() {
	}

	/**
	 * All nineteen parameters are Strings, taken in the same order as the field declarations, so
	 * two swapped arguments still compile and silently land in the wrong fields.
	 */
	public OrdersInfo(String acctId, String acctMp, String acctName,
			String clientModel, String createDate, String createTime,
			String credNo, String dateSrc, String failRemark, String gateId,
			String gateName, String liqType, String loginId, String ordRemark,
			String payType, String payTypeName, String transAmt,
			String transFee, String transSeqId) {
		this.acctId = acctId;
		this.acctMp = acctMp;
		this.acctName = acctName;
		this.clientModel = clientModel;
		this.createDate = createDate;
		this.createTime = createTime;
		this.credNo = credNo;
		this.dateSrc = dateSrc;
		this.failRemark = failRemark;
		this.gateId = gateId;
		this.gateName = gateName;
		this.liqType = liqType;
		this.loginId = loginId;
		this.ordRemark = ordRemark;
		this.payType = payType;
		this.payTypeName = payTypeName;
		this.transAmt = transAmt;
		this.transFee = transFee;
		this.transSeqId = transSeqId;
	}

	/**
	 * The accessors below do plain reads and writes with no conversion; a setter accepts null and
	 * the matching getter returns it unchanged.
	 */
	public String getAcctId() {
		return acctId;
	}

	public void setAcctId(String acctId) {
		this.acctId = acctId;
	}

	public String getAcctMp() {
		return acctMp;
	}

	public void setAcctMp(String acctMp) {
		this.acctMp = acctMp;
	}

	public String getAcctName() {
		return acctName;
	}

	public void setAcctName(String acctName) {
		this.acctName = acctName;
	}

	public String getClientModel() {
		return clientModel;
	}

	public void setClientModel(String clientModel) {
		this.clientModel = clientModel;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCredNo() {
		return credNo;
	}

	public void setCredNo(String credNo) {
		this.credNo = credNo;
	}

	public String getDateSrc() {
		return dateSrc;
	}

	public void setDateSrc(String dateSrc) {
		this.dateSrc = dateSrc;
	}

	public String getFailRemark() {
		return failRemark;
	}

	public void setFailRemark(String failRemark) {
		this.failRemark = failRemark;
	}

	public String getGateId() {
		return gateId;
	}

	public void setGateId(String gateId) {
		this.gateId = gateId;
	}

	public String getGateName() {
		return gateName;
	}

	public void setGateName(String gateName) {
		this.gateName = gateName;
	}

	public String getLiqType() {
		return liqType;
	}

	public void setLiqType(String liqType) {
		this.liqType = liqType;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getOrdRemark() {
		return ordRemark;
	}

	public void setOrdRemark(String ordRemark) {
		this.ordRemark = ordRemark;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public String getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(String transAmt) {
		this.transAmt = transAmt;
	}

	public String getTransFee() {
		return transFee;
	}

	public void setTransFee(String transFee) {
		this.transFee = transFee;
	}

	public String getTransSeqId() {
		return transSeqId;
	}

	public void setTransSeqId(String transSeqId) {
		this.transSeqId = transSeqId;
	}

}
