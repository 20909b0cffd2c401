/*
 * Runs one game of falling blocks on a MIDP handset. It owns a Board, the falling and next
 * Tetromino, a Score and the high-score table, and repaints everything through GameCanvas. Each
 * tick passes a key code to update(), which lifts the piece off the board, shifts or rotates it,
 * and puts it back, undoing the move when tryPlace fails. When a drop is blocked the piece locks
 * and the board runs its line-clear steps over later ticks; at state 6 the controller scores the
 * lines, raises the level and spawns the next piece or ends the game. showGame() must run first,
 * since the canvas it creates is used by every other handler.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Orchestrates the Tetris game flow and screen transitions.
 */
public final class GameController {

    public int screen;
    public boolean gameOver;

    private GameCanvas canvas;
    private Board board;
    private Tetromino piece;
    private Tetromino nextPiece;
    private Score score;
    private HighScores menu;
    /**
     * Set by key 8; while it is true every update is treated as a drop key, so the piece falls one
     * row per tick until it locks.
     */
    private boolean hardDrop;
    /**
     * Rows left below the piece when a hard drop starts; added to the points once, at the next
     * line scoring.
     */
    private char dropBonus;
    private boolean soundEnabled = true;
    private boolean vibrationEnabled;

    public Display display;
    public Random random;
    public Sound sound;

    /**
     * Tone data passed to the Nokia Sound API with type 1 and played on game over.
     */
    public byte[] gameOverTone = {
        2, 74, 58, 64, 4, 0, 17, 20, -125, 12, 49, 3, 48, 48, -62, -116, 38, -128, 0
    };

    /**
     * Played when a piece locks; it is also used to build the Sound object.
     */
    public byte[] lockTone = {
        2, 74, 58, -128, 64, 1, 18, 4, 88, 77, -123, 88, 89, -122, 24, 105, -121, 24, 0
    };

    /**
     * Characters offered during name entry; charPos indexes both this string and charTable.
     */
    public String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    public char[] charTable;
    /**
     * Name being typed, eight characters wide after resetGame; cursorPos indexes it.
     */
    public String text;
    public char[] textChars;
    public int cursorPos = 0;
    public int charPos = 0;
    /**
     * When false, the next update() call runs resetGame() first, so a new game starts lazily after
     * the previous one ends.
     */
    public boolean initialized = false;

    /**
     * Pieces are spawned with placeholder type 1 until resetGame picks random ones. If the Sound
     * cannot be built, the error is printed and sound stays null, and resetGame tries again.
     */
    public GameController(MIDlet midlet) {
        board = new Board();
        piece = new Tetromino();
        nextPiece = new Tetromino();
        score = new Score();
        menu = new HighScores();

        board.reset();
        piece.spawn(1, 1);
        nextPiece.spawn(1, 1);

        score.points = 0;
        score.level = 0;
        score.lines = 0;
        hardDrop = false;
        score.piecesPlaced = 0;
        for (int i = 0; i < 7; i++) {
            score.pieceCounts[i] = 0;
        }

        random = new Random(System.currentTimeMillis());
        display = Display.getDisplay(midlet);
        try {
            sound = new Sound(lockTone, 1);
        } catch (IllegalArgumentException ex) {
            System.out.println("Error al crear el sound " + ex);
        } catch (NullPointerException ex) {
            System.out.println("Error al crear el sound " + ex);
        }
    }

    public final boolean showGame() {
        canvas = new GameCanvas(this);
        menu.printTable();
        display.setCurrent(canvas);
        screen = 4;
        return true;
    }

    /**
     * Needs the canvas set by showGame. Board.reset must come before tryPlace so the first piece
     * is drawn on an empty grid. The name buffer and its cursors are also reset here for any
     * high-score entry that may follow.
     */
    private final void resetGame() {
        try {
            if (sound == null) {
                sound = new Sound(lockTone, 1);
            }
        } catch (Exception ex) {
        }
        menu.recordsDeleted = false;
        gameOver = false;
        piece.spawn(randomPiece(), 1);
        nextPiece.spawn(randomPiece(), 1);
        board.reset();
        board.tryPlace(piece);

        hardDrop = false;
        dropBonus = 0;
        score.points = 0;
        score.level = 0;
        score.lines = 0;
        score.piecesPlaced = 0;
        for (int i = 0; i < 7; i++) {
            score.pieceCounts[i] = 0;
        }

        canvas.playerName = menu.entries[0].name;
        charTable = charset.toCharArray();
        text = "        ";
        textChars = text.toCharArray();
        cursorPos = 0;
        charPos = 0;
        initialized = true;
    }

