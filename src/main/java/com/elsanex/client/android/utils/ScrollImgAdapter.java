/*
 * ViewPager adapter with one page per entry of imgUrls. Each page is a new full-size ImageView
 * whose picture is requested through app.loadImg, and pages are removed from the container when
 * destroyed. The returned view itself serves as the page key.
 */
package com.elsanex.client.android.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elsanex.client.android.AppClass;

/**
 * 滚动图片,每页一张网络图片,点击查看大图
 */
public class ScrollImgAdapter extends PagerAdapter {

	private Context context;
	private String[] imgUrls;
	private AppClass app;

	public ScrollImgAdapter(Context context, String[] imgUrls, AppClass app) {
		this.context = context;
		this.imgUrls = imgUrls;
		this.app = app;
	}

	@Override
	public int getCount() {
		// An empty array gives no pages; a null array throws here.
		return imgUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The same URL is passed as both of the first two arguments.
		app.loadImg.loadPictureImg(imgUrls[position], imgUrls[position], iv, true);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
