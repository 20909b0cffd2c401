/*
 * Tests the game as it runs in headless MicroEmulator. The MIDlet is started once for the whole
 * class, and the class waits until its controller reaches screen 4 and a canvas is on the display.
 * Most tests then build their own GameController on that MIDlet and read its private fields by
 * reflection. They drive it by calling update with key codes, looping until a condition holds. The
 * record store "tetris_score" is shared by all tests: storeTable rewrites it first where results
 * depend on it, and loadTable reads it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//Pruebas de los trabajos del juego, sobre el MIDlet corriendo en MicroEmulator sin ventana

public class IkatrisTest {

  static Ikatris midlet;
  static GameCanvas canvas;
  /**
   * Read right after startup, before any test calls storeTable, so the start test sees the table
   * the MIDlet created rather than one a later test wrote.
   */
  static HighScores tableAtStart;

  @BeforeClass
  public static void startMidlet() throws Exception {
    // A daemon thread does not keep the JVM alive, so the emulator cannot hold the test run open
    // after the tests finish.
    Thread host = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "Ikatris"}));
    host.setDaemon(true);
    host.start();
    waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Ikatris
        && ((Ikatris) MIDletBridge.getCurrentMIDlet()).game != null
        && ((Ikatris) MIDletBridge.getCurrentMIDlet()).game.screen == 4);
    midlet = (Ikatris) MIDletBridge.getCurrentMIDlet();
    waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
    // The cast relies on the displayed object being the game's GameCanvas.
    canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    tableAtStart = loadTable();
  }

  @Test
  public void startShowsTitleAndCreatesTopTen() {
    assertEquals(4, midlet.game.screen);
    assertTenPlayers(tableAtStart);
  }

  @Test
  public void fiveOnTitleShowsTable() {
    //Una pulsacion puede perderse, o actuar dos veces y pasar de la tabla al juego
    waitFor(() -> {
      canvas.keyPressed('5');
      return midlet.game.screen != 4;
    });
    assertTrue(midlet.game.screen == 1 || midlet.game.screen == 2);
  }

  @Test
  public void tableDeletesRecordsAndStartsGame() throws Exception {
    // Stored scores differ from the default ten PLAYER/100 entries, so the assertion after '0' can
    // only pass if the records were really deleted.
    storeTable(900, 800, 700, 600, 500, 400, 300, 200, 100, 0);
    GameController game = new GameController(midlet);
    game.showGame();
    game.onMenuKey('0');
    assertTrue(((HighScores) field(game, "menu")).recordsDeleted);
    assertTenPlayers(loadTable());
    game.onMenuKey('5');
    assertEquals(2, game.screen);
  }

  @Test
  public void keysMoveRotateDropAndLockPiece() throws Exception {
    GameController game = newGame();
    Board board = field(game, "board");
    Tetromino piece = field(game, "piece");
    // The old piece is removed from the board before it is respawned, so its cells don't stay
    // behind as blocks.
    board.removePiece(piece);
    piece.spawn(1, 1); //I vertical, en la columna 4
    // A one-minute delay keeps automatic drops from moving the piece while the keys are checked.
    piece.dropDelay = 60000;
    board.tryPlace(piece);
    board.setCell((char) 5, (char) 1, (char) 7);

    game.update('6');
    assertEquals(3, piece.column);
    // The block set at (5,1) blocks this rotation, so the rotation stays 0 and the block is
    // unchanged.
    game.update('1');
    assertEquals(0, piece.rotation);
    assertEquals(7, board.getCell((char) 5, (char) 1));

    for (int i = 0; i < 4; i++) {
      game.update('4');
    }
    assertEquals(9, piece.column);
    assertEquals(1, board.getCell((char) 0, (char) 0));

    game.update('1');
    assertEquals(1, piece.rotation);
    game.update('3');
    assertEquals(0, piece.rotation);

    game.update('5');
    assertEquals(1, piece.row);
    // Moves the timer start back by the full delay: now minus start equals 60000, so isDue is true
    // and this update(0) drops the piece one row.
    piece.timer.reset(piece.dropDelay);
    game.update(0);
    assertEquals(2, piece.row);

    // Read before the hard drop, because after locking the same Tetromino object is reused as the
    // new piece.
    int next = ((Tetromino) field(game, "nextPiece")).pieceType;
    game.update('8');
    updateUntil(game, () -> board.getCell((char) 0, (char) 17) == 1);
    updateUntil(game, () -> piece.row == 0);
    assertEquals(next, piece.pieceType);
    for (char y = 14; y < 18; y++) {
      assertEquals(1, board.getCell((char) 0, y));
    }
  }

  @Test
  public void fullRowsFlashClearAndScore() throws Exception {
    GameController game = newGame();
    Board board = field(game, "board");
    Score score = field(game, "score");
    board.reset();
    // A block above the full row checks that upper rows shift down when the row clears.
    board.setCell((char) 5, (char) 16, (char) 7);
    dropIntoGap(game, 17);
    boolean[] flashed = {false};
    updateUntil(game, () -> {
      // Cell value 8 marks the flash, which only lasts some updates, so it is sampled on every
      // step.
      flashed[0] |= board.getCell((char) 9, (char) 17) == 8;
      return score.lines == 1;
    });
    assertTrue(flashed[0]);
    assertEquals(40 + 17, score.points); //40 por nivel 0 mas el bonus de caida
    assertEquals(1, score.level);
    // Row 17 is cleared, and the I's remaining cells and the block at (5,16) each move down one
    // row.
    assertEquals(1, board.getCell((char) 0, (char) 17));
    assertEquals(7, board.getCell((char) 5, (char) 17));
    assertEquals(0, board.getCell((char) 1, (char) 17));
    GameCanvas shown = field(game, "canvas");
    updateUntil(game, () -> shown.displayedScore == score.points);

    board.reset();
    dropIntoGap(game, 14);
    updateUntil(game, () -> score.lines == 5);
    // Four rows at level 1 score 1200 times 2, plus the same drop bonus of 17, added to the
    // earlier 57.
    assertEquals(57 + 1200 * 2 + 17, score.points);
    assertEquals(2, score.level);
    for (char x = 0; x < 10; x++) {
      assertEquals(0, board.getCell(x, (char) 17));
    }
  }

  @Test
  public void gameOverFillsBoardAndLeadsToTableOrNameEntry() throws Exception {
    // With all ten scores at 100, the game is expected to end on screen 2; with a 0 at the bottom,
    // it is expected to go to name entry on screen 3.
    storeTable(100, 100, 100, 100, 100, 100, 100, 100, 100, 100);
    GameController game = playToGameOver();
    Board board = field(game, "board");
    updateUntil(game, () -> board.getCell((char) 0, (char) 0) == 8);
    for (char y = 0; y < 18; y++) {
      for (char x = 0; x < 10; x++) {
        assertEquals(8, board.getCell(x, y));
      }
    }
    assertEquals(2, game.screen);
    game.update('7');
    assertEquals(1, game.screen);

    storeTable(900, 800, 700, 600, 500, 400, 300, 200, 100, 0);
    game = playToGameOver();
    game.update('7');
    assertEquals(3, game.screen);
  }

  @Test
  public void nameEntrySavesNameAtItsRank() throws Exception {
    // Negative scores at the bottom make a finished game rank at index 5.
    storeTable(900, 800, 700, 600, 500, -1, -2, -3, -4, -5);
    GameController game = playToGameOver();
    game.update('7');
    int points = ((Score) field(game, "score")).points;
    for (char key : "224668".toCharArray()) {
      game.onNameKey(key);
    }
    assertEquals("CB     C", game.text);
    game.onNameKey('5');
    assertEquals(1, game.screen);

    HighScores table = loadTable();
    assertEquals("CB     C", table.entries[5].name);
    assertEquals(points, table.entries[5].score);
    // The new entry is inserted at index 5, old entries 5 to 8 move down one, and -5 drops off the
    // end.
    assertEquals("P5", table.entries[6].name);
    assertEquals(-4, table.entries[9].score);
    assertEquals("P4", table.entries[4].name);
  }

  //Deja caer una I vertical por la columna 0 sobre filas llenas desde la fila top hasta el fondo
  static void dropIntoGap(GameController game, int top) throws Exception {
    Board board = field(game, "board");
    Tetromino piece = field(game, "piece");
    // Rows top to 17 are filled except x 0, leaving a gap one cell wide for the I.
    for (char y = (char) top; y < 18; y++) {
      for (char x = 1; x < 10; x++) {
        board.setCell(x, y, (char) 7);
      }
    }
    piece.spawn(1, 1);
    piece.column = 9;
    piece.dropDelay = 60000;
    board.tryPlace(piece);
    game.update('8');
  }

  static GameController playToGameOver() {
    GameController game = newGame();
    // Holds key '5' on every update until the game ends.
    updateUntil(game, '5', () -> game.gameOver);
    return game;
  }

  static GameController newGame() {
    GameController game = new GameController(midlet);
    game.showGame();
    game.onMenuKey('5');
    game.update(0);
    return game;
  }

  static void updateUntil(GameController game, BooleanSupplier done) {
    updateUntil(game, 0, done);
  }

  static void updateUntil(GameController game, int key, BooleanSupplier done) {
    // The 10000-step cap turns a condition that never holds into a failed assertion instead of a
    // hang.
    for (int i = 0; i < 10000 && !done.getAsBoolean(); i++) {
      game.update(key);
    }
    assertTrue(done.getAsBoolean());
  }

  static void waitFor(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 30000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
      }
    }
    assertTrue(done.getAsBoolean());
  }

  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) throws Exception {
    // getDeclaredField only finds fields declared by the runtime class itself, not inherited ones.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(owner);
  }

  static void assertTenPlayers(HighScores table) {
    for (int i = 0; i < 10; i++) {
      assertEquals("PLAYER", table.entries[i].name);
      assertEquals(100, table.entries[i].score);
    }
  }

  static void storeTable(int... scores) throws Exception {
    // The store is deleted first so the ten records written below are its only contents.
    RecordStore.deleteRecordStore("tetris_score");
    HighScores table = new HighScores();
    table.store = RecordStore.openRecordStore("tetris_score", true);
    for (int i = 0; i < 10; i++) {
      table.writeRecord(scores[i], "P" + i, 0, 0);
    }
    table.store.closeRecordStore();
  }

  static HighScores loadTable() throws Exception {
    HighScores table = new HighScores();
    // Opening with false needs the store to already exist.
    table.store = RecordStore.openRecordStore("tetris_score", false);
    table.readAll();
    table.store.closeRecordStore();
    return table;
  }
}
