/*
 * Stores seven strings in constructor order (pic_url, shop_name, assess_content, time, id, url and
 * is_upvote), which the getters return unchanged.
 */
package cn.prilatec.kuaixiuuser.entity;

public class UserTanEntity {
	/**
	 * These five fields are declared in the same order as the first five constructor arguments.
	 */
	private String pic_url, shop_name, assess_content, time, id;
	private String url;/* 图片路径 */
	private String is_upvote;/* 0 未赞, 1 已赞 */

	public UserTanEntity(String pic_url, String shop_name,
			String assess_content, String time, String id, String url,
			String is_upvote) {
		this.pic_url = pic_url;
		this.shop_name = shop_name;
		this.assess_content = assess_content;
		this.time = time;
		this.id = id;
		this.url = url;
		this.is_upvote = is_upvote;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getAssess_content() {
		return assess_content;
	}

	public String getTime() {
		return time;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getIs_upvote() {
		return is_upvote;
	}
}
