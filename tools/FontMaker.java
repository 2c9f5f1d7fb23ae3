import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;

/**
 * Makes the game's bitmap font file (src/main/resources/zkc) from a CJK TrueType collection.
 * It is a build tool, not part of the MIDlet. Usage, from the project root:
 * java tools/FontMaker.java /usr/share/fonts/truetype/wqy/wqy-zenhei.ttc src/main/java src/main/resources/zkc
 * Covers printable ASCII (6 pixels wide) and every other character of the sources (12 wide).
 */
public class FontMaker
{
  public static void main(String[] args) throws Exception
  {
    Font font = Font.createFonts(new File(args[0]))[0].deriveFont(Font.PLAIN, 12f);
    TreeSet<Character> set = new TreeSet<Character>();
    for (char c = 32; c < 127; c++) {
      set.add(c);
    }
    for (File f : new File(args[1]).listFiles())
    {
      String text = unescape(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
      for (char c : text.toCharArray()) {
        if (c >= 128) {
          set.add(c);
        }
      }
    }
    DataOutputStream out = new DataOutputStream(new FileOutputStream(args[2]));
    out.writeShort(set.size());
    for (char c : set) {
      out.writeChar(c);
    }
    for (char c : set) {
      out.writeByte(c < 128 ? 6 : 12);
    }
    for (char c : set)
    {
      BufferedImage img = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      g.setFont(font);
      g.drawString(String.valueOf(c), 0, 10);
      g.dispose();
      for (int y = 0; y < 12; y++)
      {
        int bits = 0;
        for (int x = 0; x < 16; x++) {
          if ((img.getRGB(x, y) & 0xFFFFFF) != 0 && x < (c < 128 ? 6 : 12)) {
            bits |= 0x8000 >> x;
          }
        }
        out.writeShort(bits);
      }
    }
    out.close();
    System.out.println(set.size() + " glyphs");
  }

  /** The compiler's own \\uXXXX processing, so escaped literals are covered too. */
  static String unescape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      if (s.charAt(i) == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u')
      {
        b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
        i += 5;
      }
      else
      {
        b.append(s.charAt(i));
      }
    }
    return b.toString();
  }
}
