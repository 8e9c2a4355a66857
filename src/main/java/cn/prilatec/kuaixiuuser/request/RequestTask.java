/*
 * Builds and queues this app's HTTP calls through one shared instance. Each public method picks an
 * endpoint from Url, may append path segments or a query string, and hands off to performRequest.
 * performRequest gets a fresh IRequest from getRequest, which sets the tag, default method 1,
 * normal priority and any stored cookie. It then copies params into the body and adds the request
 * to RequestManager's queue. The request is returned after it is queued, and many callers then set
 * its body method to 0. Callers passing an Activity use the private Activity overloads, which also
 * log parameter keys; callers passing a plain Context use the public Context overload, which takes
 * no params.
 */
package cn.prilatec.kuaixiuuser.request;

import android.app.Activity;
import android.content.Context;

import cn.prilatec.kuaixiuuser.activity.BaseActivity;
import cn.prilatec.kuaixiuuser.contants.Url;

import com.lidroid.xutils.util.LogUtils;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.request.extension.IRequest;
import com.veldedor.request.extension.config.CacheConfig;
import com.veldedor.request.extension.config.Priority;
import com.veldedor.request.extension.interfaces.OnRequestListener;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class RequestTask {
	
	/**
	 * Private, so the holder's INSTANCE is the only object of this class.
	 */
	private RequestTask() {

	}
	
	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
	 * initialisation makes that happen once, even with several threads calling.
	 */
	private static class RequestTaskHolder {

		public static final RequestTask INSTANCE = new RequestTask();
	}
	
	public static RequestTask getInstance() {

		return RequestTaskHolder.INSTANCE;
	}
	
	private CacheConfig getCacheRequestConfig() {

		return RequestManager.getInstance().getCacheRequestConfig();
	}
	
	/**
	 * Read from RequestManager on every call rather than kept here, so a config replaced there
	 * applies to later requests; every endpoint below passes this config.
	 */
	private CacheConfig getRequestConfig() {

		return RequestManager.getInstance().getRequestConfig();
	}
	
	/**
	 * Calls whose first argument is an Activity or BaseActivity bind here, because Activity is
	 * more specific than Context; the steps match the Context overload below.
	 */
	private IRequest getRequest(Activity context) {
		
		IRequest request = new IRequest(context);
		// The tag is the context object itself, so each queued request keeps a reference to
		// whatever made it.
		request.setTag(context);
		//默认POST请求(1)，GET为0
		request.getDefaultRequestBody().setMethod(1);
		request.setPriority(Priority.NORMAL);
		// The Cookie header is added only when CookieManager returns a non-empty string; with no
		// stored cookie the request goes out without one.
		if (!StringUtils.isEmpty(CookieManager.getInstance().getCookies(context))) {
			request.getDefaultRequestBody().getHeaders().put("Cookie", CookieManager.getInstance().getCookies(context));
			LogUtils.i("设置Cookie");
		}
		return request;
	}
	
	/**
	 * Used by the public performRequest, and so by the endpoints whose first parameter is declared
	 * as Context.
	 */
	private IRequest getRequest(Context context) {
		
		IRequest request = new IRequest(context);
		request.setTag(context);
		//默认POST请求(1)，GET为0
		request.getDefaultRequestBody().setMethod(1);
		request.setPriority(Priority.NORMAL);
		if (!StringUtils.isEmpty(CookieManager.getInstance().getCookies(context))) {
			request.getDefaultRequestBody().getHeaders().put("Cookie", CookieManager.getInstance().getCookies(context));
			LogUtils.i("设置Cookie");
		}
		return request;
	}
	
	/**
	 * Sorts map entries into the body by value type. File values go to the file params and String
	 * values go to the text params. Values of any other type, such as an Integer, are not added.
	 * It returns null for a null or empty map and the request otherwise, but no caller reads the
	 * result.
	 */
	private IRequest parseRequestParams(IRequest request, Map<String, Object> params) {
		
		if (params == null || params.size() == 0) {
			
			return null;
		}
		Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			// A null value becomes the empty String, so the key is still sent with an empty text
			// value.
			if (value == null) {
				value = "";
			}
			// Example: {"phone":"138","avatar":someFile,"age":5} gives text param phone=138 and
			// file param avatar, and age is left out.
			if (value instanceof File) {
				request.getDefaultRequestBody().getFileParams().put(key, (File)value);
			}
			if (value instanceof String) {
				request.getDefaultRequestBody().getParams().put(key, value.toString());
			}
		}
		return request;
	}
	
	/**
	 * No-params form: passes null on, so nothing is copied into the body and nothing is logged.
	 */
	private IRequest performRequest(Activity context,  CacheConfig cacheConfig, String requestUrl, OnRequestListener<?> onRequestListener) {
		
		return performRequest(context, cacheConfig, requestUrl, null, onRequestListener);
	}
	
	/**
	 * The URL, config, listener and params are all set before the add, so the request is complete
	 * when it enters the queue.
	 */
	private IRequest performRequest(Activity context,  CacheConfig cacheConfig, String requestUrl, Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		
		IRequest request = getRequest(context);
		request.setCacheConfig(cacheConfig);
		request.setUrl(requestUrl);
		request.setOnRequestListener(onRequestListener);
		parseRequestParams(request, params);
		RequestManager.getInstance().getRequestQueue().add(request);
		// Only the key names are logged, never the values, e.g. "RequestParams:[phone, password]".
		if (params != null) {
			LogUtils.i("RequestParams:" + params.keySet().toString());			
		}
		return request;
	}
	
	/**
	 * The form-style endpoints like this one pass the map through and keep the default method 1
	 * set in getRequest.
	 */
	public IRequest doRegister(BaseActivity context, Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		
		return performRequest(context, getRequestConfig(), Url.REGISTER, params, onRequestListener);
	}
	
	public IRequest doFindPassword(BaseActivity context, Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		
		return performRequest(context, getRequestConfig(), Url.FINDPASSWORD, params, onRequestListener);
	}
	
	public IRequest doUpdatePassword(BaseActivity context, Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		
		return performRequest(context, getRequestConfig(), Url.UPDATEPASSWORD, params, onRequestListener);
	}
	
	public IRequest doLogin(BaseActivity context, Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		
		return performRequest(context, getRequestConfig(), Url.LOGIN, params, onRequestListener);
	}
	
	public IRequest doLogout(BaseActivity context, OnRequestListener<?> onRequestListener) {
		
		return performRequest(context, getRequestConfig(), Url.LOGOUT, onRequestListener);
	}
	
	public IRequest getMember(Activity context, OnRequestListener<?> onRequestListener) {
		
		IRequest request = performRequest(context, getRequestConfig(), Url.MEMBER, onRequestListener);
		// Changed on the returned request after performRequest has already added it to the queue.
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest doSetLocation(BaseActivity context, Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		
		return performRequest(context, getRequestConfig(), Url.SETLOCATION, params, onRequestListener);
	}
	
	public IRequest UpdateMember(BaseActivity context, Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		
		return performRequest(context, getRequestConfig(), Url.UPDATEMEMBER, params, onRequestListener);
	}
	
	public IRequest doSalt(BaseActivity context, Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		
		return performRequest(context, getRequestConfig(), Url.DYNAMIC, params, onRequestListener);
	}
	/**
	 * 取消订单
	 */
	public IRequest getCancleOrder(Activity context,  String order_id,OnRequestListener<?> onRequestListener) {
		// order_id is appended straight onto the endpoint, e.g. "42" gives CANCLEORDER followed by
		// 42; a null id appends the text "null".
		IRequest request = performRequest(context, getRequestConfig(), Url.CANCLEORDER+order_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	/**
	 * 确认订单
	 */
	public IRequest getConfirmOrder(Activity context,  String order_id,OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.CONFIRMEORDER+order_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}

	/**
	 * 获取订单详情
	 */
	public IRequest getOrderDetail(BaseActivity context,  String order_id,OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.ORDERDETAIL+order_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	/**
	 * 服务商列表
	 */
	public IRequest getShop(BaseActivity context, String city_id, String categoryId,String search, String sort, String type, String is_near, String res_district_id, String latitude, String longtitude, OnRequestListener<?> onRequestListener) {
		// Values go into the query text exactly as passed, with no encoding. A null argument
		// becomes the text "null". Example: categoryId "3", search "abc" gives SHOP +
		// "?appliance_id=3&store_name=abc&order=…".
		IRequest request = performRequest(context, getRequestConfig(), Url.SHOP+ "?appliance_id=" + categoryId + "&store_name=" + search + "&order=" + sort + "&type=" + type + "&is_near=" + is_near + "&res_district_id=" + res_district_id + "&res_city_id=" + city_id + "&member_latitude=" + latitude + "&member_longitude=" + longtitude, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	/**
	 *取列表
	 */
	public IRequest getClassify(BaseActivity context, OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.CLASSIFY, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	public IRequest getClassifyshop(BaseActivity context,String shop_id, OnRequestListener<?> onRequestListener) {
		// Same CLASSIFY endpoint as getClassify, narrowed by a store_id query, e.g. shop_id "8"
		// gives CLASSIFY + "?store_id=8".
		IRequest request = performRequest(context, getRequestConfig(), Url.CLASSIFY + "?store_id=" + shop_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	/**
	 *取品牌
	 */
	public IRequest getBrand(BaseActivity context, OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.BRAND, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}

	public IRequest getBrandshop(BaseActivity context,String appliance_id,String manufacturer_name, OnRequestListener<?> onRequestListener) {
		// appliance_id "7" and manufacturer_name "abc" give BRAND +
		// "?appliance_id=7&manufacturer_name=abc", with the values unencoded.
		IRequest request = performRequest(context, getRequestConfig(), Url.BRAND + "?appliance_id=" + appliance_id + "&manufacturer_name=" + manufacturer_name, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	/**
	 * 服务商详情
	 */
	public IRequest getShopDetail(BaseActivity context,  String shop_id,OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.SHOPDETAIL+shop_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	/**
	 * 服务商评价列表
	 */
	public IRequest getReview(BaseActivity context,  String shop_id,OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.REVIEWLIST+shop_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	/**
	 * Builds the same request as doTan below: TAN plus review_id, with method 0.
	 */
	public IRequest doTanTwo(BaseActivity context,  String review_id,OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.TAN+review_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	public IRequest doTan(BaseActivity context,  String review_id,OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.TAN+review_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}

	/**
	 * 收藏
	 */
	public IRequest getCollect(BaseActivity context,  String shop_id,String type,OnRequestListener<?> onRequestListener) {
		// Two path segments, e.g. shop_id "9" and type "1" give COLLECT + "9/1".
		IRequest request = performRequest(context, getRequestConfig(), Url.COLLECT+shop_id+"/"+type, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	/**
	 * 收藏列表
	 */
	public IRequest getCollectList(BaseActivity context,  OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.COLLECTLIST, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	/**
	 * 首页
	 */
	public IRequest getMain(BaseActivity context,  String city_id, String type, OnRequestListener<?> onRequestListener) {
		// City and type go in the query string, e.g. "1" and "2" give MAIN +
		// "?res_city_id=1&type=2".
		IRequest request = performRequest(context, getRequestConfig(), Url.MAIN+"?res_city_id="+city_id+"&type="+type, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	/**
	 * 首页推荐店铺
	 */
	public IRequest getRecommend(BaseActivity context,Map<String, Object> params,  OnRequestListener<?> onRequestListener) {
		// Unlike getMain, the filter values travel as body params, and the method stays at 1.
		return performRequest(context, getRequestConfig(), Url.RECOMMEND, params , onRequestListener);
	}

	/**
	 * 订单列表
	 */
	public IRequest getOrderLIst(Activity context,String status, String is_review, OnRequestListener<?> onRequestListener) {
		// status "2" and is_review "0" give ORDERDELIST + "2/0".
		IRequest request = performRequest(context, getRequestConfig(), Url.ORDERDELIST+status+"/"+is_review, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	public IRequest getTan(BaseActivity context,  OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.TANLIST, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	public IRequest getTanDetail(BaseActivity context,  String id,OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.TANDETAIL+id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}

	//签到
	public IRequest doSign(BaseActivity context, OnRequestListener<?> onRequestListener) {

		IRequest request = performRequest(context, getRequestConfig(), Url.SIGN, onRequestListener);

		request.getDefaultRequestBody().setMethod(0);

		return request;
	}

	//我的积分
	public IRequest getPoints(BaseActivity context,  OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.POINTS, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}

	/**
	 *
	 * 默认地址
	 */
	public IRequest getAddress(BaseActivity context,OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.ADDRESS, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;

	}
	//订单提交
	public IRequest doOrder(BaseActivity context,Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		return performRequest(context, getRequestConfig(), Url.ORDERACTION, params, onRequestListener);
	}
	//投诉
	public IRequest doComplain(BaseActivity context,Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		return performRequest(context, getRequestConfig(), Url.COMPLAIN, params, onRequestListener);
	}

	//投诉列表
	public IRequest doComplainList(Context context,  OnRequestListener<?> onRequestListener) {
		// The first parameter is declared as Context, so this binds to the public performRequest
		// overload even when an Activity is passed; no params map and no key logging.
		IRequest request = performRequest(context, getRequestConfig(), Url.COMPLAIN_LIST, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}


	//判断登陆
	public IRequest doCheckLogin(Context context,  OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.LOGIN_CHECK, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}


	//免检英雄榜
	public IRequest getMianJian(BaseActivity context,String city_id,String order,String sort, String search, OnRequestListener<?> onRequestListener) {
		// The query string is built the same unencoded way as in getShop, but the method is never
		// changed here, so it stays at 1 with an empty body.
		return performRequest(context, getRequestConfig(), Url.MIANJIAN_HERO+"?city_id="+city_id+"&order="+order+"&sort="+sort+"&store_name="+search, onRequestListener);
	}
	//晒单点赞
	public IRequest doUpvote(Context context,String id, OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.UPVOTE+id, onRequestListener);

		request.getDefaultRequestBody().setMethod(0);

		return request;

	}

	//更新
	public IRequest doUpdate(Activity context, OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.UPDATE, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}


	/**
	 * Public Context overload. Params are fixed to null, so only URL-encoded data reaches the
	 * server, and unlike the Activity path, nothing is logged.
	 */
	public IRequest performRequest(Context context,  CacheConfig cacheConfig, String requestUrl, OnRequestListener<?> onRequestListener) {
		IRequest request = getRequest(context);
		request.setCacheConfig(cacheConfig);
		request.setUrl(requestUrl);
		request.setOnRequestListener(onRequestListener);

		// With a null map this returns at once and copies nothing.
		parseRequestParams(request, null);
		RequestManager.getInstance().getRequestQueue().add(request);
		return request;
	}
	/**
	 * 获取省市区
	 */
	public IRequest getpcd(Context context, OnRequestListener<?> onRequestListener) {
		// The regions come from the shop API (apishop), not from URL_ROOT.
		IRequest request = performRequest(context, getRequestConfig(), Url.PCD, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}

	//历史咨询列表
	public IRequest getConsultList(BaseActivity context,  OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.CONSULT_LIST, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}

	//提交咨询
	public IRequest doConsult(BaseActivity context,Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		// Consultation fields travel as body params under the default method 1.
		return performRequest(context, getRequestConfig(), Url.CONSULT, params, onRequestListener);
	}

	//历史咨询详情
	public IRequest getConsultDetail(BaseActivity context,  String id,OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(context, getRequestConfig(), Url.CONSULT_DETAIL+id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}


	//删除历史咨询
	public IRequest doDeleteConsult(BaseActivity context,Map<String, Object> params, OnRequestListener<?> onRequestListener) {
		// Deletion is sent as a form call: the map goes into the body and the method stays at 1.
		return performRequest(context, getRequestConfig(), Url.CONSULT_DELET, params, onRequestListener);
	}

}
