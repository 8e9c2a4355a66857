/*
 * Lets the user choose one of four consultation types. On creation, the check mark matching
 * Constants.Consult_type_id is shown, so the earlier choice appears marked. Tapping a row hides
 * all marks, shows the tapped one, stores "1" to "4" in that shared static field and closes the
 * screen. ConsultActivity reads the field back in its onResume.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 咨询类型的选择页面
 * 
 */
public class ConsultTypeActivity extends BaseActivity {
	// checkbox图片的实例化
	@ViewInject(R.id.checkbox_01)
	private ImageView checkbox_01;
	@ViewInject(R.id.checkbox_02)
	private ImageView checkbox_02;
	@ViewInject(R.id.checkbox_03)
	private ImageView checkbox_03;
	@ViewInject(R.id.checkbox_04)
	private ImageView checkbox_04;
	// RelativeLayout布局的实例化
	@ViewInject(R.id.rl_root_01)
	private RelativeLayout rl_root_01;
	@ViewInject(R.id.rl_root_02)
	private RelativeLayout rl_root_02;
	@ViewInject(R.id.rl_root_03)
	private RelativeLayout rl_root_03;
	@ViewInject(R.id.rl_root_04)
	private RelativeLayout rl_root_04;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitleView("咨询类型", true);
		setContentView(R.layout.activity_select_consulttype);
		ViewUtils.inject(this);
		//判断当前选择的类型，显示在视图上
		if(Constants.Consult_type_id!=null&&Constants.Consult_type_id.length()>0)
		{
			if(Constants.Consult_type_id.equals("1"))
			{
				checkbox_01.setVisibility(View.VISIBLE);
			}else
				if(Constants.Consult_type_id.equals("2"))
					{
					checkbox_02.setVisibility(View.VISIBLE);
					}
			else
				if(Constants.Consult_type_id.equals("3"))
				{
					checkbox_03.setVisibility(View.VISIBLE);
				}
			else
				if(Constants.Consult_type_id.equals("4"))
				{
					checkbox_04.setVisibility(View.VISIBLE);
				}
		}
	}

	/**
	 * 点击之间的跳转
	 * 
	 */
	@OnClick({ R.id.rl_root_01, R.id.rl_root_02, R.id.rl_root_03,
			R.id.rl_root_04 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_root_01:
			// Hiding every mark first keeps only the tapped row's mark visible.
			clear();
			checkbox_01.setVisibility(View.VISIBLE);
			// This shared field is the only result handed back; no activity result is set.
			Constants.Consult_type_id = "1";
			finish();
			break;
		case R.id.rl_root_02:
			clear();
			checkbox_02.setVisibility(View.VISIBLE);
			Constants.Consult_type_id = "2";
			finish();
			break;
		case R.id.rl_root_03:
			clear();
			checkbox_03.setVisibility(View.VISIBLE);
			Constants.Consult_type_id = "3";
			finish();
			break;
		case R.id.rl_root_04:
			clear();
			checkbox_04.setVisibility(View.VISIBLE);
			Constants.Consult_type_id = "4";
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏方法
	 * 
	 */
	private void clear() {
		// Hides all four marks so the caller can then show exactly one.
		checkbox_01.setVisibility(View.GONE);
		checkbox_02.setVisibility(View.GONE);
		checkbox_03.setVisibility(View.GONE);
		checkbox_04.setVisibility(View.GONE);
	}

}
