// Stand-in for the Nokia UI API's DeviceControl, which no registry serves:
// the phone's vibrator is a device, so this only prints that it would vibrate.
package com.nokia.mid.ui;

public class DeviceControl {

  public static void startVibra(int frequency, long duration) {
    System.out.println("Vibra " + frequency + " " + duration + " ms");
  }
}
