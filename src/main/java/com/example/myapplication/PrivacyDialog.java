package com.example.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lemon.publish.GameController;

import net.uuapps.play.majiang.all.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import permissiondialog.RuleActivity;

/**
 * The agreement dialog as the launcher uses it: answers are stored in MainActivity.PREFS_NAME and
 * handed to the SDK with MainActivity, and the links open from MainActivity.
 */
public class PrivacyDialog extends GameController {

    private SharedPreferences prefs() {
        return MainActivity.instance.getSharedPreferences(MainActivity.PREFS_NAME, Activity.MODE_PRIVATE);
    }

    @Override
    public void onAgree() {
        prefs().edit().putBoolean("ysxy", true).commit();
        dialog.cancel();
        MiCommplatform.getInstance().onUserAgreed(MainActivity.instance);
        MiCommplatform.getInstance().miLogin(MainActivity.instance, MainActivity.instance);
    }

    @Override
    public void onDisagree() {
        prefs().edit().putBoolean("ysxy", false).commit();
        dialog.cancel();
        MainActivity.instance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onOpenUserAgreement() {
        openRule(false, "http://www.publisher.example/update/Protocolm/muserRules.html");
    }

    @Override
    public void onOpenPrivacyPolicy() {
        openRule(true, "http://www.publisher.example/update/Protocolm/privateRulemajiangall.html");
    }

    private void openRule(boolean privateRule, String url) {
        Intent intent = new Intent(MainActivity.instance, RuleActivity.class);
        intent.putExtra("privateRule", privateRule);
        intent.putExtra("url", url);
        MainActivity.instance.startActivity(intent);
    }

    /**
     * Press feedback on the start screen; 1 is HapticFeedbackConstants.VIRTUAL_KEY.
     */
    public void playFeedback(int type) {
        MainActivity.instance.findViewById(R.id.panelview).performHapticFeedback(type);
    }

    /**
     * Hands the stored consent to the application.
     */
    public void checkPrivacy() {
        MMUApplication.privacyAgreed = prefs().getBoolean("ysxy", false);
    }
}
