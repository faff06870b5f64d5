/*
 * Hosts a side-menu shell that shows one content fragment at a time and acts as the callback
 * target for those fragments, doing their network, database and navigation work. setUpMenu builds
 * the ResideMenu, and its item clicks reach onClick, which picks a fragment and passes it to
 * changeFragment; onCreate also starts getMe to fill in the menu header. Most callbacks share one
 * pattern: show a progress dialog, run an AppContext call on a new thread, and pack the outcome
 * into a Message. The Message uses what 1 for success, 0 for an AppException and -1 for any other
 * exception, and a Handler created on the calling thread then updates the adapter, toasts and
 * dismisses the dialog. Screens started for a result come back through onActivityResult, which
 * forwards the outcome to every DeviceFragment it finds.
 */
package com.selvilia.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.selvilia.main.R;
import com.selvilia.main.activity.BasketMainActivity;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.AppException;
import com.selvilia.smarthome.adapter.DeviceGridAdapter;
import com.selvilia.smarthome.adapter.DeviceListAdapter;
import com.selvilia.smarthome.adapter.PicListAdapter;
import com.selvilia.smarthome.adapter.SharePersonalListAdapter;
import com.selvilia.smarthome.adapter.ShareSquareListAdapter;
import com.selvilia.smarthome.adapter.SquareDeviceGridAdapter;
import com.selvilia.smarthome.adapter.VidListAdapter;
import com.selvilia.smarthome.api.dto.GetDeviceShareRequestDto;
import com.selvilia.smarthome.api.dto.GetDevicesResponseDto;
import com.selvilia.smarthome.api.dto.ShareDeviceRequestDto;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.bean.Device;
import com.selvilia.smarthome.common.StringUtils;
import com.selvilia.smarthome.common.UIHelper;
import com.selvilia.smarthome.common.URLs;
import com.selvilia.smarthome.db.DBManager;
import com.selvilia.smarthome.fragment.AboutFragment;
import com.selvilia.smarthome.fragment.DSquareFragment;
import com.selvilia.smarthome.fragment.DeviceFragment;
import com.selvilia.smarthome.fragment.HistoryFragment;
import com.selvilia.smarthome.fragment.MainFragment;
import com.selvilia.smarthome.fragment.PCenterFragment;
import com.selvilia.smarthome.fragment.ShareFragment;
import com.selvilia.smarthome.util.ImageLoader;
import com.selvilia.smarthome.widgets.CircleImageView;

import java.io.File;
import java.util.List;

/**
 * Fragments reach this activity through the five callback interfaces listed here, and the activity
 * also listens for clicks on its own menu items and header image.
 */
