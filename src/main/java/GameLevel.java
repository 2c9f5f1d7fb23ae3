import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gameplay. Scene 1 plays stage currentStage of world currentWorld to its goal; scenes 2..5 are
 * the challenge modes, which run until the lives are gone. The pig walks right with four chicks
 * while things come in three rows: enemies (kind 0), mechanisms (kind 1: swing, trap, obstacle,
 * turntable) and items (kind 2, typed as the itemIcons index). A row's key throws a free chick at
 * the first thing of that row on screen.
 */
class GameLevel
{
  /**
   * The 8-step walk cycle, as frame indexes of the 25-pixel walk strips.
   */
  static final int[] walkFrames = { 0, 1, 2, 1, 0, 3, 4, 3 };
  /**
   * Per kind (enemy, mechanism, item) and type: the horizontal hit-box pad passed to rectOverlap.
   */
  static int[][] narrowLayout = new int[3][18];
  /**
   * Per kind and type: the sprite's vertical offset from its row line.
   */
  static int[][] shortLayout = new int[3][16];
  static final String[] imageNames = { "/pig_walk.png", "/pig_throw_menu.png", "/chick_walk.png", "/chick_fly.png", 
    "/chick_fire.png", "/menu_title.png", "/monster_0.png", "/monster_1.png", "/monster_2.png", "/monster_3.png", 
    "/monster_4.png", "/monster_5.png", "/mechanism_0.png", "/mechanism_1.png", "/mechanism_2.png", "/mechanism_3.png" };
  static final String[] menuEntries = { "继续游戏", "游戏说明", "世界地图", "主菜单" };
  // Top of each row's things, and the ground the pig walks on
  static final int[] rowY = { 100, 160, 220 };
  static final int groundY = 250;
  static final int pigX = 70;
  static final int chickSpeed = 16;
  static final int maxThings = 80;
  GameCanvas canvas;
  byte scene;
  /**
   * 0 play, 1 loading, 2 paused, 3 result, 4 in-game menu (sound muted), 5 help.
   */
  int gameState = 1;
  /**
   * 1000 while loading, so frames follow each other without delay.
   */
  int runState = 1000;
  Image menuTitleImage;
  Image[] images = new Image[imageNames.length];
  int loadStep;
  int menuCursor;
  int ticks;
  int distance;
  boolean moving;
  int speed;
  int goal;
  int timeLimit;
  int nextSpawn;
  int spawnCount;
  int throwTicks;
  int resultTicks;
  boolean cleared;
  int rank;
  /**
   * Lives in halves: a hit costs 2, or 1 behind a shield.
   */
  int life;
  boolean damaged;
  int score;
  int goldCollected;
  int combo;
  int bestCombo;
  /**
   * Score multiplier in tenths, from the equipped item.
   */
  int multiplier = 10;
  int angelTicks;
  int fireTicks;
  int shieldTicks;
  int targetCount;
  int handledCount;
  int[] thingPos = new int[maxThings];
  int[] thingRow = new int[maxThings];
  int[] thingKind = new int[maxThings];
  int[] thingType = new int[maxThings];
  int[] thingHp = new int[maxThings];
  /**
   * 0 active, 1 handled (beaten, opened or taken), 2 gone.
   */
  int[] thingState = new int[maxThings];
  /**
   * Set once a closed mechanism has cost a life, so the pig waiting at it is hit only once.
   */
  boolean[] thingTouched = new boolean[maxThings];
  int thingCount;
  int[] chickX = new int[4];
  int[] chickY = new int[4];
  /**
   * 0 with the pig, 1 flying out to chickTarget, 2 flying back.
   */
  int[] chickState = new int[4];
  int[] chickTarget = new int[4];
  int hitX;
  int hitY;
  int hitTicks;
  
