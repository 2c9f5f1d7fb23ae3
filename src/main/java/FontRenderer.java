import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font of 12-pixel-high glyphs, read from a resource made by tools/FontMaker.java: a
 * big-endian short count, the characters in rising order, one width byte each, then twelve
 * 16-bit rows per glyph with the leftmost pixel in the top bit. Glyphs are drawn in the current
 * colour, one fillRect per run of set pixels.
 */
class FontRenderer
{
  static FontRenderer instance;
  static final int height = 12;
  char[] chars;
  byte[] widths;
  short[] rows;
  
  static FontRenderer getInstance()
  {
    if (instance == null) {
      instance = new FontRenderer();
    }
    return instance;
  }
  
  /**
   * A missing or short file leaves the font empty: text then takes space but draws nothing.
   */
  void loadFont(String name)
  {
    try
    {
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/" + name));
      int count = dis.readShort();
      char[] newChars = new char[count];
      byte[] newWidths = new byte[count];
      short[] newRows = new short[count * 12];
      for (int i = 0; i < count; i++) {
        newChars[i] = dis.readChar();
      }
      dis.readFully(newWidths);
      for (int i = 0; i < newRows.length; i++) {
        newRows[i] = dis.readShort();
      }
      dis.close();
      this.chars = newChars;
      this.widths = newWidths;
      this.rows = newRows;
    }
    catch (Exception e) {}
  }
  
  /**
   * Binary search over the sorted characters; -1 when the font lacks c.
   */
  int indexOf(char c)
  {
    int low = 0;
    int high = this.chars == null ? -1 : this.chars.length - 1;
    while (low <= high)
    {
      int mid = low + high >>> 1;
      if (this.chars[mid] < c) {
        low = mid + 1;
      } else if (this.chars[mid] > c) {
        high = mid - 1;
      } else {
        return mid;
      }
    }
    return -1;
  }
  
  /**
   * Full width for characters past ASCII, half width otherwise, where the font lacks one.
   */
  int charWidth(char c)
  {
    int i = indexOf(c);
    if (i >= 0) {
      return this.widths[i];
    }
    return c < 128 ? 6 : 12;
  }
  
  int stringWidth(String s)
  {
    int width = 0;
    for (int i = 0; i < s.length(); i++) {
      width += charWidth(s.charAt(i));
    }
    return width;
  }
  
  int getHeight()
  {
    return height;
  }
  
  /**
   * Anchor 0 or 20 places (x, y) at the top left; with HCENTER (1) set, x is the middle.
   */
  void drawString(Graphics g, String s, int x, int y, int anchor)
  {
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= stringWidth(s) / 2;
    }
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      int glyph = indexOf(c);
      if (glyph >= 0) {
        for (int r = 0; r < 12; r++)
        {
          int bits = this.rows[glyph * 12 + r] & 0xFFFF;
          int col = 0;
          while (bits != 0)
          {
            if ((bits & 0x8000) == 0)
            {
              bits = bits << 1 & 0xFFFF;
              col++;
            }
            else
            {
              int start = col;
              while ((bits & 0x8000) != 0)
              {
                bits = bits << 1 & 0xFFFF;
                col++;
              }
              g.fillRect(x + start, y + r, col - start, 1);
            }
          }
        }
      }
      x += charWidth(c);
    }
  }
}
