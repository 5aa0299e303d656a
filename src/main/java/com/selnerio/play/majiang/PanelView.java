/*
 * Draws a four-seat mahjong table on an Android View and turns touches on it into moves, reading
 * all game state from MainUI.uiinstance rather than holding its own. setupLayout has to run first,
 * because it fills the shared static tile sizes and the layout fields that loadAllImages and
 * loadBackgroundImages scale bitmaps to. onDraw chooses what to draw from phase, which diceTask
 * steps from 2 to 5. In phase 5, touches go through updateHover into hoverIndex and then to
 * playTile, which calls PutDown and may post goonTask. goonTask calls Goon and re-posts itself
 * through scheduleGoon, gated by actionPending, until a result waits on seat 0.
 */
package com.selnerio.play.majiang;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.uuapps.play.majiang.all.mi.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// 麻将牌绘制视图 - 自定义View
public class PanelView extends View {

    // ---------- 牌面尺寸（屏幕适配，缩放后赋值）----------
    static int tileWidth = 129;       // 自己手牌宽
    /**
     * These defaults hold only until setupLayout overwrites them. Being static, one set of sizes
     * is shared by every PanelView, and the last setupLayout call decides it.
     */
    static int tileHeight = 200;      // 自己手牌高
    /**
     * Side sizes are 60% and 65% of the scaled base. drawWall shrinks the hidden side image to
     * this size for the left and right walls, while side hands and discards use the larger discard
     * size.
     */
    static int sideTileWidth = 120;   // 左右家牌宽
    static int sideTileHeight = 80;   // 左右家牌高
    /**
     * Set by setupLayout to 1.3 times the side size; a 70×51 side tile gives 91×66. leftTiles and
     * rightTiles are scaled to this, so it is the size seats 1 and 3 are drawn at.
     */
    static int discardTileWidth = 120; // 出牌区牌宽
    static int discardTileHeight = 80;
    static int baseSideWidth = 120;
    static int baseSideHeight = 80;
    /**
     * 40% of the own-hand tile. It sizes the top and bottom wall stacks, and smallTileHeight also
     * sets how far the side columns sit in from the play area edges.
     */
    static int smallTileWidth = 129;  // 上下牌墙牌宽
    static int smallTileHeight = 200;
    /**
     * 48% of the own-hand tile, so 121×195 gives 58×93. It is the size of topTiles and
     * smallFaceTiles, and the horizontal step of both the seat 0 and seat 2 discard rows.
     */
    static int topTileWidth = 129;    // 对家手牌/出牌宽
    static int topTileHeight = 200;
    static final int TILE_MARGIN = 80;

    /**
     * Ratio of one grid cell (play area width over 15 or 19) to the 124 px base width, as computed
     * in setupLayout.
     */
    static float scaleFactor;         // 缩放因子
    /**
     * Eight percent of the play area width, capped at 120 px.
     */
    static int diceSize;              // 骰子显示尺寸
    /**
     * diceSize times MainUI density. The dice atlas is scaled to 10 by 3 cells of this size, and
     * drawDice crops one cell from it.
     */
    static int diceScale;             // 骰子位图单格尺寸

    static final int ACTION_ONE = 1;
    static final int ACTION_TWO = 2;
    static final int ACTION_THREE = 3;
    static final int ACTION_FOUR = 4;
    static final int ACTION_FIVE = 5;

    // ---------- 点击动作常量 ----------
    static final int CLICK_CHI = 100;
    /**
     * Button codes start at 100 so they can't collide with hand slots 0 to 14. Code tells a tile
     * from a button by testing hoverIndex < CLICK_CHI.
     */
    static final int CLICK_PENG = 101;
    static final int CLICK_GANG = 102;
    static final int CLICK_HU = 103;
    static final int CLICK_PASS = 104;
    static final int CLICK_TING = 105;

    // ---------- 延迟/阶段 ----------
    static final int ACTION_DELAY_MS = 800;
    /**
     * drawDiscards lowers this to 12 when the MainUI tablet check is true. It is the length of one
     * side discard column before tiles spill into the next column.
     */
    static int discardPerColumn = 15; // 左右家出牌列最大数
    /**
     * Overwritten on each drawDiscards call with the number of small tiles that fit under the
     * button row.
     */
    static int discardPerRow = 10;   // 自己/对家出牌行最大数

    // ---------- 阶段 ----------
    public int phase;                 // 绘制阶段：2=牌墙 3=骰子 5=打牌
    /**
     * layoutDice measures these from zero rather than from areaLeft or areaTop, so they are
     * centred on the area's size, not on its position.
     */
    public int diceX;                 // 骰子位置
    public int diceY;
    public int dice2X;
    public int dice2Y;

    // ---------- 动作门控 ----------
    static boolean actionPending;      // 过牌任务已排队
    static boolean selectionLocked;    // 选择锁定

    // ---------- 位图资源 ----------
    Bitmap backgroundBitmap;
    /**
     * loadBackgroundImages scales this to half the view width, with a height of 23% of that width.
     * It is centred horizontally with its bottom edge on the vertical middle.
     */
    public Bitmap midBanner;   // 中间展示图
    public float midBannerX;   // 中间展示图位置
    public float midBannerY;   // 中间展示图位置
    public Bitmap avatarLeft;  // 头像
    public Bitmap avatarRight; // 头像
    /**
     * Scaled to 10 cells across and 3 down, each diceScale square; drawDice reads only the third
     * row.
     */
    Bitmap diceBitmap;         // 骰子图集
    Bitmap chiOn, chiOff;      // 吃牌按钮
    Bitmap pengOn, pengOff;    // 碰牌按钮
    Bitmap gangOn, gangOff;    // 杠牌按钮
    Bitmap huOn, huOff;        // 胡牌按钮
    Bitmap passOn, passOff;    // 过牌按钮
    Bitmap tingOn, tingOff;    // 听牌按钮
    Bitmap tingIcon;           // 听牌标识
    Bitmap rdownArrow;         // 当前玩家指向下
    Bitmap rrightArrow;        // 当前玩家指向右
    Bitmap rupArrow;           // 当前玩家指向上
    Bitmap rleftArrow;         // 当前玩家指向左
    /**
     * loadBackgroundImages fits this into the 16:9 box held in scaledWidthLimit and
     * scaledHeightLimit.
     */
    Bitmap frameBitmap;
    /**
     * Scaled to pointerSize square. It marks the newest discard of the seat that just played, ting
     * candidates, and chi or gang choices.
     */
    Bitmap pointerBitmap;      // 指示箭头

    /**
     * Built once when the class loads, from the external storage root. saveBitmapPng creates the
     * directory when needed and writes into it.
     */
    private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/download_test/";

    // ---------- 布局参数 ----------
    int selectLift = 30;       // 手牌选中上抬高度（根据牌高动态设置）
    /**
     * One tenth of the span between the two side wall columns; with rightEdgeX 2172, leftColumnX
     * 150 and small tile width 48 that is 197 px. The buttons, turn arrows and ting icon are all
     * scaled from it.
     */
    int buttonSize;            // 动作按钮尺寸
    int buttonGap;             // 动作按钮间距
    int areaTop;               // 游戏区上边界
    int areaLeft;              // 游戏区左边界
    int areaRight;             // 游戏区右边界
    int areaBottom;            // 游戏区下边界
    /**
     * The button row, seat 0's discards and seat 2's discards all start at this x, so both discard
     * rows line up with the buttons.
     */
    int discardOriginX;        // 动作按钮/自己出牌区起点X
    int discardOriginY;        // 动作按钮Y
    int topHandX, topHandY;
    int rightHandX, rightHandY;       // 右家手牌起点
    int leftHandX, leftHandY;         // 左家手牌起点
    int oppositeHandX, oppositeHandY; // 对家手牌起点
    int handStartX, handStartY;// 自己手牌起点
    int wallRowStartX;         // 上下牌墙起点X
    int selfRowY;              // 下方牌墙Y
    int topRowY;               // 上方牌墙Y
    public int screenWidth;    // 屏幕宽
    public int screenHeight;   // 屏幕高
    int pointerSize;           // 指示箭头大小
    /**
     * Together with scaledHeightLimit, the largest 16:9 box that fits in 95% of the view width and
     * in the view height.
     */
    int scaledWidthLimit;      // 缩放后宽上限
    int scaledHeightLimit;     // 缩放后高上限
    static final int TILE_W_BASE = 129;
    static final int TILE_H_BASE = 200;
    static final int SIDE_W_BASE = 120;
    /**
     * drawActionButtons rewrites the five flags below on each phase-5 draw, and updateHover reads
     * them, so a touch is tested against the buttons as they were last drawn.
     */
    boolean canGang = false;
    boolean canHu = false;
    boolean canChi = false;
    boolean canPeng = false;
    boolean canAnyAction = false;
    /**
     * drawActionButtons does not touch this flag. playTile, goonTask, startNewRound and cancelling
     * a ting choice set it.
     */
    boolean canTing = false;              // 当前可听牌
    /**
     * True from enterTingSelect until playTile gets result 9 or 10, or until a touch lands on
     * empty space. While it is true, isHighlighted marks the slots in tingCandidates.
     */
    boolean tingSelecting = false;        // 正在听牌选牌
    /**
     * Count of valid entries at the front of tingCandidates, as returned by ReadCanTingChu.
     */
    int tingCount = 0;                    // 可打出的牌数量
    int leftWallX;
    int leftColumnX;           // 左家牌墙/出牌列X
    int rightEdgeX;            // 右家牌墙X
    /**
     * drawWall recomputes discardTopY and discardY on every call, so the setupLayout values hold
     * only until the first wall is drawn.
     */
    int discardTopY;           // 右家出牌起点Y
    int discardY;              // 左右牌墙/左家出牌起点Y
    /**
     * onDraw shows only the background and banner until this reaches 10. loadAllImages counts it
     * up to 18 and passes 10 once topTiles are loaded, so buttons and arrows can still be null
     * then; drawImage skips those.
     */
    int loadStep = 0;          // 资源加载步骤
    int loadStepTotal = 10;    // 资源加载总步骤
    int viewWidthPx;           // 视图宽
    int leftMargin;            // 视图左边距
    int viewHeightPx;          // 视图高
    int topMargin;             // 视图上边距
    /**
     * Both dice indexes run 0 to 5, so the sum that startNewRound passes to SetSezi runs 0 to 10.
     */
    int dice1Index;            // 第一颗骰子点数索引
    int dice2Index;            // 第二颗骰子点数索引

    // ---------- 画笔 ----------
    public Paint textPaint;

