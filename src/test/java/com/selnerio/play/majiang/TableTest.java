/*
 * Drives the mahjong table activity end to end under Robolectric, as a player would. Each test
 * opens the table through the launcher, then fixes the hands and the next wall tile. It then taps
 * hand slots and the six action buttons, and checks the melds, discard ponds, scores, sounds and
 * dialogs that result. The table moves play on through steps posted to the main looper, so every
 * check comes after idle has advanced looper time far enough for those steps to run.
 */
package com.selnerio.play.majiang;

import android.app.AlertDialog;
import android.app.Dialog;

import net.uuapps.play.majiang.all.mi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The table's jobs, played through its touches as a user plays them. */
public class TableTest extends TableTestBase {

    /** Opens the table, starts a game and sets the hands before the player's first draw. */
    private void dealt(int draw, Integer... hand) {
        // The order matters. The hands are overwritten only after startGame has dealt, so the deal
        // cannot replace them. The tile placed at (wallStart + headCount) % 136 is the next one
        // taken from the head, wrapping round the 136-slot wall; for example wallStart 130 and
        // headCount 52 give slot 46. The tests then expect that tile in slot 14.
        agreeStored();
        openTable(false);
        startGame();
        table.hands[0].clear();
        table.hands[0].addAll(Arrays.asList(hand));
        for (int seat = 1; seat < 4; seat++) {
            // no pair and no win for the computers: nothing outbids the player
            table.hands[seat].clear();
            table.hands[seat].addAll(Arrays.asList(21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33));
        }
        table.wall[(table.wallStart + table.headCount) % 136] = draw;
        idle(1000);
    }

    /** Seat lets the tile go, and the table asks the player about it. */
    private void discardFrom(int seat, int tile) {
        // Sets the state, the seat's new tile and the active seat before discard, so the table
        // treats the discard as that seat's turn. Any goon step still queued is removed and the
        // shared flag is cleared, so the step posted at delay 0 is the one that idle(10) runs.
        table.state = MainUI.DISCARD;
        table.newPai[seat] = tile;
        table.nActive = seat;
        table.discard(seat, tile);
        panel.goonHandler.removeCallbacks(panel.goonTask);
        PanelView.actionPending = false;
        panel.scheduleGoon(0);
        idle(10);
    }

    /**
     * Asks Robolectric's shadow of the table's SoundPool whether the raw resource was played.
     */
    private boolean played(int rawId) {
        return shadowOf(table.Lemon.soundPool).wasResourcePlayed(rawId);
    }

    @Test
    public void tableLoadsThenStartTapRollsDiceAndDeals() {
        agreeStored();
        openTable(false);
        // Before the game starts all 77 sounds are loaded and no background is chosen yet (-1).
        assertEquals(77, table.Lemon.soundLoadedCount);
        assertTrue(panel.loadStep >= 10);
        assertEquals(-1, table.Lemon.backgroundIndex);
        startGame();
        assertNotEquals(-1, table.Lemon.backgroundIndex);
        assertTrue(played(R.raw.sezi));
        assertTrue(table.GetbRun());
        for (int s = 0; s < 4; s++) assertEquals(13, table.hands[s].size());
        // Each of the four seats holds 13 tiles, so 4 × 13 = 52 wall slots read -1, while the slot
        // just past them, at wallStart + 52, still holds a tile.
        int[] wall = new int[136];
        table.GetPaiQiangData(wall);
        int drawnCount = 0;
        for (int t : wall) if (t == -1) drawnCount++;
        assertEquals(52, drawnCount);
        assertNotEquals(-1, wall[(table.wallStart + 52) % 136]);
        idle(1000);
        assertEquals(0, table.GetnActive());
        assertEquals(1, table.GetwjState(0));
    }

    @Test
    public void playerDiscardsThenComputersPlayUntilAskedAgain() {
        // Slot 14 lets go the drawn 33, so the pond holds only that tile and no new tile is left.
        dealt(33, 0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 28, 29);
        tapSlot(14);
        assertEquals(Arrays.asList(33), table.ponds[0]);
        assertEquals(-1, table.GetwjNewPai(0));
        // Gives the computers up to 40 × 900 ms of looper time, stopping early at the player's
        // turn, a claim offer or the end of the round.
        for (int i = 0; i < 40 && !(table.playersTurn() || table.GetbwjState() || table.GetbOver()); i++) idle(900);
        assertTrue(table.ponds[1].size() + table.melds[1].size() > 0 || table.GetbOver() || table.GetbwjState());
        assertTrue(table.playersTurn() || table.GetbwjState() || table.GetbOver());
    }

