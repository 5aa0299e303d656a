/*
 * Full-screen preference screen for game options, built from R.xml.optionssichuan with a close
 * button from the settingbutton layout. It reads an int "majiangMode" extra, default 0, which
 * chooses which of two MainUI instances receives ad toggles and, in mode 1, fixes the sound-type
 * summary to Mandarin and closes its picker. Each list preference starts with the label of its
 * stored value as summary, and per-preference listeners rewrite that summary on change; every
 * listener returns true, so the new value is stored.
 */
package com.example.myapplication;

import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lemon.play.majiang.MainUI;

import net.uuapps.play.majiang.all.mi.R;

public class Settings extends PreferenceActivity implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {
    /**
     * Preference keys, assigned in onCreate; they must match the keys declared in optionssichuan.
     */
    String upKey;
    String downKey;
    String rightKey;
    String leftKey;
    String dianpaoKey;
    String voiceKey;
    String soundTypeKey;
    /**
     * Looked up in onCreate; each cast needs the XML entry for that key to be of that preference
     * type.
     */
    ListPreference downPref;
    ListPreference rightPref;
    ListPreference upPref;
    ListPreference leftPref;
    CheckBoxPreference voicePref;
    CheckBoxPreference dianpaoPref;
    ListPreference bgIndexPref;
    ListPreference soundTypePref;
    SwitchPreference preKeyPref;
    CheckBoxPreference adPref;
    /**
     * Same steps as MainActivity.hideSystemUi, using its shared IMMERSIVE_FLAGS.
     */
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(MainActivity.IMMERSIVE_FLAGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            DisplayCutoutHelper.applyCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏虚拟按键，并且全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Replaces the non-sticky flags set just above with the sticky set.
        hideSystemUi();
        // Preferences are added before setContentView; the settingbutton layout must contain a
        // view with id setguanbi for the listener call below.
        addPreferencesFromResource(R.xml.optionssichuan);
        setContentView(R.layout.settingbutton);
        // 设置按钮点击监听器
        Button closeButton = findViewById(R.id.setguanbi);
        // finish closes only this screen and returns to whichever activity started it.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭当前Activity
                finish();
            }
        });
        // Defaults to 0 when the extra is absent; only 0 and 1 change behaviour below, and any
        // other value leaves ads untouched and the sound picker usable.
        int majiangMode = getIntent().getIntExtra("majiangMode", 0);
        System.out.println("majiangMode="+majiangMode);
        voiceKey = "key_options_voice";
        downKey = "key_options_down";
        rightKey = "key_options_right";
        upKey = "key_options_up";
        leftKey = "key_options_left";
        soundTypeKey = "key_options_soundType";
        dianpaoKey = "key_options_dianpao";
        // findPreference returns null for a missing key, so every key here must exist in the XML
        // or the setSummary calls below throw.
        adPref = (CheckBoxPreference) findPreference("pre_keyad");
        dianpaoPref = (CheckBoxPreference) findPreference(dianpaoKey);
        voicePref = (CheckBoxPreference) findPreference(voiceKey);
        downPref = (ListPreference) findPreference(downKey);
        // getEntry gives the display label for the stored value, so the summary shows the current
        // choice when the screen opens.
        downPref.setSummary(downPref.getEntry());
        rightPref = (ListPreference) findPreference(rightKey);
        rightPref.setSummary(rightPref.getEntry());
        upPref = (ListPreference) findPreference(upKey);
        upPref.setSummary(upPref.getEntry());
        leftPref = (ListPreference) findPreference(leftKey);
        leftPref.setSummary(leftPref.getEntry());
        bgIndexPref = (ListPreference) findPreference("iBgIndex");
        bgIndexPref.setSummary(bgIndexPref.getEntry());
        soundTypePref = (ListPreference) findPreference(soundTypeKey);
        soundTypePref.setSummary(soundTypePref.getEntry());
        preKeyPref = (SwitchPreference) findPreference("pre_key");
        // Accepts every change with no side effect, so the switch just saves its new state.
        preKeyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        // Same as above: the box state is saved with nothing else done.
        dianpaoPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        // In mode 1 the summary reads Mandarin (普通话) whatever value is stored.
        if(majiangMode==1)
        {
            soundTypePref.setSummary("普通话");
        }
        // The list dialog is opened before this listener is called, so in mode 1 the picker is
        // dismissed right after it appears.
        soundTypePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(majiangMode==1)
                {
                    soundTypePref.getDialog().dismiss();
                }

                return true;
            }

        });
        soundTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Value "0" shows Mandarin and any other value shows dialect (方言).
                String value = (String)newValue;

                if (value.equals("0")) {
                    soundTypePref.setSummary("普通话");
                } else {
                    soundTypePref.setSummary("方言");
                }

                return true;
            }
        });
        // Accepted and saved with no other effect.
        voicePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });

        adPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is a Boolean for a check box; checked sets adEnabled and calls
                // refreshAd on the Lemon object of the MainUI matching the mode, so that MainUI's
                // static uiinstance must already exist.
                boolean checked=(boolean) newValue;

                if(checked){
                    if(majiangMode==0) {
                        MainUI.uiinstance.Lemon.adEnabled = true;
                        MainUI.uiinstance.Lemon.refreshAd();
                    }
                    if(majiangMode==1) {
                        com.selnerio.play.majiang.MainUI.uiinstance.Lemon.adEnabled = true;
                        com.selnerio.play.majiang.MainUI.uiinstance.Lemon.refreshAd();
                    }
                }else{
                    // Unchecked does the same with adEnabled false; a mode other than 0 or 1 only
                    // saves the box state.
                    if(majiangMode==0) {
                        MainUI.uiinstance.Lemon.adEnabled = false;
                        MainUI.uiinstance.Lemon.refreshAd();
                    }
                    if(majiangMode==1) {
                        com.selnerio.play.majiang.MainUI.uiinstance.Lemon.adEnabled = false;
                        com.selnerio.play.majiang.MainUI.uiinstance.Lemon.refreshAd();
                    }
                }

                return true;
            }
        });

        downPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Maps "0" to girl (女生) and "1" to boy (男生); any other value keeps the previous
                // summary. The right, up and left listeners below use the same mapping.
                String value = (String)newValue;

                if (value.equals("0")) {
                    downPref.setSummary("女生");
                } else if (value.equals("1")) {
                    downPref.setSummary("男生");
                }

                return true;
            }
        });


        rightPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String)newValue;

                if (value.equals("0")) {
                    rightPref.setSummary("女生");
                } else if (value.equals("1")) {
                    rightPref.setSummary("男生");
                }

                return true;
            }
        });

        upPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String)newValue;

                if (value.equals("0")) {
                    upPref.setSummary("女生");
                } else if (value.equals("1")) {
                    upPref.setSummary("男生");
                }

                return true;
            }
        });

        leftPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String)newValue;

                if (value.equals("0")) {
                    leftPref.setSummary("女生");
                } else if (value.equals("1")) {
                    leftPref.setSummary("男生");
                }

                return true;
            }
        });

        bgIndexPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Seven background choices, values "0" through "6", each with its own label; any
                // other value keeps the previous summary.
                String value = (String)newValue;

                if (value.equals("0")) {
                    bgIndexPref.setSummary("蓝布");
                } else if (value.equals("1")) {
                    bgIndexPref.setSummary("淡绿");
                } else if (value.equals("2")) {
                    bgIndexPref.setSummary("树叶绿");
                } else if (value.equals("3")) {
                    bgIndexPref.setSummary("时空蓝");
                } else if (value.equals("4")) {
                    bgIndexPref.setSummary("泡泡绿");
                } else if (value.equals("5")) {
                    bgIndexPref.setSummary("木制");
                } else if (value.equals("6")) {
                    bgIndexPref.setSummary("炫紫");
                }

                return true;
            }
        });


    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The voice key is accepted with no change; for the four direction keys "1" selects the
        // use_boy string and every other value selects use_girl, unlike the anonymous listeners,
        // which leave unknown values unchanged.
        if (preference.getKey().equals(voiceKey)) {

        } else if (preference.getKey().equals(downKey)) {
            if (newValue.toString().compareTo("1") == 0) {
                downPref.setSummary(R.string.use_boy);
            } else {
                downPref.setSummary(R.string.use_girl);
            }
        } else if (preference.getKey().equals(rightKey)) {
            if (newValue.toString().compareTo("1") == 0) {
                rightPref.setSummary(R.string.use_boy);
            } else {
                rightPref.setSummary(R.string.use_girl);
            }
        } else if (preference.getKey().equals(upKey)) {
            if (newValue.toString().compareTo("1") == 0) {
                upPref.setSummary(R.string.use_boy);
            } else {
                upPref.setSummary(R.string.use_girl);
            }
        } else if (preference.getKey().equals(leftKey)) {
            if (newValue.toString().compareTo("1") == 0) {
                leftPref.setSummary(R.string.use_boy);
            } else {
                leftPref.setSummary(R.string.use_girl);
            }
        }
        // Returns true for every key, including one that matches none of the branches, so each
        // change is stored.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Reports every click as handled and does nothing else.
        return true;
    }

}