  GameLevel(GameCanvas canvas, byte scene)
  {
    this.canvas = canvas;
    this.scene = scene;
    int world = canvas.currentWorld;
    int stage = canvas.currentStage;
    this.canvas.bgIndex = scene == 1 ? world : scene + 2;
    this.life = 6;
    // The equipped item: id / 3 + 1 lives, then by id % 3 extra seconds or a score multiplier.
    int slot = canvas.selectedItem;
    int bonusSeconds = 0;
    if ((slot >= 0) && (canvas.itemIds[slot] >= 0) && (canvas.itemUses[slot] > 0))
    {
      int id = canvas.itemIds[slot];
      this.life += (id / 3 + 1) * 2;
      if (id % 3 == 1) {
        bonusSeconds = 3 + 2 * (id / 3);
      } else if (id % 3 == 2) {
        this.multiplier = 12 + 2 * (id / 3);
      }
    }
    canvas.updateItem(slot, true);
    canvas.saveGame();
    if (scene == 1)
    {
      // A fixed course per world and stage: longer and faster further on, the hidden stage most.
      Random course = new Random(world * 12 + stage + 1);
      int count = 8 + world * 3 + stage * 2;
      this.speed = 4 + world / 3 + stage / 4;
      if (stage == 11)
      {
        count += 10;
        this.speed += 2;
      }
      int pos = 300;
      for (int i = 0; i < count; i++)
      {
        pos += 70 + course.nextInt(60);
        int pick = course.nextInt(10);
        if (pick < 5) {
          addThing(pos, course.nextInt(3), 0, Math.min(5, world / 2 + course.nextInt(3)));
        } else if (pick < 8) {
          addThing(pos, course.nextInt(3), 1, course.nextInt(3));
        } else {
          addThing(pos, course.nextInt(3), 2, course.nextInt(11));
        }
      }
      this.goal = pos + 200;
      this.timeLimit = this.goal / this.speed + 300 + bonusSeconds * 10;
    }
    else
    {
      this.speed = 4;
      this.nextSpawn = 0;
    }
  }
  
  void addThing(int pos, int row, int kind, int type)
  {
    int i = 0;
    while ((i < this.thingCount) && (this.thingState[i] != 2)) {
      i++;
    }
    if (i == maxThings) {
      return;
    }
    if (i == this.thingCount) {
      this.thingCount += 1;
    }
    this.thingPos[i] = pos;
    this.thingRow[i] = row;
    this.thingKind[i] = kind;
    this.thingType[i] = type;
    this.thingHp[i] = kind == 0 ? 1 + type / 3 : 1;
    this.thingState[i] = 0;
    this.thingTouched[i] = false;
    if (kind != 2) {
      this.targetCount += 1;
    }
  }
  
  /**
   * Challenge modes: what comes, faster and faster. Every fifth thing is a coin.
   */
  void spawn()
  {
    int row = GameCanvas.randomInt(3);
    int pos = this.distance + 260;
    this.spawnCount += 1;
    if (this.spawnCount % 5 == 0) {
      addThing(pos, row, 2, 0);
    } else if (this.scene == 5) {
      addThing(pos, row, 0, GameCanvas.randomInt(6));
    } else {
      // Scene 2 obstacles, 3 swings, 4 turntables.
      addThing(pos, row, 1, this.scene == 2 ? 2 : this.scene == 3 ? 0 : 3);
    }
    this.speed = Math.min(12, 4 + this.distance / 3000);
    this.nextSpawn = this.distance + GameCanvas.randomRange(60, Math.max(60, 150 - this.distance / 400));
  }
  
  int thingX(int i)
  {
    int x = pigX + this.thingPos[i] - this.distance;
    if ((this.thingKind[i] == 1) && (this.thingType[i] == 0)) {
      // A swing sways 40 degrees either side on a 40-pixel rope.
      x += GameCanvas.sinDeg(GameCanvas.sinDeg(this.ticks * 12) * 40 >> 10) * 40 >> 10;
    }
    return x;
  }
  
  int thingY(int i)
  {
    int y = rowY[this.thingRow[i]] + shortLayout[this.thingKind[i]][this.thingType[i]];
    if ((this.thingKind[i] == 1) && (this.thingType[i] == 0)) {
      y += (GameCanvas.cosDeg(GameCanvas.sinDeg(this.ticks * 12) * 40 >> 10) * 40 >> 10) - 40;
    } else if (this.scene == 5) {
      // Monsters in scene 5 come along a wave.
      y += GameCanvas.sinDeg(this.thingPos[i] - this.distance << 1) * 20 >> 10;
    }
    return y;
  }
  
  int thingWidth(int i)
  {
    return this.thingKind[i] == 2 ? 20 : 32;
  }
  
