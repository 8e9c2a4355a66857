/*
 * Shows one button whose action depends on the "picture" extra. When picture is "1" the button
 * calls RequestTask.doTan with review_id, and a "1" reply opens TanSuccessActivity. When picture
 * is "0" it passes the four ratings, the content, review_id and order_id on to
 * AddPictureTanActivity and closes this screen.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

public class ShareActivity extends BaseActivity {
	@ViewInject(R.id.btn_user_tan)
	private Button btn_user_tan;
	/**
	 * Both are read once in onCreate; picture decides which branch the button takes.
	 */
	private String review_id;
	private String picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("订单", true);
		setContentView(R.layout.activity_share);
		ViewUtils.inject(this);
		review_id = getTextFromBundle("review_id");
		picture = getTextFromBundle("picture");

	}

	@OnClick({ R.id.btn_user_tan })
	private void OnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_user_tan:
			// A picture value other than "1" or "0" makes the button do nothing.
			if (picture.equals("1")) {
				RequestTask.getInstance().doTan(this, review_id,
						new onRequestListener());
			} else if (picture.equals("0")) {
				// Builds a new bundle that copies each rating and the content from this activity's
				// own extras under the same keys, so AddPictureTanActivity gets what this screen
				// was given.
				Bundle bundle = new Bundle();
				bundle.putString("rating_velocity",
						getTextFromBundle("rating_velocity"));
				bundle.putString("rating_quality",
						getTextFromBundle("rating_quality"));
				bundle.putString("rating_attitude",
						getTextFromBundle("rating_attitude"));
				bundle.putString("rating_price",
						getTextFromBundle("rating_price"));
				bundle.putString("content", getTextFromBundle("content"));

				bundle.putString("review_id", review_id);
				bundle.putString("order_id", getTextFromBundle("order_id"));
				openActivity(AddPictureTanActivity.class, bundle);
				finish();
			}
			break;
		default:
			break;
		}

	}

	private class onRequestListener extends OnRequestListenerAdapter<Object>{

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
			JsonData jsonData=JsonData.create(response);
			// Only a "1" code moves on; any other code, or an unparsable body, leaves the user on
			// this screen with no message.
			if(jsonData!=null){
				String code = jsonData.optString("code");
				if(code.equals("1")){
					openActivity(TanSuccessActivity.class);
					finish();
				}
			}
		}
	}
	
	/**
	 * Pause and resume go to the analytics agent, as on the other screens.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
