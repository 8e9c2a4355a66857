/*
 * Binds first-level classification entries in a list where one row is highlighted. The row whose
 * position equals the static Constants.SELECTE_POSITION02 gets a light grey background and orange
 * text; the others get white with black text. A tap stores the row's position in that field and
 * passes the entity to one listener held in a static field that all instances share, set through
 * setOnItemClickListener. The tap does not redraw any rows itself, so the highlight moves only
 * when the list binds its rows again.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.interfaces.OnListItemClickListener;

import com.veldedor.functions.holder.ViewHolderBase;

@SuppressLint("InflateParams")
public class SortClassifyingListviewHolder extends ViewHolderBase<ClassifyingEntity> {

    private Context context;
    private TextView mFirstClassifyingTextView;
    private LinearLayout mRootLinearLayout;
    private ImageView mImage;
    /**
     * Static, so one listener serves every row; each call to the setter replaces the previous
     * listener, and it stays set after the screen that registered it is gone.
     */
    private static OnListItemClickListener<ClassifyingEntity> onFirstClassifyingItemClickListener;
    
    @Override
    public View createView(LayoutInflater layoutInflater) {
        context = layoutInflater.getContext();
        View view = layoutInflater.inflate(R.layout.item_classify_listview, null);
        mFirstClassifyingTextView = (TextView) view.findViewById(R.id.tv_title);
        mRootLinearLayout = (LinearLayout) view.findViewById(R.id.ll_second_classifying);
        mImage = (ImageView) view.findViewById(R.id.image);
        mFirstClassifyingTextView.setTextColor(Color.BLACK);
        mFirstClassifyingTextView.setTextSize(14);
        return view;
    }

    @Override
    public void showData(final int position, final ClassifyingEntity itemData) {
    	// Both branches set the background and text color, so a reused row drops any highlight
    	// left from its earlier position.
    	if(position == Constants.SELECTE_POSITION02){
    		mRootLinearLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
    		mFirstClassifyingTextView.setTextColor(context.getResources().getColor(R.color.sujiamart_orange));
        }else{
        	mRootLinearLayout.setBackgroundColor(Color.WHITE);
        	mFirstClassifyingTextView.setTextColor(context.getResources().getColor(R.color.black));
        }
    	mFirstClassifyingTextView.setText(itemData.getName());
        // The icon is shown only when getUrl is non-empty, while the address is built from getUrl
        // followed by getImage_url.
        if(itemData.getUrl() != null && itemData.getUrl().length() > 0){
        	mImage.setVisibility(View.VISIBLE);
        	ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT + itemData.getUrl() + itemData.getImage_url(), mImage, 0);
        }else{
        	mImage.setVisibility(View.GONE);
        }
        mRootLinearLayout.setOnClickListener(new OnClickListener() {
        
            @Override
            public void onClick(View v) {
            	// The position is stored before the listener runs, so the listener already sees
            	// the new selection.
            	Constants.SELECTE_POSITION02 = position;
                if(onFirstClassifyingItemClickListener != null) {
                	onFirstClassifyingItemClickListener.onListItemClick(itemData);
                }
            }
        });
    }
    
    /**
     * Only taps made after this call reach the listener; passing null makes taps update just the
     * stored position.
     */
    public static void setOnItemClickListener(OnListItemClickListener<ClassifyingEntity> onItemClickListener) {
    	onFirstClassifyingItemClickListener = onItemClickListener;
    }
}
