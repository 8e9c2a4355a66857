/*
 * Stores one consultation as strings; SwipeListViewAdapter turns status into its label and hands
 * id to the delete listener.
 */
package cn.prilatec.kuaixiuuser.entity;

public class ConsultEntity {
	private String id;
	/**
	 * Shown unchanged as the row's date text, with no parsing.
	 */
	private String date_added;
	private String content;
	private String status;/* 1 待回复, 2 已回复 */

	public ConsultEntity(String id, String date_added, String content,
			String status) {
		this.id = id;
		this.date_added = date_added;
		this.content = content;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getDate_added() {
		return date_added;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}
}
