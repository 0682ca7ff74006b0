/*
 * Draws a sky plot on a SurfaceView: a compass bitmap centered on the surface, plus one marker and
 * one "#prn_snr" label for each satellite. Satellite lists reach a shared static queue of up to 60
 * through pushSatellites. run first draws the compass alone, then, while running is true, blocks
 * on the queue and redraws the whole canvas for each list it takes. Drawing and center updates
 * both lock on the surface holder, so the center cannot change during a draw.
 */
package com.pelmetro.app.component.gps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.location.GpsSatellite;
import android.view.SurfaceHolder;

import com.pelmetro.app.R;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 更新卫星列表与方向的线程
 */
public class SatelliteRenderThread extends Thread {
	
	private Bitmap compassBitmap;
	private Bitmap satelliteBitmap;
	private SurfaceHolder surfaceHolder;
	
	private boolean running = false;
	private int centerX = 0;
	private int centerY = 0;
	/**
	 * Replaced in the constructor by half the compass bitmap's width.
	 */
	private int compassRadius = 217;
	private Paint paint;
	
    //设置抗锯齿
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	
	/**
	 * Static, so every instance shares it; offer drops a list when all 60 slots are taken.
	 */
	public static final LinkedBlockingQueue<List<GpsSatellite>> satelliteQueue = new LinkedBlockingQueue<List<GpsSatellite>>(60);
	
	public SatelliteRenderThread(SurfaceHolder surfaceHolder, Context context) {
		this.surfaceHolder = surfaceHolder;
		Resources res = context.getResources();
		compassBitmap = BitmapFactory.decodeResource(res, R.drawable.compass);
		compassRadius = compassBitmap.getWidth()/2;
		satelliteBitmap = BitmapFactory.decodeResource(res, R.drawable.satellite_mark);
		paint = new Paint();
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.RED);
		paint.setTextSize(24);
		paint.setTextAlign(Paint.Align.CENTER);
	}
	

	private double toRadians(double angle) {
		return Math.PI * angle / 180.0d;
	}
	
	/**
	 * 根据信号强度值转换为等级
	 * @param snr
	 * @return
	 */
	private int snrToLevel(float snr) {
		int level = 0;
        // Maps SNR bands to levels 4 to 9, e.g. 30 falls in [10, 50) and gives 6; negative values
        // give 0.
        if (0 <= snr && snr < 5) {
            level = 4;
        } else  if (5 <= snr && snr < 10){
            level = 5;
        } else if (10 <= snr && snr < 50){
            level = 6;
        } else if (50 <= snr && snr < 100){
            level = 7;
        } else if (100 <= snr && snr < 500){
            level = 8;
        } else if (500 <= snr){
            level = 9;
        }
        return level;
	}

	/**
	 * 在Canvas上绘制指南针表盘
	 * @param canvas  画布
	 * @param centerX X坐标
	 * @param centerY Y坐标
	 * @param radius  半径
	 */
    private void drawCompass(Canvas canvas, int centerX, int centerY, int radius) {
    	canvas.drawBitmap(compassBitmap, centerX - radius, centerY - radius, paint);
    }
	
    /**
	 * 在Canvas上绘制卫星图标及PRN和SNR文字
	 * @param canvas    画布
	 * @param satellite 卫星对象
	 * @param centerX   刻度盘中心X坐标
	 * @param centerY   刻度盘中心Y坐标
	 * @param radius    表盘的半径
	 */
	private void drawSatellite(Canvas canvas, GpsSatellite satellite, int centerX, int centerY, int radius) {
		//距中心的距离
		double distance = (90.0f - satellite.getElevation()) / 90.0f * radius;
		// 卫星仰角和方位角
		double tmpAngle = 360.0 - satellite.getAzimuth() + 90.0;
	    //卫星起点在坐标刻度盘的坐标
	    double cx = centerX + Math.cos(toRadians(tmpAngle)) * distance;
	    // Elevation 90 puts the satellite at the center and elevation 0 on the rim. The angle 450
	    // - azimuth puts azimuth 0 at the top and 90 at the right, and y is subtracted because
	    // screen y grows downward.
	    double cy = centerY - Math.sin(toRadians(tmpAngle)) * distance;
	    //绘制图片
	    int imgRadius = satelliteBitmap.getWidth()/2;
	    // Shifts by half the icon's width so the icon is centered on the point.
	    canvas.drawBitmap(satelliteBitmap, (float)(cx - imgRadius), (float)(cy - imgRadius), paint);
	    //绘制文字
	    int snr = (int)satellite.getSnr();
	    int level = snrToLevel(snr);
	    String label = String.format("#%s_%s", satellite.getPrn(), snr);
	    // The label is drawn centered on the icon's center in the red 24 px paint.
	    canvas.drawText(label, (float)cx, (float)cy, paint);
	}
	
	/**
	 * 绘制指南针和卫星位置信息
	 * @param canvas 画布
	 * @param infos      当前卫星列表
	 */
	private void drawAll(Canvas canvas, List<GpsSatellite> infos) {
		// A null canvas draws nothing, and a null list draws only the compass.
		if(canvas == null) return;
		drawCompass(canvas, centerX, centerY, compassRadius);
		if(infos == null) return;
		for (GpsSatellite info : infos) {
			drawSatellite(canvas, info, centerX, centerY, compassRadius);
		}
	}

	/**
	 * 设置中心对象
	 * @param width
	 * @param height
	 */
	public void setCenter(int width, int height) {
		synchronized (surfaceHolder) {
			centerX = width/2;
			centerY = height/2;
		}
	}
	
	/**
	 * 刷新卫星列表
	 * @param satellites
	 */
	public void pushSatellites(List<GpsSatellite> satellites) {
		synchronized (surfaceHolder) {
			// 因为列表为引用对象，不用作克隆处理
			try {
				satelliteQueue.offer(satellites);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Must be set to true before the thread starts, or run draws the compass once and ends.
	 */
	public void setRunning(boolean run) {
		running = run;
	}
	
	@Override
	public void run() {
		Canvas c = null;
			try {
				c = surfaceHolder.lockCanvas(null);
				// The first frame sets the center from the canvas size and shows the compass with
				// no satellites.
				centerX = c.getWidth() / 2;
				centerY = c.getHeight() / 2;
				synchronized (surfaceHolder) {
					drawAll(c, null);
				}
			} finally {
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		
		List<GpsSatellite> list = null;
		while (running) {
			try {
				// Blocks until a list arrives, so setRunning(false) takes effect only after the
				// next list. If the wait is interrupted, the previous list is drawn again.
				list = satelliteQueue.take();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				c = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {
					drawAll(c, list);
				}
			} finally {
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
	
}
