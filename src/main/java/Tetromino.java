//Pieza tetromino usada en el tetris

public final class Tetromino {

  /**
   * Occupancy grid indexed [column][row], filled from SHAPES by loadCells; nonzero means a filled
   * cell.
   */
  private int[][] cells = new int[4][4];
  public DropTimer timer;
  /**
   * One-based: selects SHAPES[pieceType - 1] and is also the block image index GameCanvas uses for
   * the preview.
   */
  public int pieceType;
  public int rotation;
  /**
   * Passed to timer.isDue; set by spawn from the level and never below 1.
   */
  public int dropDelay;
  public int column;
  /**
   * Position of the piece grid; spawn and the constructor start it at column 3, row 0, and moves
   * change it one step at a time.
   */
  public int row;

  /**
   * Seven shapes, each with four rotations of sixteen values listed row by row; their order gives
   * types 1 to 7.
   */
  public static final int[][][] SHAPES = {
    // I
    {
      {
        0,1,0,0,
        0,1,0,0,
        0,1,0,0,	
        0,1,0,0
      },
  
      {
        0,0,0,0,
        1,1,1,1,
        0,0,0,0,
        0,0,0,0
      },
			
      {
        0,1,0,0,	
        0,1,0,0,	
        0,1,0,0,	
        0,1,0,0
      },
			
      {
        0,0,0,0,
        1,1,1,1,
        0,0,0,0,
        0,0,0,0
      }
    },

    // J
    {
      {
        0,1,0,0,
        0,1,0,0,
        1,1,0,0,
        0,0,0,0
      },

      {
        0,0,0,0,
        1,1,1,0,
        0,0,1,0,
        0,0,0,0
      },

      {
        0,1,1,0,
        0,1,0,0,
        0,1,0,0,
        0,0,0,0
      },

      {
        1,0,0,0,
        1,1,1,0,
        0,0,0,0,
        0,0,0,0
      }
    },

    // L
    {
      {
        0,1,0,0,
        0,1,0,0,
        0,1,1,0,
        0,0,0,0
      },

      {
        0,0,1,0,
        1,1,1,0,
        0,0,0,0,
        0,0,0,0
      },

      {
        1,1,0,0,
        0,1,0,0,
        0,1,0,0,
        0,0,0,0
      },

      {
        0,0,0,0,
        1,1,1,0,
        1,0,0,0,
        0,0,0,0
      }
    },

    // O
    {
      {
        0,0,0,0,
        0,1,1,0,
        0,1,1,0,
        0,0,0,0
      },

      {
        0,0,0,0,
        0,1,1,0,
        0,1,1,0,
        0,0,0,0
      },

      {
        0,0,0,0,
        0,1,1,0,
        0,1,1,0,
        0,0,0,0
      },

      {
        0,0,0,0,
        0,1,1,0,
        0,1,1,0,
        0,0,0,0
      }
    },

    // S
    {
      {
        0,0,0,0,
        0,1,1,0,
        1,1,0,0,
        0,0,0,0
      },

      {
        0,1,0,0,	
        0,1,1,0,	
        0,0,1,0,	
        0,0,0,0
      },

      {
        0,0,0,0,
        0,1,1,0,	
        1,1,0,0,	
        0,0,0,0
      },

      {
        0,1,0,0,
        0,1,1,0,
        0,0,1,0,
        0,0,0,0
      }
    },

    // T
    {
      {
        0,0,0,0,
        1,1,1,0,
        0,1,0,0,
        0,0,0,0
      },

      {
        0,1,0,0,
        0,1,1,0,
        0,1,0,0,
        0,0,0,0
      },

      {
        0,1,0,0,
        1,1,1,0,
        0,0,0,0,
        0,0,0,0
      },

      {
        0,1,0,0,
        1,1,0,0,
        0,1,0,0,
        0,0,0,0
      }
    },

    // Z
    {
      {
        0,0,0,0,
        1,1,0,0,
        0,1,1,0,
        0,0,0,0
      },

      {
        0,1,0,0,	
        1,1,0,0,	
        1,0,0,0,	
        0,0,0,0
      },

      {
        0,0,0,0,
        1,1,0,0,	
        0,1,1,0,	
        0,0,0,0
      },

      {
        0,1,0,0,
        1,1,0,0,
        1,0,0,0,
        0,0,0,0
      }
    }
  };


  public Tetromino(){
    timer = new DropTimer();
    dropDelay = 1000;
    pieceType = 1;
    rotation = 0;
    column = 3;
    row = 0;
    loadCells(pieceType, rotation);
  }

  public final void spawn(int type, int level){
    // The delay drops by 100 per level above 1: level 1 gives 1000, level 5 gives 600, and level
    // 11 gives 0, which is raised to 1.
    dropDelay = 1000 - (level - 1) * 100;
    if (dropDelay < 1) {
      dropDelay = 1;
    }

    pieceType = type;
    column = 3;
    row = 0;
    rotation = 0;
    loadCells(pieceType, rotation);
  }
  
  public final boolean isDropDue(){
    if(timer.isDue(dropDelay))	
      return true;
    else
      return false;
  }
  
  public final void moveRight(){
    column++;
    // Columns wrap across the ten-wide board: moving right from 9 gives 0, and moving left from 0
    // gives 9; nothing here checks collisions.
    if(column >= 10) {
      column = 0;
    }
  }

  public final void moveLeft(){
    column--;
    if (column < 0) {
      column = 9;
    }
  }

  public final void moveUp(){
    row--;
  }

  public final void drop(){
    timer.reset(0);
    row++;
  }
			
  public final void rotateClockwise(){
    rotation++;
    // Rotation cycles 0 to 3, wrapping both ways, and the cells are reloaded from SHAPES; no fit
    // check happens here.
    if (rotation == 4){
      rotation = 0;
    }

    loadCells(pieceType, rotation);
  }

  public final void rotateCounterClockwise(){
    rotation--;
    if (rotation == -1) {
      rotation = 3;
    }
    loadCells(pieceType, rotation);
  }
					
  public final int cellAt(char column, char row){
    // Takes column before row to match the cells layout.
    return cells[column][row];
  }

  private final void loadCells(int type , int rotation){
    char i = 0;

    for(char y = 0; y != 4; y++)
      for(char x = 0; x != 4; x++){
        try{
          // The running index i walks each rotation row by row, so i equals 4y + x: i = 6 gives x
          // 2, y 1. A type or rotation out of range logs once per cell and leaves cells unchanged.
          cells[x][y] = SHAPES[(type - 1)][rotation][i];	
        }
        catch(Exception e){
          System.out.println("Fuera de rango: " + type + "," + rotation);
        }
        i++;
    }
  }
}
