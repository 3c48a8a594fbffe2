/*
 * Carries one row of a statistics result: a count, the class it belongs to and its record type,
 * all kept as unchecked strings.
 */
package cn.dalmerix.entity;

public class StatisticsBean {
	/**
	 * Stored as text, so callers must parse it before adding or comparing counts.
	 */
	private String ucount;// 结果记录数
	private String uclass;// 所属分类
	private String utype;// 记录类型

	public String getUcount() {
		return ucount;
	}

	public void setUcount(String ucount) {
		this.ucount = ucount;
	}

	public String getUclass() {
		return uclass;
	}

	public void setUclass(String uclass) {
		this.uclass = uclass;
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

}
