/*
 * Displays remote images in ImageViews through the Universal Image Loader singleton, using options
 * built by ImageLoaderConfig.options from a scale type and a corner value. One shared instance,
 * reached through getInstance, keeps a synchronized list of URIs that have finished loading. The
 * first time a URI completes with a bitmap, its view fades in over 1500 ms and the URI is
 * recorded, so later displays of that URI skip the animation. The shorter overloads fill in
 * defaults and delegate to one of two full versions, which differ only in whether placeholder and
 * error images are passed.
 */
package cn.prilatec.kuaixiuuser.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.prilatec.kuaixiuuser.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageDisplayer {

    private ImageDisplayer() {
    }

    public static ImageDisplayer getInstance() {
        return ImageDisplayerHolder.INSTANCE;
    }

    /**
     * Each single call on the synchronized wrapper is atomic, and contains compares by equals, so
     * a lookup walks every URI recorded so far.
     */
    List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    public void displayImageWithRadius(String imageUrl,ImageView imageView){
        // Defaults to power-of-two sampling with a corner value of 5.
        displayImageWithRadius(imageUrl, imageView, ImageScaleType.IN_SAMPLE_POWER_OF_2, 5);
    }
    public void displayImageWithRadius(String imageUrl,ImageView imageView,int corner){
        displayImageWithRadius(imageUrl, imageView, ImageScaleType.IN_SAMPLE_POWER_OF_2, corner);
    }
    public void displayImageWithRadius(String imageUrl,ImageView imageView,int corner,int errorImage){
        // Switches to EXACTLY_STRETCHED and passes R.color.white as the placeholder resource, with
        // errorImage passed through unchanged.
        displayImageWithRadius(imageUrl, imageView, ImageScaleType.EXACTLY_STRETCHED, corner, R.color.white,errorImage);
    }
    public void displayImageWithRadius(String imageUrl,ImageView imageView,ImageScaleType imageScaleType,int corner){
        // Only completion does anything; start, failure and cancel are empty, so a failed load
        // leaves whatever the options put in the view.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageLoaderConfig.options(imageScaleType,corner), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // For example, the first completion for URI "a" finds it absent, animates and
                    // records it; a second completion for "a" finds it and shows the image without
                    // fading.
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(view, 1500);
                        displayedImages.add(imageUri);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public void displayImageWithRadius(String imageUrl, ImageView imageView, ImageScaleType imageScaleType, int corner, int holdPlaceImage, int errorImage){
        // The listener logic matches the four-argument version; only the options differ, which
        // here also carry the placeholder and error resource ids.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageLoaderConfig.options(imageScaleType, corner, holdPlaceImage, errorImage), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(view, 1500);
                        displayedImages.add(imageUri);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * The holder class is first initialized when getInstance reads INSTANCE, and class
     * initialization runs once, so every caller gets the same object.
     */
    private static class ImageDisplayerHolder {
        public static final ImageDisplayer INSTANCE = new ImageDisplayer();
    }
}
