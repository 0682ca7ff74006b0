/*
 * Displays one saved drive on an AMap view. Once the map has loaded, the record id and type from
 * the launching intent choose between a local database read on a worker thread and a network
 * request whose reply arrives in onDataReceived. Both paths fill the shared record and gpsRecords
 * fields and then call drawRecord on the main thread. drawRecord fills the summary text views,
 * draws the track, the start and end markers and a background overlay, and fits the camera to the
 * track. Sharing merges a map screenshot with the bottom panel, uploads it with the record's
 * figures and then hands it to SharePopupWindow.
 */
package com.pelmetro.app.ui.car;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiClient;
import com.pelmetro.app.api.ApiUrls;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.GpsRecord;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.logic.RunRecordLogic;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.SharePopupWindow;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 驾驶历史路径
 */
public class DrivePathActivity extends BaseActivity {
    /**
     * The MapView is sent the activity's lifecycle calls by onCreate, onResume, onPause,
     * onSaveInstanceState and onDestroy; aMap is taken from it in initMap.
     */
    private MapView mapView;
    private AMap aMap;

    /**
     * gps数据库
     */
    private DbUtils dbUtils;

    /**
     * 单条跑步记录
     */
    private RunRecord record;

    /**
     * 跑步记录对应gps点集
     */
    private List<GpsRecord> gpsRecords;

    /**
     * 记录ID
     */
    private long recordId;

    /**
     * 记录类型
     */
    private int recordType;

    /**
     * This panel is captured from its drawing cache and stacked below the map screenshot when
     * sharing.
     */
    private LinearLayout bottomLayout;

    /**
     * These views are filled by drawRecord: distance in kilometres, average and top speed rounded
     * down, and duration through DateUtils.formatHms.
     */
    private TextView totalMileageView;
    private TextView speedAvgView;
    private TextView speedHigherView;
    private TextView durationView;

