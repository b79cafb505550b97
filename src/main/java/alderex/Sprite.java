/*
 * Mutable record for bombs, fireballs and the bonus; reset() deactivates it and parks it at (-10,
 * -10).
 */
package alderex;

public class Sprite {
   public int kind;
   public int x, y;
   public int dx, dy;
   public boolean active;
   public int timer, phase;
   private final Level owner;

   public Sprite(Level owner){
      this.owner = owner;
      timer = 0;
      phase = 0;
   }

   public void reset(){
      kind = 0;
      x = -10;
      y = -10;
      dx = 0;
      dy = 0;
      timer = 0;
      phase = 0;
      active = false;
   }

}
