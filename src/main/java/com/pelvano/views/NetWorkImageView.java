/*
 * Image view that loads remote images through the application-wide bitmap loader and remembers the
 * loaded address in its view tag. Each setter stores the address, asks isNewImage whether it
 * differs from the tag, and only then starts a load, so repeated calls with the same address skip
 * reloading. Variants substitute a size string for the YM0000 placeholder, round the corners, or
 * resize the view to the image's aspect ratio once loading completes.
 */
package com.pelvano.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.pelvano.activity.BaseActivity;
import com.pelvano.application.YiMiApplication;
import com.pelvano.utils.DisplayUtils;

public class NetWorkImageView extends ImageView {

	private String url = "";

	public NetWorkImageView(Context context) {
		super(context);
	}

	public NetWorkImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public NetWorkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUrl(String url, String hw) {
		this.url = url;
		if (isNewImage()) {
			YiMiApplication.bitmapUtils.display(this, url.replace("YM0000", hw));
			// The tag keeps the address before placeholder substitution, so the comparison ignores
			// hw.
			setTag(url);
		}
	}
	
	public void setUrl(String url) {
		this.url = url;
		if (isNewImage()) {
			YiMiApplication.bitmapUtils.display(this, url);
			setTag(url);
		}
	}

	public void setUrlWithRoundCorner(String url, String hw, float radius){
		this.url = url;
		if (isNewImage()) {
			BaseActivity.displayForCallBack(this, url.replace("YM0000", hw), radius);
			setTag(url);
		}
	}

	public void setUrlWithImageSize(final String url) {
		this.url = url;
		final ViewGroup.LayoutParams params = getLayoutParams();
		if (isNewImage()) {
			YiMiApplication.bitmapUtils.display(this, url, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
				}

				@Override
				public void onLoadCompleted(View container, String loadedUri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// 宽度为屏幕宽度减去两侧边距，高度按图片比例缩放
					params.width = (int) (DisplayUtils.getScreenWidth() - 20 * DisplayUtils.getDensity());
					// Example: screen width 1080 and density 3 give width 1020; an 800x600 bitmap
					// then gives height 765.
					params.height = (int) (params.width * ((float) bitmap.getHeight() / (float) bitmap.getWidth()));
					container.setLayoutParams(params);
					setBitmap(container, bitmap);
					// Here the tag is set only on success, so a failed load is retried on the next
					// call with the same address.
					NetWorkImageView.this.setTag(url);
				}
			});
		}
	}
	
	private boolean isNewImage() {
		if(getTag() != null) {
			// Assumes any tag holds a String; another type throws ClassCastException.
			String oldUrl = (String) getTag();
			return !url.equals(oldUrl);
		} else {
			return true;
		}
	}

}
