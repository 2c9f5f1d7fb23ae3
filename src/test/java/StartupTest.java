import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Splash, title, cheat password and pause. */
public class StartupTest extends GameHost
{
  @Test
  public void splashLeadsThroughTheTitleToTheMainMenuAndPauseWaitsForSelect() throws Exception
  {
    start();
    assertEquals(0, (int) onEvents(() -> canvas.menu.splashStep));
    // The first logo gives way by itself, the others to a key each.
    waitFor(() -> canvas.menu.splashStep == 1);
    key(-5, 53);
    assertEquals(3, canvas.menu.splashStep);
    key(-5);
    waitFor(() -> canvas.mode == 3 && canvas.sound.track != null);
    assertEquals("/title.mid", canvas.sound.track);

    // #20100303 toggles the cheat mode, a second time turns it off.
    key(35, 50, 48, 49, 48, 48, 51, 48, 51);
    assertTrue(canvas.passwordOpen);
    key(35, 50, 48, 49, 48, 48, 51, 48, 51);
    assertFalse(canvas.passwordOpen);

    // Hiding the canvas pauses and silences; only select resumes the looping track.
    run(() -> midlet.display.setCurrent(new Form("away")));
    run(() -> midlet.display.setCurrent(canvas));
    waitFor(() -> midlet.paused);
    assertNull(canvas.sound.track);
    key(-6, 50);
    assertTrue(midlet.paused);
    assertEquals(3, canvas.mode);
    key(-5);
    assertFalse(midlet.paused);
    assertEquals("/title.mid", canvas.sound.track);
    // Minimising the window pauses the MIDlet without hiding the canvas: the track stops as well.
    run(() -> org.microemu.MIDletBridge.getMIDletAccess(midlet).pauseApp());
    waitFor(() -> canvas.sound.player == null);
    key(-5);
    assertEquals("/title.mid", canvas.sound.track);

    key(-5);
    waitFor(() -> canvas.mode == 0 && canvas.subState == 10);
    assertNull(canvas.titleLogo);
    assertNotNull(canvas.menuMain);
  }
}
