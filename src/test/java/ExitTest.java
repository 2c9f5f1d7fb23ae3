import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the main menu through prompt 777. */
public class ExitTest extends GameHost
{
  @Test
  public void leftSoftKeyOnTheExitPromptEndsTheMidlet() throws Exception
  {
    toMainMenu();
    key(-1, -5);
    assertEquals(777, canvas.mode);
    // The MIDlet ends inside this key's handling, so no later event is waited for.
    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(-6);
    waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
