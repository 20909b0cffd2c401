/**
 * Maintains the playfield grid, collision detection, and line-clearing state.
 */
public final class Board {

    /**
     * Zero state: no animation or clearing is in progress, and GameController only applies moves
     * while the board is in it.
     */
    public static final char ACTION_IDLE = 0;

    /**
     * Step code for update(): 1 and 2 fall back to idle, 3 scans for full rows, 4 flashes them, 5
     * removes them, 6 marks the clear as done, and 7 fills rows with 8.
     */
    public char state;

    /**
     * Indexed [row][column], 18 rows by 10 columns; 0 means empty, and any other value is an
     * occupied cell holding a piece type or the flash value 8.
     */
    private char[][] cells;
    /**
     * column and row are cursor positions for the multi-call animations in update(), not piece
     * coordinates.
     */
    public char column = 0;
    public char row = 17;
    /**
     * Counted during state 4 and read by the controller once state 6 is reached, then zeroed
     * through resetLines().
     */
    public char linesCleared;

    public Board() {
        cells = new char[18][10];
        reset();
    }

    /**
     * Any y at or past 18 counts as blocked, which acts as the floor; x is expected to be in 0..9
     * already, as wrap() provides.
     */
    public final boolean isBlocked(char x, char y) {
        if (y < 18 && cells[y][x] == 0) {
            return false;
        }
        return true;
    }

    public final void update() {
        switch (state) {
            case 1:
                halt();
                break;
            case 2:
                stop();
                break;
            case 3:
                state = 6;
                // Stops at the first full row from the top by pushing i past the end; if no row is
                // full the state goes straight to 6.
                for (char i = 0; i < 18; i++) {
                    if (isRowFull(i)) {
                        state = 4;
                        column = 0;
                        row = i;
                        i = 18;
                    }
                }
                break;
            // Paints one cell of a full row with 8 per call, so a row takes ten updates, while a
            // row that is not full is skipped in one step. Example: with rows 16 and 17 full this
            // takes 20 painting calls and leaves linesCleared at 2. A painted row stays full, so
            // the check keeps passing.
            case 4:
                if (isRowFull(row)) {
                    setCell(column, row, (char) 8);
                    column++;
                    if (column >= 10) {
                        column = 0;
                        row++;
                        linesCleared++;
                    }
                } else {
                    row++;
                }
                if (row == 18) {
                    row = 0;
                    column = 0;
                    state = 5;
                }
                break;
            // Removes at most one row per call, working from top to bottom; shifting the rows
            // above the current one down leaves the rows still to be checked unchanged.
            case 5:
                if (isRowFull(row)) {
                    clearRow(row);
                }
                row++;
                if (row >= 18) {
                    state = 6;
                }
                break;
            case 6:
                break;
            case 7:
                if (row > -1) {
                    fillRow(row, (char) 8);
                    row--;
                }
                break;
        }
    }

    public final char getCell(char x, char y) {
        if (inBounds(x, y)) {
            return cells[y][x];
        }
        return 0;
    }

    public final boolean inBounds(char x, char y) {
        if (x < 10 && x >= 0 && y < 18 && y >= 0) {
            return true;
        }
        return false;
    }

    public final void reset() {
        for (char i = 0; i != 18; i++) {
            for (char j = 0; j != 10; j++) {
                setCell(j, i, '\0');
            }
        }
        state = ACTION_IDLE;
        linesCleared = 0;
        column = 0;
        row = 17;
    }

    /**
     * Pass 0 checks every occupied piece cell against isBlocked, and pass 1 writes the piece type
     * into the grid. Both loops stop once fits is false, so a blocked piece writes nothing and the
     * caller can restore the old position and call again. Columns wrap: column 8 plus offset 3
     * gives 11, which is stored at 1.
     */
    public final boolean tryPlace(Tetromino aTetromino) {
        boolean fits = true;
        for (char pass = 0; pass < 2; pass++) {
            for (char i = 0; i != 4 && fits; i++) {
                for (char j = 0; j != 4 && fits; j++) {
                    char x = (char) (j + aTetromino.column);
                    char y = (char) (i + aTetromino.row);
                    x = wrap(x);
                    if ((pass == 0) && (aTetromino.cellAt(j, i) != 0) && (isBlocked(x, y))) {
                        fits = false;
                    }
                    if ((pass == 1) && (inBounds(x, y)) && (aTetromino.cellAt(j, i) != 0)) {
                        cells[y][x] = (char) aTetromino.pieceType;
                    }
                }
            }
        }
        return fits;
    }

    /**
     * Clears the same cells tryPlace writes, using the same offsets and wrapping, so it must be
     * called while the piece is still at its placed position and rotation.
     */
    public final void removePiece(Tetromino aTetromino) {
        for (char i = 0; i != 4; i++) {
            for (char j = 0; j != 4; j++) {
                char x = (char) (j + aTetromino.column);
                char y = (char) (i + aTetromino.row);
                x = wrap(x);
                if (aTetromino.cellAt(j, i) != 0) {
                    setCell(x, y, '\0');
                }
            }
        }
    }

    public final void resetLines() {
        linesCleared = 0;
    }

    public final void stop() {
        state = ACTION_IDLE;
    }

    public final void halt() {
        state = ACTION_IDLE;
    }

    public final void setCell(char x, char y, char value) {
        if (inBounds(x, y)) {
            cells[y][x] = value;
        }
    }

    /**
     * Copies each row from the one above it, from the given row up to row 1, then empties row 0,
     * so everything above the removed row drops by one.
     */
    private final void clearRow(char row) {
        if (!inBounds((char) 0, row)) {
            return;
        }
        if (row > 0) {
            for (char i = row; i != 0; i--) {
                for (char j = 0; j != 10; j++) {
                    cells[i][j] = cells[i - 1][j];
                }
            }
        }
        for (char i = 0; i != 10; i++) {
            cells[0][i] = 0;
        }
    }

    private final boolean isRowFull(char c) {
        if (!inBounds((char) 0, c)) {
            return false;
        }
        for (char i = 0; i != 10; i++) {
            if (cells[c][i] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves a column past the right edge back by 10, so 12 becomes 2.
     */
    public final char wrap(char x) {
        if (x < 0) {
            x += 10;
        } else if (x >= 10) {
            x -= 10;
        }
        return x;
    }

    private final void fillRow(char row, char value) {
        for (char i = 0; i < 10; i++) {
            setCell(i, row, value);
        }
    }
}
