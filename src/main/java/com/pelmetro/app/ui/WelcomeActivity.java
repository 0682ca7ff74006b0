/*
 * Shows a startup screen, can overlay a remote picture whose URL is kept in the setting_load_pic
 * preference, and fades the whole layout from half to full opacity over 1.5 seconds. When the fade
 * ends it opens MainActivity or FirstBootActivity, depending on App's first-launch flag. On every
 * resume it compares the version code stored under install_info with the installed one. When the
 * installed one is higher, it clears the image loader, Fresco, file and CacheCleaner caches and
 * records the new code.
 */
package com.pelmetro.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.component.cache.CacheCleaner;
import com.pelmetro.app.core.ActivityStack;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.FileUtils;
import com.pelmetro.app.utils.PreferencesUtils;
import com.pelmetro.app.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {
	
	/** 网络图片 */
	ImageView networkImageView;
	private DisplayImageOptions displayOptions;
	@Override
	protected void onDataReceived(int what, Bundle bundle) {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void release() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 当一个task的首activity是welcome时需要finish掉
		Activity activity = ActivityStack.getActivity(MainActivity.class);
		// A live MainActivity makes this launch redundant; finish() only schedules the close, so
		// the rest of onCreate still runs.
		if(activity != null && !activity.isFinishing()){
			finish();
		}
		// The inflated root is kept in a local because the fade animation below is started on it.
		View view = View.inflate(this, R.layout.activity_welcome, null);
		setContentView(view);
		
		networkImageView = (ImageView) findViewById(R.id.start_image_network);
		
		//显示网络图片
		String picUrl = App.getInstance().getPref("setting_load_pic");
		// With a blank or absent URL no download is requested and only the layout's own content
		// shows.
		if(!StringUtils.isBlank(picUrl)){
			// RGB_565 keeps two bytes per pixel instead of four, and welcome_bg is shown for an
			// empty URI or a failed download.
			displayOptions = new DisplayImageOptions.Builder()
								.bitmapConfig(Bitmap.Config.RGB_565)
								.showImageForEmptyUri(R.mipmap.welcome_bg)
								.showImageOnFail(R.mipmap.welcome_bg)
								.cacheInMemory(true)
								.cacheOnDisc(true)
								.build();
			try{
				App.getInstance()
						.getImageLoader()
						.displayImage(picUrl, networkImageView,displayOptions,
								new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {

							}
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// The network image becomes visible only after a bitmap has
								// actually arrived; failure and cancellation leave its visibility
								// as it was.
								networkImageView.setVisibility(View.VISIBLE);
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						}
						
						
					);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		
		//欢迎
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(1500);
		view.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Both branches finish the welcome screen, so Back from the next screen does not
				// return here.
				if (!App.getInstance().isFirstLaunch()) {
					startActivity(new Intent(WelcomeActivity.this,
							MainActivity.class));
					finish();
				} else {

					startActivity(new Intent(WelcomeActivity.this,
							FirstBootActivity.class));
					finish();
				}

			}
		});
		
		

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(WelcomeActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// -1 is the default when nothing was stored yet. Example: stored 12 and installed 13
			// gives 12 < 13, so 13 is saved and every cache is wiped once; the next resume sees 13
			// < 13 as false and skips the clearing.
			int oldVersionCode = PreferencesUtils.getIntPref(WelcomeActivity.this,"install_info","versionCode",-1);
			int newVersionCode =  App.getInstance().getPackageInfo2().versionCode;
			if(oldVersionCode < newVersionCode){
				// The new code is written before the clears, so if one of them throws, the catch
				// below logs it and later resumes do not repeat the clearing.
				PreferencesUtils.putIntPref(WelcomeActivity.this,"install_info", "versionCode", newVersionCode);
				App.getInstance().getImageLoader().clearDiskCache();
				App.getInstance().getImageLoader().clearMemoryCache();
				FileUtils.clearInternalCache();
				FileUtils.clearExternalCache();
				Fresco.getImagePipeline().clearCaches();
                CacheCleaner.clearAll(App.getContext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		MobclickAgent.onResume(WelcomeActivity.this);
	}


}
