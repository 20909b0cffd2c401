/**
 * Maintains the playfield grid, collision detection, and line-clearing state.
 */
public final class Board {

    public static final char ACTION_IDLE = 0;

    public char state;

    private char[][] cells;
    public char column = 0;
    public char row = 17;
    public char linesCleared;

    public Board() {
        cells = new char[18][10];
        reset();
    }

    public final boolean isBlocked(char x, char y) {
        if ((y < 0x12) && (cells[y][x] == 0)) {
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
                boolean hasFullRow = false;
                state = 6;
                for (char i = 0; i < 18; i += 1) {
                    hasFullRow = isRowFull(i);
                    if (hasFullRow) {
                        state = 4;
                        this.column = ACTION_IDLE;
                        row = i;
                        i = 18;
                    }
                }
                break;
            case 4:
                hasFullRow = isRowFull(row);
                if (hasFullRow) {
                    setCell(this.column, row, '\b');
                    this.column = (char) (this.column + 1);
                    if (this.column >= 10) {
                        this.column = ACTION_IDLE;
                        row = (char) (row + 1);
                        linesCleared = (char) (linesCleared + 1);
                    }
                } else {
                    row = (char) (row + 1);
                }
                if (row == 18) {
                    row = ACTION_IDLE;
                    this.column = ACTION_IDLE;
                    state = 5;
                }
                break;
            case 5:
                hasFullRow = isRowFull(row);
                if (hasFullRow) {
                    clearRow(row);
                }
                row = (char) (row + 1);
                if (row >= 18) {
                    state = 6;
                }
                break;
            case 6:
                break;
            case 7:
                if (row > -1) {
                    fillRow(row, '\b');
                    row = (char) (row - 1);
                }
                break;
        }
    }

    public final char getCell(char x, char y) {
        if (inBounds(x, y)) {
            return cells[y][x];
        }
        return ACTION_IDLE;
    }

    public final boolean inBounds(char x, char y) {
        if ((x < 10) && (x >= 0) && (y < 0x12) && (y >= 0)) {
            return true;
        }
        return false;
    }

    public final void reset() {
        for (char i = 0; i != 18; i = (char) (i + 1)) {
            for (char j = 0; j != 0xA; j = (char) (j + 1)) {
                setCell(j, i, '\0');
            }
        }
        state = 0;
        linesCleared = 0;
        this.column = ACTION_IDLE;
        row = 17;
    }

    public final boolean canPlace(Tetromino aTetromino) {
        boolean fits = true;
        for (char pass = 0; pass < '\002'; pass = (char) (pass + 1)) {
            for (char i = 0; (i != 4) && (fits); i = (char) (i + 1)) {
                for (char j = 0; (j != 4) && (fits); j = (char) (j + 1)) {
                    char x = (char) (j + aTetromino.column);
                    char y = (char) (i + aTetromino.lockCounter);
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

    public final void placePiece(Tetromino aTetromino) {
        for (char i = 0; i != 4; i = (char) (i + 1)) {
            for (char j = 0; j != 4; j = (char) (j + 1)) {
                char x = (char) (j + aTetromino.column);
                char y = (char) (i + aTetromino.lockCounter);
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

    private final void clearRow(char row) {
        if (!inBounds(ACTION_IDLE, row)) {
            return;
        }
        if (row > 0) {
            for (char i = row; i != 0; i = (char) (i - 1)) {
                for (char j = 0; j != 10; j = (char) (j + 1)) {
                    this.cells[i][j] = this.cells[(char) (i - 1)][j];
                }
            }
        }
        for (char i = 0; i != 10; i = (char) (i + 1)) {
            cells[0][i] = 0;
        }
    }

    private final boolean isRowFull(char c) {
        if (!inBounds(ACTION_IDLE, c)) {
            return false;
        }
        for (char i = 0; i != 10; i = (char) (i + 1)) {
            if (cells[c][i] == 0) {
                return false;
            }
        }
        return true;
    }

    public final char wrap(char x) {
        if (x < 0) {
            x = (char) (x + 10);
        } else if (x >= 10) {
            x = (char) (x - 10);
        }
        return x;
    }

    private final void fillRow(char row, char value) {
        for (char i = 0; i < 10; i = (char) (i + 1)) {
            setCell(i, row, value);
        }
    }
}
