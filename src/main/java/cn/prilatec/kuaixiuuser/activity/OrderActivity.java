/*
 * Switches between three order tabs, each a fragment under R.id.content, using three radio buttons
 * and a sliding indicator. A fragment is created and added with tag "0", "1" or "2" the first time
 * its tab is chosen; after that it is only hidden or shown, so each keeps its state. onCreate
 * first picks up fragments already present under those tags and then selects tab 0. Every switch
 * greys all buttons, hides every existing fragment, then highlights the chosen button and adds or
 * shows its fragment in one committed transaction.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.ui.fragment.OrderFragmentOne;
import cn.prilatec.kuaixiuuser.ui.fragment.OrderFragmentThree;
import cn.prilatec.kuaixiuuser.ui.fragment.OrderFragmentTwo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class OrderActivity extends FragmentActivity {
	@ViewInject(R.id.btn_0)
	private RadioButton btn_0;
	@ViewInject(R.id.btn_1)
	private RadioButton btn_1;
	@ViewInject(R.id.btn_2)
	private RadioButton btn_2;

	@ViewInject(R.id.ll)
	private LinearLayout mll;
	@ViewInject(R.id.order_radio_button_group)
	private RadioGroup mOrderButtonGroup;
	@ViewInject(R.id.view_indicator_center)
	private View mIndicatorCenterView;
	@ViewInject(R.id.view_indicator_left)
	private View mIndicatorLeftView;
	@ViewInject(R.id.view_indicator_right)
	private View mIndicatorRightView;

	private FragmentManager fragmentManager;
	private OrderFragmentOne orderFragmentOne;
	private OrderFragmentTwo orderFragmentTwo;
	private OrderFragmentThree orderFragmenThree;

	String unprocessed;// 未受理
	String doing;// 进行中
	String finished;// 已完成
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		ViewUtils.inject(this);
		fragmentManager = getFragmentManager();
		// A recreated activity gets its fragments back from the FragmentManager; they are taken up
		// again by their tags rather than added a second time.
		orderFragmentOne = (OrderFragmentOne) fragmentManager.findFragmentByTag("0");
		orderFragmentTwo = (OrderFragmentTwo) fragmentManager.findFragmentByTag("1");
		orderFragmenThree = (OrderFragmentThree) fragmentManager.findFragmentByTag("2");
		// toggleIndicator is not called here, so the indicator starts in whatever state the layout
		// gives it.
		setTabSelection(0);
	}

	@OnClick({ R.id.btn_0, R.id.btn_1, R.id.btn_2 })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_0:
			toggleIndicator(R.id.btn_0);
			setTabSelection(0);
			break;
		case R.id.btn_1:
			toggleIndicator(R.id.btn_1);
			setTabSelection(1);
			break;
		case R.id.btn_2:
			toggleIndicator(R.id.btn_2);
			setTabSelection(2);
			break;
		}
	}

	/**
	 * Exactly one indicator view is left visible: left for btn_0, center for btn_1, right for
	 * btn_2.
	 */
	private void toggleIndicator(int id) {
		switch (id) {
		case R.id.btn_0:
			mIndicatorLeftView.setVisibility(View.VISIBLE);
			mIndicatorRightView.setVisibility(View.GONE);
			mIndicatorCenterView.setVisibility(View.GONE);
			break;
		case R.id.btn_1:
			mIndicatorLeftView.setVisibility(View.GONE);
			mIndicatorRightView.setVisibility(View.GONE);
			mIndicatorCenterView.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_2:
			mIndicatorLeftView.setVisibility(View.GONE);
			mIndicatorRightView.setVisibility(View.VISIBLE);
			mIndicatorCenterView.setVisibility(View.GONE);
			break;
		}
	}

	private void setTabSelection(int index) {
		// All buttons are greyed first so that only the chosen one ends up red.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Everything is hidden before the chosen fragment is added or shown, so only one fragment
		// is visible after commit.
		hideFragments(transaction);
		switch (index) {
		case 0:
			btn_0.setBackgroundResource(R.drawable.button_processed_red);
			// A null fragment was neither created yet nor restored by tag; its tag here matches
			// the lookup in onCreate.
			if (orderFragmentOne == null) {
				orderFragmentOne = new OrderFragmentOne();
				transaction.add(R.id.content, orderFragmentOne, "0");
			} else {
				transaction.show(orderFragmentOne);
			}
			break;
		case 1:
			btn_1.setBackgroundResource(R.drawable.button_going_red);
			if (orderFragmentTwo == null) {
				orderFragmentTwo = new OrderFragmentTwo();
				transaction.add(R.id.content, orderFragmentTwo, "1");
			} else {
				transaction.show(orderFragmentTwo);
			}
			break;
		case 2:
			btn_2.setBackgroundResource(R.drawable.button_complete_red);
			if (orderFragmenThree == null) {
				orderFragmenThree = new OrderFragmentThree();
				transaction.add(R.id.content, orderFragmenThree, "2");
			} else {
				transaction.show(orderFragmenThree);
			}
			break;
		default:
			break;
		}
		// For an index outside 0–2 nothing is added, but the commit still hides every existing
		// fragment.
		transaction.commit();
	}

	private void clearSelection() {
		btn_0.setBackgroundResource(R.drawable.button_processed_grey);
		btn_1.setBackgroundResource(R.drawable.button_going_grey);
		btn_2.setBackgroundResource(R.drawable.button_complete_grey);
	}

	private void hideFragments(FragmentTransaction transaction) {
		// Fragments not created yet are skipped, so hiding before the first add is fine.
		if (orderFragmentOne != null) {
			transaction.hide(orderFragmentOne);
		}
		if (orderFragmentTwo != null) {
			transaction.hide(orderFragmentTwo);
		}
		if (orderFragmenThree != null) {
			transaction.hide(orderFragmenThree);
		}
	}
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
