/**
 * Tables shared by GameCanvas and GameLevel: prices, and the nine scrolling backgrounds. A back
 * layout places back tiles over a 427-pixel period in rows 125 pixels high; a front layout
 * places front tiles over a 570-pixel period, 85 pixels above the ground line.
 */
interface GameConstants
{
  /**
   * Gold for each world's hidden stage. World 0's starts bought.
   */
  static final int[] hiddenStagePrices = { 0, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000 };
  /**
   * Gold for each challenge mode. Mode 0 starts owned.
   */
  static final int[] challengePrices = { 0, 3000, 6000, 9000 };
  static final int[] backTileCounts = { 2, 2, 3, 2, 3, 2, 3, 2, 3 };
  static final int[] frontTileCounts = { 2, 3, 2, 2, 2, 3, 2, 3, 2 };
  static final int[] skyColors = { 0x8FD8F8, 0xC8E8FF, 0x6FA8DC, 0xFFD8A0, 0xA0E0C0, 0x3C4C8C, 0xF8C8E0, 0x98B8E8, 0x202850 };
  static final int[] groundColors = { 0x58B040, 0xA07840, 0x808890, 0xD8B060, 0x40A070, 0x505060, 0xC080A0, 0x6090C0, 0x403848 };
  static final int[][] backTileLayout = { { 0, 1, 0 }, { 0, 1, 1 }, { 0, 1, 2 }, { 1, 0, 1 }, { 0, 2, 1 }, 
    { 0, 1, 0 }, { 2, 1, 0 }, { 0, 1, 1 }, { 1, 2, 0 } };
  static final int[][] backTileX = { { 10, 150, 290 }, { 0, 170, 300 }, { 20, 160, 300 }, { 0, 140, 280 }, { 30, 180, 310 }, 
    { 10, 150, 290 }, { 0, 150, 300 }, { 20, 170, 290 }, { 10, 160, 300 } };
  static final int[][] backTileY = { { 20, 50, 30 }, { 40, 20, 60 }, { 30, 60, 20 }, { 50, 30, 40 }, { 20, 40, 60 }, 
    { 30, 20, 50 }, { 40, 60, 30 }, { 20, 50, 40 }, { 60, 30, 20 } };
  static final int[][] frontTileLayout = { { 0, 1 }, { 0, 1, 2 }, { 1, 0 }, { 0, 1 }, { 1, 0 }, 
    { 2, 0, 1 }, { 0, 1 }, { 0, 2, 1 }, { 1, 0 } };
  static final int[][] frontTileX = { { 0, 300 }, { 0, 200, 400 }, { 50, 330 }, { 0, 280 }, { 100, 380 }, 
    { 0, 190, 380 }, { 40, 320 }, { 0, 200, 390 }, { 80, 350 } };
  static final int[][] frontTileY = { { 25, 45 }, { 35, 25, 45 }, { 45, 25 }, { 25, 35 }, { 35, 45 }, 
    { 25, 45, 35 }, { 45, 35 }, { 25, 35, 45 }, { 35, 25 } };
}
