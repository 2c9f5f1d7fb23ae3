/*
 * Plays the first stage from the stage grid (scene 21), either by keys to a clear or left idle to
 * a failure. It checks what each outcome writes to the canvas and to the save. Other tests build
 * GameLevel objects directly to check item effects, damage under the shield and angel timers, the
 * rank taken from the handled count, and how worlds unlock.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** A stage played to a clear and to a failure, the in-game menu, and the rules. */
public class LevelTest extends GameHost
{
  @Before
  public void stageGrid() throws Exception
  {
    enter(21);
  }

  void startStage() throws Exception
  {
    key(-5);
    waitFor(() -> canvas.level != null && canvas.level.gameState == 0);
  }

  @Test
  public void clearingAtRankFiveOpensTheNextStageSavesAndGrantsTheWorldReward() throws Exception
  {
    run(() -> {
      // Every other stage of world 0 already has five stars, so this clear of stage 0 grants the
      // world's reward item, shown by dialog 2005 after the return.
      for (int s = 1; s < GameCanvas.stageCounts[0]; s++) {
        canvas.stageStars[s] = 5;
      }
    });
    startStage();
    // With Integer.MAX_VALUE as the combo target, playLevel never stops on combo, only when the
    // level leaves play.
    playLevel(Integer.MAX_VALUE);
    GameLevel level = canvas.level;
    assertEquals(3, level.gameState);
    assertTrue(level.cleared);
    assertEquals(5, level.rank);
    assertEquals(5, canvas.stageStars[0]);
    assertEquals(1, canvas.clearedCount);
    // The reset gives 5000 gold, so after a rank-5 clear the gold must exceed that by exactly the
    // gold collected.
    assertEquals(5000 + level.goldCollected, canvas.gold);
    waitFor(() -> level.resultTicks > 10);
    key(-5);
    waitFor(() -> canvas.mode == 0 && canvas.subState == 21);
    waitFor(() -> canvas.dialogKind == 2005);
    assertTrue(canvas.hasItem(GameCanvas.worldRewardItems[0]));

    GameCanvas restarted = onEvents(() -> new GameCanvas(midlet));
    assertEquals(5, restarted.stageStars[0]);
    assertEquals(1, restarted.clearedCount);
    assertEquals(canvas.gold, restarted.gold);
  }

  @Test
  public void idlePlayFailsAndSpendsTheEquippedItem() throws Exception
  {
    run(() -> {
      // Item 4 is equipped with two uses; starting the stage spends one, and the restarted canvas
      // still reads 1, so the spent use was saved.
      canvas.itemIds[0] = 4;
      canvas.itemUses[0] = 2;
      canvas.selectedItem = 0;
    });
    startStage();
    GameLevel level = canvas.level;
    // Item 4: two more lives and five more seconds.
    assertEquals(10, level.life);
    assertEquals(1, canvas.itemUses[0]);
    // With no keys pressed, the level ends in state 3 without a clear, and no stars or cleared
    // count are recorded.
    waitFor(() -> level.gameState == 3);
    assertFalse(level.cleared);
    assertEquals(0, canvas.stageStars[0]);
    assertEquals(0, canvas.clearedCount);
    waitFor(() -> level.resultTicks > 10);
    key(-5);
    waitFor(() -> canvas.mode == 0 && canvas.subState == 21);
    GameCanvas restarted = onEvents(() -> new GameCanvas(midlet));
    assertEquals(1, restarted.itemUses[0]);
  }

  @Test
  public void inGameMenuPausesMutesShowsHelpAndLeaves() throws Exception
  {
    startStage();
    GameLevel level = canvas.level;
    key(-7);
    assertEquals(2, level.gameState);
    // Distance is read before and after 200 ms while paused (state 2) and must not change.
    int distance = level.distance;
    Thread.sleep(200);
    assertEquals(distance, level.distance);
    key(-7, -6);
    assertEquals(4, level.gameState);
    waitFor(() -> canvas.sound.player == null);
    // States 4 and 5 are the in-game menu and its help, where -4 turns to page 1; -1 then select
    // resumes play and restarts the stage track.
    key(-2, -5);
    assertEquals(5, level.gameState);
    key(-2, -5, -4);
    assertEquals(1, canvas.helpPage);
    key(-7, -7);
    assertEquals(4, level.gameState);
    key(-1, -5);
    assertEquals(0, level.gameState);
    assertEquals("/stage.mid", canvas.sound.track);
    // This choice returns to scene 20 and drops the level; the one at 617 leads to the main menu
    // (scene 10) instead.
    key(-6, -2, -2, -5);
    waitFor(() -> canvas.mode == 0 && canvas.subState == 20);
    assertNull(canvas.level);
    key(-5);
    startStage();
    key(-6, -1, -5);
    waitFor(() -> canvas.mode == 0 && canvas.subState == 10);
  }

  @Test
  public void rankingProgressItemsAndDamage() throws Exception
  {
    run(() -> {
      canvas.unlockedWorld = 1;
      canvas.currentWorld = 1;
      canvas.currentStage = 8;
      canvas.clearedCount = 8;
      canvas.itemIds[0] = 5;
      canvas.itemUses[0] = 3;
      canvas.selectedItem = 0;
    });
    GameLevel level = onEvents(() -> new GameLevel(canvas, (byte) 1));
    // Item 5: two more lives and a score multiplier of 1.4.
    assertEquals(10, level.life);
    assertEquals(14, level.multiplier);
    // Traced damage: a plain hit takes life from 10 to 8, a hit with shieldTicks set takes only 1,
    // and one with angelTicks set takes none but resets the combo.
    level.damage();
    assertEquals(8, level.life);
    level.shieldTicks = 5;
    level.damage();
    assertEquals(7, level.life);
    level.angelTicks = 5;
    level.damage();
    assertEquals(7, level.life);
    assertEquals(0, level.combo);

    // Everything handled but hit once: rank 4. The world's last stage opens the next world.
    level.handledCount = level.targetCount;
    run(() -> level.finish(true));
    assertEquals(4, level.rank);
    // Clearing unlocks world 2, and clearedCount falls from 8 to 0.
    assertEquals(2, canvas.unlockedWorld);
    assertEquals(0, canvas.clearedCount);

    // Half handled without damage: rank 2. The hidden stage opens nothing.
    run(() -> canvas.currentStage = 11);
    GameLevel hidden = onEvents(() -> new GameLevel(canvas, (byte) 1));
    // The hidden stage 11 runs faster than stage 8. Half of its targets handled gives rank 2, and
    // its stars are stored at index 12 + 11 for world 1.
    assertTrue(hidden.speed > level.speed);
    hidden.handledCount = hidden.targetCount / 2;
    run(() -> hidden.finish(true));
    assertEquals(2, hidden.rank);
    assertEquals(2, canvas.unlockedWorld);
    assertEquals(0, canvas.clearedCount);
    assertEquals(2, canvas.stageStars[12 + 11]);
  }
}
