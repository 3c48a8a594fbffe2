/*
 * Wraps one string, set at construction, as an event payload; there is no setter, so it cannot
 * change afterward.
 */
package cn.dalmerix.entity;

/**
 * EventBus消息
 */
public class EvenbusMsg {

	private String msg;

	public EvenbusMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
