import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It builds the one GameCanvas on the first startApp; a startApp after pauseApp only
 * shows that canvas again, whose frame loop is still queued.
 */
public class chicks
  extends MIDlet
{
  Display display;
  GameCanvas canvas;
  /**
   * Set while the canvas is hidden. GameCanvas then paints the resume notice and only select
   * clears it.
   */
  boolean paused;
  /**
   * Written at the head of every save and compared on load; only the first 10 bytes count.
   */
  String saveTag = "chicks102";
  
  public chicks()
  {
    this.display = Display.getDisplay(this);
  }
  
  protected void startApp()
  {
    if (this.canvas == null)
    {
      this.canvas = new GameCanvas(this);
      this.display.setCurrent(this.canvas);
      this.canvas.scheduleFrame();
    }
    else
    {
      this.display.setCurrent(this.canvas);
    }
  }
  
  protected void pauseApp()
  {
    this.paused = true;
  }
  
  public void destroyApp(boolean unconditional)
  {
    if (this.canvas != null) {
      this.canvas.sound.stopMusic(true);
    }
  }
}
