/*
 * Success callback that receives a JsonData object when a request succeeds.
 */
package cn.prilatec.kuaixiuuser.interfaces;

import com.veldedor.functions.request.JsonData;

public interface OnRequestSuccessListener {
	void onSimpleRequestSuccess(JsonData json);
}
