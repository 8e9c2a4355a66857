package cn.prilatec.kuaixiuuser.contants;

/**
 * SharePrefrence常量信息.
 */
public class SPConstants {

	/** 名称 **/
	public static String SHARED_PREFERENCE_NAME = "kuaixiuuser_prefrence";
	/** 是否登陆 **/
	public static String HAS_LOGGED = "flase";
	/** 是否是第一次进入 **/
	public static String IS_FIRST_LAUNCH = "isFirstLaunch";
	/** 店铺名称 **/
	public static String SHOPNAME = "SHOPNAME";
	/** 店铺ID **/
	public static String SHOPID = "SHOPID";
	/** 用户名 **/
	public static String USERNAME = "USERNAME";
	/** 用户头像 **/
	public static String USERPHOTO = "USERPHOTO";
	/** 用户积分 **/
	public static String USERPOINTS = "USERPOINTS";
	/** 店铺电话 **/
	public static String SHOPPHONE = "SHOPPHONE";
	// 客服-店铺电话
	public static String STORE_TEL = "STORETEL";


}
