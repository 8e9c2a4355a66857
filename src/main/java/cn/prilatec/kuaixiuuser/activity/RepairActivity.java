/*
 * Shows repair shops in the chosen city and narrows them with three drop-down filters (appliance
 * category, district and sort order) plus a keyword typed in the title bar. Each filter choice is
 * kept in mCategoryId, mAreaId, mSort and is_near. getdata sends all of them, with the city, type
 * and coordinates from the launch extras, in one shop query whose reply replaces the list. A
 * header tap builds a fresh popup, and the shared item-click callback learns which header opened
 * it from Constants.CLICK_TV. Picking a new city through the event bus drops the district filter
 * and reloads the districts for that city.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;
import cn.prilatec.kuaixiuuser.entity.ShopEntity;
import cn.prilatec.kuaixiuuser.event.Event;
import cn.prilatec.kuaixiuuser.event.EventType;
import cn.prilatec.kuaixiuuser.holder.ClassifyingListviewHolder;
import cn.prilatec.kuaixiuuser.holder.DistrictClassifyingListviewHolder;
import cn.prilatec.kuaixiuuser.holder.ShopListviewHolder;
import cn.prilatec.kuaixiuuser.holder.SortClassifyingListviewHolder;
import cn.prilatec.kuaixiuuser.interfaces.OnListItemClickListener;
import cn.prilatec.kuaixiuuser.request.RequestTask;
import cn.prilatec.kuaixiuuser.widget.SearchEditText;

import com.baidu.location.LocationClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.eventbus.EventBus;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves as the item-click listener for all three popup lists and as the search
 * listener of the title bar's SearchEditText.
 */
