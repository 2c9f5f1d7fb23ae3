/*
 * Runs the whole front end of a MIDP game outside play itself: a frame loop, a key dispatcher and
 * a painter that switch on mode and subState, plus record-store saving, lookup-table loading and
 * fixed-point math helpers that gameplay shares. The constructor restores settings and tables, and
 * run, once queued by scheduleFrame, waits out a per-screen delay, repaints and queues itself
 * again. Key handlers only change state fields such as subState, cursors, sceneRequest and
 * menuRequest; paint reads them, draws the current screen and carries out the memory-heavy
 * switches between menus and a GameLevel, so those switches take effect on the next painted frame.
 * Progress lives in fields that saveGame writes to one 322-byte record and loadGame reads back,
 * and loadGame must run before any save or trig call because it also loads the CRC and angle
 * tables.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that is also the Runnable handed to callSerially, so each pass of the frame loop runs
 * through the display's serial queue.
 */
class GameCanvas
  extends Canvas
  implements Runnable, GameConstants
{
  /**
   * Owning application object: its display queues frames, its paused flag gates keys and painting,
   * its saveTag heads the save record, and it is asked to destroy the app when running is cleared.
   */
  chicks cs;
  Display display;
  SoundManager sound;
  /**
   * The active play scene; non-null only in mode 1 after paint builds it from sceneRequest, and
   * released and nulled by paint when menuRequest asks to return to the menus.
   */
  GameLevel level;
  /**
   * Background job started by the point shop and the cheat flow; while it is alive outside
   * gameplay and the options screen, run paces frames at one per second, and the screens cancel it
   * when the user backs out.
   */
  WorkerThread worker;
  /**
   * Handles the splash (mode 4) and the two prompt screens (modes 666 and 777), including loading
   * and freeing their images.
   */
  MenuScene menu;
  Graphics paintGraphics;
  /**
   * Shared by randomInt and randomRange; each constructor call replaces it with a new generator.
   */
  static Random random;
  /**
   * Handle reused by saveSound, loadSound, saveGame and loadGame; each opens it, works on record 1
   * and closes it, leaving it null when the close succeeds.
   */
  RecordStore store;
  
  /**
   * Fixed at 240 by the constructor rather than read from the canvas, so all layout math assumes a
   * 240 by 320 screen.
   */
  int screenWidth;
  
  int screenHeight;
  
  /**
   * Clip rectangle that drawClipped restores after every clipped draw; it stays at the full
   * screen.
   */
  int clipX;
  
  int clipY;
  
  int clipWidth;
  
  int clipHeight;
  
  /**
   * Top-left corner of the 176 by 196 menu panel, centred on screen: (240 - 176) / 2 = 32 and (320
   * - 196) / 2 = 62.
   */
  int panelX;
  
  int panelY;
  
  /**
   * Left edge of the 128-pixel dialog plate, (240 - 128) / 2 = 56.
   */
  int plateX;
  
  /**
   * Top-level state: 0 menus, 1 gameplay, 2 title loading, 3 title screen, 4 splash, 666 and 777
   * prompt screens run through menu. keyPressed and paint both switch on it, and changeScene is
   * the usual way back to 0.
   */
  int mode;
  
  /**
   * Menu screen inside mode 0: 10 main, 11 play, 12 help, 13 options, 14 cheat flow, 15 credits,
   * 20 world map, 21 stage grid, 30 challenges, 40 item shop, 41 point shop, 444 no-save notice,
   * 555 overwrite prompt.
   */
  int subState;
  
  /**
   * Main menu row, wrapping over 0..6; changeScene(10) puts it back on row 0.
   */
  int menuCursor;
  
  /**
   * Play menu row, wrapping over 0..2 in the key handler.
   */
  int worldMenuCursor;
  
  /**
   * World shown on the map and stage grid, 0..8; saved at byte 318 so the map reopens on it.
   */
  int currentWorld;
  
  /**
   * Slot 0..11 on the stage grid of the current world; slot 11 is the hidden stage that must be
   * bought.
   */
  int currentStage;
  
  int pendingStage;
  
  /**
   * Challenge grid slot 0..3, with 0 and 1 on the top row; it also indexes challengePrices and
   * requiredWorldNames, and plus one the best-score tables.
   */
  int challengeSlot;
  
  /**
   * Counts painted frames since the last changeScene or title start; animation frames, bobbing and
   * blinking come from its low bits.
   */
  int frameCount;
  
  int idleTicks;
  
  /**
   * 0 when no dialog is open. 2001 and 2002 are yes/no purchase dialogs for the hidden stage and a
   * challenge; 2003 to 2005 are notices that the next key closes.
   */
  int dialogKind;
  
  /**
   * 0 for OK and 1 for cancel in the purchase dialogs; the left and right keys flip it.
   */
  int dialogChoice;
  
  /**
   * Background set 0..8; changeScene picks one at random and the title picks from bgPool.
   */
  int bgIndex;
  /**
   * Scroll offsets of the far and near background layers: bgScrollX wraps every 427 pixels and
   * bgScrollY, used as the near layer's horizontal offset, wraps every 570.
   */
  int bgScrollX;
  int bgScrollY;
  /**
   * Screen row where the sky fill ends, (320 + 44) / 2 = 182; the ground fill starts 10 pixels
   * above it.
   */
  int horizonY;
  /**
   * Start time of the current frame wait, set by scheduleFrame and by every spin of run's wait
   * loop.
   */
  long lastFrameTime;
  /**
   * When nonzero in mode 0, the next paint swaps the menus for a new GameLevel built with this
   * value. 1 comes from the stage grid; 2..5 come from the challenge menu as challengeSlot + 2.
   */
  byte sceneRequest;
  /**
   * Set from play code to leave the level: paint releases the level and opens the menu the value
   * selects, 1 stage grid, 2 challenges, 4 world map, 5 main menu.
   */
  byte menuRequest;
  /**
   * Index of the frontier world, the highest one reachable; worlds below it count as fully open.
   * Map moves are clamped to min(unlockedWorld, 8).
   */
  byte unlockedWorld;
  /**
   * In the frontier world (currentWorld == unlockedWorld) this is the highest stage index that
   * may be entered.
   */
  byte clearedCount;
  
  byte bonusFlag;
  /**
   * Inventory slot index of the equipped item, not an item id, or -1; sortItems and updateItem
   * keep it on the same item as slots move or empty.
   */
  byte selectedItem;
  
  /**
   * Points spent in both shops and raised by the point shop flows; resetProgress starts it at
   * 5000.
   */
  int gold;
  
  /**
   * Indexed by challengeSlot + 1 on the challenge menu, so only entries 1..4 are shown there.
   */
  int[] bestScores = new int[5];
  
  /**
   * Best combo per mode, indexed like bestScores.
   */
  int[] bestCombos = new int[5];
  
  /**
   * 1 once a challenge slot may be played; resetProgress leaves only slot 0 owned.
   */
  byte[] challengeOwned = new byte[4];
  
  /**
   * One flag per world, 1 once that world's hidden stage (slot 11) is open; world 0 starts open.
   */
  byte[] stageUnlocked = new byte[9];
  
  /**
   * Fifty inventory slots holding item ids, -1 for empty; sortItems packs the used slots to the
   * front in ascending id order.
   */
  byte[] itemIds = new byte[50];
  
  /**
   * Remaining uses per inventory slot; new items get 30, and a slot at 0 uses is emptied by the
   * next updateItem call on it.
   */
  byte[] itemUses = new byte[50];
  
  byte[] achievements = new byte[16];
  
  byte[] menuFlags = new byte[7];
  /**
   * Rank 0..5 per stage, twelve entries per world at world * 12 + stage for nine worlds; rank 5 on
   * every normal stage of a world earns its reward item.
   */
  byte[] stageStars = new byte[108];
  /**
   * 1 once a world's reward item has been granted, which stops paintStageSelect from granting it
   * again.
   */
  byte[] worldRewarded = new byte[9];
  /**
   * World and stage last entered from the grid; choosing that world on the map again puts the
   * stage cursor back on lastStage.
   */
  byte lastWorld;
  byte lastStage;
  /**
   * Index into tickDelays for gameplay and the options screen, kept within 0..4 by the options
   * handler.
   */
  byte delayIndex;
  /**
   * Volume passed to sound.setVolume; the options screen only ever sets 0 or 4.
   */
  byte musicOn;
  byte vibrateOn;
  Image titleBackdrop;
  Image titleSkin;
  Image moreLogo;
  Image titleEarth;
  Image titleLogo;
  Image titleDonHighlight;
  Image titleCloud;
  Image monsterSprite;
  Image pigThrowMenu;
  Image chickFlyImage;
  Image pressAnyKeyImage;
  Image userImage;
  Image versionImage;
  /**
   * Far background layer tiles of the current bgIndex, filled by loadBackgrounds; backTilesFront
   * holds the near layer.
   */
  Image[] backTiles = new Image[6];
  Image[] backTilesFront = new Image[5];
  Image menuMain;
  Image menuPlay;
  Image menuPlate;
  Image menuFruit;
  Image menuPicture;
  Image pictureBox;
  Image backWordImage;
  Image numPointImage;
  Image numScoreImage;
  Image chickWalkImage;
  Image cursorImage;
  Image okCancelImage;
  Image keyIconImage;
  Image arrowImage;
  Image signImage;
  Image worldMapImage;
  /**
   * World icons, loaded on demand by the map and the stage grid and dropped by releaseImagesExtra.
   */
  Image[] worldImages = new Image[9];
  Image levelImage;
  Image fontWorld;
  Image rankSmallImage;
  Image spareImage3;
  Image menuMiniImage;
  Image scoreBackImage;
  Image fontScore;
  Image fontCombo;
  Image chickHeadImage;
  Image spareImage2;
  Image spareImage1;
  Image pigWalkImage;
  Image pigHeadImage;
  Image itemShopImage;
  Image fontItem;
  Image equipImage;
  Image pointShopImage;
  Image menuExplainImage;
  /**
   * Help screen icons 0..10, where index 9 comes from life.png; the title also loads entry 0 on
   * its own.
   */
  Image[] itemIcons = new Image[11];
  Image menuOptionImage;
  Image menuPlateSmall;
  Image infoImage;
  // Screen offsets of the world icons and of the pig on the world map
  static final int[] worldIconX = { 3, 52, 109, 111, 54, 0, 4, 58, 108 };
  static final int[] worldIconY = { 1, 12, 0, 45, 52, 43, 97, 99, 100 };
  static final int[] worldPigX = { 11, 63, 116, 116, 64, 9, 13, 63, 113 };
  static final int[] worldPigY = { 7, 12, 10, 64, 64, 55, 105, 111, 116 };
  // Panel offsets of the twelve stage slots (slot 11 is the hidden stage)
  static final int[] stageSlotX = { 18, 55, 92, 129, 18, 55, 92, 129, 18, 55, 92, 129 };
  static final int[] stageSlotY = { 55, 55, 55, 55, 94, 94, 94, 94, 133, 133, 133, 133 };
  /**
   * Normal stages per world; paintStageSelect draws slots 0..count-1 plus the hidden slot 11.
   */
  static final int[] stageCounts = { 7, 9, 10, 8, 10, 11, 11, 11, 11 };
  /**
   * Item id granted per world for rank 5 on all its stages; each value indexes itemNames and the
   * other item tables.
   */
  static final int[] worldRewardItems = { 1, 3, 5, 7, 9, 11, 13, 15, 17 };
  /**
   * Item shop screen: 0 catalogue, 1 purchase confirm, 2 purchase done, 3 not enough points, 4
   * inventory, 5 already-owned prompt.
   */
  int shopState;
  /**
   * In shop states 0, 1 and 5 this is an item id 0..17 into the catalogue tables; in state 4 it is
   * an inventory slot index.
   */
  int shopCursor;
  /**
   * Yes/no choice on the shop prompts, 0 meaning yes.
   */
  int shopConfirm;
  int spareFlag;
  /**
   * Number of used inventory slots as of the last sortItems, which is also the first free slot
   * right after it.
   */
  int ownedCount;
  /**
   * Item names indexed by item id, which is also the shop cursor. The three leading spaces are cut
   * by delete(0, 3) on the purchase screen and in the reward dialog, which then trims.
   */
  static final String[] itemNames = { "   丝带 ", "   贝雷帽 ", "   头盔 ", 
    "   太阳镜 ", "   外科医生 ", "   小鸡装饰 ", 
    "   便便 ", "   表情 ", "   西兰花 ", "   朋克 ", "   熊猫 ", 
    "   狗狗 ", "   糖果 ", "   开拓者 ", "   哈密 ", "   小鸡 ", 
    "   鸡 ", "   绿怪物 " };
  /**
   * One effect text per item id, parallel to itemNames.
   */
  static final String[] itemEffects = { "生命+1", "生命+1,用时+3秒", 
    "生命+1,得分x1.2", "生命+2", "生命+2,用时+5秒", 
    "生命+2,得分x1.4", "生命+3", "生命+3,用时+7秒", 
    "生命+3,得分x1.6", "生命+4", "生命+4,用时+9秒", 
    "生命+4,得分x1.8", "生命+5", "生命+5,用时+11秒", 
    "生命+5,得分x2", "生命+6", "生命+6,用时+13秒", 
    "生命+6,得分x2.2" };
  /**
   * Prices as text padded to five characters for the catalogue column; each matches the itemPrices
   * entry of the same id.
   */
  static final String[] itemPriceLabels = { "  830", " 1720", " 2670", " 3680", " 4750", " 5880", " 7070", " 8320", " 9630", 
    "11000", "12430", "13920", "15470", "17080", "18750", "20480", "22270", "24120" };
  /**
   * Price by item id, compared with gold before every purchase and subtracted on confirmation.
   */
  static final int[] itemPrices = { 830, 1720, 2670, 3680, 4750, 5880, 7070, 8320, 9630, 11000, 12430, 13920, 15470, 17080, 
    18750, 20480, 22270, 24120 };
  /**
   * Point shop row 0..2, which also selects the flow that handleInputKey and paintPointShop run.
   */
  int mainTab;
  /**
   * Step within the point shop flow; 0 is the row menu, and each tab numbers its later steps in
   * its own way.
   */
  int dialogState;
  /**
   * Yes/no choice inside the point shop flows, 0 meaning yes.
   */
  int dialogCursor;
  
  /**
   * Waiting animation counter 0..6; paint draws loadingFrame + 1 chicks and advances it each
   * frame.
   */
  int loadingFrame;
  /**
   * ASCII digit bytes typed on the number entry step; only the first inputLength of them count.
   */
  byte[] inputBuf = new byte[11];
  int inputLength;
  /**
   * Holds the amount typed on tab 0, the value reported back on tab 1, or the chosen bonus index
   * on tab 2.
   */
  int inputValue;
  /**
   * Digits typed into inputValue, capped at 7 so the amount stays at most 9,999,999.
   */
  int inputDigits;
  /**
   * Point amounts offered on point shop tab 2, parallel to bonusAmounts, which paint shows beside
   * each one.
   */
  static final int[] scoreBonuses = { 1000, 2000, 3000, 4000, 5000 };
  static final int[] bonusAmounts = { 100, 200, 300, 400, 500 };
  static final int[] ticketIds = { 1011, 1012, 1013, 1014, 1015 };
  /**
   * Help: helpState 0 lists the tabs and 1 shows pages of helpTab; helpPage wraps within the tab's
   * page count.
   */
  int helpState;
  int helpTab;
  int helpPage;
  /**
   * Options row under the cursor; the key handler wraps it over 0..1.
   */
  int optionCursor;
  /**
   * exitState 1 shows the yes/no plate on the options screen, and exitChoice 0 there resets
   * progress.
   */
  int exitState;
  int exitChoice;
  /**
   * Cheat flow step: 0 two-way choice, 1 list 1..4, 2 yes/no, 3 waiting for the worker, 4 and 5
   * result screens; cheatCursor decides which step backing out returns to.
   */
  int cheatState;
  int cheatCursor;
  int cheatChoice;
  int cheatProgress;
  
  /**
   * Size of the menu panel (menu_plate.png strips) and width of the small dialog plate
   * (menu_plate_s.png).
   */
  static final int panelWidth = 176;
  
  static final int panelHeight = 196;
  
  static final int plateWidth = 128;
  
  /**
   * Milliseconds between frames. Index 1 is the default; gameplay and the options screen index it
   * by delayIndex.
   */
  static final int[] tickDelays = { 50, 100, 150, 200, 250 };
  /**
   * Four chicks walking along the bottom of the menus, reused as the thrown chicks on the title;
   * chickDir 0 moves right, 1 left, and selects the sprite row.
   */
  int[] chickX = new int[4];
  int[] chickY = new int[4];
  int[] chickDir = new int[4];
  int[] chickSpeed = new int[4];
  /**
   * Twenty-one title sparks, one per sparkOffX entry, with positions and per-frame velocities.
   */
  int[] sparkX = new int[21];
  int[] sparkY = new int[21];
  int[] sparkVx = new int[21];
  int[] sparkVy = new int[21];
  /**
   * Background sets the title picks from at random.
   */
  static final int[] bgPool = { 0, 2, 3, 7, 8 };
  /**
   * The title chicks' offsets from the pig, added to chickX and chickY. One row per chick; column
   * 0 is the resting offset and columns 1..4 are used in title phases 32..35.
   */
  static final int[][] hookOffX = {{-11, -9, -9, -5, 4 }, {-24, -19, -21, -12, 4 }, {-36, -28, -33, -24, 4 }, {-45, -34, -41, -39, 4 } };
  static final int[][] hookOffY = {{15, 14, 11, 3, -8 }, {22, 18, 9, -8, -24 }, {31, 32, 18, -8, -40 }, {42, 50, 35, 2, -56 } };
  /**
   * Spark start offsets from the logo's top-left corner, applied at title phase 24.
   */
  static final int[] sparkOffX = { 13, 29, 45, 61, 76, 30, 32, 49, 65, 50, 10, 26, 42, 59, 74, 87, 37, 45, 60, 74, 85 };
  static final int[] sparkOffY = { 14, 15, 14, 14, 12, 31, 47, 51, 44, 63, 70, 73, 74, 73, 69, 61, 96, 109, 111, 106, 97 };
  /**
   * Cloud offsets from the screen centre and from the row just below the pig.
   */
  static final int[] cloudOffX = { -92, 0, 2 };
  static final int[] cloudOffY = { 37, 10, 66 };
  /**
   * Shared tables, loaded once in loadGame from ct.dat (256 ints) and sintan.dat (91 + 91 ints,
   * one per degree 0..90). saveGame reads crcTable, so loadGame must run first.
   */
  static int[] crcTable = null;
  static int[] sinTable = null;
  static int[] tanTable = null;
  Image[] logoFrames;
  
  // Key sequences that toggle the cheat mode and trigger the cheats
  int[][] passwordKeys = { { 35, 50, 48, 49, 48, 48, 51, 48, 51 }, 
    { 35, 49, 50, 51, 52, 54, 55, 56, 57, 48 }, { 35, 54, 
    54, 54, 54, 54, 54, 51, 51, 57, 57, 57 }, { 35, 54, 54, 54, 
    55, 51, 51, 54, 54 } };
  
  /**
   * For each secret sequence, how many of its keys have matched so far; a key that does not match
   * resets that counter to 0.
   */
  int[] passwordProgress = new int[this.passwordKeys.length];
  /**
   * Toggled by completing sequence 0 on the title; sequences 1 to 3 are only checked while it is
   * true.
   */
  boolean passwordOpen;
  /**
   * True while paint is lazily loading map or grid images; keyPressed drops every key meanwhile.
   */
  boolean loadingBusy;
  int spareIndex = 0;
  /**
   * Cleared by the 666 prompt's -6 key; run then ends the application on its next spin.
   */
  boolean running = true;
  /**
   * On the no-save notice the message is drawn red while this is 0 and black otherwise.
   */
  int flashTimer = 0;
  String usageLine1 = "本游戏为单机版，";
  String usageLine2 = "游戏时不会产生话费。";
  /**
   * Per-kind dialog texts filled by showDialog.
   */
  String[] dialogTitles = new String[4];
  String[] dialogBodies = new String[4];
  String[] dialogButtons = new String[4];
  /**
   * Thirty-six lines that paintCredits shows six at a time; creditScroll picks the page.
   */
  String[] creditLines = { "", 
    "开发商:", "示例互动娱乐", "软件工作室", 
    "", "", "", "网址:", "www.gamestudio", ".example", "", "", "", "客服信箱:", 
    "support@gamestudio", ".example", "", "", "", "客服电话：", "0000-", "00000000-000", "", "", "", 
    "示例互动娱乐", "软件工作室", "为朋友，这货挺", "给力啊！_示例", 
    "的软件著作权人。", "", "示例互动娱乐", "软件工作室", "同时负责处理本游", "戏运营的相关客户", 
    "服务及技术支持。" };
  
  /**
   * Credits page 0..5, advanced every 30 ticks of tickCounter.
   */
  int creditScroll;
  int tickCounter;
  /**
   * Dialog texts indexed by dialogKind - 2000; paintDialog splices prices, world names or item
   * names into certain lines.
   */
  String[][] dialogTexts = { { "找不到" }, { "开启隐", "藏关卡", "点" }, 
    { "开启隐藏", "的挑战模式", "点" }, { "点数", "不足" }, { 
    "打", "完后才能购买.", "", "包括隐藏关卡" }, { "收到所有", "祝贺", "获得", "在物品栏上", "装备后使用" }, { "在GXGplayer", "里不", "支援." } };
  
  /**
   * World named in the challenge requirement notice, indexed by challengeSlot.
   */
  String[] requiredWorldNames = { "黑暗矿山", "玩具仓库", "迷宫的遗址", "妖精工作所" };
  
  /**
   * Fixes the layout to 240 by 320, loads the font, saved progress, audio settings and shared
   * tables, then the splash images, and starts in mode 4. The frame loop does not start here; it
   * runs once scheduleFrame queues run.
   */
  public GameCanvas(chicks cs)
  {
    setFullScreenMode(true);
    this.cs = cs;
    this.display = cs.display;
    this.menu = new MenuScene(this);
    this.sound = new SoundManager(this);
    random = new Random();
    FontRenderer.getInstance().loadFont("zkc");
    this.screenWidth = 240;
    this.screenHeight = 320;
    this.clipX = 0;
    this.clipY = 0;
    this.clipWidth = this.screenWidth;
    this.clipHeight = this.screenHeight;
    this.horizonY = (this.screenHeight + 44 >> 1);
    this.panelX = (this.screenWidth - panelWidth >> 1);
    this.panelY = (this.screenHeight - panelHeight >> 1);
    this.plateX = (this.screenWidth - plateWidth >> 1);
    if (this.screenWidth <= 180)
    {
      GameLevel.narrowLayout[1][1] = 3;
      GameLevel.narrowLayout[0][2] = 3;
      GameLevel.narrowLayout[1][2] = 6;
      GameLevel.narrowLayout[2][2] = 3;
      GameLevel.narrowLayout[1][4] = 6;
      GameLevel.narrowLayout[1][5] = 7;
      GameLevel.narrowLayout[2][5] = 11;
      GameLevel.narrowLayout[1][6] = 5;
      GameLevel.narrowLayout[1][14] = 6;
      GameLevel.narrowLayout[0][15] = 11;
      GameLevel.narrowLayout[1][15] = 7;
      GameLevel.narrowLayout[1][17] = 8;
    }
    if (this.screenHeight <= 240)
    {
      GameLevel.shortLayout[0][4] = 6;
      GameLevel.shortLayout[1][4] = 5;
      GameLevel.shortLayout[0][5] = 8;
      GameLevel.shortLayout[1][5] = 6;
      GameLevel.shortLayout[0][6] = 5;
      GameLevel.shortLayout[1][6] = 4;
      
      GameLevel.shortLayout[1][14] = -5;
      GameLevel.shortLayout[2][14] = -6;
      GameLevel.shortLayout[1][15] = -6;
      GameLevel.shortLayout[2][15] = -8;
    }
    // loadGame must come before loadSound, which then overrides the three audio bytes from its own
    // store.
    loadGame();
    loadSound();
    // The restored volume is applied before any music can play.
    this.sound.setVolume(this.musicOn);
    TextRenderer.init(this);
    // This icon comes from /ez_i.png for the splash; the first changeScene replaces it with
    // /key_icon.png.
    this.keyIconImage = loadImage("/ez_i.png");
    this.logoFrames = new Image[3];
    for (int i = 0; i < this.logoFrames.length; i++) {
      this.logoFrames[i] = loadImage("/logo/logo" + i + ".png");
    }
    this.moreLogo = loadImage("/img/logo/more2.png");
    
    // Mode 4 hands keys and painting to menu until it moves the canvas on.
    this.mode = 4;
  }
  
  /**
   * Called by MIDP when the canvas leaves the screen: the game pauses and goes silent, and in
   * keyPressed only the select key resumes it.
   */
  protected void hideNotify()
  {
    this.cs.paused = true;
    this.sound.setEnabled(false);
  }
  
  /**
   * Starts the frame loop: stamps the frame start and queues run on the display through
   * callSerially.
   */
  public void scheduleFrame()
  {
    this.lastFrameTime = System.currentTimeMillis();
    this.display.callSerially(this);
  }
  
  /**
   * Dispatches a key by mode. While paused only select (-5) matters; while loadingBusy every key
   * is dropped, so no handler runs while paint is creating images.
   */
  public void keyPressed(int key)
  {
    if (!this.cs.paused)
    {
      if (this.loadingBusy) {
        return;
      }
      switch (this.mode)
      {
      case 0: 
        // The purchase dialogs 2001 and 2002 take keys further down; any other open dialog is
        // closed by the first key, which does nothing else.
        if ((this.dialogKind != 2001) && (this.dialogKind != 2002))
        {
          if (this.dialogKind != 0)
          {
            this.dialogKind = 0;
            return;
          }
          switch (this.subState)
          {
          case 10: 
            handleMainMenuKey(key);
            return;
          case 11: 
            handlePlayMenuKey(key);
            return;
          case 12: 
            handleHelpKey(key, false);
            return;
          case 13: 
            handleOptionKey(key);
            return;
          case 14: 
            handleCheatKey(key);
            return;
          // Credits and the no-save notice leave only on -7, back to the main menu.
          case 15: 
            if (key == -7) {
              this.subState = 10;
            }
            return;
          case 20: 
            handleWorldMapKey(key);
            return;
          case 21: 
            handleStageSelectKey(key);
            return;
          case 30: 
            handleChallengeKey(key);
            return;
          case 40: 
            handleItemShopKey(key);
            return;
          case 41: 
            handleInputKey(key);
            return;
          case 444: 
            if (key == -7) {
              this.subState = 10;
            }
            return;
          // Overwrite prompt: -6 deletes the whole 'chicks' store, resets progress in memory with
          // the audio settings kept, and opens the play menu; nothing is written until a later
          // saveGame.
          case 555: 
            if (key == -6)
            {
              try
              {
                // A failed delete, for example when no store exists, is ignored and the reset
                // happens anyway.
                RecordStore.deleteRecordStore("chicks");
              }
              catch (Exception e) {}
              resetProgress(false);
              this.subState = 11;
              this.worldMenuCursor = 0;
              this.sound.playSound("/select.mid", 1);
            }
            else if (key == -7)
            {
              this.subState = 10;
            }
            return;
          }
          return;
        }
        switch (key)
        {
        case -5: 
        case 53: 
          // Select with choice 1 (cancel) just closes the dialog.
          if (this.dialogChoice == 1)
          {
            this.dialogKind = 0;
          }
          else if (this.dialogKind == 2001)
          {
            // Hidden stage purchase: with enough gold it pays hiddenStagePrices for this world,
            // opens slot 11, saves, then replays the select key so the stage starts at once;
            // without enough gold notice 2003 replaces the dialog and nothing changes.
            if (this.gold >= hiddenStagePrices[this.currentWorld])
            {
              this.gold -= hiddenStagePrices[this.currentWorld];
              this.stageUnlocked[this.currentWorld] = 1;
              this.dialogKind = 0;
              saveGame();
              handleStageSelectKey(-5);
            }
            else
            {
              this.dialogKind = 2003;
            }
          }
          else if (this.gold >= challengePrices[this.challengeSlot])
          {
            this.gold -= challengePrices[this.challengeSlot];
            this.challengeOwned[this.challengeSlot] = 1;
            this.dialogKind = 0;
            saveGame();
            handleChallengeKey(-5);
          }
          else
          {
            this.dialogKind = 2003;
          }
          return;
        case -4: 
        case -3: 
        case 52: 
        case 54: 
          // Any horizontal key flips between OK and cancel.
          this.dialogChoice = (1 - this.dialogChoice);
          return;
        }
        return;
      case 1: 
        // Gameplay keys go straight to the level; before paint has built it they are dropped.
        if (this.level == null) {
          return;
        }
        this.level.handleKey(key);
        return;
      case 3: 
        // Title screen: each key advances or resets sequence 0; completing it toggles passwordOpen
        // and restarts the match from the first key.
        if (key == this.passwordKeys[0][this.passwordProgress[0]])
        {
          this.passwordProgress[0] += 1;
          if (this.passwordProgress[0] >= this.passwordKeys[0].length)
          {
            this.passwordOpen = (!this.passwordOpen);
            this.passwordProgress[0] = 0;
            System.out.println("open password");
          }
        }
        else
        {
          this.passwordProgress[0] = 0;
        }
        // Select leaves the title: title-only images are dropped so they can be reclaimed before
        // changeScene loads the menu set.
        if (key == -5)
        {
          this.sound.stopMusic(true);
          
          this.titleEarth = null;
          this.titleLogo = null;
          this.titleDonHighlight = null;
          
          this.titleCloud = null;
          this.monsterSprite = null;
          for (int i = 0; i < this.backTiles.length; i++) {
            this.backTiles[i] = null;
          }
          this.pigWalkImage = null;
          this.pigThrowMenu = null;
          this.chickFlyImage = null;
          this.chickWalkImage = null;
          this.itemIcons[0] = null;
          this.pressAnyKeyImage = null;
          this.userImage = null;
          this.versionImage = null;
          
          changeScene(10);
        }
        return;
      case 4: 
        this.menu.handleSplashKey(key);
        break;
      case 666: 
        switch (key)
        {
        // -7 returns to the main menu and frees the prompt images; -6 clears running, so run ends
        // the application.
        case -7: 
          this.subState = 10;
          this.mode = 0;
          this.menu.releasePromptImages();
          break;
        case -6: 
          this.running = false;
          break;
        }
        break;
      case 777: 
        this.menu.handleConfirmKey(key);
        break;
      }
    }
    else
    {
      // Resuming replays the last track only if it was looping; one-shot sounds are not repeated.
      if (key == -5)
      {
        this.cs.paused = false;
        if (SoundManager.lastLoop) {
          this.sound.playMusic(SoundManager.lastTrack, SoundManager.lastVolume, 
            SoundManager.lastLoop, SoundManager.lastPriority);
        }
      }
      // A level in gameState 4 keeps sound disabled even after this key.
      if ((this.level != null) && (this.level.gameState == 4)) {
        this.sound.setEnabled(false);
      }
    }
  }
  
  public void keyReleased(int key) {}
  
  /**
   * Draws one frame for the current mode and performs the switches that need memory freed first:
   * the title load, menus to a GameLevel, and a GameLevel back to a menu.
   */
  public void paint(Graphics graphics)
  {
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // Paused screen: black, with a resume prompt centred on the fixed point (120, 160).
    if (this.cs.paused)
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 255, 255);
      FontRenderer.getInstance().drawString(graphics, "请按确认键继续", 120 - FontRenderer.getInstance().stringWidth("请按确认键继续") / 2, 
        160 - FontRenderer.getInstance().getHeight() / 2, 
        0);
    }
    else
    {
      switch (this.mode)
      {
      case 2: 
        // frameCount is set to 13 before the increment, so the test passes on the first paint and
        // the title assets load right away.
        this.frameCount = 13; if (++this.frameCount > 12)
        {
          this.mode = 3;
          this.frameCount = 0;
          
          // The splash backdrop images are dropped and the title set loaded in a single frame;
          // only the far background layer loads because front is true.
          this.titleBackdrop = null;
          this.titleSkin = null;
          this.bgIndex = bgPool[randomInt(5)];
          this.titleEarth = loadImage("/title_earth.png");
          this.titleLogo = loadImage("/title.png");
          this.titleDonHighlight = loadImage("/title_don_h.png");
          
          this.titleCloud = loadImage("/title_cloud.png");
          this.monsterSprite = loadImage("/monster_4.png");
          loadBackgrounds(this.bgIndex, true);
          this.pigWalkImage = loadImage("/pig_walk.png");
          this.pigThrowMenu = loadImage("/pig_throw_menu.png");
          this.chickWalkImage = loadImage("/chick_walk.png");
          this.chickFlyImage = loadImage("/chick_fly.png");
          this.itemIcons[0] = loadImage("/item_0.png");
          this.pressAnyKeyImage = loadImage("/press_any_key.png");
          this.userImage = loadImage("/user.png");
          this.versionImage = loadImage("/ver.png");
          
          this.sound.playMusic("/title.mid", 100, true, 5);
        }
        break;
      case 0: 
        this.frameCount += 1;
        
        paintScene(graphics);
        // A sceneRequest set by a key handler is acted on after the menu frame is drawn: menu
        // images and text resources are released before GameLevel allocates its own.
        if (this.sceneRequest != 0)
        {
          releaseImages();
          TextRenderer.release();
          this.mode = 1;
          this.level = new GameLevel(this, this.sceneRequest);
          this.sceneRequest = 0;
        }
        break;
      case 3: 
        this.frameCount += 1;
        
        paintTitle(graphics);
        break;
      case 1: 
        if (this.level == null) {
          return;
        }
        this.level.draw(graphics);
        // The level asks to leave through menuRequest; it is released after its last frame is
        // drawn, then changeScene reloads the menu images.
        if (this.menuRequest != 0)
        {
          this.level.release();
          this.level = null;
          switch (this.menuRequest)
          {
          case 1: 
            changeScene(21);
            break;
          case 2: 
            changeScene(30);
            break;
          case 4: 
            changeScene(20);
            break;
          case 5: 
            changeScene(10);
          }
          this.menuRequest = 0;
        }
        break;
      case 4: 
        this.menu.update();
        this.menu.paintSplash(graphics);
        break;
      case 666: 
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // The soft-key labels sit in the lower corners.
        graphics.drawImage(this.menu.promptImage, this.screenWidth / 2, this.screenHeight / 2, 
          Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(this.menu.promptSoftKeys[1], 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(this.menu.promptSoftKeys[0], this.screenWidth, this.screenHeight, 
          Graphics.BOTTOM | Graphics.RIGHT);
        break;
      case 777: 
        this.menu.paintConfirm(graphics);
      }
    }
  }
  
  /**
   * One pass of the frame loop. It picks a delay for the current screen, yields in a loop until
   * that much time has passed since lastFrameTime, then updates sound, repaints and queues itself
   * again through callSerially.
   */
  public void run()
  {
    long startTime = this.lastFrameTime;
    // Delay choice: level runState 1000 waits not at all, gameplay and the options screen use
    // tickDelays[delayIndex], otherwise a live worker slows the loop to one frame per second, and
    // everything else waits 100 ms. Example: delayIndex 3 during play waits 200 ms per frame.
    int delay = tickDelays[1];
    if ((this.level != null) && (this.mode == 1))
    {
      if (this.level.runState == 1000) {
        delay = 0;
      } else {
        delay = tickDelays[this.delayIndex];
      }
    }
    else if ((this.mode == 0) && (this.subState == 13)) {
      delay = tickDelays[this.delayIndex];
    } else if (isWorkerAlive()) {
      delay = 1000;
    }
    for (;;)
    {
      // running is checked on every spin, so clearing it ends the application within one pass; the
      // platform request is tried first and its failure ignored.
      if (!this.running)
      {
        try
        {
          this.cs.platformRequest("http://d.cn");
        }
        catch (Exception e) {}
        this.running = true;
        this.cs.destroyApp(true);
        this.cs.notifyDestroyed();
      }
      this.lastFrameTime = System.currentTimeMillis();
      // The delay is measured from the time captured on entry, while lastFrameTime keeps updating,
      // so it ends up holding the start of the next wait.
      if (this.lastFrameTime - startTime >= delay)
      {
        this.sound.update();
        repaint(0, 0, this.screenWidth, this.screenHeight);
        this.display.callSerially(this);
        return;
      }
      Thread.yield();
    }
  }
  
  /**
   * False when no worker was ever started; otherwise reports whether its thread is still running.
   */
  boolean isWorkerAlive()
  {
    if (this.worker == null) {
      return false;
    }
    return this.worker.isAlive();
  }
  
  /**
   * Number of records in the 'chicks' store. Opening with create = true makes an empty store when
   * none exists, so a first run reports 0, and any failure is reported as 0 too.
   */
  public int countSaves()
  {
    int count = 0;
    try
    {
      RecordStore saves = RecordStore.openRecordStore("chicks", true);
      count = saves.getNumRecords();
      saves.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println("error");
    }
    return count;
  }
  
  /**
   * Writes the three audio settings into record 1 of 'chicksSound' as 10 bytes, the rest zero,
   * adding the record on the first save. Failures are swallowed, leaving the previous settings
   * stored.
   */
  void saveSound()
  {
    byte[] data = new byte[10];
    try
    {
      this.store = RecordStore.openRecordStore("chicksSound", true);
    }
    catch (Exception e) {}
    data[0] = this.delayIndex;
    data[1] = this.musicOn;
    data[2] = this.vibrateOn;
    try
    {
      if (this.store.getNumRecords() == 0) {
        this.store.addRecord(data, 0, data.length);
      } else {
        this.store.setRecord(1, data, 0, data.length);
      }
      this.store.closeRecordStore();
      this.store = null;
    }
    catch (Exception e) {}
  }
  
  /**
   * Reads the audio settings from record 1 of 'chicksSound'; returns false and leaves the fields
   * untouched when there is no record. The constructor calls it after loadGame, so these values
   * win over the copies in the game save.
   */
  boolean loadSound()
  {
    int size = 0;
    boolean found = true;
    byte[] data = null;
    try
    {
      this.store = RecordStore.openRecordStore("chicksSound", true);
      size = this.store.getNumRecords();
      if (size != 0) {
        size = this.store.getRecordSize(1);
      }
    }
    catch (Exception e) {}
    if (size == 0)
    {
      found = false;
    }
    else
    {
      data = new byte[size];
      try
      {
        data = this.store.getRecord(1);
      }
      catch (Exception e) {}
      // Only the first three bytes are used; saveSound leaves the other seven zero.
      this.delayIndex = data[0];
      this.musicOn = data[1];
      this.vibrateOn = data[2];
    }
    try
    {
      this.store.closeRecordStore();
      this.store = null;
    }
    catch (Exception e) {}
    return found;
  }
  
  /**
   * Layout of the 322-byte record: 0..9 save tag, 10..12 audio settings, 13..16 progress bytes,
   * 17..56 five big-endian int pairs with an 8-byte stride, 57..60 gold, 61..64 challengeOwned,
   * 65..73 stageUnlocked, 74..123 itemIds, 124..173 itemUses, 174..177 CRC.
   */
  void saveGame()
  {
    // The record is rebuilt in full on each save, so every field written here must be read back at
    // the same offset in loadGame.
    byte[] data = new byte[322];
    try
    {
      this.store = RecordStore.openRecordStore("chicks", true);
    }
    catch (Exception e) {}
    // At most ten tag bytes are copied; a shorter tag leaves the rest of bytes 0..9 zero, and
    // loadGame compares the same bytes.
    byte[] tag = this.cs.saveTag.getBytes();
    for (int i = 0; i < tag.length; i++)
    {
      data[i] = tag[i];
      if (i == 9) {
        break;
      }
    }
    data[10] = this.delayIndex;
    data[11] = this.musicOn;
    data[12] = this.vibrateOn;
    
    data[13] = this.unlockedWorld;
    data[14] = this.clearedCount;
    data[15] = this.bonusFlag;
    data[16] = this.selectedItem;
    for (int i = 0; i < 5; i++)
    {
      // Pair i sits at 17 + 8i (score) and 21 + 8i (combo). The last pair, i = 4, ends at byte 56,
      // just before gold at 57.
      writeInt(data, 17 + i * 8, this.bestScores[i]);
      writeInt(data, 21 + i * 8, this.bestCombos[i]);
    }
    writeInt(data, 57, this.gold);
    for (int i = 0; i < 4; i++) {
      data[(61 + i)] = this.challengeOwned[i];
    }
    for (int i = 0; i < 9; i++) {
      data[(65 + i)] = this.stageUnlocked[i];
    }
    for (int i = 0; i < 50; i++) {
      data[(74 + i)] = this.itemIds[i];
    }
    for (int i = 0; i < 50; i++) {
      data[(124 + i)] = this.itemUses[i];
    }
    // CRC-32 over the first 174 bytes, stored right after them
    int crc = -1;
    for (int k = 0; k < 174; k++) {
      // Table-driven step: the low byte of crc XOR the data byte picks a table entry, which is
      // XORed with crc shifted right by 8 without sign.
      crc = crcTable[((crc ^ data[k]) & 0xFF)] ^ crc >>> 8;
    }
    writeInt(data, 174, crc ^ 0xFFFFFFFF);
    // Bytes from 178 on are written after the checksum and are not covered by it: menuFlags
    // 178..184, achievements 185..200, stageStars 201..308, worldRewarded 309..317, then current
    // and last world and stage at 318..321.
    for (int k = 0; k < 7; k++) {
      data[(178 + k)] = this.menuFlags[k];
    }
    for (int k = 0; k < 16; k++) {
      data[(185 + k)] = this.achievements[k];
    }
    for (int k = 0; k < 108; k++) {
      data[(201 + k)] = this.stageStars[k];
    }
    for (int k = 0; k < 9; k++) {
      data[(309 + k)] = this.worldRewarded[k];
    }
    data[318] = ((byte)this.currentWorld);
    data[319] = ((byte)this.currentStage);
    data[320] = this.lastWorld;
    data[321] = this.lastStage;
    try
    {
      // Record 1 is the only record: the first save adds it and later saves overwrite it in place.
      if (this.store.getNumRecords() == 0) {
        this.store.addRecord(data, 0, data.length);
      } else {
        this.store.setRecord(1, data, 0, data.length);
      }
      this.store.closeRecordStore();
      this.store = null;
    }
    catch (Exception e) {}
  }
  
  /**
   * Loads the shared tables on first use, then restores progress from record 1 of 'chicks'.
   * Returns true only when the tag and the checksum both match; a missing, empty or mismatching
   * record resets everything with resetProgress(true) and returns false.
   */
  boolean loadGame()
  {
    int size = 0;
    int matchFlag = 1;
    byte[] data = null;
    InputStream resourceIs = null;
    DataInputStream resourceDis = null;
    if (crcTable == null)
    {
      // ct.dat must supply 256 big-endian ints. A read failure is ignored and leaves the remaining
      // entries zero.
      resourceIs = getClass().getResourceAsStream("ct.dat");
      resourceDis = new DataInputStream(resourceIs);
      crcTable = new int[256];
      try
      {
        for (int i = 0; i < crcTable.length; i++) {
          crcTable[i] = resourceDis.readInt();
        }
        resourceDis.close();
        resourceIs.close();
      }
      catch (Exception e) {}
      resourceIs = null;
      resourceDis = null;
    }
    if ((sinTable == null) || (tanTable == null))
    {
      // sintan.dat holds the 91 sine values followed by the 91 tangent values, read in that order.
      resourceIs = getClass().getResourceAsStream("sintan.dat");
      resourceDis = new DataInputStream(resourceIs);
      sinTable = new int[91];
      tanTable = new int[91];
      try
      {
        for (int i = 0; i < sinTable.length; i++) {
          sinTable[i] = resourceDis.readInt();
        }
        for (int i = 0; i < tanTable.length; i++) {
          tanTable[i] = resourceDis.readInt();
        }
        resourceDis.close();
        resourceIs.close();
      }
      catch (Exception e) {}
      resourceIs = null;
      resourceDis = null;
    }
    try
    {
      // Opening with create = true gives an empty store on a first run, which then takes the reset
      // path below.
      this.store = RecordStore.openRecordStore("chicks", true);
      size = this.store.getNumRecords();
      if (size != 0) {
        size = this.store.getRecordSize(1);
      }
    }
    catch (Exception e) {}
    boolean loaded;
    // size is the byte length of record 1, or 0 when the store holds no records.
    if (size != 0)
    {
      data = new byte[size];
      try
      {
        data = this.store.getRecord(1);
      }
      catch (Exception e) {}
      byte[] tag = this.cs.saveTag.getBytes();
      // Tag bytes are compared one by one up to index 9; the first difference marks the record as
      // not matching.
      for (int i = 0; i < tag.length; i++) {
        if (tag[i] != data[i])
        {
          matchFlag = 0;
          break;
        }
        if (i == 9) {
          break;
        }
      }
      // Same checksum as saveGame over bytes 0..173, compared with the big-endian int stored at
      // 174.
      int crc = -1;
      for (int k = 0; k < 174; k++) {
        crc = crcTable[((crc ^ data[k]) & 0xFF)] ^ crc >>> 8;
      }
      int expected = crc ^ 0xFFFFFFFF;
      int storedCheck = readInt(data, 174, false);
      // Either check failing resets progress and the audio settings to their defaults; loadSound
      // supplies saved ones afterwards.
      if ((matchFlag == 0) || (expected != storedCheck))
      {
        resetProgress(true);
        loaded = false;
      }
      else
      {
        this.delayIndex = data[10];
        this.musicOn = data[11];
        this.vibrateOn = data[12];
        
        this.unlockedWorld = data[13];
        this.clearedCount = data[14];
        this.bonusFlag = data[15];
        this.selectedItem = data[16];
        for (int i = 0; i < 5; i++)
        {
          this.bestScores[i] = readInt(data, 17 + i * 8, false);
          this.bestCombos[i] = readInt(data, 21 + i * 8, false);
        }
        this.gold = readInt(data, 57, false);
        for (int i = 0; i < 4; i++) {
          this.challengeOwned[i] = data[(61 + i)];
        }
        for (int i = 0; i < 9; i++) {
          this.stageUnlocked[i] = data[(65 + i)];
        }
        for (int i = 0; i < 50; i++) {
          this.itemIds[i] = data[(74 + i)];
        }
        for (int i = 0; i < 50; i++) {
          this.itemUses[i] = data[(124 + i)];
        }
        for (int i = 0; i < 7; i++) {
          this.menuFlags[i] = data[(178 + i)];
        }
        for (int i = 0; i < 16; i++) {
          this.achievements[i] = data[(185 + i)];
        }
        for (int i = 0; i < 108; i++) {
          this.stageStars[i] = data[(201 + i)];
        }
        for (int i = 0; i < 9; i++) {
          this.worldRewarded[i] = data[(309 + i)];
        }
        // These last bytes, like everything after 177, are restored without any check.
        this.currentWorld = data[318];
        this.currentStage = data[319];
        this.lastWorld = data[320];
        this.lastStage = data[321];
        loaded = true;
      }
    }
    else
    {
      resetProgress(true);
      loaded = false;
    }
    try
    {
      this.store.closeRecordStore();
      this.store = null;
    }
    catch (Exception e) {}
    return loaded;
  }
  
  /**
   * Returns progress to a new-game state in memory without saving. fresh = true also resets the
   * audio settings, as loadGame needs; the menu paths pass false so the player's settings survive.
   */
  void resetProgress(boolean fresh)
  {
    this.unlockedWorld = 0;
    this.clearedCount = 0;
    this.bonusFlag = 0;
    this.selectedItem = -1;
    for (int i = 0; i < 5; i++)
    {
      this.bestScores[i] = 0;
      this.bestCombos[i] = 0;
    }
    // Starting gold covers any one of the first five items, whose prices run from 830 to 4750.
    this.gold = 5000;
    for (int i = 0; i < 4; i++)
    {
      if (i == 0) {
        this.challengeOwned[i] = 1;
      } else {
        this.challengeOwned[i] = 0;
      }
    }
    for (int i = 0; i < 9; i++)
    {
      if (i < 1) {
        this.stageUnlocked[i] = 1;
      } else {
        this.stageUnlocked[i] = 0;
      }
    }
    // Only the ids are cleared; every reader checks itemIds before trusting itemUses, so the old
    // use counts have no effect.
    for (int i = 0; i < 50; i++)
    {
      this.itemIds[i] = -1;
    }
    for (int i = 0; i < 7; i++) {
      this.menuFlags[i] = 0;
    }
    for (int i = 0; i < 16; i++) {
      this.achievements[i] = 0;
    }
    for (int i = 0; i < 108; i++) {
      this.stageStars[i] = 0;
    }
    for (int i = 0; i < 9; i++) {
      this.worldRewarded[i] = 0;
    }
    this.currentWorld = 0;
    this.currentStage = 0;
    this.lastWorld = 0;
    this.lastStage = 0;
    if (!fresh) {
      return;
    }
    // delayIndex 1 selects a 100 ms frame delay; musicOn 4 is the "on" volume.
    this.delayIndex = 1;
    this.musicOn = 4;
    this.vibrateOn = 0;
  }
  
  /**
   * Menu frame: scrolling background, the screen for subState, the walking chicks and any open
   * dialog, in that order so the dialog is drawn over everything else.
   */
  void paintScene(Graphics graphics)
  {
    updateBackground(graphics);
    switch (this.subState)
    {
    case 10: 
      paintMainMenu(graphics);
      break;
    case 11: 
      paintPlayMenu(graphics);
      break;
    case 12: 
      paintHelp(graphics, false);
      break;
    case 13: 
      paintOptions(graphics);
      break;
    case 15: 
      paintCredits(graphics);
      break;
    case 20: 
      paintWorldMap(graphics);
      break;
    case 21: 
      paintStageSelect(graphics);
      break;
    case 30: 
      paintChallengeMenu(graphics);
      break;
    case 40: 
      paintShop(graphics);
      break;
    case 41: 
      paintPointShop(graphics);
      break;
    case 444: 
      graphics.setColor(0);
      // Notice box: a 100-pixel black square under a 96-pixel white one leaves a 2-pixel border.
      graphics.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 - 50, 100, 100);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(this.screenWidth / 2 - 48, this.screenHeight / 2 - 48, 96, 96);
      if (this.flashTimer == 0) {
        graphics.setColor(255, 0, 0);
      } else {
        graphics.setColor(0);
      }
      FontRenderer.getInstance().drawString(graphics, "没有存档", this.screenWidth / 2 - FontRenderer.getInstance().stringWidth("没有存档") / 2, 
        this.screenHeight / 2 - FontRenderer.getInstance().getHeight() / 2, 
        0);
      graphics.setColor(0);
      FontRenderer.getInstance().drawString(graphics, "返回", 
        this.screenWidth - FontRenderer.getInstance().stringWidth("返回") - 2, 
        this.screenHeight - FontRenderer.getInstance().getHeight() - 2, 
        0);
      break;
    case 555: 
      graphics.setColor(0);
      graphics.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 - 50, 100, 100);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(this.screenWidth / 2 - 48, this.screenHeight / 2 - 48, 96, 96);
      graphics.setColor(0);
      FontRenderer.getInstance().drawString(graphics, "已有存档", this.screenWidth / 2 - FontRenderer.getInstance().stringWidth("已有存档") / 2, 
        this.screenHeight / 2 - 2 * FontRenderer.getInstance().getHeight() + 7, 
        0);
      FontRenderer.getInstance().drawString(graphics, "是否重新", this.screenWidth / 2 - FontRenderer.getInstance().stringWidth("是否重新") / 2, 
        this.screenHeight / 2 - 1 * FontRenderer.getInstance().getHeight() + 7, 
        0);
      FontRenderer.getInstance().drawString(graphics, "开始游戏？", this.screenWidth / 2 - FontRenderer.getInstance().stringWidth("开始游戏") / 2, 
        this.screenHeight / 2 + 7, 
        0);
      FontRenderer.getInstance().drawString(graphics, "否", 
        this.screenWidth - FontRenderer.getInstance().stringWidth("否") - 2, 
        this.screenHeight - FontRenderer.getInstance().getHeight() - 2, 
        0);
      FontRenderer.getInstance().drawString(graphics, "是", 2, this.screenHeight - FontRenderer.getInstance().getHeight() - 2, 0);
      
      break;
    }
    // The menu chicks walk only on screens taller than 212 pixels; changeScene places them under
    // the same condition.
    if (this.screenHeight > 212) {
      paintChicks(graphics);
    }
    if (this.dialogKind != 0) {
      paintDialog(graphics);
    }
  }
  
  /**
   * Enters a menu screen from another mode: sets mode 0, resets frameCount and the screen's own
   * state, picks a new background, scatters the menu chicks and loads the shared menu images.
   * Handlers moving between menus change subState directly and keep these images.
   */
  void changeScene(int subState)
  {
    this.mode = 0;
    this.subState = subState;
    this.frameCount = 0;
    if (this.subState == 10) {
      this.menuCursor = 0;
    } else if (this.subState == 14) {
      this.cheatState = 2;
    } else if ((this.subState == 20) || (this.subState == 21)) {
      this.sound.switchMusic("/world_map.mid", 100, true, 5);
    }
    // A fresh random background 0..8 on every entry; loadBackgrounds below loads both of its
    // layers.
    this.bgIndex = randomInt(9);
    if (this.screenHeight > 212) {
      for (int i = 0; i < 4; i++)
      {
        this.chickX[i] = randomInt(this.screenWidth - 16);
        // Chicks stand in the band under the panel: with panelY 62 that is 320 - 62 + 31 - 9 =
        // 280. A panel within 18 pixels of the top puts them at screenHeight - 18 instead.
        if (this.panelY < 18) {
          this.chickY[i] = (this.screenHeight - 18);
        } else {
          this.chickY[i] = (this.screenHeight - this.panelY + (this.panelY >> 1) - 9);
        }
        this.chickDir[i] = randomInt(2);
        this.chickSpeed[i] = randomRange(1, 3);
      }
    }
    loadBackgrounds(this.bgIndex, false);
    
    // The shared menu images are reloaded on every changeScene, replacing whatever the previous
    // mode left in these fields.
    this.cursorImage = loadImage("/cursor.png");
    this.menuPlate = loadImage("/menu_plate.png");
    this.menuFruit = loadImage("/menu_fruit.png");
    this.menuMain = loadImage("/menu_main.png");
    this.menuPlay = loadImage("/menu_play.png");
    this.menuPicture = loadImage("/menu_picture.png");
    this.pictureBox = loadImage("/picture_box.png");
    this.numPointImage = loadImage("/num_point.png");
    this.numScoreImage = loadImage("/num_score.png");
    this.backWordImage = loadImage("/back_word.png");
    this.okCancelImage = loadImage("/okcancle.png");
    this.keyIconImage = loadImage("/key_icon.png");
    this.arrowImage = loadImage("/arrow.png");
    this.signImage = loadImage("/sign.png");
    this.chickWalkImage = loadImage("/chick_walk.png");
    
    TextRenderer.init(this);
  }
  
  /**
   * Loads the tiles of background set index: backTileCounts[index] far-layer images always, and
   * frontTileCounts[index] near-layer images unless front is true. Slots past those counts keep
   * their earlier images.
   */
  void loadBackgrounds(int index, boolean front)
  {
    for (int i = 0; i < backTileCounts[index]; i++)
    {
      this.backTiles[i] = loadImage("/back_" + index + "_0_" + i + ".png");
    }
    if (front) {
      return;
    }
    for (int i = 0; i < frontTileCounts[index]; i++)
    {
      this.backTilesFront[i] = loadImage("/back_" + index + "_1_" + i + ".png");
    }
  }
  
  /**
   * Main menu: up, down, 2 and 8 wrap the cursor over seven rows; select, -6 or 5 acts on the
   * highlighted row.
   */
  void handleMainMenuKey(int key)
  {
    switch (key)
    {
    case -1: 
    case 50: 
      this.menuCursor -= 1;
      if (this.menuCursor < 0) {
        this.menuCursor = 6;
      }
      this.sound.playSound("/cursor.mid", 1);
      break;
    case -2: 
    case 56: 
      this.menuCursor += 1;
      if (this.menuCursor > 6) {
        this.menuCursor = 0;
      }
      this.sound.playSound("/cursor.mid", 1);
      break;
    case -6: 
    case -5: 
    case 53: 
      switch (this.menuCursor)
      {
      case 0: 
        // New game with an existing save goes to the overwrite prompt; without one it opens the
        // play menu on the default progress set at start-up.
        if (countSaves() > 0)
        {
          this.subState = 555;
          this.sound.playSound("/select.mid", 1);
        }
        else
        {
          this.subState = 11;
          this.worldMenuCursor = 0;
          this.sound.playSound("/select.mid", 1);
        }
        break;
      case 1: 
        // Continue without a save shows the no-save notice; with one it opens the play menu on the
        // progress loaded at start-up.
        if (countSaves() == 0)
        {
          this.subState = 444;
          this.sound.playSound("/select.mid", 1);
        }
        else if (countSaves() > 0)
        {
          this.subState = 11;
          this.worldMenuCursor = 0;
        }
        break;
      case 2: 
        this.subState = 12;
        this.helpState = 0;
        this.helpTab = 0;
        this.sound.playSound("/select.mid", 1);
        
        // The previous screen's lazily loaded images are dropped; the help painter reloads the
        // ones it needs on its first frame.
        releaseImagesExtra();
        break;
      case 3: 
        this.menu.loadPromptImages();
        this.mode = 666;
        
        break;
      case 4: 
        this.subState = 13;
        this.optionCursor = 0;
        this.exitState = 0;
        this.exitChoice = 0;
        this.sound.playSound("/select.mid", 1);
        
        releaseImagesExtra();
        // Sound stays off on the options screen; leaving it with -7 restarts the title music when
        // music is on.
        this.sound.setEnabled(false);
        
        break;
      case 5: 
        this.subState = 15;
        this.creditScroll = 0;
        this.sound.playSound("/select.mid", 1);
        
        break;
      case 6: 
        this.menu.loadPromptImages();
        this.mode = 777;
        
        break;
      }
      break;
    }
  }
  
  /**
   * Play menu: three rows wrapping over 0..2 lead to the world map, the challenge grid and the
   * item shop; -7 returns to the main menu.
   */
  void handlePlayMenuKey(int key)
  {
    switch (key)
    {
    case -1: 
    case 50: 
      this.worldMenuCursor -= 1;
      if (this.worldMenuCursor < 0) {
        this.worldMenuCursor = 2;
      }
      this.sound.playSound("/cursor.mid", 1);
      break;
    case -2: 
    case 56: 
      this.worldMenuCursor += 1;
      if (this.worldMenuCursor > 2) {
        this.worldMenuCursor = 0;
      }
      this.sound.playSound("/cursor.mid", 1);
      break;
    case -7: 
      this.subState = 10;
      break;
    case -6: 
    case -5: 
    case 53: 
      switch (this.worldMenuCursor)
      {
      case 0: 
        this.subState = 20;
        // The map music starts here rather than through changeScene, because the menu images are
        // already loaded.
        this.sound.switchMusic("/world_map.mid", 100, true, 5);
        
        releaseImagesExtra();
        break;
      case 1: 
        this.subState = 30;
        this.challengeSlot = 0;
        this.sound.playSound("/select.mid", 1);
        
        releaseImagesExtra();
        break;
      case 2: 
        this.subState = 40;
        this.shopState = 0;
        this.shopCursor = 0;
        this.shopConfirm = 0;
        this.sound.playSound("/select.mid", 1);
        
        releaseImagesExtra();
        break;
      case 3: 
        this.subState = 41;
        this.dialogState = 0;
        this.mainTab = 0;
        this.dialogCursor = 0;
        this.sound.playSound("/select.mid", 1);
        
        releaseImagesExtra();
      }
      break;
    }
  }
  
  /**
   * Moves the pig over the 3 by 3 map, whose worlds run in a snake as worldIconX shows: 0 1 2 on
   * the top row, 5 4 3 in the middle and 6 7 8 at the bottom. Moves that would pass the frontier
   * world are clamped back to it.
   */
  void handleWorldMapKey(int key)
  {
    // With passwordOpen, every key also feeds sequence 1; completing it sets unlockedWorld to 9,
    // opening every world.
    if (this.passwordOpen)
    {
      if (key == this.passwordKeys[1][this.passwordProgress[1]])
      {
        this.passwordProgress[1] += 1;
        if (this.passwordProgress[1] >= this.passwordKeys[1].length)
        {
          this.unlockedWorld = 9;
          this.passwordProgress[1] = 0;
        }
      }
      else
      {
        this.passwordProgress[1] = 0;
      }
    }
    switch (key)
    {
    case -2: 
    case 56: 
      // Down only links 2 to 3 and 5 to 6, where the snake turns; elsewhere it does nothing.
      // Example: at world 2 with unlockedWorld 3 down reaches 3, but with unlockedWorld 2 it is
      // clamped back to 2.
      if (this.currentWorld == 2) {
        this.currentWorld = 3;
      } else if (this.currentWorld == 5) {
        this.currentWorld = 6;
      }
      if (this.currentWorld > this.unlockedWorld) {
        this.currentWorld = this.unlockedWorld;
      }
      break;
    case -1: 
    case 50: 
      if (this.currentWorld == 3) {
        this.currentWorld = 2;
      } else if (this.currentWorld == 6) {
        this.currentWorld = 5;
      }
      break;
    case -4: 
    case 54: 
      // Right is +1 on the outer rows but -1 on the middle row, which runs 5 4 3 from left to
      // right. The clamp is capped at 8 because the map tables hold nine worlds.
      if (this.currentWorld <= 1) {
        this.currentWorld += 1;
      } else if ((this.currentWorld >= 4) && (this.currentWorld <= 5)) {
        this.currentWorld -= 1;
      } else if ((this.currentWorld >= 6) && (this.currentWorld <= 7)) {
        this.currentWorld += 1;
      }
      if (this.currentWorld > (this.unlockedWorld > 8 ? 8 : this.unlockedWorld)) {
        this.currentWorld = (this.unlockedWorld > 8 ? 8 : this.unlockedWorld);
      }
      break;
    case -3: 
    case 52: 
      // Left mirrors right: -1 on the outer rows and +1 on the middle row.
      if ((this.currentWorld >= 1) && (this.currentWorld <= 2)) {
        this.currentWorld -= 1;
      } else if ((this.currentWorld >= 3) && (this.currentWorld <= 4)) {
        this.currentWorld += 1;
      } else if ((this.currentWorld >= 7) && (this.currentWorld <= 8)) {
        this.currentWorld -= 1;
      }
      if (this.currentWorld > (this.unlockedWorld > 8 ? 8 : this.unlockedWorld)) {
        this.currentWorld = (this.unlockedWorld > 8 ? 8 : this.unlockedWorld);
      }
      break;
    case -7: 
      this.subState = 11;
      this.sound.stopMusic(true);
      break;
    case -6: 
    case -5: 
    case 53: 
      this.subState = 21;
      // Entering the grid restores the last played stage when the world is the same, otherwise it
      // starts on slot 0.
      if (this.currentWorld == this.lastWorld) {
        this.currentStage = this.lastStage;
      } else {
        this.currentStage = 0;
      }
      break;
    }
  }
  
  /**
   * Moves over the 4 by 3 stage grid and starts a stage. Slots above maxStage are locked, except
   * slot 11, which can always be reached so the hidden stage can be bought.
   */
  void handleStageSelectKey(int key)
  {
    // In the frontier world the last open stage is clearedCount; in earlier worlds every normal
    // stage is open. Example: world 0 has 7 stages, so maxStage there is 6 once unlockedWorld is
    // above 0.
    int maxStage = this.currentWorld == this.unlockedWorld ? 
      this.clearedCount : stageCounts[this.currentWorld] - 1;
    switch (key)
    {
    case -1: 
    case 50: 
      // Up moves back a row with wrap, so slot 1 becomes 9. A locked landing in rows 0 or 1 snaps
      // to maxStage and one in row 2 jumps to 11. Example with maxStage 6: slot 1 up gives 9,
      // locked in row 2, so 11; slot 11 up gives 7, locked in row 1, so 6.
      this.currentStage -= 4;
      if (this.currentStage < 0) {
        this.currentStage += 12;
      }
      if (this.currentStage < 11) {
        if (this.currentStage > maxStage) {
          if (this.currentStage < 8) {
            this.currentStage = maxStage;
          } else {
            this.currentStage = 11;
          }
        }
      }
      break;
    case -2: 
    case 56: 
      // Down mirrors up: a locked landing that wrapped into row 0 snaps to maxStage, any other
      // goes to 11. Example with maxStage 6: slot 3 down gives 7, locked, so 11.
      this.currentStage += 4;
      if (this.currentStage > 11) {
        this.currentStage -= 12;
      }
      if (this.currentStage < 11) {
        if (this.currentStage > maxStage) {
          if (this.currentStage < 4) {
            this.currentStage = maxStage;
          } else {
            this.currentStage = 11;
          }
        }
      }
      break;
    case -3: 
    case 52: 
      // Left from slot 0 wraps to the hidden slot 11; any locked landing snaps down to maxStage.
      this.currentStage -= 1;
      if (this.currentStage < 0) {
        this.currentStage = 11;
      } else if (this.currentStage > maxStage) {
        this.currentStage = maxStage;
      }
      break;
    case -4: 
    case 54: 
      // Right onto a locked slot jumps to 11, and right from 11 wraps to 0.
      this.currentStage += 1;
      if (this.currentStage > 11) {
        this.currentStage = 0;
      } else if (this.currentStage > maxStage) {
        this.currentStage = 11;
      }
      break;
    case -7: 
      this.subState = 20;
      break;
    case -6: 
    case -5: 
    case 53: 
      // Selecting the closed hidden stage opens purchase dialog 2001 with OK preselected; after a
      // successful purchase keyPressed replays this key.
      if ((this.currentStage == 11) && (this.stageUnlocked[this.currentWorld] == 0))
      {
        this.dialogKind = 2001;
        this.dialogChoice = 0;
      }
      else
      {
        this.sound.stopMusic(true);
        
        // An open stage is recorded as the last one and saved, then paint replaces the menus with
        // the level on the next frame.
        this.pendingStage = 0;
        this.lastWorld = ((byte)this.currentWorld);
        this.lastStage = ((byte)this.currentStage);
        saveGame();
        this.sceneRequest = 1;
      }
      break;
    }
  }
  
  /**
   * Moves over the 2 by 2 challenge grid and starts or offers to buy the selected challenge. Slots
   * 0 and 1 form the top row and 2 and 3 the bottom, so up and down both just add or subtract 2.
   */
  void handleChallengeKey(int key)
  {
    // With passwordOpen, sequence 3 marks every challenge as owned; this is only saved by a later
    // saveGame.
    if (this.passwordOpen)
    {
      if (key == this.passwordKeys[3][this.passwordProgress[3]])
      {
        this.passwordProgress[3] += 1;
        if (this.passwordProgress[3] >= this.passwordKeys[3].length)
        {
          for (int i = 0; i < this.challengeOwned.length; i++) {
            this.challengeOwned[i] = 1;
          }
          this.passwordProgress[3] = 0;
        }
      }
      else
      {
        this.passwordProgress[3] = 0;
      }
    }
    switch (key)
    {
    case -2: 
    case -1: 
    case 50: 
    case 56: 
      if (this.challengeSlot < 2) {
        this.challengeSlot += 2;
      } else {
        this.challengeSlot -= 2;
      }
      this.sound.playSound("/cursor.mid", 1);
      break;
    case -4: 
    case 54: 
      // Left and right cycle through all four slots in reading order, crossing rows at the ends.
      this.challengeSlot += 1;
      if (this.challengeSlot > 3) {
        this.challengeSlot = 0;
      }
      this.sound.playSound("/cursor.mid", 1);
      break;
    case -3: 
    case 52: 
      this.challengeSlot -= 1;
      if (this.challengeSlot < 0) {
        this.challengeSlot = 3;
      }
      this.sound.playSound("/cursor.mid", 1);
      break;
    case -7: 
      this.subState = 11;
      break;
    case -5: 
    case 53: 
      if (this.challengeOwned[this.challengeSlot] == 0)
      {
        // Slot s needs (s + 1) * 2 worlds open and the hidden stages of worlds 0..required-1
        // bought. Example: slot 1 needs unlockedWorld >= 4 and stageUnlocked[0..3] all set.
        int required = this.challengeSlot + 1 << 1;
        boolean unlocked = false;
        if (required <= this.unlockedWorld)
        {
          unlocked = true;
          for (int i = 0; i < required; i++) {
            if (this.stageUnlocked[i] == 0)
            {
              unlocked = false;
              break;
            }
          }
        }
        if (unlocked) {
          this.dialogKind = 2002;
        } else {
          // Requirements not met: kind 4 names the world that must be cleared first. Nothing
          // can be bought from it.
          this.dialogKind = 2004;
        }
        this.dialogChoice = 0;
      }
      else
      {
        // An owned slot starts its challenge: paint builds a GameLevel with scene value 2..5.
        this.sceneRequest = ((byte)(this.challengeSlot + 2));
        this.sound.playSound("/select.mid", 1);
      }
      break;
    }
  }
  
  /**
   * Item shop state machine driven by shopState. While passwordOpen, sequence 2 adds 30000 gold,
   * saved only by a later saveGame.
   */
  void handleItemShopKey(int key)
  {
    if (this.passwordOpen)
    {
      if (key == this.passwordKeys[2][this.passwordProgress[2]])
      {
        this.passwordProgress[2] += 1;
        if (this.passwordProgress[2] >= this.passwordKeys[2].length)
        {
          this.gold += 30000;
          this.passwordProgress[2] = 0;
        }
      }
      else
      {
        this.passwordProgress[2] = 0;
      }
    }
    // Catalogue: 18 items, six per page. Up and down step one item with wrap over 0..17; left and
    // right step a page of six with the same wrap. Example: from item 2, left gives -4 + 18 = 14,
    // the third row of the last page.
    if (this.shopState == 0) {
      switch (key)
      {
      case -1: 
      case 50: 
        this.shopCursor -= 1;
        if (this.shopCursor < 0) {
          this.shopCursor = 17;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -2: 
      case 56: 
        this.shopCursor += 1;
        if (this.shopCursor > 17) {
          this.shopCursor = 0;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -3: 
      case 52: 
        this.shopCursor -= 6;
        if (this.shopCursor < 0) {
          this.shopCursor += 18;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -4: 
      case 54: 
        this.shopCursor += 6;
        if (this.shopCursor > 17) {
          this.shopCursor -= 18;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      // The * key (42) opens the inventory after packing it, so ownedCount and the slot order are
      // current.
      case 42: 
        sortItems();
        this.shopState = 4;
        this.shopCursor = 0;
        break;
      case -7: 
        this.subState = 11;
        break;
      case -6: 
      case -5: 
      case 53: 
        // An owned item first asks whether to buy another; otherwise gold decides between the
        // confirm step and the not-enough notice.
        if (hasItem(this.shopCursor))
        {
          this.shopState = 5;
          this.shopConfirm = 0;
        }
        else if (this.gold < itemPrices[this.shopCursor])
        {
          this.shopState = 3;
        }
        else
        {
          this.shopState = 1;
          this.shopConfirm = 0;
        }
        this.sound.playSound("/select.mid", 1);
      }
    } else if (this.shopState == 1) {
      switch (key)
      {
      case -4: 
      case -3: 
      case 52: 
      case 54: 
        this.shopConfirm = (1 - this.shopConfirm);
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -7: 
        this.shopState = 0;
        this.shopConfirm = 0;
        break;
      case -5: 
      case 53: 
        // Yes: sortItems runs first so ownedCount names the first free slot, then the item goes
        // there with 30 uses and its price is taken from gold before saving.
        if (this.shopConfirm == 0)
        {
          this.sound.playSound("/select.mid", 1);
          
          sortItems();
          this.shopState = 2;
          this.itemIds[this.ownedCount] = ((byte)this.shopCursor);
          this.itemUses[this.ownedCount] = 30;
          this.gold -= itemPrices[this.shopCursor];
          saveGame();
        }
        else
        {
          this.shopState = 0;
        }
        break;
      }
    } else if ((this.shopState != 2) && (this.shopState != 3)) {
      // Inventory: four slots per page over the packed owned slots. Left and right jump a page and
      // wrap over the padded count ((ownedCount - 1) / 4 + 1) * 4, clamping onto the last item.
      if (this.shopState == 4) {
        switch (key)
        {
        case -4: 
        case 54: 
          if (this.ownedCount <= 4) {
            return;
          }
          // Example with 6 items, padded count 8: from slot 3 right gives 7, clamped to 5; from
          // slot 5 right gives 9, wrapped to 1.
          this.shopCursor += 4;
          if (this.shopCursor >= (this.ownedCount - 1) / 4 + 1 << 2) {
            this.shopCursor -= ((this.ownedCount - 1) / 4 + 1 << 2);
          } else if (this.shopCursor >= this.ownedCount) {
            this.shopCursor = (this.ownedCount - 1);
          }
          this.sound.playSound("/cursor.mid", 1);
          break;
        case -3: 
        case 52: 
          if (this.ownedCount <= 4) {
            return;
          }
          this.shopCursor -= 4;
          if (this.shopCursor < 0)
          {
            this.shopCursor += ((this.ownedCount - 1) / 4 + 1 << 2);
            if (this.shopCursor >= this.ownedCount) {
              this.shopCursor = (this.ownedCount - 1);
            }
          }
          this.sound.playSound("/cursor.mid", 1);
          break;
        case -2: 
        case 56: 
          // Up and down step one slot with wrap inside the owned items; with one item or none
          // there is nothing to move.
          if (this.ownedCount <= 1) {
            return;
          }
          this.shopCursor += 1;
          if (this.shopCursor >= this.ownedCount) {
            this.shopCursor = 0;
          }
          this.sound.playSound("/cursor.mid", 1);
          break;
        case -1: 
        case 50: 
          if (this.ownedCount <= 1) {
            return;
          }
          this.shopCursor -= 1;
          if (this.shopCursor < 0) {
            this.shopCursor = (this.ownedCount - 1);
          }
          this.sound.playSound("/cursor.mid", 1);
          break;
        case -7: 
          this.subState = 11;
          saveGame();
          break;
        case -5: 
        case 53: 
          if (this.ownedCount <= 0) {
            return;
          }
          // Select equips the slot, or unequips it when it is already equipped; the choice is
          // saved when the inventory is left.
          if (this.selectedItem == this.shopCursor) {
            this.selectedItem = -1;
          } else {
            this.selectedItem = ((byte)this.shopCursor);
          }
          this.sound.playSound("/select.mid", 1);
          break;
        case 42: 
          this.shopState = 0;
          this.shopConfirm = 0;
          saveGame();
        }
      } else if (this.shopState == 5) {
        switch (key)
        {
        case -4: 
        case -3: 
        case 52: 
        case 54: 
          this.shopConfirm = (1 - this.shopConfirm);
          this.sound.playSound("/cursor.mid", 1);
          break;
        case -7: 
          this.shopState = 0;
          break;
        case -5: 
        case 53: 
          // Yes to buying again re-checks gold and continues as a normal purchase.
          if (this.shopConfirm == 0) {
            if (this.gold < itemPrices[this.shopCursor])
            {
              this.shopState = 3;
            }
            else
            {
              this.shopState = 1;
              this.shopConfirm = 0;
            }
          } else {
            this.shopState = 0;
          }
          break;
        }
      }
    } else {
      // States 2 and 3 are notices; -7, select or 5 return to the catalogue.
      switch (key)
      {
      case -7: 
      case -5: 
      case 53: 
        this.shopState = 0;
        this.shopConfirm = 0;
        break;
      }
    }
  }
  
  /**
   * Packs the inventory: used slots move to the front in ascending item id and empty ones to the
   * back, then ownedCount counts the used ones. Each pair i < j is swapped when j holds an item
   * and i is empty or has a larger id, with selectedItem following its item. Example: ids [5, -1,
   * 2] become [2, -1, 5] at i = 0 and [2, 5, -1] at i = 1, so ownedCount is 2.
   */
  void sortItems()
  {
    int count = 0;
    for (int i = 0; i < 50; i++)
    {
      // Worn-out slots are emptied before comparing, so they sort to the back in this same pass.
      updateItem(i, false);
      
      for (int j = i + 1; j < 50; j++) {
        updateItem(j, false);
        if ((this.itemIds[j] >= 0) && ((this.itemIds[i] < 0) || (this.itemIds[i] > this.itemIds[j])))
        {
          byte tmpId = this.itemIds[i];
          byte tmpUse = this.itemUses[i];
          this.itemIds[i] = this.itemIds[j];
          this.itemUses[i] = this.itemUses[j];
          this.itemIds[j] = tmpId;
          this.itemUses[j] = tmpUse;
          if (this.selectedItem == i) {
            this.selectedItem = ((byte)j);
          } else if (this.selectedItem == j) {
            this.selectedItem = ((byte)i);
          }
        }
      }
      if (this.itemIds[i] >= 0) {
        count++;
      }
    }
    this.ownedCount = count;
  }
  
  /**
   * Empties a slot whose uses are already 0 or less, unequipping it, and with use = true spends
   * one use. The empty check comes before the decrement, so a slot spent down to 0 stays listed
   * until the next call. Negative indexes such as selectedItem -1 are ignored.
   */
  void updateItem(int index, boolean use)
  {
    if (index < 0) {
      return;
    }
    if (this.itemIds[index] >= 0)
    {
      if (this.itemUses[index] <= 0)
      {
        this.itemIds[index] = -1;
        if (index == this.selectedItem) {
          this.selectedItem = -1;
        }
      }
      if (use) {
        this.itemUses[index] -= 1;
      }
    }
  }
  
  /**
   * True when any slot holds this item id with uses left; the catalogue treats such an item as
   * owned.
   */
  boolean hasItem(int id)
  {
    for (int i = 0; i < 50; i++) {
      if ((this.itemIds[i] == id) && (this.itemUses[i] > 0)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Point shop flows, one per mainTab, each stepping through dialogState. Tab 0 takes a number and
   * an amount and hands off to worker job 1, tab 1 starts job 2 and then confirms the value it
   * reports, and tab 2 picks a bonus and starts job 3. The waiting steps cancel their worker when
   * backed out.
   */
  void handleInputKey(int key)
  {
    if (this.dialogState == 0) {
      switch (key)
      {
      case -1: 
      case 50: 
        this.mainTab -= 1;
        if (this.mainTab < 0) {
          this.mainTab = 2;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -2: 
      case 56: 
        this.mainTab += 1;
        if (this.mainTab > 2) {
          this.mainTab = 0;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -7: 
        this.subState = 11;
        break;
      case -5: 
      case 53: 
        this.dialogState = 1;
        this.dialogCursor = 0;
        // On tab 2 inputValue is a bonus index, so it restarts at the first bonus.
        if (this.mainTab == 2) {
          this.inputValue = 0;
        }
        this.sound.playSound("/select.mid", 1);
      }
    } else if (this.mainTab == 0) {
      if (this.dialogState == 1) {
        switch (key)
        {
        case -4: 
        case -3: 
        case 52: 
        case 54: 
          this.dialogCursor = (1 - this.dialogCursor);
          this.sound.playSound("/cursor.mid", 1);
          break;
        case -7: 
          this.dialogState = 0;
          break;
        case -5: 
        case 53: 
          if (this.dialogCursor == 0)
          {
            this.sound.playSound("/select.mid", 1);
            
            this.dialogState = 2;
            this.dialogCursor = 0;
            // Digit entry starts empty; older bytes stay in inputBuf but only the first
            // inputLength count.
            this.inputLength = 0;
          }
          else
          {
            this.dialogState = 0;
          }
          break;
        }
      } else if (this.dialogState == 2) {
        switch (key)
        {
        case -7: 
          this.dialogState = 0;
          break;
        // Key -3 deletes the last digit. Only -5 submits, because key 5 (53) is a digit here.
        case -3: 
          if (this.inputLength > 0) {
            this.inputLength -= 1;
          }
          break;
        case -5: 
          // Accepts an 11-digit number (or 10 digits) starting with 010, 011 or 016..019
          if ((this.inputBuf[0] == 48) && (this.inputBuf[1] == 49) && 
            (this.inputLength >= 10) && (
            (this.inputBuf[2] == 48) || (this.inputBuf[2] == 49) || ((this.inputBuf[2] >= 54) && (this.inputBuf[2] <= 57))))
          {
            if (this.inputLength == 10) {
              // A 10-digit entry clears byte 10 so a digit left from an earlier 11-digit entry is
              // not carried along.
              this.inputBuf[10] = 0;
            }
            this.sound.playSound("/select.mid", 1);
            
            this.dialogState = 4;
            this.inputValue = 0;
            this.inputDigits = 0;
            this.dialogCursor = 0;
          }
          else
          {
            this.dialogState = 3;
          }
          break;
        default: 
          if ((key >= 48) && (key <= 57))
          {
            // Digits beyond the 11-byte buffer are ignored.
            if (this.inputLength < 11)
            {
              this.inputBuf[this.inputLength] = ((byte)key);
              this.inputLength += 1;
            }
          }
          break;
        }
      } else if (this.dialogState == 3) {
        switch (key)
        {
        case -7: 
        case -5: 
          this.dialogState = 2;
          this.inputLength = 0;
        }
      } else if (this.dialogState == 4) {
        switch (key)
        {
        case -7: 
          this.dialogState = 0;
          break;
        case -3: 
          if (this.inputDigits > 0)
          {
            // Deleting removes the last decimal digit, for example 1234 becomes 123.
            this.inputValue /= 10;
            
            this.inputDigits -= 1;
          }
          break;
        case -5: 
          // The amount must be positive and no larger than gold; gold is only reduced later, by
          // setPayState on a success result.
          if ((0 < this.inputValue) && (this.inputValue <= this.gold))
          {
            this.sound.playSound("/select.mid", 1);
            
            this.dialogState = 6;
            this.dialogCursor = 0;
          }
          else
          {
            this.dialogState = 5;
          }
          break;
        default: 
          if ((key >= 48) && (key <= 57))
          {
            // At most seven digits, so inputValue stays within 9,999,999.
            if (this.inputDigits < 7)
            {
              this.inputValue *= 10;
              
              this.inputValue += key - 48;
              
              this.inputDigits += 1;
            }
          }
          break;
        }
      } else if (this.dialogState == 5) {
        switch (key)
        {
        case -7: 
        case -5: 
          this.dialogState = 4;
          this.inputValue = 0;
          this.inputDigits = 0;
        }
      } else if (this.dialogState == 6) {
        switch (key)
        {
        case -4: 
        case -3: 
        case 52: 
        case 54: 
          this.dialogCursor = (1 - this.dialogCursor);
          this.sound.playSound("/cursor.mid", 1);
          break;
        case -7: 
          this.dialogState = 0;
          
          break;
        case -5: 
        case 53: 
          if (this.dialogCursor == 0)
          {
            this.sound.playSound("/select.mid", 1);
            
            this.dialogState = 7;
            this.loadingFrame = 0;
            // Job 1 runs in the background while state 7 shows the waiting animation, until
            // setPayState moves to state 8 or 9.
            this.worker = new WorkerThread(this, 1);
            this.worker.start();
          }
          else
          {
            this.dialogState = 0;
          }
          break;
        }
      } else if (this.dialogState == 7) {
        switch (key)
        {
        case -7: 
          if (this.worker != null) {
            this.worker.cancel();
          }
          this.dialogState = 0;
          break;
        }
      } else {
        switch (key)
        {
        case -5: 
        case -7: 
          if (this.worker != null) {
            this.worker.cancel();
          }
          this.dialogState = 0;
        }
      }
    } else if (this.mainTab == 1) {
      if (this.dialogState == 1) {
        switch (key)
        {
        // Keys 1 and 2 pick yes (0) or no (1) and fall through to the select handling, so a digit
        // press answers the prompt at once.
        case 49: 
        case 50: 
          this.dialogCursor = (key - 49);
        case -5: 
          if (this.dialogCursor == 0)
          {
            this.sound.playSound("/select.mid", 1);
            
            this.dialogState = 2;
            this.loadingFrame = 0;
            // Job 2 runs while state 2 waits; onInput then moves to state 3 with a value, or to
            // state 5.
            this.worker = new WorkerThread(this, 2);
            this.worker.start();
          }
          else
          {
            this.dialogState = 0;
          }
          break;
        case -4: 
        case -3: 
          this.sound.playSound("/cursor.mid", 1);
          this.dialogCursor = (1 - this.dialogCursor);
          break;
        case -7: 
          this.dialogState = 0;
        }
      } else if (this.dialogState == 2) {
        switch (key)
        {
        case -7: 
          if (this.worker != null) {
            this.worker.cancel();
          }
          this.dialogState = 1;
          break;
        }
      } else if (this.dialogState == 3) {
        switch (key)
        {
        case 49: 
        case 50: 
          this.dialogCursor = (key - 49);
        case -5: 
          if (this.dialogCursor == 0)
          {
            this.sound.playSound("/select.mid", 1);
            
            this.dialogState = 4;
            // Confirming adds the value reported through onInput to gold and saves.
            this.gold += this.inputValue;
            saveGame();
          }
          else
          {
            this.dialogState = 0;
          }
          break;
        case -4: 
        case -3: 
          this.dialogCursor = (1 - this.dialogCursor);
          this.sound.playSound("/cursor.mid", 1);
          break;
        case -7: 
          this.dialogState = 0;
        }
      } else if ((this.dialogState >= 4) && (this.dialogState <= 6)) {
        switch (key)
        {
        case -7: 
        case -5: 
          if (this.worker != null) {
            this.worker.cancel();
          }
          this.dialogState = 0;
        }
      }
    } else if (this.mainTab == 2) {
      if (this.dialogState == 1) {
        switch (key)
        {
        case -7: 
          this.dialogState = 0;
          break;
        case -5: 
          this.sound.playSound("/select.mid", 1);
          
          this.dialogState = 2;
          this.dialogCursor = 0;
          break;
        case -4: 
          this.sound.playSound("/cursor.mid", 1);
          // Left and right cycle the bonus index over the five scoreBonuses entries.
          this.inputValue += 1;
          if (this.inputValue >= scoreBonuses.length) {
            this.inputValue = 0;
          }
          break;
        case -3: 
          this.sound.playSound("/cursor.mid", 1);
          this.inputValue -= 1;
          if (this.inputValue < 0) {
            this.inputValue = (scoreBonuses.length - 1);
          }
          break;
        }
      } else if (this.dialogState == 2) {
        switch (key)
        {
        case 49: 
        case 50: 
          this.dialogCursor = (key - 49);
        case -5: 
          if (this.dialogCursor == 0)
          {
            this.sound.playSound("/select.mid", 1);
            
            this.dialogState = 3;
          }
          else
          {
            this.dialogState = 0;
          }
          break;
        case -4: 
        case -3: 
          this.sound.playSound("/cursor.mid", 1);
          this.dialogCursor = (1 - this.dialogCursor);
          break;
        case -7: 
          this.dialogState = 0;
        }
      } else if (this.dialogState == 3) {
        switch (key)
        {
        case -7: 
          this.dialogState = 0;
          break;
        case 49: 
        case 50: 
          this.dialogCursor = (key - 49);
        case -5: 
          if (this.dialogCursor == 0)
          {
            this.sound.playSound("/select.mid", 1);
            
            this.dialogState = 4;
            this.loadingFrame = 0;
            // Job 3 runs while state 4 waits; handleDialogKey then settles the outcome.
            this.worker = new WorkerThread(this, 3);
            this.worker.start();
          }
          else
          {
            this.dialogState = 0;
          }
          break;
        case -4: 
        case -3: 
          this.sound.playSound("/cursor.mid", 1);
          this.dialogCursor = (1 - this.dialogCursor);
          break;
        }
      } else if (this.dialogState == 4) {
        switch (key)
        {
        case -7: 
          if (this.worker != null) {
            this.worker.cancel();
          }
          this.dialogState = 0;
        }
      } else if (this.dialogState >= 5) {
        switch (key)
        {
        case -5: 
        case -7: 
          if (this.worker != null) {
            this.worker.cancel();
          }
          this.dialogState = 0;
        }
      }
    }
  }
  
  /**
   * Result hook for job 1: byte 48, the character '0', takes the confirmed amount from gold, saves
   * and shows state 8; any other value shows state 9 with gold unchanged.
   */
  void setPayState(byte payState)
  {
    if (payState == 48)
    {
      this.dialogState = 8;
      this.gold -= this.inputValue;
      saveGame();
    }
    else
    {
      this.dialogState = 9;
    }
  }
  
  /**
   * Result hook for job 2: a positive key stores value in inputValue and asks for confirmation in
   * state 3; zero or a negative key shows state 5. The second argument is not read.
   */
  void onInput(int key, int unused, int value)
  {
    if (key > 0)
    {
      this.dialogState = 3;
      this.inputValue = value;
    }
    else
    {
      this.dialogState = 5;
    }
  }
  
  /**
   * Result hook for job 3: key 49 ('1') adds the chosen scoreBonuses entry to gold and saves,
   * showing state 5; 50 ('2') shows state 7 and anything else state 6, neither changing gold.
   */
  void handleDialogKey(int key)
  {
    if (key == 49)
    {
      this.dialogState = 5;
      this.gold += scoreBonuses[this.inputValue];
      saveGame();
    }
    else if (key == 50)
    {
      this.dialogState = 7;
    }
    else
    {
      this.dialogState = 6;
    }
  }
  
  /**
   * Help: state 0 picks a tab, state 1 pages through it with left and right wrapping. Tab 1 has
   * four pages, 0..3, and the others three.
   */
  void handleHelpKey(int key, boolean unused)
  {
    int maxPage = 2;
    int tabCount = 3;
    if (this.helpState == 0) {
      switch (key)
      {
      case -1: 
      case 50: 
        this.helpTab -= 1;
        if (this.helpTab < 0) {
          this.helpTab = (tabCount - 1);
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -2: 
      case 56: 
        this.helpTab += 1;
        if (this.helpTab > tabCount - 1) {
          this.helpTab = 0;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -7: 
        this.subState = 10;
        break;
      case -6: 
      case -5: 
      case 53: 
        this.helpState = 1;
        this.helpPage = 0;
        this.sound.playSound("/select.mid", 1);
        break;
      }
    } else if (this.helpState == 1) {
      if (this.helpTab == 1) {
        maxPage = 3;
      }
      switch (key)
      {
      case -4: 
      case 54: 
        this.helpPage += 1;
        if (this.helpPage > maxPage) {
          this.helpPage = 0;
        }
        break;
      case -3: 
      case 52: 
        this.helpPage -= 1;
        if (this.helpPage < 0) {
          this.helpPage = maxPage;
        }
        break;
      case -7: 
        this.helpState = 0;
      }
    }
  }
  
  /**
   * Options: cursor 0 toggles music between 0 and 4; cursor 1 changes delayIndex, the frame delay
   * index.
   */
  void handleOptionKey(int key)
  {
    if (this.exitState == 0) {
      switch (key)
      {
      case -1: 
      case 50: 
        this.optionCursor -= 1;
        if (this.optionCursor < 0) {
          this.optionCursor = 1;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -2: 
      case 56: 
        this.optionCursor += 1;
        if (this.optionCursor > 1) {
          this.optionCursor = 0;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -3: 
      case 52: 
        if (this.optionCursor == 0)
        {
          if (this.musicOn <= 0) {
            this.musicOn = 4;
          } else {
            this.musicOn = 0;
          }
          this.sound.setVolume(this.musicOn);
          this.sound.playSound("/cursor.mid", 1);
        }
        else if (this.optionCursor == 1)
        {
          // Left raises delayIndex (longer delay, fewer chicks drawn); right or select lowers it.
          // Both wrap over 0..4.
          this.delayIndex = ((byte)(this.delayIndex + 1));
          if (this.delayIndex > 4) {
            this.delayIndex = 0;
          }
        }
        else if (this.optionCursor == 2)
        {
          this.vibrateOn = ((byte)(1 - this.vibrateOn));
        }
        break;
      case -7: 
        // Leaving saves only the audio settings, through saveSound, and restarts the title music
        // when music is on.
        this.subState = 10;
        saveSound();
        if (this.musicOn != 0)
        {
          this.sound.setVolume(this.musicOn);
          this.sound.playMusic("/title.mid", 100, true, 5);
        }
        break;
      case -6: 
      case -5: 
      case -4: 
      case 53: 
      case 54: 
        if (this.optionCursor == 0)
        {
          if (this.musicOn >= 4) {
            this.musicOn = 0;
          } else {
            this.musicOn = 4;
          }
          this.sound.setVolume(this.musicOn);
          this.sound.playSound("/cursor.mid", 1);
        }
        else if (this.optionCursor == 1)
        {
          this.delayIndex = ((byte)(this.delayIndex - 1));
          if (this.delayIndex < 0) {
            this.delayIndex = 4;
          }
        }
        else if (this.optionCursor == 2)
        {
          this.vibrateOn = ((byte)(1 - this.vibrateOn));
        }
        else if ((key != -4) && (this.optionCursor == 3))
        {
          this.exitState = 1;
          this.exitChoice = 1;
          this.sound.playSound("/select.mid", 1);
        }
        break;
      }
    } else if (this.exitState == 1) {
      switch (key)
      {
      case -4: 
      case -3: 
      case 52: 
      case 54: 
        this.exitChoice = (1 - this.exitChoice);
        this.sound.playSound("/cursor.mid", 1);
        break;
      // Any confirm key closes the prompt; only choice 0 resets progress, in memory and without
      // touching the audio settings.
      case -5: 
      case 53: 
      case -7: 
        this.exitState = 0;
        if (this.exitChoice == 0)
        {
          this.sound.playSound("/select.mid", 1);
          
          resetProgress(false);
        }
        break;
      }
    }
  }
  
  /**
   * Cheat flow: state 0 chooses between two paths, the second passing through a list 1..4; state 2
   * confirms and starts worker job 0. Backing out or closing a result returns to state 0 or 1 by
   * cheatCursor, and changeScene(14) enters straight at state 2.
   */
  void handleCheatKey(int key)
  {
    if (this.cheatState == 0) {
      switch (key)
      {
      case -2: 
      case -1: 
        this.cheatCursor = (1 - this.cheatCursor);
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -5: 
      case -6: 
        this.sound.playSound("/select.mid", 1);
        if (this.cheatCursor == 0)
        {
          this.cheatState = 2;
          this.cheatChoice = 0;
        }
        else
        {
          this.cheatState = 1;
        }
        break;
      case -7: 
        this.subState = 10;
      }
    } else if (this.cheatState == 1) {
      switch (key)
      {
      case -1: 
        this.cheatCursor -= 1;
        if (this.cheatCursor < 1) {
          this.cheatCursor = 4;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -2: 
        this.cheatCursor += 1;
        if (this.cheatCursor > 4) {
          this.cheatCursor = 1;
        }
        this.sound.playSound("/cursor.mid", 1);
        break;
      case -5: 
        this.cheatState = 2;
        this.cheatChoice = 0;
        this.sound.playSound("/select.mid", 1);
        break;
      case -7: 
        this.cheatState = 0;
        this.cheatCursor = 1;
      }
    } else if (this.cheatState == 2) {
      switch (key)
      {
      case -4: 
      case -3: 
        this.cheatChoice = (1 - this.cheatChoice);
        this.sound.playSound("/cursor.mid", 1);
        break;
      case 49: 
      case 50: 
        // Keys 1 and 2 set the answer and fall through to the select handling.
        this.cheatChoice = (key - 49);
      case -5: 
        if (this.cheatChoice == 0)
        {
          this.sound.playSound("/select.mid", 1);
          
          this.cheatState = 3;
          this.cheatProgress = 0;
          this.worker = new WorkerThread(this, 0);
          this.worker.start();
        }
        else if (this.cheatCursor == 0)
        {
          this.cheatState = 0;
        }
        else
        {
          this.cheatState = 1;
        }
        break;
      case -7: 
        if (this.cheatCursor == 0) {
          this.cheatState = 0;
        } else {
          this.cheatState = 1;
        }
        break;
      }
    } else if (this.cheatState == 3) {
      switch (key)
      {
      case -7: 
        if (this.worker != null) {
          this.worker.cancel();
        }
        if (this.cheatCursor == 0) {
          this.cheatState = 0;
        } else {
          this.cheatState = 1;
        }
        break;
      }
    } else if ((this.cheatState == 4) || (this.cheatState == 5)) {
      switch (key)
      {
      case -5: 
      case -7: 
        if (this.worker != null) {
          this.worker.cancel();
        }
        if (this.cheatCursor == 0) {
          this.cheatState = 0;
        } else {
          this.cheatState = 1;
        }
        break;
      }
    }
  }
  
  /**
   * Draws a usage notice: a heading centred at the top (anchor 17 is TOP | HCENTER), each usage
   * line wrapped into rows of maxChars characters 13 pixels apart, and the key icon below. On the
   * 240-pixel screen marginX is 60, the column is 120 wide and rows hold 15 characters, so an
   * 8-character line needs one row.
   */
  protected void paintUsage(Graphics graphics)
  {
    int lastRow = 0;
    
    int marginX = this.screenWidth >> 2;
    int textY = this.screenHeight - 130 >> 1;
    
    int maxWidth = this.screenWidth - (marginX << 1);
    int maxChars = maxWidth >> 3;
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    graphics.setColor(255, 146, 85);
    FontRenderer.getInstance().drawString(graphics, "使用说明", this.screenWidth / 2, textY, 17);
    
    textY += 16;
    
    int charIdx = 0;
    // lastRow + 1 rows are drawn; each drawSubstring call gets that row's start index and
    // maxChars.
    lastRow = (this.usageLine1.length() - 1) / maxChars;
    graphics.setColor(0, 0, 0);
    for (int row = 0; row <= lastRow; row++)
    {
      graphics.setColor(0);
      TextRenderer.drawSubstring(graphics, this.usageLine1, charIdx, maxChars, marginX, textY);
      charIdx += maxChars;
      textY += 13;
    }
    charIdx = 0;
    lastRow = (this.usageLine2.length() - 1) / maxChars;
    graphics.setColor(0, 0, 0);
    for (int row = 0; row <= lastRow; row++)
    {
      graphics.setColor(0);
      TextRenderer.drawSubstring(graphics, this.usageLine2, charIdx, maxChars, marginX, textY);
      charIdx += maxChars;
      textY += 13;
    }
    drawImage(graphics, this.keyIconImage, this.screenWidth >> 1, textY + 5, 17);
  }
  
  /**
   * Animated title on a 64-frame cycle, phase = frameCount & 63: the pig walks, throws its four
   * chicks in phases 32..35 and they drift back to rest, while sparks leave the logo, the earth
   * turns, clouds bob and the prompt blinks over a scrolling background.
   */
  void paintTitle(Graphics graphics)
  {
    boolean[] hasChick = { false, false, false, false };
    int midLogoH = 143; int midLogoW = 119;
    int logoH = 140; int logoW = 135;
    int phase = this.frameCount & 0x3F;
    // Sky colour and far tiles of the chosen set; only that layer was loaded, by loadBackgrounds
    // with front = true.
    graphics.setColor(skyColors[this.bgIndex]);
    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    int row = 0;
    // Tile rows sit 125 pixels apart, each odd row shifted half a screen left, and the pattern
    // repeats every 427 pixels across.
    for (int y = 0; y < this.screenHeight; y += 125)
    {
      int x = this.bgScrollX - ((row & 0x1) == 0 ? 0 : this.screenWidth >> 1);
      for (; x < this.screenWidth; x += 427) {
        for (int k = 0; k < backTileLayout[this.bgIndex].length; k++) {
          drawImage(graphics, this.backTiles[backTileLayout[this.bgIndex][k]], 
            x + backTileX[this.bgIndex][k], y + backTileY[this.bgIndex][k], 
            20);
        }
      }
      row++;
    }
    int logoLeft;
    int logoTop;
    // The logo box is smaller in phases 8..55; here it only sets where the sparks start.
    if ((phase >= 8) && (phase < 56))
    {
      logoLeft = this.screenWidth - midLogoW >> 1;
      logoTop = (this.screenHeight * 5 >> 4) - (midLogoH >> 1);
    }
    else
    {
      logoLeft = this.screenWidth - logoW >> 1;
      logoTop = (this.screenHeight * 5 >> 4) - (logoH >> 1);
    }
    // At phase 24 the sparks start on the logo with vx in -10..10 and vy in -20..-10; from phase
    // 36 they move every frame with gravity 4. Example: vy -15 moves -15, then -11, then -7, for
    // offsets -15, -26, -33.
    if (phase >= 24) {
      if (phase == 24)
      {
        for (int k = 0; k < sparkOffX.length; k++)
        {
          this.sparkX[k] = (logoLeft + sparkOffX[k]);
          this.sparkY[k] = (logoTop + sparkOffY[k]);
          this.sparkVx[k] = (randomInt(21) - 10);
          this.sparkVy[k] = (-randomRange(10, 20));
        }
      }
      else if ((phase >= 28) && ((phase < 32) || (phase >= 36)))
      {
        if (phase >= 36) {
          for (int k = 0; k < sparkOffX.length; k++)
          {
            this.sparkX[k] += this.sparkVx[k];
            this.sparkY[k] += this.sparkVy[k];
            this.sparkVy[k] += 4;
          }
        }
      }
    }
    // Row layout from the height: 320 - 60 - 73 = 187 is the pig's top and the earth sits 27
    // below, at 214.
    int titleOffsetY = this.screenHeight - (this.screenHeight * 3 >> 4) - 73;
    int y = titleOffsetY + 27;
    // The earth turns through 119-pixel frames, a new one every two ticks, since (frameCount & 7)
    // >> 1 gives 0..3.
    drawClipped(graphics, this.titleEarth, this.screenWidth - 119 >> 1, y, ((this.frameCount & 0x7) >> 1) * 119, 
      0, 119, 119);
    // The pig stands near the centre, at (240 - 25) / 2 - 4 = 103.
    int pigX = (this.screenWidth - 25 >> 1) - 4;
    y -= 27;
    if ((phase >= 32) && (phase < 36))
    {
      int frameI = GameLevel.walkFrames[(phase - 32)] * 26;
      drawClipped(graphics, this.pigThrowMenu, pigX, y, frameI, 0, 26, 31);
    }
    else
    {
      int frameI = GameLevel.walkFrames[(phase & 0x7)] * 25;
      drawClipped(graphics, this.pigWalkImage, pigX, y, frameI, 0, 25, 31);
    }
    // On the first title frame the chicks go to their rest hooks; in phases 32..35 they follow
    // hook columns 1..4 and fly, and otherwise they step 4 pixels left and down each frame,
    // clamped at the rest point and flying until they land there.
    if (this.frameCount == 1)
    {
      for (int k = 0; k < 4; k++)
      {
        this.chickX[k] = (pigX + hookOffX[k][0]);
        this.chickY[k] = (y + hookOffY[k][0]);
      }
    }
    else if ((phase >= 32) && (phase < 36)) {
      for (int k = 0; k < 4; k++)
      {
        this.chickX[k] = (pigX + hookOffX[k][(phase - 31)]);
        this.chickY[k] = (y + hookOffY[k][(phase - 31)]);
        hasChick[k] = true;
      }
    } else {
      for (int k = 0; k < 4; k++) {
        if ((this.chickX[k] -= 4) < pigX + hookOffX[k][0]) {
          this.chickX[k] = (pigX + hookOffX[k][0]);
        }
        if ((this.chickY[k] += 4) >= y + hookOffY[k][0]) {
          this.chickY[k] = (y + hookOffY[k][0]);
        } else {
          hasChick[k] = true;
        }
      }
    }
    for (int k = 0; k < 4; k++) {
      if (hasChick[k])
      {
        // Flying and walking frames both run 0, 1, 2, 2 over four ticks.
        int frameI = phase & 0x3;
        if (frameI == 3) {
          frameI = 2;
        }
        drawClipped(graphics, this.chickFlyImage, this.chickX[k], this.chickY[k], frameI * 18, 0, 18, 18);
      }
      else
      {
        int frameI = phase & 0x3;
        if (frameI == 3) {
          frameI = 2;
        }
        drawClipped(graphics, this.chickWalkImage, this.chickX[k], this.chickY[k], frameI * 16, 0, 16, 18);
      }
    }
    y = y + 27;
    for (int k = 0; k < 3; k++)
    {
      // Cloud bob: ((frameCount >> 1) + k) & 3 minus 1 gives -1, 0, 1 or 2, and 2 becomes 0, so
      // each cloud moves -1, 0, 1, 0 pixels, each one a step out of phase with the next.
      int bob = ((this.frameCount >> 1) + k & 0x3) - 1;
      if (bob == 2) {
        bob = 0;
      }
      drawImage(graphics, this.titleCloud, (this.screenWidth >> 1) + cloudOffX[k], 
        y + cloudOffY[k] + bob, 20);
    }
    // The prompt shows in 5 of every 8 frames.
    if ((this.frameCount & 0x7) <= 4) {
      drawImage(graphics, this.pressAnyKeyImage, this.screenWidth >> 1, y + 50, 17);
    }
    // The far layer scrolls here because the title does not call updateBackground.
    this.bgScrollX -= 1;
    if (this.bgScrollX <= -427) {
      this.bgScrollX += 427;
    }
    // The logo is drawn last so it covers the rest, centred in the top half at y = (160 - height)
    // / 2.
    graphics.drawImage(this.titleLogo, this.screenWidth / 2, 
      (this.screenHeight / 2 - this.titleLogo.getHeight()) / 2, 17);
  }
  
  /**
   * Paints the menu background, then moves the far layer 1 pixel and the near layer 3 pixels per
   * frame, each wrapped by its repeat width of 427 or 570 so the offsets stay in (-width, 0].
   */
  void updateBackground(Graphics graphics)
  {
    paintBackground(graphics, this.bgIndex);
    this.bgScrollY -= 3;
    if (this.bgScrollY <= -570) {
      this.bgScrollY += 570;
    }
    this.bgScrollX -= 1;
    if (this.bgScrollX <= -427) {
      this.bgScrollX += 427;
    }
  }
  
  /**
   * Sky fill down to horizonY, far tiles, a ground fill from horizonY - 10 down, then near tiles
   * whose row starts 85 pixels above the ground line. Sets 4, 5 and 6 lower their far tiles on
   * tall screens: with horizonY 182, top is 182 - 10 - 125 = 47.
   */
  void paintBackground(Graphics graphics, int index)
  {
    int top = 0;
    if (((index == 4) || (index == 5) || (index == 6)) && (this.horizonY > 135)) {
      top = this.horizonY - 10 - 125;
    }
    graphics.setColor(skyColors[index]);
    graphics.fillRect(0, 0, this.screenWidth, this.horizonY);
    if (index == 4)
    {
      // Set 4 also paints a second colour band over the sky down to top + 94.
      graphics.setColor(16770981);
      graphics.fillRect(0, 0, this.screenWidth, top + 94);
    }
    // Tiles repeat every 427 pixels from the scroll offset, which lies in (-427, 0], so the strip
    // always covers the left edge.
    for (int x = this.bgScrollX; x < this.screenWidth; x += 427) {
      for (int k = 0; k < backTileLayout[index].length; k++) {
        drawImage(graphics, this.backTiles[backTileLayout[index][k]], x + backTileX[index][k], 
          top + backTileY[index][k], 20);
      }
    }
    int pathY = this.horizonY - 10;
    graphics.setColor(groundColors[index]);
    graphics.fillRect(0, pathY, this.screenWidth, this.screenHeight - pathY);
    pathY -= 85;
    for (int x = this.bgScrollY; x < this.screenWidth; x += 570) {
      for (int k = 0; k < frontTileLayout[index].length; k++) {
        drawImage(graphics, this.backTilesFront[frontTileLayout[index][k]], 
          x + frontTileX[index][k], pathY + frontTileY[index][k], 
          20);
      }
    }
  }
  
  /**
   * Draws and moves the four menu chicks. Every (i + 7)th frame a chick's speed changes by one
   * within 1..3, a chick at speed 1 turns with a 1-in-10 chance each frame, and one reaching an
   * edge is clamped and turned around. Walk frames run 0, 1, 2, 1.
   */
  void paintChicks(Graphics graphics)
  {
    for (int i = 0; i < 4; i++)
    {
      // Adding i puts each chick at a different point of the walk cycle.
      int frame = this.frameCount + i & 0x3;
      if (frame == 3) {
        frame = 1;
      }
      drawClipped(graphics, this.chickWalkImage, this.chickX[i], this.chickY[i] + 10, frame * 16, 
        this.chickDir[i] * 18, 16, 18);
      if (this.frameCount % (i + 7) == 0) {
        if (randomInt(2) == 0)
        {
          this.chickSpeed[i] += 1;
          if (this.chickSpeed[i] > 3) {
            this.chickSpeed[i] = 3;
          }
        }
        else
        {
          this.chickSpeed[i] -= 1;
          if (this.chickSpeed[i] < 1) {
            this.chickSpeed[i] = 1;
          }
        }
      }
      if ((this.chickSpeed[i] <= 1) && (randomInt(10) == 0)) {
        this.chickDir[i] = (1 - this.chickDir[i]);
      }
      if (this.chickDir[i] == 0)
      {
        this.chickX[i] += this.chickSpeed[i];
        if (this.chickX[i] > this.screenWidth - 16)
        {
          this.chickX[i] = (this.screenWidth - 16);
          this.chickDir[i] = 1;
        }
      }
      else
      {
        this.chickX[i] -= this.chickSpeed[i];
        if (this.chickX[i] < 0)
        {
          this.chickX[i] = 0;
          this.chickDir[i] = 0;
        }
      }
    }
  }
  
  /**
   * Main menu: seven 20-pixel label strips 23 pixels apart from (panelX + 65, panelY + 19), with
   * the cursor and a picture for the highlighted row; the picture bobs one pixel, switching every
   * four frames.
   */
  void paintMainMenu(Graphics graphics)
  {
    paintMenuFrame(graphics);
    int x = this.panelX + 65;
    int y = this.panelY + 29 - 10;
    drawImage(graphics, this.cursorImage, x + 6, y + this.menuCursor * 23 - 10 + 5, 20);
    for (int k = 0; k < 7; k++) {
      drawClipped(graphics, this.menuMain, x, y + k * 23 + 5, 0, k * 20, 85, 20);
    }
    paintSlot(graphics, this.menuCursor, x - 50, 
      y + this.menuCursor * 23 - 19 + ((this.frameCount & 0x7) > 3 ? 0 : 1) + 15, false, false);
    if (this.menuCursor == 3) {
      // An extra logo at a fixed screen position while row 3 is highlighted.
      graphics.drawImage(this.moreLogo, 108, 158, 0);
    }
    paintButtons(graphics, 0, 1, 0);
  }
  
  /**
   * Play menu: label strips start 17 pixels lower, and the highlighted row shows picture slot 6 +
   * worldMenuCursor.
   */
  void paintPlayMenu(Graphics graphics)
  {
    paintMenuFrame(graphics);
    int x = this.panelX + 65;
    int y = this.panelY + 52;
    drawImage(graphics, this.cursorImage, x + 6, y + this.worldMenuCursor * 23 - 10 + 17, 20);
    for (int k = 0; k < 4; k++) {
      drawClipped(graphics, this.menuPlay, x, y + k * 23 + 17, 0, k * 20, 85, 20);
    }
    paintSlot(graphics, this.worldMenuCursor + 6, x - 50, 
      y + this.worldMenuCursor * 23 - 19 + ((this.frameCount & 0x7) > 3 ? 0 : 1) + 17, false, false);
    paintButtons(graphics, 0, 1, 1);
  }
  
  /**
   * Draws left and right arrows under the panel; when value2 is positive it also shows value and
   * value2 as digits around a separator, value ending at panelX + 82 and value2 at panelX + 104,
   * as for page 2 of 3.
   */
  void paintCounter(Graphics graphics, int value, int value2)
  {
    drawClipped(graphics, this.arrowImage, this.panelX + 44, this.panelY + 170 + 30, 18, 2, 18, 13);
    drawClipped(graphics, this.arrowImage, this.panelX + 114, this.panelY + 170 + 30, 0, 2, 18, 13);
    if (value2 <= 0) {
      return;
    }
    drawNumberRight(graphics, this.numScoreImage, value, this.panelX + 82, this.panelY + 
      171 + 30);
    drawClipped(graphics, this.signImage, this.panelX + 84, this.panelY + 171 + 30, 18, 0, 8, 11);
    drawNumberRight(graphics, this.numScoreImage, value2, this.panelX + 104, this.panelY + 
      171 + 30);
  }
  
  /**
   * Draws soft-key icons from 37 by 26 frames of keyIconImage along the panel bottom: left 1 uses
   * the frame at x 148 and left 2 the one at 185, mid 1 the first frame and right 1 the second; 0
   * draws nothing.
   */
  void paintButtons(Graphics graphics, int left, int mid, int right)
  {
    if (left == 1) {
      drawClipped(graphics, this.keyIconImage, this.panelX + 5, this.panelY + 195, 148, 0, 37, 26);
    } else if (left == 2) {
      drawClipped(graphics, this.keyIconImage, this.panelX + 5, this.panelY + 195, 185, 0, 37, 26);
    }
    if (mid == 1) {
      drawClipped(graphics, this.keyIconImage, this.panelX + 70, this.panelY + 195, 0, 0, 37, 26);
    }
    if (right == 1) {
      drawClipped(graphics, this.keyIconImage, this.panelX + 135, this.panelY + 195, 37, 0, 37, 26);
    }
  }
  
  /**
   * Map screen: loads its images on first use with keys blocked, draws the world name, the icons
   * of every reachable world and the walking pig at currentWorld.
   */
  void paintWorldMap(Graphics graphics)
  {
    this.loadingBusy = true;
    if (this.worldMapImage == null) {
      this.worldMapImage = loadImage("/world_map.png");
    }
    if (this.fontWorld == null) {
      this.fontWorld = loadImage("/font_world.png");
    }
    if (this.pigWalkImage == null) {
      this.pigWalkImage = loadImage("/pig_walk.png");
    }
    this.loadingBusy = false;
    paintMenuFrame(graphics);
    paintButtons(graphics, 0, 1, 1);
    drawImage(graphics, this.backWordImage, this.panelX + 43, this.panelY + 10, 20);
    // fontWorld holds one 73 by 19 name per world, in world order.
    drawClipped(graphics, this.fontWorld, this.panelX + 51, this.panelY + 13, this.currentWorld * 73, 0, 73, 19);
    int mapX = this.panelX + 12;
    int mapY = this.panelY + 26;
    drawImage(graphics, this.worldMapImage, mapX, mapY, 20);
    for (int i = 0; i <= (this.unlockedWorld > 8 ? 8 : this.unlockedWorld); i++)
    {
      if (this.worldImages[i] == null) {
        this.worldImages[i] = loadImage("world_" + i + ".png");
      }
      drawImage(graphics, this.worldImages[i], mapX + worldIconX[i], mapY + worldIconY[i], 20);
    }
    int pigFrameX = GameLevel.walkFrames[(this.frameCount & 0x7)] * 25;
    // Worlds 3, 4 and 5, the middle row of the map, take the pig frame from the second 31-pixel
    // row of the sprite.
    int pigFrameY = this.currentWorld >= 3 ? (this.currentWorld <= 5 ? 31 : 0) : 0;
    drawClipped(graphics, this.pigWalkImage, mapX + worldPigX[this.currentWorld], 
      mapY + worldPigY[this.currentWorld], pigFrameX, pigFrameY, 25, 31);
  }
  
  /**
   * Stage grid: loads its images lazily, grants the world reward when every normal stage has rank
   * 5, then draws each normal stage open or locked with its rank, the hidden slot 11 by
   * stageUnlocked, and the pig above currentStage.
   */
  void paintStageSelect(Graphics graphics)
  {
    int state = 0;
    this.loadingBusy = true;
    if (this.worldImages[this.currentWorld] == null) {
      this.worldImages[this.currentWorld] = 
        loadImage("world_" + this.currentWorld + ".png");
    }
    if (this.levelImage == null) {
      this.levelImage = loadImage("/level.png");
    }
    if (this.rankSmallImage == null) {
      this.rankSmallImage = loadImage("/rank_small.png");
    }
    if (this.fontWorld == null) {
      this.fontWorld = loadImage("/font_world.png");
    }
    if (this.pigWalkImage == null) {
      this.pigWalkImage = loadImage("/pig_walk.png");
    }
    this.loadingBusy = false;
    paintMenuFrame(graphics);
    paintButtons(graphics, 0, 1, 1);
    drawImage(graphics, this.worldImages[this.currentWorld], this.panelX + 43, this.panelY + 30, 3);
    
    drawImage(graphics, this.backWordImage, this.panelX + 72, this.panelY + 20, 20);
    drawClipped(graphics, this.fontWorld, this.panelX + 80, this.panelY + 23, this.currentWorld * 73, 0, 73, 19);
    // state 1 is an earlier world with everything open, 0 the frontier open up to clearedCount, -1
    // a world beyond it with everything locked.
    if (this.currentWorld < this.unlockedWorld) {
      state = 1;
    } else if (this.currentWorld == this.unlockedWorld) {
      state = 0;
    } else {
      state = -1;
    }
    // Rank 5 on every stage of the world grants that world's reward item once
    if (this.worldRewarded[this.currentWorld] == 0)
    {
      boolean allPerfect = true;
      for (int k = 0; k <= stageCounts[this.currentWorld] - 1; k++) {
        if (this.stageStars[(this.currentWorld * 12 + k)] != 5)
        {
          allPerfect = false;
          break;
        }
      }
      // The grant happens while painting. The item goes to the first free slot with 30 uses, and
      // the worldRewarded flag set beside it stops a repeat.
      if (allPerfect)
      {
        sortItems();
        this.itemIds[this.ownedCount] = ((byte)worldRewardItems[this.currentWorld]);
        this.itemUses[this.ownedCount] = 30;
        this.worldRewarded[this.currentWorld] = 1;
        this.dialogKind = 2005;
        saveGame();
      }
    }
    for (int s = 0; s <= stageCounts[this.currentWorld] - 1; s++)
    {
      // In the frontier world the first stage past clearedCount turns the rest of the loop to
      // locked. Example: clearedCount 2 draws slots 0..2 open and 3 onward locked.
      if ((state == 0) && (s > this.clearedCount)) {
        state = -1;
      }
      int slotX;
      if (state >= 0)
      {
        drawClipped(graphics, this.levelImage, this.panelX + stageSlotX[s], this.panelY + stageSlotY[s], 0, 0, 29, 35);
        if (this.stageStars[(this.currentWorld * 12 + s)] != 0) {
          // Rank r picks frame 5 - r of the 17-pixel rank strip, so rank 5 is the first frame;
          // rank 0 draws nothing.
          drawClipped(graphics, this.rankSmallImage, this.panelX + stageSlotX[s] + 6, 
            this.panelY + stageSlotY[s] + 4, 
            (5 - this.stageStars[(this.currentWorld * 12 + s)]) * 17, 
            0, 17, 17);
        }
      }
      else
      {
        drawClipped(graphics, this.levelImage, this.panelX + stageSlotX[s], this.panelY + stageSlotY[s], 29, 0, 29, 35);
      }
      slotX = this.panelX + stageSlotX[s] + 20;
      // Stages 10 and 11 have two digits, so their right edge moves 3 pixels further right.
      if (s >= 9) {
        slotX += 3;
      }
      drawNumberRight(graphics, this.numScoreImage, s + 1, slotX, this.panelY + stageSlotY[s] + 23);
    }
    if (this.stageUnlocked[this.currentWorld] == 1)
    {
      drawClipped(graphics, this.levelImage, this.panelX + stageSlotX[11], this.panelY + stageSlotY[11], 0, 0, 29, 35);
      if (this.stageStars[(this.currentWorld * 12 + 11)] != 0) {
        drawClipped(graphics, this.rankSmallImage, this.panelX + stageSlotX[11] + 6, 
          this.panelY + stageSlotY[11] + 4, 
          (5 - this.stageStars[(this.currentWorld * 12 + 11)]) * 17, 
          0, 17, 17);
      }
    }
    else
    {
      drawClipped(graphics, this.levelImage, this.panelX + stageSlotX[11], this.panelY + stageSlotY[11], 29, 0, 29, 35);
    }
    drawClipped(graphics, this.signImage, this.panelX + stageSlotX[11] + 10, this.panelY + stageSlotY[11] + 22, 36, 0, 9, 12);
    int pigFrameX = GameLevel.walkFrames[(this.frameCount & 0x7)] * 25;
    drawClipped(graphics, this.pigWalkImage, this.panelX + stageSlotX[this.currentStage] + 2, 
      this.panelY + stageSlotY[this.currentStage] - 11, pigFrameX, 0, 25, 31);
  }
  
  /**
   * Challenge grid: four picture slots (frames 10..13 of menuPicture, unowned ones shown with the
   * locked frame), the label of the selected slot, and its best score and combo under a 160-pixel
   * score bar starting at x (240 - 160) / 2 = 40.
   */
  void paintChallengeMenu(Graphics graphics)
  {
    if (this.menuMiniImage == null) {
      this.menuMiniImage = loadImage("/menu_mini.png");
    }
    if (this.fontScore == null) {
      this.fontScore = loadImage("/font_score.png");
    }
    if (this.fontCombo == null) {
      this.fontCombo = loadImage("/font_combo.png");
    }
    paintPlateVertical(graphics, this.panelY, panelHeight);
    drawImage(graphics, this.menuFruit, this.panelX + 17, this.panelY + 8, 20);
    paintButtons(graphics, 0, 1, 1);
    for (int i = 0; i < 4; i++)
    {
      // Slots 1 and 3 sit in the right column at panelX + 105, slots 2 and 3 in the bottom row at
      // panelY + 81.
      int slotX = (i != 0) && (i != 2) ? this.panelX + 105 : this.panelX + 30;
      int slotY = (i != 0) && (i != 1) ? this.panelY + 81 : this.panelY + 28;
      paintSlot(graphics, i + 10, slotX, slotY, this.challengeSlot == i, this.challengeOwned[i] == 0);
      drawClipped(graphics, this.menuMain, slotX - 12, slotY + 5, 0, i * 20 + 2, 14, 14);
    }
    int scoreSlot = this.challengeSlot + 1;
    drawImage(graphics, this.backWordImage, this.panelX + 43, this.panelY + 133, 20);
    drawClipped(graphics, this.menuMiniImage, this.panelX + 57, this.panelY + 135, 0, 
      scoreSlot * 19, 70, 19);
    paintScoreBar(graphics, this.screenWidth - 160 >> 1, this.panelY + 155, 160);
    drawClipped(graphics, this.fontScore, this.panelX + 15, this.panelY + 157, 0, 0, 57, 15);
    // Shows the best score and combo for challengeSlot + 1, matching the 19-pixel label row drawn above.
    drawNumberRight(graphics, this.numScoreImage, this.bestScores[scoreSlot], 
      this.panelX + panelWidth - 12, this.panelY + 159);
    drawClipped(graphics, this.fontCombo, this.panelX + 10, this.panelY + 175, 0, 0, 57, 15);
    drawNumberLeft(graphics, this.numPointImage, this.bestCombos[scoreSlot], this.panelX + 60, 
      this.panelY + 174);
  }
  
  /**
   * Item shop screens by shopState, with images loaded on first use. Catalogue pages show six rows
   * from shopCursor / 6 * 6 with the cursor row highlighted, and the inventory shows four slots
   * from shopCursor / 4 * 4.
   */
  void paintShop(Graphics graphics)
  {
    if (this.itemShopImage == null) {
      this.itemShopImage = loadImage("/item_shop.png");
    }
    if (this.fontItem == null) {
      this.fontItem = loadImage("/font_item.png");
    }
    if (this.equipImage == null) {
      this.equipImage = loadImage("/equip.png");
    }
    paintMenuFrame(graphics);
    if (this.shopState >= 4) {
      drawImage(graphics, this.fontItem, this.panelX + 54, this.panelY + 17, 20);
    }
    int rowY;
    if (this.shopState == 0)
    {
      // Example: cursor 8 starts the page at item 6, highlights row 2 (8 % 6) and the counter
      // reads page 2 of 3.
      int first = this.shopCursor / 6 * 6;
      rowY = this.panelY + 41 - 10;
      for (int r = 0; r < 6; r++)
      {
        if (this.shopCursor % 6 == r) {
          drawClipped(graphics, this.itemShopImage, this.panelX + 8, rowY, 0, 19, 154, 19);
        } else {
          drawClipped(graphics, this.itemShopImage, this.panelX + 8, rowY, 0, 0, 154, 19);
        }
        graphics.setColor(0);
        TextRenderer.drawText(graphics, itemNames[first], this.panelX + 44 - 17, rowY - 2 + 2);
        TextRenderer.drawText(graphics, itemPriceLabels[first], this.panelX + 116 - 6, rowY - 3 + 2);
        first++;
        rowY += 19;
      }
      drawClipped(graphics, this.itemShopImage, this.panelX + 11, this.panelY + 141 + 6, 0, 38, 
        154, 22);
      StringBuffer buffer2 = new StringBuffer().append(this.gold).append("");
      graphics.setColor(0);
      TextRenderer.drawText(graphics, buffer2.toString(), this.panelX + 92, this.panelY + 
        147 - 3 + 6);
      paintCounter(graphics, this.shopCursor / 6 + 1, 3);
      paintButtons(graphics, 1, 0, 1);
    }
    else if (this.shopState == 1)
    {
      paintPlateVertical(graphics, this.panelY + 34, 106);
      // Name without its three leading spaces, followed directly by the padded price.
      StringBuffer buffer = 
        new StringBuffer(itemNames[this.shopCursor]).delete(0, 3).append(itemPriceLabels[this.shopCursor]);
      graphics.setColor(0);
      TextRenderer.drawText(graphics, buffer.toString(), this.panelX + 35, this.panelY + 
        50 - 1 - 2);
      TextRenderer.drawText(graphics, itemEffects[this.shopCursor], this.panelX + 35, this.panelY + 65);
      TextRenderer.drawText(graphics, "限制 - 30回", this.panelX + 35, this.panelY + 80 + 2);
      paintYesNo(graphics, this.panelY + 105, this.shopConfirm);
      drawClipped(graphics, this.itemShopImage, this.panelX + 11, this.panelY + 141 + 6, 0, 38, 
        154, 22);
      StringBuffer buffer1 = new StringBuffer().append(this.gold);
      graphics.setColor(0);
      TextRenderer.drawText(graphics, buffer1.toString(), this.panelX + 92, this.panelY + 
        147 - 3 + 6);
      paintButtons(graphics, 0, 1, 1);
    }
    else if (this.shopState == 2)
    {
      paintPlateVertical(graphics, this.panelY + 34, 106);
      StringBuffer buffer = new StringBuffer("购买完成");
      graphics.setColor(0);
      TextRenderer.drawText(graphics, buffer.toString(), 
        120 - FontRenderer.getInstance().stringWidth(buffer.toString()) / 2, 
        this.panelY + 55 - 10);
      TextRenderer.drawText(graphics, "按*键显示", this.panelX + 10, this.panelY + 71 - 10 + 2);
      TextRenderer.drawText(graphics, "装备信息.", this.panelX + 10, this.panelY + 87 - 10 + 4);
      TextRenderer.drawText(graphics, "剩余次数.", this.panelX + 10, this.panelY + 103 - 10 + 6);
      
      drawClipped(graphics, this.itemShopImage, this.panelX + 11, this.panelY + 141, 0, 38, 154, 
        22);
      TextRenderer.drawText(graphics, new StringBuffer().append(this.gold).toString(), 
        this.panelX + 92, this.panelY + 147);
      paintButtons(graphics, 0, 1, 0);
    }
    else if (this.shopState == 3)
    {
      paintPlateVertical(graphics, this.panelY + 34, 106);
      graphics.setColor(0);
      TextRenderer.drawText(graphics, "点数不足", this.panelX + 35, this.panelY + 65);
      
      drawClipped(graphics, this.itemShopImage, this.panelX + 11, this.panelY + 141, 0, 38, 154, 
        22);
      TextRenderer.drawText(graphics, new StringBuffer().append(this.gold).toString(), 
        this.panelX + 92, this.panelY + 147);
      paintButtons(graphics, 0, 1, 0);
    }
    else if (this.shopState == 4)
    {
      int first = this.shopCursor / 4 * 4;
      rowY = this.panelY + 41 - 10;
      for (int r = 0; r < 4; r++)
      {
        if (this.shopCursor % 4 == r) {
          drawClipped(graphics, this.itemShopImage, this.panelX + 8, rowY, 0, 19, 154, 19);
        } else {
          drawClipped(graphics, this.itemShopImage, this.panelX + 8, rowY, 0, 0, 154, 19);
        }
        graphics.setColor(0);
        // Used slots are packed at the front by sortItems, so only the owned items on this page
        // get a name row.
        if ((this.itemIds[first] >= 0) && (this.itemUses[first] > 0))
        {
          TextRenderer.drawText(graphics, itemNames[this.itemIds[first]], this.panelX + 44, 
            rowY + 2);
          if (first == this.selectedItem) {
            drawImage(graphics, this.equipImage, this.panelX + 140, rowY + 2 + 2, 20);
          }
          first++;
        }
        rowY += 19;
      }
      // Effect and remaining uses of the item under the cursor, looked up through that slot's id.
      if (this.ownedCount > 0)
      {
        graphics.setColor(0);
        TextRenderer.drawText(graphics, itemEffects[this.itemIds[this.shopCursor]], 
          this.panelX + 35, this.panelY + 112);
        TextRenderer.drawText(graphics, new StringBuffer().append("剩余次数-").append(this.itemUses[this.shopCursor]).append("")
          .toString(), 
          this.panelX + 35, this.panelY + 128 + 2);
      }
      if (this.ownedCount > 4) {
        paintCounter(graphics, 0, 0);
      }
      paintButtons(graphics, 2, 1, 1);
    }
    else if (this.shopState == 5)
    {
      paintPlateVertical(graphics, this.panelY + 34, 131);
      graphics.setColor(0);
      TextRenderer.drawText(graphics, "已购买物品", this.panelX + 20, this.panelY + 55 - 5);
      TextRenderer.drawText(graphics, "按*键显示", this.panelX + 20, this.panelY + 71 + 3 - 5);
      TextRenderer.drawText(graphics, "装备信息.", this.panelX + 20, this.panelY + 87 + 6 - 5);
      TextRenderer.drawText(graphics, "继续购买?", this.panelX + 20, this.panelY + 103 + 9 - 5);
      paintYesNo(graphics, this.panelY + 130, this.shopConfirm);
      paintButtons(graphics, 0, 1, 0);
    }
  }
  
  /**
   * Point shop screens by mainTab and dialogState, matching the steps of handleInputKey; a chick
   * or pig head blinks beside the text except while a worker job is waiting.
   */
  void paintPointShop(Graphics graphics)
  {
    if (this.pointShopImage == null) {
      this.pointShopImage = loadImage("/point_shop.png");
    }
    if (this.chickHeadImage == null) {
      this.chickHeadImage = loadImage("/chick_head_0.png");
    }
    if (this.pigHeadImage == null) {
      this.pigHeadImage = loadImage("/pig_head_0.png");
    }
    paintMenuFrame(graphics);
    drawImage(graphics, this.backWordImage, this.panelX + 40, this.panelY + 10, 20);
    drawClipped(graphics, this.menuPlay, this.panelX + 62, this.panelY + 14, 16, 61, 46, 16);
    if (this.dialogState == 0)
    {
      // Row menu: cursor and three 20-pixel labels 35 pixels apart.
      drawImage(graphics, this.cursorImage, this.panelX + 50, this.panelY + 35 + this.mainTab * 35, 20);
      for (int i = 0; i < 3; i++) {
        drawClipped(graphics, this.pointShopImage, this.panelX + 46, this.panelY + 45 + i * 35, 
          0, i * 20, 83, 20);
      }
      paintButtons(graphics, 0, 1, 1);
    }
    else if (this.mainTab == 0)
    {
      // While job 1 waits in state 7 the head is hidden and the waiting animation is drawn
      // instead.
      if (this.dialogState != 7) {
        if ((this.frameCount & 0x7) > 3) {
          drawClipped(graphics, this.chickHeadImage, this.panelX + 16, this.panelY + 30, 0, 0, 50, 42);
        } else {
          drawClipped(graphics, this.chickHeadImage, this.panelX + 16, this.panelY + 30, 50, 0, 50, 42);
        }
      }
      if (this.dialogState == 1)
      {
        graphics.setColor(0);
        TextRenderer.drawText(graphics, "现在的分数", this.panelX + 40, this.panelY + 74);
        TextRenderer.drawText(graphics, new StringBuffer().append(this.gold).append("是").toString(), this.panelX + 
          40, this.panelY + 90);
        TextRenderer.drawText(graphics, "\u6025\u62f1 \u7a8d\u77eb\u6446\u56bc\u806a\u9cd6??", this.panelX + 40, this.panelY + 
          106);
        paintYesNo(graphics, this.panelY + 140, this.dialogCursor);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 2)
      {
        graphics.setColor(0);
        TextRenderer.drawText(graphics, "\u6025\u62f1\u7a8d\u89d2 \u7ed2\u63aa\u8fc4\u9505\u9f8b\u752b", this.panelX + 40, this.panelY + 74);
        TextRenderer.drawText(graphics, "\u6d9d\u4eff\u79e6 \u6797\u6280\u5938.", this.panelX + 40, this.panelY + 90);
        // Typed digits are drawn 6 pixels apart, with an underscore marking the next position
        // until all 11 are used.
        int idx = 0;
        int charX = this.panelX + 40;
        while (idx < this.inputLength)
        {
          TextRenderer.drawChar(graphics, (char)this.inputBuf[idx], charX, this.panelY + 120);
          idx++;charX += 6;
        }
        if (this.inputLength < 11) {
          TextRenderer.drawChar(graphics, '_', charX, this.panelY + 120);
        }
        drawClipped(graphics, this.arrowImage, this.panelX + 44, this.panelY + 170, 18, 2, 18, 13);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 3)
      {
        TextRenderer.drawText(graphics, "\u808b\u7ed9\u7b49 \u5088\u62f3\u9505\u9f8b \u6d9d\u806a\u4fc3.", this.panelX + 40, this.panelY + 74);
        TextRenderer.drawText(graphics, "\u4fc3\u77eb \u6d9d\u4eff\u79e6 \u6797\u6280\u5938..", this.panelX + 40, this.panelY + 90);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 4)
      {
        TextRenderer.drawText(graphics, "\u6025\u62f1\u7a8d\u89d2 \u5668\u7262\u98d8\u752b", this.panelX + 40, this.panelY + 74);
        TextRenderer.drawText(graphics, "\u6d9d\u4eff\u79e6 \u6797\u6280\u5938.", this.panelX + 40, this.panelY + 90);
        TextRenderer.drawText(graphics, new StringBuffer().append(this.inputValue).append("_").toString(), 
          this.panelX + 40, this.panelY + 120);
        drawClipped(graphics, this.arrowImage, this.panelX + 44, this.panelY + 170, 18, 2, 18, 13);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 5)
      {
        TextRenderer.drawText(graphics, "\u5668\u7262\u98d8\u554a \u845b\u78ca\u800c\u806a\u4fc3.", this.panelX + 40, this.panelY + 74);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 6)
      {
        TextRenderer.drawText(graphics, "\u5668\u7262\u98d8\u752b \u6025\u62f1\u7a8d\u89d2\u952d", this.panelX + 40, this.panelY + 74);
        TextRenderer.drawText(graphics, "\u70f9\u62f3\u4e30\u554a \u4f55\u82de \u9093\u806a\u4fc3.", this.panelX + 40, this.panelY + 90);
        TextRenderer.drawText(graphics, "\u62cc\u52a0\u7a8d\u77eb\u6446\u56bc\u806a\u9cd6?", this.panelX + 40, this.panelY + 106);
        paintYesNo(graphics, this.panelY + 140, this.dialogCursor);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 7)
      {
        TextRenderer.drawText(graphics, "\u5319\u98d8\u51b5\u519c \u7acb\u52a0\u541d", this.panelX + 40, this.panelY + 40);
        // Waiting animation: loadingFrame + 1 chicks 20 pixels apart, growing to seven and
        // starting again at one.
        int idx = 0;
        int dotX = this.panelX + 20;
        while (idx <= this.loadingFrame)
        {
          drawClipped(graphics, this.chickWalkImage, dotX, this.panelY + 70, 32, 0, 16, 18);
          
          idx++;dotX += 20;
        }
        this.loadingFrame += 1;
        if (this.loadingFrame >= 7) {
          this.loadingFrame = 0;
        }
        paintButtons(graphics, 0, 0, 1);
      }
      else if (this.dialogState == 8)
      {
        TextRenderer.drawText(graphics, "\u6025\u62f1 \u7a8d\u770b\u56bc\u806a\u4fc3.", this.panelX + 40, this.panelY + 74);
        paintButtons(graphics, 0, 1, 0);
      }
      else if (this.dialogState == 9)
      {
        TextRenderer.drawText(graphics, "\u6025\u62f1\u7a8d\u6241\u4fca \u89d2\u83e9 \u7a8d\u770b\u56bc\u806a\u4fc3.", this.panelX + 40, 
          this.panelY + 74);
        paintButtons(graphics, 0, 1, 0);
      }
    }
    else if (this.mainTab == 1)
    {
      if (this.dialogState != 2)
      {
        if ((this.frameCount & 0x7) > 3) {
          drawClipped(graphics, this.pigHeadImage, this.panelX + 16, this.panelY + 30, 0, 0, 56, 43);
        } else {
          drawClipped(graphics, this.pigHeadImage, this.panelX + 16, this.panelY + 30, 56, 0, 56, 43);
        }
      }
      if (this.dialogState == 1)
      {
        TextRenderer.drawText(graphics, "\u6025\u62f1 \u72ac\u7262\u9611 \u7a8d\u7ef0 \u60bc\u6551", this.panelX + 40, this.panelY + 74);
        TextRenderer.drawText(graphics, "\u70f9\u62f3\u4e30\u554a \u4f55\u82de \u9093\u806a\u4fc3.", this.panelX + 40, this.panelY + 90);
        TextRenderer.drawText(graphics, "\u62cc\u52a0\u7a8d\u77eb\u6446\u56bc\u806a\u9cd6?", this.panelX + 40, 
          this.panelY + 106);
        paintYesNo(graphics, this.panelY + 140, this.dialogCursor);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 2)
      {
        TextRenderer.drawText(graphics, "\u5319\u98d8\u51b5\u519c \u7acb\u52a0\u541d", this.panelX + 40, this.panelY + 40);
        int idx = 0;
        int dotX = this.panelX + 20;
        while (idx <= this.loadingFrame)
        {
          drawClipped(graphics, this.chickWalkImage, dotX, this.panelY + 70, 32, 0, 16, 18);
          
          idx++;dotX += 20;
        }
        this.loadingFrame += 1;
        if (this.loadingFrame >= 7) {
          this.loadingFrame = 0;
        }
        paintButtons(graphics, 0, 0, 1);
      }
      else if (this.dialogState == 3)
      {
        TextRenderer.drawText(graphics, new StringBuffer().append(this.inputValue).append(" \u72fc").toString(), 
          this.panelX + 40, this.panelY + 74);
        TextRenderer.drawText(graphics, "\u6025\u62f1\u635e \u6863\u9992\u6c81\u56bc\u806a\u4fc3.", this.panelX + 40, this.panelY + 90);
        TextRenderer.drawText(graphics, "\u6025\u62f1\u9611 \u7f50\u9611\u9cd6\u5938?", this.panelX + 40, this.panelY + 106);
        paintYesNo(graphics, this.panelY + 140, this.dialogCursor);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 4)
      {
        TextRenderer.drawText(graphics, "总分", this.panelX + 40, this.panelY + 74);
        TextRenderer.drawText(graphics, new StringBuffer().append(this.gold).append("是").toString(), this.panelX + 40, 
          this.panelY + 90);
        paintButtons(graphics, 0, 1, 0);
      }
      else if (this.dialogState == 5)
      {
        TextRenderer.drawText(graphics, "\u6863\u9992\u8304 \u6025\u62f1\u635e \u7edd\u56bc\u806a\u4fc3.", this.panelX + 40, this.panelY + 74);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 6)
      {
        TextRenderer.drawText(graphics, "\u6025\u62f1\u7f50\u6241\u4fca \u89d2\u83e9 \u7a8d\u770b\u56bc\u806a\u4fc3.", this.panelX + 40, 
          this.panelY + 74);
        paintButtons(graphics, 0, 1, 0);
      }
    }
    else if (this.mainTab == 2)
    {
      if (this.dialogState != 4) {
        if ((this.frameCount & 0x7) > 3) {
          drawClipped(graphics, this.chickHeadImage, this.panelX + 16, this.panelY + 30, 0, 0, 50, 42);
        } else {
          drawClipped(graphics, this.chickHeadImage, this.panelX + 16, this.panelY + 30, 50, 0, 50, 42);
        }
      }
      if (this.dialogState == 1)
      {
        // Bonus choice: the scoreBonuses entry is drawn as digits, the matching bonusAmounts value
        // in brackets below, between two arrows.
        String valueStr = new StringBuffer("(").append(bonusAmounts[this.inputValue]).append("\u76d4)").toString();
        TextRenderer.drawText(graphics, "\u6cc5\u7281 \u710a\u8721 \u5668\u7262\u98d8\u7ef0", this.panelX + 40, this.panelY + 74);
        TextRenderer.drawText(graphics, new StringBuffer().append(this.gold).append(" \u6d9d\u806a\u4fc3.").toString(), this.panelX + 
          40, this.panelY + 90);
        TextRenderer.drawText(graphics, "\u5907\u6982\u4e14 \u5668\u7262\u98d8\u752b \u6025\u7436\u7a8d\u6280\u5938.", this.panelX + 40, 
          this.panelY + 106);
        drawNumberRight(graphics, this.numScoreImage, scoreBonuses[this.inputValue], 
          this.panelX + 100, this.panelY + 126);
        
        drawClipped(graphics, this.signImage, this.panelX + 104, this.panelY + 126, 26, 0, 10, 11);
        
        TextRenderer.drawText(graphics, valueStr, this.panelX + 62, this.panelY + 
          126 + 14);
        drawClipped(graphics, this.arrowImage, this.panelX + 36, this.panelY + 135, 18, 2, 18, 13);
        drawClipped(graphics, this.arrowImage, this.panelX + 122, this.panelY + 135, 0, 2, 18, 13);
        
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 2)
      {
        TextRenderer.drawText(graphics, new StringBuffer().append(scoreBonuses[this.inputValue]).append("\u752b \u5907\u6982\u7a8d\u59a8\u6401")
          .toString(), this.panelX + 40, 
          this.panelY + 74);
        TextRenderer.drawText(graphics, 
          new StringBuffer().append(bonusAmounts[this.inputValue]).append("\u76d4\u635e \u5960\u806a\u4fc3.").toString(), 
          this.panelX + 40, this.panelY + 90);
        TextRenderer.drawText(graphics, "\u5907\u6982\u7a8d\u77eb\u6446\u56bc\u806a\u9cd6?", this.panelX + 40, this.panelY + 106);
        paintYesNo(graphics, this.panelY + 140, this.dialogCursor);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 3)
      {
        TextRenderer.drawText(graphics, "\u5668\u7262\u98d8\u752b \u5907\u6982\u7a8d\u7ef0 \u60bc\u6551", this.panelX + 
          40, this.panelY + 74);
        TextRenderer.drawText(graphics, "\u70f9\u62f3\u4e30\u554a \u4f55\u82de \u9093\u806a\u4fc3.", this.panelX + 40, this.panelY + 90);
        TextRenderer.drawText(graphics, "\u62cc\u52a0\u7a8d\u77eb\u6446\u56bc\u806a\u9cd6?", this.panelX + 40, this.panelY + 106);
        paintYesNo(graphics, this.panelY + 140, this.dialogCursor);
        paintButtons(graphics, 0, 1, 1);
      }
      else if (this.dialogState == 4)
      {
        TextRenderer.drawText(graphics, "\u5319\u98d8\u51b5\u519c \u7acb\u52a0\u541d", this.panelX + 40, this.panelY + 40);
        int idx = 0;
        int dotX = this.panelX + 20;
        while (idx <= this.loadingFrame)
        {
          drawClipped(graphics, this.chickWalkImage, dotX, this.panelY + 70, 32, 0, 16, 18);
          
          idx++;dotX += 20;
        }
        this.loadingFrame += 1;
        if (this.loadingFrame >= 7) {
          this.loadingFrame = 0;
        }
        paintButtons(graphics, 0, 0, 1);
      }
      else if (this.dialogState == 5)
      {
        TextRenderer.drawText(graphics, "分数", this.panelX + 40, this.panelY + 74);
        TextRenderer.drawText(graphics, new StringBuffer().append(this.gold).append("是").toString(), this.panelX + 
          40, this.panelY + 90);
        paintButtons(graphics, 0, 1, 0);
      }
      else if (this.dialogState == 6)
      {
        TextRenderer.drawText(graphics, "\u5907\u6982\u4fca \u89d2\u83e9\u7a8d\u770b\u56bc\u806a\u4fc3.", this.panelX + 40, 
          this.panelY + 74);
        TextRenderer.drawText(graphics, "\u4fc3\u77eb \u77eb\u6863\u79e6 \u6797\u7ede\u77eb\u5938.", this.panelX + 40, 
          this.panelY + 90);
        paintButtons(graphics, 0, 1, 0);
      }
      else if (this.dialogState == 7)
      {
        TextRenderer.drawText(graphics, "\u5907\u6982\u4fca \u89d2\u83e9\u7a8d\u770b\u56bc\u806a\u4fc3.", this.panelX + 
          40, this.panelY + 74);
        TextRenderer.drawText(graphics, "\u5907\u6982\u8304\u6863\u752b", this.panelX + 40, this.panelY + 90);
        TextRenderer.drawText(graphics, "\u6aac\u82de\u7a8d\u7ee7\u56bc\u806a\u4fc3.", this.panelX + 40, this.panelY + 
          106);
        paintButtons(graphics, 0, 1, 0);
      }
      else if (this.dialogState == 8)
      {
        TextRenderer.drawText(graphics, "\u7262\u5218 \u89d2\u83e9", this.panelX + 40, this.panelY + 74);
      }
      else if (this.dialogState == 9)
      {
        TextRenderer.drawText(graphics, "\u7262\u5218 \u89d2\u83e9", this.panelX + 40, this.panelY + 74);
      }
    }
  }
  
  /**
   * Help screens, also drawn from inside a level with inLevel = true, where nothing is loaded here
   * and the level's menu title image is used. Tab pages are fixed text lines with paintCounter
   * showing page n of the tab's count.
   */
  void paintHelp(Graphics graphics, boolean inLevel)
  {
    int tabCount = 4;
    if (!inLevel)
    {
      if (this.menuExplainImage == null) {
        this.menuExplainImage = loadImage("/menu_explain.png");
      }
      // All eleven icons load together whenever entry 0 is missing, with entry 9 coming from
      // life.png.
      if (this.itemIcons[0] == null) {
        for (int k = 0; k < 11; k++) {
          if (k == 9) {
            this.itemIcons[k] = loadImage("/life.png");
          } else {
            this.itemIcons[k] = loadImage("/item_" + k + ".png");
          }
        }
      }
    }
    paintMenuFrame(graphics);
    if (this.helpState == 0)
    {
      if (inLevel)
      {
        drawClipped(graphics, this.level.menuTitleImage, this.panelX + 54, this.panelY + 18, 16, 19, 67, 18);
      }
      drawImage(graphics, this.cursorImage, this.panelX + 52, this.panelY + 34 + this.helpTab * 22 + 20, 
        20);
      for (int k = 0; k < tabCount; k++) {
        drawClipped(graphics, this.menuExplainImage, this.panelX + 38, this.panelY + 48 + k * 22 + 20, 0, 
          k * 18, 93, 18);
      }
      paintButtons(graphics, 0, 1, 1);
    }
    else if (this.helpState == 1)
    {
      graphics.setColor(0);
      if (this.helpTab == 0)
      {
        if (this.helpPage == 0)
        {
          TextRenderer.drawText(graphics, "一头猪和四只小鸡", this.panelX + 12, this.panelY + 44);
          TextRenderer.drawText(graphics, "共同冒险的动作游", this.panelX + 12, this.panelY + 62);
          TextRenderer.drawText(graphics, "戏.小鸡可以变化,", this.panelX + 12, this.panelY + 80);
          TextRenderer.drawText(graphics, "开启各类机关与攻", this.panelX + 12, this.panelY + 98);
          TextRenderer.drawText(graphics, "击敌人,到达最终目", this.panelX + 12, this.panelY + 116);
          TextRenderer.drawText(graphics, "的地.", this.panelX + 12, this.panelY + 134);
        }
        else if (this.helpPage == 1)
        {
          TextRenderer.drawText(graphics, "[冒险模式]", this.panelX + 20, this.panelY + 44);
          TextRenderer.drawText(graphics, "闯关模式. ", this.panelX + 20, this.panelY + 62);
          TextRenderer.drawText(graphics, "[跳啊跳]", this.panelX + 20, this.panelY + 80);
          TextRenderer.drawText(graphics, "通过固定障碍物.", this.panelX + 20, this.panelY + 98);
          TextRenderer.drawText(graphics, "[空中秋千]", this.panelX + 20, this.panelY + 116);
          TextRenderer.drawText(graphics, "通过空中秋千前进.", this.panelX + 20, this.panelY + 134);
        }
        else if (this.helpPage == 2)
        {
          TextRenderer.drawText(graphics, "[妖精都市]", this.panelX + 20, this.panelY + 44);
          TextRenderer.drawText(graphics, "利用转盘开启机关.", this.panelX + 20, this.panelY + 62);
          TextRenderer.drawText(graphics, "[变成星星]", this.panelX + 20, this.panelY + 80);
          TextRenderer.drawText(graphics, "击退波状的怪物.", this.panelX + 20, this.panelY + 98);
        }
        paintCounter(graphics, this.helpPage + 1, 3);
        paintButtons(graphics, 0, 0, 1);
      }
      else if (this.helpTab == 1)
      {
        if (this.helpPage == 0)
        {
          TextRenderer.drawText(graphics, "[游戏中的菜单与暂停]", this.panelX + 30, this.panelY + 30);
          TextRenderer.drawText(graphics, "左软键：菜单", this.panelX + 10, this.panelY + 50);
          TextRenderer.drawText(graphics, "右软键：暂停", this.panelX + 10, this.panelY + 70);
        }
        else if (this.helpPage == 1)
        {
          TextRenderer.drawText(graphics, "[攻击敌人]", this.panelX + 30, this.panelY + 30);
          TextRenderer.drawText(graphics, "2键,上键:上方攻击", this.panelX + 10, this.panelY + 50);
          TextRenderer.drawText(graphics, "5键,确认:中间攻击", this.panelX + 10, this.panelY + 70);
          TextRenderer.drawText(graphics, "8键,下键:下方攻击", this.panelX + 10, this.panelY + 90);
        }
        else if (this.helpPage == 2)
        {
          TextRenderer.drawText(graphics, "[秋千,陷阱 障碍物]", this.panelX + 30, this.panelY + 30);
          TextRenderer.drawText(graphics, "2键,上键:", this.panelX + 10, this.panelY + 50);
          TextRenderer.drawText(graphics, "开启上方机关", this.panelX + 50, this.panelY + 68);
          TextRenderer.drawText(graphics, "5键,确认:", this.panelX + 10, this.panelY + 90);
          TextRenderer.drawText(graphics, "开启水平机关", this.panelX + 50, this.panelY + 108);
          TextRenderer.drawText(graphics, "8键,下键:", this.panelX + 10, this.panelY + 130);
          TextRenderer.drawText(graphics, "开启下方机关", this.panelX + 50, this.panelY + 148);
        }
        else if (this.helpPage == 3)
        {
          TextRenderer.drawText(graphics, "[物品,获得 金币]", this.panelX + 30, this.panelY + 30);
          TextRenderer.drawText(graphics, "2键,上键:", this.panelX + 10, this.panelY + 50);
          TextRenderer.drawText(graphics, "获得上方道具", this.panelX + 50, this.panelY + 68);
          TextRenderer.drawText(graphics, "5键,确认:", this.panelX + 10, this.panelY + 90);
          TextRenderer.drawText(graphics, "获得水平道具", this.panelX + 50, this.panelY + 108);
          TextRenderer.drawText(graphics, "8键,下键:", this.panelX + 10, this.panelY + 130);
          TextRenderer.drawText(graphics, "获得下方道具", this.panelX + 50, this.panelY + 148);
        }
        paintCounter(graphics, this.helpPage + 1, 4);
        paintButtons(graphics, 0, 0, 1);
      }
      else if (this.helpTab == 2)
      {
        if (this.helpPage == 0)
        {
          drawClipped(graphics, this.itemIcons[7], this.panelX + 20, this.panelY + 42, 0, 0, 24, 24);
          TextRenderer.drawText(graphics, "天使", this.panelX + 20, this.panelY + 70);
          TextRenderer.drawText(graphics, "不怕任何伤害.", this.panelX + 56 + 5, this.panelY + 50);
          TextRenderer.drawText(graphics, "无敌状态.", this.panelX + 56 + 5, this.panelY + 66);
          
          drawImage(graphics, this.itemIcons[6], this.panelX + 24, this.panelY + 86, 20);
          TextRenderer.drawText(graphics, "辣椒", this.panelX + 20, this.panelY + 106);
          TextRenderer.drawText(graphics, "变成火鸟", this.panelX + 56 + 5, this.panelY + 90);
          TextRenderer.drawText(graphics, "攻击力提升.", this.panelX + 56 + 5, this.panelY + 106);
          
          drawImage(graphics, this.itemIcons[8], this.panelX + 24, this.panelY + 126, 20);
          TextRenderer.drawText(graphics, "盾", this.panelX + 24, this.panelY + 148);
          TextRenderer.drawText(graphics, "受到的伤害,", this.panelX + 56 + 5, this.panelY + 132);
          TextRenderer.drawText(graphics, "减少一半.", this.panelX + 56 + 5, this.panelY + 148);
        }
        else if (this.helpPage == 1)
        {
          drawClipped(graphics, this.itemIcons[9], this.panelX + 22, this.panelY + 42, 0, 0, 20, 19);
          TextRenderer.drawText(graphics, "心", this.panelX + 24, this.panelY + 65);
          TextRenderer.drawText(graphics, "恢复一格生命.", this.panelX + 56, this.panelY + 48);
          
          drawImage(graphics, this.itemIcons[10], this.panelX + 22, this.panelY + 84, 20);
          TextRenderer.drawText(graphics, "肉", this.panelX + 24, this.panelY + 104);
          TextRenderer.drawText(graphics, "恢复三格生命.", this.panelX + 56, this.panelY + 90);
        }
        else if (this.helpPage == 2)
        {
          drawClipped(graphics, this.itemIcons[0], this.panelX + 24, this.panelY + 42, 80, 0, 20, 20);
          TextRenderer.drawText(graphics, "金币", this.panelX + 24, this.panelY + 64);
          TextRenderer.drawText(graphics, "收藏金币.", this.panelX + 56 + 10, this.panelY + 50);
          
          drawImage(graphics, this.itemIcons[1], this.panelX + 24, this.panelY + 84, 20);
          TextRenderer.drawText(graphics, "苹果", this.panelX + 24, this.panelY + 107);
          TextRenderer.drawText(graphics, "水果为分数.", this.panelX + 56 + 10, this.panelY + 92);
        }
        paintCounter(graphics, this.helpPage + 1, 3);
        paintButtons(graphics, 0, 0, 1);
      }
      else if (this.helpTab == 3)
      {
        drawClipped(graphics, this.menuExplainImage, this.panelX + 57, this.panelY + 18, 13, 54, 63, 18);
        TextRenderer.drawText(graphics, "(\u6797) \u5bb6\u6a47\u98d8\u54e9", this.panelX + 32, this.panelY + 54);
        TextRenderer.drawText(graphics, "Tel 00) 0000-0000", this.panelX + 32, this.panelY + 72);
        TextRenderer.drawText(graphics, "Ver 1.0.2", this.panelX + 32, this.panelY + 90);
        TextRenderer.drawText(graphics, "www.game-studio.example", this.panelX + 32, this.panelY + 108);
        paintButtons(graphics, 0, 1, 1);
      }
    }
  }
  
  /**
   * Options screen: the music row with its on or off icon, the speed row, and the reset prompt
   * when exitState is 1. Sound is disabled again on every frame this screen shows.
   */
  void paintOptions(Graphics graphics)
  {
    if (this.menuOptionImage == null) {
      this.menuOptionImage = loadImage("/menu_option.png");
    }
    this.sound.setEnabled(false);
    paintMenuFrame(graphics);
    int x = this.panelX + 24;
    int y = this.panelY + 47;
    int frame = this.frameCount & 0x3;
    if (frame == 3) {
      frame = 1;
    }
    if (this.optionCursor == 3) {
      drawImage(graphics, this.cursorImage, x - 5, y + 30 * (this.optionCursor - 1) - 2, 20);
    } else {
      drawImage(graphics, this.cursorImage, x - 5, y + 30 * this.optionCursor - 2, 20);
    }
    drawClipped(graphics, this.menuOptionImage, x - 10, y + 8, 0, 0, 62, 19);
    
    drawClipped(graphics, this.menuOptionImage, x - 3, y + 38, 0, 19, 44, 17);
    
    x += 65;
    if (this.musicOn <= 0) {
      drawClipped(graphics, this.menuOptionImage, x + 5, y + 9, 83, 0, 26, 16);
    } else {
      drawClipped(graphics, this.menuOptionImage, x + 5, y + 9, 57, 0, 26, 16);
    }
    // Chicks shown = 5 - delayIndex: five at the fastest setting, one at the slowest.
    int lastChick = 4 - this.delayIndex;
    for (int k = 0; k <= lastChick; k++) {
      drawClipped(graphics, this.chickWalkImage, x + 14 * k, y + 38, frame * 16, 0, 16, 18);
    }
    if (this.exitState == 1)
    {
      paintPlateVertical(graphics, this.panelY + 115, 91);
      paintYesNo(graphics, this.panelY + 148, this.exitChoice);
    }
    else if (this.optionCursor != 3)
    {
      paintCounter(graphics, 0, 0);
    }
    paintButtons(graphics, 0, 1, 1);
  }
  
  /**
   * Stores the texts for dialog kind 0..3 and switches the cheat flow to its result screen, state
   * 4.
   */
  void showDialog(int kind, String title, String body, String button)
  {
    this.dialogTitles[kind] = title;
    this.dialogBodies[kind] = body;
    this.dialogButtons[kind] = button;
    this.cheatState = 4;
  }
  
  /**
   * Credits: one page of six lines at a time, turning every 30 frames through six pages, clipped
   * to the band from y 90 that is 140 pixels tall.
   */
  void paintCredits(Graphics graphics)
  {
    paintMenuFrame(graphics);
    if (this.infoImage == null) {
      this.infoImage = loadImage("info.png");
    }
    this.tickCounter += 1;
    // 30000 is a multiple of 30, so the wrap keeps the page timing even.
    if (this.tickCounter >= 30000) {
      this.tickCounter = 0;
    }
    if (this.tickCounter % 30 == 0) {
      this.creditScroll += 1;
    }
    if (this.creditScroll > 5) {
      this.creditScroll = 0;
    }
    graphics.setClip(0, this.screenHeight / 4 + 10, this.screenWidth, 
      this.screenHeight / 4 * 2 - 20);
    for (int i = this.creditScroll * 6; i < 6 + this.creditScroll * 6; i++)
    {
      graphics.setColor(0);
      FontRenderer.getInstance().drawString(graphics, this.creditLines[i], 
        (this.screenWidth - FontRenderer.getInstance().stringWidth(this.creditLines[i])) / 2, 
        this.screenHeight / 4 + 30 + (i - this.creditScroll * 6) * FontRenderer.getInstance().getHeight() + 2, 
        0);
    }
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    paintButtons(graphics, 0, 0, 1);
  }
  
  /**
   * Panel background plus the fruit decorations at its top and bottom.
   */
  void paintMenuFrame(Graphics graphics)
  {
    paintPlateVertical(graphics, this.panelY, panelHeight);
    drawImage(graphics, this.menuFruit, this.panelX + 17, this.panelY + 8, 20);
    drawImage(graphics, this.menuFruit, this.panelX + 17, this.panelY + panelHeight - 28, 20);
  }
  
  /**
   * Draws a 176-pixel plate from menuPlate: an 8-pixel top cap, 15-pixel middle strips while py <
   * y + height + 8, and an 8-pixel bottom cap at the first py past that. Example: height 196 takes
   * 14 strips, so the bottom cap starts at y + 218.
   */
  void paintPlateVertical(Graphics graphics, int y, int height)
  {
    int py = y;
    drawClipped(graphics, this.menuPlate, this.panelX, py, 0, 0, panelWidth, 8);
    py += 8;
    for (; py < y + height + 8; py += 15) {
      drawClipped(graphics, this.menuPlate, this.panelX, py, 0, 8, panelWidth, 15);
    }
    drawClipped(graphics, this.menuPlate, this.panelX, py, 0, 23, panelWidth, 8);
  }
  
  /**
   * Smaller 128-pixel plate, loaded on first use; middle strips run while py < y + height - 8.
   * Example: height 106 takes six strips, puts the bottom cap at y + 98 and ends exactly at y +
   * 106.
   */
  void paintPlate(Graphics graphics, int y, int height)
  {
    if (this.menuPlateSmall == null) {
      this.menuPlateSmall = loadImage("menu_plate_s.png");
    }
    int py = y;
    drawClipped(graphics, this.menuPlateSmall, this.plateX, py, 0, 0, plateWidth, 8);
    py += 8;
    for (; py < y + height - 8; py += 15) {
      drawClipped(graphics, this.menuPlateSmall, this.plateX, py, 0, 8, plateWidth, 15);
    }
    drawClipped(graphics, this.menuPlateSmall, this.plateX, py, 0, 23, plateWidth, 8);
  }
  
  /**
   * Picture slot: a 39-pixel frame of menuPicture chosen by slot, or the frame at 546 when locked,
   * inset 6 and 9 pixels inside a 58 by 53 box whose second frame marks the selected slot.
   */
  void paintSlot(Graphics graphics, int slot, int x, int y, boolean selected, boolean locked)
  {
    int frameX = slot * 39;
    if (locked) {
      frameX = 546;
    }
    drawClipped(graphics, this.menuPicture, x + 6, y + 9, frameX, 0, 39, 39);
    drawClipped(graphics, this.pictureBox, x, y, selected ? 58 : 0, 0, 58, 53);
  }
  
  /**
   * Yes/no row on the panel: labels at panelX + 28 and panelX + 100, and a cursor with a walking
   * chick that moves 70 pixels right when choice is 1.
   */
  void paintYesNo(Graphics graphics, int y, int choice)
  {
    int frame = this.frameCount & 0x3;
    if (frame == 3) {
      frame = 1;
    }
    drawImage(graphics, this.cursorImage, this.panelX + 16 + choice * 70, y - 10, 20);
    drawClipped(graphics, this.chickWalkImage, this.panelX + 12 + choice * 70, y, frame * 16, 0, 16, 18);
    drawClipped(graphics, this.okCancelImage, this.panelX + 28, y, 0, 0, 48, 18);
    drawClipped(graphics, this.okCancelImage, this.panelX + 100, y, 48, 0, 44, 18);
  }
  
  /**
   * Centred dialog on the small plate at (69, 107): one text row per dialogTexts entry, 18 pixels
   * apart from 12 below the top, plus OK and cancel with a cursor for the purchase kinds 1 and 2.
   */
  void paintDialog(Graphics graphics)
  {
    int boxW = 102;int boxH = 106;
    int boxX = this.screenWidth - boxW >> 1;
    int boxY = this.screenHeight - boxH >> 1;
    // Maps the dialog kind to its row in dialogTexts. Rows 1 and 2 get a price prefix, row 4 the
    // required world's name, and row 5 the reward item's name.
    int kind = this.dialogKind - 2000;
    String line = null;
    paintPlate(graphics, boxY, boxH);
    boxY += 12;
    if (kind == 4) {
      // The requirement notice starts 4 pixels further left.
      boxX -= 4;
    }
    for (int k = 0; k < this.dialogTexts[kind].length; k++)
    {
      if ((kind == 1) && (k == 2))
      {
        line = new StringBuffer().append(hiddenStagePrices[this.currentWorld]).append(this.dialogTexts[1][2]).toString();
      }
      else if ((kind == 2) && (k == 2))
      {
        line = new StringBuffer().append(challengePrices[this.challengeSlot]).append(this.dialogTexts[2][2]).toString();
      }
      else if ((kind == 4) && (k == 0))
      {
        line = new StringBuffer().append(this.requiredWorldNames[this.challengeSlot])
          .append(this.dialogTexts[4][0]).toString();
      }
      else if ((kind == 5) && (k == 1))
      {
        // The reward name is cut to its text: delete removes the three leading spaces and trim the
        // trailing one before it is quoted.
        String itemName = new StringBuffer().append(itemNames[worldRewardItems[this.currentWorld]]).delete(0, 3).toString()
          .trim();
        line = new StringBuffer().append("'").append(itemName).append("'").append(this.dialogTexts[5][1])
          .toString();
      }
      else
      {
        line = this.dialogTexts[kind][k];
      }
      graphics.setColor(0);
      TextRenderer.drawText(graphics, line, boxX, boxY);
      boxY += 18;
    }
    if ((kind == 1) || (kind == 2))
    {
      // The cursor sits left of OK at choice 0 and 58 pixels further right at choice 1.
      drawImage(graphics, this.cursorImage, boxX - 10 + this.dialogChoice * 58, boxY, 20);
      boxY += 12;
      drawClipped(graphics, this.okCancelImage, boxX, boxY, 0, 0, 48, 18);
      drawClipped(graphics, this.okCancelImage, boxX + 60, boxY, 48, 0, 44, 18);
    }
  }
  
  /**
   * Builds a bar of the given width from score_back.png: a 40-pixel left cap, 40-pixel middles
   * while more than 40 remains, a 20-pixel piece once 60 or less remains, then a 40-pixel right
   * cap. Example: width 160 gives cap, two middles and cap; width 100 gives cap, one 20-pixel
   * piece and cap.
   */
  void paintScoreBar(Graphics graphics, int x, int y, int width)
  {
    if (this.scoreBackImage == null) {
      this.scoreBackImage = loadImage("/score_back.png");
    }
    drawClipped(graphics, this.scoreBackImage, x, y, 0, 0, 40, 17);
    x += 40;
    width -= 40;
    while (width > 40)
    {
      if (width <= 60)
      {
        drawClipped(graphics, this.scoreBackImage, x, y, 60, 0, 20, 17);
        x += 20;
        break;
      }
      drawClipped(graphics, this.scoreBackImage, x, y, 40, 0, 40, 17);
      width -= 40;
      x += 40;
    }
    drawClipped(graphics, this.scoreBackImage, x, y, 80, 0, 40, 17);
  }
  
  /**
   * Drops every menu and title image reference so they can be collected before a GameLevel loads
   * its own; changeScene reloads the menu set when the level ends.
   */
  void releaseImages()
  {
    this.titleSkin = 
    
      (this.titleBackdrop = this.titleEarth = this.titleLogo = this.titleDonHighlight = this.titleCloud = this.monsterSprite = this.pigThrowMenu = this.chickFlyImage = this.pressAnyKeyImage = this.userImage = this.versionImage = this.cursorImage = this.menuPlate = this.menuFruit = this.menuMain = this.menuPlay = this.menuPicture = this.pictureBox = this.numPointImage = this.numScoreImage = null);
    for (int i = 0; i < this.backTiles.length; i++) {
      this.backTiles[i] = null;
    }
    for (int i = 0; i < this.backTilesFront.length; i++) {
      this.backTilesFront[i] = null;
    }
    this.backWordImage = (this.keyIconImage = this.okCancelImage = this.arrowImage = this.signImage = this.chickWalkImage = null);
    releaseImagesExtra();
  }
  
  /**
   * Drops the images that single menu screens load on first paint; each painter reloads what it
   * needs through its null checks.
   */
  void releaseImagesExtra()
  {
    this.spareImage1 = (this.pigWalkImage = this.menuMiniImage = 
      this.fontScore = this.fontCombo = this.scoreBackImage = this.spareImage2 = this.itemShopImage = this.fontItem = this.equipImage = this.pointShopImage = this.menuExplainImage = null);
    for (int i = 0; i < 11; i++) {
      this.itemIcons[i] = null;
    }
    this.menuOptionImage = (this.chickHeadImage = this.pigHeadImage = this.menuPlateSmall = this.worldMapImage = null);
    for (int i = 0; i < 9; i++) {
      this.worldImages[i] = null;
    }
    this.rankSmallImage = (this.spareImage3 = this.fontWorld = this.infoImage = this.levelImage = null);
  }
  
  void drawImage(Graphics g, Image img, int x, int y, int anchor)
  {
    g.drawImage(img, x, y, anchor);
  }
  
  /**
   * Draws the srcW by srcH region at (srcX, srcY) of img at (x, y): the clip is narrowed to the
   * target box and the whole image drawn shifted by the source offset, then the stored screen clip
   * is restored, replacing any clip the caller set. Example: frame 2 of a strip of 16-pixel frames
   * uses srcX 32.
   */
  void drawClipped(Graphics g, Image img, int x, int y, int srcX, int srcY, int srcW, int srcH)
  {
    g.clipRect(x, y, srcW, srcH);
    // Anchor 20 is TOP | LEFT, so (x - srcX, y - srcY) is the image's top-left corner.
    g.drawImage(img, x - srcX, y - srcY, 20);
    g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
  }
  
  /**
   * Loads an image resource, adding a leading slash so the path is absolute within the JAR, and
   * runs a garbage collection first to free space. A failure prints the path and stack trace and
   * returns null.
   */
  Image loadImage(String path)
  {
    if (!path.substring(0, 1).equals("/")) {
      path = "/" + path;
    }
    System.gc();
    Image img = null;
    try
    {
      img = Image.createImage(path);
    }
    catch (Exception e)
    {
      System.out.println(path);
      e.printStackTrace();
    }
    return img;
  }
  
  /**
   * Draws value right-aligned at rightX from a strip of ten equal digit frames, least significant
   * digit first, each step moving left one pixel less than a digit's width. Returns the left edge
   * of the leftmost digit, and 0 draws a single 0. Example: 305 with 8-pixel digits at rightX 100
   * draws 5 at 92, 0 at 85 and 3 at 78, returning 78.
   */
  int drawNumberRight(Graphics g, Image img, int value, int rightX, int y)
  {
    int charWidth = img.getWidth() / 10;
    int charHeight = img.getHeight();
    int curX = rightX - charWidth;
    for (;;)
    {
      drawClipped(g, img, curX, y, value % 10 * charWidth, 0, charWidth, charHeight);
      value /= 10;
      if (value == 0) {
        return curX;
      }
      curX -= (charWidth - 1);
    }
  }
  
  /**
   * Left-aligned counterpart: digits are collected least significant first, ten slots being enough
   * for any int, then drawn from the most significant at leftX with the same one-pixel overlap.
   * Returns the x just past the last digit. Example: 42 with 8-pixel digits at 60 draws 4 at 60
   * and 2 at 67 and returns 75.
   */
  int drawNumberLeft(Graphics g, Image img, int value, int leftX, int y)
  {
    byte[] digits = new byte[10];
    int digitIdx = 0;
    int charWidth = img.getWidth() / 10;
    int charHeight = img.getHeight();
    for (;;)
    {
      digits[digitIdx] = ((byte)(value % 10));
      value /= 10;
      if (value == 0) {
        break;
      }
      digitIdx++;
    }
    for (;;)
    {
      drawClipped(g, img, leftX, y, digits[digitIdx] * charWidth, 0, charWidth, charHeight);
      if (digitIdx == 0) {
        return leftX + charWidth;
      }
      leftX += (charWidth - 1);
      digitIdx--;
    }
  }
  
  void checkKeyLock(int value)
  {
    if (this.vibrateOn != 0) {
      return;
    }
  }
  
  /**
   * Value in 0..bound - 1: the unsigned shift makes the random int non-negative before the
   * remainder, and bound must be positive. Example: randomInt(5) gives 0..4.
   */
  static int randomInt(int bound)
  {
    return (random.nextInt() >>> 1) % bound;
  }
  
  /**
   * Inclusive range: randomRange(1, 3) is randomInt(3) + 1, so 1, 2 or 3.
   */
  static int randomRange(int min, int max)
  {
    return randomInt(max - min + 1) + min;
  }
  
  /**
   * Sine of a whole-degree angle from the 0..90 table, in whatever scale sinTable stores: the
   * angle is brought into 0..359 and folded into the first quadrant with that quadrant's sign.
   * Examples: 150 reads sinTable[30], -30 becomes 330 and returns -sinTable[30], 450 becomes 90.
   */
  static int sinDeg(int angle)
  {
    if (Math.abs(angle) >= 360) {
      angle %= 360;
    }
    if (angle < 0) {
      angle += 360;
    }
    if (angle < 90) {
      return sinTable[angle];
    }
    if (angle < 180) {
      return sinTable[(180 - angle)];
    }
    if (angle < 270) {
      return -sinTable[(angle - 180)];
    }
    return -sinTable[(360 - angle)];
  }
  
  /**
   * cos(a) is computed as sin(a + 90).
   */
  static int cosDeg(int angle)
  {
    return sinDeg(angle + 90);
  }
  
  /**
   * Tangent with period 180: the angle is brought into 0..179, angles up to 90 read tanTable
   * directly and larger ones mirror with a sign change, so 135 returns -tanTable[45].
   */
  static int tanDeg(int angle)
  {
    if (Math.abs(angle) >= 180) {
      angle %= 180;
    }
    if (angle < 0) {
      angle += 180;
    }
    int tanVal;
    if (angle <= 90) {
      tanVal = tanTable[angle];
    } else {
      tanVal = -tanTable[(180 - angle)];
    }
    return tanVal;
  }
  
  /**
   * Inverse of tanTable by linear search: returns the first degree i in 0..89 whose bracket
   * tanTable[i]..tanTable[i + 1] holds |value|, or 90 when |value| lies above them all. The search
   * relies on the table ascending.
   */
  static int findAngleIndex(int value)
  {
    if (value < 0) {
      value = -value;
    }
    for (int i = 0; i < 90; i++)
    {
      if ((value >= tanTable[i]) && (value <= tanTable[(i + 1)])) {
        return i;
      }
    }
    return 90;
  }
  
  /**
   * Angle of the vector (x, y) in degrees with y growing downward: up is 90, left 180 and down
   * 270. The ratio is formed as (y << 10) / x, so it must share tanTable's scale for
   * findAngleIndex to match. Example: x > 0 with y < 0, pointing up-right, returns the table angle
   * itself, within 0..90.
   */
  static int atan2Deg(int x, int y)
  {
    if (x > 0)
    {
      // A vector pointing straight right also takes this branch and returns 360 -
      // findAngleIndex(0).
      if (y >= 0) {
        return 360 - findAngleIndex((y << 10) / x);
      }
      return findAngleIndex((y << 10) / x);
    }
    if (x < 0)
    {
      if (y >= 0) {
        return 180 + findAngleIndex((y << 10) / x);
      }
      return 180 - findAngleIndex((y << 10) / x);
    }
    if (y > 0) {
      return 270;
    }
    if (y < 0) {
      return 90;
    }
    return 0;
  }
  
  /**
   * Box overlap test where padX and padY pull in the far edges of both boxes, so positive padding
   * demands a deeper overlap. With zero padding boxes that only touch count as overlapping: x1 =
   * 0, w1 = 10 and x2 = 10 pass because 10 is not less than 10.
   */
  static boolean rectOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int padX, int padY)
  {
    if (x1 + w1 - padX < x2) {
      return false;
    }
    if (x1 > x2 + w2 - padX) {
      return false;
    }
    if (y1 + h1 - padY < y2) {
      return false;
    }
    if (y1 > y2 + h2 - padY) {
      return false;
    }
    return true;
  }
  
  /**
   * Centre of the overlap of spans i and j: the midpoint of the shared part when they overlap
   * partly, or the midpoint of the shorter span when one contains the other. Example: i = 0..10
   * and j = 6..20 give 6 + (10 - 6) / 2 = 8.
   */
  static int centerOf(int iStart, int iLength, int jStart, int jLength)
  {
    int cx;
    if ((iStart < jStart) && (iStart + iLength < jStart + jLength)) {
      cx = jStart + (iStart + iLength - jStart >> 1);
    } else if ((iStart > jStart) && (iStart + iLength > jStart + jLength)) {
      cx = iStart + (jStart + jLength - iStart >> 1);
    } else if (iLength < jLength) {
      cx = iStart + (iLength >> 1);
    } else {
      cx = jStart + (jLength >> 1);
    }
    return cx;
  }
  
  /**
   * Reads four bytes as an int, big-endian unless littleEndian; each byte is masked with 0xFF so a
   * negative byte does not fill the higher bits. Example: bytes 00 00 01 2C read big-endian give
   * 300.
   */
  static int readInt(byte[] data, int offset, boolean littleEndian)
  {
    int value;
    if (littleEndian) {
      value = (data[(offset + 3)] & 0xFF) << 24 | (data[(offset + 2)] & 0xFF) << 16 | (data[(offset + 1)] & 0xFF) << 8 | data[offset] & 0xFF;
    } else {
      value = (data[offset] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | data[(offset + 3)] & 0xFF;
    }
    return value;
  }
  
  /**
   * Big-endian store, the layout readInt(..., false) reads back; saveGame uses it for scores, gold
   * and the checksum.
   */
  static void writeInt(byte[] data, int offset, int value)
  {
    data[offset] = ((byte)(value >>> 24 & 0xFF));
    data[(offset + 1)] = ((byte)(value >>> 16 & 0xFF));
    data[(offset + 2)] = ((byte)(value >>> 8 & 0xFF));
    data[(offset + 3)] = ((byte)(value & 0xFF));
  }
  
  /**
   * Parses four ASCII digit bytes into 0..9999 without validating them; the bytes of "0420" give
   * 420.
   */
  static int readDigits4(byte[] data, int offset)
  {
    return (data[offset] - 48) * 1000 + (data[(offset + 1)] - 48) * 100 + (data[(offset + 2)] - 48) * 10 + (data[(offset + 3)] - 48);
  }
  
  /**
   * Big-endian eight-byte store, most significant byte first.
   */
  static void writeLong(byte[] data, int offset, long value)
  {
    data[offset] = ((byte)(value >>> 56 & 0xFF));
    data[(offset + 1)] = ((byte)(value >>> 48 & 0xFF));
    data[(offset + 2)] = ((byte)(value >>> 40 & 0xFF));
    data[(offset + 3)] = ((byte)(value >>> 32 & 0xFF));
    data[(offset + 4)] = ((byte)(value >>> 24 & 0xFF));
    data[(offset + 5)] = ((byte)(value >>> 16 & 0xFF));
    data[(offset + 6)] = ((byte)(value >>> 8 & 0xFF));
    data[(offset + 7)] = ((byte)(value & 0xFF));
  }
  
  /**
   * Joins two readInt halves; the low half is masked with 0xFFFFFFFFL so its sign bit does not
   * fill the high word. In little-endian order the high half is the one at offset + 4.
   */
  static long readLong(byte[] data, int offset, boolean littleEndian)
  {
    long value;
    if (littleEndian) {
      value = (long)readInt(data, offset + 4, true) << 32 | readInt(data, offset, true) & 0xFFFFFFFFL;
    } else {
      value = (long)readInt(data, offset, false) << 32 | readInt(data, offset + 4, false) & 0xFFFFFFFFL;
    }
    return value;
  }
}
