package com.selnerio.play.majiang;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.example.myapplication.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the table as a user does: the launcher starts, its standard button is tapped, and the
 * activity it asks for is started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class TableTestBase {
    protected MainActivity launcher;
    protected MainUI table;
    protected PanelView panel;
    protected org.robolectric.android.controller.ActivityController<? extends MainUI> tableController;

    @Before
    public void giveSignature() {
        // a step queued on the last test's looper never ran to clear the shared flag
        PanelView.actionPending = false;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg);
        info.signatures = new Signature[]{new Signature("308201")};
    }

    protected void agreeStored() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0)
                .edit().putBoolean("ysxy", true).commit();
    }

    /** Starts the launcher and releases a finger on one of its two buttons; returns the table. */
    protected MainUI openTable(boolean sichuan) {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.example.myapplication.PanelView start =
                (com.example.myapplication.PanelView) launcher.findViewById(net.uuapps.play.majiang.all.mi.R.id.panelview);
        float x = (sichuan ? start.sichuanButtonX : start.standButtonX) + 5;
        float y = (sichuan ? start.sichuanButtonY : start.standButtonY) + 5;
        touch(start, MotionEvent.ACTION_DOWN, x, y);
        touch(start, MotionEvent.ACTION_UP, x, y);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Class<? extends MainUI> type = sichuan ? com.lemon.play.majiang.MainUI.class : MainUI.class;
        tableController = Robolectric.buildActivity(type, intent).setup();
        table = tableController.get();
        panel = table.m_panelView;
        return table;
    }

    /** Taps the title screen's start area and waits until the tiles are dealt. */
    protected void startGame() {
        tap(panel.screenWidth / 2f, panel.screenHeight * 0.8f);
        idle(3000);
    }

    protected static void touch(android.view.View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws a frame, as the screen does between touches and while a finger is down: the buttons light up from it. */
    protected void frame() {
        panel.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                panel.screenWidth, panel.screenHeight, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    protected void tap(float x, float y) {
        frame();
        touch(panel, MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(panel, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the hand slot (0-12, or 14 for the drawn tile). */
    protected void tapSlot(int slot) {
        float x = slot == 14 ? panel.handStartX + PanelView.tileWidth * 13 + 8 + PanelView.tileWidth / 2f
                : panel.handStartX + PanelView.tileWidth * slot + PanelView.tileWidth / 2f;
        tap(x, panel.handStartY + PanelView.tileHeight / 2f);
    }

    /** Taps one of the six buttons: 0 chi, 1 peng, 2 gang, 3 hu, 4 ting, 5 pass. */
    protected void tapButton(int cell) {
        tap(panel.discardOriginX + (panel.buttonSize + panel.buttonGap) * cell + panel.buttonSize / 2f,
                panel.discardOriginY + panel.buttonSize / 2f);
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
