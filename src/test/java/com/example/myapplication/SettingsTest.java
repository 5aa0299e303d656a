/*
 * Reaches Settings the way a player does: consent stored, table opened, game started, menu button
 * tapped, and the Settings activity built from the intent that tap started. The list rows are
 * populated so taps can go to a row by index. A change is made by tapping a row, and for a list by
 * then tapping an item in its dialog. The test then pauses and resumes the table and checks that
 * the new values show up in the table's game object.
 */
package com.example.myapplication;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.selnerio.play.majiang.MainUI;
import com.selnerio.play.majiang.TableTestBase;

import net.uuapps.play.majiang.all.mi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Table → start a game → menu button → Settings, and back. */
public class SettingsTest extends TableTestBase {
    /**
     * Set by openSettings; pref, choose and the assertions all need it to have run first.
     */
    private Settings settings;
    private ListView list;

    private Settings openSettings(boolean sichuan) {
        agreeStored();
        openTable(sichuan);
        startGame();
        assertEquals(View.VISIBLE, table.MenuButton.getVisibility());
        table.MenuButton.performClick();
        Intent intent = shadowOf(table).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        list = settings.getListView();
        // Without populated items the list has no child rows for performItemClick to hit.
        shadowOf(list).populateItems();
        return settings;
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    /** Taps the preference's row; a list's dialog then gets its item tapped. */
    private void choose(String key, int item) {
        Preference preference = pref(key);
        // The preference's order is used as its row position, so this relies on the order matching
        // where the row sits in the list.
        shadowOf(list).performItemClick(preference.getOrder());
        if (preference instanceof ListPreference) {
            ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
            items.performItemClick(null, item, item);
            // the list closes its dialog once an item is picked
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            idle(10);
        }
    }

    private void backToTable() {
        // Pausing and resuming the table activity; the assertions after it expect the resumed
        // table to hold the changed settings.
        tableController.pause().resume();
    }

    @Test
    public void opensWithEveryPreferenceAndStoredSummaries() {
        openSettings(false);
        for (String key : new String[]{"key_options_down", "key_options_right", "key_options_up", "key_options_left",
                "iBgIndex", "key_options_soundType", "key_options_dianpao", "key_options_voice", "pre_keyad", "pre_key"}) {
            assertNotNull(key, pref(key));
        }
        assertNotNull(settings.findViewById(R.id.setguanbi));
        // Before any change, the summaries show the stored values rather than empty text.
        assertEquals("男生", pref("key_options_down").getSummary());
        assertEquals("女生", pref("key_options_right").getSummary());
        assertEquals("蓝布", pref("iBgIndex").getSummary());
        assertEquals("普通话", pref("key_options_soundType").getSummary());
    }

    @Test
    public void changesUpdateSummariesAndReachTheGame() {
        openSettings(false);
        // Item 0 of the down seat leads to seatSexes[0] == 0, and item 1 of the left seat to
        // seatSexes[3] == 1, so down maps to seat 0 and left to seat 3.
        choose("key_options_down", 0);
        assertEquals("女生", pref("key_options_down").getSummary());
        choose("key_options_left", 1);
        assertEquals("男生", pref("key_options_left").getSummary());
        choose("iBgIndex", 6);
        assertEquals("炫紫", pref("iBgIndex").getSummary());
        choose("key_options_soundType", 1);
        assertEquals("方言", pref("key_options_soundType").getSummary());
        // For check boxes the item index is ignored and the tap only toggles: dianpao goes from
        // checked to unchecked, giving dianPaoMode 0.
        choose("key_options_dianpao", 0);
        assertFalse(((CheckBoxPreference) pref("key_options_dianpao")).isChecked());
        choose("key_options_voice", 0);
        backToTable();
        assertEquals(0, table.Lemon.seatSexes[0]);
        assertEquals(1, table.Lemon.seatSexes[3]);
        assertEquals(6, table.Lemon.backgroundIndex);
        assertEquals(0, table.Lemon.dianPaoMode);
        assertEquals(0, table.Lemon.soundEnabled);
        // Reloading from storage must give the same values, which shows the changes were written,
        // not just held in memory.
        table.Lemon.loadSettings();     // what the next start tap reads back
        assertEquals(6, table.Lemon.backgroundIndex);
        assertEquals(0, table.Lemon.dianPaoMode);
        shadowOf(table.Lemon.soundPool).clearPlayed();
        table.Lemon.playSound(0, 1);
        // With voice turned off, playSound(0, 1) plays no w1 sound.
        assertFalse(shadowOf(table.Lemon.soundPool).wasResourcePlayed(R.raw.w1));
    }

    @Test
    public void adSwitchShowsOrHidesTheRightTablesAdArea() {
        // true opens the other table type, whose ad area is switched here.
        openSettings(true);
        assertTrue(table instanceof com.lemon.play.majiang.MainUI);
        // Each tap toggles the ad switch: the first turns ads off and hides the area, the second
        // brings both back.
        choose("pre_keyad", 0);
        assertFalse(table.Lemon.adEnabled);
        assertEquals(View.GONE, table.findViewById(R.id.ad_area).getVisibility());
        choose("pre_keyad", 0);
        assertTrue(table.Lemon.adEnabled);
        assertEquals(View.VISIBLE, table.findViewById(R.id.ad_area).getVisibility());
    }

    @Test
    public void closeReturnsToTheTable() {
        openSettings(false);
        settings.findViewById(R.id.setguanbi).performClick();
        // The close button finishes Settings, which returns to the table below it.
        assertTrue(settings.isFinishing());
    }
}
