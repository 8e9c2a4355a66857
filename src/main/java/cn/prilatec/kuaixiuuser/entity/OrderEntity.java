/*
 * Mutable holder for one order row: ids, shop and product names, a phone, images, a category name
 * and a favorite flag kept as text. There is no no-argument constructor, so one of the three
 * constructors must be used. Each fills a wider set of fields than the last and leaves the rest
 * null.
 */
package cn.prilatec.kuaixiuuser.entity;

public class OrderEntity {
	private String order_id;
	private String order_sn;
	private String image_url;
	private String shop_name;
	private String product;//产品名字
	private String phone;//店铺电话
	private String url;//图片路径
	private String appliance_name;//分类名字
	/**
	 * Stored as a String, not a boolean. Only the nine- and ten-argument constructors or the
	 * setter set it.
	 */
	private String is_favorite;
	
	
	
	public String getIs_favorite() {
		return is_favorite;
	}


	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}


	public String getAppliance_name() {
		return appliance_name;
	}


	public void setAppliance_name(String appliance_name) {
		this.appliance_name = appliance_name;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getShop_id() {
		return shop_id;
	}


	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}


	/**
	 * Declared after its accessors, which Java allows. Only the ten-argument constructor and
	 * setShop_id give it a value.
	 */
	private String shop_id;//店铺ID

	
	
	
	public String getOrder_sn() {
		return order_sn;
	}


	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}


	public String getOrder_id() {
		return order_id;
	}


	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}


	public String getImage_url() {
		return image_url;
	}


	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}


	public String getShop_name() {
		return shop_name;
	}


	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}


	public String getProduct() {
		return product;
	}


	public void setProduct(String product) {
		this.product = product;
	}


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	/**
	 * Leaves shop_id and is_favorite null.
	 */
	public OrderEntity(String order_id, String order_sn, String image_url,
			String shop_name, String product, String phone, String url,
			String appliance_name) {
		super();
		this.order_id = order_id;
		this.order_sn = order_sn;
		this.image_url = image_url;
		this.shop_name = shop_name;
		this.product = product;
		this.phone = phone;
		this.url = url;
		this.appliance_name = appliance_name;
	}


	public OrderEntity(String order_id, String order_sn, String image_url,
			String shop_name, String product, String phone, String url,
			String appliance_name, String is_favorite) {
		super();
		this.order_id = order_id;
		this.order_sn = order_sn;
		this.image_url = image_url;
		this.shop_name = shop_name;
		this.product = product;
		this.phone = phone;
		this.url = url;
		this.appliance_name = appliance_name;
		this.is_favorite = is_favorite;
	}


	/**
	 * Here shop_id comes between phone and url in the parameter list, unlike its field position.
	 * Every argument is a String, so passing url and shop_id in the wrong slots compiles and
	 * silently swaps them.
	 */
	public OrderEntity(String order_id, String order_sn, String image_url,
			String shop_name, String product, String phone, String shop_id,
			String url, String appliance_name, String is_favorite) {
		super();
		this.order_id = order_id;
		this.order_sn = order_sn;
		this.image_url = image_url;
		this.shop_name = shop_name;
		this.product = product;
		this.phone = phone;
		this.shop_id = shop_id;
		this.url = url;
		this.appliance_name = appliance_name;
		this.is_favorite = is_favorite;
	}


	/**
	 * Leaves out is_favorite, so two orders that differ only in that flag print the same.
	 */
	@Override
	public String toString() {
		return "OrderEntity [order_id=" + order_id + ", order_sn=" + order_sn
				+ ", image_url=" + image_url + ", shop_name=" + shop_name
				+ ", product=" + product + ", appliance_name=" + appliance_name
				+ ", phone=" + phone + ", shop_id=" + shop_id + ", url=" + url
				+ "]";
	}
	



	
	
	

	
	
	
	
}
