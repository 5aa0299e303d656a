/*
 * Runs one four-seat mahjong round at a time inside a full-screen activity and hands its state to
 * PanelView for drawing. The round lives in shared fields: a shuffled 136-tile wall read from both
 * ends, a sorted standing hand per seat, melds, discard ponds and one spare 14th tile per seat. A
 * round needs this call order: TestOneOne resets the fields, DoBegin starts the dice, SetSezi
 * picks where drawing starts, SetPai deals, and then Goon advances the table one step per call
 * through the DRAW, DISCARD and CLAIM states, returning a code. PutDown applies the player's click
 * stored by SetMousePai, and the Get* methods read the same fields back for drawing.
 */
package com.selnerio.play.majiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.example.myapplication.DisplayCutoutHelper;
import com.example.myapplication.MainActivity;
import com.example.myapplication.Settings;
import com.lemon.publish.GameController;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import net.uuapps.play.majiang.all.mi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mahjong table: hosts PanelView and runs the round that it draws. Tile ids 0-33 (万, 条, 筒,
 * winds, dragons), seats 0 (player) to 3, turns go 0 -> 1 -> 2 -> 3.
 */
public class MainUI extends Activity implements OnLoginProcessListener {
    /**
     * Set in onCreate and onResume; isXiaomiTablet reads it, so it needs an activity to have been
     * created first.
     */
    public static MainUI uiinstance;
    public static final String StrPublishID = "net.uuapps.play.majiang.all.mi";
    public static boolean isfirst = false;
    public static boolean isbeginclick = false;

    public GameController Lemon;
    public PanelView m_panelView;
    public Button MenuButton;
    public int m_H;
    public float density;
    /**
     * Running score per seat, kept across rounds because TestOneOne never clears it; every change
     * moves points between seats, so the total stays zero.
     */
    public int[] m_Score = new int[4];
    public boolean tingpai = false;
    /**
     * Set only when the end-of-round dialog is dismissed, and cleared again by TestOneOne.
     */
    public boolean wancheng = false;
    public boolean adclick = false;
    public Signature m_playid;
    public Dialog m_dialog;
    public String sessionId;