  void handleKey(int key)
  {
    switch (this.gameState)
    {
    case 0: 
      switch (key)
      {
      case -6: 
        this.gameState = 4;
        this.menuCursor = 0;
        break;
      case -7: 
        this.gameState = 2;
        break;
      case -1: 
      case 50: 
        throwChick(0);
        break;
      case -5: 
      case 53: 
        throwChick(1);
        break;
      case -2: 
      case 56: 
        throwChick(2);
        break;
      }
      break;
    case 2: 
      if (key == -7) {
        this.gameState = 0;
      }
      break;
    case 3: 
      // The result waits a second before a key leaves it.
      if (this.resultTicks > 10) {
        this.canvas.menuRequest = ((byte)(this.scene == 1 ? 1 : 2));
      }
      break;
    case 4: 
      handleMenuKey(key);
      break;
    case 5: 
      if ((this.canvas.helpState == 0) && (key == -7)) {
        this.gameState = 4;
      } else {
        this.canvas.handleHelpKey(key, true);
      }
      break;
    }
  }
  
  void handleMenuKey(int key)
  {
    switch (key)
    {
    case -1: 
    case 50: 
      this.menuCursor = (this.menuCursor + 3) % 4;
      break;
    case -2: 
    case 56: 
      this.menuCursor = (this.menuCursor + 1) % 4;
      break;
    case -7: 
      resume();
      break;
    case -6: 
    case -5: 
    case 53: 
      switch (this.menuCursor)
      {
      case 0: 
        resume();
        break;
      case 1: 
        this.gameState = 5;
        this.canvas.helpState = 0;
        this.canvas.helpTab = 0;
        break;
      case 2: 
        // The challenge modes go back to their own menu instead of the world map.
        this.canvas.menuRequest = ((byte)(this.scene == 1 ? 4 : 2));
        break;
      case 3: 
        this.canvas.menuRequest = 5;
        break;
      }
      break;
    }
  }
  
  void resume()
  {
    this.gameState = 0;
    this.canvas.sound.playMusic("/stage.mid", 100, true, 5);
  }
  
  /**
   * Sends a free chick at the first active thing of the row on screen in front of the pig. With
   * all four chicks out, or nothing to reach, nothing happens.
   */
  void throwChick(int row)
  {
    int chick = 0;
    while ((chick < 4) && (this.chickState[chick] != 0)) {
      chick++;
    }
    if (chick == 4) {
      return;
    }
    int target = -1;
    for (int i = 0; i < this.thingCount; i++)
    {
      int x = thingX(i);
      if ((this.thingState[i] == 0) && (this.thingRow[i] == row) && (x + thingWidth(i) >= pigX) && 
        (x < this.canvas.screenWidth) && ((target < 0) || (x < thingX(target)))) {
        target = i;
      }
    }
    if (target < 0) {
      return;
    }
    this.chickState[chick] = 1;
    this.chickTarget[chick] = target;
    this.throwTicks = 3;
  }
  
  void draw(Graphics g)
  {
    switch (this.gameState)
    {
    case 0: 
      update();
      paintPlay(g);
      break;
    case 1: 
      load(g);
      break;
    case 2: 
      paintPlay(g);
      paintCentred(g, "暂停", 150);
      break;
    case 3: 
      this.resultTicks += 1;
      paintPlay(g);
      paintResult(g);
      break;
    case 4: 
      this.canvas.sound.setEnabled(false);
      paintPlay(g);
      paintMenu(g);
      break;
    case 5: 
      this.canvas.sound.setEnabled(false);
      this.canvas.paintHelp(g, true);
      break;
    }
  }
  