    // 自动出牌
    Handler autoPlayHandler = new Handler();
    /**
     * Plays slot 14, the freshly drawn tile. goonTask posts this on result 20 when GetHasInTinged
     * is true and GetbCanHu is false. The handlers here are built without a Looper, so their tasks
     * run on the thread that constructed the view.
     */
    Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            playTile(14);
        }
    };

    // 过牌流程
    Handler goonHandler = new Handler();
    /**
     * Starts true, so onTouchEvent drops every touch past the start-screen check until a goonTask
     * run finishes and clears it.
     */
    public boolean inputLocked = true;  // 输入锁定
    /**
     * Drives play between seat 0's moves. Each run asks MainUI.Goon for one step, reacts to the
     * returned code, and re-posts itself through scheduleGoon for codes 4, 5 and 7 to 10, so the
     * other seats play on at 800 ms per step. Codes -1, 2, 3 and 6 end the chain. Codes 1 and 20
     * wait for seat 0, or after a ting declaration they act for it through playTile or
     * autoPlayTask.
     */
    Runnable goonTask = new Runnable() {
        @Override
        public void run() {
            // Must be cleared before the switch below. scheduleGoon returns without posting while
            // this is true, so leaving it set would silently stop the chain.
            actionPending = false;
            // Touches are refused while this step is handled and accepted again once it ends.
            inputLocked = true;
            int goonResult = MainUI.uiinstance.Goon();
            System.out.println("Goon="+goonResult);
            // GetbOver's result is not used here and nothing is re-posted, so the chain stops.
            if (goonResult == -1) {
                MainUI.uiinstance.GetbOver();
            } else if (goonResult == 20) {
                if (MainUI.uiinstance.GetHasInTinged()) {
                    if (MainUI.uiinstance.GetbCanHu()) {
                        playTile(CLICK_HU);
                    } else {
                        invalidate();
                        scheduleAutoPlay(ACTION_DELAY_MS);
                    }
                } else {
                    canTing = MainUI.uiinstance.GetIsCanTing();
                }
            } else {
                switch (goonResult) {
                    // Code 1 acts only after a ting declaration, pressing win or pass through
                    // playTile. Otherwise nothing is posted and the chain waits for a touch.
                    case 1:
                        if (MainUI.uiinstance.GetHasInTinged()) {
                            if (MainUI.uiinstance.GetbCanHu()) {
                                playTile(CLICK_HU);
                            } else {
                                playTile(CLICK_PASS);
                            }
                        }
                        break;
                    case 2:
                        // Codes 2, 3 and 6 end in the result dialog and do not re-post. Codes 3
                        // and 6 first play a sound for the active seat.
                        MainUI.uiinstance.ShowResultDialog();
                        break;
                    case 3:
                        int turn = MainUI.uiinstance.GetnActive();
                        MainUI.uiinstance.Lemon.playSound(turn, 38);
                        MainUI.uiinstance.ShowResultDialog();
                        break;
                    // Codes 4 and 7 play a sound for the active seat and call ClearGangScore for
                    // it, then continue.
                    case 4:
                        int gangTurn = MainUI.uiinstance.GetnActive();
                        MainUI.uiinstance.Lemon.playSound(gangTurn, 37);
                        MainUI.uiinstance.ClearGangScore(gangTurn);
                        scheduleGoon(ACTION_DELAY_MS);
                        break;
                    case 5:
                        // Code 5 announces the tile just discarded, voiced for the seat
                        // GetChuPaiUser names, then continues.
                        int discardPlayer = MainUI.uiinstance.GetChuPaiUser();
                        int discardTile = MainUI.uiinstance.GetJustOutPai();
                        // Tile sound ids are index + 1, so only 0 to 33 are sent; tile 12 plays
                        // sound 13. -1 or anything above 33 plays nothing.
                        if (discardTile > -1 && discardTile < 34) {
                            MainUI.uiinstance.Lemon.playSound(discardPlayer, discardTile + 1);
                        }
                        scheduleGoon(ACTION_DELAY_MS);
                        break;
                    case 6:
                        int zimoTurn = MainUI.uiinstance.GetnActive();
                        MainUI.uiinstance.Lemon.playSound(zimoTurn, 38);
                        MainUI.uiinstance.ShowResultDialog();
                        break;
                    case 7:
                        int zGangTurn = MainUI.uiinstance.GetnActive();
                        MainUI.uiinstance.Lemon.playSound(zGangTurn, 37);
                        MainUI.uiinstance.ClearGangScore(zGangTurn);
                        scheduleGoon(ACTION_DELAY_MS);
                        break;
                    // Codes 8 and 9 differ only in the sound they play, and code 10 continues
                    // without a sound.
                    case 8:
                        int aGangTurn = MainUI.uiinstance.GetnActive();
                        MainUI.uiinstance.Lemon.playSound(aGangTurn, 36);
                        scheduleGoon(ACTION_DELAY_MS);
                        break;
                    case 9:
                        int bGangTurn = MainUI.uiinstance.GetnActive();
                        MainUI.uiinstance.Lemon.playSound(bGangTurn, 35);
                        scheduleGoon(ACTION_DELAY_MS);
                        break;
                    case 10:
                        scheduleGoon(ACTION_DELAY_MS);
                        break;
                }
            }
            // Repaints and unlocks after every code, including the codes that end the chain.
            invalidate();
            inputLocked = false;
        }
    };

    // 无操作占位任务
    Handler noopHandler = new Handler();
    /**
     * Has an empty body. scheduleNoop posts it, and running it changes no state.
     */
    Runnable noopTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    // 骰子动画任务
    Handler diceHandler = new Handler();
    /**
     * Runs the opening of a round as a small state machine on phase. Phase 2 rolls the dice and
     * moves to 3; one second later 3 moves to 4; half a second after that 4 starts the round and
     * moves to 5. Each step posts the next, so one scheduleDiceRoll with phase at 2 carries it all
     * the way. Any other phase does nothing and posts nothing.
     */
    Runnable diceTask = new Runnable() {
        @Override
        public void run() {
            switch (phase) {
                case 4:
                    // startNewRound calls SetPai before phase turns 5, so the first phase-5 draw
                    // follows that call.
                    startNewRound();
                    phase = 5;
                    MainUI.uiinstance.m_panelView.invalidate();
                    break;
                case 3:
                    phase = 4;
                    MainUI.uiinstance.m_panelView.invalidate();
                    scheduleDiceRoll(500);
                    break;
                case 2:
                    phase = 3;
                    // The next step is posted before the roll, so its 1 s delay includes the 300
                    // ms pause below.
                    scheduleDiceRoll(1000);
                    // Math.random is below 1, so the cast gives 0 to 5 and never 6.
                    dice1Index = (int) (Math.random() * 6);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    dice2Index = (int) (Math.random() * 6);
                    MainUI.uiinstance.HideSezi();
                    MainUI.uiinstance.m_panelView.invalidate();
                    break;
            }
        }
    };

    // ---------- 构造 ----------
    public PanelView(Context context, AttributeSet attrs) {
        // Only allocates arrays and the text paint. No bitmaps are loaded and no sizes are set, so
        // setupLayout and loadAllImages must follow before phase-5 drawing.
        super(context, attrs);

        // 初始化牌墙状态
        for (int i = 0; i < 136; i++) {
            // Every wall position starts at -1, so drawWall draws nothing until GetPaiQiangData
            // fills wallState.
            wallState[i] = -1;
        }
        // Each tile set has 35 slots. Slots 0 to 33 are indexed by tile value, and slot 34 is the
        // image drawn wherever a tile is shown hidden.
        selfStandingTiles = new Bitmap[35];
        selfFaceTiles = new Bitmap[35];
        leftTiles = new Bitmap[35];
        rightTiles = new Bitmap[35];
        topTiles = new Bitmap[35];
        smallFaceTiles = new Bitmap[35];
        // Holds up to 16 slot numbers from ReadCanTingChu.
        tingCandidates = new int[16];
        // -1 means nothing is under the finger.
        hoverIndex = -1; // 初始无悬浮
        gangMode = false;

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30);
    }

    // ---------- 工具：索引校验 ----------
    public static boolean isValidIndex(int index) {
        // Rejects only negatives, so -1 marks an empty entry and any large value passes.
        return (index >= 0);
    }

    /**
     * True only for 0 to length - 1. With the 35-entry tile arrays, 34 also passes and draws the
     * hidden image. -1 and 35 fail, so such slots are skipped instead of throwing.
     */
    public static boolean isIndexInBitmaps(int index, Bitmap[] bitmaps) {
        if (index >= bitmaps.length) {
            return false;
        }
        if(index>=0)return  true;
        return false;
    }

    // 序号 0~27 的牌
    public static boolean isLowTileIndex(int index) {
        // Inclusive at both ends: 0 and 27 pass, 28 fails.
        return index >= 0 && index <= 27;
    }

    // ---------- 新一轮 ----------
    void startNewRound() {
        // Sum of two 0 to 5 indexes, so 0 to 10, passed on unchanged.
        int roll = dice1Index + dice2Index;
        MainUI.uiinstance.SetSezi(roll);
        selectionLocked = false;
        MainUI.uiinstance.SetPai();
        canTing = false;
        tingSelecting = false;
        // Posts goonTask unless one is already queued, in which case this call adds nothing.
        scheduleGoonRetry(ACTION_DELAY_MS);
    }

    // ---------- 点击区域 ----------
    public int hoverIndex;
    /**
     * playTile sets this on results 7 (false) and 8 (true). While GetbSelect is true, it decides
     * whether drawOwnHand, drawActionButtons and onTouchEvent treat the open choice as gang or
     * chi.
     */
    boolean gangMode;                // 杠牌模式

    // ---------- 命中测试 ----------
    void updateHover(int x, int y) {
        // Maps a touch point to hoverIndex: -1, a button code, a hand slot 0 to 12, or 14 for the
        // drawn tile. It then keeps hoverCandidates and MainUI's SetnFirst in step, and plays a
        // click sound when the held slot changes.
        hoverIndex = -1;
        int col;
        // 动作按钮区
        if (x > discardOriginX && x < discardOriginX + (buttonSize + buttonGap) * 6
                && y > discardOriginY && y < discardOriginY + buttonSize) {
            // The button row is six equal cells of buttonSize + buttonGap. Example: 150 px buttons
            // with a 5 px gap give 155 px cells, so x = discardOriginX + 320 falls in cell 2, the
            // gang button. A disabled button leaves the result at -1.
            col = (x - discardOriginX) / (buttonSize + buttonGap);
            switch (col) {
                case 0:
                    if (canChi) hoverIndex = CLICK_CHI;
                    break;
                case 1:
                    if (canPeng) hoverIndex = CLICK_PENG;
                    break;
                case 2:
                    if (canGang) hoverIndex = CLICK_GANG;
                    break;
                case 3:
                    if (canHu) hoverIndex = CLICK_HU;
                    break;
                case 4:
                    if (canTing) hoverIndex = CLICK_TING;
                    break;
                case 5:
                    if (canAnyAction) hoverIndex = CLICK_PASS;
                    break;
            }
        }

        // Once ting is declared, only the buttons react. This early return also skips the
        // hoverCandidates update and SetnFirst below, so MainUI keeps its previous value.
        if (MainUI.uiinstance.GetHasInTinged()) return;

        // Hand slots are live only on seat 0's turn. On other turns a touch on the hand leaves
        // hoverIndex at -1 unless it hit a button.
        if (MainUI.uiinstance.GetnActive() == 0) {
            if (x > handStartX && x < handStartX + tileWidth * 13
                    && y > handStartY && y < handStartY + tileHeight) {
                // The slot is the offset divided by the tile width: with 121 px tiles, a touch 300
                // px right of handStartX lands in slot 2. Slots 0 to 12 cover the 13 standing
                // positions.
                int index = (x - handStartX) / tileWidth;
                hoverIndex = index;
                // Slots below GetPaiStart(0) hold laid-down tiles, which can't be picked; with 3
                // laid down, slots 0 to 2 give -1.
                if (hoverIndex < MainUI.uiinstance.GetPaiStart(0)) {
                    hoverIndex = -1;
                }
            }
            // This is the drawn tile's cell: one tileWidth wide, starting past slot 12 after the
            // gap drawOwnHand leaves. It reports 14, and nothing ever reports 13.
            int handSpace = selfStandingTiles[0] != null ? selfStandingTiles[0].getWidth() / 6 : 8;
            if (x > handStartX + tileWidth * 13 + handSpace
                    && x < handStartX + tileWidth * 14 + handSpace
                    && y > handStartY && y < handStartY + tileHeight) {
                hoverIndex = 14;
            }
        }

        // Lemon.playSoundById(80) is called each time the held slot changes, including a change to nothing or
        // to a button. On a first pick it is called only on seat 0's turn.
        if (hoverCandidates.size() > 0) {
            int current = hoverCandidates.get(0);
            if (current != hoverIndex) {
                hoverCandidates.clear();
                MainUI.uiinstance.Lemon.playSoundById(80);
                // Button codes are 100 and up, so only hand slots are ever stored in the list.
                if (hoverIndex != -1 && hoverIndex < CLICK_CHI) {
                    hoverCandidates.add(hoverIndex);
                }
            }
            if (hoverIndex == -1) {
                hoverCandidates.clear();
            }
        } else {
            hoverCandidates.clear();
            if (hoverIndex != -1 && hoverIndex < CLICK_CHI) {
                hoverCandidates.add(hoverIndex);
            }
            if (0 == MainUI.uiinstance.GetnActive() && hoverCandidates.size() > 0) {
                MainUI.uiinstance.Lemon.playSoundById(80);
            }
        }
        // Reports the final hoverIndex, which may be -1, a slot or a button code.
        MainUI.uiinstance.SetnFirst(hoverIndex);
    }

    /**
     * Holds at most one entry, the hand slot under the finger. drawOwnHand raises that tile by
     * selectLift, and onTouchEvent empties the list on release.
     */
    List<Integer> hoverCandidates = new ArrayList<>();

    // ---------- 骰子布局 ----------
    void layoutDice(int slotW, int slotH) {
        // Centres two cells of slotW side by side in the play area's width, and one cell in its
        // height. An area of 2310×1050 with 100 px cells gives diceX 1055, diceY 475 and dice2X
        // 1155.
        diceX = (areaRight - areaLeft - slotW * 2) / 2;
        diceY = (areaBottom - areaTop - slotH) / 2;
        dice2X = diceX + slotW;
        dice2Y = diceY;
    }

    // ---------- 资源加载 ----------
    int[] wallState = new int[136];
    /**
     * Scaled to tileWidth×tileHeight and used for seat 0's concealed tiles. Slot 34 is cut into
     * halves for the side seats' hidden hands.
     */
    Bitmap[] selfStandingTiles;    // 自己站立
    /**
     * Same size as the standing set, and used for seat 0's laid-down and end-of-round tiles. Slot
     * 34 is the source of the top and bottom wall backs.
     */
    Bitmap[] selfFaceTiles;        // 自己躺下
    Bitmap[] leftTiles;            // 左家
    Bitmap[] rightTiles;           // 右家
    Bitmap[] topTiles;             // 对家
    /**
     * Scaled to the top-tile size; seat 0's discards and the hidden tiles of seat 2's concealed
     * gangs use it.
     */
    Bitmap[] smallFaceTiles;       // 自己躺下牌（小）

    Bitmap spareBitmap;

    // 资源文件需经 GetPaiBytes 处理后再解码
    Bitmap loadAsset(String path) {
        // Reads the whole asset into a buffer sized by available(), hands the buffer and the read
        // count to MainUI.GetPaiBytes, then decodes that same array. Any change GetPaiBytes makes
        // to the array is what BitmapFactory sees. An IOException is printed and null is returned.
        AssetManager am = MainUI.uiinstance.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = am.open(path);
            int len = is.available();
            byte[] data = new byte[len];
            int readLen = is.read(data, 0, len);
            is.close();
            MainUI.uiinstance.GetPaiBytes(data, readLen);
            bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // ---------- 按钮绘制 ----------
    void drawActionButtons(Canvas g) {
        // All five flags start false on each draw, so a flag is lit only by the state present at
        // this draw. They are set only while GetbRun is true.
        canGang = false;
        canHu = false;
        canChi = false;
        canPeng = false;
        canAnyAction = false;

        if (MainUI.uiinstance.GetbRun()) {
            if (MainUI.uiinstance.GetbCanGang()) canGang = true;
            if (MainUI.uiinstance.GetbCanHu()) canHu = true;
            // Chi and peng need GetbwjState as well as their own check; gang and hu don't.
            if (MainUI.uiinstance.GetbwjState()) {
                if (MainUI.uiinstance.GetbCanChi()) canChi = true;
                if (MainUI.uiinstance.GetbCanPeng()) canPeng = true;
            }

            // During an open chi or gang choice, the button that matches gangMode is lit
            // regardless of the checks above.
            if (MainUI.uiinstance.GetbSelect()) {
                if (gangMode) {
                    canGang = true;
                } else {
                    canChi = true;
                }
            }

            // Pass is lit exactly when some other action is; ting does not count toward it.
            canAnyAction = canChi || canPeng || canGang || canHu;
        }

        // 各动作按钮绘制（可点为亮图）
        if (canChi)
            drawImage(g, chiOn, discardOriginX + (buttonSize + buttonGap) * 0, discardOriginY, null);
        else
            drawImage(g, chiOff, discardOriginX + (buttonSize + buttonGap) * 0, discardOriginY, null);

        if (canPeng)
            drawImage(g, pengOff, discardOriginX + (buttonSize + buttonGap) * 1, discardOriginY, null);
        else
            drawImage(g, pengOn, discardOriginX + (buttonSize + buttonGap) * 1, discardOriginY, null);

        if (canGang)
            drawImage(g, gangOn, discardOriginX + (buttonSize + buttonGap) * 2, discardOriginY, null);
        else
            drawImage(g, gangOff, discardOriginX + (buttonSize + buttonGap) * 2, discardOriginY, null);

        if (canHu)
            drawImage(g, huOn, discardOriginX + (buttonSize + buttonGap) * 3, discardOriginY, null);
        else
            drawImage(g, huOff, discardOriginX + (buttonSize + buttonGap) * 3, discardOriginY, null);

        if (canTing)
            drawImage(g, tingOn, discardOriginX + (buttonSize + buttonGap) * 4, discardOriginY, null);
        else
            drawImage(g, tingOff, discardOriginX + (buttonSize + buttonGap) * 4, discardOriginY, null);

        if (canAnyAction)
            drawImage(g, passOn, discardOriginX + (buttonSize + buttonGap) * 5, discardOriginY, null);
        else
            drawImage(g, passOff, discardOriginX + (buttonSize + buttonGap) * 5, discardOriginY, null);

        // 当前出牌方位指示
        Bitmap dealerIcon = rdownArrow; // 默认为向下箭头
        
        // The turn arrow sits in a seventh cell after the six buttons. updateHover tests only six
        // cells, so touching the arrow does nothing. Unknown GetnActive values keep the down
        // arrow.
        switch (MainUI.uiinstance.GetnActive()) {
            case 0: // 人类玩家 - 向下箭头
                dealerIcon = rdownArrow;
                break;
            case 1: // 电脑1 - 向右箭头
                dealerIcon = rrightArrow;
                break;
            case 2: // 电脑2 - 向上箭头
                dealerIcon = rupArrow;
                break;
            case 3: // 电脑3 - 向左箭头
                dealerIcon = rleftArrow;
                break;
        }
        drawImage(g, dealerIcon, discardOriginX + (buttonSize + buttonGap) * 6, discardOriginY, null);
    }

    // ---------- 对家/左右家 ----------
    void drawOpponentHands(Canvas g) {
        // ----------------- 获取右家 -----------------
        int rightStart = MainUI.uiinstance.GetPaiStart(1);
        // Seat 1 is drawn in the column at rightHandX, seat 2 across the top from oppositeHandX, and
        // seat 3 in the column at leftHandX. The first GetPaiStart(n) slots hold laid-down tiles shown
        // face up. The rest are backs unless the round is over.
        int[] rightPai = new int[13];
        // Each hand arrives as a 13-slot array. The drawn tile is drawn separately, from
        // GetwjNewPai, when GetwjState for that seat is 1.
        MainUI.uiinstance.GetPaiInHand(1, rightPai);

        // ----------------- 获取对家 -----------------
        int topStart = MainUI.uiinstance.GetPaiStart(2);
        int topPai[] = new int[13];
        MainUI.uiinstance.GetPaiInHand(2, topPai);

        // ----------------- 获取左家 -----------------
        int leftStart = MainUI.uiinstance.GetPaiStart(3);
        int leftPai[] = new int[13];
        MainUI.uiinstance.GetPaiInHand(3, leftPai);

        // ----------------- 侧家牌间距 -----------------
        int rightDropY = discardTileHeight * 2;
        // Side tiles step by 70% of a discard tile height, so they overlap; 67 px tiles step 46
        // px. rightDropY pushes seat 1's column two tile heights down.
        int spaceImg = discardTileHeight * 70 / 100;
        // After the round ends every hand is drawn face up, and this branch adds nothing to
        // playedTiles.
        boolean over = MainUI.uiinstance.GetbOver();
        if (over) {
            if (MainUI.uiinstance.GetwjState(1) == 1) {
                int pos = MainUI.uiinstance.GetwjNewPai(1);
                if (pos >= 0 && isIndexInBitmaps(pos, rightTiles)) {
                    // The drawn tile sits above the column, one discard height plus 8 px before
                    // slot 0.
                    drawImage(g, rightTiles[pos], rightHandX, rightHandY - discardTileHeight - 8 + rightDropY, null);
                }
            }
            for (int i = 0; i < 13; i++) {
                if(isIndexInBitmaps(rightPai[i], rightTiles)) {
                    drawImage(g, rightTiles[rightPai[i]], rightHandX, rightHandY + i * spaceImg + rightDropY, null);
                }
            }
            // 右家杠牌
            int[] gang = new int[4];
            // Each nonzero entry i marks a gang in slots 3i to 3i+2, with the fourth tile drawn
            // over the middle slot 1+3i and raised by glift. Type 1 shows its face; any other
            // nonzero type draws three hidden tiles. For example, i = 2 covers slots 6 to 8, with
            // the extra tile over slot 7.
            MainUI.uiinstance.GetGangPai(1, gang);
            // 30% of the side tile height, so 15 px for 51 px side tiles.
            int glift = sideTileHeight * 3 / 10;
            for (int i = 0; i < 4; i++) {
                int type = gang[i];
                if (type == 0) continue;
                int pos = 1 + i * 3;

                if (type == 1) {
                    if(isIndexInBitmaps(rightPai[pos], rightTiles)) {
                        drawImage(g, rightTiles[rightPai[pos]], rightHandX, rightHandY + pos * spaceImg - glift + rightDropY, null);
                    }
                } else {
                    drawImage(g, rightTiles[34], rightHandX, rightHandY + (pos - 1) * spaceImg + rightDropY, null); // 第一张
                    drawImage(g, rightTiles[34], rightHandX, rightHandY + (pos + 1) * spaceImg + rightDropY, null);// 最后一张

                    // 中间特殊牌：暗杠
                    drawImage(g, rightTiles[34], rightHandX, rightHandY + pos * spaceImg - glift + rightDropY, null); // 中间上移
                }
            }

            // ----------------- 对家手牌 -----------------
            if (MainUI.uiinstance.GetwjState(2) == 1) {
                int pos = MainUI.uiinstance.GetwjNewPai(2);
                if (pos >= 0 && isIndexInBitmaps(pos, topTiles)) {
                    // Placed after 13 columns plus an 8 px gap, at the right end of the row.
                    drawImage(g, topTiles[pos], oppositeHandX + (topTileWidth * 13)+ 8, oppositeHandY, null);
                }
            }
            // Seat 2's slots run right to left: slot i goes in column 12 - i, so slot 0 is the
            // rightmost.
            for (int i = 12; i >= 0; i--) {
                if(isIndexInBitmaps(topPai[i], topTiles)) {
                    drawImage(g, topTiles[topPai[i]], oppositeHandX + ((12 - i) * topTileWidth), oppositeHandY, null);
                }
            }
            // 对家杠牌
            gang = new int[4];
            MainUI.uiinstance.GetGangPai(2, gang);
            // A sixth of the small tile height, for example 13 px for 78 px.
            int topLift = smallTileHeight / 6;
            for (int i = 0; i < 4; i++) {
                int type = gang[i];
                if (type == 0) continue;
                int pos = 1 + i * 3;

                if (type == 1) {
                    if(isIndexInBitmaps(topPai[pos], topTiles)) {
                        drawImage(g, topTiles[topPai[pos]], oppositeHandX + (12 - pos) * topTileWidth, oppositeHandY - topLift, null);
                    }
                } else {
                    // Seat 2's backs come from smallFaceTiles, which have the same size as
                    // topTiles.
                    drawImage(g, smallFaceTiles[34], oppositeHandX + (12 - (pos - 1)) * topTileWidth, oppositeHandY, null);
                    drawImage(g, smallFaceTiles[34], oppositeHandX + (12 - (pos + 1)) * topTileWidth, oppositeHandY, null);
                    drawImage(g, smallFaceTiles[34], oppositeHandX + (12 - pos) * topTileWidth, oppositeHandY - topLift, null);
                }
            }

            // Seat 3 runs top to bottom like seat 1, but without the rightDropY shift.
            for (int i = 0; i < 13; i++) {
                if(isIndexInBitmaps(leftPai[i], leftTiles)) {
                    drawImage(g, leftTiles[leftPai[i]], leftHandX, leftHandY + i * spaceImg, null);
                }
            }
            if (MainUI.uiinstance.GetwjState(3) == 1) {
                int pos = MainUI.uiinstance.GetwjNewPai(3);
                if (pos >= 0 && isIndexInBitmaps(pos, leftTiles)) {
                    // The drawn tile goes below the column, 8 px past the 13th step.
                    drawImage(g, leftTiles[pos], leftHandX, leftHandY + spaceImg * 13+ 8, null);
                }
            }
            // 左家杠牌
            gang = new int[4];
            MainUI.uiinstance.GetGangPai(3, gang);
            glift = sideTileHeight * 3 / 10;
            for (int i = 0; i < 4; i++) {
                int type = gang[i];
                if (type == 0) continue;
                int pos = 1 + i * 3;

                if (type == 1) {
                    if(isIndexInBitmaps(leftPai[pos], leftTiles)) {
                        drawImage(g, leftTiles[leftPai[pos]], leftHandX, leftHandY + pos * spaceImg - glift, null);
                    }
                } else {
                    drawImage(g, leftTiles[34], leftHandX, leftHandY + (pos - 1) * spaceImg, null);
                    drawImage(g, leftTiles[34], leftHandX, leftHandY + (pos + 1) * spaceImg, null);

                    // 中间特殊牌：暗杠
                    drawImage(g, leftTiles[34], leftHandX, leftHandY + pos * spaceImg - glift, null); // 中间上移
                }
            }

        } else {
            // These locals hide the static tileWidth and tileHeight for the rest of this branch;
            // the static sizes are reached through PanelView. A discard height of 66 with a step
            // of 46 gives 26×92 narrow backs.
            int tileWidth = discardTileHeight * 40 / 100;
            int tileHeight = spaceImg* 200 /100;

            // 取背面牌图的左右两半并缩放
            Bitmap source = selfStandingTiles[34];
            // The own-hand hidden image is cut down the middle: its right half becomes seat 1's
            // back and its left half seat 3's. Both are rebuilt on every draw.
            int halfWidth = PanelView.tileWidth / 2;
            // 背面牌右半边
            Bitmap rightBack = Bitmap.createBitmap(source, halfWidth, 0, halfWidth, PanelView.tileHeight);
            rightBack = Bitmap.createScaledBitmap(rightBack, tileWidth, tileHeight, true);

            // 背面牌左半边
            Bitmap leftBack = Bitmap.createBitmap(source, 0, 0, halfWidth, PanelView.tileHeight);
            leftBack = Bitmap.createScaledBitmap(leftBack, tileWidth, tileHeight, true);

            // Backs sit one narrow width left of the column's right edge, and a third of their
            // height higher than face-up tiles.
            int backShiftX = -tileWidth;
            int backShiftY = -tileHeight / 3;

            // Draws a back for seat 1's drawn tile, above slot 0.
            if (MainUI.uiinstance.GetwjState(1) == 1) {
                drawImage(g, rightBack, rightHandX + sideTileWidth + backShiftX, rightHandY - sideTileHeight - 8 + backShiftY + rightDropY, null);
            }
            if (rightStart > 0) {
                int startDrawX = rightHandX + sideTileWidth + backShiftX;
                for (int i = 0; i < rightStart; i++) {
                    // Face-up laid-down tiles are recorded 1-based in playedTiles, so tile index 0
                    // is stored as 1.
                    playedTiles.add(rightPai[i] + 1);
                    if(isIndexInBitmaps(rightPai[i], rightTiles)) {
                        drawImage(g, rightTiles[rightPai[i]], rightHandX, rightHandY + i * spaceImg + rightDropY, null);
                    }
                }
                // 右家杠牌
                int[] gang = new int[4];
                MainUI.uiinstance.GetGangPai(1, gang);
                int glift = sideTileHeight * 3 / 10;
                for (int i = 0; i < 4; i++) {
                    int type = gang[i];
                    if (type == 0) continue;
                    int pos = 1 + i * 3;

                    if (type == 1) {
                        if(isIndexInBitmaps(rightPai[pos], rightTiles)) {
                            drawImage(g, rightTiles[rightPai[pos]], rightHandX, rightHandY + pos * spaceImg - glift + rightDropY, null);
                        }
                    } else {
                        drawImage(g, rightTiles[34], rightHandX, rightHandY + (pos - 1) * spaceImg + rightDropY, null); // 第一张
                        drawImage(g, rightTiles[34], rightHandX, rightHandY + (pos + 1) * spaceImg + rightDropY, null);// 最后一张

                        // 中间特殊牌：暗杠
                        drawImage(g, rightTiles[34], rightHandX, rightHandY + pos * spaceImg - glift + rightDropY, null); // 中间上移
                    }
                }

                // Slots from rightStart onward are hidden and drawn as backs.
                for (int i = rightStart; i < 13; i++) {
                    drawImage(g, rightBack, startDrawX, rightHandY + i * spaceImg + backShiftY + rightDropY, null);
                }
            } else {
                int startDrawX = rightHandX + sideTileWidth + backShiftX;
                for (int i = 0; i < 13; i++) {
                    drawImage(g, rightBack, startDrawX, rightHandY + i * spaceImg + backShiftY + rightDropY, null);
                }
            }

            // topTiles[34] is already top-tile size, so this crop copies the whole image.
            Bitmap topSource = topTiles[34];
            Bitmap topBack = Bitmap.createBitmap(topSource,0, 0, topTileWidth, topTileHeight);
            // 对家手牌背面
            if (MainUI.uiinstance.GetwjState(2) == 1) {
                int newTileX = oppositeHandX + (topTileWidth * 13) + 8;
                drawImage(g, topBack, newTileX, oppositeHandY, null);
            }
            if (topStart > 0) {
                // Hidden slots topStart to 12 fill columns 12 - i, the left part of the row;
                // laid-down slots take the right part.
                for (int i = 12; i >= topStart; i--) {
                    drawImage(g, topBack, oppositeHandX + ((12 - i) * topTileWidth), oppositeHandY, null);
                }

                for (int i = topStart-1; i >= 0; i--) {
                    int val = topPai[i];
                    // Negative entries are skipped here before anything is recorded.
                    if (val >= 0) {
                        playedTiles.add(topPai[i] + 1);
                        if(isIndexInBitmaps(topPai[i], topTiles)) {
                            drawImage(g, topTiles[topPai[i]], oppositeHandX + (12 - i) * topTileWidth, oppositeHandY, null);
                        }
                    }
                }
                // 对家杠牌
                int[] gang = new int[4];
                MainUI.uiinstance.GetGangPai(2, gang);
                int topLift = smallTileHeight / 6;
                for (int i = 0; i < 4; i++) {
                    int type = gang[i];
                    if (type == 0) continue;
                    int pos = 1 + i * 3;
                    if (type == 1) {
                        if(isIndexInBitmaps(topPai[pos], topTiles)) {
                            drawImage(g, topTiles[topPai[pos]], oppositeHandX + (12 - pos) * topTileWidth, oppositeHandY - topLift, null);
                        }
                    }else {
                        drawImage(g, smallFaceTiles[34], oppositeHandX + (12 - (pos - 1)) * topTileWidth, oppositeHandY, null);
                        drawImage(g, smallFaceTiles[34], oppositeHandX + (12 - (pos + 1)) * topTileWidth, oppositeHandY, null);
                        drawImage(g, smallFaceTiles[34], oppositeHandX + (12 - pos) * topTileWidth, oppositeHandY - topLift, null);
                    }
                }
            } else {

                for (int i = 12; i >= 0; i--) {
                    drawImage(g, topBack, oppositeHandX + ((12 - i) * topTileWidth), oppositeHandY, null);
                }
            }

            if (leftStart > 0) {
                int startDrawX = leftHandX + sideTileWidth + backShiftX;
                for (int i = 0; i < leftStart; i++) {
                    playedTiles.add(leftPai[i] + 1);
                    if(isIndexInBitmaps(leftPai[i], leftTiles)){
                        drawImage(g, leftTiles[leftPai[i]], leftHandX, leftHandY + i * spaceImg, null);
                    }
                }
                // 左家杠牌
                int[] gang = new int[4];
                MainUI.uiinstance.GetGangPai(3, gang);
                int glift = sideTileHeight * 3 / 10;
                for (int i = 0; i < 4; i++) {
                    int type = gang[i];
                    if (type == 0) continue;
                    int pos = 1 + i * 3;

                    if (type == 1) {
                        if(isIndexInBitmaps(leftPai[pos], leftTiles)) {
                            drawImage(g, leftTiles[leftPai[pos]], leftHandX, leftHandY + pos * spaceImg - glift, null);
                        }
                    } else {
                        drawImage(g, leftTiles[34], leftHandX, leftHandY + (pos - 1) * spaceImg, null);
                        drawImage(g, leftTiles[34], leftHandX, leftHandY + (pos + 1) * spaceImg, null);

                        // 中间特殊牌：暗杠
                        drawImage(g, leftTiles[34], leftHandX, leftHandY + pos * spaceImg - glift, null); // 中间上移
                    }
                }
                for (int i = leftStart; i < 13; i++) {
                    drawImage(g, leftBack, startDrawX, leftHandY + i * spaceImg + backShiftY, null);
                }
            } else {
                int x = leftHandX + sideTileWidth + backShiftX;
                for (int i = 0; i < 13; i++) {
                    int y = leftHandY + i * spaceImg + backShiftY;
                    drawImage(g, leftBack, x, y, null);
                }
            }

            // Seat 3's drawn tile is shown as a back after the 13th step, plus 8 px.
            if (MainUI.uiinstance.GetwjState(3) == 1) {
                int x = leftHandX + sideTileWidth + backShiftX;
                int y = leftHandY + spaceImg * 13+ 8 + backShiftY;
                drawImage(g, leftBack, x, y, null);
            }
        }
    }

    /**
     * onDraw clears this at the start of each phase-5 draw. The drawers then append tile index + 1
     * for tiles they show face up.
     */
    List<Integer> playedTiles = new ArrayList<>();

    // 绘制出牌
    void drawDiscards(Canvas g) {
        // 出牌数据
        int[] out0 = new int[30];
        // Reads up to 30 discards per seat. Seats 0 and 2 are drawn as rows below and above the
        // button row, seats 1 and 3 as columns beside the walls, and each spills into a second row
        // or column. A pointer marks the newest discard of the seat GetChuPaiUser names.
        int[] out1 = new int[30];
        int[] out2 = new int[30];
        int[] out3 = new int[30];
        MainUI.uiinstance.GetOutPai(0, out0);
        MainUI.uiinstance.GetOutPai(1, out1);
        MainUI.uiinstance.GetOutPai(2, out2);
        MainUI.uiinstance.GetOutPai(3, out3);
        // 各方出牌数量
        int out0Num = MainUI.uiinstance.GetOutNum(0);
        int out1Num = MainUI.uiinstance.GetOutNum(1);
        int out2Num = MainUI.uiinstance.GetOutNum(2);
        int out3Num = MainUI.uiinstance.GetOutNum(3);

        // Once set to 12, the value stays for later draws; nothing here restores 15.
        if (MainUI.isXiaomiTablet()) {
            discardPerColumn = 12;
        }
        // As many small tiles as fit under the six-button row: 6 × (197 + 5) = 1212 px over 58 px
        // tiles gives 20 per row.
        int rowMax = (buttonSize + buttonGap) * 6 / smallFaceTiles[0].getWidth();
        discardPerRow = rowMax;
        int paddingTop = tileHeight / 8;
        // Seat 0's first row sits one top-tile height plus an eighth of tileHeight above the
        // bottom wall row.
        int selfPrintY = selfRowY - topTileHeight - paddingTop;
        int alignX = (viewWidthPx - leftMargin - smallFaceTiles[0].getWidth() * rowMax) / 2;

        // Seat 1's columns step left from rightEdgeX and seat 3's step right from leftColumnX, one
        // discard width each.
        int rightCol1 = rightEdgeX - discardTileWidth;
        int rightCol2 = rightCol1 - discardTileWidth;
        int leftCol1 = leftColumnX + discardTileWidth;
        int leftCol2 = leftCol1 + discardTileWidth;
        int spaceImg = discardTileHeight * 70 / 100;
        // The seat whose newest discard gets the pointer, or -1 when that seat has none. The
        // pointer branches below are exclusive by seat and by row or column, so at most one
        // pointer is drawn.
        int showActiveId = MainUI.uiinstance.GetChuPaiUser();
        switch (showActiveId) {
            case 0:
                if (out0Num == 0) {
                    showActiveId = -1;
                }
                break;
            case 1:
                if (out1Num == 0) {
                    showActiveId = -1;
                }
                break;
            case 2:
                if (out2Num == 0) {
                    showActiveId = -1;
                }
                break;
            case 3:
                if (out3Num == 0) {
                    showActiveId = -1;
                }
                break;
        }

        // Only the first rowMax discards go in the first row; the rest are drawn by the second-row
        // loop below.
        int showAmount = out0Num <= rowMax ? out0Num : rowMax;
        // ----------------- 自己 -----------------
        for (int i = 0; i < showAmount; i++) {
            int pai = out0[i];
            int displayX = discardOriginX + i * topTileWidth;

            if(isIndexInBitmaps(pai, smallFaceTiles)) {
                Bitmap selfTile = smallFaceTiles[pai];
                // Lowered by a third of the tile's own height within the row.
                drawImage(g, selfTile, displayX, selfPrintY + selfTile.getHeight() / 3, null);
                playedTiles.add(pai + 1);
            }
        }
        // The pointer goes on this row only when all of seat 0's discards fit in it; with 7
        // discards it sits over column 6.
        if (out0Num <= discardPerRow && showActiveId == 0) {
            drawImage(g, pointerBitmap, discardOriginX + (topTileWidth - pointerSize) / 2
                    + (showAmount - 1) * topTileWidth, selfPrintY - (pointerSize * 2) / 3 + smallFaceTiles[0].getHeight() / 3, null);
        }

        // ----------------- 对面 -----------------
        int opStartY = topRowY + smallTileHeight + paddingTop - topTileHeight / 4;
        showAmount = out2Num <= rowMax ? out2Num : rowMax;
        for (int i = 0; i < showAmount; i++) {
            int pai = out2[i];
            // Seat 2's row is mirrored, filling right to left from column rowMax − 1. Its second
            // row sits one topTileHeight lower.
            int displayX = discardOriginX + (rowMax - 1 - i) * topTileWidth;
            if(isIndexInBitmaps(pai, topTiles)) {
                drawImage(g, topTiles[pai], displayX, opStartY, null);
                playedTiles.add(pai + 1);
            }
        }
        // With rowMax 20 and 5 discards, the pointer goes over column 15, the leftmost filled
        // column.
        if (out2Num <= rowMax && showActiveId == 2) {
            drawImage(g, pointerBitmap, discardOriginX + (topTileWidth - pointerSize) / 2 + (rowMax - 1 - (showAmount - 1)) * topTileWidth,
                    opStartY - (pointerSize * 2) / 3, null);
            showActiveId = -1;
        }
        // The second row also runs right to left: with rowMax 20, discard 22 lands in column 17.
        if (out2Num > rowMax) {
            for (int i = rowMax; i < out2Num; i++) {
                int pai = out2[i];
                int displayX = discardOriginX + (rowMax - 1 - (i - rowMax)) * topTileWidth;
                if(isIndexInBitmaps(pai, topTiles)) {
                    drawImage(g, topTiles[pai], displayX, opStartY + topTileHeight, null);
                }
            }
            if (showActiveId == 2) {
                drawImage(g, pointerBitmap, discardOriginX + (topTileWidth - pointerSize) / 2 + (rowMax - 1 - (out2Num - 1 - rowMax)) * topTileWidth,
                        opStartY + topTileHeight - (pointerSize * 2) / 3, null);
                showActiveId = -1;
            }
        }


        // ----------------- 自己（第二行） -----------------
        if (out0Num > rowMax) {
            for (int i = rowMax; i < out0Num; i++) {
                int pai = out0[i];
                int displayX = discardOriginX + (i - rowMax) * topTileWidth;
                if(isIndexInBitmaps(pai, smallFaceTiles)) {
                    Bitmap selfTile = smallFaceTiles[pai];
                    // Seat 0's second row sits one topTileHeight above the first.
                    drawImage(g, selfTile, displayX, selfPrintY - topTileHeight + selfTile.getHeight() / 3, null);
                }
            }
            if (showActiveId == 0) {
                drawImage(g, pointerBitmap,
                        discardOriginX + (out0Num - 1 - rowMax) * topTileWidth + (topTileWidth - pointerSize) / 2,
                        selfPrintY - topTileHeight - (pointerSize * 2) / 3 + smallFaceTiles[0].getHeight() / 3, null);
                showActiveId = -1;
            }
        }

        // ----------------- 右家 -----------------
        int topOffset = discardTopY;
        int colLimit = discardPerColumn;
        int drawCountRow1;

        // Seat 1 fills rightCol1 from the top down, then spills into rightCol2, one discard width
        // further left.
        if (out1Num > colLimit) {
            // The second column is drawn first, so its pointer claims showActiveId. With colLimit
            // 15 and 18 discards, slots 15 to 17 go in rows 0 to 2 of rightCol2, with the pointer
            // on row 2.
            for (int i = colLimit; i < out1Num; i++) {
                int pai = out1[i];
                int displayY = topOffset + (i - colLimit) * spaceImg;
                if(isIndexInBitmaps(pai, rightTiles)) {
                    drawImage(g, rightTiles[pai], rightCol2, displayY, null);
                }
            }
            drawCountRow1 = colLimit;
            // 指针绘制
            if (showActiveId == 1) {
                drawImage(g, pointerBitmap,
                        rightCol2 + (discardTileWidth - pointerSize) / 2,
                        topOffset + (out1Num - 1 - drawCountRow1) * spaceImg - (pointerSize * 2) / 3, null);
                showActiveId = -1;
            }
        } else {
            // With no overflow, every discard goes in the first column.
            drawCountRow1 = out1Num;
        }

        // 第一列从上到下显示
        for (int i = 0; i < drawCountRow1; i++) {
            int pai = out1[i];
            int displayY = topOffset + i * spaceImg;

            if(isIndexInBitmaps(pai, rightTiles)) {
                drawImage(g, rightTiles[pai], rightCol1, displayY, null);
                playedTiles.add(pai + 1);
            }
        }

        // Reached with showActiveId still 1 only when there is no second column, so the pointer
        // marks the last tile of the first column.
        if (showActiveId == 1) {
            drawImage(g, pointerBitmap,
                    rightCol1 + (discardTileWidth - pointerSize) / 2,
                    topOffset + (drawCountRow1 - 1) * spaceImg - (pointerSize * 2) / 3, null);
            showActiveId = -1;
        }

        // ----------------- 左家 -----------------
        topOffset = discardY;
        colLimit = discardPerColumn;
        int offset3 = 0;
        // Seat 3 fills from the bottom of its area, and the second column is offset so that its
        // last tile lands on row colLimit - 1. With colLimit 15 and 18 discards, offset3 is 12, so
        // slots 15 to 17 sit on rows 12 to 14.
        if (out3Num > colLimit) {
            offset3 = colLimit - (out3Num - colLimit);
            for (int i = colLimit; i < out3Num; i++) {
                int pai = out3[i];
                int displayY = topOffset + (i - colLimit + offset3) * spaceImg;
                if(isIndexInBitmaps(pai, leftTiles)) {
                    drawImage(g, leftTiles[pai], leftCol2, displayY, null);
                }
            }
            if (showActiveId == 3) {
                drawImage(g, pointerBitmap,
                        leftCol2 + (discardTileWidth - pointerSize) / 2,
                        topOffset + (out3Num - 1 - colLimit + offset3) * spaceImg - (pointerSize * 2) / 3, null);
                showActiveId = -1;
            }
        }
        int drawCountRow3 = out3Num > colLimit ? colLimit : out3Num;
        // The first column is bottom-aligned the same way. With 4 discards the offset is 11 and
        // they fill rows 11 to 14, so older tiles move up as new ones arrive.
        offset3 = colLimit - drawCountRow3;
        for (int i = 0; i < drawCountRow3; i++) {
            int pai = out3[i];
            int displayY = topOffset + (i + offset3) * spaceImg;
            if(isIndexInBitmaps(pai, leftTiles)){
                drawImage(g, leftTiles[pai], leftCol1, displayY, null);
                playedTiles.add(pai + 1);
            }
        }
        // Marks the last tile of the first column; reached only when no second-column pointer was
        // drawn.
        if (showActiveId == 3) {
            drawImage(g, pointerBitmap,
                    leftCol1 + (discardTileWidth - pointerSize) / 2,
                    topOffset + (drawCountRow3 - 1 + offset3) * spaceImg - (pointerSize * 2) / 3, null);
        }
    }

    // 绘制四周牌墙
    void drawWall(Canvas g) {
        // Draws the 136-entry wall as 17 stacked pairs per side, skipping entries equal to -1.
        // Entries 0 to 33 run along the bottom from right to left, and 68 to 101 along the top
        // from left to right. Entries 102 to 135 run down the left column starting from 135, and
        // 34 to 67 down the right column.
        MainUI.uiinstance.GetPaiQiangData(wallState);
        // The back image for the top and bottom rows is cropped whole from selfFaceTiles[34] and
        // shrunk to small-tile size on each call.
        Bitmap back = Bitmap.createBitmap(selfFaceTiles[34], 0, 0, tileWidth, tileHeight);
        back = Bitmap.createScaledBitmap(back, smallTileWidth, smallTileHeight, true);

        int start = 0;
        int drawIndex = 0;

        for (int i = 0; i < 34; i += 2) {
            int topMatch = start + i;
            int bottomMatch = topMatch + 1;
            // In each pair the odd entry is the lower tile; it is drawn first so the upper one
            // overlaps it. For example, pair 6 and 7 is drawIndex 3, drawn in column 13.
            if (wallState[bottomMatch] != -1) {
                drawImage(g, back, wallRowStartX + smallTileWidth * (16 - drawIndex), selfRowY + back.getHeight() / 3, null);
            }

            if (wallState[topMatch] != -1) {
                if (wallState[bottomMatch] != -1) {
                    // With both tiles present the upper one is raised a fifth of smallTileHeight;
                    // left alone, it drops into the lower place.
                    drawImage(g, back, wallRowStartX + smallTileWidth * (16 - drawIndex), selfRowY - smallTileHeight / 5 + back.getHeight() / 3, null);
                } else {
                    drawImage(g, back, wallRowStartX + smallTileWidth * (16 - drawIndex), selfRowY + back.getHeight() / 3, null);
                }
            }
            drawIndex++;
        }

        drawIndex = 0;
        for (int i = 0; i < 34; i += 2) {
            int upperCheck = 68 + start + i;
            int lowerCheck = upperCheck + 1;
            if (wallState[lowerCheck] != -1) {
                drawImage(g, back, wallRowStartX + smallTileWidth * drawIndex, topRowY, null);
            }
            if (wallState[upperCheck] != -1) {
                if (wallState[lowerCheck] != -1) {
                    drawImage(g, back, wallRowStartX + smallTileWidth * drawIndex, topRowY - smallTileHeight / 5, null);
                } else {
                    drawImage(g, back, wallRowStartX + smallTileWidth * drawIndex, topRowY, null);
                }
            }
            drawIndex++;
        }

        // The side columns use seat 3's hidden image, shrunk to side-tile size.
        back = Bitmap.createBitmap(leftTiles[34], 0, 0, discardTileWidth, discardTileHeight);
        back = Bitmap.createScaledBitmap(back, sideTileWidth, sideTileHeight, true);
        // Rows step 78% of the side tile height, so the stacks overlap slightly.
        int bandHeight = sideTileHeight * 78 / 100;
        // Centres 17 bands plus one tileHeight vertically in the play area, and stores the result
        // for drawDiscards. This works because onDraw runs drawWall before drawDiscards.
        discardTopY = discardY = areaTop + ((areaBottom - areaTop) - (17 * bandHeight) - tileHeight) / 2;
        start = 102;
        int rowCounter = 0;
        int heightOffset = sideTileHeight / 3;

        // drawIndex going 33, 31 down to 1 gives i from 135 down to 103, each with partner i - 1,
        // for 17 rows.
        for (drawIndex = 33; drawIndex >= 0; drawIndex -= 2, rowCounter++) {
            int i = start + drawIndex;
            if (wallState[i] != -1) {
                drawImage(g, back, leftColumnX, discardTopY + bandHeight * rowCounter, null);
            }
            if (wallState[i - 1] != -1) {
                if (wallState[i] != -1) {
                    drawImage(g, back, leftColumnX, discardTopY + bandHeight * rowCounter - heightOffset, null);
                } else {
                    drawImage(g, back, leftColumnX, discardTopY + bandHeight * rowCounter, null);
                }
            }

        }

        start = 34;
        drawIndex = start;
        rowCounter = 0;

        for (int i = 0; i < 34; i += 2) {
            int upperCheck = drawIndex + i;
            int lowerCheck = upperCheck + 1;

            if (wallState[lowerCheck] != -1) {
                // The right column sits half a back width to the right of rightEdgeX.
                drawImage(g, back, rightEdgeX + back.getWidth() / 2, discardTopY + bandHeight * rowCounter, null);
            }
            if (wallState[upperCheck] != -1) {
                if (wallState[lowerCheck] != -1) {
                    drawImage(g, back, rightEdgeX + back.getWidth() / 2, discardTopY + bandHeight * rowCounter - heightOffset, null);
                } else {
                    drawImage(g, back, rightEdgeX + back.getWidth() / 2, discardTopY + bandHeight * rowCounter, null);
                }
            }
            rowCounter++;
        }
    }

    /**
     * Filled by ReadCanTingChu in enterTingSelect. Only the first tingCount entries count; they
     * are compared with hand slots, where 14 means the drawn tile.
     */
    int[] tingCandidates;

    /**
     * Draws seat 0's hand, with index as the slot under the finger. While a chi or gang choice is
     * open, it first builds indexList (the slots of the chosen group, to raise) and selectionList
     * (the slots to mark with a pointer). It also records the choice back into MainUI through
     * SetSelectGang or SetSelectEat. It then draws laid-down tiles, standing tiles, the drawn tile
     * and gang extras.
     */
    void drawOwnHand(Canvas g, int index) {
        int laidDownCount = MainUI.uiinstance.GetPaiStart(0);
        int handTiles[] = new int[13];
        MainUI.uiinstance.GetPaiInHand(0, handTiles);

        List<Integer> indexList = new ArrayList<>();
        List<Integer> selectionList = new ArrayList<>();

        // A sixth of the standing tile width separates the drawn tile from slot 12, which is 20 px
        // for 121 px tiles. 8 px is used before the images are loaded.
        int handSpace = selfStandingTiles[0] != null ? selfStandingTiles[0].getWidth() / 6 : 8;

        if (MainUI.uiinstance.GetbSelect()) {
            if (gangMode) {
                int[] tempData = new int[32];
                // GetCanGang fills in tile values, which are turned into slots: the drawn tile
                // becomes 14, and the others go through FindPaiPos.
                int tempCount = MainUI.uiinstance.GetCanGang(tempData);
                for (int i = 0; i < tempCount; i++) {
                    int newPai = MainUI.uiinstance.GetwjNewPai(0);
                    int pos;
                    if (newPai == tempData[i]) {
                        // 14 is the slot used for the freshly drawn tile.
                        pos = 14;
                    } else {
                        pos = MainUI.uiinstance.FindPaiPos(0, tempData[i]);
                    }

                    // The first candidate matching the touched slot, or the value GetSelectGang
                    // returns, is raised and its tile value stored. A touch on a tile that matches
                    // nothing clears the stored choice; button touches leave it alone.
                    if (index == pos || MainUI.uiinstance.GetSelectGang() == pos) {
                        indexList.add(pos);
                        MainUI.uiinstance.SetSelectGang(tempData[i]);
                        break;
                    } else {
                        if (index < CLICK_CHI) {
                            MainUI.uiinstance.SetSelectGang(-1);
                        }
                    }
                }
                // Every gang candidate gets a pointer, even when there is only one.
                for (int i = 0; i < tempCount; i++) {
                    int newPai = MainUI.uiinstance.GetwjNewPai(0);
                    if (newPai == tempData[i]) {
                        selectionList.add(14);
                    } else {
                        int pos = MainUI.uiinstance.FindPaiPos(0, tempData[i]);
                        selectionList.add(pos);
                    }
                }
            } else {
                int[] tempData = new int[32];
                // GetCanEat returns a count of entries, read as pairs of hand slots, two per chi
                // option.
                int tempCount = MainUI.uiinstance.GetCanEat(tempData);
                for (int i = 0; i < tempCount / 2; i++) {
                    // A touch on either slot of a pair raises both slots and stores the tile in
                    // the pair's first slot.
                    if (index == tempData[i * 2] || index == tempData[i * 2 + 1]) {
                        indexList.add(tempData[i * 2]);
                        indexList.add(tempData[i * 2 + 1]);

                        if (isValidIndex(handTiles[tempData[i * 2]])) {
                            MainUI.uiinstance.SetSelectEat(handTiles[tempData[i * 2]]);
                        }
                        break;
                    } else {
                        // Otherwise, a choice stored earlier as a tile value is found again with
                        // FindPaiPos, and its pair is raised.
                        int selectIndex = MainUI.uiinstance.GetSelectEat();
                        if (-1 != selectIndex) {
                            int posSelect = MainUI.uiinstance.FindPaiPos(0, selectIndex);
                            if (posSelect == tempData[i * 2] || posSelect == tempData[i * 2 + 1]) {
                                indexList.add(tempData[i * 2]);
                                indexList.add(tempData[i * 2 + 1]);

                                if (isValidIndex(handTiles[tempData[i * 2]])) {
                                    MainUI.uiinstance.SetSelectEat(handTiles[tempData[i * 2]]);
                                }
                                break;
                            } else {
                                if (index < CLICK_CHI) {
                                    MainUI.uiinstance.SetSelectEat(-1);
                                }
                            }

                        }
                    }
                }

                // Pointers appear only when there is more than one option; a count of 2, a single
                // pair, marks nothing.
                if (tempCount > 2) {
                    for (int i = 0; i < tempCount; i++) {
                        selectionList.add(tempData[i]);
                    }
                }
            }
        }

        // After the round, all 13 slots are drawn lying face up, including those not yet laid
        // down.
        if (MainUI.uiinstance.GetbOver()) {
            for (int i = 0; i < 13; i++) {
                if(isIndexInBitmaps(handTiles[i], selfFaceTiles))
                    drawImage(g, selfFaceTiles[handTiles[i]], handStartX + tileWidth * i, handStartY, null);
            }
            if (MainUI.uiinstance.GetwjState(0) == 1) {
                int pos = MainUI.uiinstance.GetwjNewPai(0);
                if(isIndexInBitmaps(pos, selfFaceTiles))
                    drawImage(g, selfFaceTiles[pos], handStartX + tileWidth * 13 + handSpace, handStartY, null);
            }
        } else {
            laidDownCount = MainUI.uiinstance.GetPaiStart(0);
            for (int i = 0; i < laidDownCount; i++) {
                playedTiles.add(handTiles[i] + 1);
                if(isIndexInBitmaps(handTiles[i], selfFaceTiles))
                    drawImage(g, selfFaceTiles[handTiles[i]], handStartX + tileWidth * i, handStartY, null);
            }

            // A tile in the chosen group rises tileHeight/6, and the held tile rises selectLift
            // more, which is also tileHeight/6. A tile that is both rises twice, 64 px for 195 px
            // tiles.
            int liftHeight = tileHeight / 6;
            for (int i = laidDownCount; i < 13; i++) {
                int liftOffset = 0;
                if (indexList.indexOf(i) != -1) {
                    liftOffset = -liftHeight;
                }

                int liftY = handStartY + liftOffset;

                if (hoverCandidates.size() > 0) {
                    if (i == hoverCandidates.get(0).intValue()) {
                        if(isIndexInBitmaps(handTiles[i], selfStandingTiles)) {
                            drawImage(g, selfStandingTiles[handTiles[i]], handStartX + tileWidth * i, liftY - selectLift, null);
                        }
                    } else {
                        if(isIndexInBitmaps(handTiles[i], selfStandingTiles))
                            drawImage(g, selfStandingTiles[handTiles[i]], handStartX + tileWidth * i, liftY, null);
                    }
                } else {
                    if(isIndexInBitmaps(handTiles[i], selfStandingTiles))
                        drawImage(g, selfStandingTiles[handTiles[i]], handStartX + tileWidth * i, liftY, null);
                }

                // A selection pointer and a ting pointer use the same spot, so a slot marked by
                // both gets the pointer drawn twice in place.
                if (selectionList.indexOf(i) != -1) {
                    int offsetX = (tileWidth - pointerSize) / 2;
                    drawImage(g, pointerBitmap, handStartX + tileWidth * i + offsetX, liftY - (pointerSize * 2) / 3, null);
                }

                if (isHighlighted(i)) {
                    int offsetX = (tileWidth - pointerSize) / 2;
                    drawImage(g, pointerBitmap, handStartX + tileWidth * i + offsetX, liftY - (pointerSize * 2) / 3, null);
                }
            }

            // The drawn tile appears only while GetwjState(0) is 1. It rises by selectLift when
            // held, but never by the group lift.
            if (MainUI.uiinstance.GetwjState(0) == 1) {
                int pos = MainUI.uiinstance.GetwjNewPai(0);
                if (hoverCandidates.size() > 0) {
                    if (14 == hoverCandidates.get(0).intValue()) {
                        if(isIndexInBitmaps(pos, selfStandingTiles))
                            drawImage(g, selfStandingTiles[pos], handStartX + tileWidth * 13 + handSpace, handStartY - selectLift, null);
                    } else {
                        if(isIndexInBitmaps(pos, selfStandingTiles))
                            drawImage(g, selfStandingTiles[pos], handStartX + tileWidth * 13 + handSpace, handStartY, null);
                    }
                } else {
                    if(isIndexInBitmaps(pos, selfStandingTiles))
                        drawImage(g, selfStandingTiles[pos], handStartX + tileWidth * 13 + handSpace, handStartY, null);
                }

                if (selectionList.indexOf(14) != -1) {
                    int offsetX = tileWidth * 2 / 5;
                    drawImage(g, pointerBitmap, handStartX + tileWidth * 13 + handSpace + offsetX, handStartY - (pointerSize * 2) / 3, null);
                }
                if (isHighlighted(14)) {
                    int offsetX = (tileWidth - pointerSize) / 2;
                    drawImage(g, pointerBitmap, handStartX + tileWidth * 13 + handSpace + offsetX, handStartY - (pointerSize * 2) / 3, null);
                }
            }
        }

        // Seat 0 shows each gang's fourth tile over slot 3i+1, raised a fifth of tileHeight, with
        // its face taken from slot 3i. Other nonzero types show the hidden image. For example, i =
        // 1 covers slots 3 to 5 and draws over slot 4.
        int[] gangInfo = new int[4];
        MainUI.uiinstance.GetGangPai(0, gangInfo);
        int dipHeight = tileHeight / 5;
        for (int i = 0; i < 4; i++) {
            int gangType = gangInfo[i];
            if (gangType == 0) continue;

            if (gangType == 1) {
                if(isIndexInBitmaps(handTiles[i * 3], selfFaceTiles))
                    drawImage(g, selfFaceTiles[handTiles[i * 3]], handStartX + tileWidth * (i * 3 + 1), handStartY - dipHeight, null);
            } else {
                drawImage(g, selfFaceTiles[34], handStartX + tileWidth * (i * 3 + 1), handStartY - dipHeight, null);
            }
        }
    }

    // 绘制骰子
    void drawDice(Canvas g) {
        // Crops column dice1Index or dice2Index from the third row of the atlas and stretches it
        // into a diceSize square; index 4 reads x from cell 4 to cell 5. Nothing is drawn while
        // the atlas is null.
        if (diceBitmap != null) {
            g.drawBitmap(diceBitmap, new Rect(dice1Index * diceScale, diceScale * 2, (dice1Index + 1) * diceScale, diceScale * 3),
                    new Rect(diceX, diceY, diceX + diceSize, diceY + diceSize), null);
            g.drawBitmap(diceBitmap, new Rect(dice2Index * diceScale, diceScale * 2, (dice2Index + 1) * diceScale, diceScale * 3),
                    new Rect(dice2X, dice2Y, dice2X + diceSize, dice2Y + diceSize), null);
        }

    }
    // ---------- 资源加载 ----------

    public void loadBackgroundImages() {
        // The background follows Lemon.backgroundIndex: -1 and 1 share b1, 2–6 use b2–b6, and anything else uses
        // b0.
        switch (MainUI.uiinstance.Lemon.backgroundIndex) {
            case -1: {
                backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(),
                        R.drawable.b1);
                break;
            }
            case 1: {
                backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(),
                        R.drawable.b1);

                break;
            }
            case 2: {
                backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(),
                        R.drawable.b2);
                break;
            }
            case 3: {
                backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(),
                        R.drawable.b3);
                break;
            }
            case 4: {
                backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(),
                        R.drawable.b4);
                break;
            }
            case 5: {
                backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(),
                        R.drawable.b5);
                break;
            }
            case 6: {
                backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(),
                        R.drawable.b6);
                break;
            }

            default:
                backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(),
                        R.drawable.b0);

                break;
        }

        // Needs screenWidth and screenHeight from setupLayout. It stretches the chosen background
        // over the whole view without keeping its aspect ratio.
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, screenHeight, true);
        // 8% of the width to the right of areaLeft; 2400 px with areaLeft 45 gives 188.
        int avatarWidth=(screenWidth-areaLeft)*10/125;
        int avatarHeight=(screenHeight-areaTop)*10/52;
        // 处理左侧头像
        if (avatarLeft != null) {
            // The left avatar is two thirds of that width and width/0.69 high, so 188 gives
            // 125×181.
            int newWidth =avatarWidth*2/3;
            // 保持原始图片比例
            int newHeight =(int) (newWidth / 0.69);
            avatarLeft = Bitmap.createScaledBitmap(avatarLeft, newWidth, newHeight, true);
        }

        // 处理右侧头像
        if (avatarRight != null) {
            // The right avatar is 70% of that width and width/0.92 high, so 188 gives 131×143.
            float newWidth = avatarWidth*0.7f;
            // 保持原始图片比例
            int newHeight = (int) (newWidth / 0.92);
            avatarRight = Bitmap.createScaledBitmap(avatarRight, (int) newWidth, newHeight, true);
        }

        // 处理框框
        if (frameBitmap != null) {
            // The frame is replaced by its scaled copy, so calling this again rescales the already
            // scaled frame to the same box.
            frameBitmap = Bitmap.createScaledBitmap(frameBitmap, scaledWidthLimit, scaledHeightLimit, true);
        }
        // Decoded afresh on each call, so repeated calls don't compound the scaling.
        midBanner = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(),
                R.drawable.majiangjd_mid);
        int bannerWidth = viewWidthPx/2;
        // 保持原始图片比例
        int newHeight = bannerWidth*230/1000;
        // A 1920 px view gives a 960×220 banner.
        midBanner = Bitmap.createScaledBitmap(midBanner, bannerWidth, newHeight, true);
        midBannerX = viewWidthPx/2 -midBanner.getWidth()/2;
        // Puts the bottom edge on the vertical middle. Both positions use integer division before
        // becoming floats.
        midBannerY =viewHeightPx/2 - midBanner.getHeight();
    }

    /**
     * Loads every tile set, the dice atlas, the buttons, turn arrows, pointer and ting icon,
     * scaled to sizes set by setupLayout, which therefore has to run first. Each tile set needs
     * all 35 of its assets. loadStep climbs to 18, and RefreshViewPos is called after each group.
     */
    public void loadAllImages() {
        loadStep = 0;
        loadStepTotal = 16;

        diceBitmap = loadAsset("sezi.dmt");
        // Forced to 10 cells by 3 of diceScale each, the grid drawDice crops from.
        diceBitmap = Bitmap.createScaledBitmap(diceBitmap, diceScale * 10, diceScale * 3, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        // 自己一线站立牌
        selfStandingTiles[0] = loadAsset("paidownli1.dmt");
        selfStandingTiles[1] = loadAsset("paidownli2.dmt");
        selfStandingTiles[2] = loadAsset("paidownli3.dmt");
        selfStandingTiles[3] = loadAsset("paidownli4.dmt");
        selfStandingTiles[4] = loadAsset("paidownli5.dmt");
        selfStandingTiles[5] = loadAsset("paidownli6.dmt");
        selfStandingTiles[6] = loadAsset("paidownli7.dmt");
        selfStandingTiles[7] = loadAsset("paidownli8.dmt");
        selfStandingTiles[8] = loadAsset("paidownli9.dmt");
        selfStandingTiles[9] = loadAsset("paidownli10.dmt");
        selfStandingTiles[10] = loadAsset("paidownli11.dmt");
        selfStandingTiles[11] = loadAsset("paidownli12.dmt");
        selfStandingTiles[12] = loadAsset("paidownli13.dmt");
        selfStandingTiles[13] = loadAsset("paidownli14.dmt");
        selfStandingTiles[14] = loadAsset("paidownli15.dmt");
        selfStandingTiles[15] = loadAsset("paidownli16.dmt");
        selfStandingTiles[16] = loadAsset("paidownli17.dmt");
        selfStandingTiles[17] = loadAsset("paidownli18.dmt");
        selfStandingTiles[18] = loadAsset("paidownli19.dmt");
        selfStandingTiles[19] = loadAsset("paidownli20.dmt");
        selfStandingTiles[20] = loadAsset("paidownli21.dmt");
        selfStandingTiles[21] = loadAsset("paidownli22.dmt");
        selfStandingTiles[22] = loadAsset("paidownli23.dmt");
        selfStandingTiles[23] = loadAsset("paidownli24.dmt");
        selfStandingTiles[24] = loadAsset("paidownli25.dmt");
        selfStandingTiles[25] = loadAsset("paidownli26.dmt");
        selfStandingTiles[26] = loadAsset("paidownli27.dmt");
        selfStandingTiles[27] = loadAsset("paidownli28.dmt");
        selfStandingTiles[28] = loadAsset("paidownli29.dmt");
        selfStandingTiles[29] = loadAsset("paidownli30.dmt");
        selfStandingTiles[30] = loadAsset("paidownli31.dmt");
        selfStandingTiles[31] = loadAsset("paidownli32.dmt");
        selfStandingTiles[32] = loadAsset("paidownli33.dmt");
        selfStandingTiles[33] = loadAsset("paidownli34.dmt");
        selfStandingTiles[34] = loadAsset("paidownli35.dmt");

        // Standing tiles take the full own-hand size.
        for (int i = 0; i < 35; i++) {
            selfStandingTiles[i] = Bitmap.createScaledBitmap(selfStandingTiles[i], tileWidth, tileHeight, true);
        }
        loadStep++;
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        // 自己一线躺下牌
        selfFaceTiles[0] = loadAsset("paidowntang1.dmt");
        selfFaceTiles[1] = loadAsset("paidowntang2.dmt");
        selfFaceTiles[2] = loadAsset("paidowntang3.dmt");
        selfFaceTiles[3] = loadAsset("paidowntang4.dmt");
        selfFaceTiles[4] = loadAsset("paidowntang5.dmt");
        selfFaceTiles[5] = loadAsset("paidowntang6.dmt");
        selfFaceTiles[6] = loadAsset("paidowntang7.dmt");
        selfFaceTiles[7] = loadAsset("paidowntang8.dmt");
        selfFaceTiles[8] = loadAsset("paidowntang9.dmt");
        selfFaceTiles[9] = loadAsset("paidowntang10.dmt");
        selfFaceTiles[10] = loadAsset("paidowntang11.dmt");
        selfFaceTiles[11] = loadAsset("paidowntang12.dmt");
        selfFaceTiles[12] = loadAsset("paidowntang13.dmt");
        selfFaceTiles[13] = loadAsset("paidowntang14.dmt");
        selfFaceTiles[14] = loadAsset("paidowntang15.dmt");
        selfFaceTiles[15] = loadAsset("paidowntang16.dmt");
        selfFaceTiles[16] = loadAsset("paidowntang17.dmt");
        selfFaceTiles[17] = loadAsset("paidowntang18.dmt");
        selfFaceTiles[18] = loadAsset("paidowntang19.dmt");
        selfFaceTiles[19] = loadAsset("paidowntang20.dmt");
        selfFaceTiles[20] = loadAsset("paidowntang21.dmt");
        selfFaceTiles[21] = loadAsset("paidowntang22.dmt");
        selfFaceTiles[22] = loadAsset("paidowntang23.dmt");
        selfFaceTiles[23] = loadAsset("paidowntang24.dmt");
        selfFaceTiles[24] = loadAsset("paidowntang25.dmt");
        selfFaceTiles[25] = loadAsset("paidowntang26.dmt");
        selfFaceTiles[26] = loadAsset("paidowntang27.dmt");
        selfFaceTiles[27] = loadAsset("paidowntang28.dmt");
        selfFaceTiles[28] = loadAsset("paidowntang29.dmt");
        selfFaceTiles[29] = loadAsset("paidowntang30.dmt");
        selfFaceTiles[30] = loadAsset("paidowntang31.dmt");
        selfFaceTiles[31] = loadAsset("paidowntang32.dmt");
        selfFaceTiles[32] = loadAsset("paidowntang33.dmt");
        selfFaceTiles[33] = loadAsset("paidowntang34.dmt");
        selfFaceTiles[34] = loadAsset("paidowntang35.dmt");

        // smallFaceTiles must be made before selfFaceTiles is replaced. That way it scales from
        // the decoded image, not from the already shrunk copy.
        for (int i = 0; i < 35; i++) {
            smallFaceTiles[i] = Bitmap.createScaledBitmap(
                    selfFaceTiles[i], topTileWidth, topTileHeight, true);
            selfFaceTiles[i] = Bitmap.createScaledBitmap(selfFaceTiles[i], tileWidth, tileHeight, true);
        }
        loadStep++;
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        // 左家牌（侧边）
        leftTiles[0] = loadAsset("paizuo1.dmt");
        leftTiles[1] = loadAsset("paizuo2.dmt");
        leftTiles[2] = loadAsset("paizuo3.dmt");
        leftTiles[3] = loadAsset("paizuo4.dmt");
        leftTiles[4] = loadAsset("paizuo5.dmt");
        leftTiles[5] = loadAsset("paizuo6.dmt");
        leftTiles[6] = loadAsset("paizuo7.dmt");
        leftTiles[7] = loadAsset("paizuo8.dmt");
        leftTiles[8] = loadAsset("paizuo9.dmt");
        leftTiles[9] = loadAsset("paizuo10.dmt");
        leftTiles[10] = loadAsset("paizuo11.dmt");
        leftTiles[11] = loadAsset("paizuo12.dmt");
        leftTiles[12] = loadAsset("paizuo13.dmt");
        leftTiles[13] = loadAsset("paizuo14.dmt");
        leftTiles[14] = loadAsset("paizuo15.dmt");
        leftTiles[15] = loadAsset("paizuo16.dmt");
        leftTiles[16] = loadAsset("paizuo17.dmt");
        leftTiles[17] = loadAsset("paizuo18.dmt");
        leftTiles[18] = loadAsset("paizuo19.dmt");
        leftTiles[19] = loadAsset("paizuo20.dmt");
        leftTiles[20] = loadAsset("paizuo21.dmt");
        leftTiles[21] = loadAsset("paizuo22.dmt");
        leftTiles[22] = loadAsset("paizuo23.dmt");
        leftTiles[23] = loadAsset("paizuo24.dmt");
        leftTiles[24] = loadAsset("paizuo25.dmt");
        leftTiles[25] = loadAsset("paizuo26.dmt");
        leftTiles[26] = loadAsset("paizuo27.dmt");
        leftTiles[27] = loadAsset("paizuo28.dmt");
        leftTiles[28] = loadAsset("paizuo29.dmt");
        leftTiles[29] = loadAsset("paizuo30.dmt");
        leftTiles[30] = loadAsset("paizuo31.dmt");
        leftTiles[31] = loadAsset("paizuo32.dmt");
        leftTiles[32] = loadAsset("paizuo33.dmt");
        leftTiles[33] = loadAsset("paizuo34.dmt");
        leftTiles[34] = loadAsset("paizuo35.dmt");
        // The side seats load at discard size rather than side size; drawWall scales slot 34 down
        // for the walls.
        for (int i = 0; i < 35; i++) leftTiles[i] = Bitmap.createScaledBitmap(leftTiles[i], discardTileWidth, discardTileHeight, true);
        loadStep++;
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        // 右家牌（侧边）
        rightTiles[0] = loadAsset("paiyou1.dmt");
        rightTiles[1] = loadAsset("paiyou2.dmt");
        rightTiles[2] = loadAsset("paiyou3.dmt");
        rightTiles[3] = loadAsset("paiyou4.dmt");
        rightTiles[4] = loadAsset("paiyou5.dmt");
        rightTiles[5] = loadAsset("paiyou6.dmt");
        rightTiles[6] = loadAsset("paiyou7.dmt");
        rightTiles[7] = loadAsset("paiyou8.dmt");
        rightTiles[8] = loadAsset("paiyou9.dmt");
        rightTiles[9] = loadAsset("paiyou10.dmt");
        rightTiles[10] = loadAsset("paiyou11.dmt");
        rightTiles[11] = loadAsset("paiyou12.dmt");
        rightTiles[12] = loadAsset("paiyou13.dmt");
        rightTiles[13] = loadAsset("paiyou14.dmt");
        rightTiles[14] = loadAsset("paiyou15.dmt");
        rightTiles[15] = loadAsset("paiyou16.dmt");
        rightTiles[16] = loadAsset("paiyou17.dmt");
        rightTiles[17] = loadAsset("paiyou18.dmt");
        rightTiles[18] = loadAsset("paiyou19.dmt");
        rightTiles[19] = loadAsset("paiyou20.dmt");
        rightTiles[20] = loadAsset("paiyou21.dmt");
        rightTiles[21] = loadAsset("paiyou22.dmt");
        rightTiles[22] = loadAsset("paiyou23.dmt");
        rightTiles[23] = loadAsset("paiyou24.dmt");
        rightTiles[24] = loadAsset("paiyou25.dmt");
        rightTiles[25] = loadAsset("paiyou26.dmt");
        rightTiles[26] = loadAsset("paiyou27.dmt");
        rightTiles[27] = loadAsset("paiyou28.dmt");
        rightTiles[28] = loadAsset("paiyou29.dmt");
        rightTiles[29] = loadAsset("paiyou30.dmt");
        rightTiles[30] = loadAsset("paiyou31.dmt");
        rightTiles[31] = loadAsset("paiyou32.dmt");
        rightTiles[32] = loadAsset("paiyou33.dmt");
        rightTiles[33] = loadAsset("paiyou34.dmt");
        rightTiles[34] = loadAsset("paiyou35.dmt");
        for (int i = 0; i < 35; i++) rightTiles[i] = Bitmap.createScaledBitmap(rightTiles[i], discardTileWidth, discardTileHeight, true);
        loadStep++;
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        // 对家牌（顶部）
        topTiles[0] = loadAsset("paidownping1.dmt");
        topTiles[1] = loadAsset("paidownping2.dmt");
        topTiles[2] = loadAsset("paidownping3.dmt");
        topTiles[3] = loadAsset("paidownping4.dmt");
        topTiles[4] = loadAsset("paidownping5.dmt");
        topTiles[5] = loadAsset("paidownping6.dmt");
        topTiles[6] = loadAsset("paidownping7.dmt");
        topTiles[7] = loadAsset("paidownping8.dmt");
        topTiles[8] = loadAsset("paidownping9.dmt");
        topTiles[9] = loadAsset("paidownping10.dmt");
        topTiles[10] = loadAsset("paidownping11.dmt");
        topTiles[11] = loadAsset("paidownping12.dmt");
        topTiles[12] = loadAsset("paidownping13.dmt");
        topTiles[13] = loadAsset("paidownping14.dmt");
        topTiles[14] = loadAsset("paidownping15.dmt");
        topTiles[15] = loadAsset("paidownping16.dmt");
        topTiles[16] = loadAsset("paidownping17.dmt");
        topTiles[17] = loadAsset("paidownping18.dmt");
        topTiles[18] = loadAsset("paidownping19.dmt");
        topTiles[19] = loadAsset("paidownping20.dmt");
        topTiles[20] = loadAsset("paidownping21.dmt");
        topTiles[21] = loadAsset("paidownping22.dmt");
        topTiles[22] = loadAsset("paidownping23.dmt");
        topTiles[23] = loadAsset("paidownping24.dmt");
        topTiles[24] = loadAsset("paidownping25.dmt");
        topTiles[25] = loadAsset("paidownping26.dmt");
        topTiles[26] = loadAsset("paidownping27.dmt");
        topTiles[27] = loadAsset("paidownping28.dmt");
        topTiles[28] = loadAsset("paidownping29.dmt");
        topTiles[29] = loadAsset("paidownping30.dmt");
        topTiles[30] = loadAsset("paidownping31.dmt");
        topTiles[31] = loadAsset("paidownping32.dmt");
        topTiles[32] = loadAsset("paidownping33.dmt");
        topTiles[33] = loadAsset("paidownping34.dmt");
        topTiles[34] = loadAsset("paidownping35.dmt");
        // Same size as smallFaceTiles, so seat 2's drawing can mix the two sets.
        for (int i = 0; i < 35; i++) topTiles[i] = Bitmap.createScaledBitmap(topTiles[i], topTileWidth, topTileHeight, true);
        loadStep++;
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        // 吃/碰/杠/胡/过/听按钮图标
        chiOn = loadAsset("c1.dmt");
        chiOff = loadAsset("c2.dmt");
        // Buttons and turn arrows are all buttonSize squares, matching the cells updateHover
        // tests.
        chiOn = Bitmap.createScaledBitmap(chiOn, buttonSize, buttonSize, true);
        chiOff = Bitmap.createScaledBitmap(chiOff, buttonSize, buttonSize, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        pengOff = loadAsset("p1.dmt");
        pengOn = loadAsset("p2.dmt");
        pengOff = Bitmap.createScaledBitmap(pengOff, buttonSize, buttonSize, true);
        pengOn = Bitmap.createScaledBitmap(pengOn, buttonSize, buttonSize, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        gangOn = loadAsset("g1.dmt");
        gangOff = loadAsset("g2.dmt");
        gangOn = Bitmap.createScaledBitmap(gangOn, buttonSize, buttonSize, true);
        gangOff = Bitmap.createScaledBitmap(gangOff, buttonSize, buttonSize, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        huOn = loadAsset("hu.dmt");
        huOff = loadAsset("h2.dmt");
        huOn = Bitmap.createScaledBitmap(huOn, buttonSize, buttonSize, true);
        huOff = Bitmap.createScaledBitmap(huOff, buttonSize, buttonSize, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        passOn = loadAsset("guo1.dmt");
        passOff = loadAsset("guo2.dmt");
        passOn = Bitmap.createScaledBitmap(passOn, buttonSize, buttonSize, true);
        passOff = Bitmap.createScaledBitmap(passOff, buttonSize, buttonSize, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        tingOn = loadAsset("t1.dmt");
        tingOff = loadAsset("t2.dmt");
        tingOn = Bitmap.createScaledBitmap(tingOn, buttonSize, buttonSize, true);
        tingOff = Bitmap.createScaledBitmap(tingOff, buttonSize, buttonSize, true);
        rdownArrow = loadAsset("rdown.dmt");
        rrightArrow = loadAsset("rright.dmt");
        rupArrow = loadAsset("rup.dmt");
        rleftArrow = loadAsset("rleft.dmt");
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
        rdownArrow = Bitmap.createScaledBitmap(rdownArrow, buttonSize, buttonSize, true);
        rrightArrow = Bitmap.createScaledBitmap(rrightArrow, buttonSize, buttonSize, true);
        rupArrow = Bitmap.createScaledBitmap(rupArrow, buttonSize, buttonSize, true);
        rleftArrow = Bitmap.createScaledBitmap(rleftArrow, buttonSize, buttonSize, true);
        pointerBitmap = loadAsset("arror.dmt");
        pointerBitmap = Bitmap.createScaledBitmap(pointerBitmap, pointerSize, pointerSize, true);
        tingIcon = loadAsset("ting.dmt");
        // Twice a button across; onDraw centres it just above the bottom of the play area.
        tingIcon = Bitmap.createScaledBitmap(tingIcon, buttonSize * 2, buttonSize * 2, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();

    }

    // 判断是否高亮
    boolean isHighlighted(int index) {
        // True only during a ting choice, and only for a slot found among the first tingCount
        // candidates, where 14 stands for the drawn tile.
        if (!tingSelecting) return false;
        for (int i = 0; i < tingCount; i++){
            if(tingCandidates[i] == index) return true;
        }
        return false;
    }

    /**
     * The last PutDown result, kept after playTile returns.
     */
    int lastTileResult;     // playTile 结果缓存

    // 出牌/吃碰杠胡
    void playTile(int tileIndex) {
        // Sends the touched slot or button code to MainUI, lets PutDown(0, 0) act on it, and
        // reacts to the returned code. tileIndex can also be -1 from a release over nothing. Codes
        // 1, 6, 7, 8 and 10 post goonTask. Codes 2, 3 and 5 play a sound, refresh canTing and wait
        // for more input. Code 4 ends in the result dialog, and code 9 shows an error and leaves
        // ting choice.
        MainUI.uiinstance.SetMousePai(tileIndex);
        lastTileResult = MainUI.uiinstance.PutDown(0, 0);
        switch (lastTileResult) {
            case 1:
                canTing = false;
                invalidate();
                int justOutTile = MainUI.uiinstance.GetJustOutPai();
                // Tile sounds use index + 1, so only tiles 0 to 33 are announced.
                if (justOutTile > -1 && justOutTile < 34) {
                    MainUI.uiinstance.Lemon.playSound(0, justOutTile + 1);
                }
                scheduleGoonRetry(ACTION_DELAY_MS);
                break;
            case 2:
                MainUI.uiinstance.Lemon.playSound(0, 37);
                canTing = MainUI.uiinstance.GetIsCanTing();
                invalidate();
                break;
            case 3:
                MainUI.uiinstance.Lemon.playSound(0, 35);
                canTing = MainUI.uiinstance.GetIsCanTing();
                invalidate();
                break;
            case 4:
                MainUI.uiinstance.Lemon.playSound(0, 38);
                try {
                    // Blocks the calling thread for 500 ms before the result dialog is shown.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MainUI.uiinstance.ShowResultDialog();
                break;
            case 5:
                canTing = MainUI.uiinstance.GetIsCanTing();
                MainUI.uiinstance.Lemon.playSound(0, 36);
                invalidate();
                break;
            case 6:
                invalidate();
                scheduleGoonRetry(ACTION_DELAY_MS);
                break;
            case 7:
                // gangMode is set right after posting, well before goonTask runs 800 ms later, so
                // the next draw already uses the new mode.
                scheduleGoon(ACTION_DELAY_MS);
                gangMode = false;
                invalidate();
                break;
            case 8:
                scheduleGoon(ACTION_DELAY_MS);
                gangMode = true;
                invalidate();
                break;
            case 9:
                // Result 9 leaves ting choice but keeps canTing, so the ting button stays lit.
                tingSelecting = false;
                MainUI.uiinstance.errorAlert();
                invalidate();
                break;
            case 10:
                // Result 10 ends both the ting choice and the ting button, announces the tile and
                // continues play.
                tingSelecting = false;
                canTing = false;
                invalidate();
                int tile = MainUI.uiinstance.GetJustOutPai();
                if (tile > -1 && tile < 34) {
                    MainUI.uiinstance.Lemon.playSound(0, tile + 1);
                }
                scheduleGoon(ACTION_DELAY_MS);
                break;
        }
    }

    // 绘制
    @Override
    protected void onDraw(Canvas g) {

       // The background and banner are drawn before the loading check, so something shows while
       // assets load.
       drawImage(g,backgroundBitmap, 0.0f, 0.0f,null);
       drawImage(g,midBanner, midBannerX, midBannerY,null);

        // Until topTiles are ready nothing else is drawn, not even the score.
        if (loadStep < 10) return;

        // 逐状绘制
        switch (phase) {
            case 2:
                drawWall(g);
                break;
            case 3:
                drawWall(g);
                drawDice(g);
                break;
            case 5:
                // Cleared here so the drawers below rebuild playedTiles from scratch on each
                // phase-5 draw.
                playedTiles.clear();
                drawActionButtons(g); // 先画按钮
                // drawWall must run before drawDiscards, because it recomputes the side discard
                // origins that drawDiscards reads.
                drawWall(g);
                drawOpponentHands(g);
                drawOwnHand(g, hoverIndex);
                drawDiscards(g);
                break;
        }

        // The ting icon needs both a declared ting and MainUI.tingpai.
        if(MainUI.uiinstance.GetHasInTinged()&&MainUI.uiinstance.tingpai){
            drawImage(g,tingIcon, areaLeft+(areaRight-areaLeft-buttonSize*2)/2, areaBottom-buttonSize*2,null);
        }

        // The score is hidden on the start screen (backgroundIndex -1). Otherwise it is drawn just
        // above seat 0's hand, in a font a quarter of tileHeight.
        if (MainUI.uiinstance.Lemon.backgroundIndex != -1) {
            int fontSize = tileHeight / 4;
            textPaint.setTextSize(fontSize);
            g.drawText("积分:" + MainUI.uiinstance.m_Score[0], handStartX, handStartY - 2, textPaint);
        }

       super.onDraw(g);
    }

    /**
     * Handles three cases. On the end screen a touch only offers a new game. On the start screen a
     * tap in the lower middle starts play. In phase 5, down and move update the held target and up
     * calls playTile. All play input is dropped while inputLocked is true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // After the round ends, and once wancheng is set with Lemon.backgroundIndex not -1, a touch only offers
        // a new game.
        if(MainUI.uiinstance.Lemon.backgroundIndex!=-1&&MainUI.uiinstance.wancheng){
            if(MainUI.uiinstance.GetbOver()) {
                if (!MainUI.uiinstance.isFinishing()) {
                    MainUI.uiinstance.newbeginAlert();
                }
                return super.onTouchEvent(event);
            }
        }
        float x = event.getX();
        float y = event.getY();
        // The position as a fraction of the view, used only by the start-screen check.
        float xRatio = event.getX()/screenWidth;
        float yRatio = event.getY()/screenHeight;


        if(MainUI.uiinstance.Lemon.backgroundIndex==-1){
            // The start box spans 30% to 70% across and 70% to 92% down; on a 1920×1080 view that
            // is x 576 to 1344 and y 756 to 993. The event then continues to the checks below.
            if(xRatio>0.3&&xRatio<0.7&& yRatio>0.7&&yRatio<0.92){
                System.out.println("######onTouchEvent#######");
                MainUI.isbeginclick=true;
                MainUI.uiinstance.Lemon.loadSettings();
                MainUI.uiinstance.m_panelView.loadBackgroundImages();

                MainUI.uiinstance.Lemon.checkSignature(7);
                MainUI.uiinstance.TestOneOne();
                MainUI.uiinstance.Lemon.playSound(0, 77);
                MainUI.uiinstance.DoBegin();

                MainUI.uiinstance.tingpai =false;
                MainUI.uiinstance.MenuButton.setVisibility(View.VISIBLE);
                MainUI.uiinstance.adclick=false;
            }}

        // 输入锁定时直接拦截，避免重复触发
        if (inputLocked) return true;

        if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
            //判断备选操作
            if(phase==5) {

                updateHover((int) x, (int) y);

                // A down on a target works as follows. During a chi or gang choice, a slot tap
                // only updates the choice. A tap on the ting button opens ting choice. Any other
                // target just repaints and waits for up.
                if (-1 != hoverIndex) {

                    // 在出牌状态下，或者杠牌
                    if (hoverIndex < CLICK_CHI) {

                        // 吃/杠需选牌时，把点中的牌交给玩家选择
                        if (MainUI.uiinstance.GetbSelect()) {

                            if (gangMode) {
                                MainUI.uiinstance.CheckInAndSetGang(hoverIndex);
                            } else {
                                MainUI.uiinstance.CheckInAndSetEat(hoverIndex);
                            }
                            invalidate();
                            // These paths return super's result instead of true. If the view isn't
                            // clickable that result is false, so the rest of the gesture, up
                            // included, isn't delivered and no playTile follows.
                            return super.onTouchEvent(event);
                        }
                    } else if (CLICK_TING == hoverIndex) {
                        // 听牌按钮
                        enterTingSelect();
                        return super.onTouchEvent(event);
                    }
                } else {
                    // 取消听牌选择
                    if (tingSelecting) {
                        // A down on empty space during ting choice backs out of it, restoring
                        // canTing and telling MainUI through CancelTingSelect.
                        tingSelecting = false;
                        tingCount = 0;
                        canTing = true;
                        MainUI.uiinstance.CancelTingSelect();
                        invalidate();
                    }
                }
                invalidate();
            }

        }else if(event.getAction()==MotionEvent.ACTION_MOVE)
        {
            if(phase==5) {

                updateHover((int) x, (int) y);
                invalidate();
            }
        }else if(event.getAction()==MotionEvent.ACTION_UP){

            if(phase==5) {

                // On release, drops the held slot and plays whatever hoverIndex the last down or
                // move left, whether a slot or a button code.
                hoverCandidates.clear();
                playTile(hoverIndex);
            }
        }
        // Returning true keeps move and up events coming for this gesture.
        return true;
    }

    // 进入听牌选择
    void enterTingSelect() {
        // Opens the ting choice, loads the candidate slots and tells MainUI. It also sets
        // MainUI.tingpai, which onDraw checks before drawing the ting icon.
        tingSelecting = true;
        tingCount = MainUI.uiinstance.ReadCanTingChu(tingCandidates);
        MainUI.uiinstance.ToInTingSelect();
        MainUI.uiinstance.tingpai = true;
        invalidate();
    }

    // 外部设置布局
    void setupLayout(int left, int top, int w, int h) {
        // Fixes every size and position from the view rectangle. For a 2400×1080 view at 0, 0, the
        // margin unit is 15 and the play area runs from 45 to 2355 across and 15 to 1065 down. The
        // divisor is 19 and the scale 121/124, giving own tiles 121×195, side 70×51, discard
        // 91×66, top 58×93 and small 48×78. Buttons are 197 px starting at x 594, and the dice are
        // 120 px.
        viewWidthPx = w;
        leftMargin = left;
        viewHeightPx = h;
        topMargin = top;

        screenWidth = w;
        screenHeight = h;

        tileWidth = 124;
        tileHeight = 200;
        sideTileWidth = 120;
        sideTileHeight = 81;
        discardTileWidth = 120;
        discardTileHeight = 81;

        // 游戏区缩进
        int offset = (w - left) / 160;
        // One unit is a 160th of the width right of the left margin; the play area is inset three
        // units at the sides and one at the top and bottom.
        areaLeft = left + 3 * offset;
        areaTop = top + offset;
        areaRight = w - 3 * offset;
        areaBottom = h - offset;

        // 缩放因子
        int divisor = 15;
        // w / h is integer division, so only a view at least 2:1 uses 19 cells: 2400×1080 gives 2,
        // while 1920×1080 gives 1 and keeps 15.
        if ((w / h) >= 2) {
            divisor = 19;
        }

        // The area width is split into divisor cells with integer division, then compared with the
        // 124 px base: 2310 / 19 = 121, for a scale of 0.976.
        float scale = (float) ((areaRight - areaLeft) / divisor) / 124;
        scaleFactor = scale;

        tileWidth  = (int) (124 * scale);
        tileHeight = (int) (TILE_H_BASE * scale);
        sideTileWidth  = (int) (SIDE_W_BASE * scale * 0.6);
        sideTileHeight = (int) (81 * scale * 0.65);
        discardTileWidth  = (int) (sideTileWidth * 1.3);
        discardTileHeight = (int) (sideTileHeight * 1.3);

        topTileWidth  = (int) (tileWidth * 0.48);
        topTileHeight = (int) (tileHeight * 0.48);
        baseSideWidth  = sideTileWidth;
        baseSideHeight = sideTileHeight;

        smallTileWidth  = (int) (tileWidth * 0.4);
        smallTileHeight = (int) (tileHeight * 0.4);
        // A seventh of tileHeight, 27 px for 195, spaces the walls from the edges.
        int spacingTile = tileHeight / 7;

        selectLift = tileHeight / 6;
        // Centres 17 small tiles: (2310 - 816) / 2 + 45 = 792.
        wallRowStartX = areaLeft + (((areaRight - areaLeft) - 17 * smallTileWidth) / 2);
        rightEdgeX = (areaRight - areaLeft) + areaLeft - spacingTile - 2 * smallTileHeight;
        leftColumnX = spacingTile + areaLeft + smallTileHeight;
        // Leaves room for the hand, one wall tile, the spacing and a tenth of the span between the
        // side walls: 1065 - 195 - 78 - 27 - 197 = 568.
        selfRowY = areaBottom - tileHeight - smallTileHeight - spacingTile - (rightEdgeX - (leftColumnX + smallTileWidth)) / 10;
        topRowY = areaTop + topTileHeight + spacingTile;
        leftWallX = wallRowStartX;
        discardY = areaTop + (((areaBottom - areaTop) - 17 * smallTileHeight) / 2);
        discardTopY = discardY;

        // 手牌/牌墙/出牌起点
        topHandX = areaLeft + ((areaRight - areaLeft) - 74) / 2;
        topHandY = areaTop + ((areaBottom - areaTop) - 33) / 2;
        // Centres fourteen and a half tile widths, room for 13 tiles, the gap and the drawn tile:
        // 45 + (2310 - 1694 - 60) / 2 = 323.
        handStartX = areaLeft + ((areaRight - areaLeft) - 14 * tileWidth - tileWidth / 2) / 2;
        handStartY = areaBottom - tileHeight;
        oppositeHandX = areaLeft + ((areaRight - areaLeft) - topTileWidth * 12 - tileWidth / 2) / 2;
        oppositeHandY = areaTop;
        leftHandX = areaLeft;
        leftHandY = spacingTile + smallTileHeight;
        rightHandX = areaLeft + (areaRight - areaLeft) - smallTileHeight;
        rightHandY = tileWidth;

        // 动作按钮布局
        buttonGap = 5;
        // One tenth of the span between the side walls: (2172 - 198) / 10 = 197.
        buttonSize = (rightEdgeX - (leftColumnX + smallTileWidth)) / 10;
        discardOriginX = areaLeft + ((areaRight - areaLeft) - 6 * (buttonGap + buttonSize)) / 2;
        // The buttons sit three gaps plus one button height above the hand: 870 - 15 - 197 = 658.
        discardOriginY = handStartY - 3 * buttonGap - buttonSize;

        pointerSize = tileWidth / 2;
        // Dice take 8% of the area width, capped at 120; 2310 gives 184, so 120.
        diceSize = (areaRight - areaLeft) * 8 / 100;
        if (diceSize > 120) {
            diceSize = 120;
        }
        // diceScale is set here, so loadAllImages must come after this call to size the dice
        // atlas.
        diceScale = (int) (MainUI.uiinstance.density * diceSize);

        scaledWidthLimit = (int) ((viewWidthPx - leftMargin) * 0.95);
        // Fits a 16:9 box in 95% of the width, or bounds it by the height if it is too tall. A
        // width of 2280 needs 1282 px of height, more than 1080, so the box becomes 1920×1080.
        scaledHeightLimit = scaledWidthLimit * 1080 / 1920;
        if (scaledHeightLimit > (viewHeightPx - topMargin)) {
            scaledHeightLimit = viewHeightPx - topMargin;
            scaledWidthLimit = scaledHeightLimit * 1920 / 1080;
        }
    }

    void resetState() {
    }

    // ---------- 调度辅助 ----------
    public void scheduleNoop(int delayMs) {
        // Posts noopTask on its own handler; no state changes when it runs.
        noopHandler.postDelayed(noopTask, delayMs);
    }

    public void scheduleDiceRoll(int delayMs) {
        // Each call adds another pending run of diceTask; there is no gate like actionPending
        // here.
        diceHandler.postDelayed(diceTask, delayMs);
    }

    public void scheduleAutoPlay(int delayMs) {
        // Not gated either: every call adds another pending playTile(14).
        autoPlayHandler.postDelayed(autoPlayTask, delayMs);
    }

    public void scheduleGoon(int delayMs) {
        // At most one goonTask is pending: calls made while actionPending is true return without
        // posting, and goonTask clears the flag when it starts.
        if (actionPending) return;
        actionPending = true;
        goonHandler.postDelayed(goonTask, delayMs);
    }

    public void scheduleGoonRetry(int delayMs) {
        // Uses the same gate and the same task as scheduleGoon.
        if (actionPending) return;
        actionPending = true;
        goonHandler.postDelayed(goonTask, delayMs);
    }

    // ---------- 画图 ----------
    public void drawImage(Canvas graphics, Bitmap image, float xPos, float yPos, Paint paint) {
        // Null images are skipped, so drawing can go ahead while assets are still loading or after
        // one failed to load.
        if (image != null) {
            graphics.drawBitmap(image, xPos, yPos, paint);
        }
    }

    /**
     * Turns tile index 0 to 33 into a Chinese label. Indexes 0 to 8 are 万, 9 to 17 条 and 18 to 26
     * 筒, followed by the four winds and then 中, 发 and 白. For example, 12 gives value 13, "4条".
     * Index -1 and anything above 33 give an empty string.
     */
    String tileLabel(int index) {
        String text = "";
        int value = index + 1;
        if (value > -1 && value <= 34) {
            if (value >= 1 && value <= 9) {
                text = value + "万";
            } else if (value >= 10 && value <= 18) {
                text = value - 9 + "条";
            } else if (value >= 19 && value <= 27) {
                text = value - 18 + "筒";
            }
            switch (value) {
                case 28:
                    text = "东风";
                    break;
                case 29:
                    text = "南风";
                    break;
                case 30:
                    text = "西风";
                    break;
                case 31:
                    text = "北风";
                    break;
                case 32:
                    text = "中";
                    break;
                case 33:
                    text = "发";
                    break;
                case 34:
                    text = "白";
                    break;
            }
        }
        return text;
    }

    public void saveBitmapPng(String fileName, Bitmap bitmap) throws IOException {
        // mkdir creates only the last directory level. The PNG is written to DOWNLOAD_DIR +
        // fileName + ".png".
        File directory = new File(DOWNLOAD_DIR);
        if (!directory.exists()) {
            directory.mkdir();
        }

        File file = new File(DOWNLOAD_DIR + fileName + ".png");
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
        // PNG is lossless, so the encoder ignores the quality of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        // A flush failure is held until close has been tried, then rethrown; a close failure on
        // its own is only printed.
        IOException flushError = null;
        try {
            outputStream.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
            flushError = ex;
        }

        try {
            outputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (flushError != null) throw flushError;
    }

}
