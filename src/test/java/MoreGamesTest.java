import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The left soft key on the more-games prompt quits through platformRequest. */
public class MoreGamesTest extends GameHost
{
  @Test
  public void leftSoftKeyOnMoreGamesQuits() throws Exception
  {
    toMainMenu();
    key(-2, -2, -2, -5);
    assertEquals(666, canvas.mode);
    key(-6);
    waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
