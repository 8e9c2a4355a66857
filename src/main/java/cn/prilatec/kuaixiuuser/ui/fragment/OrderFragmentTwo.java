/*
 * Shows a list of orders, requested with the arguments "3" and "0" on every resume. Unlike the
 * other order lists, it shows no progress dialog. RequestListener empties the adapter, and on code
 * 1 it refills it with entities that also carry the store id and the favorites flag; it shows the
 * empty-state layout when there are no orders and opens LoginActivity on code 0. Tapping a row's
 * select action packs that order's fields into a bundle and opens ComplainActivity. The inflated
 * view is reused when the view is recreated and is detached from its parent in onDestroyView.
 */
package cn.prilatec.kuaixiuuser.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.ComplainActivity;
import cn.prilatec.kuaixiuuser.activity.LoginActivity;
import cn.prilatec.kuaixiuuser.entity.OrderEntity;
import cn.prilatec.kuaixiuuser.holder.OrderListviewHolderTwo;
import cn.prilatec.kuaixiuuser.interfaces.OnListItemSelectListener;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

public class OrderFragmentTwo extends Fragment {

    @ViewInject(R.id.list_shop)
    private ListView list_shop;

    /**
     * Empty-state layout: made visible for a successful reply with no orders, and hidden when
     * there is at least one.
     */
    @ViewInject(R.id.ll_no_order)
    private LinearLayout mdefault;

    /**
     * Built anew in every onCreateView; it holds no rows until the next load replies.
     */
    private ListViewDataAdapter<OrderEntity> morderAdapter;

    private int position_item;
    ProgressDialog progressDialog;
    /**
     * Inflated once and reused, so onDestroyView has to detach it before it can be returned again.
     */
    View fragment_order_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (fragment_order_view == null) {
            fragment_order_view = inflater.inflate(R.layout.fragment_order, container, false);
        }
        // Re-binds the annotated fields on every onCreateView, since the same layout instance
        // comes back each time.
        ViewUtils.inject(this, fragment_order_view);

        initorderListView();
        return fragment_order_view;
    }

    /**
     * Loads the 进行中 orders (status "3").
     */
    private void getdata() {
        RequestTask.getInstance().getOrderLIst(getActivity(),"3","0", new RequestListener());
    }

    private void initorderListView() {
        morderAdapter = new ListViewDataAdapter<>();

        morderAdapter.setViewHolderClass(this, OrderListviewHolderTwo.class);
        // The listener is set through a static method on the holder class, so it is shared by all
        // rows and replaced on each view creation.
        OrderListviewHolderTwo.setOnListItemSelectListener(new OnListItemSelectListener<OrderEntity>() {
            @Override
            public void onListItemSelect(int position, OrderEntity itemData) {
                Intent intent = new Intent();

                // The bundle carries the tapped order's values under these keys; shop_id and
                // is_favorite hold the values read from store_id and is_favorites in onDone.
                Bundle bundle = new Bundle();
                bundle.putString("order_sn", itemData.getOrder_sn());
                bundle.putString("shop_id", itemData.getShop_id());
                bundle.putString("order_id", itemData.getOrder_id());
                bundle.putString("phone", itemData.getPhone());
                bundle.putString("is_favorite", itemData.getIs_favorite());
                intent.putExtras(bundle);
                intent.setClass(getActivity(), ComplainActivity.class);
                startActivity(intent);

            }
        });
        list_shop.setAdapter(morderAdapter);
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached view so that the next onCreateView can attach it to a new container;
        // a view that still has a parent cannot be added elsewhere.
        super.onDestroyView();
        ((ViewGroup) fragment_order_view.getParent()).removeView(fragment_order_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list when the user comes back from
        // ComplainActivity or the login screen.
        getdata();
        // Analytics page timing, ended under the same page name in onPause.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    public class RequestListener extends OnRequestListenerAdapter {
        @Override
        public void onRequestPrepare() {
            // No loading dialog is created here, so a failed request leaves the screen unchanged
            // apart from the list the last reply produced.
            super.onRequestPrepare();
        }

        @Override
        public void onDone(VeldeDorRequest request, String response, DataType dataType) {
            super.onDone(request, response, dataType);

            // The list is emptied before the code is checked, so any reply other than code 1
            // leaves it empty; for codes other than 0 and 1, the empty-state layout keeps its
            // earlier visibility.
            morderAdapter.removeAll();

            JsonData jsonData = JsonData.create(response);
            if (jsonData.optInt("code") == 1) {
                JsonData data = jsonData.optJson("data");
                //进行列表显示
                String path = jsonData.optString("path");
                if (data != null && data.length() > 0) {
                    mdefault.setVisibility(View.GONE);
                    for (int i = 0; i < data.length(); i++) {
                        JsonData itemData = data.optJson(i);
                        String order_id = itemData.optString("id");                                //订单id
                        String order_sn = itemData.optString("order_sn");                            // 订单编号order_sn
                        String store_name = itemData.optString("store_name");                        //维修站名称
                        // The server's store_id is kept under the name shop_id and later forwarded
                        // to ComplainActivity.
                        String shop_id = itemData.optString("store_id");                        //维修站id
                        // Read as text and passed on unchanged, with no parsing into a boolean.
                        String is_favorites = itemData.optString("is_favorites");
                        String manufacturer_name = itemData.optString("manufacturer_name");        //生产商
                        String appliance_name = itemData.optString("appliance_name");              //电器名称
                        String image_url = itemData.optString("image");                              //图片
                        String store_phone = itemData.optString("phone");
                        String store_tel = itemData.optString("store_tel");

                        // store_tel is preferred; phone is used when store_tel is null, the
                        // literal text "null" or empty. For example, store_tel "" with phone "789"
                        // gives an entity built with "789".
                        if (store_tel != null && !store_tel.equals("null") && store_tel.length() > 0) {
                            // This ten-argument constructor also takes shop_id and is_favorites,
                            // which the other two order lists do not pass.
                            OrderEntity orderEntity = new OrderEntity(order_id,order_sn,
                                    image_url, store_name, manufacturer_name,
                                    store_tel,shop_id, path, appliance_name ,is_favorites);
                            morderAdapter.append(orderEntity);
                        } else {
                            OrderEntity orderEntity = new OrderEntity(order_id,order_sn,
                                    image_url, store_name, manufacturer_name,
                                    store_phone,shop_id, path, appliance_name ,is_favorites);
                            morderAdapter.append(orderEntity);
                        }

                    }
                } else {
                    mdefault.setVisibility(View.VISIBLE);
                }
            }  else if (jsonData.optInt("code") == 0 && getActivity() != null) {
                // Code 0 is handled as not logged in: the login screen opens with key "1",
                // unless the fragment has left its activity before the reply came.
                ToastUtils.show(getActivity(), "请登录");

                Intent intent = new Intent();
                Bundle pBundle = new Bundle();
                pBundle.putString("key", "1");
                intent.putExtras(pBundle);
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);

            }

        }

        @Override
        public void onRequestFailed(String error) {
            // Only the adapter's default handling runs on failure, so the rows from the last
            // successful load stay on screen.
            super.onRequestFailed(error);
        }

    }


}
