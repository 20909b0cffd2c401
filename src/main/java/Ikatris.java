/*
 * Entry point of the MIDlet: startApp builds the controller, shows the game, then loops forever
 * passing the controller's last key to the handler chosen by game.screen, onMenuKey for 1, update
 * for 2, onNameKey for 3 and onTitleKey for 4; other values do nothing.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

//Ejecutable del juego

public class Ikatris extends MIDlet{
 
  public GameController game;
  
  public Ikatris(){}

  public final void pauseApp(){}
   
  public final void startApp()throws MIDletStateChangeException{
    game = new GameController(this);
    game.showGame();
    
    while(true)
      switch(game.screen){
        case 1: 
          game.onMenuKey(game.getLastKey()); 
          break;
        case 2: 
          game.update(game.getLastKey());
          break;
        case 3: 
          game.onNameKey(game.getLastKey());
          break;
        case 4: 
          game.onTitleKey(game.getLastKey());
          break;
      }
  }

  public final void destroyApp(boolean unconditional)throws MIDletStateChangeException{
    game = null;	
    System.gc();
  }
}