    /** Puts the fetched (or local) protocol text into the privacy dialog; arg1 picks its buttons. */
    public Handler yxzcmHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Lemon.contentText.setText(Lemon.protocolText);
            // arg1 3 shows the two-button row and its divider, and 4 shows the single confirm
            // button; any other value only sets the text.
            if (msg.arg1 == 3) {
                Lemon.cancelText.setVisibility(View.VISIBLE);
                Lemon.okText.setVisibility(View.VISIBLE);
                Lemon.viewLine.setVisibility(View.VISIBLE);
            } else if (msg.arg1 == 4) {
                Lemon.confirmButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Values that mousePai can hold besides a tile slot (0-12 for the hand, 14 for the spare
     * tile), so these start at 100 to stay apart from slots.
     */
    static final int CLICK_CHI = 100, CLICK_PENG = 101, CLICK_GANG = 102, CLICK_HU = 103, CLICK_PASS = 104;
    static final int DRAW = 0, DISCARD = 1, CLAIM = 2;
    /**
     * What each paying seat gives the winner: on a self-draw all three others pay (winner +6); on
     * a discard win only the discarder pays (winner +2).
     */
    static final int WIN_POINTS = 2;

    // ---------- round state ----------
    int[] wall = new int[136];
    /**
     * Marks wall positions already taken, which GetPaiQiangData reports as -1.
     */
    boolean[] drawn = new boolean[136];
    /**
     * headCount counts draws forward from wallStart, and tailCount counts replacement draws
     * backward from wallStart - 1; together they give wallLeft.
     */
    int wallStart, headCount, tailCount;
    /**
     * Standing tiles kept in ascending order (re-sorted after the deal and in takeNewPai), so a
     * slot number is GetPaiStart plus an index into this list.
     */
    List<Integer>[] hands = newLists();
    /**
     * gangType is 0 for a peng or chi, 1 for an open or raised gang and 2 for a concealed gang; a
     * gang still stores only three tiles.
     */
    List<int[]>[] melds = newLists();     // {tile0, tile1, tile2, gangType}
    List<Integer>[] ponds = newLists();
    /**
     * The seat's 14th tile, shown at slot 14, or -1 when the seat has none.
     */
    int[] newPai = {-1, -1, -1, -1};
    /**
     * Gang points a seat has earned but not yet been paid; ClearGangScore pays them out, and
     * TestOneOne zeroes them each round.
     */
    int[] pendingGang = new int[4];
    boolean bRun, bOver, freshDraw, hasTinged, tingSelect, bSelect, playerPassed;
    boolean offerHu, offerPeng, offerGang, offerChi;
    /**
     * chuPaiUser and justOutPai are -1 when no discard is waiting. dealer is carried across rounds
     * and is changed only by settleWin, so after a drawn-out round the same seat deals again.
     */
    int state, nActive, dealer, chuPaiUser = -1, justOutPai = -1, winner = -1, winFrom = -1;
    int nFirst = -1, mousePai = -1, selectEat = -1, selectGang = -1;

    /**
     * Java cannot create an array of a generic type, so a raw List array is made and cast; each
     * seat gets its own ArrayList.
     */
    @SuppressWarnings("unchecked")
    static <T> List<T>[] newLists() {
        List<T>[] lists = new List[4];
        for (int i = 0; i < 4; i++) lists[i] = new ArrayList<T>();
        return lists;
    }

    /** 0 for the Sichuan table, 1 for this one: what Settings is told. */
    protected int majiangMode() {
        // The Sichuan subclass returns 0; the value only reaches Settings through the menu button.
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiinstance = this;
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(MainActivity.IMMERSIVE_FLAGS);
        // Lets the table draw under a cutout on the short edges; the helper does this only on API
        // 28 and above.
        DisplayCutoutHelper.applyCutoutMode(getWindow().getAttributes(),
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        setContentView(R.layout.activity_table);
        m_panelView = findViewById(R.id.table_panel);
        MenuButton = findViewById(R.id.menu_button);
        MenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainUI.this, Settings.class);
                intent.putExtra("majiangMode", majiangMode());
                startActivity(intent);
            }
        });
        Point size = new Point();
        // The real size includes the area of the system bars, which matches the full-screen
        // immersive window.
        getWindowManager().getDefaultDisplay().getRealSize(size);
        m_H = size.y;
        density = getResources().getDisplayMetrics().density;
        Lemon = new GameController();
        // onResume skips its settings reload while this is -1, so a resume does nothing until the
        // index holds another value.
        Lemon.backgroundIndex = -1;
        m_panelView.setupLayout(0, 0, size.x, size.y);
        m_panelView.loadBackgroundImages();
        Lemon.loadSounds();
        m_panelView.loadAllImages();
        Lemon.isNewDay();
        Lemon.showPrivacyDialog();
        // The stored "ysxyQX" flag under StrPublishID; false when it was never written.
        Lemon.checkPermissions(getSharedPreferences(StrPublishID, Context.MODE_PRIVATE).getBoolean("ysxyQX", false));
    }

    /** Hands what Settings stored to the Lemon once a game has started. */
    @Override
    protected void onResume() {
        super.onResume();
        uiinstance = this;
        if (Lemon == null || Lemon.backgroundIndex == -1) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String[] keys = {"key_options_down", "key_options_right", "key_options_up", "key_options_left"};
        // Settings keeps these as strings, so they are parsed. The current value is the default,
        // so a missing key leaves the seat unchanged, while a non-numeric string would throw
        // NumberFormatException.
        for (int i = 0; i < 4; i++) {
            Lemon.seatSexes[i] = Integer.parseInt(sp.getString(keys[i], "" + Lemon.seatSexes[i]));
        }
        // The int fields hold 1 or 0; the stored booleans are mapped onto them, and the current
        // value serves as the default.
        Lemon.dianPaoMode = sp.getBoolean("key_options_dianpao", Lemon.dianPaoMode == 1) ? 1 : 0;
        Lemon.soundEnabled = sp.getBoolean("key_options_voice", Lemon.soundEnabled > 0) ? 1 : 0;
        Lemon.backgroundIndex = Integer.parseInt(sp.getString("iBgIndex", "" + Lemon.backgroundIndex));
        Lemon.adEnabled = sp.getBoolean("pre_keyad", Lemon.adEnabled);
        Lemon.saveSettings();
        // The background is reloaded after saving, because iBgIndex may have changed.
        m_panelView.loadBackgroundImages();
        m_panelView.invalidate();
        Lemon.refreshAd();
    }

    @Override
    public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
        // Only a result code of 0 stores the session; on any other code sessionId keeps its
        // earlier value.
        if (code == 0) {
            sessionId = miAccountInfo.getSessionId();
        }
    }

    public static boolean isXiaomiTablet() {
        // The manufacturer check ignores case, and 600 dp is the smallest-width threshold used
        // here to treat the device as a tablet.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                && uiinstance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public void RefreshViewPos() {
        m_panelView.invalidate();
    }

    /** The tile assets are plain images here; the buffer is left as it is. */
    public void GetPaiBytes(byte[] data, int len) {
    }

    public void errorAlert() {
        Toast.makeText(this, R.string.ting_error, Toast.LENGTH_SHORT).show();
    }

    // ---------- rules ----------
    static int[] counts(List<Integer> tiles, int extra) {
        // A 34-entry count of each tile id; an extra below 0, such as an empty newPai of -1, adds
        // nothing.
        int[] c = new int[34];
        for (int t : tiles) c[t]++;
        if (extra >= 0) c[extra]++;
        return c;
    }

    /** Four melds and a pair, declared melds counted; or seven pairs with nothing declared. */
    static boolean isWinningHand(int[] c, int meldCount) {
        int total = 0, pairs = 0;
        for (int n : c) {
            total += n;
            pairs += n / 2;
        }
        // Each declared meld removes three tiles from the hand, e.g. one meld leaves 11 tiles to
        // check.
        if (total != 14 - 3 * meldCount) return false;
        // pairs adds n / 2, so four copies of a tile count as two of the seven pairs. This shape
        // is allowed only with no declared melds.
        if (meldCount == 0 && pairs == 7) return true;
        // Each possible pair is taken out in turn and the rest is tested for melds; the counts are
        // restored each time, so the caller's array comes back unchanged.
        for (int i = 0; i < 34; i++) {
            if (c[i] >= 2) {
                c[i] -= 2;
                boolean ok = allMelds(c);
                c[i] += 2;
                if (ok) return true;
            }
        }
        return false;
    }

    static boolean allMelds(int[] c) {
        // The lowest tile still present can only be part of a triplet or begin a run, because
        // every lower count is already zero. That means two branches cover all cases.
        int i = 0;
        while (i < 34 && c[i] == 0) i++;
        if (i == 34) return true;
        if (c[i] >= 3) {
            c[i] -= 3;
            boolean ok = allMelds(c);
            c[i] += 3;
            if (ok) return true;
        }
        // Runs exist only in the three suits (ids below 27), and rank % 9 <= 6 keeps i + 2 in the
        // same suit. For example, a tile of rank 8 cannot start a run, and honour tiles can only
        // form triplets.
        if (i < 27 && i % 9 <= 6 && c[i + 1] > 0 && c[i + 2] > 0) {
            c[i]--; c[i + 1]--; c[i + 2]--;
            boolean ok = allMelds(c);
            c[i]++; c[i + 1]++; c[i + 2]++;
            // The run is the last option for this tile, so its result is final.
            return ok;
        }
        return false;
    }

    /** A hand one tile short of a win: some tile completes it. */
    static boolean isReady(int[] c, int meldCount) {
        for (int t = 0; t < 34; t++) {
            // A fifth copy does not exist, so tiles already held four times are skipped.
            if (c[t] == 4) continue;
            c[t]++;
            boolean win = isWinningHand(c, meldCount);
            c[t]--;
            if (win) return true;
        }
        return false;
    }

    /**
     * Slot pairs of the hand that make a run with tile t, highest run first: PanelView re-finds a
     * choice by its first tile's slot, which then stands in no run listed before it.
     */
    List<int[]> chiOptions(int seat, int t) {
        // Only standing tiles are searched. During a claim newPai is empty, because discard folds
        // it into the hand.
        List<int[]> options = new ArrayList<int[]>();
        if (t >= 27) return options;
        int base = GetPaiStart(seat);
        List<Integer> h = hands[seat];
        int r = t % 9;
        // The shapes put t lowest, middle, then highest, so the highest run comes first. Example:
        // with ids 3 and 4 in hand and t = 5, only {-2, -1} matches and gives slots base +
        // indexOf(3) and base + indexOf(4).
        int[][] shapes = {{1, 2}, {-1, 1}, {-2, -1}};
        for (int[] s : shapes) {
            // Rank bounds keep all three tiles inside t's suit.
            if (r + s[0] < 0 || r + s[1] > 8) continue;
            int a = h.indexOf(t + s[0]), b = h.indexOf(t + s[1]);
            if (a >= 0 && b >= 0) options.add(new int[]{base + a, base + b});
        }
        return options;
    }

    int countOf(int seat, int t) {
        // Counts the spare tile as well, so a drawn fourth copy completes a concealed gang.
        return Collections.frequency(hands[seat], t) + (newPai[seat] == t ? 1 : 0);
    }

    /** Tiles the seat may gang on its own turn: four in hand, or a peng it holds the fourth of. */
    List<Integer> ownGangs(int seat) {
        List<Integer> gangs = new ArrayList<Integer>();
        // A gang is possible only straight after a draw, and only while a replacement tile can
        // still be drawn.
        if (!freshDraw || wallLeft() == 0) return gangs;
        for (int t = 0; t < 34; t++) {
            if (countOf(seat, t) == 4) gangs.add(t);
        }
        for (int[] m : melds[seat]) {
            // m[0] == m[1] tells a peng from a chi, and m[3] == 0 excludes a peng that is already
            // raised.
            if (m[3] == 0 && m[0] == m[1] && countOf(seat, m[0]) > 0) gangs.add(m[0]);
        }
        return gangs;
    }

    boolean canSelfWin(int seat) {
        // freshDraw is false after a peng or chi, so a claimed hand cannot win on its own turn.
        return freshDraw && isWinningHand(counts(hands[seat], newPai[seat]), melds[seat].size());
    }

    boolean canWinOn(int seat, int t) {
        // Wins on another seat's discard are possible only when dianPaoMode is 1.
        return Lemon.dianPaoMode == 1 && isWinningHand(counts(hands[seat], t), melds[seat].size());
    }

    int wallLeft() {
        return 136 - headCount - tailCount;
    }

    int drawTile() {
        // The head wraps around the wall; e.g. wallStart 130 and headCount 8 give position 2.
        int pos = (wallStart + headCount++) % 136;
        drawn[pos] = true;
        return wall[pos];
    }

    int drawReplacement() {
        // Java's % can return a negative number, so 136 is added before a second %. For example,
        // wallStart 0 and tailCount 0 give -1, which becomes 135.
        int pos = ((wallStart - 1 - tailCount++) % 136 + 136) % 136;
        drawn[pos] = true;
        return wall[pos];
    }

    void takeNewPai(int seat) {
        if (newPai[seat] >= 0) {
            hands[seat].add(newPai[seat]);
            // Re-sorting keeps slot numbers in tile order for chiOptions and FindPaiPos.
            Collections.sort(hands[seat]);
            newPai[seat] = -1;
        }
    }

    /** Moves the standing tile that is left over after a claim into the 14th place. */
    void leaveOver(int seat) {
        List<Integer> h = hands[seat];
        // After a claim the highest standing tile becomes the spare at slot 14, so discard can
        // take it like a drawn tile; the hand must not be empty.
        newPai[seat] = h.remove(h.size() - 1);
    }

    void removeTiles(int seat, int t, int n) {
        takeNewPai(seat);
        // Removes by value, because Integer.valueOf selects remove(Object) rather than removal by
        // index. newPai is folded in first, so a drawn copy can be removed too.
        for (int i = 0; i < n; i++) hands[seat].remove(Integer.valueOf(t));
    }

    /** Takes the pending discard out of its pond; the claimer becomes active. */
    void claimDiscard(int seat) {
        List<Integer> pond = ponds[chuPaiUser];
        // The last pond tile is the waiting discard, since discard appends it and nothing else is
        // added before the claim.
        pond.remove(pond.size() - 1);
        nActive = seat;
        chuPaiUser = -1;
        justOutPai = -1;
        bSelect = false;
        clearOffer();
    }

    void clearOffer() {
        offerHu = offerPeng = offerGang = offerChi = false;
    }

    void makePeng(int seat, int t) {
        // The claimer discards next without drawing, and freshDraw is cleared so no self-win or
        // own gang is offered before that discard.
        removeTiles(seat, t, 2);
        claimDiscard(seat);
        melds[seat].add(new int[]{t, t, t, 0});
        leaveOver(seat);
        freshDraw = false;
        state = DISCARD;
    }

    void makeChi(int seat, int t, int[] slots) {
        int base = GetPaiStart(seat);
        // Slots are turned into tile values before the hand changes, since removing tiles shifts
        // the indices.
        int a = hands[seat].get(slots[0] - base), b = hands[seat].get(slots[1] - base);
        takeNewPai(seat);
        hands[seat].remove(Integer.valueOf(a));
        hands[seat].remove(Integer.valueOf(b));
        claimDiscard(seat);
        int[] run = {a, b, t};
        // The run is stored in ascending order whatever shape was chosen.
        java.util.Arrays.sort(run);
        melds[seat].add(new int[]{run[0], run[1], run[2], 0});
        leaveOver(seat);
        freshDraw = false;
        state = DISCARD;
    }

    /** Open gang on the pending discard, concealed gang, or a peng raised to a gang. */
    void makeGang(int seat, int t, boolean onDiscard) {
        int value;
        if (onDiscard) {
            // Open gang on a discard is worth 1, a concealed gang 2, and raising a peng 1.
            removeTiles(seat, t, 3);
            claimDiscard(seat);
            melds[seat].add(new int[]{t, t, t, 1});
            value = 1;
        } else if (countOf(seat, t) == 4) {
            removeTiles(seat, t, 4);
            melds[seat].add(new int[]{t, t, t, 2});
            value = 2;
        } else {
            removeTiles(seat, t, 1);
            for (int[] m : melds[seat]) {
                // Finds the peng of t by its equal first tiles and marks it as a gang.
                if (m[0] == t && m[1] == t) m[3] = 1;
            }
            value = 1;
        }
        pendingGang[seat] += value;
        bSelect = false;
        // Every gang takes a replacement from the tail, and freshDraw is set, so the seat may win
        // or gang again on that tile.
        newPai[seat] = drawReplacement();
        freshDraw = true;
        state = DISCARD;
    }

    public void ClearGangScore(int seat) {
        // Each other seat pays the pending value once; e.g. 2 pending costs the others 2 each and
        // gives this seat 6.
        int value = pendingGang[seat];
        for (int i = 0; i < 4; i++) {
            if (i != seat) {
                m_Score[i] -= value;
                m_Score[seat] += value;
            }
        }
        pendingGang[seat] = 0;
    }

    void settleWin(int seat, int from) {
        winner = seat;
        winFrom = from;
        for (int i = 0; i < 4; i++) {
            // from < 0 means a self-draw, where all three pay; otherwise only the discarder pays.
            if (i != seat && (from < 0 || i == from)) {
                m_Score[i] -= WIN_POINTS;
                m_Score[seat] += WIN_POINTS;
            }
        }
        nActive = seat;
        // The winner deals the next round, and bOver stops both Goon and PutDown.
        dealer = seat;
        bOver = true;
        bRun = false;
        tingSelect = false;
        bSelect = false;
        clearOffer();
    }

    void discard(int seat, int t) {
        // When the tile equals the spare, the spare is discarded and the hand is left as it is.
        // Otherwise one copy leaves the hand and the spare is sorted in.
        if (newPai[seat] == t) {
            newPai[seat] = -1;
        } else {
            hands[seat].remove(Integer.valueOf(t));
            takeNewPai(seat);
        }
        ponds[seat].add(t);
        chuPaiUser = seat;
        justOutPai = t;
        // Cleared so the player can be offered claims on this new discard.
        playerPassed = false;
        state = CLAIM;
    }

    /** The tile with the fewest neighbours of the seat's hand. */
    int pickDiscard(int seat) {
        int[] c = counts(hands[seat], newPai[seat]);
        int best = -1, bestScore = Integer.MAX_VALUE;
        for (int t = 33; t >= 0; t--) {
            if (c[t] == 0) continue;
            // Extra copies cost 3 each, and suited neighbours add 2 at distance 1 and 1 at
            // distance 2; the lowest score is discarded. For example, a lone honour scores 0,
            // while id 4 with ids 3 and 6 in hand scores 3.
            int score = (c[t] - 1) * 3;
            if (t < 27) {
                for (int d = -2; d <= 2; d++) {
                    int n = t + d;
                    if (d != 0 && n >= 0 && n < 27 && n / 9 == t / 9) score += c[n] * (Math.abs(d) == 1 ? 2 : 1);
                }
            }
            // The loop runs from high to low ids with a strict <, so ties go to the highest id.
            if (score < bestScore) {
                bestScore = score;
                best = t;
            }
        }
        return best;
    }

    /** A computer's move with 14 tiles: 6 win, 7 own gang, 5 discard. */
    int computerAct(int seat) {
        // The order is a self-win first, then a gang, then a discard. After a gang the seat stays
        // in DISCARD and acts again on its replacement at the next Goon.
        if (canSelfWin(seat)) {
            settleWin(seat, -1);
            return 6;
        }
        List<Integer> gangs = ownGangs(seat);
        if (!gangs.isEmpty()) {
            makeGang(seat, gangs.get(0), false);
            return 7;
        }
        discard(seat, pickDiscard(seat));
        return 5;
    }

    /**
     * The best computer claim on the pending discard: {seat, code} with 3 win, 4 gang, 8 peng, 9 chi
     * (a chi adds its two slots).
     */
    int[] computerClaim() {
        // Seats are tried in turn order after the discarder, and seat 0 is skipped because the
        // player claims through makeOffer.
        int d = chuPaiUser, t = justOutPai;
        for (int k = 1; k < 4; k++) {
            int s = (d + k) % 4;
            if (s != 0 && canWinOn(s, t)) return new int[]{s, 3};
        }
        for (int k = 1; k < 4; k++) {
            int s = (d + k) % 4;
            if (s == 0) continue;
            int n = Collections.frequency(hands[s], t);
            // Holding three copies always gives a gang when the wall can supply the replacement,
            // never a peng.
            if (n == 3 && wallLeft() > 0) return new int[]{s, 4};
            if (n == 2) return new int[]{s, 8};
        }
        // Only the seat after the discarder may chi, and only with two tiles it holds once each,
        // so no pair is broken.
        int s = (d + 1) % 4;
        if (s != 0) {
            for (int[] option : chiOptions(s, t)) {
                int base = GetPaiStart(s);
                int a = hands[s].get(option[0] - base), b = hands[s].get(option[1] - base);
                if (Collections.frequency(hands[s], a) == 1 && Collections.frequency(hands[s], b) == 1) {
                    return new int[]{s, 9, option[0], option[1]};
                }
            }
        }
        return null;
    }

    /** What the player may claim: a win beats peng and gang, which beat chi. */
    boolean makeOffer() {
        clearOffer();
        // There is no offer on the player's own discard or after the player has passed this
        // discard.
        if (chuPaiUser == 0 || playerPassed) return false;
        int t = justOutPai;
        int[] other = computerClaim();
        // Ranks the best computer claim as 3 for a win, 2 for a gang or peng and 1 for a chi. The
        // player's win is offered regardless.
        int rival = other == null ? 0 : other[1] == 3 ? 3 : other[1] == 9 ? 1 : 2;
        offerHu = canWinOn(0, t);
        // After declaring ting the player may only win on a discard.
        if (!hasTinged) {
            int n = Collections.frequency(hands[0], t);
            offerPeng = rival < 3 && n >= 2;
            offerGang = rival < 3 && n == 3 && wallLeft() > 0;
            // Chi is offered only from seat 3, the seat that plays just before the player.
            offerChi = rival < 2 && chuPaiUser == 3 && !chiOptions(0, t).isEmpty();
        }
        return offerHu || offerPeng || offerGang || offerChi;
    }

    // ---------- the round ----------
    public void TestOneOne() {
        List<Integer> tiles = new ArrayList<Integer>();
        // Four copies of each of the 34 ids, e.g. positions 0-3 all hold id 0.
        for (int i = 0; i < 136; i++) tiles.add(i / 4);
        Collections.shuffle(tiles);
        for (int i = 0; i < 136; i++) {
            wall[i] = tiles.get(i);
            drawn[i] = false;
        }
        for (int s = 0; s < 4; s++) {
            hands[s].clear();
            melds[s].clear();
            ponds[s].clear();
            newPai[s] = -1;
            pendingGang[s] = 0;
        }
        headCount = tailCount = wallStart = 0;
        bRun = bOver = freshDraw = hasTinged = tingSelect = bSelect = playerPassed = false;
        clearOffer();
        chuPaiUser = justOutPai = winner = winFrom = -1;
        nFirst = mousePai = selectEat = selectGang = -1;
        // Scores and dealer are not reset here, so they carry into the next round.
        nActive = dealer;
        wancheng = false;
        tingpai = false;
    }

    public void DoBegin() {
        m_panelView.phase = 2;
        m_panelView.scheduleDiceRoll(1000);
    }

    public void HideSezi() {
        Lemon.playSoundById(78);
    }

    /** The dice (0-10) pick the wall side and the stack drawing starts from. */
    public void SetSezi(int roll) {
        // roll % 4 picks a side of 34 tiles, and (roll + 2) * 2 counts into it. For example, a
        // roll of 7 gives 3 * 34 + 18 = 120.
        wallStart = ((roll % 4) * 34 + (roll + 2) * 2) % 136;
    }

    public void SetPai() {
        // Thirteen passes deal one tile to each seat, starting at the dealer. The dealer gets no
        // 14th tile here, because state DRAW makes it draw first.
        for (int k = 0; k < 13; k++) {
            for (int s = 0; s < 4; s++) hands[(dealer + s) % 4].add(drawTile());
        }
        for (int s = 0; s < 4; s++) Collections.sort(hands[s]);
        nActive = dealer;
        state = DRAW;
        bRun = true;
    }

    /** One step of the table; see goonTask in PanelView for the codes. */
    public int Goon() {
        // Codes returned: -1 not running, 1 waiting for the player, 2 the wall ran out, 20 the
        // player drew, 5-7 from computerAct, 10 no claim, and the claim codes 3, 4, 8 and 9.
        if (bOver || !bRun) return -1;
        if (bSelect) return 1;
        if (state == DRAW) {
            if (wallLeft() == 0) {
                bOver = true;
                bRun = false;
                winner = -1;
                return 2;
            }
            newPai[nActive] = drawTile();
            freshDraw = true;
            state = DISCARD;
            if (nActive == 0) return 20;
            return computerAct(nActive);
        }
        if (state == DISCARD) {
            if (nActive == 0) return 1;
            return computerAct(nActive);
        }
        // The player is asked first; after a pass, playerPassed skips this step and the computers
        // may claim.
        if (makeOffer()) return 1;
        int[] claim = computerClaim();
        if (claim == null) {
            // With no claim, the seat after the discarder draws next.
            nActive = (chuPaiUser + 1) % 4;
            state = DRAW;
            return 10;
        }
        int s = claim[0], t = justOutPai;
        if (claim[1] == 3) {
            // The discarder is saved before claimDiscard clears chuPaiUser, and the winning tile
            // is placed at slot 14 so it can be seen.
            int from = chuPaiUser;
            claimDiscard(s);
            newPai[s] = t;
            settleWin(s, from);
        } else if (claim[1] == 4) {
            makeGang(s, t, true);
        } else if (claim[1] == 8) {
            makePeng(s, t);
        } else {
            makeChi(s, t, new int[]{claim[2], claim[3]});
        }
        return claim[1];
    }

    public void SetnFirst(int v) {
        nFirst = v;
    }

    public void SetMousePai(int v) {
        mousePai = v;
    }

    /** The player's move on what SetMousePai stored; returns PanelView.playTile's codes. */
    public int PutDown(int a, int b) {
        // a and b are not read; the move comes from mousePai.
        int v = mousePai;
        if (!bRun || bOver) return 0;
        if (bSelect) {
            if (v == CLICK_PASS) {
                bSelect = false;
                // A pass during a claim hands the turn back to the discarder and blocks a second
                // offer.
                if (state == CLAIM) {
                    nActive = chuPaiUser;
                    playerPassed = true;
                    clearOffer();
                }
                return 6;
            }
            if (state == CLAIM && v == CLICK_CHI && selectEat >= 0) {
                // The chosen option is matched by the tile at its first slot, the value
                // CheckInAndSetEat stores.
                for (int[] option : chiOptions(0, justOutPai)) {
                    if (tileAt(option[0]) == selectEat) {
                        makeChi(0, justOutPai, option);
                        return 3;
                    }
                }
            }
            if (state == DISCARD && v == CLICK_GANG && ownGangs(0).contains(selectGang)) {
                makeGang(0, selectGang, false);
                // The player's gang points are paid out at once.
                ClearGangScore(0);
                return 2;
            }
            return 0;
        }
        if (state == CLAIM) {
            if (!(offerHu || offerPeng || offerGang || offerChi)) return 0;
            int t = justOutPai;
            if (v == CLICK_HU && offerHu) {
                int from = chuPaiUser;
                claimDiscard(0);
                newPai[0] = t;
                settleWin(0, from);
                return 4;
            }
            if (v == CLICK_GANG && offerGang) {
                makeGang(0, t, true);
                ClearGangScore(0);
                return 2;
            }
            if (v == CLICK_PENG && offerPeng) {
                makePeng(0, t);
                return 5;
            }
            if (v == CLICK_CHI && offerChi) {
                List<int[]> options = chiOptions(0, t);
                // A single chi option is taken directly; with more than one, selection mode starts
                // and returns 7.
                if (options.size() == 1) {
                    makeChi(0, t, options.get(0));
                    return 3;
                }
                bSelect = true;
                selectEat = -1;
                nActive = 0;
                return 7;
            }
            if (v == CLICK_PASS) {
                playerPassed = true;
                clearOffer();
                return 6;
            }
            return 0;
        }
        if (state != DISCARD || nActive != 0) return 0;
        int base = GetPaiStart(0);
        // Valid discard slots are GetPaiStart to 12, or 14 if a spare tile is held. Slots below
        // GetPaiStart show meld tiles.
        boolean slot = (v >= base && v <= 12) || (v == 14 && newPai[0] >= 0);
        if (tingSelect) {
            if (!slot) return 0;
            tingSelect = false;
            // A choice that leaves no ready hand returns 9 and also ends ting selection.
            if (!isTingSlot(v)) return 9;
            hasTinged = true;
            discard(0, tileAt(v));
            return 10;
        }
        if (slot) {
            // After ting only the spare tile at slot 14 may be discarded.
            if (hasTinged && v != 14) return 0;
            discard(0, tileAt(v));
            return 1;
        }
        List<Integer> gangs = ownGangs(0);
        if (v == CLICK_HU && canSelfWin(0)) {
            settleWin(0, -1);
            return 4;
        }
        if (v == CLICK_GANG && !gangs.isEmpty()) {
            if (gangs.size() == 1) {
                makeGang(0, gangs.get(0), false);
                ClearGangScore(0);
                return 2;
            }
            bSelect = true;
            selectGang = -1;
            return 8;
        }
        // A pass is accepted only when a gang or self-win was open, and it changes no state, so
        // the player still has to discard.
        if (v == CLICK_PASS && (!gangs.isEmpty() || canSelfWin(0))) return 6;
        return 0;
    }

    int tileAt(int slot) {
        return slot == 14 ? newPai[0] : hands[0].get(slot - GetPaiStart(0));
    }

    boolean isTingSlot(int slot) {
        List<Integer> rest = new ArrayList<Integer>(hands[0]);
        if (slot == 14) {
            return isReady(counts(rest, -1), melds[0].size());
        }
        // Unlike removeTiles, this removes by index, because the argument is a primitive int.
        rest.remove(slot - GetPaiStart(0));
        return isReady(counts(rest, newPai[0]), melds[0].size());
    }

    // ---------- reading the table ----------
    public void GetPaiQiangData(int[] data) {
        // data needs at least 136 entries.
        for (int i = 0; i < 136; i++) data[i] = drawn[i] ? -1 : wall[i];
    }

    public void GetPaiInHand(int seat, int[] data) {
        int k = 0;
        // Meld tiles come first, three per meld even for a gang, so standing tiles begin at
        // GetPaiStart; unused entries are -1.
        for (int[] m : melds[seat]) {
            data[k++] = m[0];
            data[k++] = m[1];
            data[k++] = m[2];
        }
        for (int t : hands[seat]) data[k++] = t;
        while (k < data.length) data[k++] = -1;
    }

    public int GetPaiStart(int seat) {
        return melds[seat].size() * 3;
    }

    public void GetGangPai(int seat, int[] data) {
        // One gang type per meld, with 0 for entries past the last meld.
        for (int i = 0; i < data.length; i++) data[i] = i < melds[seat].size() ? melds[seat].get(i)[3] : 0;
    }

    public int GetwjState(int seat) {
        return newPai[seat] >= 0 ? 1 : 0;
    }

    public int GetwjNewPai(int seat) {
        return newPai[seat];
    }

    public void GetOutPai(int seat, int[] data) {
        for (int i = 0; i < data.length; i++) data[i] = i < ponds[seat].size() ? ponds[seat].get(i) : -1;
    }

    public int GetOutNum(int seat) {
        return ponds[seat].size();
    }

    public int GetnActive() {
        return nActive;
    }

    public int GetChuPaiUser() {
        return chuPaiUser;
    }

    public int GetJustOutPai() {
        return justOutPai;
    }

    public boolean GetbRun() {
        return bRun;
    }

    public boolean GetbOver() {
        return bOver;
    }

    public boolean GetbwjState() {
        return state == CLAIM && (offerHu || offerPeng || offerGang || offerChi);
    }

    boolean playersTurn() {
        return bRun && state == DISCARD && nActive == 0;
    }

    public boolean GetbCanChi() {
        return state == CLAIM && offerChi;
    }

    public boolean GetbCanPeng() {
        return state == CLAIM && offerPeng;
    }

    public boolean GetbCanGang() {
        // Outside a claim, a gang is reported only on the player's own discard turn.
        return state == CLAIM ? offerGang : playersTurn() && !ownGangs(0).isEmpty();
    }

    public boolean GetbCanHu() {
        return state == CLAIM ? offerHu : playersTurn() && canSelfWin(0);
    }

    public boolean GetbSelect() {
        return bSelect;
    }

    public int GetCanEat(int[] data) {
        int k = 0;
        if (state == CLAIM) {
            // Writes two slots per option and returns the number of ints written, not the number
            // of options.
            for (int[] option : chiOptions(0, justOutPai)) {
                data[k++] = option[0];
                data[k++] = option[1];
            }
        }
        return k;
    }

    public int GetCanGang(int[] data) {
        int k = 0;
        if (state == CLAIM) {
            if (offerGang) data[k++] = justOutPai;
        } else {
            for (int t : ownGangs(0)) data[k++] = t;
        }
        return k;
    }

    public int FindPaiPos(int seat, int tile) {
        // Finds the first slot holding the tile, searching standing tiles only, and returns -1 if
        // the tile is not there.
        int i = hands[seat].indexOf(tile);
        return i < 0 ? -1 : GetPaiStart(seat) + i;
    }

    public void SetSelectEat(int tile) {
        selectEat = tile;
    }

    public int GetSelectEat() {
        return selectEat;
    }

    public void SetSelectGang(int tile) {
        selectGang = tile;
    }

    public int GetSelectGang() {
        return selectGang;
    }

    public void CheckInAndSetEat(int slot) {
        for (int[] option : chiOptions(0, justOutPai)) {
            // A click on either tile of an option selects the first listed option that contains
            // the slot.
            if (option[0] == slot || option[1] == slot) {
                selectEat = tileAt(option[0]);
                return;
            }
        }
    }

    public void CheckInAndSetGang(int slot) {
        // Slots outside the hand give -1, which is never in ownGangs, so the click is ignored.
        int tile = slot == 14 ? newPai[0] : tileAtOrNone(slot);
        if (ownGangs(0).contains(tile)) selectGang = tile;
    }

    int tileAtOrNone(int slot) {
        int i = slot - GetPaiStart(0);
        return i >= 0 && i < hands[0].size() ? hands[0].get(i) : -1;
    }

    public boolean GetIsCanTing() {
        // Sixteen entries hold the most that can be written: slots 0-12 plus 14.
        return !hasTinged && ReadCanTingChu(new int[16]) > 0;
    }

    public int ReadCanTingChu(int[] data) {
        int k = 0;
        // Only on the player's discard turn while a spare tile is held.
        if (!playersTurn() || newPai[0] < 0) return 0;
        for (int slot = GetPaiStart(0); slot < 13; slot++) {
            if (isTingSlot(slot)) data[k++] = slot;
        }
        if (isTingSlot(14)) data[k++] = 14;
        return k;
    }

    public void ToInTingSelect() {
        tingSelect = true;
    }

    public void CancelTingSelect() {
        tingSelect = false;
    }

    public boolean GetHasInTinged() {
        return hasTinged;
    }

    // ---------- the round's end ----------
    public void ShowResultDialog() {
        // Seat labels in turn order from the player: self, next, opposite, previous.
        String[] seats = {"自己", "下家", "对家", "上家"};
        String text;
        // winner is -1 only when the wall ran out.
        if (winner < 0) {
            text = "流局";
        } else if (winFrom < 0) {
            text = seats[winner] + "自摸胡牌";
        } else {
            text = seats[winner] + "胡牌，" + seats[winFrom] + "点炮";
        }
        if (winner == 0) Lemon.playSoundById(79);
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < 4; i++) sb.append("\n").append(seats[i]).append("：").append(m_Score[i]);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("本局结束")
                .setMessage(sb.toString())
                .setPositiveButton(R.string.queding, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                wancheng = true;
            }
        });
        dialog.show();
    }

    public void newbeginAlert() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.new_round)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Scores and dealer carry over into the new round.
                        TestOneOne();
                        DoBegin();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
