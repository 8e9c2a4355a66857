/*
 * Shows a list of orders that the user can cancel. Each onResume asks RequestTask for the list
 * with the arguments "1" and "0". RequestListener clears the adapter and refills it from the
 * reply's data array, shows the empty-state layout when that array is missing or empty, and opens
 * LoginActivity on code 0. A row's select callback stores the row's position and sends a cancel
 * request; on code 1, OnCancleOrderRequestListener removes that row and reloads the list, and it
 * toasts the server message for every reply. The inflated view is kept across view recreation and
 * is detached from its old parent in onDestroyView.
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
import cn.prilatec.kuaixiuuser.activity.LoginActivity;
import cn.prilatec.kuaixiuuser.entity.OrderEntity;
import cn.prilatec.kuaixiuuser.holder.OrderListviewHolderOne;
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

public class OrderFragmentOne extends Fragment {

    @ViewInject(R.id.list_shop)
    private ListView list_shop;
    /**
     * Empty-state layout: made visible when a successful reply holds no orders, and hidden as soon
     * as it holds at least one.
     */
    @ViewInject(R.id.ll_no_order)
    private LinearLayout mdefault;

    /**
     * Created again on every onCreateView, so a rebuilt view starts with an empty adapter until
     * the next load fills it.
     */
    private ListViewDataAdapter<OrderEntity> morderAdapter;
    /**
     * Position of the last cancel tap, read when the cancel reply arrives; only one value is kept,
     * so a second tap before the first reply replaces it.
     */
    private int position_item;
    ProgressDialog progressDialog;
    /**
     * Inflated only once and then reused, because onCreateView returns this same instance each
     * time.
     */
    View fragment_order_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (fragment_order_view == null) {
            fragment_order_view = inflater.inflate(R.layout.fragment_order, container, false);
        }

        // Injection runs on every onCreateView and binds the annotated fields to views inside the
        // reused layout.
        ViewUtils.inject(this, fragment_order_view);

        initorderListView();
        return fragment_order_view;
    }

    /**
     * Loads the 待处理 orders (status "1").
     */
    private void getdata() {
        RequestTask.getInstance().getOrderLIst(getActivity(), "1", "0", new RequestListener());
    }
    private void initorderListView() {
        morderAdapter = new ListViewDataAdapter<>();
        morderAdapter.setViewHolderClass(this, OrderListviewHolderOne.class);
        // The listener is set through a static method on the holder class, so one listener serves
        // every row, and it is replaced each time the view is created.
        OrderListviewHolderOne.setOnListItemSelectListener(new OnListItemSelectListener<OrderEntity>() {
            @Override
            public void onListItemSelect(int position, OrderEntity itemData) {
                // Saved before the request is sent, so the reply handler knows which row to drop.
                position_item = position;
                RequestTask.getInstance().getCancleOrder(
                        getActivity(),
                        itemData.getOrder_id(),
                        new OnCancleOrderRequestListener());
            }
        });
        list_shop.setAdapter(morderAdapter);

    }

    @Override
    public void onDestroyView() {
        // The cached view is detached from its container so that onCreateView can return it again;
        // a view that still has a parent cannot be added to another one.
        super.onDestroyView();
        ((ViewGroup) fragment_order_view.getParent()).removeView(fragment_order_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume refreshes the list after the user comes back from another
        // screen, such as login.
        getdata();
        // Analytics page timing starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    /***
     * 取消订单
     */
    public class OnCancleOrderRequestListener extends
            OnRequestListenerAdapter<Object> {
        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
        }

        @Override
        public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            // Nothing is left to update once the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }
            JsonData jsonData = JsonData.create(response);
            // On code 1 the remembered row is removed at once, and then the whole list is
            // requested again, so the shown rows are rebuilt from the server's next reply.
            if (jsonData.optInt("code") == 1) {
                morderAdapter.remove(position_item);
                getdata();
            }

            // The server's message is shown for every reply, whether the cancel succeeded or not.
            ToastUtils.show(getActivity(), jsonData.optString("message"));
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
        }

    }

    public class RequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
            // A new dialog is made for each load and dismissed in both onDone and onRequestFailed;
            // one still shown for an earlier load is dismissed before it is replaced.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("数据正在加载，请稍等。。。。。");
            progressDialog.show();
        }

        @Override
        public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            progressDialog.dismiss();
            JsonData jsonData = JsonData.create(response);
            // The list is emptied before the code is checked, so any reply other than code 1
            // leaves it empty; for codes other than 0 and 1, the empty-state layout keeps whatever
            // visibility it had before.
            morderAdapter.removeAll();
            if (jsonData.optInt("code") == 1) {
                JsonData data = jsonData.optJson("data");
                // A single path from the top level of the reply is passed into every entity.
                String path = jsonData.optString("path");
                //进行列表显示
                if (data != null && data.length() > 0) {
                    mdefault.setVisibility(View.GONE);
                    for (int i = 0; i < data.length(); i++) {
                        JsonData itemData = data.optJson(i);
                        String order_id = itemData.optString("id");                                //订单id
                        String order_sn = itemData.optString("order_sn");                            // 订单编号order_sn
                        String store_name = itemData.optString("store_name");                        //维修站名称
                        String manufacturer_name = itemData.optString("manufacturer_name");        //生产商
                        String appliance_name = itemData.optString("appliance_name");              //电器名称
                        String image_url = itemData.optString("image");                              //图片
                        String store_phone = itemData.optString("phone");
                        String store_tel = itemData.optString("store_tel");

                        // store_tel is preferred; phone is used when store_tel is null, the
                        // literal text "null" or empty. For example, store_tel "" with phone "123"
                        // gives an entity built with "123".
                        if (store_tel != null && !store_tel.equals("null") && store_tel.length() > 0) {
                            OrderEntity orderEntity = new OrderEntity(order_id, order_sn,
                                    image_url, store_name, manufacturer_name,
                                    store_tel, path, appliance_name);
                            morderAdapter.append(orderEntity);
                        } else {
                            OrderEntity orderEntity = new OrderEntity(order_id, order_sn,
                                    image_url, store_name, manufacturer_name,
                                    store_phone, path, appliance_name);
                            morderAdapter.append(orderEntity);
                        }


                    }
                } else {
                    mdefault.setVisibility(View.VISIBLE);
                }
            } else if (jsonData.optInt("code") == 0 && getActivity() != null) {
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
            super.onRequestFailed(error);
            progressDialog.dismiss();
        }

    }


}
