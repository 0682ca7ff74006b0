// Stand-in for the ConvenientBanner view: a looping ViewPager of holder-built pages with indicator dots and Handler-driven turning.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
    public enum PageIndicatorAlign {ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL}

    private static final int LOOPS = 1000;
    private final ViewPager pager;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CBViewHolderCreator creator;
    private List<T> data = new ArrayList<>();
    private int size, count;
    private int[] dotIds;
    private OnItemClickListener itemClick;
    private ViewPager.OnPageChangeListener pageListener;
    private boolean turning;
    private long interval;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!turning) return;
            int next = pager.getCurrentItem() + 1;
            if (count > 1) {
                if (next < count) pager.setCurrentItem(next, true);
                else pager.setCurrentItem(start() + next % size, false);
            }
            handler.postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        int pad = dp(8);
        dots.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(dots, lp);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageListener != null && size > 0) pageListener.onPageScrolled(position % size, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (size == 0) return;
                showDot(position % size);
                if (pageListener != null) pageListener.onPageSelected(position % size);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        creator = holderCreator;
        data = datas;
        pager.setAdapter(adapter);
        notifyDataSetChanged();
        return this;
    }

    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds) {
        dotIds = pageIndicatorIds;
        buildDots();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) dots.getLayoutParams();
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        dots.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener listener) {
        itemClick = listener;
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
        return this;
    }

    public void notifyDataSetChanged() {
        int old = size > 0 ? pager.getCurrentItem() % size : 0;
        size = data == null ? 0 : data.size();
        count = size > 1 ? size * LOOPS : size;
        adapter.notifyDataSetChanged();
        buildDots();
        if (size > 0) pager.setCurrentItem(start() + Math.min(old, size - 1), false);
    }

    public boolean isTurning() {
        return turning;
    }

    /**
     * Turning here runs on through touches: the library's banner stops turning when a finger goes
     * down and restarts on release, which this class does not do.
     */
    public ConvenientBanner startTurning(long autoTurningTime) {
        stopTurning();
        interval = autoTurningTime;
        turning = true;
        handler.postDelayed(turn, interval);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turn);
    }

    private int start() {
        return size > 1 ? size * (LOOPS / 2) : 0;
    }

    private void buildDots() {
        dots.removeAllViews();
        if (dotIds == null || size == 0) return;
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(3), 0, dp(3), 0);
            dots.addView(dot);
        }
        showDot(pager.getCurrentItem() % size);
    }

    private void showDot(int current) {
        if (dotIds == null) return;
        for (int i = 0; i < dots.getChildCount(); i++)
            ((ImageView) dots.getChildAt(i)).setImageResource(dotIds[i == current ? 1 : 0]);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = position % size;
            Holder<T> holder = (Holder<T>) creator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), real, data.get(real));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) itemClick.onItemClick(real);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
}
