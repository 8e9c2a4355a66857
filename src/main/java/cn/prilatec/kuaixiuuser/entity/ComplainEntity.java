/*
 * Stores one complaint's status, shop name, time, content and type, all as the strings passed to
 * the constructor.
 */
package cn.prilatec.kuaixiuuser.entity;

public class ComplainEntity {
	private String status;/* 0 处理中, 1 已处理 */
	private String shopName;
	private String time;
	private String content;
	private String type;

	/**
	 * Stores the arguments as given, nulls included; nothing is parsed or checked.
	 */
	public ComplainEntity(String status, String shopName, String time,
			String content, String type) {
		this.status = status;
		this.shopName = shopName;
		this.time = time;
		this.content = content;
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public String getShopName() {
		return shopName;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}
}
