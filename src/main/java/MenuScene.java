import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash (canvas mode 4) and the two full-screen prompts: 666 "more games", which GameCanvas
 * draws itself, and 777 "exit", drawn and answered here. The prompt images are loaded only while
 * a prompt shows.
 */
class MenuScene
{
  /**
   * Frames each logo stays up when no key skips it.
   */
  static final int logoFrameCount = 15;
  GameCanvas canvas;
  /**
   * 0..2 shows that logo frame; 3 is the usage notice, which waits for a key.
   */
  int splashStep;
  int splashTicks;
  Image promptImage;
  /**
   * 0 is the right soft key's label (back), 1 the left one's (confirm).
   */
  Image[] promptSoftKeys = new Image[2];
  
  MenuScene(GameCanvas canvas)
  {
    this.canvas = canvas;
  }
  
  void update()
  {
    if ((this.splashStep < 3) && (++this.splashTicks >= logoFrameCount)) {
      nextSplashStep();
    }
  }
  
  void nextSplashStep()
  {
    this.splashStep += 1;
    this.splashTicks = 0;
  }
  
  void paintSplash(Graphics g)
  {
    if (this.splashStep < 3)
    {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
      g.drawImage(this.canvas.logoFrames[this.splashStep], this.canvas.screenWidth / 2, 
        this.canvas.screenHeight / 2, 3);
    }
    else
    {
      this.canvas.paintUsage(g);
    }
  }
  
  /**
   * A key skips the logo on show; on the usage notice it moves on to the title, which mode 2
   * loads.
   */
  void handleSplashKey(int key)
  {
    if (this.splashStep < 3) {
      nextSplashStep();
    } else {
      this.canvas.mode = 2;
    }
  }
  
  void loadPromptImages()
  {
    this.promptImage = this.canvas.loadImage("/prompt.png");
    this.promptSoftKeys[0] = this.canvas.loadImage("/soft_back.png");
    this.promptSoftKeys[1] = this.canvas.loadImage("/soft_ok.png");
  }
  
  void releasePromptImages()
  {
    this.promptImage = null;
    this.promptSoftKeys[0] = null;
    this.promptSoftKeys[1] = null;
  }
  
  void paintConfirm(Graphics g)
  {
    int width = this.canvas.screenWidth;
    int height = this.canvas.screenHeight;
    FontRenderer font = FontRenderer.getInstance();
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    g.setColor(255, 255, 255);
    font.drawString(g, "确定退出游戏吗？", width / 2, height / 2 - font.getHeight() / 2, 17);
    g.drawImage(this.promptSoftKeys[1], 0, height, 36);
    g.drawImage(this.promptSoftKeys[0], width, height, 40);
  }
  
  /**
   * The left soft key quits; the right soft key goes back to the main menu.
   */
  void handleConfirmKey(int key)
  {
    if (key == -6)
    {
      this.canvas.cs.destroyApp(true);
      this.canvas.cs.notifyDestroyed();
    }
    else if (key == -7)
    {
      this.canvas.mode = 0;
      this.canvas.subState = 10;
      releasePromptImages();
    }
  }
}
