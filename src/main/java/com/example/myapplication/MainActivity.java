/*
 * Launch activity that goes full screen and then either shows the privacy-policy dialog or, when
 * consent is already stored, reports consent to MiCommplatform and starts login with itself as the
 * listener. Login results arrive in finishLoginProcess, which posts MSG_* codes to a Handler bound
 * to the main thread. The screen's real size is then measured and handed to the PanelView, whose
 * layout loads resources through the static instance. Back is routed to the SDK's exit flow.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import net.uuapps.play.majiang.all.mi.R;

public class MainActivity extends Activity implements OnLoginProcessListener{

    /**
     * Shared reference that PanelView and the policy dialog use to reach this activity and its
     * privacyDialog.
     */
    public static MainActivity instance;
    private ImageView selectedView = null;
    private static MiAccountInfo accountInfo;
    // Login Result Callback
    public static final int MSG_AGREE = 10000;
    public static final int MSG_START = 20000;
    /**
     * what values posted to uiHandler; finishLoginProcess posts the three login ones.
     */
    public static final int MSG_LOGIN_SUCCESS = 30000;
    public static final int MSG_LOGIN_FAILED = 40000;
    public static final int MSG_LOGIN_BANNED = 70000;
    /** Sticky immersive full screen with no navigation bar, as every screen uses it. */
    public static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private String sessionId;
    public int pendingCount = 0;
    private Button actionButton;
    public static String PREFS_NAME="net.uuapps.play.majiang.all.mi";
    private Handler uiHandler;
    PrivacyDialog privacyDialog;
    boolean loginSuccess = false;

    public MainActivity() {
        // The no-argument Handler binds to the looper of the constructing thread, which is the
        // main thread for an activity, so login callbacks that post here are handled on the UI
        // thread.
        uiHandler = new MainHandler();
    }

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
        }
    }

    /**
     * Clears the tint on the previous selection, tints an ImageView target teal at alpha 150 of
     * 255 and records it, then enables actionButton.
     */
    private void selectView(View selectTarget) {
        if (selectedView != null) {
            selectedView.clearColorFilter();
        }
        if (selectTarget instanceof ImageView) {
            ImageView mImage = (ImageView) selectTarget;
            mImage.setColorFilter(Color.argb(150, 0, 150, 136));
            selectedView = mImage;
        }
        actionButton.setEnabled(true);
    }

    public void hideSystemUi() {
        // IMMERSIVE_FLAGS replaces the current visibility flags rather than adding to them; on
        // Android 9 and later the window attributes are also passed to DisplayCutoutHelper with
        // the short-edges cutout mode.
        getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            DisplayCutoutHelper.applyCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
    }

    @Override
    public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
        // Code 0 stores the account and session id and posts MSG_LOGIN_SUCCESS, -18006 posts
        // MSG_LOGIN_BANNED, and every other code posts MSG_LOGIN_FAILED.
        switch (code) {
            case 0:
                // 登录成功
                accountInfo = miAccountInfo;
                sessionId = miAccountInfo.getSessionId();
                uiHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                loginSuccess = true;
                break;
            case -18006:
                uiHandler.sendEmptyMessage(MSG_LOGIN_BANNED);
                break;
            default:
                uiHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏虚拟按键，并且全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // hideSystemUi overwrites the non-sticky flags set just above with the sticky
        // IMMERSIVE_FLAGS set, so the sticky variant is what stays in effect.
        hideSystemUi();
        // Assigned before setContentView and setupLayout, since setupLayout loads its bitmaps
        // through MainActivity.instance.
        instance  = MainActivity.this;
        setContentView(R.layout.activity_main);
        SharedPreferences spPrefs = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        boolean agreePrivacy = spPrefs.getBoolean("ysxy", false);
        System.out.println("是否同意隐私协议"+agreePrivacy);
        privacyDialog = new PrivacyDialog();
        // Without stored consent only the dialog is shown and login is not started here; with
        // consent, onUserAgreed is called before miLogin.
        if(!agreePrivacy){
            privacyDialog.showPolicyDialog(agreePrivacy,MainActivity.instance,"用户协议和隐私政策概要",privacyDialog.policyText,net.uuapps.ad.R.color.link,privacyDialog);
        }else {
            MiCommplatform.getInstance().onUserAgreed(MainActivity.this);
            MiCommplatform.getInstance().miLogin(MainActivity.this, MainActivity.this);

        }

        // 获取屏幕的真实尺寸
        WindowManager wm = getWindowManager();
        Point size = new Point();
        // getRealSize includes the area the hidden system bars would occupy, so the panel spans
        // the whole physical screen; a 1920x1080 display gives setupLayout(0, 0, 1920, 1080).
        wm.getDefaultDisplay().getRealSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        PanelView mainView = findViewById(R.id.panelview);
        mainView.setupLayout(0, 0, screenWidth, screenHeight);
        // Runs after the consent branch and the layout on every launch, whether or not the dialog
        // was shown.
        privacyDialog.checkPrivacy();
    }



@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        // Back is consumed by returning true, so the default finish does not happen; the process
        // is killed only when the exit listener reports code 10001, and any other code leaves it
        // running.
        MiCommplatform.getInstance().miAppExit(this, new OnExitListner() {
        @Override
        public void onExit(int code) {
        if (code == 10001) {
          android.os.Process.killProcess(android.os.Process.myPid());
        }
        }
        });
        return true;
        }
        return super.onKeyDown(keyCode, event);
        }
}