  /**
   * A few images a frame, with a bar for how far it is; the canvas images come last, those that
   * the in-game help draws with.
   */
  void load(Graphics g)
  {
    int total = imageNames.length + 3;
    for (int n = 0; (n < 3) && (this.loadStep < total); n++)
    {
      if (this.loadStep < imageNames.length)
      {
        this.images[this.loadStep] = this.canvas.loadImage(imageNames[this.loadStep]);
      }
      else if (this.loadStep == imageNames.length)
      {
        this.canvas.loadBackgrounds(this.canvas.bgIndex, false);
      }
      else if (this.loadStep == imageNames.length + 1)
      {
        for (int k = 0; k < 11; k++) {
          this.canvas.itemIcons[k] = this.canvas.loadImage(k == 9 ? "/life.png" : "/item_" + k + ".png");
        }
      }
      else
      {
        this.canvas.menuPlate = this.canvas.loadImage("/menu_plate.png");
        this.canvas.menuFruit = this.canvas.loadImage("/menu_fruit.png");
        this.canvas.cursorImage = this.canvas.loadImage("/cursor.png");
        this.canvas.keyIconImage = this.canvas.loadImage("/key_icon.png");
        this.canvas.arrowImage = this.canvas.loadImage("/arrow.png");
        this.canvas.numScoreImage = this.canvas.loadImage("/num_score.png");
        this.canvas.signImage = this.canvas.loadImage("/sign.png");
        this.canvas.menuExplainImage = this.canvas.loadImage("/menu_explain.png");
        TextRenderer.init(this.canvas);
      }
      this.loadStep += 1;
    }
    g.setColor(0);
    g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
    g.setColor(255, 255, 255);
    g.drawRect(40, 155, 160, 10);
    g.fillRect(40, 155, 160 * this.loadStep / total, 10);
    if (this.loadStep == total)
    {
      this.menuTitleImage = this.images[5];
      for (int i = 0; i < 4; i++)
      {
        this.chickX[i] = chickHomeX(i);
        this.chickY[i] = groundY - 18;
      }
      this.runState = 0;
      resume();
    }
  }
  
  int chickHomeX(int i)
  {
    return pigX - 18 - i * 14;
  }
  
  void update()
  {
    this.ticks += 1;
    if (this.angelTicks > 0) {
      this.angelTicks -= 1;
    }
    if (this.fireTicks > 0) {
      this.fireTicks -= 1;
    }
    if (this.shieldTicks > 0) {
      this.shieldTicks -= 1;
    }
    if (this.throwTicks > 0) {
      this.throwTicks -= 1;
    }
    if (this.hitTicks > 0) {
      this.hitTicks -= 1;
    }
    if ((this.scene != 1) && (this.distance >= this.nextSpawn)) {
      spawn();
    }
    // An enemy reaching the pig hits it and is gone; a closed mechanism hits once and, in a
    // stage, stops the pig until it is opened.
    boolean blocked = false;
    for (int i = 0; i < this.thingCount; i++)
    {
      int x = thingX(i);
      if ((this.thingState[i] == 0) && (this.thingKind[i] != 2) && (x <= pigX + 22))
      {
        if ((this.thingKind[i] == 0) || (this.scene != 1))
        {
          this.thingState[i] = 2;
          damage();
        }
        else
        {
          blocked = true;
          if (!this.thingTouched[i])
          {
            this.thingTouched[i] = true;
            damage();
          }
        }
      }
      else if ((this.thingState[i] != 2) && (x < -40))
      {
        this.thingState[i] = 2;
      }
    }
    this.moving = !blocked;
    if (this.moving) {
      this.distance += this.speed;
    }
    for (int c = 0; c < 4; c++) {
      updateChick(c);
    }
    if (this.life <= 0) {
      finish(false);
    } else if ((this.scene == 1) && (this.distance >= this.goal)) {
      finish(true);
    } else if ((this.scene == 1) && (this.ticks >= this.timeLimit)) {
      finish(false);
    }
  }
  
  /**
   * Flies a chick along the angle to its target (out) or to its place beside the pig (back).
   */
  void updateChick(int c)
  {
    if (this.chickState[c] == 0) {
      return;
    }
    int target = this.chickTarget[c];
    int tx;
    int ty;
    if (this.chickState[c] == 1)
    {
      if (this.thingState[target] != 0)
      {
        this.chickState[c] = 2;
        return;
      }
      tx = thingX(target);
      ty = thingY(target);
      int w = thingWidth(target);
      int kind = this.thingKind[target];
      if (GameCanvas.rectOverlap(this.chickX[c], this.chickY[c], 16, 16, tx, ty, w, w, 
        narrowLayout[kind][this.thingType[target]], 0))
      {
        this.hitX = GameCanvas.centerOf(this.chickX[c], 16, tx, w);
        this.hitY = GameCanvas.centerOf(this.chickY[c], 16, ty, w);
        this.hitTicks = 3;
        hit(target);
        this.chickState[c] = 2;
        return;
      }
    }
    else
    {
      tx = chickHomeX(c);
      ty = groundY - 18;
      if ((Math.abs(tx - this.chickX[c]) <= chickSpeed) && (Math.abs(ty - this.chickY[c]) <= chickSpeed))
      {
        this.chickX[c] = tx;
        this.chickY[c] = ty;
        this.chickState[c] = 0;
        return;
      }
    }
    int angle = GameCanvas.atan2Deg(tx - this.chickX[c], ty - this.chickY[c]);
    this.chickX[c] += GameCanvas.cosDeg(angle) * chickSpeed >> 10;
    this.chickY[c] -= GameCanvas.sinDeg(angle) * chickSpeed >> 10;
  }
  
