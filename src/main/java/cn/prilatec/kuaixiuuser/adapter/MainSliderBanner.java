/*
 * Builds each page of the home banner: a cropped image loaded from the entry's image field under
 * the banner image folder, with the page tagged with its JSON entry. Tapping a page hands its
 * to_url to any app that can view it, and pages without one ignore taps.
 */
package cn.prilatec.kuaixiuuser.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.binner.SliderBanner;
import cn.prilatec.kuaixiuuser.binner.SliderBannerController;
import cn.prilatec.kuaixiuuser.contants.Url;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldedor.functions.request.JsonData;

public class MainSliderBanner extends SliderBannerController {

	public MainSliderBanner(SliderBanner sliderBanner) {
		super(sliderBanner);
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView(final LayoutInflater layoutInflater, int position,final JsonData itemData) {
		// The item is inflated without a parent, which is why the InflateParams lint warning is
		// suppressed.
		View convertView = layoutInflater.inflate(R.layout.view_slider_banner_item, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.img_banner_item);
		imageView.setAdjustViewBounds(false);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String pic = itemData.optString("image");
		ImageLoader.getInstance().displayImage(Url.IMAGR_ROOT + "image/banner/" + pic, imageView);
		convertView.setTag(itemData);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty link leaves the tap with no effect; otherwise the parsed URI is sent as
				// an ACTION_VIEW intent through the inflater's Context.
				if(itemData.optString("to_url")!=null&&itemData.optString("to_url").length()>0){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
		            Uri data = Uri.parse(itemData.optString("to_url"));
		            intent.setData(data);
					layoutInflater.getContext().startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
