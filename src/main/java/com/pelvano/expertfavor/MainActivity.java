package com.pelvano.expertfavor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.application.YiMiApplication;
import com.pelvano.expertfavor.activity.CityActivity;
import com.pelvano.expertfavor.activity.FeedBackActivity;
import com.pelvano.expertfavor.activity.SettingActivity;
import com.pelvano.expertfavor.adapter.SectionsPagerAdapter;
import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.CityDb;
import com.pelvano.expertfavor.listener.LoginReceiver;
import com.pelvano.expertfavor.listener.MessageInterceptor;
import com.pelvano.expertfavor.listener.MessageListener;
import com.pelvano.expertfavor.listener.PresenceListener;
import com.pelvano.expertfavor.receiver.MyLocationListener;
import com.pelvano.expertfavor.views.MyViewPager;
import com.pelvano.expertfavor.xmpp.XmppConnection;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.permission.PermissionsManager;
import com.pelvano.permission.PermissionsResultAction;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.utils.ViewHolder;

import java.io.File;
import java.util.Locale;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

@ContentView(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {

    public Context context;
    private MyViewPager mViewPager;
    private ImageButton btnSetting;
    private ImageButton btnBack;
    private TextView btnCity;
    private TextView btnFeedBack;
    private TextView btnMsg;
    private TextView btnFriend;
    private View mineTitleBar;
    private View mainTitleBar;
    private View msgTitleBar;
    private UpdateBottomReceiver updateBottomReceiver;
    private String sessionId;
    private String userJid;
    private long userId;
    private long cityId;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private MyLocationListener myLocationListener;
    private LocationClient mLocationClient;
    private TextView noReadNumText;

    @ViewInject(R.id.main_index_layout)
    View mainIndex;
    /**
     * 选中View
     */
    private View selectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // If location permission is denied, only a toast is shown. Location is requested only
        // after the permission is granted.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        getLocation();
                    }

                    @Override
                    public void onDenied(String permission) {
                        String message = String.format(Locale.getDefault(), getString(R.string.message_denied), permission);
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });

        initImageLoader();
        context = this;
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        Log.d("GetuiSdkDemo", "initializing sdk...");
        PushManager.getInstance().initialize(this.getApplicationContext());
        // Elevation is removed only on API 21 and above, so the custom title bar shows no shadow.
        if (Build.VERSION.SDK_INT >= 21) getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        initTitleBar();
        userId = PreferenceUtil.readLongValue(context, "userId");
        sessionId = PreferenceUtil.readStringValue(context, "sessionId");
        // The static copies in BaseActivity give other screens the same user and session without
        // reading preferences again.
        BaseActivity.userId = userId;
        BaseActivity.sessionId = sessionId;
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        noReadNumText = (TextView) findViewById(R.id.tv_msg_num);

        mViewPager = (MyViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mainIndex.setSelected(true);
        selectView = mainIndex;
        updateBottomReceiver = new UpdateBottomReceiver();
        // The receiver is registered once in onCreate and removed in onDestroy through unregister.
        registerReceiver(updateBottomReceiver, new IntentFilter("updateBottom"));
        registerReceiver(new BroadcastReceiver() { // LoginReceiver 以注册它的 Activity 为 context
            @Override
            public void onReceive(Context c, Intent intent) {
                new LoginReceiver().onReceive(MainActivity.this, intent);
            }
        }, new IntentFilter("ReLogin"));
        initInterceptorAndListener();

    }

    public void initImageLoader() {

        // cacheSize is a quarter of the maximum heap. For example, a 256 MB heap gives a 64 MB
        // cache.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int cacheSize = maxMemory / 4;
        YiMiApplication.bitmapUtils = new BitmapUtils(getApplicationContext());
        YiMiApplication.bitmapUtils.configMemoryCacheEnabled(true);
        YiMiApplication.bitmapUtils.configDiskCacheEnabled(false);
        // The permission result can arrive later than this method returns. In that case, the
        // settings applied after this call go to the first BitmapUtils instance.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // This replaces the shared instance with one that has a disk cache. The
                        // replacement only gets disk caching enabled here. The file-name
                        // generator, bitmap config and thread-pool settings stay on the earlier
                        // instance.
                        YiMiApplication.bitmapUtils = new BitmapUtils(getApplicationContext(),
                                getDiskCachePath(), cacheSize);
                        YiMiApplication.bitmapUtils.configDiskCacheEnabled(true);
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
        YiMiApplication.bitmapUtils.configDiskCacheFileNameGenerator(new MD5FileNameGenerator());
        YiMiApplication.bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        YiMiApplication.bitmapUtils.configThreadPoolSize(3);
        YiMiApplication.bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    public String getDiskCachePath() {
        // This returns an empty string when external storage is not mounted. The directory is
        // created on first use.
        String diskCachePath = "";
        String sdcardStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcardStatus)) {
            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(sdcard, "expert/images");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            diskCachePath = dir.getAbsolutePath();
        }
        return diskCachePath;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are read again on every resume, so a login or logout done in another screen is
        // seen here.
        userId = PreferenceUtil.readLongValue(context, "userId");
        sessionId = PreferenceUtil.readStringValue(context, "sessionId");
        BaseActivity.userJid = userJid = PreferenceUtil.readStringValue(context, "userJid");
        active();

    }

    private void getLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        myLocationListener = new MyLocationListener(getApplicationContext(), new MyLocationListener.LocationBack() {
            @Override
            public void Location(BDLocation bdLocation) {

                // The client is stopped after the first result, so later periodic scans do not
                // keep running.
                mLocationClient.stop();
            }
        });
        mLocationClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // The scan interval is 86400000 ms, which is 24 hours. The callback also stops the client
        // after the first fix, so effectively one location is taken.
        option.setScanSpan(86400000);
        option.setIsNeedAddress(true);

        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private void active() {
        CollectionHelper.getInstance().getMemberDao().activeRecord(new CallBackHandler(this));
    }

    public void onClickBar(View v) {
        // selectView must be set before any bar is clicked. onCreate sets it to mainIndex so that
        // exactly one bar is selected at a time.
        selectView.setSelected(false);
        v.setSelected(true);
        selectView = v;
        // Page indices 0, 1 and 2 must stay in step with the three title bars in setTitleBar and
        // with the adapter's page order.
        switch ((v.getId())) {

            case R.id.main_index_layout:
                mViewPager.setCurrentItem(0);
                setTitleBar(0);
                break;
            case R.id.message_layout:
                mViewPager.setCurrentItem(1);
                setTitleBar(1);
                break;
            case R.id.more_layout:

                mViewPager.setCurrentItem(2);


                setTitleBar(2);
                break;
        }
    }

    private void initTitleBar() {
        mainTitleBar = LayoutInflater.from(this).inflate(R.layout.title_bar, null);
        msgTitleBar = LayoutInflater.from(this).inflate(R.layout.title_bar_msg, null);
        mineTitleBar = LayoutInflater.from(this).inflate(R.layout.title_bar_common, null);

        // Both title bars use the ids left_imbt and right_imbt. In the mine bar they are
        // ImageButtons, and in the main bar they are TextViews, so each cast must match the layout
        // it reads from.
        btnBack = (ImageButton) ViewHolder.get(mineTitleBar, R.id.left_imbt);
        btnSetting = (ImageButton) ViewHolder.get(mineTitleBar, R.id.right_imbt);
        btnSetting.setVisibility(View.VISIBLE);


        btnCity = (TextView) ViewHolder.get(mainTitleBar, R.id.left_imbt);
        btnFeedBack = (TextView) ViewHolder.get(mainTitleBar, R.id.right_imbt);

        btnMsg = (TextView) ViewHolder.get(msgTitleBar, R.id.btn_msg);
        btnFriend = (TextView) ViewHolder.get(msgTitleBar, R.id.btn_friend);

        btnSetting.setImageResource(R.drawable.icon_setting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                intent.putExtra("mode", 0);
                startActivity(intent);
            }
        });

        btnMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMsg.setSelected(true);
                btnFriend.setSelected(false);
                // SWITCH_TYPE 0 selects messages and 1 selects friends. Receivers read the extra
                // under the same key as the action.
                Intent intent = new Intent("SWITCH_TYPE");
                intent.putExtra("SWITCH_TYPE", 0);
                sendBroadcast(intent);
            }
        });

        btnFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMsg.setSelected(false);
                btnFriend.setSelected(true);

                Intent intent = new Intent("SWITCH_TYPE");
                intent.putExtra("SWITCH_TYPE", 1);
                sendBroadcast(intent);
            }
        });
        btnCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CityActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // The message tab starts selected, which matches the first SWITCH_TYPE value, 0.
        btnMsg.setSelected(true);

        btnBack.setVisibility(View.GONE);

        getSupportActionBar().setCustomView(mainTitleBar);
        cityId = PreferenceUtil.readLongValue(this, "cityId");


        // A cityId of 0 means no specific city is chosen. Otherwise the short name is looked up by
        // the id in string form.
        if (cityId == 0)
            btnCity.setText("全国");
        else btnCity.setText(CityDb.getInstance(this).getShortCityName(cityId + ""));
    }

    void switchType(View v) {
        switch (v.getId()) {
            case R.id.btn_msg:
                btnMsg.setSelected(true);
                btnFriend.setSelected(false);

                Intent intent = new Intent("SWITCH_TYPE");
                intent.putExtra("SWITCH_TYPE", 0);
                sendBroadcast(intent);
                break;
            case R.id.btn_friend:
                btnMsg.setSelected(false);
                btnFriend.setSelected(true);
                Intent intent2 = new Intent("SWITCH_TYPE");
                intent2.putExtra("SWITCH_TYPE", 1);
                sendBroadcast(intent2);
                break;
        }
    }

    private void initInterceptorAndListener() {
        // An empty sessionId means the user has not logged in, so no XMPP setup is done. sessionId
        // must be non-null here, because it is read from preferences just before this call in
        // onCreate.
        if (!sessionId.equals("")) {//已经登录
            // Listeners are attached only while the connection field is still null and
            // getConnection returns non-null. The three listeners all filter on Packet.class, so
            // each one sees every packet.
            if (XmppConnection.getInstance().connection == null && XmppConnection.getInstance().getConnection() != null) {

                XmppConnection.getInstance().getConnection().addPacketInterceptor(new MessageInterceptor(), new PacketTypeFilter(Packet.class));
                XmppConnection.getInstance().getConnection().addPacketListener(new MessageListener(), new PacketTypeFilter(Packet.class));
                XmppConnection.getInstance().getConnection().addPacketListener(new PresenceListener(), new PacketTypeFilter(Packet.class));
                // isLogin is set to 0 before the login attempt. It becomes 1 only if login returns
                // true, so a failed login leaves it at 0.
                PreferenceUtil.saveIntValue(context, "isLogin", 0);
                if (XmppConnection.getInstance().login(userId + "", sessionId, context)) {
                    userJid = userId + "@" + PGlobalConfig.SERVER_HOST;
                    PreferenceUtil.saveStringValue(context, "userJid", userJid);
                    PreferenceUtil.saveIntValue(context, "isLogin", 1);
                }
            }
        }
    }

    private void setTitleBar(int i) {
        switch (i) {
            case 0:
                getSupportActionBar().setCustomView(mainTitleBar);
                break;
            case 1:
                getSupportActionBar().setCustomView(msgTitleBar);
                break;
            case 2:
                getSupportActionBar().setCustomView(mineTitleBar);
                break;
        }
    }

    public void back(View v) {
    }

    public void feedBack(View v) {
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    private long exitTime = 0;

    public boolean dispatchKeyEvent(KeyEvent event) {


        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms close the XMPP connection and end the process. A
            // slower press only shows the hint and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                XmppConnection.getInstance().closeConnection();
                System.exit(0);
            }
            // Every back key-down is consumed here, so the default back handling never runs for
            // it.
            return true;
        }


        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregister();
    }

    private class UpdateBottomReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or non-positive count hides the badge and resets its text to "0".
            int noReadNum = intent.getIntExtra("noReadNum", 0);
            if (noReadNum > 0) {
                noReadNumText.setText(noReadNum + "");
                noReadNumText.setVisibility(View.VISIBLE);
            } else {
                noReadNumText.setText("0");
                noReadNumText.setVisibility(View.GONE);
            }
        }
    }

    private void unregister() {

        // The null check and reset make unregister safe to call more than once without
        // unregistering twice.
        if (updateBottomReceiver != null) {
            unregisterReceiver(updateBottomReceiver);
            updateBottomReceiver = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CityActivity reports a chosen city with result code 1. Other codes, such as a cancel,
        // leave the current city unchanged.
        if (resultCode == 1) {
            btnCity.setText(data.getStringExtra("shortCityName"));
            PreferenceUtil.saveStringValue(context, "shortCityName", data.getStringExtra("shortCityName"));
            // "全国" is stored as cityId 0. This matches initTitleBar, which shows "全国" when cityId
            // is 0.
            if(data.getStringExtra("shortCityName").equals("全国")){
                cityId=0l;
            }else{
                cityId= Long.valueOf(CityDb.getInstance(context).getCityId(data.getStringExtra("shortCityName")));
            }

            PreferenceUtil.saveLongValue(context, "cityId",cityId);

        }
    }

}
