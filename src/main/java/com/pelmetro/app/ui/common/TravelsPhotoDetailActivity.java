/*
 * Shows travel photos full screen in a swipeable pager, starting at the index passed in the
 * intent. onCreate reads the content list and start index before initViews, because initViews
 * builds the adapter from them. Each page change updates a "position/total" counter and a panel
 * with the item's description and location time. Tapping a photo or pressing back closes the
 * screen.
 */
package com.pelmetro.app.ui.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelsPhotoPagerAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.entity.TravelsContent;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.PhotoView.HackyViewPager;
import com.pelmetro.app.widget.PhotoView.PhotoViewAttacher.PhotoTapListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 图片查看页面
 */
public class TravelsPhotoDetailActivity extends BaseActivity implements PhotoTapListener {

	private List<TravelsContent> contents;
	private HackyViewPager viewPager;
	private TextView countView, descView, timeView;
	private View descLayout;
	private int currentIndex;
	private TravelsPhotoPagerAdapter adapter;

	@Override
	protected void onDataReceived(int what, Bundle data) {
	}

	/**
	 * Keeps the panel visible even when the description is blank; only the text view is hidden, so
	 * the time still shows.
	 */
	private void showDescription(String desc, String time) {
		descLayout.setVisibility(View.VISIBLE);
		if (!StringUtils.isBlank(desc)) {
			descView.setText(desc);
			descView.setVisibility(View.VISIBLE);
		} else {
			descView.setText("");
			descView.setVisibility(View.GONE);
		}
		timeView.setText(time);

	}

	@Override
	protected void initView() {
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		descLayout = findViewById(R.id.rl_desc);
		descView = (TextView) findViewById(R.id.tv_desc);
		descView.setMovementMethod(ScrollingMovementMethod.getInstance());
		timeView = (TextView) findViewById(R.id.tv_time);
		descLayout.setVisibility(View.VISIBLE);
		descView.setText("");
		descView.setVisibility(View.GONE);

		countView = (TextView) findViewById(R.id.img_count);
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		adapter = new TravelsPhotoPagerAdapter(contents);

		// The counter is 1-based: index 2 of 5 items shows "3/5".
		countView.setText(currentIndex + 1 + "/" + adapter.getCount());
		// If the start index is past the end, no description is set and the panel keeps the empty
		// state set above.
		if (adapter.getCount() > currentIndex) {
			TravelsContent currentContent = adapter.getContent(currentIndex);
			if (currentContent == null) {
				descLayout.setVisibility(View.GONE);
				return;
			}
			showDescription(currentContent.getContent(), currentContent.getLocationTime());
		}

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);
		// The off-screen limit equals the item count, so every page stays loaded once created.
		viewPager.setOffscreenPageLimit(contents.size());
		adapter.setPhotoTapListener(this);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The description scrolls through ScrollingMovementMethod, so it is reset to the
				// top before new text is shown.
				descView.scrollTo(0, 0);
				countView.setText(position + 1 + "/" + adapter.getCount());
				if (adapter.getCount() > position) {
					TravelsContent currentContent = adapter.getContent(position);
					// A null item hides the panel; the next non-null item shows it again through
					// showDescription.
					if (currentContent == null) {
						descLayout.setVisibility(View.GONE);
					} else {
						showDescription(currentContent.getContent(), currentContent.getLocationTime());
					}

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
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
		setContentView(R.layout.activity_photo_detail);
		// Both values must be read before initViews, which uses them to build the adapter and pick
		// the first page.
		contents = getIntent().getParcelableArrayListExtra("list");
		currentIndex = getIntent().getIntExtra("currentIndex", 0);
		initViews();
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
