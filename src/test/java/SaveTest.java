/*
 * Saves progress and reloads it into a fresh GameCanvas, then flips one byte of the record to
 * check that the load falls back to new-game values. It also covers the rules the menus rely on:
 * sorting item slots and counting uses, the geometry and trig helpers, the title animation frames,
 * and SoundManager's handling of track, priority and volume.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Save and load, and the rules under the menus: item slots, geometry, tables, sound. */
public class SaveTest extends GameHost
{
  @Before
  public void started() throws Exception
  {
    if (canvas == null) {
      toMainMenu();
    }
  }

  @Test
  public void progressSurvivesARestartAndABadRecordResetsIt() throws Exception
  {
    run(() -> {
      // Starting from a reset means only the fields set here differ from new-game values.
      canvas.resetProgress(false);
      canvas.unlockedWorld = 3;
      canvas.clearedCount = 2;
      canvas.gold = 777;
      canvas.stageStars[13] = 4;
      canvas.itemIds[0] = 7;
      canvas.itemUses[0] = 12;
      canvas.selectedItem = 0;
      canvas.bestScores[2] = 4321;
      canvas.saveGame();
    });
    GameCanvas restarted = onEvents(() -> new GameCanvas(midlet));
    assertEquals(3, restarted.unlockedWorld);
    assertEquals(2, restarted.clearedCount);
    assertEquals(777, restarted.gold);
    assertEquals(4, restarted.stageStars[13]);
    assertEquals(12, restarted.itemUses[0]);
    assertEquals(0, restarted.selectedItem);
    assertEquals(4321, restarted.bestScores[2]);

    run(() -> {
      try
      {
        RecordStore store = RecordStore.openRecordStore("chicks", true);
        byte[] data = store.getRecord(1);
        // One flipped bit in byte 57 of record 1 must make the load reject the whole record: gold
        // 5000, no world unlocked, nothing equipped.
        data[57] ^= 1;
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    });
    restarted = onEvents(() -> new GameCanvas(midlet));
    assertEquals(5000, restarted.gold);
    assertEquals(0, restarted.unlockedWorld);
    assertEquals(-1, restarted.selectedItem);
    // With no settings store yet, music is on and the speed is the default one.
    assertEquals(4, restarted.musicOn);
    assertEquals(1, restarted.delayIndex);
  }

  @Test
  public void sortItemsDropsUsedUpSlotsAndKeepsTheEquippedItem() throws Exception
  {
    run(() -> {
      canvas.resetProgress(false);
      canvas.itemIds[0] = 5;
      canvas.itemUses[0] = 30;
      canvas.itemIds[1] = 2;
      canvas.itemUses[1] = 0;
      canvas.itemIds[2] = 1;
      canvas.itemUses[2] = 3;
      canvas.selectedItem = 0;
      // Expected result: the used-up slot 1 is dropped, item 1 comes before item 5, the freed last
      // slot holds -1, and selectedItem follows item 5 from slot 0 to slot 1.
      canvas.sortItems();
    });
    assertEquals(2, canvas.ownedCount);
    assertEquals(1, canvas.itemIds[0]);
    assertEquals(5, canvas.itemIds[1]);
    assertEquals(-1, canvas.itemIds[2]);
    assertEquals(1, canvas.selectedItem);

    // The last use is spent on one call; the slot goes, and is unequipped, on the next.
    run(() -> {
      canvas.itemUses[1] = 1;
      // Uses drop from 1 to 0 here, yet slot 1 still holds item 5.
      canvas.updateItem(1, true);
    });
    assertEquals(5, canvas.itemIds[1]);
    run(() -> canvas.updateItem(1, false));
    assertEquals(-1, canvas.itemIds[1]);
    assertEquals(-1, canvas.selectedItem);
  }

  @Test
  public void geometryHelpersAndTheirTables() throws Exception
  {
    // Swapping the two pairs of arguments, (5,2) and (0,20), gives 6 either way.
    assertEquals(7, GameCanvas.centerOf(0, 10, 4, 20));
    assertEquals(6, GameCanvas.centerOf(5, 2, 0, 20));
    assertEquals(6, GameCanvas.centerOf(0, 20, 5, 2));
    // sin 30° is 512, so the helpers scale 1.0 to 1024. Negative angles give negative sines, and
    // cos 90° is exactly 0.
    assertEquals(512, GameCanvas.sinDeg(30));
    assertEquals(-512, GameCanvas.sinDeg(-30));
    assertEquals(0, GameCanvas.cosDeg(90));
    // The results for (10,-5) and (-10,5) are 26 and 206, which are 180 apart.
    assertEquals(26, GameCanvas.atan2Deg(10, -5));
    assertEquals(206, GameCanvas.atan2Deg(-10, 5));
    assertEquals(90, GameCanvas.atan2Deg(0, -5));
    // A very large input, 1 << 30, gives the last index, 89.
    assertEquals(89, GameCanvas.findAngleIndex(1 << 30));
    // Rectangles that only touch, spanning 0..10 and 10..20, count as overlapping when the last
    // two arguments are 0,0 but not when they are 1,0.
    assertTrue(GameCanvas.rectOverlap(0, 0, 10, 10, 10, 0, 10, 10, 0, 0));
    assertFalse(GameCanvas.rectOverlap(0, 0, 10, 10, 10, 0, 10, 10, 1, 0));
  }

  @Test
  public void titleThrowFramesStayInTheWalkCycle() throws Exception
  {
    // Every title image field shares one of two loaded images. The test passes if painting frames
    // 1 to 63 throws nothing, since onEvents rethrows any exception as an AssertionError.
    Image screen = Image.createImage(240, 320);
    run(() -> {
      canvas.titleEarth = canvas.titleLogo = canvas.titleCloud = canvas.loadImage("/title.png");
      canvas.pigWalkImage = canvas.pigThrowMenu = canvas.loadImage("/pig_walk.png");
      canvas.chickWalkImage = canvas.chickFlyImage = canvas.pressAnyKeyImage = canvas.titleLogo;
      canvas.loadBackgrounds(canvas.bgIndex, true);
      for (int f = 1; f < 64; f++)
      {
        canvas.frameCount = f;
        canvas.paintTitle(screen.getGraphics());
      }
    });
  }

  @Test
  public void soundKeepsOneTrackAndHonoursPriorityAndVolume() throws Exception
  {
    SoundManager sound = canvas.sound;
    run(() -> {
      sound.setVolume(4);
      sound.playMusic("/world_map.mid", 100, true, 5);
      sound.playSound("/cursor.mid", 1);
    });
    assertEquals("/world_map.mid", sound.track);
    Object player = sound.player;
    // Switching to the track already playing keeps the same player object.
    run(() -> sound.switchMusic("/world_map.mid", 100, true, 5));
    assertSame(player, sound.player);
    run(() -> sound.setVolume(0));
    assertNull(sound.player);
    // At volume 0, playMusic creates no player but still records lastTrack.
    run(() -> sound.playMusic("/title.mid", 100, true, 5));
    assertNull(sound.player);
    assertEquals("/title.mid", SoundManager.lastTrack);
    run(() -> {
      sound.setVolume(4);
      sound.stopMusic(true);
    });
    assertFalse(SoundManager.lastLoop);
  }
}
