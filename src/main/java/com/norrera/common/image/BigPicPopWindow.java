/*
 * Displays a list of image URLs full screen in a popup, one page per image in a ViewPager, with an
 * "n/total" indicator kept in step by onPageSelected. Each page is a zoomable PhotoView that shows
 * a placeholder while ImageLoader fetches its URL. Tapping a photo closes the popup through
 * dismissPop, which first tells the optional dismiss listener the current page. The download and
 * share buttons also close the popup, then send the React callback a map whose buttonType is
 * savepic or sharepic.
 */
package com.norrera.common.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrera.R;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 大图(张图片) 弹出展示窗口
 * 
 */
public class BigPicPopWindow extends PopupWindow implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private List<String> mList;
	private int width, height, position;
	private HackyViewPager mViewPager;
	private Context mContext;
	private TextView tv_indicator, tv_share_pic, tv_download_pic;
	private onPopDismissListener mDismissListener;
    private SamplePagerAdapter mAdapter;
    public Callback callback;

	/**
	 * position is the initial page and must be a valid index into list; list must be non-null
	 * because its size feeds the indicator. For example, position 0 with 5 URLs shows 1/5.
	 */
	public BigPicPopWindow(Context context, Callback callback, List<String> list, int position) {
		super(LayoutInflater.from(context).inflate(R.layout.view_big_picture_viewer, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mList = list;
		mContext = context;
		this.position = position;
		this.callback = callback;
		View root = getContentView();
		mViewPager = (HackyViewPager) root.findViewById(R.id.pager);
		mAdapter = new SamplePagerAdapter(this, mList, mViewPager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		mViewPager.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);

		tv_indicator =  (TextView) root.findViewById(R.id.tv_indicator);
		tv_download_pic = (TextView) root.findViewById(R.id.tv_download_pic);
		tv_share_pic = (TextView) root.findViewById(R.id.tv_share_pic);
		tv_download_pic.setOnClickListener(this);
		tv_share_pic.setOnClickListener(this);
		tv_indicator.setText((position + 1) + "/" + list.size());
		setAnimationStyle(R.style.popwin_anim_style);
	}

	public void show(View anchor) {
		// Focus lets the popup take key events, and outside touches can dismiss it; update applies
		// these flags. With match-parent size at offset 0,0, the window covers the screen.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
	}

	public void show(View anchor, int curIndex) {
		show(anchor);
		if (mViewPager != null){
			mViewPager.setCurrentItem(curIndex);
		}
		if (tv_indicator != null){
			// Set directly because setCurrentItem does not call onPageSelected when curIndex is
			// already the current page.
			tv_indicator.setText((curIndex + 1) + "/" + mList.size());
		}
	}

	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		tv_indicator.setText((position + 1) + "/" + mList.size());
	}

	@Override
	public void onClick(View view) {
		// Only the two button ids act, and clicks on the pager fall through the switch; the popup
		// closes before the callback runs.
		switch (view.getId()) {
			case R.id.tv_download_pic:
				dismiss();
                if (callback != null) {
					WritableMap atMap = new WritableNativeMap();
					atMap.putString("buttonType", "savepic");
					callback.invoke(atMap);
                }
				break;
			case R.id.tv_share_pic:
				dismiss();
                if (callback != null) {
					WritableMap atMap = new WritableNativeMap();
					atMap.putString("buttonType", "sharepic");
					callback.invoke(atMap);
                }
				break;
		}
	}

	/**
	 * The listener is told the page first, and only then is the popup dismissed.
	 */
	public void dismissPop(int position){
		if (mDismissListener != null){
			mDismissListener.dismissPopView(position);
		}
		this.dismiss();
	}

	public void setDismissPopListener(onPopDismissListener listener){
		this.mDismissListener = listener;
	}

	static class SamplePagerAdapter extends PagerAdapter {
		private BigPicPopWindow context;
		private List<String> list;
		private HackyViewPager mViewPager;

		public SamplePagerAdapter(BigPicPopWindow context, List<String> list, HackyViewPager pager) {
			this.context = context;
			this.list = list;
			mViewPager = pager;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

				@Override
				public void onPhotoTap(ImageView view, float x, float y) {
					// Reports the pager's current page rather than this item's position argument.
					context.dismissPop(mViewPager.getCurrentItem());
				}
			});
			photoView.setImageResource(R.drawable.ic_default_big_pic);
			String url = list.get(position);
			ImageLoader.getInstance().displayImage(url, photoView);
			container.addView(photoView);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Cancelling the pending load keeps a finished download from targeting a page that has
			// left the pager.
			ImageLoader.getInstance().cancelDisplayTask((PhotoView) object);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}
	}

	/**
	 * Implemented by callers that need to know which page was showing when a photo tap closed the
	 * popup.
	 */
	public interface onPopDismissListener{
		public void dismissPopView(int currentPosition);
	}
}
