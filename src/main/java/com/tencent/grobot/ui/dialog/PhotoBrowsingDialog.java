/*
 * Shows a full-screen dialog that pages through image URLs, with a row of dot indicators and a
 * button that saves the visible image to the device. setImagesAndShow copies the URLs into
 * imageUrls, refreshes the adapter, rebuilds the dots and shows the dialog. Page changes feed
 * updateIndicator, which tracks curPosition, while the adapter's setPrimaryItem records the
 * displayed PhotoView in currentView; onClick combines both to pick the image and its URL. Tapping
 * a photo or the area outside it dismisses the dialog.
 */
package com.tencent.grobot.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.grobot.R;
import com.tencent.grobot.common.FileUtils;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.ui.ImageBridge;
import com.tencent.grobot.ui.dialog.photoview.OnOutsidePhotoTapListener;
import com.tencent.grobot.ui.dialog.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowsingDialog extends SafeDialog implements View.OnClickListener {

	/**
	 * Assigned only after the SafeDialog constructor has already run initView and initData, so it
	 * is still null during those calls.
	 */
	private Context context ;
	/**
	 * Strings for Color.parseColor; the dots are tinted only while both are non-empty.
	 */
	private String focusColor ="";
	private String unfocusColor ="";
	private PhotoViewPager photoViewPager;
	private ImageView saveBtn;
	private LinearLayout indicatorLayout;
	private PhotoView currentView ;
	private int curPosition =0 ;
	private int oldPosition =0;
	private ArrayList<String> imageUrls ;
	private PhotoAdapter photoAdapter ;

	public PhotoBrowsingDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Rebuilds one 15dp dot per URL, spaced 11dp apart after the first, focusing the dot that
	 * matches the pager's current item; a null or empty list leaves the existing dots in place.
	 */
	private void initIndicate() {
		if(imageUrls==null || imageUrls.size()<=0){
			return;
		}
		indicatorLayout.removeAllViews();
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dip2px(context, 15), ViewUtils.dip2px(context, 15));
			if (i != 0) {
				params.leftMargin = ViewUtils.dip2px(context, 11);
			}
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(i == photoViewPager.getCurrentItem() ? R.drawable.dialog_pic_focus : R.drawable.dialog_pic_unfocus);

			// Tinting needs both colors, API 26 or later and a GradientDrawable background;
			// Color.parseColor throws on a string it cannot parse.
			if (!TextUtils.isEmpty(focusColor) && !TextUtils.isEmpty(unfocusColor)
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				GradientDrawable drawable = (GradientDrawable) imageView.getBackground();

				if (drawable != null) {
					if (i == photoViewPager.getCurrentItem()){
						drawable.setColor(Color.parseColor(focusColor));
					} else {
						drawable.setColor(Color.parseColor(unfocusColor));
					}
				}
			}

			indicatorLayout.addView(imageView);
		}
	}

	/**
	 * On API 23 and later a missing WRITE_EXTERNAL_STORAGE grant shows a toast, posts a permission
	 * request with code 100 to the main thread and returns false; the context must then be an
	 * Activity for the cast to succeed. Earlier versions always return true.
	 */
	private boolean isPermissionGranted(){
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
			int result = ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(result != PackageManager.PERMISSION_GRANTED){
				ToastUtils.getInstance().showTextToast(context, context.getString(R.string.need_open_album_permission),Toast.LENGTH_SHORT);
				final Activity activity = (Activity)context;
				HandlerUtils.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
					}
				});

				return  false;
			}
		}
		return  true;
	}

	/**
	 * Remembers the previous position, then swaps focus between two dots: moving from 0 to 2 sets
	 * dot 0 unfocused and dot 2 focused. If either index has no dot, the positions still change
	 * but no dot does.
	 */
	private void updateIndicator(int position){
		oldPosition = curPosition;
		curPosition = position;
		View oldView = indicatorLayout.getChildAt(oldPosition);
		View newView = indicatorLayout.getChildAt(curPosition);
		if (oldView == null || newView == null){
			return;
		}
		final ImageView oldImageView = (ImageView) oldView;
		final ImageView newImageView = (ImageView) newView;
		oldImageView.setImageResource(R.drawable.dialog_pic_unfocus);
		newImageView.setImageResource(R.drawable.dialog_pic_focus);

		if (TextUtils.isEmpty(focusColor)||TextUtils.isEmpty(unfocusColor)){
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final GradientDrawable oldDrawable = (GradientDrawable) oldImageView.getBackground();
			final GradientDrawable newDrawable = (GradientDrawable) newImageView.getBackground();

			if (oldDrawable != null){
				oldDrawable.setColor(Color.parseColor(unfocusColor));
			}
			if (newDrawable != null){
				newDrawable.setColor(Color.parseColor(focusColor));
			}
		}
	}

	/**
	 * Runs inside the SafeDialog constructor after initView, so photoViewPager and saveBtn are
	 * already bound; imageUrls and photoAdapter keep their values because these fields have no
	 * initializers of their own.
	 */
	@Override
	protected void initData() {
		setFullScreen(true);
		imageUrls = new ArrayList<>();
		photoAdapter=  new PhotoAdapter();
		photoViewPager.setAdapter(photoAdapter);
		photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int position) {
				if(position<imageUrls.size()){
					updateIndicator(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		saveBtn.setOnClickListener(this);
	}

	/**
	 * Binds the pager, save button and dot row from dialog_photo_browsing; they stay null when the
	 * SafeDialog constructor returns early.
	 */
	@Override
	protected void initView() {
		setFullScreen(true);
		Window window = getWindow();
		window.setContentView(R.layout.dialog_photo_browsing);
		window.setBackgroundDrawableResource(R.drawable.dialog_full_bg);
		photoViewPager = (PhotoViewPager) window.findViewById(R.id.photoBrowsing);
		saveBtn = (ImageView) window.findViewById(R.id.savePhoto);
		indicatorLayout = (LinearLayout)window.findViewById(R.id.indicator);
	}

	/**
	 * Saves only when permission is held, a page is displayed and its drawable exists; every other
	 * path, including a failed write, ends in the failure toast.
	 */
	@Override
	public void onClick(View view) {
		if(isPermissionGranted()){
			boolean action = false;
			if(curPosition < imageUrls.size() && currentView != null){
				Drawable drawable = currentView.getDrawable();
				if(drawable != null){
					int width = drawable.getIntrinsicWidth();
					int height = drawable.getIntrinsicHeight();
					// The drawable is redrawn at its intrinsic size into a new bitmap, ARGB_8888
					// when it is not opaque and RGB_565 when it is.
					Bitmap bitmap = Bitmap.createBitmap(width,height,drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, width, height);
					drawable.draw(canvas);
					String urlStr = imageUrls.get(curPosition);
					if (!TextUtils.isEmpty(urlStr)) {
						// file name is built from the last two path segments of the url
						String[] urlArr = urlStr.split("/");
						String fileName = urlArr[urlArr.length - 2] + urlArr[urlArr.length - 1];
						action = FileUtils.saveBitmapToCamera(context,bitmap,fileName,Bitmap.CompressFormat.JPEG);
					}
				}
			}
			int strId = action ? R.string.dialog_save_photo_suc : R.string.dialog_save_photo_fail ;
			int drawableId = action ? R.drawable.dialog_suc_icon : R.drawable.dialog_fail_icon ;
			ToastUtils.getInstance().showTextToast(context,context.getString(strId),Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Only stored for the next initIndicate or updateIndicator call; dots already drawn are not
	 * recolored.
	 */
	public void setDotImageColor(String focusColor ,String unfocusColor){
		this.focusColor = focusColor;
		this.unfocusColor = unfocusColor;
	}

	/**
	 * A null or empty list is ignored and the dialog is not shown. curPosition takes the given
	 * index even past the list's end; the pager then stays where it is, and onClick's size check
	 * blocks saving.
	 */
	public void setImagesAndShow(List<String> urls, int position) {
		if (urls == null || urls.size() <= 0) {
			return;
		}
		curPosition = position;
		imageUrls.clear();
		imageUrls.addAll(urls);
		if(photoViewPager != null) {
			photoAdapter.notifyDataSetChanged();
			if (position < imageUrls.size()) {
				photoViewPager.setCurrentItem(position);
			}
		}
		if(indicatorLayout != null) {
			initIndicate();
		}
		showCustomDialog();
	}

	/**
	 * Loads the button's icon through ImageBridge with no placeholder or error drawable.
	 */
	public void setSaveBntImage(String url){
		ImageBridge.loadImage(context, url,-1, -1, -1, saveBtn);
	}

	/**
	 * Builds one PhotoView per URL on demand; the view itself is the page key, compared by
	 * identity in isViewFromObject.
	 */
	class PhotoAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = null ;
			// Positions past the list fall to the base PagerAdapter implementation, which throws
			// UnsupportedOperationException.
			if(position < getCount()){
				String url = imageUrls.get(position);
				PhotoView imageView = new PhotoView(context);
				// Both a tap outside the drawn image and a plain click close the dialog.
				imageView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
					@Override
					public void onOutsidePhotoTap(ImageView imageView) {
						dismissCustomDialog();
					}
				});
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismissCustomDialog();
					}
				});
				ImageBridge.loadImage(context, url, -1, -1, -1, imageView);
				container.addView(imageView);
				obj = imageView ;
			}else{
				obj = super.instantiateItem(container, position);
			}

			return obj;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public int getCount() {
			return imageUrls == null ? 0 :imageUrls.size() ;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views are removed whatever their position, including ones past a shrunken count.
			if(object instanceof View){
				container.removeView((View)object);
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The pager calls this for the page it shows, keeping currentView in step with what
			// the save button captures.
			super.setPrimaryItem(container, position, object);
			if(object instanceof PhotoView){
				currentView = (PhotoView) object;
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// position none: pages are always recreated on data change
			return -2;
		}
	}



}
