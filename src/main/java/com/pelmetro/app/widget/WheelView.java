/*
 * Touch-driven picker that draws a list of strings as a wheel, with the selected one centred,
 * largest and most opaque and its neighbours shrinking and fading with distance. Dragging changes
 * scrollOffset and rotates the list itself once the drag passes half a row, so selectedIndex stays
 * put while items move through it. On release a Timer ticks every 10 ms and the handler eases the
 * offset back to zero, then reports the centred item to the OnItemSelectListener. setData must
 * supply items before anything is drawn or touch moves the wheel.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelmetro.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WheelView extends TextView {

    Handler scrollHandler;
    private List<String> items;
    private int selectedIndex;
    private ScrollTask scrollTask;
    private Timer timer;
    private int viewHeight, viewWidth;
    /**
     * Pixel sizes; rows are spaced 2.3 times minTextSize apart, 115 with these values.
     */
    private float maxTextSize = 70, minTextSize = 50;
    private float maxAlpha = 255, minAlpha = 120;
    private float lastTouchY;
    private float scrollOffset = 0;
    private Paint paint;
    /**
     * This value has no alpha byte; text still shows because the alpha is set on every draw.
     */
    private int textColor = 0x333333;
    private boolean measured = false;
    private OnItemSelectListener selectListener;

    {
        // Built in the instance initializer, so it uses the Looper of the thread that constructs
        // the view. Each tick moves the offset 5 px toward zero: 23 goes 18, 13, 8, 3, then snaps
        // to 0, cancels the task and notifies once.
        scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (Math.abs(scrollOffset) < 5) {
                    scrollOffset = 0;
                    if (scrollTask != null) {
                        scrollTask.cancel();
                        scrollTask = null;
                        notifySelected();
                    }
                } else {
                    scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 5;
                }
                invalidate();
            }
        };
    }

    public WheelView(Context context) {
        super(context);
        initPaint();
    }

    public WheelView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaint();
    }

    /**
     * Parabolic falloff clamped at 0: with half 100, a distance of 50 gives 0.75, which makes the
     * text size 65 and alpha 221 with the default ranges.
     */
    private float calcScale(float half, float cur) {
        return (float) Math.max(0, 1 - Math.pow(cur / half, 2));
    }

    private void notifySelected() {
        if (selectListener != null) {
            selectListener.onItemSelected(items.get(selectedIndex));
        }
    }

    private void drawItems(Canvas canvas) {
        // 选中的
        float distance = calcScale(viewHeight / 4F, scrollOffset);
        float sel_size = minTextSize + distance * (maxTextSize - minTextSize);
        int sel_alpha = (int) (minAlpha + distance * (maxAlpha - minAlpha));

        paint.setTextSize(sel_size);
        paint.setAlpha(sel_alpha);

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, paint);

        // At either end, the item from the other end is drawn one row beyond the selection so the
        // wheel looks circular: drawItem treats 1 - size as one row, and index 0 with pos -1
        // reaches the last index, while the last index with pos 1 reaches 0.
        if (selectedIndex == 0) {
            drawItem(canvas, 1 - items.size(), -1);
        }
        if (selectedIndex == items.size() - 1) {
            drawItem(canvas, 1 - items.size(), 1);
        }
        // 上方的项
        for (int i = 1; i <= selectedIndex; i++) {
            if (selectedIndex != items.size() || i != selectedIndex) {
                drawItem(canvas, i, -1);
            }
        }
        // 下方的项
        for (int i = 1; i < items.size() - selectedIndex; i++) {
            if (selectedIndex != 0 || i != items.size()) {
                drawItem(canvas, i, 1);
            }
        }
    }

    /**
     * x counts rows from the centre and pos is -1 above or 1 below; h is the distance from the
     * centre. With spacing 115 and offset 20, the row above gets h 95 and the row below 135, so
     * both shift down by the drag like the selected item.
     */
    private void drawItem(Canvas canvas, int x, int pos) {

        float h;
        if (1 - items.size() == x) {
            h = minTextSize * 2.3F * 1 + pos * scrollOffset;
        } else {
            h = minTextSize * 2.3F * x + pos * scrollOffset;
        }

        float distance = calcScale(viewHeight / 4F, h);
        float size = minTextSize + distance * (maxTextSize - minTextSize);
        int alpha = (int) (minAlpha + distance * (maxAlpha - minAlpha));

        paint.setTextSize(size);
        paint.setAlpha(alpha);

        float y = (float) (viewHeight / 2.0 + h * pos);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + x * pos),
                (float) (viewWidth / 2.0), baseline, paint);
    }

    private void onTouchDown(MotionEvent ev) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = ev.getY();
    }

    private void moveFirstToEnd() {
        String item = items.get(0);
        items.remove(0);
        items.add(item);
    }

    /**
     * Past half a row (57.5 by default) the list rotates one step and a full row comes off the
     * offset: 60 becomes -55 after the last item moves to the front. Rotations change the caller's
     * list, since setData keeps the given reference.
     */
    private void onTouchMove(MotionEvent ev) {
        scrollOffset += ev.getY() - lastTouchY;

        if (scrollOffset > minTextSize * 2.3F / 2) {
            moveLastToFront();
            scrollOffset -= minTextSize * 2.3F;
        } else if (scrollOffset < -minTextSize * 2.3F / 2) {
            moveFirstToEnd();
            scrollOffset += minTextSize * 2.3F;
        }

        lastTouchY = ev.getY();
        invalidate();
    }

    private void moveLastToFront() {
        String item = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, item);
    }

    /**
     * A release with no offset left ends here without notifying the listener; otherwise any
     * running task is replaced and one Timer is created on first use.
     */
    private void onTouchUp(MotionEvent ev) {
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTask = new ScrollTask(scrollHandler);
            if (timer == null) {
                timer = new Timer();
            }
            // Starts at once and repeats every 10 ms; each run only posts to scrollHandler.
            timer.schedule(scrollTask, 0, 10);
        }
    }

    private void initPaint() {
        items = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    ///
    /// Overrided Methods
    ///

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions depend on viewHeight and viewWidth, so nothing is drawn before the first
        // measure or while there are no items.
        if (!measured || items.isEmpty()) {
            return;
        }
        drawItems(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = this.getMeasuredHeight();
        viewWidth = this.getMeasuredWidth();
        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no items, touches are consumed but nothing moves.
        if (items.isEmpty()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(ev);
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the Timer also drops its scheduled task; it is nulled so a later release
        // creates a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        scrollTask = null;
    }

    public void setData(List<String> items, String item) {

        this.items = items;
        // A non-blank item must parse as an integer or parseInt throws. Values under 10 are
        // zero-padded, so "7" becomes "07".
        if (!StringUtils.isBlank(item) && Integer.parseInt(item) < 10) {
            item = "0" + Integer.parseInt(item);
        }
        // A blank or unknown item selects the middle: 5 items give index 2, and 4 items also give
        // 2.
        if (StringUtils.isBlank(item) || !this.items.contains(item)) {
            this.selectedIndex = items.size() / 2;
        } else {
            this.selectedIndex = this.items.indexOf(item);
        }
        invalidate();
    }

    public void setOnSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Stores the index without a range check or a redraw; it takes effect at the next draw.
     */
    public void setSelected(int id) {
        this.selectedIndex = id;
    }

    public interface OnItemSelectListener {

        void onItemSelected(String item);
    }

    /**
     * Runs on the Timer thread and only sends a message, so the offset and the view change on the
     * handler's thread.
     */
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }
}
