/*
 * Binds a shop to a grid cell that shows its logo and name, and opens ShopDetailsActivity for that
 * shop when the cell is tapped. The logo address joins Url.IMAGR_ROOT, the entity's url and its
 * image name. With no image name, a bundled default picture is shown instead.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.ShopDetailsActivity;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.ShopEntity;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;

import com.veldedor.functions.holder.ViewHolderBase;

@SuppressLint("InflateParams")
public class ShopGridviewHolder extends ViewHolderBase<ShopEntity> {

    private Context context;
    private ImageView image_shop_logo;
    private TextView tv_shop_name;
    private RelativeLayout mRoot;
    
    @Override
    public View createView(LayoutInflater layoutInflater) {
        context = layoutInflater.getContext();
        // The null parent means the layout's root attributes are ignored, hence the InflateParams
        // suppression.
        View view = layoutInflater.inflate(R.layout.item_grid, null);
        image_shop_logo = (ImageView) view.findViewById(R.id.image_shop);
        tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
        mRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        return view;
    }

    @Override
    public void showData(int position, final ShopEntity itemData) {
    	// A null or empty image name takes the else branch. That branch resets the picture, so a
    	// reused cell does not keep the previous shop's logo.
    	if(itemData.getImage() != null && itemData.getImage().length() > 0){
        	// The three parts are joined with no separator, so any slashes must already be present
        	// in the pieces.
        	ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT + itemData.getUrl()+ itemData.getImage(), image_shop_logo, 0);
        }else{
        	image_shop_logo.setImageResource(R.drawable.pic_default_shopping);
        }
    	tv_shop_name.setText(itemData.getName());
    	
        // The listener is replaced on every bind, so the captured itemData is always the shop the
        // cell currently shows.
        mRoot.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(context, ShopDetailsActivity.class);
            	Bundle bundle = new Bundle();
            	// Only the shop id is passed, under the key "shop_id".
            	bundle.putString("shop_id", itemData.getShop_id());
				intent.putExtras(bundle);
            	context.startActivity(intent);
            }
        });
    }
}