public class MenuActivity extends AbstractAsyncFragmentActivity implements
        View.OnClickListener, MainFragment.MainFragmentCallbacks, 
        DeviceFragment.DeviceFragmentCallbacks,
        HistoryFragment.HistoryFragmentCallbacks,
        DSquareFragment.DSquareFragmentCallbacks,
        ShareFragment.ShareFragmentCallbacks{
    /**
     * It starts at zero, so the first back press always sees a gap far above 1000 ms and only
     * records the time.
     */
    private long lastClickBack; // 上次返回时间

    /**
     * Holds this activity so the back-press toast has a context.
     */
    private MenuActivity mContext;

    /**
     * Built in setUpMenu, which onCreate runs before anything else reads it; changeFragment,
     * dispatchTouchEvent, isDrawerOpen and getMe's handler all dereference it.
     */
    private ResideMenu resideMenu;
    /**
     * Header image found in the menu's own left layout; clicking it opens PCenterFragment.
     */
    private CircleImageView ivHead;
    /**
     * The menu items are matched by identity in onClick, so each must be the same instance that
     * was registered as a click target.
     */
    private ResideMenuItem itemMain;
    private ResideMenuItem itemShare;
    private ResideMenuItem itemDevice;
    private ResideMenuItem itemHistory;
    private ResideMenuItem itemAbout;
    private ResideMenuItem itemDQuare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setUpMenu, because setUpMenu looks up the title-bar
        // buttons in this layout. setUpMenu must come before getMe and changeFragment, because
        // both use resideMenu.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mContext = this;

        setUpMenu();
        getMe();
        // On recreation the fragment manager restores the previous fragment itself, so a new
        // MainFragment is added only on a fresh start; otherwise two fragments would fill the
        // container.
        if( savedInstanceState == null )
            changeFragment(new MainFragment());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses less than 1000 ms apart leave for
        // BasketMainActivity. For example, presses at 5000 and 5800 ms differ by 800 and exit,
        // while 5000 and 6200 differ by 1200 and only restart the wait.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if ((System.currentTimeMillis() - lastClickBack) < 1000L) {
            	toBasketMain();
            } else {
                lastClickBack = System.currentTimeMillis();
                Toast.makeText(mContext, "双击返回首页", Toast.LENGTH_SHORT).show();
                // Returning without calling super keeps the default back handling from closing the
                // activity on the first press.
                return false;
            }
        }
        // After a quick second press this still runs with the activity already finishing; keys
        // other than back come straight here.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes this activity after starting BasketMainActivity, so backing out of that screen does
     * not return here.
     */
    public void toBasketMain() {
        Intent intent = new Intent(MenuActivity.this,
                BasketMainActivity.class);
        startActivity(intent);
        MenuActivity.this.finish();
    }

    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);

        // The menu takes its own background image and is attached to this activity before any
        // items or views are looked up on it.
        resideMenu.setBackground(R.drawable.menu_background);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.6f);

        // create menu items;
        ivHead = (CircleImageView) resideMenu.getLayoutLeftMenu().findViewById(R.id.ivHead);

        itemMain = new ResideMenuItem(this, R.drawable.menu_home, getString(R.string.title_index));
        itemDevice = new ResideMenuItem(this, R.drawable.menu_device, getString(R.string.title_devices));
        itemHistory = new ResideMenuItem(this, R.drawable.menu_history, getString(R.string.title_history));
        itemAbout = new ResideMenuItem(this, R.drawable.menu_about, getString(R.string.title_about));

        itemDQuare = new ResideMenuItem(this, R.drawable.menu_pcenter, getString(R.string.title_dsquare));

        // itemShare reuses the device icon; only its title differs from itemDevice.
        itemShare = new ResideMenuItem(this, R.drawable.menu_device, getString(R.string.title_share));
        
        // Every item and the header send clicks to this activity's onClick, which tells them apart
        // by reference.
        ivHead.setOnClickListener(this);
        itemMain.setOnClickListener(this);
        itemDevice.setOnClickListener(this);
        itemHistory.setOnClickListener(this);
        itemAbout.setOnClickListener(this);

        itemDQuare.setOnClickListener(this);
        itemShare.setOnClickListener(this);

        // add to menu;
        resideMenu.addMenuItem(itemMain, ResideMenu.DIRECTION_LEFT);
        // Items are added in the order Main, DQuare, Device, Share, History, About, which is not
        // the order they were created in above.
        resideMenu.addMenuItem(itemDQuare, ResideMenu.DIRECTION_LEFT);

        resideMenu.addMenuItem(itemDevice, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemShare, ResideMenu.DIRECTION_LEFT);
        
        resideMenu.addMenuItem(itemHistory, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemAbout, ResideMenu.DIRECTION_LEFT);

        // disable the right swipe direction;
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        // The title-bar left button opens the same left menu that a swipe opens, so both ways of
        // opening it work with right swipes disabled.
        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });

        // The right title-bar button starts AddDeviceActivity; onClick makes it visible only on
        // the device screen.
        findViewById(R.id.title_bar_right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDevice();
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch in the window is handed to resideMenu and its result is returned unchanged,
        // which is how swipes reach the menu.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        // Each branch first sets the right title-bar button, then builds a fresh fragment. Tapping
        // the item that is already showing therefore rebuilds that screen rather than keeping it.
        if (view == itemMain) {
            findViewById(R.id.title_bar_right_menu).setVisibility(View.INVISIBLE);
            changeFragment(new MainFragment());
        } else if (view == itemDevice) {
            // itemDevice is the only branch that shows the add-device button; every other branch
            // hides it again.
            findViewById(R.id.title_bar_right_menu).setVisibility(View.VISIBLE);
            changeFragment(new DeviceFragment());
        } else if (view == itemHistory) {
            findViewById(R.id.title_bar_right_menu).setVisibility(View.INVISIBLE);
            changeFragment(new HistoryFragment());
        } else if (view == ivHead) {
            findViewById(R.id.title_bar_right_menu).setVisibility(View.INVISIBLE);
            changeFragment(new PCenterFragment());
        } else if (view == itemDQuare) {
                findViewById(R.id.title_bar_right_menu).setVisibility(View.INVISIBLE);
                changeFragment(new DSquareFragment());
        } else if (view == itemAbout) {
            findViewById(R.id.title_bar_right_menu).setVisibility(View.INVISIBLE);
            changeFragment(new AboutFragment());
       } else if (view == itemShare) {
            findViewById(R.id.title_bar_right_menu).setVisibility(View.INVISIBLE);
            changeFragment(new ShareFragment());
       }
        // The menu closes after every click, including a click that matched no branch.
        resideMenu.closeMenu();
    }

    private void changeFragment(Fragment targetFragment) {
        // Drops any views the previous screen put on the menu's ignored list, so they don't carry
        // over to the new screen.
        resideMenu.clearIgnoredViewList();
        // Every screen goes into the same container under the same tag, so the tag always names
        // whichever fragment was last committed. commit schedules the change rather than running
        // it at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * Exposes the menu built in setUpMenu; it is null until onCreate has run.
     */
    public ResideMenu getResideMenu(){
        return resideMenu;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 31 is the request code toShareSetActivity uses; the other path handles request code 0
        // from addDevice and toEditDeviceActivity.
        if (requestCode == 31) {
            // A result with no Intent leaves bundle null. The cancel branch below only reads
            // extras when bundle is non-null.
            Bundle bundle = data == null ? null : data.getExtras();
            if (resultCode == Activity.RESULT_OK) {
                // The seven extras go into the ShareDeviceRequestDto constructor in this order,
                // with the type fixed to "personal".
                String deviceId = bundle.getString("deviceId");
                String toUserMobile = bundle.getString("toUserMobile");
                String shareTitle = bundle.getString("shareTitle");
                String shareEndDt = bundle.getString("shareEndDt");
                String editWeekdays = bundle.getString("editWeekdays");
                String weekStartDt = bundle.getString("weekStartDt");
                String weekEndDt = bundle.getString("weekEndDt");

                // instanceof is false for a null entry, so any null in the fragment list is
                // skipped rather than cast.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();

                for (Fragment fragment:fragments) {
                    if (fragment instanceof DeviceFragment) {
                        DeviceFragment deviceFragment = (DeviceFragment)fragment;
                        deviceFragment.shareDevicePersonal(new ShareDeviceRequestDto(deviceId,"personal",toUserMobile,
                                shareTitle,shareEndDt,editWeekdays,weekStartDt,weekEndDt));
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED && bundle != null) {
                String msg = bundle.getString("msg");
                UIHelper.ToastMessage(this, msg);
            }
        }else if (resultCode == Activity.RESULT_OK) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment:fragments) {
                if (fragment instanceof DeviceFragment) {
                    DeviceFragment deviceFragment = (DeviceFragment)fragment;
                    deviceFragment.updateDevicesList();
                }
            }

        }
    }

    @Override
    public void updateDevicesGrid(final DeviceGridAdapter adapter,final SwipeRefreshLayout swipeLayout) {

        // new Handler() binds to the Looper of the thread that calls this method. handleMessage
        // therefore runs there, which lets it touch the adapter and the views when the caller is
        // the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 1 counts as success. For 0, msg.obj is the exception's message, and
                // for -1 it is the app_run_code_error text; both are appended to msg_login_error.
                // For example, what 0 with message "timeout" shows msg_login_error's text followed
                // by "timeout".
                if (msg.what == 1) {
                    List<Device> devices = (List<Device>) msg.obj;
                    adapter.setItems(devices);
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_login_error) + msg.obj);
                }
               
                // swipeLayout is null when the refresh was not started by a pull. Either way, the
                // spinner is stopped and the dialog dismissed on success and on failure.
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                dismissProgressDialog();
            }
        };

        // The dialog is shown before the thread starts, and every outcome ends in handleMessage,
        // which dismisses it.
        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                // Gives the worker thread a Looper, so any Handler created on it during the
                // AppContext calls has one to bind to.
                Looper.prepare();
                Message msg = new Message();

                try {
                    // The update runs first and the query second. If updateDevices throws,
                    // getAllDevices is skipped and the failure path runs.
                    AppContext ac = (AppContext) getApplication();
                    //更新设备
                    ac.updateDevices();
                    //查询设备
                    List<Device> devices = ac.getAllDevices();

                    msg.what = 1;
                    msg.obj = devices;

                } catch (AppException e) {
                    // When a login is needed, LoginActivity is started from this worker thread,
                    // and a failure message is still sent, so the dialog is dismissed and a toast
                    // shown.
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);

                        startActivity(toLogin);
                    }
                    e.printStackTrace();

                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    // Any other exception hides its raw message and sends the generic
                    // app_run_code_error text with what -1.
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                // The looper is quit first, so loop() returns at once and the thread ends once the
                // result is sent.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void getMe() {
        // Unlike the other loaders, this one shows no progress dialog and takes no adapter; it
        // only fills in the menu header.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    UserDto user = (UserDto) msg.obj;
                    LinearLayout layoutLeftMenu  = resideMenu.getLayoutLeftMenu();
                    TextView txtFullName = (TextView) layoutLeftMenu.findViewById(R.id.txtFullname);
                    // Shows the full name, or the username when the full name is empty. For
                    // example, an empty full name and the username "u1" display "u1".
                    txtFullName.setText(StringUtils.isEmpty(user.getFullname())?user.getUsername():user.getFullname());
                    
                    // The picture is loaded only when the user has one; otherwise the header keeps
                    // whatever image the layout gives it.
                    if(!StringUtils.isEmpty(user.getPic())){
                    	CircleImageView ivHead = (CircleImageView) layoutLeftMenu.findViewById(R.id.ivHead);
                    	ImageLoader imageLoader = new ImageLoader(MenuActivity.this);
                    	// Looks up the same R.id.ivHead view as setUpMenu does. The URL is PIC_URL
                    	// followed by "?fileName=" and the raw picture name, so "h.png" yields
                    	// PIC_URL + "?fileName=h.png", with no encoding applied.
                    	imageLoader.DisplayImage(URLs.PIC_URL + "?fileName=" + user.getPic(), ivHead);
                    }
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_login_error) + msg.obj);
                }
            }
        };

        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();
                try {
                    AppContext ac = (AppContext) getApplication();
                    // One me() call supplies the user. An AppException here takes the same
                    // login-redirect path as the device loaders.
                    UserDto user = ac.me();
                    msg.what = 1;
                    msg.obj = user;
                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);
                        startActivity(toLogin);
                    }
                    e.printStackTrace();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void playerStart(String realPlayUrl, String deviceId) {
        // The URL extra key is spelled "realplayUrl", and PlayerActivity must read it under that
        // exact key.
        Intent startPlayerActivity = new Intent(this, PlayerActivity.class);
        startPlayerActivity.putExtra("realplayUrl", realPlayUrl);
        startPlayerActivity.putExtra("deviceId", deviceId);
        startActivity(startPlayerActivity);
    }

    @Override
    public void toChannelActivity(String type, String deviceId) {
        // type and deviceId are passed to ChannelActivity unchanged, under the keys "type" and
        // "deviceId".
        Intent toChannelActivity = new Intent(this, ChannelActivity.class);
        toChannelActivity.putExtra("type", type);
        toChannelActivity.putExtra("deviceId", deviceId);
        startActivity(toChannelActivity);
    }

    @Override
    public void toShareSetActivity(String deviceId) {
        Intent toShareSetActivity = new Intent(this, ShareSetActivity.class); //开启分享设置
        toShareSetActivity.putExtra("deviceId", deviceId);
        // Request code 31 routes the result to the share branch of onActivityResult, which builds
        // a personal share request from the returned extras.
        startActivityForResult(toShareSetActivity,31);
    }

    @Override
    public boolean isDrawerOpen() {
        // Reports whether the side menu is open, for example so a fragment can decide how to react
        // to its own actions.
        return resideMenu.isOpened();
    }

    @Override
    public void addDevice() {
        Intent toAddDevice = new Intent(this, AddDeviceActivity.class);
        // Request code 0 means that a RESULT_OK return refreshes every DeviceFragment in
        // onActivityResult.
        startActivityForResult(toAddDevice, 0);
    }

    @Override
    public void updateDevicesList(final DeviceListAdapter adapter, final SwipeRefreshLayout swipeLayout) {
        // Same shape as updateDevicesGrid, but it fills a DeviceListAdapter from manageDevices
        // instead of getAllDevices.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    List<Device> devices = (List<Device>) msg.obj;
                    adapter.setItems(devices);
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_login_error) + msg.obj);
                }
                if (swipeLayout != null)
                    swipeLayout.setRefreshing(false);
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    // updateDevices still runs before the query here, so a failed update skips
                    // manageDevices.
                    AppContext ac = (AppContext) getApplication();
                    //更新设备
                    ac.updateDevices();
                    //查询设备
                    List<Device> devices = ac.manageDevices();
                    msg.what = 1;
                    msg.obj = devices;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);
                        startActivity(toLogin);
                    }
                    e.printStackTrace();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void deleteDeivce(final DeviceListAdapter adapter, final String deviceId) {
        // On success the list is reloaded through updateDevicesList with a null swipe layout, so
        // no refresh spinner is touched. On failure, a toast is shown and the list stays as it is.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    updateDevicesList(adapter, null);
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_login_error) + msg.obj);
                }
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    AppContext ac = (AppContext) getApplication();
                    // A successful unbind sends what 1 with no obj, because the handler only needs
                    // to know that the call returned.
                    ac.unbindDevice(deviceId);
                    msg.what = 1;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);
                        startActivity(toLogin);
                    }
                    e.printStackTrace();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void updatePicList(PicListAdapter lvPicAdapter) {
        // Runs synchronously on the calling thread: a fresh DBManager is opened per call, queried,
        // and closed once the adapter has its items.
        DBManager db = new DBManager(this);
        lvPicAdapter.setItems(db.queryPics());
        db.closeDB();
    }

    @Override
    public void updateVidList(VidListAdapter lvVidAdapter) {
        // Same open, query and close sequence as updatePicList, reading the saved videos instead
        // of screenshots.
        DBManager db = new DBManager(this);
        lvVidAdapter.setItems(db.queryVids());
        db.closeDB();
    }

    @Override
    public void deletePic(PicListAdapter picListAdapter,Long picId,String filePath) {
        // The database row goes first, then the file. Reloading the list from the database drops
        // the entry even if the file stays on disk.
        DBManager db = new DBManager(this);
        db.deletePic(picId);
        db.closeDB();
        try {
            File f = new File(filePath);
            // File.delete reports a missing file by returning false, and a null path throws inside
            // the try; either way the outcome is ignored and the success toast follows.
            f.delete();
        }catch (Exception ex){
        }
        Toast.makeText(MenuActivity.this, "删除截图成功", Toast.LENGTH_SHORT).show();
        updatePicList(picListAdapter);
    }

    @Override
    public void deleteVid(VidListAdapter vidListAdapter,Long vidId,String filePath) {
        // Mirrors deletePic for videos: the row is removed, the file deletion is attempted, a
        // toast is shown and the list is reloaded from the database.
        DBManager db = new DBManager(this);
        db.deleteVid(vidId);
        db.closeDB();
        try {
            File f = new File(filePath);
            f.delete();
        }catch (Exception ex){}
        Toast.makeText(MenuActivity.this, "删除视频成功", Toast.LENGTH_SHORT).show();
        updateVidList(vidListAdapter);
    }

    @Override
    public void toEditDeviceActivity(String deviceId, String deviceName) {
        Intent intent = new Intent(this, EditDeviceActivity.class); //开启设备编辑
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceName", deviceName);
        // Uses request code 0, so a RESULT_OK return from the edit screen reloads the device lists
        // through onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    public void updateDevicesSquareGrid(final SquareDeviceGridAdapter adapter, final SwipeRefreshLayout swipeLayout) {
        // The square grid is filled through setDevices rather than setItems.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    List<Device> devices = (List<Device>) msg.obj;
                    adapter.setDevices(devices);
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_login_error) + msg.obj);
                }
                if (swipeLayout != null)
                    swipeLayout.setRefreshing(false);
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    // Unlike the other device loaders, no updateDevices call comes first; the
                    // square list is only queried.
                    AppContext ac = (AppContext) getApplication();

                    //查询设备
                    List<Device> devices = ac.getDeviceSquare();

                    msg.what = 1;
                    msg.obj = devices;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);
                        startActivity(toLogin);
                    }
                    e.printStackTrace();

                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Repeats updateDevicesGrid step for step, updating then querying all devices. It is not one
     * of the callback overrides, so only direct callers reach it.
     */
    public void updateDevicesGrid2(final DeviceGridAdapter adapter,final SwipeRefreshLayout swipeLayout) {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    List<Device> devices = (List<Device>) msg.obj;
                    adapter.setItems(devices);
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_login_error) + msg.obj);
                }
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    AppContext ac = (AppContext) getApplication();
                    //更新设备
                    ac.updateDevices();
                    //查询设备
                    List<Device> devices = ac.getAllDevices();

                    msg.what = 1;
                    msg.obj = devices;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);

                        startActivity(toLogin);
                    }
                    e.printStackTrace();

                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }


    @Override
    public void shareDevice(final DeviceListAdapter adapter, final String deviceId) {
        // Success and failure each toast a fixed string, so msg.obj and the difference between
        // what 0 and -1 don't reach the user here.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_share_device_success));
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_share_device_error));
                }
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    AppContext ac = (AppContext) getApplication();
                    //分享到设备广场
                    ac.shareToDeviceSquare(deviceId,null,"square");

                    msg.what = 1;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);

                        startActivity(toLogin);
                    }
                    e.printStackTrace();

                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }


    @Override
    public void shareDevicePersonal(final ShareDeviceRequestDto shareRequestDto) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_share_device_success));
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_share_device_error));
                }
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    AppContext ac = (AppContext) getApplication();
                    //分享给个人
                    ac.shareDeviceToPersonal(shareRequestDto);

                    msg.what = 1;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);

                        startActivity(toLogin);
                    }
                    e.printStackTrace();

                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }


    @Override
    public void cancelShareDevice(final DeviceListAdapter adapter, final String deviceId) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_cancle_share_device_success));
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_cancle_share_device_error));
                }
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    AppContext ac = (AppContext) getApplication();
                    //取消分享到设备广场
                    ac.cancelDeviceShared(deviceId,null,"square");

                    msg.what = 1;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);

                        startActivity(toLogin);
                    }
                    e.printStackTrace();

                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }


    @Override
    public void updateSharePersonalList(final SharePersonalListAdapter adapter) {
        // No swipe layout is involved, so only the progress dialog marks the load.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    List<GetDevicesResponseDto> deviceDtos = (List<GetDevicesResponseDto>) msg.obj;
                    adapter.setItems(deviceDtos);
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_login_error) + msg.obj);
                }
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    AppContext ac = (AppContext) getApplication();
                    GetDeviceShareRequestDto param = new GetDeviceShareRequestDto();
                    // Two calls run in sequence. me() supplies the owner's phone for the query,
                    // and if it throws, the share list is never requested.
                    UserDto user = ac.me();
                    param.setOwnerMobile(user.getPhone());

                    List<GetDevicesResponseDto> deviceDtos = ac.getDeviceSharePersonal(param);
                    msg.what = 1;
                    msg.obj = deviceDtos;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);
                        startActivity(toLogin);
                    }
                    e.printStackTrace();

                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void updateShareSquareList(final ShareSquareListAdapter adapter) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    List<GetDevicesResponseDto> deviceDtos = (List<GetDevicesResponseDto>) msg.obj;
                    adapter.setItems(deviceDtos);
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_login_error) + msg.obj);
                }
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    AppContext ac = (AppContext) getApplication();
                    GetDeviceShareRequestDto param = new GetDeviceShareRequestDto();
                    // Same two-step lookup as updateSharePersonalList, but the query asks for the
                    // square shares of the current user's phone.
                    UserDto user = ac.me();
                    param.setOwnerMobile(user.getPhone());

                    List<GetDevicesResponseDto> deviceDtos = ac.getDeviceShareSquare(param);
                    msg.what = 1;
                    msg.obj = deviceDtos;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);
                        startActivity(toLogin);
                    }
                    e.printStackTrace();

                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void deleteSharePersonal(final SharePersonalListAdapter adapter,final String deviceId,final String toUserMobile) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    UIHelper.ToastMessage(MenuActivity.this, "删除分享成功");
                    // After a successful delete, the personal list is reloaded, which shows and
                    // dismisses its own progress dialog.
                    updateSharePersonalList(adapter);
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_login_error) + msg.obj);
                }
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    // Cancels one personal share, identified by both the device and the
                    // recipient's mobile, with the type "personal".
                    AppContext ac = (AppContext) getApplication();
                    //取消分享到个人分享
                    ac.cancelDeviceShared(deviceId, toUserMobile, "personal");
                    msg.what = 1;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);
                        startActivity(toLogin);
                    }
                    e.printStackTrace();

                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }   


    @Override
    public void deleteShareSquare(final ShareSquareListAdapter adapter,final String deviceId,final String toUserMobile) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    UIHelper.ToastMessage(MenuActivity.this, "删除分享成功");
                    // After a successful delete, the square list is reloaded in the same way as
                    // the personal list.
                    updateShareSquareList(adapter);
                } else {
                    UIHelper.ToastMessage(MenuActivity.this, getString(R.string.msg_login_error) + msg.obj);
                }
                dismissProgressDialog();
            }
        };

        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();

                try {
                    // Unlike cancelShareDevice, this passes the row's toUserMobile rather than
                    // null along with the type "square".
                    AppContext ac = (AppContext) getApplication();
                    //取消分享到设备广场
                    ac.cancelDeviceShared(deviceId, toUserMobile, "square");
                    msg.what = 1;

                } catch (AppException e) {
                    if (e.isNeedLoginExceptionn()) {
                        Intent toLogin = new Intent(MenuActivity.this,
                                LoginActivity.class);
                        startActivity(toLogin);
                    }
                    e.printStackTrace();

                    msg.what = 0;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.app_run_code_error);
                }
                handler.sendMessage(msg);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }    
}