    /**
     * Must run after setContentView, because it looks up the map view and passes the saved state
     * to mapView.onCreate. Loading waits for onMapLoaded, so drawRecord's camera moves and
     * overlays go to a map that is ready.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);

        mapView.onCreate(savedInstanceState);// 此方法必须重写

        aMap = mapView.getMap();
        // 设置地图ui
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);// 设置比例尺按钮
        uiSettings.setZoomControlsEnabled(false);// 设置按钮不可见

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                readIntentAndLoad();
            }
        });
    }

    private void initViews() {
        // dbUtils comes from the App singleton and is read later by loadRecord's worker thread.
        dbUtils = App.getInstance().getDbUtils();
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        findViewById(R.id.iv_screen_shoot).setOnClickListener(this);// 分享
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * 从数据库加载记录
     */
    private void loadRecord() {
        // Queries run off the main thread. Results go into fields, and drawing is posted to
        // drawHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // findById gives null when no row matches. The thread then returns without
                    // posting, so nothing is drawn.
                    record = dbUtils.findById(RunRecord.class, recordId);
                    boolean flag = false;
                    if (record != null) {
                        // The GPS points are the rows whose runRecordId equals the record id; they
                        // are read only when the record exists.
                        gpsRecords = dbUtils.findAll(Selector.from(GpsRecord.class).where("runRecordId", "=", recordId));
                        flag = true;
                    }
                    if (!flag)
                        return;
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Both fields are written on this thread before the message is sent, and the
                // handler reads them afterwards on the main thread. What value 1 is the only case
                // drawHandler acts on.
                Message message = new Message();
                message.what = 1;
                drawHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs drawRecord
     * there, where map and view calls are made. An exception from drawRecord is printed and then
     * dropped.
     */
    private Handler drawHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        drawRecord();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * A single fixed file on external storage, overwritten by each share and then uploaded from
     * the same path.
     */
    String screenShotPath = Environment.getExternalStorageDirectory() + File.separator + "WeDrive" + File.separator + "screen_shoot.png";

    private void drawRecord() {
        // A null record leaves the screen unchanged, for example when a network reply has no
        // data_object.
        if (record != null) {
            // 添加头部信息Begin
            totalMileageView.setText(StringUtils.formatOneDecimal(record.getDistance() / 1000.0));// 总公里数
            // Math.floor returns a double, so the text keeps a trailing .0; 63.7 shows as 63.0.
            speedAvgView.setText(String.valueOf(Math.floor(record.getSpeedAvg())));// 平均速度
            speedHigherView.setText(String.valueOf(Math.floor(record.getSpeedHigher())));// 最高速度
            durationView.setText(DateUtils.formatHms(record.getDuration() / 1000));// 用时
            // 添加头部信息End

            int pxWidth = 20;           // 宽度
            final PolylineOptions options = new PolylineOptions();
            options.width(pxWidth);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Each point extends both the bounds builder and the polyline. The first point also
            // centres the camera, which fixes where the overlay below is placed.
            if (gpsRecords != null && gpsRecords.size() > 0) {
                for (int i = 0; i < gpsRecords.size(); i++) {
                    LatLng latLng = new LatLng(gpsRecords.get(i).getLatitude(), gpsRecords.get(i).getLongitude());
                    if (latLng != null) {
                        if (i == 0) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
                            aMap.moveCamera(cameraUpdate);
                        }
                        builder.include(latLng);
                        options.add(latLng);
                    }
                }
            }

            // The markers use the record's own start and end coordinates, not the first and last
            // GPS points.
            LatLng start = new LatLng(record.getStartLatitude(), record.getStartLongitude());// 起点
            LatLng end = new LatLng(record.getEndLatitude(), record.getEndLongitude());// 终点

            // 蒙版
            LatLngBounds bounds = builder.build();
            // The overlay is centred on the current camera target, which the loop moved to the
            // first GPS point. It covers a 5000000 by 5000000 area at zIndex 100, below the
            // polyline and markers at 200.
            GroundOverlayOptions groundOverlay = new GroundOverlayOptions().position(aMap.getCameraPosition().target, 5000000F, 5000000F)
                    .zIndex(100).image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_marker_bg)));
            aMap.addGroundOverlay(groundOverlay);
            // The camera then fits every track point with 100 pixels of padding, which replaces
            // the earlier centring.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

            int color = Color.parseColor("#33cc98");// 圈颜色|绿色
            options.color(color);       // 绘制圈颜色
            Polyline polyline = aMap.addPolyline(options);
            polyline.setZIndex(200);
            // 绘制路段END

            BitmapDescriptor startDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_record_start);
            BitmapDescriptor endDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_record_end);

            // 绘制起点
            Marker startMarker = aMap.addMarker(new MarkerOptions().position(start).icon(startDescriptor));
            startMarker.setZIndex(200);
            // 绘制终点
            Marker endMarker = aMap.addMarker(new MarkerOptions().position(end).icon(endDescriptor));
            endMarker.setZIndex(200);


        }
    }


    // 读取记录ID并加载
    public void readIntentAndLoad() {
        // An id of 0, which is also the default when intent_id is missing, loads nothing. Type 0
        // reads the local database; any other type takes the network path through reload(false).
        Intent intent = getIntent();
        recordId = intent.getLongExtra("intent_id", 0);
        recordType = intent.getIntExtra("intent_type", 0);
        if (recordId != 0) {
            // 本地记录
            if (recordType == 0) {
                loadRecord();
            } else {
                // 从网络加载
                reload(false);
            }
        }
    }

    /**
     * 拼接bitmap
     *
     * @param first
     * @param second
     * @return Bitmap
     */
    public Bitmap mergeBitmaps(Bitmap first, Bitmap second) {
        // The width is taken from first, and the height is the sum of both heights. second is
        // drawn at the top and first directly under it. A 1080x1500 map shot as second and a
        // 1080x300 panel as first give 1080x1800, with the panel starting at y=1500.
        int width = first.getWidth();
        int height = first.getHeight() + second.getHeight();

        int secondHeight = second.getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(second, 0, 0, null);
        canvas.drawBitmap(first, 0, secondHeight, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return newBitmap;
    }

    @Override
    protected void onDataReceived(int action, Bundle bundle) {
        switch (action) {
            case 464:
                // Code 464 carries the record under data_object and its points under data_list.
                // Here drawRecord is called directly instead of through drawHandler.
                record = bundle.getParcelable("data_object");
                gpsRecords = bundle.getParcelableArrayList("data_list");
                drawRecord();
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        // Asks for the GPS data of recordId. Replies reach onDataReceived only for the codes
        // registered in initView, and only 464 is handled there.
        Intent intent = new Intent(RunRecordLogic.gpsRecordAction);
        intent.putExtra("intent_id", recordId);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registers this activity for codes 464 to 467; release later removes the registration
        // through unregisterActivity.
        App.getInstance().registerActivityEvents(this, 464, 465, 466, 467);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://返回
                DrivePathActivity.this.finish();// 关闭当前Activity,并相应销毁该Activity
                break;
            case R.id.iv_screen_shoot://分享
                try {
                    // Any exception while building the share popup is printed, and the click has
                    // no other effect.
                    shareScreenshot();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_path);
        initViews();

        // 头部信息
        totalMileageView = (TextView) findViewById(R.id.tv_total_mileage);// 公里数
        speedAvgView = (TextView) findViewById(R.id.tv_speedAvg);// 平均速度
        speedHigherView = (TextView) findViewById(R.id.tv_speedHigher);// 最高速度
        durationView = (TextView) findViewById(R.id.tv_duration);// 用时

        initMap(savedInstanceState);
    }

    /**
     * 销毁地图
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 暂停地图
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 重启地图
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 保存地图状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void shareScreenshot() {
        // Sharing needs a loaded record; until one is set, the button does nothing.
        if (record != null) {
            final SharePopupWindow popup = new SharePopupWindow(context);
            popup.setChannels("1,2,3");

            long long_time = (long) Math.floor(record.getDuration() / 1000);
            // The speeds keep one decimal here, while the summary views round them down. No file
            // or target URL is given yet; the image and link are added only after the upload
            // succeeds.
            popup.setShareContent("", "我今天自驾了" + StringUtils.formatOneDecimal(record.getDistance() / 1000.0) + "公里，用时" + DateUtils.formatHms(long_time) +
                            "，平均速度" + StringUtils.formatOneDecimal(record.getSpeedAvg()) + "km/h，最高" + StringUtils.formatOneDecimal(record.getSpeedHigher())
                            + "km/h",
                    (File) null, "");
            popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

            popup.setOnShareClickListener(new SharePopupWindow.OnShareClickListener() {
                @Override
                public void onShareItemClick(final View it) {
                    // The screenshot is taken only once a share channel is picked. The clicked
                    // view is kept so shareTo can use its id after the upload.
                    aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {


                        @Override
                        public void onMapScreenShot(Bitmap bitmap) {
                            // Builds the bottom panel's drawing cache so it can be stacked below
                            // the map screenshot by mergeBitmaps.
                            bottomLayout.setDrawingCacheEnabled(true);// 开始绘制
                            bottomLayout.buildDrawingCache();          // 创建一个缓存
                            Bitmap panelBitmap = bottomLayout.getDrawingCache();
                            final Bitmap bitmapMerge = mergeBitmaps(panelBitmap, bitmap);
                            boolean canSend = true;

                            try {
                                File file = new File(screenShotPath);
                                // Missing parent directories and the file are created first. An
                                // existing file is overwritten by the stream.
                                if (!file.exists()) {
                                    file.getParentFile().mkdirs();
                                    file.createNewFile();
                                }
                                FileOutputStream fos = new FileOutputStream(file);
                                if (fos != null) {
                                    try {
                                        // PNG is lossless, so the quality value of 90 does not
                                        // change the output.
                                        bitmapMerge.compress(Bitmap.CompressFormat.PNG, 90, fos);
                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure while writing leaves canSend false, which skips both
                                // the upload and the share.
                                canSend = false;
                            }

                            if (canSend) {
                                String batchRequestUrl = ApiUrls.getUrl(1200021);//分享路径URL

                                LogUtils.logInfo("App", "Request Url=" + batchRequestUrl);

                                HttpUtils httpUtils = new HttpUtils(60000);//超时设置
                                RequestParams requestParams = new RequestParams();

                                // The stored private_token preference is decrypted before it is
                                // sent as the private-token header.
                                String privateToken = DesUtil.decrypt("YOUR_DES_KEY", App.getInstance().getPref("private_token"));//解析字符串

                                requestParams.addHeader("private-token", privateToken);




                                requestParams.addHeader("User-Agent", ApiClient.getUserAgent());//用户代理|操作系统|在什么控制台来访问的服务器的，


                                // The record's four figures go as string form fields, and the
                                // merged PNG is read back from screenShotPath as the img file
                                // part.
                                requestParams.addBodyParameter("duration", record.getDuration() + "");//时间
                                requestParams.addBodyParameter("distance", record.getDistance() + "");//距离
                                requestParams.addBodyParameter("speedAvg", record.getSpeedAvg() + "");//平均速度
                                requestParams.addBodyParameter("speedHigher", record.getSpeedHigher() + "");//最高速度
                                requestParams.addBodyParameter("img", new File(screenShotPath));//发送图片


                                httpUtils.send(HttpRequest.HttpMethod.POST, batchRequestUrl, requestParams, new RequestCallBack<String>() {
                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        LogUtils.logInfo("APP", "HttpException:" + error.toString());
                                        LogUtils.logInfo("APP", "HttpException:" + msg);
                                        ToastUtils.show(context, "分享图片上传失败");
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        LogUtils.logInfo("APP", "responseInfo:" + (String) responseInfo.result);

                                        JSONObject json = JSONObject.parseObject(responseInfo.result);

                                        int code = json.getIntValue("code");
                                        // Only code 0 goes on to share. Any other code ends
                                        // silently, while onFailure at least shows a toast.
                                        if (code == 0) {
                                            long result = json.getLongValue("result");
                                            // A non-zero result id adds a target link for the
                                            // shared drive; with 0 the share goes out without one.
                                            if (result != 0) {
                                                popup.setTargetUrl("http://www.tracks.example/#!/path?id=" + result);
                                            }
                                            // The merged bitmap is shared from memory, and shareTo
                                            // receives the id of the channel view clicked earlier.
                                            popup.setMedia(new UMImage(context, bitmapMerge));
                                            popup.shareTo(it.getId());
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }
}
