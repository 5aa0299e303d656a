/*
 * Keeps the game's saved settings, sound playback, first-run date records and the consent and
 * privacy dialogs in one object. Most state lives in the SharedPreferences file named by
 * MainUI.StrPublishID, and most methods reach the activity through the static MainUI.uiinstance,
 * which must be set before they are called. loadSettings restores the fields and, while "ysxy" is
 * false, opens showPolicyDialog; that dialog's buttons and links call back into this object as its
 * PrivacyDialogListener, which records the answer and then either starts the MiCommplatform login
 * after a delay or ends the process. loadSounds must finish before playSound or playSoundById play
 * anything. showPrivacyDialog decides whether to show itself from the first-run date saved by
 * saveFirstDay, and starts fetchProtocol, whose background callbacks report back through MainUI's
 * yxzcmHandler.
 */
package com.lemon.publish;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myapplication.MMUApplication;
import com.selnerio.play.majiang.MainUI;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.uuapps.ad.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import permissiondialog.PrivacyDialogs.PrivacyDialogListener;
import permissiondialog.RuleActivity;
import permissiondialog.dialog.PermissionDialog;

public class GameController implements PrivacyDialogListener {
	/**
	 * Voice choice per seat, indexed 0 to 3 and saved under "DownSex", "RightSex", "UpSex" and
	 * "LeftSex"; a value of 0 makes playSound use the second voice set, and loadSettings defaults
	 * seats 0 and 2 to 1 and seats 1 and 3 to 0.
	 */
	public int[] seatSexes = new int[4];
	/**
	 * Saved under a key picked by locale: "bNumOpenedZN" (default 0) when the device country is
	 * CN, otherwise "bNumOpenedUS" (default 1); loadSettings and saveSettings make the same test,
	 * so a change of country switches to the other counter.
	 */
	public int openedCount;
	/**
	 * Saved as "bdianpao", default 1.
	 */
	public int dianPaoMode;
	/**
	 * Saved as "SoundOpened"; any value above 0 lets playSound and playSoundById play, 0 or below
	 * silences both.
	 */
	public int soundEnabled;
	/**
	 * Saved as "iBgIndex", default 0; loadSettings sets it at random in the range 0 to 3 the first
	 * time cardViewIndex is unset.
	 */
	public int backgroundIndex;
	/**
	 * Kept as a string in the default shared preferences, not in the StrPublishID file; -1 means
	 * no choice yet and makes loadSettings pick one from the screen height.
	 */
	public int cardViewIndex;
	/**
	 * Whether the table shows its ad area; refreshAd applies it.
	 */
	public boolean adEnabled = true;
	/**
	 * Shared by showPolicyDialog and showPrivacyDialog, each of which replaces it; onAgree,
	 * onDisagree and the checkbox listeners cancel whichever dialog was built last.
	 */
	public Dialog dialog;
	public TextView cancelText;
	public TextView okText;
	public TextView contentText;
	public TextView hideText;
	public Button confirmButton;
	public LinearLayout agreeTipLayout;
	public LinearLayout agreeLayout;
	public CheckBox agreeCheckBox;
	/**
	 * Read from "fistopen" in showPolicyDialog, with true as the default when nothing is stored.
	 */
	Boolean firstOpen;
	public View viewLine;
	public SoundPool soundPool;
	/**
	 * Maps keys 1 to 80 to the ids SoundPool.load returned; null until loadSounds runs.
	 */
	private HashMap<Integer, Integer> soundIds;
	/**
	 * Rises by one per loading step in loadSounds; soundTotalCount starts at 10 and is reset to 77
	 * there.
	 */
	public int soundLoadedCount = 0;
	public int soundTotalCount = 10;
	/**
	 * Set only at the end of loadSounds; until then both play methods return without playing.
	 */
	boolean soundsLoaded = false;
	final int pageSize = 7;
	final boolean enabled = true;
    /**
     * Copy of the "ysxy" preference, refreshed by loadSettings, showPrivacyDialog and the
     * fetchProtocol response.
     */
    public boolean agreed=false;
    /**
     * Passed by loadSettings as text_head to showPolicyDialog, which turns its first 《…》 title and
     * the title ending at the last 》 into links, so any edit must keep both bracketed titles.
     */
    public String policyText = "欢迎使用全番单机麻将游戏，本游戏适用于18+年龄使用，如果您已满18+，请您仔细查看\n" +
            "•此游戏采取单机AI模式，严禁任何形式赌博或辅助赌博等违法行为\n" +
            "•《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储个人信息的情况，以及您所享有的相关权利。\n\n"+
            "•为了向您提供游戏数据文件生成存储、用户登录功能服务，我们需要使用您的一些存储权限，获取设备信息权限及信息。\n\n"+
            "•我们会采用业界领先的安全技术保护好您的个人信息。\n\n"+
            "您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。\n\n"+
            "如您同意，请点击“同意”开始接受我们的服务。";

