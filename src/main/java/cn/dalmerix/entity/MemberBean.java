/*
 * Plain data holder for one referred merchant as the server returns it: name, mobile number,
 * verification status and registration date, all kept as strings with no parsing or checking.
 */
package cn.dalmerix.entity;

/**
 * 推荐的商户（payapi zhi_tui 的一行）
 */
public class MemberBean {

	private String merName;	//商户名
	private String merMp;	//手机号
	private String merStat;	//实名状态
	/**
	 * Kept as the server's text; no date format is enforced here.
	 */
	private String regDate;	//注册日期

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public String getMerMp() {
		return merMp;
	}

	public void setMerMp(String merMp) {
		this.merMp = merMp;
	}

	public String getMerStat() {
		return merStat;
	}

	public void setMerStat(String merStat) {
		this.merStat = merStat;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
}
