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
