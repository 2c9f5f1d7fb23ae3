import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gameplay scenes: 1 plays a stage, 2..5 the challenge modes.
 */
class GameLevel
{
  /**
   * The 8-step walk cycle, as frame indexes of the 25-pixel walk strips.
   */
  static final int[] walkFrames = { 0, 1, 2, 1, 0, 3, 4, 3 };
  static int[][] narrowLayout = new int[3][18];
  static int[][] shortLayout = new int[3][16];
  int gameState;
  int runState;
  Image menuTitleImage;
  
  GameLevel(GameCanvas canvas, byte scene) {}
  
  void handleKey(int key) {}
  
  void draw(Graphics g) {}
  
  void release() {}
}
