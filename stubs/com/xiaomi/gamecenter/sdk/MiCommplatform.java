// Stand-in for the Xiaomi game SDK (sign-in service, not rebuilt): signs in a local account,
// and asks before exit with a plain dialog.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.UUID;

public class MiCommplatform {
    public static final int EXIT_CONFIRMED = 10001;
    public static final int EXIT_CANCELED = 10000;
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private boolean userAgreed;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    /** Answers on the main thread: a local account once the user has agreed, else a failure. */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final boolean agreed = userAgreed;
        // Unlike the Xiaomi SDK, this stub opens no sign-in screen. It answers on the next
        // main-loop turn, using only the flag set by onUserAgreed, and makes up a random session
        // id.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (agreed) {
                    listener.finishLoginProcess(0, new MiAccountInfo(UUID.randomUUID().toString()));
                } else {
                    listener.finishLoginProcess(-1, null);
                }
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT_CONFIRMED);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT_CANCELED);
                    }
                })
                .show();
    }
}
