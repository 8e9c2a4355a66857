/*
 * Binds each classification entry to a row inflated from the classify layout, with the entry's
 * name in black 14sp text. Tapping the row copies the name into the static Constants.SERCICE field
 * and then closes ServiceActivity through AppManager. The choice is passed back only through that
 * static field, not through an intent result.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.ServiceActivity;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;

import com.veldedor.functions.holder.ViewHolderBase;
import com.veldedor.utils.AppManager;

@SuppressLint("InflateParams")
public class RepairServiceListViewHolder extends ViewHolderBase<ClassifyingEntity> {

    private Context context;
    private TextView tv_repairService;
    private LinearLayout mRepairLinearLayout;
    
    @Override
    public View createView(LayoutInflater layoutInflater) {
        context = layoutInflater.getContext();
        // The null parent means the root's layout_ attributes from the XML are not applied, which
        // is why InflateParams is suppressed on the class.
        View view = layoutInflater.inflate(R.layout.item_classify_listview, null);
        tv_repairService = (TextView) view.findViewById(R.id.tv_title);
        mRepairLinearLayout = (LinearLayout) view.findViewById(R.id.ll_second_classifying);
        tv_repairService.setTextColor(Color.BLACK);
        tv_repairService.setTextSize(14);
        return view;
    }

    @Override
    public void showData(int position, final ClassifyingEntity itemData) {
        tv_repairService.setText(itemData.getName());
        mRepairLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assigned before the activity is killed, and the static value stays set after the
				// row and activity are gone.
				Constants.SERCICE = itemData.getName();
                AppManager.getInstance().killActivity(ServiceActivity.class);
			}
		});
    }
}