public class RepairActivity extends BaseActivity implements OnListItemClickListener<ClassifyingEntity>,
        SearchEditText.OnSearchClickListener {
    public static LocationClient mLocationClient;
    @ViewInject(R.id.list_shop)
    private ListView list_shop;
    @ViewInject(R.id.linearLayout1)
    private LinearLayout mFilterBar;
    @ViewInject(R.id.image_down01)
    private ImageView image_title01;
    @ViewInject(R.id.image_down02)
    private ImageView image_title02;
    @ViewInject(R.id.image_down03)
    private ImageView image_title03;
    @ViewInject(R.id.tv_search_title01)
    private TextView tv_title01;
    @ViewInject(R.id.tv_search_title02)
    private TextView tv_title02;
    @ViewInject(R.id.tv_search_title03)
    private TextView tv_title03;
    /**
     * 第一级分类ListView
     */
    private ListView mFirstClassifyingListView;
    /**
     * 地址
     */
    private TextView mLocationTextView;
    /**
     * 搜索EditText
     */
    private SearchEditText mSearchEditText;
    /**
     * 第一级分类适配器
     */
    private ListViewDataAdapter<ClassifyingEntity> mClassifyingAdapter;
    /**
     * 地区分类适配器
     */
    private ListViewDataAdapter<ClassifyingEntity> mDistrictClassifyingAdapter = new ListViewDataAdapter<ClassifyingEntity>();
    /**
     * 排序分类适配器
     */
    private ListViewDataAdapter<ClassifyingEntity> mSortClassifyingAdapter;
    // 一级列表显示
    private PopupWindow popupwindow;
    /**
     * ShopListView数据适配器
     */
    private ListViewDataAdapter<ShopEntity> mshopAdapter;
    /**
     * Current filter state, sent by every getdata call. An empty mCategoryId, mAreaId or mSort
     * leaves that filter off. mtype is read from the launch extras and is not changed afterwards.
     */
    private String mCategoryId = "";
    private String mAreaId = "";
    private String mSort = "";
    private String mtype = "";
    /**
     * Is "1" only while "离我最近" is the chosen sort; every other sort choice, and every new keyword
     * search, sets it back to "0".
     */
    private String is_near = "0";

    /**
     * City name and id are replaced when a SELECTED_ADDRESS event arrives, while the coordinates
     * are read once in onCreate and keep those values.
     */
    String city;
    String city_id;
    String latitude;
    String longtitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar has to be built before the location label is set below, because
        // initTitleBar is where mLocationTextView and mSearchEditText get assigned.
        View titleBarView = initTitleBar();
        setTitleView(titleBarView);
        setContentView(R.layout.activity_repair);
        // Injection fills the @ViewInject fields from the content view, so it must follow
        // setContentView and come before any use of the shop list, filter bar or header views.
        ViewUtils.inject(this);
        // Registration lets onEventMainThread receive SELECTED_ADDRESS events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        city = getTextFromBundle("city");
        city_id = getTextFromBundle("city_id");
        latitude = getTextFromBundle("latitude");
        longtitude = getTextFromBundle("longitude");
        // Location label rule: a name containing "市" is shown with every "市" removed. Otherwise, a
        // name longer than 3 characters is cut to its first 2 plus "...", so "abcd" shows "ab...".
        // The home screen passes no city before a location has named one.
        if (city != null && city.contains("市")) {
            mLocationTextView.setText(city.replace("市", ""));
        } else {
            if (city != null && city.length() > 3) {
                mLocationTextView.setText(city.substring(0, 2) + "...");
            } else {
                mLocationTextView.setText(city);
            }
        }
        mtype = getTextFromBundle("type");
        mFilterBar.setVisibility(View.VISIBLE);
        initShopListView();
        // The first query runs with no category, district, sort or keyword, because the search box
        // is still empty at this point.
        getdata();

        // These selection positions are static fields and outlive the activity, so each new screen
        // starts them again at 0.
        Constants.SELECTE_POSITION01 = 0;
        Constants.SELECTE_POSITION02 = 0;
        Constants.SELECTE_POSITION03 = 0;
    }

    private View initTitleBar() {
        View titleBarView = View.inflate(context, R.layout.view_search_titlebar, null);

        mSearchEditText = (SearchEditText) titleBarView.findViewById(R.id.search_et);
        mSearchEditText.setOnSearchClickListener(this);

        LinearLayout locationLayout = (LinearLayout) titleBarView.findViewById(R.id.ll_location);
        RelativeLayout rl_back = (RelativeLayout) titleBarView.findViewById(R.id.rl_back);

        locationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RepairActivity.this.finish();
            }
        });
        mLocationTextView = (TextView) titleBarView.findViewById(R.id.tv_location);
        mLocationTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(SelectProvinceActivity.class);
            }
        });
        return titleBarView;
    }

    /**
     * Sends the whole current filter state as one shop query. The keyword is trimmed and
     * URL-encoded, so an empty box sends an empty keyword. The reply goes to OnRequestListener,
     * which replaces the shop list.
     */
    private void getdata() {
        RequestTask.getInstance().getShop(this, city_id, mCategoryId,
                URLEncoder.encode(mSearchEditText.getText().toString().trim()), mSort, mtype, is_near, mAreaId,
                latitude, longtitude, new OnRequestListener());
    }

    /**
     * The shop adapter is created once and reused; each query reply empties and refills it.
     */
    private void initShopListView() {
        mshopAdapter = new ListViewDataAdapter<ShopEntity>();
        mshopAdapter.setViewHolderClass(this, ShopListviewHolder.class);
        list_shop.setAdapter(mshopAdapter);
    }

    /**
     * Each header toggles a popup. A tap while any popup is showing dismisses it. Otherwise a new
     * popup of that kind is built and dropped 5 pixels below the header, with the header's arrow
     * turned up. CLICK_TV is set first so onListItemClick knows which filter the later choice
     * belongs to.
     */
    @OnClick({R.id.rl_search_title01, R.id.rl_search_title02, R.id.rl_search_title03})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search_title01:
                Constants.CLICK_TV = "appliance";
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initPopupWindowView("appliance");
                    popupwindow.showAsDropDown(v, 0, 5);
                    image_title01.setImageResource(R.drawable.button_up);
                }
                break;
            case R.id.rl_search_title02:
                Constants.CLICK_TV = "area";
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initPopupWindowView("area");
                    popupwindow.showAsDropDown(v, 0, 5);
                    image_title02.setImageResource(R.drawable.button_up);
                }
                break;
            case R.id.rl_search_title03:
                Constants.CLICK_TV = "sort";
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initPopupWindowView("sort");
                    popupwindow.showAsDropDown(v, 0, 5);
                    image_title03.setImageResource(R.drawable.button_up);
                }
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void initPopupWindowView(final String text) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.popwindow, null, false);
        popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupwindow.setFocusable(true);

        // 触摸弹窗外部区域时关闭弹窗并恢复箭头图标
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches on the popup's root reach this listener only when no child view consumes
                // them. Nulling the field makes the next header tap build a new popup instead of
                // toggling this one, and returning false leaves the event unconsumed.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    if (text.equals("appliance")) {
                        image_title01.setImageResource(R.drawable.button_down);
                    } else if (text.equals("sort")) {
                        image_title03.setImageResource(R.drawable.button_down);
                    } else if (text.equals("area")) {
                        image_title02.setImageResource(R.drawable.button_down);
                    }

                }
                return false;
            }
        });

        mFirstClassifyingListView = (ListView) customView.findViewById(R.id.lv_first_classifying);
        // The adapter has to be set before the data call. The sort list is filled right away, and
        // the other two are filled by request callbacks that append to the adapter.
        initFirstClassifyingListview(text);
        getFirstClassifyingData(text);
        LinearLayout LL_list = (LinearLayout) customView.findViewById(R.id.ll_list);
        ImageView bg = (ImageView) customView.findViewById(R.id.bg);
        bg.setVisibility(View.VISIBLE);
        // The list slides in while the backdrop image fades in.
        LL_list.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_in));
        bg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
    }

    /**
     * Fills the list for the chosen kind. Appliance categories come from the server. The four sort
     * options are built locally, taking ids "0" to "3" from their index. Districts are fetched for
     * the current city_id.
     */
    private void getFirstClassifyingData(String text) {
        if (text.equals("appliance")) {
            RequestTask.getInstance().getClassify(this, new OnClassRequestListener());
        } else if (text.equals("sort")) {
            String[] titles = {"默认", "订单最高", "评价最高", "离我最近"};
            for (int i = 0; i < titles.length; i++) {
                ClassifyingEntity itemEntity = new ClassifyingEntity(String.valueOf(i), titles[i]);
                mSortClassifyingAdapter.append(itemEntity);
            }

        } else if (text.equals("area")) {
            // The district lookup sends only the city id; both coordinates go out as empty
            // strings.
            doSetLocation(city_id, "", "");
        }
    }

    /**
     * Posts the city id and coordinates under the keys res_city_id, latitude and lontitude, and
     * OnSetLocationRequestListener rebuilds the district adapter from the reply. The parameters
     * shadow the fields of the same names.
     */
    private void doSetLocation(String city_id, String latitude, String lontitude) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("res_city_id", city_id);
        map.put("latitude", latitude);
        map.put("lontitude", lontitude);
        RequestTask.getInstance().doSetLocation(this, map, new OnSetLocationRequestListener());

    }

    /**
     * The appliance and sort lists get a new adapter for every popup. The district adapter is the
     * single field instance, reused across popups and emptied by each district reply. Each holder
     * class receives this activity as its static item listener.
     */
    private void initFirstClassifyingListview(String text) {

        if (text.equals("appliance")) {
            mClassifyingAdapter = new ListViewDataAdapter<ClassifyingEntity>();
            mClassifyingAdapter.setViewHolderClass(this, ClassifyingListviewHolder.class);
            ClassifyingListviewHolder.setOnItemClickListener(this);
            mFirstClassifyingListView.setAdapter(mClassifyingAdapter);
        } else if (text.equals("sort")) {
            mSortClassifyingAdapter = new ListViewDataAdapter<ClassifyingEntity>();
            mSortClassifyingAdapter.setViewHolderClass(this, SortClassifyingListviewHolder.class);
            SortClassifyingListviewHolder.setOnItemClickListener(this);
            mFirstClassifyingListView.setAdapter(mSortClassifyingAdapter);

        } else if (text.equals("area")) {
            mDistrictClassifyingAdapter.setViewHolderClass(this, DistrictClassifyingListviewHolder.class);
            DistrictClassifyingListviewHolder.setOnItemClickListener(this);
            mFirstClassifyingListView.setAdapter(mDistrictClassifyingAdapter);
        }
    }

    @Override
    public void onListItemClick(ClassifyingEntity itemData) {
        popupwindow.dismiss();
        if (Constants.CLICK_TV.equals("appliance")) {
            image_title01.setImageResource(R.drawable.button_down);
            tv_title01.setText(itemData.getName());
            mClassifyingAdapter.notifyDataSetChanged();
            // The appliance list's "所有" entry has id "0", so picking it sends category "0"
            // rather than an empty category.
            mCategoryId = itemData.getCategory_id();
            getdata();
        } else if (Constants.CLICK_TV.equals("area")) {
            image_title02.setImageResource(R.drawable.button_down);
            tv_title02.setText(itemData.getName());
            mDistrictClassifyingAdapter.notifyDataSetChanged();
            // The district list's "所有" entry has an empty id, so picking it clears the district
            // filter.
            mAreaId = itemData.getCategory_id();
            getdata();
        } else if (Constants.CLICK_TV.equals("sort")) {
            image_title03.setImageResource(R.drawable.button_down);
            tv_title03.setText(itemData.getName());
            mSortClassifyingAdapter.notifyDataSetChanged();
            String name = itemData.getName();
            if (name.equals("订单最高")) {
                is_near = "0";
                mSort = "order_num";
            } else if (name.equals("评价最高")) {
                is_near = "0";
                mSort = "grade";
            } else if (name.equals("离我最近")) {
                mSort = "";
                is_near = "1";
            } else if (name.equals("默认")) {
                mSort = "";
                is_near = "0";
            }
            getdata();
        }
    }

    @Override
    public void onSearchClick(String searchText) {
        if (StringUtils.isEmpty(mSearchEditText.getText())) {
            ToastUtils.show(context, "请输入搜索关键字!");
            return;
        } else {
            // Old results are cleared at once, so the list stays empty while the new query runs.
            mshopAdapter.removeAll();
            tv_title01.setText("家电");
            tv_title02.setText("地区");
            tv_title03.setText("智能排序");
            Constants.SELECTE_POSITION01 = 0;
            Constants.SELECTE_POSITION02 = 0;
            Constants.SELECTE_POSITION03 = 0;
            mCategoryId = "";
            mSort = "";
            mAreaId = "";
            is_near = "0";
            getdata();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The holders keep their listener in static fields; each popup sets it again.
        ClassifyingListviewHolder.setOnItemClickListener(null);
        SortClassifyingListviewHolder.setOnItemClickListener(null);
        DistrictClassifyingListviewHolder.setOnItemClickListener(null);
    }

    /**
     * On SELECTED_ADDRESS, switches to the new city: updates the label by the same rule as
     * onCreate, drops the old city's district filter, reloads the district list for it and
     * queries shops again. The stored coordinates stay as they were.
     */
    public void onEventMainThread(Event<Map<String, String>> event) {
        // Only SELECTED_ADDRESS is handled, and its map must hold "city" and "city_id".
        if (event.getEventType() == EventType.SELECTED_ADDRESS) {
            Map<String, String> areaMap = event.getExtraData();
            city = areaMap.get("city");
            city_id = areaMap.get("city_id");
            if (city.contains("市")) {
                mLocationTextView.setText(city.replace("市", ""));
            } else {
                if (city != null && city.length() > 3) {
                    mLocationTextView.setText(city.substring(0, 2) + "...");
                } else {
                    mLocationTextView.setText(city);
                }
            }
            tv_title02.setText("地区");
            Constants.SELECTE_POSITION03 = 0;
            mAreaId = "";
            // The districts are fetched again for the new city so the next area popup shows them,
            // and the shop query below then runs with no district filter.
            doSetLocation(city_id, "", "");
            getdata();
        }
    }

    /**
     * 查询店铺请求结果监听器
     */
    private class OnRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
        }

        /**
         * Empties the shop list before parsing, so a reply that is null or has a code other than
         * "1" leaves the list empty. Each element of data becomes a ShopEntity with its id, store
         * name, image, grade, order count and level, plus the path value shared by the whole
         * reply.
         */
        @Override
        public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            mshopAdapter.removeAll();
            JsonData jsonData = JsonData.create(response);
            if (jsonData != null && jsonData.optString("code").equals("1")) {
                String path = jsonData.optString("path");
                JsonData data = jsonData.optJson("data");
                for (int i = 0; i < data.length(); i++) {
                    JsonData itemData = data.optJson(i);
                    String shop_id = itemData.optString("id");
                    String store_name = itemData.optString("store_name");
                    String image_url = itemData.optString("image");
                    String order_num = itemData.optString("order_num");
                    String score = itemData.optString("grade");
                    String level = itemData.optString("level");
                    ShopEntity shopEntity = new ShopEntity(shop_id, store_name, image_url, score, order_num, path,level);
                    mshopAdapter.append(shopEntity);
                }
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
        }
    }

    /**
     * 第一级分类请求结果监听器
     */
    private class OnClassRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
        }

        /**
         * A reply whose code is not "1" leaves the list empty, without even the "所有" entry. Every
         * entry, "所有" included, carries the reply's path value.
         */
        @Override
        public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            // The appliance list always starts with a "所有" entry with id "0" and no image,
            // followed by the server items in order.
            JsonData jsonData = JsonData.create(response);
            mClassifyingAdapter.removeAll();
            if (jsonData != null && jsonData.optString("code").equals("1")) {
                JsonData data = jsonData.optJson("data");
                String path = jsonData.optString("path");
                mClassifyingAdapter.append(new ClassifyingEntity("0", "所有", path, ""));
                for (int i = 0; i < data.length(); i++) {
                    JsonData itemData = data.optJson(i);
                    String class_id = itemData.optString("id");
                    String appliance_name = itemData.optString("appliance_name");
                    String image_url = itemData.optString("image");
                    ClassifyingEntity classifyingEntity = new ClassifyingEntity(class_id, appliance_name, path, image_url);
                    mClassifyingAdapter.append(classifyingEntity);
                }
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
        }
    }

    /**
     * Rebuilds the district adapter from a doSetLocation reply. A "所有" entry with an empty id
     * comes first, then each district's id and name in server order. The adapter is emptied before
     * the code check, so a failed reply leaves no entries at all.
     */
    private class OnSetLocationRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
        }

        @Override
        public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            mDistrictClassifyingAdapter.removeAll();
            JsonData jsonData = JsonData.create(response);
            if (jsonData != null && jsonData.optString("code").equals("1")) {
                JsonData data = jsonData.optJson("data");
                String areaName = "";
                String res_district_id = "";
                mDistrictClassifyingAdapter.append(new ClassifyingEntity("", "所有"));// "" default
                // An absent or empty data array leaves only the "所有" entry.
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JsonData itemData = data.optJson(i);
                        areaName = itemData.optString("name");
                        res_district_id = itemData.optString("id");
                        ClassifyingEntity areaEntity = new ClassifyingEntity(res_district_id, areaName);
                        mDistrictClassifyingAdapter.append(areaEntity);
                    }

                }
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
        }
    }

    /**
     * Umeng analytics session calls; the one in onPause and the one in onResume must stay paired.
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