    @Test
    public void pengOnDiscardThenDiscardTheLeftOver() {
        // The pair of 27s lets the player peng the 27 that seat 2 lets go. The claimed tile leaves
        // seat 2's pond, and seat 0 becomes the active seat with state 1.
        dealt(33, 0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 30, 31);
        tapSlot(14);
        discardFrom(2, 27);
        assertTrue(table.GetbCanPeng());
        tapButton(1);
        assertEquals(1, table.melds[0].size());
        assertTrue(table.ponds[2].isEmpty());
        assertEquals(0, table.GetnActive());
        assertEquals(1, table.GetwjState(0));
        tapSlot(14);
        assertEquals(MainUI.CLAIM, table.state);
    }

    @Test
    public void chiWithSeveralOptionsPicksByTapAndConfirmsWithButton() {
        // With tiles 0, 1, 3 and 4 in hand, the discarded 2 can be joined in three ways: 0-1, 1-3
        // and 3-4.
        dealt(33, 0, 1, 3, 4, 9, 10, 11, 18, 19, 20, 27, 27, 30);
        tapSlot(14);
        discardFrom(3, 2);
        assertTrue(table.GetbCanChi());
        tapButton(0);
        assertTrue(table.GetbSelect());
        assertEquals(6, table.GetCanEat(new int[32]));
        tapSlot(1);                 // 2万: the 2万-4万 pair, listed after 4万-5万
        assertEquals(1, table.GetSelectEat());
        tapButton(0);
        assertFalse(table.GetbSelect());
        assertArrayEquals(new int[]{1, 2, 3, 0}, table.melds[0].get(0));
    }

    @Test
    public void gangOnDiscardConcealedAndAddedGang() {
        // Three 5s in hand plus a drawn 5 give a concealed gang, which the meld marks with 2 and
        // which earns seat 0 six points. The three 6s then let seat 0 gang seat 1's discard, which
        // is marked 1.
        dealt(5, 5, 5, 5, 6, 6, 6, 9, 10, 11, 18, 19, 20, 27);
        int[] before = table.m_Score.clone();
        tapButton(2);               // one option: the concealed gang of 6万 (tile 5)
        assertEquals(2, table.melds[0].get(0)[3]);
        assertEquals(before[0] + 6, table.m_Score[0]);
        tapSlot(14);
        discardFrom(1, 6);
        assertTrue(table.GetbCanGang());
        tapButton(2);
        assertEquals(1, table.melds[0].get(1)[3]);
        assertEquals(2, table.GetPaiStart(0) / 3);
        int[] gangs = new int[4];
        table.GetGangPai(0, gangs);
        assertArrayEquals(new int[]{2, 1, 0, 0}, gangs);
        // Whatever seat 0 gains, the other seats lose, so the four scores always sum to 0.
        int total = 0;
        for (int s : table.m_Score) total += s;
        assertEquals(0, total);
    }

    @Test
    public void severalOwnGangsGoToSelectMode() {
        // Four 5s and four 6s give two concealed gangs. Slots 0-2 hold the first three 5s, so slot
        // 3 is the first 6, and tapping it before the gang button picks the gang of tile 6.
        dealt(5, 5, 5, 5, 6, 6, 6, 6, 10, 11, 18, 19, 20, 27);
        tapButton(2);
        assertTrue(table.GetbSelect());
        assertEquals(2, table.GetCanGang(new int[32]));
        tapSlot(3);                 // the first 7万
        tapButton(2);
        assertEquals(6, table.melds[0].get(0)[0]);
        assertFalse(table.GetbSelect());
    }

