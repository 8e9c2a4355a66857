/*
 * Fills a review row with a star rating and a shortened review text. The grade string decides
 * whether the rating bar appears at all. The literal text "null", an empty string or "0.00" hides
 * it; any other value is parsed, passed through StringUtils.conver and rounded up to whole stars.
 * Review text longer than 15 characters is cut to its first 15.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.AssessEntity;

import com.veldedor.common.utils.StringUtils;
import com.veldedor.functions.holder.ViewHolderBase;

@SuppressLint("InflateParams")
public class ShopAssessListViewHolder extends ViewHolderBase<AssessEntity> {

    private Context context;
    private TextView tv_content;
    private RatingBar ratingbar_assess;
    
    @Override
    public View createView(LayoutInflater layoutInflater) {
        context = layoutInflater.getContext();
        View view = layoutInflater.inflate(R.layout.item_shopdetail_assess, null);
        ratingbar_assess = (RatingBar) view.findViewById(R.id.ratingbar_assess);
        tv_content = (TextView) view.findViewById(R.id.tv_title);
        tv_content.setTextColor(Color.BLACK);
        tv_content.setTextSize(14);
        return view;
    }

    @Override
    public void showData(int position, final AssessEntity itemData) {
    	String ratingbarassess = itemData.getGrade_ratingbar();
    	// With a maximum of 5, progress counts whole stars out of five.
    	ratingbar_assess.setMax(5);
    	// "null" is matched as text because the grade arrives as a string.
    	if(ratingbarassess.equals("null") || ratingbarassess.length() == 0 || ratingbarassess.equals("0.00")){
    		ratingbar_assess.setVisibility(View.GONE);
    	}else{
    		// Any value other than the three skipped above must be numeric for Double.parseDouble,
    		// which otherwise throws NumberFormatException.
    		double grade = StringUtils.conver(Double.parseDouble(ratingbarassess));
        	// Math.ceil rounds any fraction up; for example, if conver yields 3.2, progress
        	// becomes 4.
        	ratingbar_assess.setProgress((int) Math.ceil(grade));
        	ratingbar_assess.setVisibility(View.VISIBLE);
    	}
    	// A 20-character review shows its first 15 characters, with no ellipsis added.
    	if(itemData.getContent().length() > 15){
    		tv_content.setText(itemData.getContent().substring(0,15));
    	}else{
    		tv_content.setText(itemData.getContent());
    	}
    	
    	
    }
}
