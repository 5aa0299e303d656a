/*
 * Checks the table's game rules on hands built by hand. Tiles are numbered 0 to 33 in suits of
 * nine, with 27 to 33 as honours, and a hand is given as a count per tile number. Before each test
 * a table is opened and dealt, then all four hands are emptied, so each test places exactly the
 * tiles it needs. Claims are set up by putting a discard in a pond and switching the table to
 * CLAIM. The claim pairs these tests check are [seat, kind], with kind 3 for a win, 8 for a peng
 * and 9 for a chi.
 */
package com.selnerio.play.majiang;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The engine's rules on hands set up at a freshly dealt table. */
public class EngineRulesTest extends TableTestBase {

    /**
     * A tile listed twice counts twice; any number outside 0 to 33 overflows the 34-slot array.
     */
    private static int[] c(int... tiles) {
        int[] counts = new int[34];
        for (int t : tiles) counts[t]++;
        return counts;
    }

    /**
     * Runs before every test, so all tests start from a freshly dealt table with empty hands and
     * the stored settings loaded.
     */
    @Before
    public void dealt() {
        agreeStored();
        openTable(false);
        table.TestOneOne();
        table.SetPai();
        for (int s = 0; s < 4; s++) table.hands[s].clear();
        table.Lemon.loadSettings();
    }

    private void hand(int seat, Integer... tiles) {
        table.hands[seat].addAll(Arrays.asList(tiles));
    }

    /**
     * Makes the tile the latest discard of that seat and opens the claim phase, as if it had just
     * been thrown.
     */
    private void pending(int seat, int tile) {
        table.ponds[seat].add(tile);
        table.chuPaiUser = seat;
        table.justOutPai = tile;
        table.state = MainUI.CLAIM;
    }

    @Test
    public void winningHands() {
        // The second argument is the number of declared melds, and the hand must hold 14 - 3 ×
        // melds tiles: 14 with none, 11 with one, 2 with four.
        assertTrue(MainUI.isWinningHand(c(0, 1, 2, 3, 4, 5, 6, 7, 8, 27, 27, 27, 33, 33), 0));
        assertTrue(MainUI.isWinningHand(c(0, 0, 4, 4, 9, 9, 13, 13, 20, 20, 27, 27, 33, 33), 0));
        // seven pairs only with nothing declared
        assertFalse(MainUI.isWinningHand(c(0, 0, 4, 4, 9, 9, 13, 13, 20, 20, 27), 1));
        // declared melds count: two left standing with one meld... a pair and three runs
        assertTrue(MainUI.isWinningHand(c(9, 10, 11, 18, 19, 20, 24, 25, 26, 31, 31), 1));
        assertTrue(MainUI.isWinningHand(c(5, 5), 4));
        // runs don't wrap across suits or use honours
        assertFalse(MainUI.isWinningHand(c(7, 8, 9, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3), 0));
        assertFalse(MainUI.isWinningHand(c(27, 28, 29, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3), 0));
        assertFalse(MainUI.isWinningHand(c(0, 1, 2, 3, 4, 5, 6, 7, 8, 27, 27, 27, 33), 0));
    }

    @Test
    public void readyHandDetection() {
        assertTrue(MainUI.isReady(c(0, 1, 2, 3, 4, 5, 6, 7, 8, 27, 27, 27, 33), 0));
        assertTrue(MainUI.isReady(c(0, 0, 4, 4, 9, 9, 13, 13, 20, 20, 27, 27, 33), 0));
        // Thirteen scattered tiles that no single extra tile can complete.
        assertFalse(MainUI.isReady(c(0, 2, 4, 6, 8, 9, 11, 13, 15, 17, 27, 29, 31), 0));
        assertTrue(MainUI.isReady(c(30), 4));
    }

    @Test
    public void claimPriorityWinBeatsPengWhichBeatsChi() {
        // Seat 0 holds 1 and 3, so seat 3's discard of 2 offers a chi: seat 3 is the seat that
        // discards just before seat 0.
        hand(0, 1, 3, 9, 10);
        pending(3, 2);
        assertTrue(table.makeOffer());
        assertTrue(table.offerChi);
        hand(1, 2, 2, 20);
        assertFalse(table.makeOffer());         // seat 1's peng beats the player's chi
        assertArrayEquals(new int[]{1, 8}, table.computerClaim());
        table.hands[1].clear();
        hand(1, 0, 1, 9, 10, 11, 18, 19, 20, 27, 27, 27, 30, 30);
        hand(2, 2, 2, 11);
        assertArrayEquals(new int[]{1, 3}, table.computerClaim());   // seat 1's win beats seat 2's peng
        table.hands[0].clear();
        hand(0, 2, 2, 9);
        table.makeOffer();
        assertFalse(table.offerPeng);
        // Going on plays the highest claim, seat 1's win; the won tile becomes seat 1's new tile
        // and seat 3 is recorded as the one who discarded it.
        assertEquals(3, table.Goon());
        assertEquals(1, table.winner);
        assertEquals(3, table.winFrom);
        assertEquals(2, table.GetwjNewPai(1));
    }

