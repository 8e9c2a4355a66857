/*
 * Main screen that hosts five tab activities (home, orders, recommendations, favourites and the
 * user's space) in a TabHost, switched by a radio-button bar. Other code can also switch tabs
 * through EventBus: a HOME_INDEX event whose extra data is a tab index selects that tab and checks
 * its radio button. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 * It also adds itself to AppManager, and a double back press calls AppManager's AppExit.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.event.Event;
import cn.prilatec.kuaixiuuser.event.EventType;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.eventbus.EventBus;
import com.veldedor.utils.AppManager;

/**
 * 首页类
 */
public class HomeActivity extends TabActivity {
	/**
	 * Each tag identifies a tab for setCurrentTabByTag and also serves as that tab's indicator
	 * label.
	 */
	public static final String TAB_MAIN = "MAIN_ACTIVITY";
	public static final String TAB_ORDER = "ORDER_ACTIVITY";
	public static final String TAB_COLLECT = "COLLECT_ACTIVITY";
	public static final String TAB_RECOMMEND = "RECOMMEND_ACTIVITY";
	public static final String TAB_MY = "MYSPACE_ACTIVITY";

	@ViewInject(R.id.home_radio_button_group)
	private RadioGroup mTabButtonGroup;
	@ViewInject(R.id.home_tab_main)
	private RadioButton home_tab_main;
	@ViewInject(R.id.home_tab_order)
	private RadioButton home_tab_order;
	@ViewInject(R.id.home_tab_recommend)
	private RadioButton home_tab_recommend;
	@ViewInject(R.id.home_tab_collect)
	private RadioButton home_tab_collect;

	@ViewInject(R.id.home_tab_my)
	private RadioButton home_tab_my;

	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_home);
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		initView();
	}

	private void initView() {
		mTabHost = getTabHost();
		// Each tab's content is a whole activity started from its Intent.
		Intent i_main = new Intent(this, MainActivity.class);
		Intent i_order = new Intent(this, OrderActivity.class);
		Intent i_recommend = new Intent(this, RecommendActivity.class);
		Intent i_collect = new Intent(this, CollectActivity.class);
		Intent i_my = new Intent(this, MySpaceActivity.class);

		mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN)
				.setIndicator(TAB_MAIN).setContent(i_main));

		mTabHost.addTab(mTabHost.newTabSpec(TAB_ORDER)
				.setIndicator(TAB_ORDER).setContent(i_order));

		mTabHost.addTab(mTabHost.newTabSpec(TAB_RECOMMEND)
				.setIndicator(TAB_RECOMMEND).setContent(i_recommend));

		mTabHost.addTab(mTabHost.newTabSpec(TAB_COLLECT)
				.setIndicator(TAB_COLLECT).setContent(i_collect));

		mTabHost.addTab(mTabHost.newTabSpec(TAB_MY).setIndicator(TAB_MY)
				.setContent(i_my));

		// The screen opens on the main tab.
		mTabHost.setCurrentTabByTag(TAB_MAIN);

		mTabButtonGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Radio ids not listed here are ignored and leave the tab unchanged.
						switch (checkedId) {
						case R.id.home_tab_main:
							mTabHost.setCurrentTabByTag(TAB_MAIN);
							break;
						case R.id.home_tab_order:
							mTabHost.setCurrentTabByTag(TAB_ORDER);
							break;
						case R.id.home_tab_recommend:
							mTabHost.setCurrentTabByTag(TAB_RECOMMEND);
							break;
						case R.id.home_tab_collect:
							mTabHost.setCurrentTabByTag(TAB_COLLECT);
							break;
						case R.id.home_tab_my:
							mTabHost.setCurrentTabByTag(TAB_MY);
							break;
						}
					}
				});
	}

	/**
	 * 通过EventBus接收事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(Event<Integer> event) {
		LogUtils.i("收到事件" + event.getEventType());
		// Extra data 0 to 4 follows the tab order main, order, recommend, collect, my; other
		// indices and other event types are ignored. Checking a radio button may also fire the
		// group listener in initView, which only selects the same tab again.
		if (event.getEventType() == EventType.HOME_INDEX) {
			switch (event.getExtraData()) {
			// 主页
			case 0:
				mTabHost.setCurrentTabByTag(TAB_MAIN);
				home_tab_main.setChecked(true);
				break;
			case 1:
				mTabHost.setCurrentTabByTag(TAB_ORDER);
				home_tab_order.setChecked(true);
				break;
			// 我的收藏
			case 3:
				mTabHost.setCurrentTabByTag(TAB_COLLECT);
				home_tab_collect.setChecked(true);
				break;
			// 推荐
			case 2:
				mTabHost.setCurrentTabByTag(TAB_RECOMMEND);
				home_tab_recommend.setChecked(true);
				break;
			// 我的
			case 4:
				mTabHost.setCurrentTabByTag(TAB_MY);
				home_tab_my.setChecked(true);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Time of the last back press in milliseconds since the epoch; it is 0 until the first press.
	 */
	long back_pressed;

	@Override
	public void onBackPressed() {
		// The app exits only when this press comes within 2000 ms of the previous one. After a
		// press at 10000, a press at 11500 gives 12000 > 11500 and exits, while a press at 12500
		// only shows the toast again. The time is stored after either branch, so each press
		// restarts the window.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			AppManager.getInstance().AppExit(getApplicationContext());
		} else {
			ToastUtils.show(this, "再按一次退出应用！");
		}
		back_pressed = System.currentTimeMillis();
	}
}
