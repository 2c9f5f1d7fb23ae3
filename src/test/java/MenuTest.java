/*
 * Walks the main menu (scene 10) entry by entry: new game and continue against the save store, the
 * more-games and exit prompts, the help tabs and pages, the options with their own settings store,
 * and the credits. Each test starts on scene 10, and choose steps down to an entry and selects it.
 */
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The main menu's entries, help, options and credits. */
public class MenuTest extends GameHost
{
  @Before
  public void mainMenu() throws Exception
  {
    if (canvas == null) {
      toMainMenu();
    }
    run(() -> canvas.changeScene(10));
  }

  static void choose(int entry) throws Exception
  {
    // With the cursor reset to 0, the number of down presses equals the entry index, for example 6
    // for exit.
    run(() -> canvas.menuCursor = 0);
    for (int i = 0; i < entry; i++) {
      key(-2);
    }
    key(-5);
  }

  @Test
  public void newGameAsksBeforeDeletingASave() throws Exception
  {
    // With no save, new game goes straight to the play menu (11). With a save it asks first (555):
    // -7 keeps gold 1234, and -6 resets gold to 5000 and leaves no saves.
    deleteSave();
    choose(0);
    assertEquals(11, canvas.subState);
    run(() -> {
      canvas.gold = 1234;
      canvas.saveGame();
      canvas.subState = 10;
    });
    choose(0);
    assertEquals(555, canvas.subState);
    key(-7);
    assertEquals(10, canvas.subState);
    assertEquals(1234, canvas.gold);
    choose(0);
    key(-6);
    assertEquals(11, canvas.subState);
    assertEquals(5000, canvas.gold);
    assertEquals(0, (int) onEvents(() -> canvas.countSaves()));
  }

  @Test
  public void continueNeedsASave() throws Exception
  {
    // With no save, continue shows notice 444; select leaves it open and only -7 closes it.
    deleteSave();
    choose(1);
    assertEquals(444, canvas.subState);
    key(-5);
    assertEquals(444, canvas.subState);
    key(-7);
    run(() -> canvas.saveGame());
    choose(1);
    assertEquals(11, canvas.subState);
  }

  @Test
  public void moreGamesAndExitPromptsGoBackWithTheRightSoftKey() throws Exception
  {
    choose(3);
    assertEquals(666, canvas.mode);
    assertNotNull(canvas.menu.promptImage);
    key(-5);
    assertEquals(666, canvas.mode);
    key(-7);
    assertEquals(0, canvas.mode);
    assertNull(canvas.menu.promptImage);
    // The recorder is installed before the exit prompt opens, so the test can wait for the
    // prompt's text to be drawn.
    List<String> drawn = recordText();
    choose(6);
    assertEquals(777, canvas.mode);
    waitFor(() -> drawn.contains("确定退出游戏吗？"));
    key(-7);
    assertEquals(0, canvas.mode);
    assertEquals(10, canvas.subState);
  }

  @Test
  public void helpTabsAndPagesTurn() throws Exception
  {
    choose(2);
    assertEquals(12, canvas.subState);
    // Help pages wrap both ways: three right presses reach page 3, a fourth gives 0, and left from
    // 0 gives 3 again.
    key(-1);
    assertEquals(2, canvas.helpTab);
    key(-2, -2, -5);
    assertEquals(1, canvas.helpState);
    assertEquals(1, canvas.helpTab);
    key(-4, -4, -4);
    assertEquals(3, canvas.helpPage);
    key(-4);
    assertEquals(0, canvas.helpPage);
    key(-3);
    assertEquals(3, canvas.helpPage);
    List<String> drawn = recordText();
    waitFor(() -> drawn.contains("[物品,获得 金币]"));
    key(-7, -7);
    assertEquals(10, canvas.subState);
  }

  @Test
  public void optionsAreSilentAndKeptInTheirOwnStore() throws Exception
  {
    choose(4);
    assertEquals(13, canvas.subState);
    // Left turns music off (musicOn 0). Changes to the speed are undone by a second select.
    // Leaving does not start the title track.
    key(-3);
    assertEquals(0, canvas.musicOn);
    key(-2, -4);
    assertEquals(0, canvas.delayIndex);
    key(-5, -3, -3);
    assertEquals(1, canvas.delayIndex);
    key(-5);
    assertEquals(0, canvas.delayIndex);
    key(-7);
    assertEquals(10, canvas.subState);
    assertNull(canvas.sound.track);

    // A new canvas, as at the next start, reads the settings back.
    GameCanvas restarted = onEvents(() -> new GameCanvas(midlet));
    assertEquals(0, restarted.musicOn);
    assertEquals(0, restarted.delayIndex);

    // Select turns music back on (4), but the title track starts only when -7 leaves the options.
    choose(4);
    key(-5);
    assertEquals(4, canvas.musicOn);
    assertNull(canvas.sound.track);
    key(-7);
    assertEquals("/title.mid", canvas.sound.track);
  }

  @Test
  public void creditsTurnByThemselves() throws Exception
  {
    choose(5);
    assertEquals(15, canvas.subState);
    assertEquals(0, canvas.creditScroll);
    // creditScroll advances with no key pressed; select does not leave the credits, only -7 does.
    waitFor(() -> canvas.creditScroll == 1);
    key(-5);
    assertEquals(15, canvas.subState);
    key(-7);
    assertEquals(10, canvas.subState);
  }
}
