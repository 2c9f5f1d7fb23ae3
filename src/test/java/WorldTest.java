/*
 * Drives the game canvas with key codes from the play menu and checks its sub-states, world and
 * stage moves, the hidden-stage purchase dialogs and the world reward. Fields are set inside run
 * before keys are sent, and waitFor covers changes that do not show at once.
 */
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Play menu, world map, stage grid and the world reward. */
public class WorldTest extends GameHost
{
  @Before
  public void playMenu() throws Exception
  {
    // Every test begins here, so each expects the play menu at sub-state 11.
    enter(11);
  }

  @Test
  public void playMenuOpensTheWorldMapTheChallengesAndTheShop() throws Exception
  {
    key(-5);
    assertEquals(20, canvas.subState);
    assertEquals("/world_map.mid", canvas.sound.track);
    // Each -7, -2, -5 round moves on one entry: 20, then 30, then 40, then back to 20.
    key(-7, -2, -5);
    assertEquals(30, canvas.subState);
    key(-7, -2, -5);
    assertEquals(40, canvas.subState);
    key(-7, -2, -5);
    assertEquals(20, canvas.subState);
  }

  @Test
  public void worldMapFollowsTheSnakePathOverOpenWorlds() throws Exception
  {
    key(-5);
    key(-4);
    assertEquals(0, canvas.currentWorld);
    // At unlockedWorld 0 the -4 left currentWorld at 0; raising it to 2 lets the moves reach world
    // 2.
    run(() -> canvas.unlockedWorld = 2);
    key(-4, -4, -2);
    assertEquals(2, canvas.currentWorld);
    // The cheat sequence works only with the cheat mode on.
    key(35, 49, 50, 51, 52, 54, 55, 56, 57, 48);
    assertEquals(2, canvas.unlockedWorld);
    run(() -> canvas.passwordOpen = true);
    // The same ten keys as before now raise unlockedWorld from 2 to 9.
    key(35, 49, 50, 51, 52, 54, 55, 56, 57, 48);
    assertEquals(9, canvas.unlockedWorld);
    key(-2, -3, -3);
    assertEquals(5, canvas.currentWorld);
    key(-2, -4, -4, -3, -1);
    assertEquals(7, canvas.currentWorld);
    key(-5);
    assertEquals(21, canvas.subState);
  }

  @Test
  public void stageGridSkipsLockedSlotsSellsHiddenStagesAndStartsAStage() throws Exception
  {
    key(-5, -5);
    assertEquals(21, canvas.subState);
    // World 0 with nothing cleared: only stage 0 and the hidden slot 11 are open.
    key(-4);
    assertEquals(11, canvas.currentStage);
    key(-4, -2);
    assertEquals(11, canvas.currentStage);
    key(-3);
    assertEquals(0, canvas.currentStage);

    run(() -> {
      canvas.unlockedWorld = 2;
      canvas.currentWorld = 1;
      canvas.currentStage = 11;
      canvas.gold = 100;
    });
    // With 100 gold the dialog goes 2001, then 2003, then closes with stageUnlocked[1] still 0.
    key(-5);
    assertEquals(2001, canvas.dialogKind);
    key(-5);
    assertEquals(2003, canvas.dialogKind);
    key(-5);
    assertEquals(0, canvas.dialogKind);
    assertEquals(0, canvas.stageUnlocked[1]);
    run(() -> canvas.gold = 5000);
    key(-5, -4);
    assertEquals(1, canvas.dialogChoice);
    key(-5);
    assertEquals(0, canvas.dialogKind);
    assertEquals(0, canvas.stageUnlocked[1]);
    // The gold drops by exactly hiddenStagePrices[1] from 5000.
    key(-5, -5);
    // Bought: the stage starts at once.
    assertEquals(5000 - GameConstants.hiddenStagePrices[1], canvas.gold);
    assertEquals(1, canvas.stageUnlocked[1]);
    waitFor(() -> canvas.mode == 1 && canvas.level != null);
    assertEquals(1, canvas.lastWorld);
    assertEquals(11, canvas.lastStage);
    run(() -> canvas.menuRequest = 1);
    waitFor(() -> canvas.mode == 0 && canvas.subState == 21);
  }

  @Test
  public void rankFiveOnEveryStageOfAWorldGrantsItsRewardOnce() throws Exception
  {
    run(() -> {
      // Stars are stored at world * 12 + stage, so world 2 starts at index 24.
      for (int s = 0; s < GameCanvas.stageCounts[2]; s++) {
        canvas.stageStars[2 * 12 + s] = 5;
      }
      canvas.unlockedWorld = 3;
    });
    List<String> drawn = recordText();
    key(-5, -4, -4, -5);
    waitFor(() -> canvas.dialogKind == 2005);
    assertEquals(1, canvas.worldRewarded[2]);
    assertTrue(canvas.hasItem(GameCanvas.worldRewardItems[2]));
    // The reward's whole name shows, without its three leading spaces.
    waitFor(() -> drawn.contains("'小鸡装饰'祝贺"));
    key(-5);
    assertEquals(0, canvas.dialogKind);
    run(() -> canvas.sortItems());
    int owned = canvas.ownedCount;
    // Re-entering world 2 opens no dialog and leaves ownedCount unchanged, so the reward is not
    // granted again.
    key(-7, -5);
    Thread.sleep(300);
    assertEquals(0, canvas.dialogKind);
    run(() -> canvas.sortItems());
    assertEquals(owned, canvas.ownedCount);
  }
}