  /**
   * A chick reaches a thing: an enemy loses hit points (two for a firebird), a mechanism opens,
   * an item is taken. Each builds the combo.
   */
  void hit(int i)
  {
    int points = 50;
    if (this.thingKind[i] == 0)
    {
      this.thingHp[i] -= this.fireTicks > 0 ? 2 : 1;
      if (this.thingHp[i] > 0) {
        return;
      }
      points = 100;
    }
    else if (this.thingKind[i] == 2)
    {
      points = takeItem(this.thingType[i]);
    }
    this.thingState[i] = this.thingKind[i] == 1 ? 1 : 2;
    if (this.thingKind[i] != 2) {
      this.handledCount += 1;
    }
    this.combo += 1;
    if (this.combo > this.bestCombo) {
      this.bestCombo = this.combo;
    }
    this.score += (points + this.combo * 10) * this.multiplier / 10;
  }
  
  /**
   * Item types are itemIcons indexes: 0 coin, 1 apple, 2..5 other fruit, 6 pepper, 7 angel, 8
   * shield, 9 heart, 10 meat. Returns the points it scores.
   */
  int takeItem(int type)
  {
    switch (type)
    {
    case 0: 
      this.goldCollected += 20;
      return 10;
    case 6: 
      this.fireTicks = 80;
      break;
    case 7: 
      this.angelTicks = 50;
      break;
    case 8: 
      this.shieldTicks = 100;
      break;
    case 9: 
      this.life += 2;
      break;
    case 10: 
      this.life += 6;
      break;
    default: 
      return 100 * type;
    }
    return 20;
  }
  
  void damage()
  {
    if (this.angelTicks > 0) {
      return;
    }
    this.life -= this.shieldTicks > 0 ? 1 : 2;
    this.damaged = true;
    this.combo = 0;
  }
  
  /**
   * Ends the run. A cleared stage is ranked 1..5 (5 only with every enemy and mechanism handled
   * and no damage) and opens the next one when it was the frontier; a challenge mode keeps its
   * best score and combo. Gold collected counts either way, and everything is saved.
   */
  void finish(boolean cleared)
  {
    this.gameState = 3;
    this.resultTicks = 0;
    this.cleared = cleared;
    GameCanvas c = this.canvas;
    if (this.scene == 1)
    {
      if (cleared)
      {
        if ((this.handledCount == this.targetCount) && (!this.damaged)) {
          this.rank = 5;
        } else {
          this.rank = 1 + 3 * this.handledCount / Math.max(1, this.targetCount);
        }
        int index = c.currentWorld * 12 + c.currentStage;
        if (this.rank > c.stageStars[index]) {
          c.stageStars[index] = ((byte)this.rank);
        }
        if ((c.currentWorld == c.unlockedWorld) && (c.currentStage == c.clearedCount))
        {
          c.clearedCount += 1;
          if (c.clearedCount >= GameCanvas.stageCounts[c.currentWorld])
          {
            c.unlockedWorld += 1;
            c.clearedCount = 0;
          }
        }
      }
    }
    else
    {
      if (this.score > c.bestScores[this.scene - 1]) {
        c.bestScores[this.scene - 1] = this.score;
      }
      if (this.bestCombo > c.bestCombos[this.scene - 1]) {
        c.bestCombos[this.scene - 1] = this.bestCombo;
      }
    }
    c.gold += this.goldCollected;
    c.saveGame();
    c.sound.playMusic(cleared ? "/clear.mid" : "/fail.mid", 100, false, 5);
  }
  