	/**
	 * Builds and shows the consent dialog and wires its links and buttons to listener. With
	 * cancelable false, as loadSettings passes, back presses and outside taps can't close it and
	 * the tip row replaces the checkbox row. text_head must hold at least one 《 and one 》: without
	 * them indexOf returns -1 and setSpan throws.
	 */
	public void showPolicyDialog(boolean cancelable, Context context, String str_title, String text_head, int colorId, PrivacyDialogListener listener) {
		// Only read into firstOpen here; onAgree and onDisagree write the same key into the
		// StrPublishID file.
		firstOpen = context.getSharedPreferences("com.lemon.play.supertractor.mi", Context.MODE_PRIVATE).getBoolean("fistopen", true);
		dialog = new Dialog(context, R.style.POLICY_DIALOG);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        dialog.setContentView(R.layout.layout_rule);
        // The dialog takes 70% of the screen in each direction, for example 756 by 1344 pixels on
        // a 1080 by 1920 screen.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int dialogWidth = dm.widthPixels;
        final int dialogHeight = dm.heightPixels;

        //自定义实现对话框大小
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (dialogWidth * 0.7);
        p.height = (int) (dialogHeight * 0.7);
        dialog.getWindow().setAttributes(p);
        dialog.show();

        final TextView positiveBtn = dialog.findViewById(net.uuapps.play.majiang.all.mi.R.id.tv_ok);
        final TextView negativeBtn = dialog.findViewById(net.uuapps.play.majiang.all.mi.R.id.tv_cancel);
        final TextView titleText = dialog.findViewById(R.id.tv_title);
        final TextView contentText = dialog.findViewById(net.uuapps.play.majiang.all.mi.R.id.tv_text);
        titleText.setText(str_title);
		agreeLayout=dialog.findViewById(net.uuapps.play.majiang.all.mi.R.id.yszc_tongyi);
		agreeTipLayout=dialog.findViewById(net.uuapps.play.majiang.all.mi.R.id.yszc_tongyitishi);
		agreeCheckBox=dialog.findViewById(net.uuapps.play.majiang.all.mi.R.id.yszccheckBox);
		if(cancelable){
			agreeLayout.setVisibility(View.VISIBLE);
			agreeTipLayout.setVisibility(View.GONE);
		}
		else {
			agreeLayout.setVisibility(View.GONE);
			agreeTipLayout.setVisibility(View.VISIBLE);
		}
        // The first link runs from the first 《 through the first 》 inclusive: for "a《b》c" start is
        // 1 and end is 4, covering 《b》.
        int end = text_head.indexOf("》") + 1;
        int start = text_head.indexOf("《");
        // Searches after the first 《 for a second title; -1 when there is only one, which skips
        // the privacy link below.
        int start_p = text_head.indexOf("《", start + 1);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text_head);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onOpenUserAgreement();
                }
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// AbsoluteSizeSpan with a plain int sets the size in pixels, not scaled units.
		ssb.setSpan(new AbsoluteSizeSpan(70), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(ssb);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on ClickableSpan text to onClick; without it the
        // titles render but do nothing.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
		// Set again after the colour span was added, so the shown text carries all three spans on
		// the first title.
		contentText.setText(ssb);
        //判断是否存在隐私协议

        if (start_p != -1) {
            ClickableSpan privateclick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onOpenPrivacyPolicy();
                    }
                }
            };
			// The second link runs from the second 《 to the last 》, so with two titles it covers
			// exactly the second one.
			ssb.setSpan(new AbsoluteSizeSpan(70), start_p, text_head.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(privateclick, start_p, text_head.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentText.setText(ssb);
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), start_p, text_head.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
			contentText.setText(ssb);
        }

        // Dismisses before calling the listener; with this object as listener, onAgree then stores
        // consent and starts the delayed SDK calls.
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onAgree();
                    }
            }
        });

        // With this object as listener, onDisagree ends the process right after the dismiss.
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });

		// Only reachable when cancelable is true, since the row is hidden otherwise; checking
		// stores "ysxy" true, unchecking stores both "ysxy" and "ysxyQX" false, and either way the
		// dialog closes.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					SharedPreferences settingsx = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
					SharedPreferences.Editor editorx = settingsx.edit();
					editorx.putBoolean("ysxy", true);
					editorx.commit();
					dialog.cancel();
				} else {
					SharedPreferences settingsx = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
					SharedPreferences.Editor editorx = settingsx.edit();
					editorx.putBoolean("ysxy", false);
					editorx.putBoolean("ysxyQX", false);
					editorx.commit();
					dialog.cancel();
				}
			}
		});
	}
	@Override
	public void onAgree() {
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ysxy", true);
		editor.putBoolean("fistopen",true);
		editor.commit();
		dialog.cancel();

		// A Handler on the main looper makes the delayed calls run on the UI thread whatever
		// thread onAgree was called on.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MMUApplication.getInstance().onCreate();
				MiCommplatform.getInstance().onUserAgreed(MainUI.uiinstance);
				MiCommplatform.getInstance().miLogin(MainUI.uiinstance,MainUI.uiinstance);
			}
		}, 2000);
	}
	@Override
	public void onDisagree() {
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ysxy", false);
		editor.putBoolean("fistopen",true);
		editor.commit();
		dialog.cancel();
		MainUI.uiinstance.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	@Override
	public void onAgreeCheckChanged(boolean isChecked) {

	}

	@Override
	public void onOpenUserAgreement() {
		Intent intent=new Intent(MainUI.uiinstance, RuleActivity.class);
		intent.putExtra("privateRule",false);
		intent.putExtra("url","http://www.publisher.example/update/Protocolm/muserRules.html");
		MainUI.uiinstance.startActivity(intent);
	}

	@Override
	public void onOpenPrivacyPolicy() {
	    Intent intent=new Intent(MainUI.uiinstance, RuleActivity.class);
	    intent.putExtra("privateRule",true);
	    intent.putExtra("url","http://www.publisher.example/update/Protocolm/privateRulemajiangall.html");
	    MainUI.uiinstance.startActivity(intent);
	}
	/**
	 * Stores the app's first signing certificate in MainUI.m_playid and builds a warning dialog
	 * with an OK button that does nothing, kept in MainUI.m_dialog; this method does not show it,
	 * and cnt is not read.
	 */
	public void checkSignature(int cnt) {
		try {
			PackageInfo packageInfo = MainUI.uiinstance.getPackageManager().getPackageInfo(MainUI.uiinstance.getPackageName(), PackageManager.GET_SIGNATURES);
			MainUI.uiinstance.m_playid = packageInfo.signatures[0];
			MainUI.uiinstance.m_dialog=new AlertDialog.Builder(MainUI.uiinstance)
					.setTitle(net.uuapps.play.majiang.all.mi.R.string.Seriouswarning).setNegativeButton(net.uuapps.play.majiang.all.mi.R.string.queding, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setMessage("Error！").create();

		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, m_playid and m_dialog are left as they were and only
			// the stack trace is printed.
			e.printStackTrace();
		}
	}
	/**
	 * Returns true on the very first call, after saving today's date, and on later calls only
	 * while the date is the same calendar day as that saved one; the saved date is never
	 * overwritten here, so every later day gives false.
	 */
	public boolean isFirstOpenToday() {
		String strFrom = MainUI.StrPublishID;
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(strFrom, Context.MODE_PRIVATE);
		// getInt defaults to 0, so a stored year of 0 means no first day was ever saved.
		if (settings.getInt("FirstYear", 0) == 0) {
			saveFirstDay();
			return true;
		}
		int firstyear = settings.getInt("FirstYear", 0);
		int firstmonth = settings.getInt("FirstMonth", 0);
		int firstday = settings.getInt("FirstDay", 0);
		Calendar cal = Calendar.getInstance();
		int nYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January becomes 1; saveFirstDay adds the same 1, so
		// stored and current months compare like for like.
		int nMonth = cal.get(Calendar.MONTH) + 1;
		int nDay = cal.get(Calendar.DAY_OF_MONTH);
		Log.v("onCreate", "datecompare:" + firstyear + "," + nYear + "," + firstmonth + "," + nMonth + "," + firstday + "," + nDay);
		// Any single field differing means another day, so the same month and day in a later year
		// still gives false.
		if (firstyear != nYear || firstmonth != nMonth || firstday != nDay) {
			return false;
		}
		return true;
	}
	/**
	 * Same logic as isFirstOpenToday but on the keys "FirstGGYear", "FirstGGMonth" and
	 * "FirstGGDay" written by saveFirstGgDay, so the two first-day records never affect each
	 * other.
	 */
	public boolean isGgFirstToday() {
		String strFrom = MainUI.StrPublishID;
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(strFrom, Context.MODE_PRIVATE);
		if (settings.getInt("FirstGGYear", 0) == 0) {
			saveFirstGgDay();
			return true;
		}
		int firstyear = settings.getInt("FirstGGYear", 0);
		int firstmonth = settings.getInt("FirstGGMonth", 0);
		int firstday = settings.getInt("FirstGGDay", 0);
		Calendar cal = Calendar.getInstance();
		int nYear = cal.get(Calendar.YEAR);
		int nMonth = cal.get(Calendar.MONTH) + 1;
		int nDay = cal.get(Calendar.DAY_OF_MONTH);
		Log.v("onCreate", "datecompare:" + firstyear + "," + nYear + "," + firstmonth + "," + nMonth + "," + firstday + "," + nDay);
		if (firstyear != nYear || firstmonth != nMonth || firstday != nDay) {
			return false;
		}
		return true;
	}
	/**
	 * The ad service is not part of this build: the table shows a placeholder ad area while
	 * adEnabled is set.
	 */
	public void refreshAd() {
		// MainUI's current layout must contain ad_area; otherwise findViewById returns null and
		// setVisibility throws.
		MainUI.uiinstance.findViewById(net.uuapps.play.majiang.all.mi.R.id.ad_area)
				.setVisibility(adEnabled ? View.VISIBLE : View.GONE);
	}
	public String getSoftUpdate() {
		String strFrom = MainUI.StrPublishID;
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(strFrom, Context.MODE_PRIVATE);
		// Gives "" until saveSoftUpdate has stored a path.
		return settings.getString("softupdate", "");
	}
	/**
	 * Builds a new SoundPool and key map on every call and queues every sound resource into it.
	 * SoundPool.load decodes in the background, so a sound can still be unready when soundsLoaded
	 * turns true, and playing it then gives silence.
	 */
	public void loadSounds() {
		soundLoadedCount = 0;
		soundTotalCount = 77;
		// At most four sounds play at once; when a fifth starts, SoundPool stops one of the
		// running streams to make room.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap<Integer, Integer>();
		// Keys 1 to 38 hold one voice set: three runs of nine numbered resources (w, t, b), seven
		// single ones, then four more; keys 39 to 76 repeat that order with the g-prefixed
		// resources, which is the set playSound's +38 offset reaches.
		soundIds.put(1, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.w1, 1));
		soundLoadedCount++;

		// Called after each increase, so MainUI sees soundLoadedCount rise step by step from 1 to
		// 77.
		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(2, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.w2, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(3, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.w3, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(4, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.w4, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(5, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.w5, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(6, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.w6, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(7, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.w7, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(8, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.w8, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(9, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.w9, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(10, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.t1, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(11, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.t2, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(12, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.t3, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(13, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.t4, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(14, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.t5, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(15, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.t6, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(16, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.t7, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(17, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.t8, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(18, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.t9, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(19, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.b1, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(20, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.b2, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(21, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.b3, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(22, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.b4, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(23, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.b5, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(24, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.b6, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(25, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.b7, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(26, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.b8, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(27, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.b9, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(28, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.df, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(29, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.nf, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(30, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.xf, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(31, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.bf, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(32, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.zhong, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(33, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.fa, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(34, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.bai, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(35, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.eat, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(36, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.peng, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(37, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gang, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(38, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.hu, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(39, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gw1, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(40, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gw2, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(41, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gw3, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(42, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gw4, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(43, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gw5, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(44, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gw6, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(45, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gw7, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(46, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gw8, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(47, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gw9, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(48, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gt1, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(49, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gt2, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(50, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gt3, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(51, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gt4, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(52, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gt5, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(53, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gt6, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(54, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gt7, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(55, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gt8, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(56, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gt9, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(57, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gb1, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(58, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gb2, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(59, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gb3, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(60, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gb4, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(61, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gb5, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(62, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gb6, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(63, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gb7, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(64, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gb8, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(65, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gb9, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(66, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gdf, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(67, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gnf, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(68, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gxf, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(69, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gbf, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(70, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gzhong, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(71, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gfa, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(72, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gbai, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(73, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.geat, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(74, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gpeng, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(75, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.ggang, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		soundIds.put(76, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.ghu, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		// Keys 77 to 80 load four sounds under a single increment, which is why soundLoadedCount
		// ends at 77, equal to soundTotalCount.
		soundIds.put(77, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.sel, 1));
		soundIds.put(78, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.sezi, 1));
		soundIds.put(79, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.gamewin, 1));
		soundIds.put(80, soundPool.load(MainUI.uiinstance, net.uuapps.play.majiang.all.mi.R.raw.chutop, 1));
		soundLoadedCount++;

		MainUI.uiinstance.RefreshViewPos();
		// Set only once every load is queued, opening the gate in playSound and playSoundById.
		soundsLoaded = true;
	}
	/**
	 * True on any day other than the saved first-run day; on the very first call isFirstOpenToday
	 * saves today and returns true, so this returns false.
	 */
	public boolean isNewDay() {
		return !(isFirstOpenToday());
	}
	/**
	 * Restores all fields from preferences, fills in a card view and background the first time
	 * none is stored, and opens the consent dialog while "ysxy" is false.
	 */
	public void loadSettings() {
		String strFrom = MainUI.StrPublishID;
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(strFrom, Context.MODE_PRIVATE);
		Locale l = MainUI.uiinstance.getResources().getConfiguration().locale;
		// Compared as a country code, so any CN-region locale reads the "ZN" counter and every
		// other region reads the "US" one.
		if (l.getCountry().equals("CN")) {
			openedCount = settings.getInt("bNumOpenedZN", 0);
		} else {
			 openedCount = settings.getInt("bNumOpenedUS", 1);
		}

		dianPaoMode = settings.getInt("bdianpao", 1);
		soundEnabled = settings.getInt("SoundOpened", 1);
		seatSexes[0] = settings.getInt("DownSex", 1);
		seatSexes[1] = settings.getInt("RightSex", 0);
		seatSexes[2] = settings.getInt("UpSex", 1);
		seatSexes[3] = settings.getInt("LeftSex", 0);

		backgroundIndex = settings.getInt("iBgIndex", 0);
		// Stored as text; saveSettings always writes a decimal string, so parseInt succeeds, and
		// "-1" is the default when nothing is stored.
		cardViewIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MainUI.uiinstance).getString("iViewCardIndex", "-1"));

		// Runs only while no card view is stored and MainUI.isfirst is false.
		if ((cardViewIndex == -1) && !MainUI.isfirst) {
			// Math.random is in [0, 1), so times 4 and truncated it gives 0 to 3, for example 0.81
			// gives 3.24 and so 3.
			backgroundIndex = (int) (Math.random() * 4);
			// Picked from MainUI.m_H: 720 or more gives 2, 481 to 719 gives 1, and 480 or less
			// gives 0, so m_H 600 gives 1.
			if (MainUI.uiinstance.m_H >=720) {
				cardViewIndex = 2;
			} else if (MainUI.uiinstance.m_H > 480) {
				cardViewIndex = 1;
			} else {
				cardViewIndex = 0;
			}
			// Saves the pick so that cardViewIndex is no longer -1 and this branch does not run on
			// later loads.
			saveSettings();
		}

		agreed = settings.getBoolean("ysxy", false);
		if(!agreed){
			// agreed is false here, so it is passed as cancelable: the dialog can't be dismissed
			// and shows the tip row instead of the checkbox.
			showPolicyDialog(agreed,MainUI.uiinstance,"用户协议和隐私政策概要",policyText,R.color.link,this);
		}
	}
	/**
	 * index is a seat from 0 to 3 into seatSexes; any other value throws. The final value goes to
	 * SoundPool.play as the sound id, so for a seat with sex 0, sound 36 becomes 74.
	 */
	public void playSound(int index, int sound) {
		if (soundEnabled > 0) {
			if (!soundsLoaded) {
				return;
			}
			// seats with sex 0 use the second voice set, whose ids are offset by 38
			if ((sound >= 0) && (sound <= 38) && (seatSexes[index] == 0)) {
				// The test includes 0, which becomes 38; values above 38 are played unchanged.
				sound += 38;
			}
			// Full volume on both channels, priority 0, no loop and normal playback rate.
			soundPool.play(sound, 1, 1, 0, 0, 1);
		}
	}
	/**
	 * Plays id as given, with no per-seat offset, under the same sound switch and loading gate as
	 * playSound.
	 */
	public void playSoundById(int id) {
		if (soundEnabled > 0) {
			if (!soundsLoaded) {
				return;
			}
			soundPool.play(id, 1, 1, 0, 0, 1);
		}
	}
	/**
	 * Overwrites the first-open date with today; isFirstOpenToday only calls it when no date is
	 * stored, and showPrivacyDialog reads the same three keys.
	 */
	public void saveFirstDay() {
		Log.v("Main", "SaveFirstDay");
		String strFrom = MainUI.StrPublishID;
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(strFrom, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Calendar cal = Calendar.getInstance();
		int nYear = cal.get(Calendar.YEAR);
		int nMonth = cal.get(Calendar.MONTH) + 1;
		int nDay = cal.get(Calendar.DAY_OF_MONTH);
		editor.putInt("FirstYear", nYear);
		editor.putInt("FirstMonth", nMonth);
		editor.putInt("FirstDay", nDay);
		editor.commit();
	}
	/**
	 * Same as saveFirstDay but on the separate "FirstGG" keys read by isGgFirstToday.
	 */
	public void saveFirstGgDay() {
		Log.v("Main", "SaveFirstGGDay");
		String strFrom =  MainUI.StrPublishID;
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(strFrom, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Calendar cal = Calendar.getInstance();
		int nYear = cal.get(Calendar.YEAR);
		int nMonth = cal.get(Calendar.MONTH) + 1;
		int nDay = cal.get(Calendar.DAY_OF_MONTH);
		editor.putInt("FirstGGYear", nYear);
		editor.putInt("FirstGGMonth", nMonth);
		editor.putInt("FirstGGDay", nDay);
		editor.commit();
	}
	/**
	 * Writes cardViewIndex to the default preferences as a string and every other setting to the
	 * StrPublishID file, with a separate synchronous commit for each.
	 */
	public void saveSettings() {

		String strFrom = MainUI.StrPublishID;
		SharedPreferences.Editor editor1 = PreferenceManager.getDefaultSharedPreferences(MainUI.uiinstance).edit();
		// Concatenation turns the int into a decimal string, e.g. 2 becomes "2", which
		// loadSettings parses back.
		editor1.putString("iViewCardIndex", "" + cardViewIndex);
		editor1.commit();
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(strFrom, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Locale l = MainUI.uiinstance.getResources().getConfiguration().locale;
		if (l.getCountry().equals("CN")) {
			editor.putInt("bNumOpenedZN", openedCount);
		} else {
			editor.putInt("bNumOpenedUS", openedCount);
		}
		editor.putInt("bdianpao", dianPaoMode);
		editor.putInt("SoundOpened", soundEnabled);
		editor.putInt("DownSex", seatSexes[0]);
		editor.putInt("RightSex", seatSexes[1]);
		editor.putInt("UpSex", seatSexes[2]);
		editor.putInt("LeftSex", seatSexes[3]);
		editor.putInt("iBgIndex", backgroundIndex);
		editor.commit();
	}
	/**
	 * Stores strPath under "softupdate" for getSoftUpdate; a null path makes getString return null
	 * rather than the "" default.
	 */
	public void saveSoftUpdate(String strPath) {
		String strFrom = MainUI.StrPublishID;
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(strFrom, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("softupdate", strPath);
		editor.commit();
	}
	/**
	 * On API 23 and above always asks for runtime permissions; below that, shows PermissionDialog
	 * only when android6 is false, so the flag has no effect on newer systems.
	 */
	public void checkPermissions(boolean android6) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            requestPermissions();
        }else {
            if (!android6) {
                final PermissionDialog mPermissionDialog = new PermissionDialog(MainUI.uiinstance);
                // The only result kept is "ysxyQX": false when the user allows, true when they
                // deny.
                mPermissionDialog.setChoiceListener(new PermissionDialog.PermissionChoiceListener() {
                    @Override
                    public void onAllow() {
                        SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("ysxyQX", false);
                        editor.commit();
                    }

                    @Override
                    public void onDeny() {
                        SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("ysxyQX", true);
                        editor.commit();
                    }
                });
                mPermissionDialog.show();
            }
        }
	}
	/**
	 * 动态权限申请
	 */
	private void requestPermissions() {
		// RxPermissions asks for all five permissions in one request and emits one Boolean that is
		// true only if every one was granted; the callbacks below ignore that result, any error
		// and completion, so the call only brings up the system prompts.
		RxPermissions rxPermissions = new RxPermissions(MainUI.uiinstance);
		rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE

		).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// 申请错误
					}
				}, new Action(){
					@Override
					public void run() throws Exception {}
				});
	}


	/**
	 * Builds the privacy dialog from dialog_xieyi_yinsi_style and shows it if the saved first-open
	 * day is on or after a fixed cutoff, or if consent is already stored; it also starts the
	 * background fetch of the protocol text.
	 */
	public void showPrivacyDialog() {
		String strFrom =  MainUI.StrPublishID;
		final View dialogview = LayoutInflater.from(MainUI.uiinstance).inflate(net.uuapps.play.majiang.all.mi.R.layout.dialog_xieyi_yinsi_style,null);
		final TextView titleText=dialogview.findViewById(R.id.tv_title);
		hideText=dialogview.findViewById(R.id.txtHide);
		cancelText=dialogview.findViewById(net.uuapps.play.majiang.all.mi.R.id.tv_cancel);
		okText=dialogview.findViewById(net.uuapps.play.majiang.all.mi.R.id.tv_ok);
		contentText=dialogview.findViewById(net.uuapps.play.majiang.all.mi.R.id.tv_content);
		viewLine=dialogview.findViewById(net.uuapps.play.majiang.all.mi.R.id.tv_viewline);
		confirmButton=dialogview.findViewById(net.uuapps.play.majiang.all.mi.R.id.tv_queding);
		agreeLayout=dialogview.findViewById(net.uuapps.play.majiang.all.mi.R.id.yszc_tongyi);
		agreeCheckBox=dialogview.findViewById(net.uuapps.play.majiang.all.mi.R.id.yszccheckBox);
		// Becomes true only when the saved first day parses and is not before the cutoff.
		boolean big18Date=false;
		SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(strFrom, Context.MODE_PRIVATE);
		// Read before the cutoff check below writes "ysxy", so a user marked as agreed there is
		// not shown the dialog on this call.
		agreed = settings.getBoolean("ysxy", false);
		int firstyear = settings.getInt("FirstYear", 0);
		int firstmonth = settings.getInt("FirstMonth", 0);
		int firstday = settings.getInt("FirstDay", 0);
		String firstyear_=String.valueOf(firstyear);
		String firstmonth_=String.valueOf(firstmonth);
		String firstday_=String.valueOf(firstday);
		// Pads to two digits so the text fits "yyyy-MM-dd", for example month 3 becomes "03" while
		// day 12 stays "12".
		if(firstmonth_.length()==1){
			firstmonth_="0"+firstmonth_;
		}
		if(firstday_.length()==1){
			firstday_="0"+firstday_;
		}
		String firstDayStr=firstyear_+"-"+firstmonth_+"-"+firstday_;

		// a first start before 2020-03-06 counts as already agreed
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Non-lenient parsing rejects out-of-range fields instead of rolling them over; with no
		// saved day the text is "0-00-00", which fails, and the empty catch leaves big18Date
		// false.
		df.setLenient(false);
		try {
			Date dt1 = df.parse(firstDayStr);
			Date dt2 = df.parse("2020-03-06");
			// Both dates are parsed in the same time zone, so comparing their millisecond values
			// orders the days correctly.
			if (dt1.getTime()>=dt2.getTime()) {
				big18Date=true;
			}else if(dt1.getTime()<dt2.getTime()){
				// Stored permanently, so later calls show the dialog through the agreed check.
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("ysxy", true);
				editor.commit();
			}
		} catch (Exception ex) {
		}
		// Starts the asynchronous download; the returned text is not used here, and the result
		// reaches MainUI through its handler.
		fetchProtocol("yszc.txt");
		dialog=new Dialog(MainUI.uiinstance,net.uuapps.play.majiang.all.mi.R.style.custom_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogview);
		// A firstyear of 0 means no day was saved, which keeps the dialog hidden even if parsing
		// had set big18Date.
		if(firstyear!=0&&big18Date==true) {
			dialog.show();
		}
		if(agreed) {
			dialog.show();
		}
		titleText.setText("隐私政策和用户协议");
		// A transparent window background lets the layout's own shape and edges show instead of
		// the default dialog frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		DisplayMetrics dm = MainUI.uiinstance.getResources().getDisplayMetrics();
		final int dialogWidth = dm.widthPixels;
		final int dialogHeight = dm.heightPixels;
		//自定义实现对话框大小
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// 55% of the width and 70% of the height, for example 1056 by 756 pixels on a 1920 by 1080
		// screen.
		p.width = (int) (dialogWidth * 0.55);
		p.height = (int) (dialogHeight*0.7);
		dialog.getWindow().setAttributes(p);
		// Closes without storing anything, so consent stays as it was.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Ends the app without storing a refusal, so the dialog can come back on the next start.
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainUI.uiinstance.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		// Stores consent and closes; unlike onAgree, it starts no SDK calls.
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("ysxy", true);
				editor.commit();
				dialog.cancel();
			}
		});
		// Same as the checkbox in showPolicyDialog except that unchecking leaves "ysxyQX"
		// untouched.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					SharedPreferences settingsx = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
					SharedPreferences.Editor editorx = settingsx.edit();
					editorx.putBoolean("ysxy", true);
					editorx.commit();
					dialog.cancel();
				} else {
					SharedPreferences settingsx = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
					SharedPreferences.Editor editorx = settingsx.edit();
					editorx.putBoolean("ysxy", false);
					editorx.commit();
					dialog.cancel();
				}
			}
		});
	}

	/**
	 * Fills protocolText from the bundled UserProtocol.txt asset; on an IOException protocolText
	 * keeps its earlier value and only the stack trace is printed.
	 */
	public void loadLocalProtocol() {
		try {
			InputStream in = MainUI.uiinstance.getAssets().open("UserProtocol.txt");
			//用户协议
			protocolText = readStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the stream as UTF-8 line by line and joins the lines with "\n" after each, so "a\r\nb"
	 * becomes "a\nb\n" and an empty stream gives "". The caller still owns the stream and must
	 * close it.
	 */
	public static String readStream(InputStream is) {
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(is, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader bufferedReader = new BufferedReader(isr);
		String nextLine;
		StringBuffer sb = new StringBuffer("");
		try {
			while ((nextLine = bufferedReader.readLine()) != null) {
				sb.append(nextLine);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Written by loadLocalProtocol and by the fetchProtocol response on an OkHttp thread, and
	 * returned by fetchProtocol.
	 */
	public String protocolText = "";

	/**
	 * Downloads the protocol text in the background from a fixed address into protocolText,
	 * falling back to the bundled asset on any failure, then posts a message with arg1 set to 2, 3
	 * or 4 to MainUI.yxzcmHandler. fname is not read.
	 */
	public String fetchProtocol(final String fname) {
		String mpath = "http://www.publisher.example/update/Protocolo/Protocolmajiangall.txt";
		OkHttpClient mOkHttpClient = new OkHttpClient();
		final Request request = new Request.Builder().url(mpath).build();
		Call call =  mOkHttpClient.newCall(request);

		// OkHttp runs these callbacks on its own thread, which is why results go back through a
		// Handler message rather than straight to views.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Network errors and timeouts land here: the local copy is loaded and arg1 2 is
				// sent, the same as a non-success status.
				loadLocalProtocol();
				Message msg = new Message();
				msg.arg1 = 2;
				MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// string() reads the whole body and closes it, so this path needs no separate
					// close.
					protocolText = response.body().string();
					String strFrom = MainUI.StrPublishID;
					SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(strFrom, Context.MODE_PRIVATE);
					// Picks arg1 4 when consent is already stored and 3 when it is not.
					agreed = settings.getBoolean("ysxy", false);
					if(agreed) {
						Message msg = new Message();
						msg.arg1 = 4;
						MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 3;
						MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
					}
				}else
				{
					// Closed before the fallback so the unread body does not keep the connection
					// busy.
					response.close();
					loadLocalProtocol();
					Message msg = new Message();
					msg.arg1 = 2;
					MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
				}
			}
		});
		// Returns at once, before any callback runs, so the value is whatever protocolText held
		// beforehand: "" on the first call, or text loaded earlier.
		return protocolText;
	}
	/**
	 * sim卡是否插入
	 */
	public boolean isSimReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
	/**
	 * 判断网络是否可用
	 *
	 * @param context Context对象
	 */
	public boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				//利用自带的网络监测是否可用
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
