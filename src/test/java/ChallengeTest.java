/*
 * Drives each challenge mode from the challenge menu (scene 30) through a played level to its
 * result screen. It checks that only the mode's kind of thing appears and that the best score and
 * combo are kept, both in memory and in a freshly built GameCanvas. The setup opens the menu with
 * every mode owned.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Each challenge mode from the challenge menu to its end, best score and combo saved. */
public class ChallengeTest extends GameHost
{
  @Before
  public void challengeMenu() throws Exception
  {
    enter(30);
    run(() -> {
      // With all four entries owned, select starts a mode; ShopTest shows an unowned one opening
      // purchase dialogs instead.
      for (int i = 0; i < 4; i++) {
        canvas.challengeOwned[i] = 1;
      }
    });
  }

  /** Starts the mode on the given slot, scores a combo of three, then lets the lives run out. */
  void playMode(int slot, int kind, int type) throws Exception
  {
    for (int i = 0; i < slot; i++) {
      key(-4);
    }
    key(-5);
    waitFor(() -> canvas.level != null && canvas.level.gameState == 0);
    GameLevel level = canvas.level;
    // Slot s plays as level scene s + 2 and keeps its best values at index s + 1; slot 3, for
    // example, gives scene 5 and index 4.
    assertEquals(slot + 2, level.scene);
    playLevel(3);
    waitFor(() -> level.gameState == 3);
    assertTrue(level.score > 0);
    assertTrue(level.bestCombo >= 3);
    for (int i = 0; i < level.thingCount; i++) {
      // Each thing is kind 2 or the mode's kind, and also the mode's type when type is not
      // negative; the monster mode passes -1 to accept any type.
      assertTrue(level.thingKind[i] == 2 || level.thingKind[i] == kind && (type < 0 || level.thingType[i] == type));
    }
    assertEquals(level.score, canvas.bestScores[slot + 1]);
    assertEquals(level.bestCombo, canvas.bestCombos[slot + 1]);
    waitFor(() -> level.resultTicks > 10);
    key(-5);
    waitFor(() -> canvas.mode == 0 && canvas.subState == 30);
    assertEquals(slot, canvas.challengeSlot);
    // A new canvas loads the save again, so matching values prove the best score and combo were
    // written out.
    GameCanvas restarted = onEvents(() -> new GameCanvas(midlet));
    assertEquals(level.score, restarted.bestScores[slot + 1]);
    assertEquals(level.bestCombo, restarted.bestCombos[slot + 1]);
  }

  @Test
  public void inGameMenuLeadsBackToTheChallengeMenu() throws Exception
  {
    key(-5);
    waitFor(() -> canvas.level != null && canvas.level.gameState == 0);
    key(-6, -2, -2, -5);
    waitFor(() -> canvas.mode == 0 && canvas.subState == 30);
  }

  @Test
  public void jumpOverObstacles() throws Exception
  {
    playMode(0, 1, 2);
  }

  @Test
  public void swingFromSwingToSwing() throws Exception
  {
    playMode(1, 1, 0);
  }

  @Test
  public void turnTheTurntables() throws Exception
  {
    playMode(2, 1, 3);
  }

  @Test
  public void beatBackTheMonsterWaves() throws Exception
  {
    playMode(3, 0, -1);
  }
}
