/*
 * Hosts the app's five main tabs and runs startup work. onCreate builds the tab fragments, asks
 * for global settings, requests home data two seconds later, listens for local notice broadcasts,
 * requests storage and location permissions, takes a location fix and starts UserDurationService;
 * onDestroy undoes this setup. Attached fragments are kept by class name, and onDataReceived
 * passes each numbered event from App to the fragment that handles it. Event 52 triggers the
 * update check and city-data refresh, and the back key must be pressed twice within two seconds to
 * exit.
 */
package com.pelmetro.app.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.ActivityStack;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Notice;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.service.NoticeUtils;
import com.pelmetro.app.service.UserDurationService;
import com.pelmetro.app.ui.common.UpdateActivity;
import com.pelmetro.app.ui.tab.TabDestinationFragment;
import com.pelmetro.app.ui.tab.TabDiscoverFragment;
import com.pelmetro.app.ui.tab.TabDriveRoomFragment;
import com.pelmetro.app.ui.tab.TabPersonalFragment;
import com.pelmetro.app.ui.tab.TabSelectionFragment;
import com.pelmetro.app.ui.user.MyMessagesActivity;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.PreferencesUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.FragmentTabAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements AMapLocationListener, IFragmentArguments {

    /**
     * Static and public, so the last notice from noticeReceiver stays readable as
     * MainActivity.currentNotice even when this activity is recreated; it is null until the first
     * broadcast arrives.
     */
    public static Notice currentNotice;
    /**
     * Receives the message handleBackPress posts with a 2000 ms delay and clears exitPending,
     * closing the window for the second back press. Both it and the flag are static, so the window
     * belongs to the class rather than to one instance.
     */
    private static Handler exitHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };
    private RadioGroup tabsGroup;
    /**
     * Filled once by initTabs in the order Selection, Discover, DriveRoom, Destination, Personal,
     * so it holds five fragments; onNewIntent clamps tab indexes to 0 to 4 to match.
     */
    public List<Fragment> tabFragments = new ArrayList();//Fragment集合
    public FragmentTabAdapter tabNavigator = null;//TAB管理器
    private IFragmentArguments currentFragmentArgs;//Fragment参数接口
    /**
     * Initial tab taken from the launching intent's intent_src extra, or 0 when the extra is
     * absent.
     */
    private int sourceTab = 0;
    private static boolean exitPending = false;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private double latitude, longitude;
    /**
     * Ties the request made in requestStartupPermissions to its handling in
     * onRequestPermissionsResult; other request codes go to super.
     */
    private final int permissionRequestCode = 124;
    /**
     * Keyed by simple class name, as written by onAttachFragment. onDataReceived looks fragments
     * up by literal names, so renaming a tab fragment class breaks that routing, and a fragment
     * must be attached before any event for it arrives.
     */
    private Map<String, IFragmentArguments> fragmentMap = new HashMap<>();
    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check holds for every delivered
            // broadcast; the notice is read as a Parcelable from the notice_bean extra.
            if (intent.getAction().equals("intent_action_notice")) {
                currentNotice = intent.getParcelableExtra("notice_bean");
            }
        }
    };

    /**
     * A fragment that doesn't implement IFragmentArguments makes the cast throw; the catch logs it
     * and leaves that fragment out of fragmentMap. currentFragmentArgs ends up as the most
     * recently attached fragment that passed the cast.
     */
    @Override
    public void onAttachFragment(Fragment targetFragment) {//建立接口与Fragment之间的连接，可以传送参数信息
        try {
            currentFragmentArgs = (IFragmentArguments) targetFragment;
            fragmentMap.put(targetFragment.getClass().getSimpleName(), currentFragmentArgs);
        } catch (Exception ex) {
            LogUtils.logErrorText("MainActivity", "fragment instance error");
        }
        super.onAttachFragment(targetFragment);
    }

    @Override
    public void setIArguments(int code, Bundle data) {

    }

    /**
     * Routes each event code to one tab fragment, or to two where a case falls through. For
     * example, 54 reaches only TabSelectionFragment, 208 reaches TabDestinationFragment and then
     * TabDiscoverFragment, and 448 reaches TabPersonalFragment. A registered code with no case,
     * such as 53, 288 or 289, ends at default and is dropped.
     */
    @Override
    protected void onDataReceived(int code, Bundle data) {
        switch (code) {
            case 52:
                initCityData(data);//初始化城市数据
                break;
            case 54:
            case 55:
            case 212:
            case 213:
            case 214:
            case 215:
                fragmentMap.get("TabSelectionFragment").setIArguments(code, data);
                break;
            case 56:
            case 57:
            case 64:
            case 65:
            case 94:
            case 95:
                fragmentMap.get("TabDestinationFragment").setIArguments(code, data);
                break;
            // 242 and 243 fall through with the next group, reaching TabDestinationFragment and
            // then TabDiscoverFragment.
            case 242:
            case 243:
            case 208:
            case 209:
            case 210:
            case 211:
            case 222:
            case 223:
                fragmentMap.get("TabDestinationFragment").setIArguments(code, data);
                // 不中断, 继续分发
            case 138:
            case 139:
            case 140:
            case 141:
            case 180:
            case 181:
            case 190:
            case 191:
            case 270:
            case 271:
            case 278:
            case 279:
            case 398:
            case 399:
            case 400:
            case 401:
            case 446:
            case 447:
                fragmentMap.get("TabDiscoverFragment").setIArguments(code, data);
                break;
            case 448:
            case 449:
                fragmentMap.get("TabPersonalFragment").setIArguments(code, data);
                break;
            case 454:
            case 455:
                fragmentMap.get("TabDriveRoomFragment").setIArguments(code, data);
                break;
            default:
                break;
        }
    }


    @Override
    protected void initView() {
        // Event codes this activity registers with App. To route a new code to a tab, add it here
        // and add a case in onDataReceived.
        App.getInstance().registerActivityEvents(this, 52, 53, 54, 55, 222, 223, 56, 57, 288, 289, 208, 209, 210,
                211, 242, 243, 212, 213, 214, 215, 270, 271, 278, 279, 64, 65, 94, 95, 180, 181, 398, 399, 438, 439,
                440, 441, 442, 443, 444, 445, 446, 447, 448, 449, 400, 401, 454, 455);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    /**
     * 检查app 版本升级 , 检查城市信息数据库是否更新
     */
    private void initCityData(Bundle data) {
        // Runs on event 52. The update check comes first; city data is then requested when the
        // cache flag is missing or not "1", or when the new-city-version preference is true.
        // Example: a flag of "1" with the preference false sends no request.
        checkAppUpdate();
        String isInitData = App.getInstance().getPref("cache.is_init_city");
        if (isInitData == null || !isInitData.equals("1")) {
            requestCityInit();
        } else {
            boolean isNewVersion = PreferencesUtils.getBooleanPref(context, "cache_key_preference", "pre_is_new_city_version", false);
            if (isNewVersion) {
                requestCityInit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the floating publish button has a case, which selects tab 2; clicks on the personal
        // and discover views set up in onCreate take no action in this switch.
        switch (v.getId()) {
            case R.id.tab_id_publish_float:
                tabNavigator.checkTab(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBar(this);
        setContentView(R.layout.activity_main);
        initTabs();
        findViewById(R.id.tab_id_publish_float).setOnClickListener(this);
        findViewById(R.id.tab_id_personal).setOnClickListener(this);
        findViewById(R.id.tab_id_discover).setOnClickListener(this);
        // 全局配置返回后(事件52)检查升级、初始化城市数据
        dispatchIntent(new Intent(CommonLogic.ACTION_GLOBAL_SETTING));
        // Created on the main thread, so the home-data request is dispatched there 2000 ms later,
        // after the global-settings request above has gone out.
        new android.os.Handler() {
            public void handleMessage(Message msg) {
                Intent intent = new Intent(CommonLogic.ACTION_HOME_DATA);//请求首页数据
                dispatchIntent(intent);
            }
        }.sendEmptyMessageDelayed(0, 2000);
        IntentFilter filter = new IntentFilter("intent_action_notice");
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps out broadcasts
        // from other apps. Older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noticeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(noticeReceiver, filter);
        }
        NoticeUtils.bindToService(this);//绑定服务启动
        requestStartupPermissions();//申请app 启动需要权限
        startLocation(); //开始定位
        // Started on each onCreate and stopped in onDestroy, so the service is kept running while
        // this activity exists.
        Intent intent = new Intent(context, UserDurationService.class);
        startService(intent);//用户使用时长统计
    }

    /**
     * 初始化TAB页
     */
    private void initTabs() {
        // The size and null checks let this run again without duplicating fragments or the
        // adapter; on a repeat call it only reselects sourceTab.
        sourceTab = getIntent().getIntExtra("intent_src", 0);
        if (tabFragments.size() == 0) {
            tabFragments.add(new TabSelectionFragment());
            tabFragments.add(new TabDiscoverFragment());
            tabFragments.add(new TabDriveRoomFragment());//驾驶舱
            tabFragments.add(new TabDestinationFragment());//目的地
            tabFragments.add(new TabPersonalFragment());//个人
        }
        tabsGroup = (RadioGroup) findViewById(R.id.tabs_rg);
        if (tabNavigator == null) {
            tabNavigator = new FragmentTabAdapter(context, tabFragments, R.id.tab_content, tabsGroup, sourceTab);
        } else {
            tabNavigator.checkTab(sourceTab);
        }
    }

    /**
     * 检查app 版本升级
     */
    private void checkAppUpdate() {
        // Compares the version code stored in preferences with the installed one. For example, a
        // stored "25" against an installed 24 opens UpdateActivity with the stored name,
        // description and URL. A blank value skips the check.
        String versionCode = App.getInstance().getPref("setting_version_num");
        if (!StringUtils.isBlank(versionCode)) {
            int code = StringUtils.toInt(versionCode);
            if (code > App.getInstance().getPackageInfo2().versionCode) {
                String versionName = App.getInstance().getPref("setting_version_name");
                String desc = App.getInstance().getPref("setting_version_desc");
                String url = App.getInstance().getPref("setting_version_url");
                Intent upgradeIntent = new Intent(context, UpdateActivity.class);
                upgradeIntent.putExtra("intent_version_code", code);
                upgradeIntent.putExtra("intent_version_name", versionName);
                upgradeIntent.putExtra("intent_url", url);
                upgradeIntent.putExtra("intent_content", desc);
                startActivity(upgradeIntent);
            }
        }
    }

    /**
     * 申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStartupPermissions() {
        // Runtime permission requests exist only from API 23, so below that nothing is asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            // Each permission is added only if it is not yet granted, and the request is made only
            // when the list is non-empty, so a fully granted app shows no prompt.
            addPermissionIfNeeded(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addPermissionIfNeeded(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissions.size() > 0) {
                String[] permissionList = new String[permissions.size()];
                requestPermissions(permissions.toArray(permissionList), permissionRequestCode);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermissionIfNeeded(List<String> permissionList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    private void requestCityInit() {
        // Asks for city data with province id 0 and names 288 and 289 as the success and failure
        // event codes; both are in the initView list, but no case in onDataReceived handles them.
        Intent requestInit = new Intent(CityLogic.cityAction);
        requestInit.putExtra("intent_province_id", 0L);
        requestInit.putExtra("intent_notice_id_success", 288);
        requestInit.putExtra("intent_notice_id_failed", 289);
        dispatchIntent(requestInit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is always consumed here and never reaches the default handling, so leaving
        // always goes through handleBackPress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();//处理返回键
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 双击返回键退出
     */
    private void handleBackPress() {
        // The first press sets the flag, shows a toast and posts a reset for 2000 ms later; a
        // second press within that time calls appExit. Example: presses at 0 ms and 1500 ms exit,
        // while presses at 0 ms and 2500 ms only show the toast twice.
        if (!exitPending) {
            exitPending = true;
            ToastUtils.showWithDuration(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT);
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            LogUtils.logErrorText("MainActivity", "exit application");
            ActivityStack.getInstance().appExit((Context) this);
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // A cached location from App is used as it is; only when there is none is the client
        // created (once) and started, with the result arriving in onLocationChanged.
        AMapLocation location = App.getInstance().getLastLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            if (locationClient == null) {
                locationClient = LocationUtils.createLocationClient(locationOption, this);
            }
            locationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Stops after the first callback, so each startLocation gives a single fix; a null
        // location is ignored but still stops the client.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stopLocation();
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            LocationUtils.saveLocation(location);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Indexes outside 0 to 4 become 0; for example, intent_src 7 opens the first tab.
        int index = intent.getIntExtra("intent_src", 0);
        intent.getIntExtra("intent_child_src", -1);
        if (index < 0 || index > 4) {
            index = 0;
        }
        boolean isFirst = intent.getBooleanExtra("FirstRegis", false);
        if (isFirst) {
            showHint(3, 0);
        }
        switch (index) {
            case 0:
                tabNavigator.checkTab(0);
                break;
            case 1:
                tabNavigator.checkTab(1);
                break;
            case 2:
                tabNavigator.checkTab(2);
                break;
            case 3:
                tabNavigator.checkTab(3);
                break;
            case 4:
                tabNavigator.checkTab(4);
                break;
            case 10:
                tabNavigator.checkTab(10);
                break;
            default:
                tabNavigator.checkTab(0);
                break;
        }

        // A notice's notification opens the message centre
        if (intent.getIntExtra("NOTICE_TYPE", 0) == 1) {
            Intent messageActivity = new Intent(context, MyMessagesActivity.class);
            messageActivity.putExtra("intent_value", 1);
            startActivity(messageActivity);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                String message = "";
                // Prefilled as granted, so a permission that was not requested because it was
                // already granted doesn't count as denied; the real results then overwrite the
                // prefill. If the request was cancelled with empty arrays, both entries stay
                // granted and no dialog appears.
                Map<String, Integer> permissionMaps = new HashMap<String, Integer>();
                permissionMaps.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                permissionMaps.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    permissionMaps.put(permissions[i], grantResults[i]);
                }

                boolean needShowSetting = false;

                // Example: if only location was requested and it was denied, storage stays granted
                // from the prefill and location reads denied, so the message holds only the
                // location line.
                needShowSetting = permissionMaps.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

                boolean needShowLocationPermission = false;
                needShowLocationPermission = permissionMaps.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                if (needShowSetting) {
                    message += "访问存储权限";
                }
                if (needShowLocationPermission) {
                    // A newline is added only when the storage line is already there, so two
                    // denials give two lines.
                    message += StringUtils.isBlank(message) ? "" : "\n";
                    message += "访问定位权限";
                }

                // The dialog only lists the denied permissions; its single button just closes it.
                if (!StringUtils.isBlank(message)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("请在系统设置中开启以下权限，否则将无法正常工作！").setMessage(message)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the setup from onCreate. The receiver is unregistered before its field is
        // cleared, because unregisterReceiver needs the same instance that was registered.
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        NoticeUtils.unbindFromService(this);
        unregisterReceiver(noticeReceiver);
        noticeReceiver = null;
        NoticeUtils.tryToShutDown(this);
        Intent intent = new Intent(context, UserDurationService.class);
        stopService(intent);//停止用户时长统计服务
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
