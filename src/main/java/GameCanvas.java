/*
 * Full-screen canvas that draws every screen into an off-screen buffer and only copies that buffer
 * in paint. Key events are stored in pendingKey; refresh repaints and then queues run through
 * callSerially, which moves the key into lastKey and clears pendingKey, so each key is seen for
 * one refresh. All draw methods share the buffer's graphics. drawBoard, drawHighScores,
 * drawNewRecord and drawTitle clear the buffer first, so overlays such as drawStats and drawNext
 * must come after them.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//El juego Completo (La pantalla y los controles)

public final class GameCanvas extends FullCanvas implements Runnable{

  public GameController game;  //El controlador para el juego (Controller)
  public Image buffer, nextImage, background; //Imagenes de fondo
  public Graphics graphics;  
  public int repeatCount = 0;
  public int lastKey = 0;
  public int pendingKey = 0;
  public int blinkCounter = 0;
  public Image[] blocks;
  public String playerName;
  public Font smallFont, normalFont;
  public int displayedScore = 0;
  public Image titleImage = null;

  public GameCanvas(GameController controller){
    game = controller;
    smallFont = new Font();
    smallFont.load("/font_small.png", 7, 7, "ABCDEFGHIJKLMNOPQRSTUVWXYZ.,:!? 0123456789+-$=()");

    normalFont = new Font();
    normalFont.load("/font_normal.png", 14, 14, "ABCDEFGHIJKLMNOPQRSTUVWXYZ.,:!? 0123456789+-$=()");

    blocks = new Image[9];

    try{
      buffer = Image.createImage(getWidth(), getHeight());
      graphics = buffer.getGraphics();
      graphics.setColor(0);
      graphics.fillRect(0,0, getWidth(), getHeight());
      // The clip stays at 128 by 128 for every later draw on the buffer, so anything past that
      // square is cut off whatever the screen size.
      graphics.setClip(0,0,128,128);

      int i = 0;
      // Block images are named by index, /0.png to /8.png; if one fails, the rest, nextImage and
      // background stay null.
      for(i = 0; i < blocks.length; i++)
        blocks[i] = Image.createImage("/" + i + ".png");
      
      nextImage = Image.createImage("/next.png");
      background = Image.createImage("/fondo.png");
    }
    catch(Exception e){
      System.out.println("Error creando imagenes: " + e.toString());	
    }
  }

  public final void paint(Graphics g){
    g.drawImage(buffer, 0, 0, 0);
  }

  public final void keyPressed(int keyCode){
    pendingKey = keyCode;	
  }

  public final void keyReleased(int keyCode){
    repeatCount = 0;	
  }

  public final void keyRepeated(int keyCode){
    repeatCount++;
    // Only every second repeat event counts: the first repeat sets the count to 1, the second
    // reaches 2, sets the key and resets; a release also resets.
    if(repeatCount >= 2){
      pendingKey = keyCode;
      repeatCount = 0;
    }
  }

  public final void refresh(){
    this.repaint();
    this.serviceRepaints();
    game.display.callSerially(this);
  }

  public final void drawBoard(Board board) {
    graphics.setColor(0);
    graphics.fillRect(0,0, buffer.getWidth(), buffer.getHeight());
    graphics.drawImage(background,0,0,0);
  
    // The board is 10 by 18 cells of 6 pixels starting at (8,12), so cell (9,17) is drawn at
    // (62,114).
    for (char y = 0; y != 18; y++)
      for (char x = 0; x != 10; x++)
        drawBlock(board.getCell(x,y), 8 + 6 * x, 12 + 6 * y);
  }

  public final void drawStats(Score score) {
    if (score.points > displayedScore) {
      int diff = score.points - displayedScore;
      // The shown score closes a tenth of the gap per call, rounded up: a gap of 25 adds 3 and a
      // gap of 1 adds 1, so it always reaches the real score.
      displayedScore += (diff + 9) / 10;
    }
    // A score lower than the shown one is copied at once instead of being counted down.
    if (score.points < displayedScore && displayedScore > 0){
      displayedScore = score.points;
    }

    smallFont.draw(graphics, playerName, 80, 40);
    smallFont.draw(graphics, "SCORE:", 80, 50);
    smallFont.draw(graphics, "" + displayedScore, 84, 60);
    smallFont.draw(graphics, "LINEAS:", 80, 70);
    smallFont.draw(graphics, "" + score.lines, 84, 80);
    smallFont.draw(graphics, "NIVEL:", 80, 90);
    smallFont.draw(graphics, "" + score.level, 84, 100);
  }

  public final void drawNext(Tetromino piece) {
    graphics.drawImage(nextImage, 80, 2, 0);

    for (char y = 0; y < 4; y++){
      for (char x = 0; x < 4; x++){
        if(piece.cellAt(x,y) != 0) {
          drawBlock((char)(piece.pieceType), (84 + 6 * x), (4 + 6 * y));
        }
      }
    }
  }

  /**
   * Cell value 0 means empty; other values index blocks, so they must be 1 to 8.
   */
  private final void drawBlock(char type, int x, int y) {
    if (type == 0) {
      return;
    }
    
    Image block = blocks[type];
    graphics.drawImage(block, x, y, 0);
  }

  public final void drawHighScores(HighScores hs) {
    graphics.setColor(0);
    graphics.fillRect(0,0, getWidth(), getHeight());

    hs.paintTable(graphics, smallFont);
  }

  public final void drawNewRecord(String name, int score) {
    graphics.setColor(0);
    graphics.fillRect(0,0, getWidth(), getHeight());

    smallFont.draw(graphics, "NEW RECORD!", 10, 10);
    normalFont.draw(graphics, name, 10, normalFont.charHeight * 2);
    smallFont.draw(graphics, "SCORE: " + score, 10, smallFont.charHeight * 12);
    smallFont.draw(graphics, "PRESS 5 TO CONTINUE", 10, smallFont.charHeight * 14);
  }

  public final void run(){
    lastKey = pendingKey;
    pendingKey = 0;
  }

  public final void blink(){
    blinkCounter++;
    if (blinkCounter == 1) {
      blinkCounter = 0;
    }
  }

  public final void drawTitle() {
    // The title image is loaded on first use and kept for later calls.
    if(titleImage == null){
      try{
        titleImage = Image.createImage("/inicial.png");
      }
      catch(Exception e){
        System.out.println("Error cargando imagen: " + e.toString());
      }
    }

    graphics.setColor(0);
    graphics.fillRect(0,0, getWidth(), getHeight());
    graphics.drawImage(titleImage, 0, 0, 0);
  }

  public final void drawContinue() {
    normalFont.draw(graphics, "GAME", 10, normalFont.charHeight);
    normalFont.draw(graphics, "OVER", 10, normalFont.charHeight * 2);
    smallFont.draw(graphics, "PRESS (5)", 10, normalFont.charHeight * 4);
    smallFont.draw(graphics, "TO", 25, normalFont.charHeight * 5);
    smallFont.draw(graphics, "CONTINUE", 10, normalFont.charHeight * 6);
  }
}
