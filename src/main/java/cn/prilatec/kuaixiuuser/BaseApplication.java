/*
 * Application start-up installs the crash handler, sets log output, and initializes image loading
 * and the request layer. It then asks the server for the province, city and district tables. The
 * listener parses the reply into three static lists on Constants, linking each city to a province
 * id and each district to a city id.
 */
package cn.prilatec.kuaixiuuser;

import android.app.Application;
import android.content.res.Configuration;

import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.entity.CityModel;
import cn.prilatec.kuaixiuuser.entity.DistrictModel;
import cn.prilatec.kuaixiuuser.entity.ProvinceModel;
import cn.prilatec.kuaixiuuser.image.ImageLoaderConfig;
import cn.prilatec.kuaixiuuser.request.RequestManager;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.util.LogUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

public class BaseApplication extends Application {
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed first so that failures in the initialization steps below are caught and
		// written to a report.
		Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(this));
		LogUtils.customTagPrefix = "system.out";
		// Info-level logging follows BuildConfig.DEBUG.
		LogUtils.allowI = BuildConfig.DEBUG;
		ImageLoaderConfig.initImageLoader(this, Constants.BASE_IMAGE_CACHE);
		RequestManager.getInstance().initRequest();
		// The reply arrives later in onPcdRequestListener.onDone. Until then, the Constants lists
		// hold only what they held before.
		RequestTask.getInstance().getpcd(getApplicationContext(), new onPcdRequestListener());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	private class onPcdRequestListener extends OnRequestListenerAdapter<Object>{
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			// Each of the three arrays in the response is read in full, in the order provinces,
			// cities, districts. Each item becomes one model appended to its static list. The
			// lists are not cleared first, so a second reply adds a second copy of every entry.
			String id,name,res_province_id,res_city_id;
			JsonData data = JsonData.create(response);
			JsonData res_province = data.optJson("res_province");
			for(int i=0;i<res_province.length();i++){
				JsonData itemData = res_province.optJson(i);
				id = itemData.optString("id");
				name = itemData.optString("name");
				ProvinceModel provinceModel = new ProvinceModel(id,name);
				Constants.provinceList.add(provinceModel);
			}
			JsonData res_city = data.optJson("res_city");
			for(int i=0;i<res_city.length();i++){
				JsonData itemData = res_city.optJson(i);
				id = itemData.optString("id");
				name = itemData.optString("name");
				res_province_id = itemData.optString("res_province_id");
				CityModel cityModel = new CityModel(id,name,res_province_id);
				Constants.cityList.add(cityModel);
			}
			
			JsonData res_district = data.optJson("res_district");
			for(int i=0;i<res_district.length();i++){
				JsonData itemData = res_district.optJson(i);
				id = itemData.optString("id");
				name = itemData.optString("name");
				res_city_id = itemData.optString("res_city_id");
				DistrictModel districtModel = new DistrictModel(id,name,res_city_id);
				Constants.districtlist.add(districtModel);
			}
		}
	}
}