  void paintPlay(Graphics g)
  {
    GameCanvas c = this.canvas;
    // The background scrolls only while the pig walks.
    if ((this.moving) && (this.gameState == 0)) {
      c.updateBackground(g);
    } else {
      c.paintBackground(g, c.bgIndex);
    }
    for (int i = 0; i < this.thingCount; i++)
    {
      if (this.thingState[i] == 2) {
        continue;
      }
      int x = thingX(i);
      int y = thingY(i);
      int type = this.thingType[i];
      if (x > c.screenWidth) {
        continue;
      }
      if (this.thingKind[i] == 0) {
        c.drawClipped(g, this.images[6 + type], x, y, (this.ticks >> 1 & 0x1) * 32, 0, 32, 32);
      } else if (this.thingKind[i] == 1) {
        c.drawClipped(g, this.images[12 + type], x, y, this.thingState[i] * 32, 0, 32, 32);
      } else {
        c.drawClipped(g, c.itemIcons[type], x, y, type == 0 ? 80 : 0, 0, 20, 20);
      }
    }
    if (this.throwTicks > 0) {
      c.drawClipped(g, this.images[1], pigX, groundY - 31, 26, 0, 26, 31);
    } else {
      c.drawClipped(g, this.images[0], pigX, groundY - 31, walkFrames[(this.ticks & 0x7)] * 25, 0, 25, 31);
    }
    for (int i = 0; i < 4; i++)
    {
      int frame = this.ticks + i & 0x3;
      if (frame == 3) {
        frame = 1;
      }
      if (this.chickState[i] == 0) {
        c.drawClipped(g, this.images[2], this.chickX[i], this.chickY[i], frame * 16, 0, 16, 18);
      } else {
        c.drawClipped(g, this.images[this.fireTicks > 0 ? 4 : 3], this.chickX[i], this.chickY[i], frame * 18, 0, 18, 18);
      }
    }
    if (this.hitTicks > 0)
    {
      g.setColor(255, 255, 255);
      g.fillArc(this.hitX - 6, this.hitY - 6, 12, 12, 0, 360);
    }
    // Score and gold on the left, time (scene 1) on the right, lives below
    c.drawNumberRight(g, c.numScoreImage, this.score, 90, 4);
    c.drawNumberRight(g, c.numScoreImage, this.goldCollected, 90, 18);
    if (this.scene == 1) {
      c.drawNumberRight(g, c.numScoreImage, Math.max(0, this.timeLimit - this.ticks) / 10, c.screenWidth - 4, 4);
    }
    for (int i = 0; i < this.life; i += 2) {
      c.drawClipped(g, c.itemIcons[9], 4 + i * 10, 32, 0, 0, this.life - i == 1 ? 10 : 20, 19);
    }
  }
  
  void paintCentred(Graphics g, String text, int y)
  {
    g.setColor(0);
    FontRenderer.getInstance().drawString(g, text, this.canvas.screenWidth / 2, y, 17);
  }
  
  void paintResult(Graphics g)
  {
    this.canvas.paintPlate(g, 100, 106);
    if (this.scene != 1) {
      paintCentred(g, "游戏结束", 112);
    } else {
      paintCentred(g, this.cleared ? "过关" : "失败", 112);
    }
    paintCentred(g, new StringBuffer("分数 ").append(this.score).toString(), 132);
    if (this.scene != 1) {
      paintCentred(g, new StringBuffer("最高连击 ").append(this.bestCombo).toString(), 150);
    } else if (this.cleared) {
      paintCentred(g, new StringBuffer("等级 ").append(this.rank).toString(), 150);
    }
    paintCentred(g, new StringBuffer("金币 +").append(this.goldCollected).toString(), 168);
  }
  
  void paintMenu(Graphics g)
  {
    GameCanvas c = this.canvas;
    c.paintMenuFrame(g);
    c.drawClipped(g, this.menuTitleImage, c.panelX + 54, c.panelY + 18, 16, 0, 67, 18);
    c.drawImage(g, c.cursorImage, c.panelX + 40, c.panelY + 58 + this.menuCursor * 28, 20);
    for (int i = 0; i < 4; i++) {
      paintCentred(g, menuEntries[i], c.panelY + 58 + i * 28);
    }
    c.paintButtons(g, 0, 1, 1);
  }
  
  /**
   * Drops the level's images and its music before the menus load theirs.
   */
  void release()
  {
    for (int i = 0; i < this.images.length; i++) {
      this.images[i] = null;
    }
    this.menuTitleImage = null;
    this.canvas.sound.stopMusic(true);
  }
}