    @Test
    public void tingHighlightsRejectsWrongTileNextTapDiscardsThenPlaysDrawsByItself() {
        // The hand plus the drawn 33 leaves a ready hand only if the 33 is let go, so the single
        // candidate is slot 14. Tapping slot 0 in ting mode only shows the error toast.
        dealt(33, 0, 1, 2, 3, 4, 9, 10, 11, 18, 19, 20, 27, 27);
        assertTrue(table.GetIsCanTing());
        tapButton(4);
        assertEquals(1, panel.tingCount);       // only letting 白 go leaves a ready hand
        assertEquals(14, panel.tingCandidates[0]);
        tapSlot(0);
        assertEquals(ShadowToast.getTextOfLatestToast(), table.getString(R.string.ting_error));
        assertFalse(table.GetHasInTinged());
        tapSlot(14);                // without the ting button: a plain discard
        assertFalse(table.GetHasInTinged());
        assertEquals(Arrays.asList(33), table.ponds[0]);
        // Passes every offer until the turn comes back to the player, so that ting can be declared
        // on the next draw.
        for (int i = 0; i < 40 && !table.playersTurn(); i++) {
            if (table.GetbwjState()) tapButton(5);
            idle(900);
        }
        tapButton(4);
        tapSlot(14);
        assertTrue(table.GetHasInTinged());
        assertEquals(2, table.ponds[0].size());
        // Once ting is declared, the table draws and lets go tiles for the player by itself. The
        // loop waits until two more tiles reach the pond or the round ends.
        for (int i = 0; i < 200 && !table.GetbOver() && table.ponds[0].size() < 4; i++) idle(900);
        assertTrue(table.GetbOver() || table.ponds[0].size() >= 4);
    }

    @Test
    public void huOnOwnDrawAndOnDiscardOnlyWithDianpao() {
        // The drawn 28 completes three 28s with the pair of 27s. A self-drawn win gives the winner
        // 6 and takes 2 from each of the other three seats.
        dealt(28, 0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 28, 28);
        assertTrue(table.GetbCanHu());
        tapButton(3);
        assertTrue(table.GetbOver());
        assertEquals(0, table.winner);
        assertEquals(-1, table.winFrom);
        assertArrayEquals(new int[]{6, -2, -2, -2}, table.m_Score);
        assertTrue(played(R.raw.gamewin));

        // Resets the round by calling TestOneOne and SetPai, but keeps the scores, so the next win
        // adds to 6, -2, -2, -2.
        table.TestOneOne();
        table.SetPai();
        table.hands[0].clear();
        table.hands[0].addAll(Arrays.asList(0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 28, 28));
        table.Lemon.dianPaoMode = 0;
        discardFrom(2, 28);
        assertFalse(table.GetbCanHu());
        // Clearing playerPassed and running the step again makes the table reconsider the same
        // discard, now that dianPaoMode allows a win on it.
        table.Lemon.dianPaoMode = 1;
        table.playerPassed = false;
        panel.scheduleGoon(0);
        idle(10);
        assertTrue(table.GetbCanHu());
        tapButton(3);
        assertEquals(2, table.winFrom);
        // A win on seat 2's discard adds 2 for the winner and takes 2 from seat 2 only: 6 + 2 = 8
        // and -2 - 2 = -4.
        assertArrayEquals(new int[]{8, -2, -4, -2}, table.m_Score);
    }

    @Test
    public void passDeclinesTheOffer() {
        dealt(33, 0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 30, 31);
        tapSlot(14);
        discardFrom(2, 27);
        // Button 5 declines the peng, so no meld is made and play moves on from the claim state.
        tapButton(5);
        assertFalse(table.GetbwjState());
        assertTrue(table.melds[0].isEmpty());
        idle(900);
        assertNotEquals(MainUI.CLAIM, table.state);
    }

    @Test
    public void roundEndShowsScoresAndNextTouchStartsNewRoundKeepingThem() {
        dealt(28, 0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 28, 28);
        tapButton(3);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(result).getMessage().toString();
        assertTrue(message, message.contains("自己自摸胡牌") && message.contains("自己：6") && message.contains("上家：-2"));
        // Closing the result sets wancheng, and any tap on the table then offers a new round. Once
        // it is confirmed, the dice and the deal run within 4000 ms, and seat 0 keeps the 6 it
        // won.
        result.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(table.wancheng);
        tap(10, 10);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(table.getString(R.string.new_round), shadowOf(again).getMessage().toString());
        again.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(4000);
        assertTrue(table.GetbRun());
        assertEquals(6, table.m_Score[0]);
        assertEquals(0, table.dealer);
    }

    @Test
    public void wallRunningOutEndsInADraw() {
        dealt(33, 0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 30, 31);
        tapSlot(14);
        // Setting headCount to 136 - tailCount leaves no tile between the head and the tail, so
        // the next draw ends the round with no winner.
        table.headCount = 136 - table.tailCount;
        for (int i = 0; i < 10 && !table.GetbOver(); i++) idle(900);
        assertTrue(table.GetbOver());
        assertEquals(-1, table.winner);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("流局"));
    }
}
