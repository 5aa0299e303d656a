/*
 * Tests the table's dialogs and the stored state behind them, in the shared preferences named
 * after the package. "ysxy" holds consent, "ysxyQX" holds the answer of the older-platform
 * permission dialog, and FirstYear, FirstMonth and FirstDay hold the first-open date. A
 * protocol-fetch result is simulated by sending a Message with a result code in arg1 to the
 * table's yxzcmHandler. A real fetch is only awaited when the test needs its failure text. A
 * disagree always ends with the activity finishing and the process killed.
 */
package com.lemon.publish;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selnerio.play.majiang.TableTestBase;

import net.uuapps.play.majiang.all.mi.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import permissiondialog.RuleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The table's agreement, privacy and permission dialogs. */
public class GameControllerTest extends TableTestBase {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("net.uuapps.play.majiang.all.mi", 0);
    }

    /**
     * Months are stored counting from 1; the first-open test compares with Calendar.MONTH + 1.
     */
    private void firstOpened(int year, int month, int day) {
        prefs().edit().putInt("FirstYear", year).putInt("FirstMonth", month).putInt("FirstDay", day).commit();
    }

    /** Waits for fetchProtocol's answer, which comes from OkHttp's own thread. */
    private void protocolArrives() throws InterruptedException {
        // Polls up to 200 times with a 20 ms sleep each, about four seconds in all, and stops as
        // soon as any text appears. On timeout the loop just ends, and the caller's equality check
        // then fails.
        for (int i = 0; i < 200 && table.Lemon.contentText.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle(10);
        }
    }

    @Test
    public void privacyDialogShowsLocalTextWhenTheFetchFails() throws Exception {
        openTable(false);
        assertTrue(table.Lemon.dialog.isShowing());
        protocolArrives();
        // When the fetch fails, the text comes from the UserProtocol.txt asset, and both the ok
        // text and the confirm button stay hidden.
        String local = GameController.readStream(table.getAssets().open("UserProtocol.txt"));
        assertEquals(local, table.Lemon.contentText.getText().toString());
        assertEquals(View.GONE, table.Lemon.okText.getVisibility());
        assertEquals(View.GONE, table.Lemon.confirmButton.getVisibility());
    }

    @Test
    public void privacyDialogButtonsByFetchResult() throws Exception {
        openTable(false);
        Message fetched = new Message();
        // Result code 3 shows the ok and cancel texts; code 4 later shows the confirm button.
        fetched.arg1 = 3;
        table.yxzcmHandler.sendMessage(fetched);
        idle(10);
        assertEquals(View.VISIBLE, table.Lemon.okText.getVisibility());
        assertEquals(View.VISIBLE, table.Lemon.cancelText.getVisibility());
        table.Lemon.okText.performClick();
        // Ok stores consent and closes the dialog, whichever code arrived.
        assertTrue(prefs().getBoolean("ysxy", false));
        assertFalse(table.Lemon.dialog.isShowing());
        Message agreed = new Message();
        agreed.arg1 = 4;
        table.yxzcmHandler.sendMessage(agreed);
        idle(10);
        assertEquals(View.VISIBLE, table.Lemon.confirmButton.getVisibility());
        table.Lemon.cancelText.performClick();
        assertTrue(table.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void firstOpenBefore20200306CountsAsAgreedAndShowsNoDialog() {
        // A first open on 2020-03-05, the day before the cut-off, counts as already agreed:
        // consent is stored and no dialog shows. The same check with 2020-03-06 shows the dialog.
        firstOpened(2020, 3, 5);
        openTable(false);
        assertFalse(table.Lemon.dialog.isShowing());
        assertTrue(prefs().getBoolean("ysxy", false));
        // Clears the dialog record before consent is reset, so isShowing reflects only the next
        // showPrivacyDialog call.
        ShadowDialog.reset();
        prefs().edit().putBoolean("ysxy", false).commit();
        firstOpened(2020, 3, 6);
        table.Lemon.showPrivacyDialog();
        assertTrue(table.Lemon.dialog.isShowing());
        // no first-open date stored yet: no agreement is stored for the user
        prefs().edit().putBoolean("ysxy", false).commit();
        // An all-zero date is the no-date case: the dialog path runs without storing consent.
        firstOpened(0, 0, 0);
        table.Lemon.showPrivacyDialog();
        assertFalse(prefs().getBoolean("ysxy", false));
    }

    @Test
    public void firstOpenDates() {
        // Opening the table stores today as the first-open date, so the same day is not a new day.
        openTable(false);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), prefs().getInt("FirstYear", 0));
        assertEquals(today.get(Calendar.MONTH) + 1, prefs().getInt("FirstMonth", 0));
        assertTrue(table.Lemon.isFirstOpenToday());
        assertFalse(table.Lemon.isNewDay());
        // Moving the stored date back to 2021-01-01 makes isNewDay true. isGgFirstToday then
        // reports true and stores today's day in FirstGGDay.
        firstOpened(2021, 1, 1);
        assertTrue(table.Lemon.isNewDay());
        assertTrue(table.Lemon.isGgFirstToday());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), prefs().getInt("FirstGGDay", 0));
    }

    @Test
    public void readStreamEndsEveryLine() {
        // Each line read gets a single \n: "a\nb" becomes "a\nb\n", a \r\n ending becomes \n, and
        // empty input gives "".
        assertEquals("a\nb\n", GameController.readStream(new ByteArrayInputStream("a\nb".getBytes(StandardCharsets.UTF_8))));
        assertEquals("麻将\n", GameController.readStream(new ByteArrayInputStream("麻将\r\n".getBytes(StandardCharsets.UTF_8))));
        assertEquals("", GameController.readStream(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    public void startingWithoutConsentAsksAndAgreeSignsInTwoSecondsLater() {
        openTable(false);
        startGame();
        Dialog policy = table.Lemon.dialog;
        assertTrue(policy.isShowing());
        assertFalse(shadowOf(policy).isCancelable());
        TextView content = (TextView) policy.findViewById(R.id.tv_text);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Each link must start RuleActivity with a URL extra; which link goes where is tested in
        // the launcher test.
        for (ClickableSpan link : links) {
            link.onClick(content);
            Intent intent = shadowOf(table).getNextStartedActivity();
            assertEquals(RuleActivity.class.getName(), intent.getComponent().getClassName());
            assertNotNull(intent.getStringExtra("url"));
        }
        policy.findViewById(R.id.tv_ok).performClick();
        assertTrue(prefs().getBoolean("ysxy", false));
        // The session id stays null right after agreeing and is set only after 2100 ms of idling,
        // so sign-in runs about two seconds later.
        assertEquals(null, table.sessionId);
        idle(2100);
        assertNotNull(table.sessionId);
    }

    @Test
    public void startingWithoutConsentDisagreeEndsTheApp() {
        openTable(false);
        startGame();
        table.Lemon.dialog.findViewById(R.id.tv_cancel).performClick();
        // A default of true that reads false shows an explicit false was stored.
        assertFalse(prefs().getBoolean("ysxy", true));
        assertTrue(table.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void tableAsksForItsPermissionsThroughRxPermissions() {
        agreeStored();
        openTable(false);
        // the system's permission screen, asked for by the stand-in's fragment
        Intent request = shadowOf(table).getNextStartedActivityForResult().intent;
        // The permissions go out as one system request. It holds the three named permissions among
        // five in all, through a fragment tagged "RxPermissions".
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertEquals(5, asked.length);
        assertNotNull(table.getFragmentManager().findFragmentByTag("RxPermissions"));
    }

    @Test
    public void belowApi23ThePermissionDialogStoresTheAnswer() {
        agreeStored();
        openTable(false);
        // The real SDK_INT is saved and put back in finally, so later tests don't see 22 even if
        // an assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            table.Lemon.checkPermissions(false);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            idle(10);
            assertTrue(prefs().getBoolean("ysxyQX", false));
            table.Lemon.checkPermissions(false);
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            idle(10);
            assertFalse(prefs().getBoolean("ysxyQX", true));
            ShadowDialog.reset();
            // With true passed, no dialog is shown at all.
            table.Lemon.checkPermissions(true);
            assertEquals(null, ShadowDialog.getLatestDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void checkSignatureKeepsThePackagesSignature() throws Exception {
        agreeStored();
        openTable(false);
        startGame();
        // After the game starts, m_playid holds the package's first signature and m_dialog has
        // been created.
        assertEquals(table.getPackageManager().getPackageInfo(table.getPackageName(),
                PackageManager.GET_SIGNATURES).signatures[0], table.m_playid);
        assertNotNull(table.m_dialog);
    }
}
