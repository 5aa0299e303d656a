/*
 * Application subclass that publishes itself through a static getInstance and, at startup, reads
 * the stored privacy-consent flag and logs it, logging the SDK-init step only when consent was
 * given. Its static fields hold app credentials and flags shared across the process.
 */
package com.example.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MMUApplication extends Application {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String FAKE_APP_TOKEN = "fake_app_token";

    public static boolean sdkInitialized = false;
    public static boolean privacyAgreed = false;
    public static MiAppInfo appInfo;
    /**
     * Built during field initialisation on the main thread, so it binds to the main looper;
     * returning false lets the Handler's own handleMessage run after this callback.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            System.out.println("开始初始操作");
            return false;
        }
    });




    private static MMUApplication instance;

    public static MMUApplication getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = MMUApplication.this;
        // Same preference file and "ysxy" key that MainActivity reads, so consent stored there is
        // seen here on the next launch; a missing key reads as false.
        SharedPreferences spPrefs = getSharedPreferences("net.uuapps.play.majiang.all.mi", Activity.MODE_PRIVATE);
        boolean agreePrivacy = spPrefs.getBoolean("ysxy", false);
        System.out.println("是否同意隐私协议" + agreePrivacy);
        if (agreePrivacy) {
            System.out.println("初始化sdk");
        }
    }
}
