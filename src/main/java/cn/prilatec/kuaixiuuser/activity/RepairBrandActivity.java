/*
 * Lists the brands for one product, fetched with the productId from the launch extras and an
 * optional keyword from the title bar's search box. Each query reply replaces the whole list. The
 * search button refuses an empty keyword, while the clear button empties the box and reloads the
 * unfiltered list.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;
import cn.prilatec.kuaixiuuser.holder.RepairBrandListViewHolder;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.net.URLEncoder;

public class RepairBrandActivity extends BaseActivity {
    @ViewInject(R.id.list_shop)
    private ListView list_repairBrand;
    private EditText mSearchEditText;

    /**
     * Holds the id and name pairs of the latest brand reply.
     */
    private ListViewDataAdapter<ClassifyingEntity> mrepairBrandAdapter;
    String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar comes first because getdata reads mSearchEditText, which initTitleBar
        // assigns.
        View titleBarView = initTitleBar();
        setTitleView(titleBarView);
        setContentView(R.layout.activity_collect);
        ViewUtils.inject(this);
        productId = getTextFromBundle("productId");
        initShopListView();
        // The box is empty here, so the first query carries an empty keyword.
        getdata();
    }

    private View initTitleBar() {
        View titleBarView = View.inflate(context, R.layout.view_search_titlebar_brand, null);
        mSearchEditText = (EditText) titleBarView.findViewById(R.id.et_search);
        final ImageView clearImage = (ImageView) titleBarView.findViewById(R.id.image_clear);
        // Clearing hides the icon and queries again with an empty keyword, which brings back the
        // full brand list.
        clearImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchEditText.setText("");
                clearImage.setVisibility(View.GONE);
                getdata();
            }
        });
        LinearLayout ll_look = (LinearLayout) titleBarView.findViewById(R.id.id_look);
        RelativeLayout rl_back = (RelativeLayout) titleBarView.findViewById(R.id.rl_back);

        ll_look.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty box only shows a toast and sends no request.
                if (StringUtils.isEmpty(mSearchEditText.getText())) {
                    ToastUtils.show(context, "请输入搜索关键字!");
                } else {
                    getdata();
                }
            }
        });
        rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RepairBrandActivity.this.finish();
            }
        });
        // The watcher only shows the clear icon when the text is non-empty; the icon is hidden
        // again only by the clear button.
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    clearImage.setVisibility(View.VISIBLE);
                }
            }
        });
        return titleBarView;
    }

    /**
     * The keyword is trimmed and URL-encoded before it goes to getBrandshop with the product id,
     * and OnRequestListener handles the reply.
     */
    private void getdata() {

        RequestTask.getInstance().getBrandshop(this, productId, URLEncoder.encode(mSearchEditText.getText().toString().trim()), new OnRequestListener());
    }

    private void initShopListView() {
        mrepairBrandAdapter = new ListViewDataAdapter<ClassifyingEntity>();
        mrepairBrandAdapter.setViewHolderClass(this, RepairBrandListViewHolder.class);
        list_repairBrand.setAdapter(mrepairBrandAdapter);
    }


    /**
     * 查询品牌请求结果监听器
     */
    private class OnRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
        }

        /**
         * The list is emptied before parsing, so a reply that is null or has a code other than "1"
         * leaves it blank. Otherwise each data element becomes a ClassifyingEntity of its id and
         * name, in server order.
         */
        @Override
        public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            mrepairBrandAdapter.removeAll();
            JsonData jsonData = JsonData.create(response);
            if (jsonData != null && jsonData.optString("code").equals("1")) {
                JsonData data = jsonData.optJson("data");
                for (int i = 0; i < data.length(); i++) {
                    JsonData itemData = data.optJson(i);
                    String brand_id = itemData.optString("id");
                    String brand_name = itemData.optString("name");
                    ClassifyingEntity classifyingEntity = new ClassifyingEntity(brand_id, brand_name);
                    mrepairBrandAdapter.append(classifyingEntity);
                }
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
        }
    }

    /**
     * Umeng analytics session call, kept paired with the one in onResume.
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
