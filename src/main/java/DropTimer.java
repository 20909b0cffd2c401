//Temporizador de la caida automatica de las piezas

public final class DropTimer {

  private long start = System.currentTimeMillis();

  public final boolean isDue(int delay){
    // Elapsed time is measured from start, which reset may move into the past.
    return System.currentTimeMillis() - start >= delay;
  }

  public final void reset(long elapsed){
    // Backdates start, so reset(delay) makes isDue(delay) true immediately; reset(0) restarts.
    start = System.currentTimeMillis() - elapsed;
  }
}
