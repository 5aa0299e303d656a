/*
 * Drives MainActivity from launch through consent, sign-in, the start screen and exit. Each test
 * builds the activity with launch(), which stores it in the inherited launcher field that the
 * other helpers read. Consent lives in the "ysxy" boolean of MainActivity.PREFS_NAME.
 * agreeStored() is called before launch() when a test needs a launch that already has consent.
 * Private members such as uiHandler and sessionId are read by reflection.
 */
package com.example.myapplication;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selnerio.play.majiang.TableTestBase;

import net.uuapps.play.majiang.all.mi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;

import permissiondialog.RuleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends TableTestBase {

    /**
     * Runs create, start and resume through setup(). It overwrites launcher, so each test builds
     * its own activity.
     */
    private MainActivity launch() {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        return launcher;
    }

    /**
     * Reads with a default of false, so a refused consent and a missing key both read false; the
     * disagree test also checks contains() to tell them apart.
     */
    private boolean stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0).getBoolean("ysxy", false);
    }

    private PanelView startScreen() {
        return (PanelView) launcher.findViewById(R.id.panelview);
    }

    @Test
    public void startScreenIsLaidOutWithBackgroundHintAndButtons() {
        launch();
        PanelView start = startScreen();
        // Fixed pixel sizes are expected for the background and the sichuan button. The stand
        // button must start right of the sichuan button's right edge, so the two never overlap.
        assertEquals(1280, start.backgroundBitmap.getWidth());
        assertEquals(start.hintWidth, start.hintBitmap.getWidth());
        assertEquals(160, start.sichuanButton.getWidth());
        assertTrue(start.standButtonX > start.sichuanButtonX + start.sichuanButton.getWidth());
    }

    @Test
    public void firstLaunchAgreeStoresConsentAndSignsIn() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        CharSequence text = ((TextView) dialog.findViewById(R.id.tv_text)).getText();
        // One clickable span per link: the user agreement and the privacy policy.
        assertEquals(2, ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length);
        dialog.findViewById(R.id.tv_ok).performClick();
        // Sign-in is asserted only after idle(100), so the test expects it to finish through
        // posted work rather than inside the click.
        idle(100);
        assertTrue(stored());
        assertFalse(dialog.isShowing());
        assertTrue(launcher.loginSuccess);
    }

    @Test
    public void disagreeStoresRefusalAndEndsTheApp() {
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(stored());
        // The key exists but holds false, so the refusal is stored, not just left unset.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0).contains("ysxy"));
        assertTrue(launcher.isFinishing());
        // The refusal ends the activity and also kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void laterLaunchWithConsentSignsInWithoutDialog() {
        agreeStored();
        // Clears the record of earlier dialogs, so a null latest dialog proves this launch showed
        // none.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        idle(100);
        assertTrue(launcher.loginSuccess);
    }

    @Test
    public void linksOpenUserAgreementAndPrivacyPolicy() {
        launch();
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_text);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Index 0 marks the user-agreement link and index 1 the privacy link. Requiring both at
        // the end proves the two spans open different pages, not the same page twice.
        boolean[] privateRule = new boolean[2];
        for (ClickableSpan link : links) {
            link.onClick(content);
            Intent intent = shadowOf(launcher).getNextStartedActivity();
            assertEquals(RuleActivity.class.getName(), intent.getComponent().getClassName());
            boolean isPrivacy = intent.getBooleanExtra("privateRule", false);
            privateRule[isPrivacy ? 1 : 0] = true;
            // the user agreement link covers 《用户协议》, the privacy link 《隐私政策》
            String label = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            assertEquals(isPrivacy ? "《隐私政策》" : "《用户协议》", label);
            // A RuleActivity is built from the same intent, so the page's title and loaded URL are
            // checked against what the link sent.
            RuleActivity page = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
            assertEquals(isPrivacy ? "隐私政策" : "用户协议",
                    ((TextView) page.findViewById(R.id.rule_title)).getText().toString());
            assertEquals(intent.getStringExtra("url"),
                    shadowOf((android.webkit.WebView) page.findViewById(R.id.rule_web)).getLastLoadedUrl());
        }
        assertTrue(privateRule[0] && privateRule[1]);
    }

    /**
     * The handler is private, so it is read by reflection to inspect its message queue.
     */
    private android.os.Handler uiHandler() throws Exception {
        Field field = MainActivity.class.getDeclaredField("uiHandler");
        field.setAccessible(true);
        return (android.os.Handler) field.get(launcher);
    }

    @Test
    public void signInAnswerCodesGoToTheirBranches() throws Exception {
        agreeStored();
        launch();
        idle(100);
        // The launch with consent already signed in, so the flag is reset; the later checks then
        // see only what finishLoginProcess does.
        launcher.loginSuccess = false;
        // A failing code posts a message instead of acting at once: -18006 queues the banned
        // message and -102 the failed message. Neither sets loginSuccess; code 0 with an account
        // sets it and stores that account's session id.
        launcher.finishLoginProcess(-18006, null);
        assertTrue(uiHandler().hasMessages(MainActivity.MSG_LOGIN_BANNED));
        launcher.finishLoginProcess(-102, null);
        assertTrue(uiHandler().hasMessages(MainActivity.MSG_LOGIN_FAILED));
        assertFalse(launcher.loginSuccess);
        launcher.finishLoginProcess(0, new com.xiaomi.gamecenter.sdk.entry.MiAccountInfo("session-1"));
        assertTrue(launcher.loginSuccess);
        Field session = MainActivity.class.getDeclaredField("sessionId");
        session.setAccessible(true);
        assertEquals("session-1", session.get(launcher));
    }

    @Test
    public void buttonsShowPressedImageGiveFeedbackAndOpenTheirTables() {
        agreeStored();
        launch();
        PanelView start = startScreen();
        // Five pixels inside the sichuan button's top-left corner. The same y is later reused for
        // the stand button, so both buttons must cover that row.
        float x = start.sichuanButtonX + 5, y = start.sichuanButtonY + 5;
        touch(start, MotionEvent.ACTION_DOWN, x, y);
        assertTrue(start.sichuanPressed);
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(start).lastHapticFeedbackPerformed());
        // Sliding off the button to (1, 1) drops the pressed state, and lifting there starts no
        // activity.
        touch(start, MotionEvent.ACTION_MOVE, 1, 1);
        assertFalse(start.sichuanPressed);
        touch(start, MotionEvent.ACTION_UP, 1, 1);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        touch(start, MotionEvent.ACTION_DOWN, x, y);
        touch(start, MotionEvent.ACTION_UP, x, y);
        assertEquals(com.lemon.play.majiang.MainUI.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Only x moves to the stand button; pressed shows on down and clears on up.
        x = start.standButtonX + 5;
        touch(start, MotionEvent.ACTION_DOWN, x, y);
        assertTrue(start.standPressed);
        touch(start, MotionEvent.ACTION_UP, x, y);
        assertFalse(start.standPressed);
        assertEquals(com.selnerio.play.majiang.MainUI.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksAndOnlyConfirmEndsTheProcess() {
        agreeStored();
        launch();
        // Back is consumed and only opens a confirmation. The negative button leaves the process
        // running, while the positive one kills it.
        assertTrue(launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void checkPrivacyHandsStoredConsentToTheApplication() {
        // Preset to true so the launch can be seen clearing it. Once consent is stored,
        // checkPrivacy copies it into the static flag.
        MMUApplication.privacyAgreed = true;
        launch();
        assertFalse(MMUApplication.privacyAgreed);
        agreeStored();
        launcher.privacyDialog.checkPrivacy();
        assertTrue(MMUApplication.privacyAgreed);
        assertNotNull(MMUApplication.getInstance());
    }
}
