/*
 * MIDlet entry point that shows a splash canvas on first start, later swaps in one game canvas,
 * and exposes the display and quit through a static instance set in the constructor.
 */
package alderex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AlderexMIDlet extends MIDlet {

   public static AlderexMIDlet instance = null;
   public static GameCanvas gameScreen = null;
   public static SplashCanvas menu = null;

   public AlderexMIDlet(){
      instance = this;
   }

   /**
    * A resume after the game canvas exists skips the splash and goes straight back to the game.
    */
   public void startApp() {
	   if (gameScreen == null) {
	      menu = new SplashCanvas(this);
	      getDisplay().setCurrent(menu);
	   } else {
	      startGame();
	   }
   }

   public void startGame(){
      menu = null;
      if (gameScreen == null) {
    	  gameScreen = new GameCanvas(this);
	      getDisplay().setCurrent(gameScreen);
      }
   }

   public static Display getDisplay() {
      return Display.getDisplay(instance);
   }

   public void pauseApp() {}

   public void destroyApp(boolean unconditional) {}

   public static void quit(){
	   instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }
}
