/*
 * Lists the server endpoints the app calls. Nearly every one is URL_ROOT joined with a path, while
 * PCD is a full literal on the same host. Paths ending in a slash leave room for a trailing
 * segment, so a caller appending an id needs no separator of its own.
 */
package cn.prilatec.kuaixiuuser.contants;

/**
 * All members are static, so the class is used by name and never needs an instance.
 */
public class Url {
	/**正式服**/
	public static final String PCD ="http://203.0.113.10/apishop/base/get_pcd";
	/**
	 * URL_ROOT and IMAGR_ROOT are not final, so the final endpoint strings below are not
	 * compile-time constants. They are joined once, when the class initializes, in declaration
	 * order. Assigning a new root later changes only URL_ROOT itself; every endpoint already
	 * built, such as LOGIN, still points at the old host. URL_ROOT must stay declared above the
	 * fields that read it.
	 */
	public static String URL_ROOT = "http://203.0.113.10/apimember/";
	
	//主路径根目录
	public static String IMAGR_ROOT = "http://203.0.113.10/";
	/**点赞**/
	public static final String UPVOTE = URL_ROOT+"frontend/upvote/";
	/**登录**/
	public static final String LOGIN = URL_ROOT+"login";
	/**登出**/
	public static final String LOGOUT = URL_ROOT+"logout";
	/**动态-密钥 **/
	public static final String DYNAMIC = URL_ROOT+"get_phone_salt";
	/**签到**/
	public static final String SIGN = URL_ROOT+"member/sign";
	//	积分纪录
	public static final String POINTS = URL_ROOT+"member/points";
	//	地址管理
	public static final String ADDRESS = URL_ROOT+"member/address";
	/**注册**/
	public static final String REGISTER = URL_ROOT+"register";
	/**找回密码**/
	public static final String FINDPASSWORD = URL_ROOT+"forget";
	/**修改密码**/
	public static final String UPDATEPASSWORD = URL_ROOT+"password";
	/**取消订单**/
	public static final String CANCLEORDER = URL_ROOT+"order/cancel/";
	/**确认收货**/
	public static final String CONFIRMEORDER = URL_ROOT+"order/complete/";
	/**订单列表**/
	public static final String ORDERDELIST = URL_ROOT+"maintenance/";
	/**订单详情**/
	public static final String ORDERDETAIL = URL_ROOT+"order/info/";
	/**搜索查询店铺列表**/
	public static final String SHOP = URL_ROOT + "search";
	/**选择分类**/
	public static final String CLASSIFY	 = URL_ROOT + "frontend/get_appliance";
	/**分类查品牌**/
	public static final String BRAND = URL_ROOT+ "frontend/get_manufacturer";
	/**订单查询店铺详情**/
	public static final String SHOPDETAIL = URL_ROOT + "shop/info/";
	/**查询评论**/
	public static final String REVIEWLIST = URL_ROOT+"shop/review/";
	/**收藏和取消收藏**/
	public static final String COLLECT = URL_ROOT+"favorites/action/";
	/**查询收藏**/
	public static final String COLLECTLIST = URL_ROOT+"favorites"; 
	/**首页**/
	public static final String MAIN = URL_ROOT+"index";
	/**热门推荐**/
	public static final String RECOMMEND = URL_ROOT+"recommend";
	/**获取会员信息**/
	public static final String MEMBER = URL_ROOT+"member";
	/**更改会员信息**/
	public static final String UPDATEMEMBER = URL_ROOT+"member/update";
	/**个人炫炫列表**/
	public static final String TANLIST = URL_ROOT + "frontend/show/list";
	/**个人红人详细**/
	public static final String TANDETAIL = URL_ROOT + "frontend/show/info/";
	/**提交订单**/
	public static final String ORDERACTION = URL_ROOT + "order/action";
	/**我的炫炫**/
	public static final String TAN = URL_ROOT + "order/show/";
	/**设置经纬度**/
	public static final String SETLOCATION = URL_ROOT + "frontend/set_location";
	/**投诉提交**/
	public static final String COMPLAIN = URL_ROOT + "complain/action";
	/**投诉列表**/
	public static final String COMPLAIN_LIST= URL_ROOT + "complain";
	/**检查应用更新**/
	public static final String UPDATE = URL_ROOT+"version/check";
	/**免检列表**/
	public static final String MIANJIAN_HERO = URL_ROOT+"personal";
	/**提交评论**/
	public static final String REVIEW = URL_ROOT+"order/review";
	/**检查登录状态**/
	public static final String LOGIN_CHECK = URL_ROOT+"login_check";
	/**咨询列表**/
	public static final String CONSULT_LIST = URL_ROOT+"consult";
	/**提交咨询**/
	public static final String CONSULT = URL_ROOT+"consult/action";
	/**咨询详情**/
	public static final String CONSULT_DETAIL = URL_ROOT+"consult/info/";
	/**咨询删除**/
	public static final String CONSULT_DELET = URL_ROOT+"consult/delete";
	
	
	
	
}