    @Test
    public void chiOnlyFromTheLeftSeat() {
        // Seat 1's discard can't be eaten by seat 0, because only the seat just before may feed a
        // chi.
        hand(0, 0, 1, 9, 10, 18);
        pending(1, 2);
        assertFalse(table.makeOffer());
        table.chuPaiUser = 3;
        assertTrue(table.makeOffer());
        assertTrue(table.offerChi);
        // seat 2 eats seat 1's discard, not seat 3's
        hand(2, 3, 4, 20);
        table.chuPaiUser = 3;
        table.hands[0].clear();
        assertNull(table.computerClaim());
        table.ponds[1].clear();
        pending(1, 2);
        // Seat 2 eats 2 with its 3 and 4. The meld is stored as its three tiles plus 0, the tile
        // leaves seat 1's pond, and seat 2 becomes active.
        assertArrayEquals(new int[]{2, 9}, Arrays.copyOf(table.computerClaim(), 2));
        assertEquals(9, table.Goon());
        assertEquals(2, table.GetnActive());
        assertArrayEquals(new int[]{2, 3, 4, 0}, table.melds[2].get(0));
        assertTrue(table.ponds[1].isEmpty());
    }

    @Test
    public void dianpaoOnAndOff() {
        hand(2, 0, 1, 2, 3, 4, 5, 6, 7, 8, 27, 27, 30, 30);
        pending(1, 30);
        // With dianpao off, seat 2 can't win on a discard and falls back to a peng with its pair
        // of 30; turned on, the same discard is a win.
        table.Lemon.dianPaoMode = 0;
        assertFalse(table.canWinOn(2, 30));
        assertArrayEquals(new int[]{2, 8}, table.computerClaim());
        table.Lemon.dianPaoMode = 1;
        assertArrayEquals(new int[]{2, 3}, table.computerClaim());
        // a self-drawn win needs no dianpao
        table.Lemon.dianPaoMode = 0;
        table.newPai[2] = 30;
        table.freshDraw = true;
        // A fresh self-drawn 30 gives action 6 even with dianpao off.
        assertEquals(6, table.computerAct(2));
    }

    @Test
    public void scoresSettleZeroSum() {
        // A discard win moves 2 from the discarder to the winner: [0, -2, 2, 0]. A self-draw (-1)
        // takes 2 from each other seat: [-2, -4, 0, 6]. A pending gang of 2 on seat 1 pays it 6, 2
        // from each other seat, and is then cleared, so the second clear changes nothing. Every
        // row sums to zero.
        table.settleWin(2, 1);
        assertArrayEquals(new int[]{0, -2, 2, 0}, table.m_Score);
        table.settleWin(3, -1);
        assertArrayEquals(new int[]{-2, -4, 0, 6}, table.m_Score);
        table.pendingGang[1] = 2;
        table.ClearGangScore(1);
        assertArrayEquals(new int[]{-4, 2, -2, 4}, table.m_Score);
        table.ClearGangScore(1);
        assertArrayEquals(new int[]{-4, 2, -2, 4}, table.m_Score);
        assertEquals(3, table.dealer);
    }

    @Test
    public void wallExhaustionEndsTheRoundAndStopsGangs() {
        hand(1, 5, 5, 5, 9);
        table.nActive = 1;
        table.state = MainUI.DRAW;
        // Head plus tail is set to 135, leaving one tile; the wall index wraps at 136.
        table.headCount = 135 - table.tailCount;
        table.wall[(table.wallStart + table.headCount) % 136] = 5;
        // Drawing the last tile returns 5 with nothing left to gang from. The next draw returns 2
        // and ends the round, and after that Goon returns -1.
        assertEquals(5, table.Goon());           // the last tile: no replacement to gang with
        assertEquals(0, table.wallLeft());
        table.state = MainUI.DRAW;
        assertEquals(2, table.Goon());
        assertTrue(table.GetbOver());
        assertFalse(table.GetbRun());
        assertEquals(-1, table.Goon());
    }
}
