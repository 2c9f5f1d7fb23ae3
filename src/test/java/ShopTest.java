/*
 * Buys challenge modes and shop items by keys, starting from the play menu (scene 11). The first
 * test walks a locked mode through its condition dialogs as each condition is met, then uses a
 * password that owns all four modes. The second buys, equips and spends an item, then enters a
 * password that adds 30000 gold.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The challenge menu and the item shop with its inventory. */
public class ShopTest extends GameHost
{
  @Before
  public void playMenu() throws Exception
  {
    enter(11);
  }

  @Test
  public void challengeModesAreBoughtOnlyWhenTheirConditionsHold() throws Exception
  {
    key(-2, -5);
    assertEquals(30, canvas.subState);
    key(-4);
    assertEquals(1, canvas.challengeSlot);
    key(-5);
    // Dialogs 2004, 2002 and 2003 follow one another as the conditions are met; the purchase goes
    // through only once gold is raised to 5000.
    assertEquals(2004, canvas.dialogKind);
    key(-5);
    assertEquals(0, canvas.dialogKind);
    run(() -> {
      canvas.unlockedWorld = 4;
      for (int i = 0; i < 4; i++) {
        canvas.stageUnlocked[i] = 1;
      }
      canvas.gold = 100;
    });
    key(-5);
    assertEquals(2002, canvas.dialogKind);
    key(-5);
    assertEquals(2003, canvas.dialogKind);
    key(-5);
    run(() -> canvas.gold = 5000);
    key(-5, -5);
    assertEquals(1, canvas.challengeOwned[1]);
    assertEquals(5000 - GameConstants.challengePrices[1], canvas.gold);
    // Buying starts the mode at once, as scene challengeSlot + 2.
    waitFor(() -> canvas.mode == 1 && canvas.level != null);
    // Setting menuRequest to 2 directly leaves the running mode and returns to scene 30.
    run(() -> canvas.menuRequest = 2);
    waitFor(() -> canvas.mode == 0 && canvas.subState == 30);

    run(() -> canvas.passwordOpen = true);
    // These are MIDP keypad codes, 35 for the pound key and 48 to 57 for digits, and they are read
    // only while passwordOpen is set.
    key(35, 54, 54, 54, 55, 51, 51, 54, 54);
    assertArrayEquals(new byte[] { 1, 1, 1, 1 }, canvas.challengeOwned);
  }

  @Test
  public void itemShopSellsEquipsAndCountsUses() throws Exception
  {
    key(-2, -2, -5);
    assertEquals(40, canvas.subState);
    key(-5);
    assertEquals(1, canvas.shopState);
    key(-5);
    assertEquals(2, canvas.shopState);
    assertEquals(5000 - GameCanvas.itemPrices[0], canvas.gold);
    assertTrue(canvas.hasItem(0));
    key(-5, -5);
    assertEquals(5, canvas.shopState);
    key(-7, -3);
    // Left moves the shop cursor to 12.
    assertEquals(12, canvas.shopCursor);
    key(-5);
    assertEquals(3, canvas.shopState);
    key(-5);

    // 42 is the star key: it opens the inventory (state 4), and pressing it again returns to state
    // 0.
    key(42);
    assertEquals(4, canvas.shopState);
    assertEquals(1, canvas.ownedCount);
    key(-5);
    assertEquals(0, canvas.selectedItem);
    key(-5, -5);
    assertEquals(0, canvas.selectedItem);
    key(42);
    assertEquals(0, canvas.shopState);

    int gold = canvas.gold;
    run(() -> canvas.passwordOpen = true);
    key(35, 54, 54, 54, 54, 54, 54, 51, 51, 57, 57, 57);
    assertEquals(gold + 30000, canvas.gold);
  }
}
