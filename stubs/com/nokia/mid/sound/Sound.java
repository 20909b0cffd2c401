// Stand-in for the Nokia UI API's Sound, which no registry serves:
// the phone's tone player is a device, so this only prints what it would play.
package com.nokia.mid.sound;

public class Sound {

  private byte[] data;

  public Sound(byte[] data, int type) {
    init(data, type);
  }

  public void init(byte[] data, int type) {
    this.data = data;
  }

  public void play(int loop) {
    System.out.println("Sound " + data.length + " bytes, " + loop + " time(s)");
  }
}
