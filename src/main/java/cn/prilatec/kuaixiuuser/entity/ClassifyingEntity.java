/*
 * Holds a category's id and name, plus the url and image_url image paths when built with the
 * four-argument constructor; the two-argument constructor leaves both paths null.
 */
package cn.prilatec.kuaixiuuser.entity;

public class ClassifyingEntity {
	private String category_id;
	private String name;
	private String url;/* 图片路径 */
	private String image_url;

	/**
	 * Leaves url and image_url null.
	 */
	public ClassifyingEntity(String category_id, String name) {
		this.category_id = category_id;
		this.name = name;
	}

	public ClassifyingEntity(String category_id, String name, String url,
			String image_url) {
		this.category_id = category_id;
		this.name = name;
		this.url = url;
		this.image_url = image_url;
	}

	public String getCategory_id() {
		return category_id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getImage_url() {
		return image_url;
	}
}
