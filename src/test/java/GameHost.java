import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless host (surefire forks one JVM per
 * test class) and drives it through the host's own key and event queue.
 */
class GameHost
{
  static chicks midlet;
  static GameCanvas canvas;

  static GameCanvas start() throws Exception
  {
    if (canvas == null)
    {
      Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "chicks" });
      midlet = (chicks) MIDletBridge.getCurrentMIDlet();
      canvas = midlet.canvas;
      waitFor(() -> canvas.mode == 4);
    }
    return canvas;
  }

  /** Runs the call on the event thread, between two frames, and returns its result. */
  static <T> T onEvents(Callable<T> call) throws Exception
  {
    CountDownLatch done = new CountDownLatch(1);
    AtomicReference<Object> result = new AtomicReference<Object>();
    midlet.display.callSerially(() -> {
      try
      {
        result.set(call.call());
      }
      catch (Throwable e)
      {
        result.set(e);
      }
      done.countDown();
    });
    assertTrue("event queue stalled", done.await(10, java.util.concurrent.TimeUnit.SECONDS));
    if (result.get() instanceof Throwable) {
      throw new AssertionError((Throwable) result.get());
    }
    @SuppressWarnings("unchecked") T value = (T) result.get();
    return value;
  }

  static void run(Runnable r) throws Exception
  {
    onEvents(() -> { r.run(); return null; });
  }

  /** Presses each key through the host, as the phone's keypad does, and waits until it is handled. */
  static void key(int... codes) throws Exception
  {
    for (int code : codes)
    {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
      onEvents(() -> null);
    }
  }

  static void waitFor(Callable<Boolean> condition) throws Exception
  {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  /**
   * Plays the level by keys as a player watching the screen would: the row key of the nearest
   * thing still to handle. Stops when the level leaves play or its best combo reaches the given one.
   */
  static void playLevel(int combo) throws Exception
  {
    while (true)
    {
      int code = onEvents(() -> {
        GameLevel level = canvas.level;
        if (level.gameState == 1) {
          return 0;
        }
        if (level.gameState != 0 || level.bestCombo >= combo) {
          return 1;
        }
        int nearest = -1;
        for (int i = 0; i < level.thingCount; i++) {
          if (level.thingState[i] == 0 && level.thingX(i) < 240 && (nearest < 0 || level.thingX(i) < level.thingX(nearest))) {
            nearest = i;
          }
        }
        return nearest < 0 ? 0 : new int[] { -1, -5, -2 }[level.thingRow[nearest]];
      });
      if (code == 1) {
        return;
      }
      if (code != 0) {
        key(code);
      }
      Thread.sleep(5);
    }
  }

  /** Records what the font draws, so a test can read the text on screen. */
  static java.util.List<String> recordText() throws Exception
  {
    java.util.List<String> drawn = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
    FontRenderer recorder = new FontRenderer()
    {
      void drawString(javax.microedition.lcdui.Graphics g, String s, int x, int y, int anchor)
      {
        drawn.add(s);
        super.drawString(g, s, x, y, anchor);
      }
    };
    run(() -> {
      recorder.loadFont("zkc");
      FontRenderer.instance = recorder;
      TextRenderer.font = recorder;
    });
    return drawn;
  }

  /**
   * Before each test: a started game with fresh progress on the given menu scene. Gameplay frames
   * follow each other quickly, so a stage plays in seconds.
   */
  static void enter(int subState) throws Exception
  {
    if (canvas == null)
    {
      toMainMenu();
      GameCanvas.tickDelays[1] = 15;
    }
    run(() -> {
      canvas.resetProgress(false);
      canvas.delayIndex = 1;
      canvas.dialogKind = 0;
      canvas.changeScene(subState);
      canvas.worldMenuCursor = 0;
      canvas.challengeSlot = 0;
    });
  }

  static void deleteSave() throws Exception
  {
    run(() -> {
      try
      {
        javax.microedition.rms.RecordStore.deleteRecordStore("chicks");
      }
      catch (Exception e) {}
    });
  }

  /** From the splash: skips the logos and the notice, leaves the title and waits for the main menu. */
  static void toMainMenu() throws Exception
  {
    start();
    key(-5, -5, -5, -5);
    waitFor(() -> canvas.mode == 3 && canvas.sound.track != null);
    key(-5);
    waitFor(() -> canvas.mode == 0 && canvas.subState == 10);
  }
}
