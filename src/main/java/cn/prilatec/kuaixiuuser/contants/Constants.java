/*
 * Holds storage paths under one base folder, four numeric status codes, and public mutable static
 * fields that screens read and write to share selections and region lists. The non-final fields
 * are process-wide, so a write is seen by every later reader until it is overwritten.
 */
package cn.prilatec.kuaixiuuser.contants;

import cn.prilatec.kuaixiuuser.entity.CityModel;
import cn.prilatec.kuaixiuuser.entity.DistrictModel;
import cn.prilatec.kuaixiuuser.entity.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量信息.
 */
public class Constants {
	
	//App基本目录
	public static final String BASE_PATH = "kuaixiuuser/";
	//App缓存目录
	public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";
	/**
	 * Built from BASE_PATH like the cache path, so changing the base moves both folders.
	 */
	public static final String DIY_PIC = BASE_PATH + "photo/";
	/*****************应用ID********************/
	public static String APP_NAME = "kuaixiuuser";
	
	/**********************程序状态码**********************/
	public static final int EXECUTE_SUCCESS = 0x5000;
	/**
	 * Four distinct values; keep them distinct if they are compared or switched on.
	 */
	public static final int EXECUTE_FAILED = 0x6000;
	public static final int EXECUTE_LOADING = 0x4000;
	public static final int EXECUTE_FINISH = 0x11000;
	
	/**线程运行状态**/
	public static boolean IS_EXECUTE_LOADING = false;
	
	/**首页标志**/
	public static int SELECTE_POSITION01 = 0;
	public static int SELECTE_POSITION02 = 0;
	public static int SELECTE_POSITION03 = 0;
	/**
	 * These start as empty strings, not null.
	 */
	public static String CLICK_TV = "";
	public static String CLASS = "";
	public static String PRODUCT = "";
	public static String CLASS_ID = "";
	public static String PRODUCT_ID = "";
	public static String SERCICE = "";
	public static String TITLE = "";
	public static String CITY_ID = "";
	
	public static String Consult_type_id = "";//快修咨询页面——咨询类型

	/**联动选择数据**/
	public static String selectedProvinceName;
	/**
	 * Each list is created once, at class load. selectedProvinceName, just above, has no
	 * initializer and starts null. Clearing a list keeps the shared instance, while assigning a
	 * new list replaces it for every reader.
	 */
	public static List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	public static List<CityModel> cityList = new ArrayList<CityModel>();
	public static List<DistrictModel> districtlist = new ArrayList<DistrictModel>();
	
	

}
