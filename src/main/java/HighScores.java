/*
 * Keeps a ten-entry score table in memory, highest first, and mirrors it to a record store whose
 * records each hold score, name, lines and level. printTable loads the table through tryLoad,
 * which reads records in descending score order using this class's own compare, and seeds defaults
 * when no store exists. insert places a new entry and rewrites the whole store through
 * rebuildStore. openStore sets the shared store field that writeRecord, readAll and closeStore
 * use, so those calls belong between an open and a close.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

//Score Table
public final class HighScores implements RecordComparator {

  public Entry[] entries;
  public RecordStore store;
  public String storeName = "tetris_score";
  /**
   * Set only by reset; makes paintTable show the deletion notice.
   */
  public boolean recordsDeleted = false;
  
  public static final class Entry {
    public String name;
    public int score;
    public int lines;
    public int level;
  }

  public HighScores() {
    entries = new Entry[10];
    for (int i = 0; i < 10; i++) {
      entries[i] = new Entry();
      entries[i].name = "AAA";
      entries[i].level = 0;
      entries[i].lines = 0;
      entries[i].score = 0;
    }
  }

  public final void printTable(){
    // A store that cannot be opened without creating it counts as no table: every entry gets the
    // PLAYER defaults, which are then written out.
    if (!tryLoad()){
      System.out.print("No hay Top10, creandolo...");
      for(int i = 0; i < 10; i++) {
        entries[i].name = "PLAYER";
        entries[i].level = 1;
        entries[i].lines = 10;
        entries[i].score = 100;
      }
      rebuildStore();
      System.out.println("OK");
      return;
    }
    
    System.out.println("Records Cargados");
    System.out.println("# NOMBRE SCORE LINEAS NIVEL");
    String num;
    for (int i = 0; i < entries.length; i++){
      // Ranks are padded to two digits: 1 prints as 01, 10 as 10.
      if (i < 9) num = "0"; else num = "";
      System.out.println(num + (i+1) + "  " + entries[i].name + " " + entries[i].score + " " + entries[i].lines + " " + entries[i].level);
    }
  }

  public final boolean isHighScore(int score){
    // Only the tenth, lowest entry is checked, and strictly: a score equal to it does not qualify.
    if (score > entries[9].score) {
      return true;
    }
    return false;
  }
  
  private final boolean rebuildStore() {
    try {
      // Deleting first keeps the recreated store from holding old records beside the ten new ones;
      // a missing store is only logged.
      RecordStore.deleteRecordStore(storeName);
    } catch(RecordStoreNotFoundException rsnfe) {
      System.out.println("deleting RS " + rsnfe);
      rsnfe.printStackTrace();
    } catch(RecordStoreException rse) {
      System.out.println("deleting RS " + rse);
      rse.printStackTrace();
    }

    if (!openStore(true)) {
      return false;
    }

    for (int i = 0; i < 10; i++) {
      writeRecord(entries[i].score, entries[i].name, entries[i].lines, entries[i].level);
    }
    closeStore();
    return true;
  }

  private final boolean tryLoad() {
    if (!openStore(false)) {
      return false;
    }
    readAll();
    closeStore();
    return true;
  }

  private final void copyEntry(Entry src, Entry dest) {
    dest.name = src.name;
    dest.score = src.score;
    dest.lines = src.lines;
    dest.level = src.level;
  }

  public final void insert(String name, int score, int lines, int level) {
    int i = 0;
    for (i = 0; i < 10; i++) {
      // Stops at the first entry not above the new score, so ties go above existing equal scores:
      // with 500, 400, 300 at the top, a new 400 lands at index 1.
      if (score >= entries[i].score) {
        break;
      }
    }

    if (i != 9) {
      // Shifting from the bottom up copies each entry before it is overwritten; the old tenth
      // entry drops out, and at index 9 nothing moves.
      for (int j = 9; j > i; j--) {
        copyEntry(entries[j-1], entries[j]);
      }
    }

    entries[i].name = name;
    entries[i].score  = score;
    entries[i].level = level;
    entries[i].lines = lines;
    // The whole store is rewritten so its records match the new table.
    rebuildStore();
  }

  public final void reset() {
    try{
      // If no store exists, this throws before anything else runs, leaving the entries and
      // recordsDeleted unchanged.
      RecordStore.deleteRecordStore(storeName);
      openStore(true);
      
      for(int i = 0; i < 10; i++) {
        entries[i].name = "PLAYER";
        entries[i].level = 1;
        entries[i].lines = 10;
        entries[i].score = 100;
      }
      for(int i = 0; i < 10; i++)
        writeRecord(entries[i].score, entries[i].name, entries[i].lines, entries[i].level);

      closeStore();
      readAll();
      closeStore();
      recordsDeleted = true;
    }catch (RecordStoreNotFoundException rsnfe) {
      System.out.println("deleting RS " + rsnfe);
      rsnfe.printStackTrace();
    } catch (RecordStoreException rse) {
      System.out.println("deleting RS " + rse);
      rse.printStackTrace();
    }
  }

  /**
   * Orders records by their leading int, the score: the higher score PRECEDES, so enumerations
   * come out highest first. A failed read leaves that score at 0.
   */
  public final int compare(byte[] record1, byte[] record2){
    ByteArrayInputStream bin = new ByteArrayInputStream(record1);
    DataInputStream din = new DataInputStream(bin);
    ByteArrayInputStream bin2 = new ByteArrayInputStream(record2);
    DataInputStream din2 = new DataInputStream(bin2);

    int score1 = 0, score2 = 0;
    try {
      score1 = din.readInt();
      score2 = din2.readInt();
    } catch (EOFException e) {
      System.out.println(e);
      e.printStackTrace();
    } catch (IOException e) {
      System.out.println(e);
      e.printStackTrace();
    }

    if (score1 < score2) {
      return RecordComparator.FOLLOWS;
    } else if (score1 > score2) {
      return RecordComparator.PRECEDES;
    } else {
      return RecordComparator.EQUIVALENT;
    }
  }

  /**
   * Returns false when the store is missing or full; any other RecordStoreException is logged and
   * still returns true, leaving store as it was.
   */
  private final boolean openStore(boolean create) {
    try {
      store = RecordStore.openRecordStore(storeName, create);
    } catch (RecordStoreNotFoundException e) {
      System.out.println(e);
      e.printStackTrace();
      return false;
    } catch (RecordStoreFullException e) {
      System.out.println(e);
      e.printStackTrace();
      return false;
    } catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
    }
    return true;
  }

  private final void closeStore() {
    try {
      store.closeRecordStore();
    } catch (RecordStoreNotOpenException e) {
      System.out.println(e);
      e.printStackTrace();
    } catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
    }
  }

  /**
   * Record layout is int score, UTF name, int lines, int level, read back in the same order by
   * readRecords and compare; store must already be open.
   */
  public final void writeRecord(int score, String name, int lines, int level) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(b);
    try{
      o.writeInt(score);
      o.writeUTF(name);
      o.writeInt(lines);
      o.writeInt(level);
    } catch (IOException e) {
      System.out.println(e);
      e.printStackTrace();
    }
    byte[] scoreEntry = b.toByteArray();
    try{
      store.addRecord(scoreEntry, 0, scoreEntry.length);
    } catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
    } 
  }

  public final void readAll() {
    try{
      RecordEnumeration en = store.enumerateRecords(null, this, true);
      readRecords(en);
    } catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
    }
  }

  private final void readRecords(RecordEnumeration en) {
    try {
      int i = 0;
      while (en.hasNextElement()) {
        // At most ten records are copied. A record that ends early is skipped without advancing i,
        // so that slot keeps its previous values.
        if (i >= 10) { 
          break; 
        }
        
        int recordId = en.nextRecordId();
        byte[] scoreEntry = store.getRecord(recordId);
        ByteArrayInputStream bin = new ByteArrayInputStream(scoreEntry);
        DataInputStream din = new DataInputStream(bin);
        try {
          int entryScore = din.readInt();
          String entryName = din.readUTF();
          int entryLines = din.readInt();
          int entryLevel = din.readInt();

          entries[i].score = entryScore;
          entries[i].name = entryName;
          entries[i].lines = entryLines;
          entries[i].level = entryLevel;

          i++;
        } catch (EOFException e) {
          System.out.println(e);
          e.printStackTrace();
        }
      }
    } catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
    } catch (IOException e) {
      System.out.println(e);
      e.printStackTrace();
    } catch (NullPointerException e){
      System.out.println(e);
      e.printStackTrace();
    }
  }

  public final void paintTable(Graphics g, Font font) {
    // With the 7-pixel small font, row i sits at y = 7i + 20, so row 0 is at 20 and row 9 at 83,
    // scores at x 56; the prompts follow at 95 and 102.
    font.draw(g, "NO NAME SCORE", 0, 2);

    int i;
    for (i = 0; i < entries.length; i++) {
      String num;
      if (i < 9) num = "0"; else num = "";
      String name = num + (i+1) + " " + entries[i].name;
      String score = " " + entries[i].score;
      font.draw(g, name, 0, font.charHeight * i + 5 + 15);
      font.draw(g, score, 56, font.charHeight * i + 5 + 15);
    }
    
    font.draw(g, "PRESS 5 TO PLAY", 0, font.charHeight * i + 5 + 20);
    font.draw(g, "PRESS 0 TO DELETE", 0, font.charHeight * ++i + 5 + 20);
  
    if (recordsDeleted)
      font.draw(g, "RECORDS DELETED!!", 0, font.charHeight * i + 5 + 20);
  }
}