    /**
     * Key 5 switches to screen 2 and key 0 resets the score table; the table is then redrawn on
     * every key.
     */
    public final void onMenuKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM5) {
            screen = 2;
        }
        if (keyCode == Canvas.KEY_NUM0) {
            menu.reset();
        }
        if (keyCode == 83) {
            vibrationEnabled = !vibrationEnabled;
        }
        if (keyCode == 77) {
            soundEnabled = !soundEnabled;
        }
        canvas.drawHighScores(menu);
        canvas.refresh();
    }

    public final void update(int keyCode) {
        if (!initialized) {
            resetGame();
        }
        // While the game is over, the board keeps running its state-7 fill. The first non-zero key
        // chooses screen 3 if the points make the table, otherwise screen 1, and clears
        // initialized so the next call starts fresh. The key is then zeroed so it is not also
        // applied as a move.
        if (gameOver) {
            board.state = 7;
            if (keyCode != 0) {
                if (menu.isHighScore(score.points)) {
                    screen = 3;
                } else {
                    screen = 1;
                }
                initialized = false;
            }
            keyCode = 0;
            menu.recordsDeleted = false;
        }
        // Direction and fire constants are mapped onto the numeric keys so both key layouts reach
        // the same cases below.
        if (keyCode == Canvas.LEFT) {
            keyCode = Canvas.KEY_NUM4;
        }
        if (keyCode == Canvas.RIGHT) {
            keyCode = Canvas.KEY_NUM6;
        }
        if (keyCode == Canvas.DOWN) {
            keyCode = Canvas.KEY_NUM5;
        }
        if (keyCode == Canvas.FIRE) {
            keyCode = Canvas.KEY_NUM8;
        }
        // A pending hard drop or a due gravity step overrides the player's key with a one-row
        // drop.
        if ((hardDrop) || (piece.isDropDue())) {
            keyCode = Canvas.KEY_NUM5;
        }
        if (board.state == Board.ACTION_IDLE) {
            switch (keyCode) {
                case Canvas.KEY_NUM1:
                    // Each move follows the same pattern: lift the piece off the grid, change it,
                    // try to place it, and on failure apply the opposite change and place it again
                    // where it fitted before.
                    board.removePiece(piece);
                    piece.rotateClockwise();
                    if (!board.tryPlace(piece)) {
                        piece.rotateCounterClockwise();
                        board.tryPlace(piece);
                    }
                    break;
                case Canvas.KEY_NUM3:
                    board.removePiece(piece);
                    piece.rotateCounterClockwise();
                    if (!board.tryPlace(piece)) {
                        piece.rotateClockwise();
                        board.tryPlace(piece);
                    }
                    break;
                case Canvas.KEY_NUM5:
                    board.removePiece(piece);
                    piece.drop();
                    // A blocked drop means the piece has landed: it is stepped back up, written
                    // for good, and the board starts its full-row scan with state 3.
                    if (!board.tryPlace(piece)) {
                        piece.moveUp();
                        board.tryPlace(piece);
                        if (soundEnabled) {
                            try {
                                sound.init(lockTone, 1);
                                sound.play(1);
                            } catch (IllegalArgumentException ex) {
                                System.out.println("Error al reproducir el player " + ex);
                            }
                        }
                        hardDrop = false;
                        board.state = 3;
                    }
                    break;
                case Canvas.KEY_NUM6:
                    board.removePiece(piece);
                    piece.moveRight();
                    if (board.tryPlace(piece)) {
                        // States 1 and 2 set after a successful side move are returned to idle by
                        // board.update later in this same call.
                        board.state = 2;
                    } else {
                        piece.moveLeft();
                        board.tryPlace(piece);
                    }
                    break;
                case Canvas.KEY_NUM4:
                    board.removePiece(piece);
                    piece.moveLeft();
                    if (board.tryPlace(piece)) {
                        board.state = 1;
                    } else {
                        piece.moveRight();
                        board.tryPlace(piece);
                    }
                    break;
                case Canvas.KEY_NUM8:
                    hardDrop = true;
                    // Rows the piece will fall, so a piece at row 5 earns 12.
                    dropBonus = (char) (17 - piece.row);
                    break;
                case 77:
                    soundEnabled = !soundEnabled;
                    break;
                case 83:
                    vibrationEnabled = !vibrationEnabled;
                    break;
            }
        }
        board.update();
        // State 6 means the line scan has finished; a piece that locked at row 0 or above ends the
        // game.
        if (board.state == 6 && !gameOver) {
            if (piece.row <= 0) {
                gameOver = true;
                if (soundEnabled) {
                    try {
                        sound.init(gameOverTone, 1);
                        sound.play(1);
                        DeviceControl.startVibra(100, 500L);
                    } catch (Exception ex) {
                        System.out.println("Error al reproducir el sonido " + ex);
                    }
                }
            }
            board.state = Board.ACTION_IDLE;
            score.lines += board.linesCleared;
            addLineScore(board.linesCleared);
            board.resetLines();
            // The level rises by one when total lines exceed twice the level: at level 0 one line
            // is enough, while level 3 needs seven. The scoring above uses the level from before
            // this rise.
            if (score.lines > score.level * 2) {
                score.level += 1;
                canvas.blink();
            }
            if (!gameOver) {
                spawnNext();
            }
        }
        refreshView();
    }

    /**
     * Keys 4 and 6 move the cursor and keys 2 and 8 step through charset, both wrapping at the
     * ends. After any key the chosen character is written at the cursor, so the name changes as
     * soon as a letter is picked. Key 5 stores the name with the current score and switches to
     * screen 1.
     */
    public final void onNameKey(int keyCode) {
        switch (keyCode) {
            case '4':
                cursorPos -= 1;
                if (cursorPos < 0) {
                    cursorPos = (text.length() - 1);
                }
                break;
            case '6':
                cursorPos += 1;
                if (cursorPos >= text.length()) {
                    cursorPos = 0;
                }
                break;
            case '2':
                charPos += 1;
                if (charPos >= charset.length()) {
                    charPos = 0;
                }
                break;
            case '8':
                charPos -= 1;
                if (charPos < 0) {
                    charPos = (charset.length() - 1);
                }
                break;
            case '5':
                screen = 1;
                menu.insert(text, score.points, score.lines, score.level);
                break;
        }
        textChars[cursorPos] = charTable[charPos];
        text = String.valueOf(textChars);
        canvas.drawNewRecord(text, score.points);
        canvas.refresh();
    }

    private final int randomPiece() {
        // Absolute value modulo 7 plus one, so a draw of -15 gives 15 % 7 + 1 = 2.
        return Math.abs(random.nextInt()) % 7 + 1;
    }

    private final void refreshView() {
        canvas.drawBoard(board);
        canvas.drawStats(score);
        canvas.drawNext(nextPiece);
        if (gameOver) {
            canvas.drawContinue();
        }
        canvas.refresh();
    }

    /**
     * Points are base times (level + 1), with a base of 40, 100, 300 or 1200 for one to four lines
     * and 1 when no line was cleared. Example: two lines at level 1 after a hard drop from row 5
     * gives 2 * 100 + 12 = 212. dropBonus is zeroed afterwards so it counts only once.
     */
    private final void addLineScore(char lines) {
        int base = 0;
        int gained = 0;
        switch (lines) {
            case 1:
                base = 40;
                break;
            case 2:
                base = 100;
                break;
            case 3:
                base = 300;
                break;
            case 4:
                base = 1200;
                break;
            default:
                base = 1;
                break;
        }
        gained = (score.level + 1) * base;
        if (hardDrop) {
            gained += 11;
        }
        gained += dropBonus;
        score.points += gained;
        dropBonus = 0;
    }

    /**
     * Counts the locked piece by type, with types 1..7 mapping to indexes 0..6. The next piece
     * then becomes the falling one at column 3, a new next piece is drawn, and tryPlace writes the
     * falling piece into the grid.
     */
    private final void spawnNext() {
        score.pieceCounts[piece.pieceType - 1] += 1;
        score.piecesPlaced += 1;
        piece.spawn(nextPiece.pieceType, score.level);
        piece.column = 3;
        nextPiece.spawn(randomPiece(), score.level);
        board.tryPlace(piece);
    }

    public final int getLastKey() {
        return canvas.lastKey;
    }

    /**
     * The title is redrawn on every key, and key 5 switches to screen 1.
     */
    public final void onTitleKey(int keyCode) {
        canvas.drawTitle();
        canvas.refresh();
        if (keyCode == Canvas.KEY_NUM5) {
            screen = 1;
        }
    }
}
