/*
 * Cuts a font sheet into per-character images indexed by character code, and draws strings from
 * them charWidth apart; load must run before draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Font {

  public Image[] glyphs;
  public int imageWidth;
  public int imageHeight;
  public int charWidth;
  public int charHeight;

  public final void load(String fileName, int charWidth, int charHeight, String alphabet) {

    glyphs = new Image[256];
    Image fontImg = null;
    try {
      fontImg = Image.createImage(fileName);
    } 
    catch (Exception e) {
      System.out.println(e);
    }

    imageWidth = fontImg.getWidth();
    imageHeight = fontImg.getHeight();
    this.charWidth = charWidth;
    this.charHeight = charHeight;

    int x2 = 0;
    int y2 = 0;

    char[] chars = alphabet.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      glyphs[chars[i]] = Image.createImage(this.charWidth, this.charHeight);
      Graphics g = glyphs[chars[i]].getGraphics();
      // Drawing the whole sheet at the negated cell offset onto a one-character tile keeps only
      // that cell.
      g.drawImage(fontImg, -x2,-y2, 0);
      x2 += this.charWidth;
      // Cells wrap at the sheet width: with charWidth 7 and a 70-pixel sheet, the eleventh
      // character comes from (0,7).
      if (x2 >= imageWidth) {
        y2 += this.charHeight;
        x2 = 0;
      }
    }
    System.gc();
  }

  public final void draw(Graphics g, String st, int x, int y) {
    int xOffset = 0;
    
    char[] chars = st.toCharArray();
    for (int i = 0; i < chars.length ; i++) {
      Image fontImage;
      fontImage = glyphs[chars[i]];
      // Characters missing from the alphabet have no image and are skipped, but still advance the
      // position.
      if (fontImage != null) {
        g.drawImage(fontImage, x + xOffset, y, 0);
      }
      xOffset += charWidth;
    }
  }
}
