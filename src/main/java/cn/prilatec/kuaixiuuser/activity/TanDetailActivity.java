/*
 * Shows one shared order post whose id and like flag arrive in the launch bundle. It fetches the
 * post's details, fills the text views, and turns a comma-separated image list into pages of a
 * JazzyViewPager with a "current / total" counter. The response handler stores count and path in
 * fields. The adapter later uses path to build image URLs, and the like button uses count to raise
 * the shown total. A successful like flips is_upvote to "1", so later taps only show a toast.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TanDetailActivity extends BaseActivity{

	@ViewInject(R.id.tv_order_number)
	private TextView order;
	/**店铺名**/
	@ViewInject(R.id.tv_shop_name)
	private TextView shop_name;
	/**类型**/
	@ViewInject(R.id.tv_classes)
	private TextView shop_classes;
	/**品牌**/
	@ViewInject(R.id.tv_brand)
	private TextView shop_brand;
	/**服务**/
	@ViewInject(R.id.tv_service)
	private TextView shop_service;
	/**评价内容**/
	@ViewInject(R.id.tv_content)
	private TextView shop_asess_content;
	/**评价时间**/
	@ViewInject(R.id.tv_time)
	private TextView shop_assess_time;
	/**点赞**/
	@ViewInject(R.id.btn_good)
	private Button btn_good;
	/**滑动页面***/
	@ViewInject(R.id.mJazzyViewPager)
	private JazzyViewPager mJazzyViewPager;
	/**展示图片数目**/
	@ViewInject(R.id.tv_all_image_count)
	private TextView tv_all_image_count;
	@ViewInject(R.id.tv_current_image_item)
	/**当前页**/
	private TextView tv_current_image_item;
	/**装图片的控件集合**/
	private ImageView[] mImageViews;
	/**参数**/
	String tan_id,is_upvote,count,path;
	/**图片集合**/
	private List<String> strings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("用户晒单",true);
		setContentView(R.layout.activity_tandetail);
		// ViewUtils.inject must follow setContentView, since it finds each @ViewInject field by id
		// in the layout just set; before that the fields would stay null.
		ViewUtils.inject(this);
		tan_id=getTextFromBundle("tan_id");
		is_upvote=getTextFromBundle("is_upvote");
		// The request is started before the page listener is attached; the pager stays empty until
		// the response sets its adapter.
		getdata();
		initView();
	}
	
	private void initView() {
		mJazzyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			public void onPageScrollStateChanged(int state) {
			}
			
			// Keeps the 1-based counter in step with the pager, e.g. swiping to the third image
			// shows "3".
			public void onPageSelected(int position) {
				tv_current_image_item.setText(String.valueOf(mJazzyViewPager.getCurrentItem()+1));
			}
		});
}

	private void getdata() {
		RequestTask.getInstance().getTanDetail(this,tan_id, new OnRequestListener());
	} 

	/**
	 * Handles the detail reply; only a body whose code is "1" updates the screen, and any other
	 * reply leaves the views as the layout set them.
	 */
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}
		@Override
		public void onDone(VeldeDorRequest<?> veldeDorRequest, String response, DataType dataType) {
			super.onDone(veldeDorRequest, response, dataType);
			JsonData jsonData = JsonData.create(response);
			if(jsonData!=null&&jsonData.optString("code").equals("1")){	
				String store_name=jsonData.optString("store_name");
				String content=jsonData.optString("content");
				String date_added=jsonData.optString("date_added");
				String order_sn=jsonData.optString("order_sn");
				String appliance_name=jsonData.optString("appliance_name");
				String manufacturer_name=jsonData.optString("manufacturer_name");
				String fix_way=jsonData.optString("fix_way");
				// Kept in fields: count seeds the like counter when the button is tapped, and path
				// is the prefix the adapter puts before each image name.
				count=jsonData.optString("count");
				path=jsonData.optString("path");
				strings = new ArrayList<String>();
				String images=jsonData.optString("image");
				// For example, "a.jpg,b.jpg" gives two names and two pages; an empty image string
				// skips this block, so the pager gets no adapter and both counters keep their
				// layout text.
				if(images!=null&&images.length()>0){
					String[] imagesarray=images.split(",");
					for (int i = 0;i<imagesarray.length;i++) {
						String images_url=imagesarray[i];
						strings.add(images_url);
					}
					// One ImageView per image is made up front and reused by the adapter at the
					// same index, so this array and the list must stay the same length.
					mImageViews=new ImageView[strings.size()];
					for (int i = 0; i < strings.size(); i++) {
						ImageView imageView = new ImageView(TanDetailActivity.this);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						mImageViews[i] = imageView;			
					}
					mJazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
					mJazzyViewPager.setCurrentItem(0);
					tv_current_image_item.setText(String.valueOf(mJazzyViewPager.getCurrentItem()+1));
					tv_all_image_count.setText(String.valueOf(strings.size()));
					mJazzyViewPager.setAdapter(new MyAdapter(strings));
				}
				shop_name.setText(store_name);
				order.setText(order_sn);
				// Any fix_way other than "0", including an empty one, shows the in-store text.
				if(fix_way.equals("0")){
					shop_service.setText("上门维修");
				}else {
					shop_service.setText("到店维修");
				}
				shop_brand.setText(manufacturer_name);
				shop_classes.setText(appliance_name);
				// A content that is the literal text "null" is shown as empty.
				if(!content.equals("null")){
					shop_asess_content.setText(content);
				}else {
					shop_asess_content.setText("");
				}
				shop_assess_time.setText(date_added);
				// With a count of "0" the button keeps its layout label.
				if(!count.equals("0")){
					btn_good.setText("点赞 "+count+" 次");
				}
			}
		}
		@Override
		public void onRequestFailed(String message) {
			super.onRequestFailed(message);
		}
	}

	/** * 内部类，自定义Adapter * **/
	public class MyAdapter extends PagerAdapter {
		private List<String> strings;

		public MyAdapter(List<String> strings) {
			this.strings = strings;
		}

		@Override
		public int getCount() {
			return strings.size();
		}

		/**
		 * JazzyViewPager may wrap each page in an OutlineContainer, so the page object is compared
		 * with the wrapper's first child.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == object;
			} else {
				return view == object;
			}
		}

		/**
		 * Removes the view that instantiateItem registered for this position, looked up through
		 * the pager rather than taken from the passed object.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mJazzyViewPager.findViewFromObject(position));
		}

		/**
		 * Builds the URL as image root + path + file name and loads it into the pre-made view with
		 * a radius of 0. It adds the view to the pager and registers it with setObjectForPosition,
		 * so the transition effect and destroyItem can find it by position.
		 */
		@Override
		public Object instantiateItem(View container, int position) {// 图片路径，控件，圆角像素
			ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT 
					+ path + strings.get(position), mImageViews[position],0);
			((ViewPager) container).addView(mImageViews[position], 0);
			mJazzyViewPager.setObjectForPosition(mImageViews[position], position);
			return mImageViews[position];
		}
	}
	/**
	 * Sends a like only while is_upvote is "0"; a successful reply sets it to "1", so the next tap
	 * shows the no-repeat toast without a request.
	 */
	@OnClick({R.id.btn_good})
	private void Onclick(View v){
		switch (v.getId()) {
		case R.id.btn_good:
			if(is_upvote.equals("0")){
			RequestTask.getInstance().doUpvote(context, tan_id, new OnRequestListener(){
				@Override
				public void onRequestPrepare() {
				}
				@Override
				public void onRequestFailed(String message) {
				}
				@Override
				public void onDone(VeldeDorRequest<?> veldeDorRequest, String response, DataType dataType) {
					JsonData jsonData = JsonData.create(response);
					if(jsonData!=null&&jsonData.optString("code").equals("1")){	
						// Adds one to the count loaded with the detail, so "4" shows "点赞 5 次" (none
						// loaded yet counts as 0); the count is not reloaded.
						int upvotes=count!=null&&count.matches("\\d+")?Integer.valueOf(count):0;
						upvotes++;
						count=String.valueOf(upvotes);
						is_upvote="1";
						btn_good.setText("点赞 "+upvotes+" 次");
						ToastUtils.show(context, jsonData.optString("message"));
					}else if(jsonData!=null&&jsonData.optString("code").equals("0")){
						ToastUtils.show(context, jsonData.optString("message"));
					}else if(jsonData!=null&&jsonData.optString("code").equals("2")){
						ToastUtils.show(context, jsonData.optString("message"));
					}
				}
			});
			}else{
				ToastUtils.show(this,"不能重复点赞");
			}
			break;

		default:
			break;
		}
	}


	/**
	 * Umeng session tracking needs onPause and onResume to be paired.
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
