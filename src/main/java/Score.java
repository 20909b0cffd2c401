//Puntuacion de la partida en curso

public final class Score {

  /**
   * The fields are public, and the tests read points, lines and level directly.
   */
  public int points;
  public int level;
  public int lines;
  public int piecesPlaced;
  public int[] pieceCounts = new int[7];
}
