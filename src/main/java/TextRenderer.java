import javax.microedition.lcdui.Graphics;

/**
 * Static text helpers over FontRenderer, anchored top left. init and release bracket the screens
 * that draw text: the menus hold the font between changeScene and the switch to gameplay.
 */
class TextRenderer
{
  static FontRenderer font;
  
  static void init(GameCanvas canvas)
  {
    font = FontRenderer.getInstance();
  }
  
  static void release()
  {
    font = null;
  }
  
  static void drawText(Graphics g, String s, int x, int y)
  {
    font.drawString(g, s, x, y, 0);
  }
  
  /**
   * Draws up to length characters from start; a length past the end of s stops at its end.
   */
  static void drawSubstring(Graphics g, String s, int start, int length, int x, int y)
  {
    if (start >= s.length()) {
      return;
    }
    font.drawString(g, s.substring(start, Math.min(s.length(), start + length)), x, y, 0);
  }
  
  static void drawChar(Graphics g, char c, int x, int y)
  {
    font.drawString(g, String.valueOf(c), x, y, 0);
  }
}
