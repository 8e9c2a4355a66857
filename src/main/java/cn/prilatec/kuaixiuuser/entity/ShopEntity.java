/*
 * Mutable holder for one shop as shown in lists and details, with every field, the order count
 * included, kept as a String. Four filling constructors each set a different subset of fields.
 * Whatever a constructor skips stays null until its setter runs.
 */
package cn.prilatec.kuaixiuuser.entity;

public class ShopEntity {

	private String shop_id ,name ,image ,url, assess_grade, 
		order_number, phone, level/* 店铺评级 */;

	public ShopEntity() {
	}
	

	/**
	 * Sets the grade and order count but leaves url, phone and level null.
	 */
	public ShopEntity(String shop_id, String name, String image,
			String assess_grade, String order_number) {
		this.shop_id = shop_id;
		this.name = name;
		this.image = image;
		this.assess_grade = assess_grade;
		this.order_number = order_number;
	}
	
	

	
	/**
	 * Sets only the id, name, image and url.
	 */
	public ShopEntity(String shop_id, String name, String image, String url) {
		this.shop_id = shop_id;
		this.name = name;
		this.image = image;
		this.url = url;
	}


	/**
	 * Takes seven arguments with url after order_number, while the eight-argument form below puts
	 * url before assess_grade. All are Strings, so mixing up the two orders compiles and stores
	 * values in the wrong fields.
	 */
	public ShopEntity(String shop_id, String name, String image,
			String assess_grade, String order_number, String url, String level) {
		this.shop_id = shop_id;
		this.name = name;
		this.image = image;
		this.assess_grade = assess_grade;
		this.order_number = order_number;
		this.url = url;
		this.level = level;
	}


	/**
	 * The only constructor that sets phone.
	 */
	public ShopEntity(String shop_id, String name, String image, String url,
			String assess_grade, String order_number, String phone, String level) {
		this.shop_id = shop_id;
		this.name = name;
		this.image = image;
		this.url = url;
		this.assess_grade = assess_grade;
		this.order_number = order_number;
		this.phone = phone;
		this.level = level;
	}


	

	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}
	


	public String getLevel() {
		return level;
	}


	public void setLevel(String level) {
		this.level = level;
	}


	/**
	 * Omits level, so shops that differ only in rating print alike.
	 */
	@Override
	public String toString() {
		return "ShopEntity [shop_id=" + shop_id + ", name=" + name
				+ ", image=" + image + ", url=" + url + ", assess_grade="
				+ assess_grade + ", order_number=" + order_number + ", phone="
				+ phone + "]";
	}


	public String getAssess_grade() {
		return assess_grade;
	}




	public void setAssess_grade(String assess_grade) {
		this.assess_grade = assess_grade;
	}




	public String getOrder_number() {
		return order_number;
	}




	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}




	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
