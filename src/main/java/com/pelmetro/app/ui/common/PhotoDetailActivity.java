/*
 * Shows the photo URLs from the "list" extra in a swipeable pager, opened at "currentIndex", with
 * a 1-based "n/total" counter. Tapping a photo or pressing back closes the screen.
 */
package com.pelmetro.app.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PhotoPagerAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.widget.PhotoView.HackyViewPager;
import com.pelmetro.app.widget.PhotoView.PhotoViewAttacher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PhotoDetailActivity extends BaseActivity implements PhotoViewAttacher.PhotoTapListener
{
	private boolean isRemote;
	private int totalCount;
	private int currentIndex;
	private ArrayList<String> photoUrls;
	private HackyViewPager viewPager;
	private PhotoPagerAdapter photoAdapter;
	private TextView countText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		loadIntentExtras();
		setContentView(R.layout.activity_photo_detail);
		initViews();
	}
	
	private void loadIntentExtras()
	{
		Intent intent = getIntent();
		
		// A missing or null extra falls back to an empty list, so the pager and counter still
		// work, with a total of 0.
		if (intent.hasExtra("list") && intent.getStringArrayListExtra("list") != null)
		{
			photoUrls = intent.getStringArrayListExtra("list");
		}
		else
		{
			photoUrls = new ArrayList<String>();
		}
		
		isRemote = intent.getBooleanExtra("isRemote", false);
		currentIndex = intent.getIntExtra("currentIndex", 0);
		// totalCount is fixed at launch and is only used by the counter text.
		totalCount = photoUrls != null ? photoUrls.size() : 0;
	}

	@Override
	public void onClick(View v)
	{
	}
	
	private void initViews()
	{


		countText = (TextView) findViewById(R.id.img_count);
		viewPager = (HackyViewPager)findViewById(R.id.viewpager);

		photoAdapter = new PhotoPagerAdapter(photoUrls);
		photoAdapter.setLocalFile(isRemote);
		viewPager.setAdapter(photoAdapter);
		viewPager.setCurrentItem(currentIndex);
		// The offscreen limit equals the photo count, so every page stays alive once it has been
		// created.
		viewPager.setOffscreenPageLimit(photoUrls.size());
		photoAdapter.setPhotoListener(this);

		// Index 2 of 5 photos shows "3/5".
		countText.setText((currentIndex+1)+"/"+totalCount);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Updates the counter for page position.
				countText.setText((position+1)+"/"+totalCount);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		finish();
	}

	@Override
	protected void onDataReceived(int dataType, Bundle bundle) {
		
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void release() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
