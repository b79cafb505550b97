package alderex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy behaviour is driven by type: 0 walks and hops, 1 to 4 stand and shoot, 5, 6, 8 and 9 have
 * their own patterns.
 */
public class Enemy
  extends Player2
{
  Level game;
  public Image bossImage;
  public boolean armed = false;
  private int timer = 0;
  public int type;
  /**
   * Each row is {srcX, srcY, width, height} in enemyImage. Rows 0 to 20 are used for direction 0
   * and rows 21 to 41 for direction 1, so the row index is frame + direction * 21.
   */
  public int[][] frames = { { 44, 40, 16, 30 }, { 60, 40, 18, 29 }, { 77, 33, 16, 27 }, { 47, 0, 20, 39 }, { 67, 0, 24, 32 }, { 91, 0, 22, 31 }, { 23, 88, 21, 21 }, { 0, 0, 23, 23 }, { 23, 0, 24, 20 }, { 0, 69, 23, 23 }, { 23, 64, 20, 24 }, { 0, 23, 23, 23 }, { 23, 20, 24, 20 }, { 0, 46, 23, 23 }, { 23, 40, 20, 24 }, { 95, 103, 10, 12 }, { 22, 109, 17, 12 }, { 150, 24, 28, 8 }, { 65, 103, 15, 15 }, { 80, 103, 15, 15 }, { 123, 51, 17, 15 }, { 78, 61, 16, 31 }, { 60, 70, 18, 30 }, { 44, 71, 16, 28 }, { 94, 32, 20, 39 }, { 93, 71, 24, 32 }, { 0, 92, 22, 31 }, { 44, 99, 21, 21 }, { 0, 23, 23, 23 }, { 23, 20, 24, 20 }, { 0, 46, 23, 23 }, { 23, 40, 20, 24 }, { 0, 0, 23, 23 }, { 23, 0, 24, 20 }, { 0, 69, 23, 23 }, { 23, 64, 20, 24 }, { 95, 103, 10, 12 }, { 22, 109, 17, 12 }, { 150, 24, 28, 8 }, { 65, 103, 15, 15 }, { 80, 103, 15, 15 }, { 123, 51, 17, 15 } };
  int phase = 0;
  int deathTick = 0;
  int bob = 0;
  
  public Enemy(Level level)
  {
    super(level);
    this.game = level;
  }
  
  public void drawSprite(Graphics graphics)
  {
    // Width and height come from the row without getTick, so every tick frame of a pose shares the
    // size of its first frame. For example, frame 3 with direction 1 gives row 24, which is 20
    // wide and 39 high.
    setWidth(this.frames[(getFrame() + getDirection() * 21)][2]);
    setHeight(this.frames[(getFrame() + getDirection() * 21)][3]);
    // Drawing at getY() - height + 20 puts the sprite's bottom edge at getY() + 20
    // whatever its height.
    this.game.drawClipped(graphics, this.game.enemyImage, getX(), getY() - getHeight() + 20, this.frames[(getFrame() + getTick() + getDirection() * 21)][0], this.frames[(getFrame() + getTick() + getDirection() * 21)][1], getWidth(), getHeight(), Graphics.LEFT | Graphics.TOP);
  }
  
  public void render(Graphics graphics)
  {
    try
    {
      // If updateState throws, the enemy is nudged 2 pixels along and is dropped once either
      // coordinate reaches 180.
      updateState(graphics);
    }
    catch (Exception e)
    {
      setX(getX() + 2);
      if ((getY() >= 180) || (getX() >= 180)) {
        this.active = false;
      }
    }
  }
  
  protected void updateState(Graphics graphics)
  {
    int dx = 0;
    int dy = 0;
    // After explode, the enemy lingers for four calls with timer 0 to 3. States 0 and 1 are also
    // pushed up 2 pixels and sideways against their facing. The fifth call clears active and dying
    // and draws the other tile.
    if (this.dying) {
      if (this.timer <= 3)
      {
        this.timer += 1;
        if (this.type < 2)
        {
          adjustY(-2);
          if (getDirection() > 0) {
            moveLeft();
          } else {
            moveRight();
          }
          this.game.drawClipped(graphics, this.game.explosionImage, getX(), getY() - this.frames[(getFrame() + getTick() + getDirection() * 21)][3] + 16, 0, 0, 19, 21, Graphics.LEFT | Graphics.TOP);
        }
      }
      else
      {
        this.active = false;
        this.dying = false;
        this.timer = 0;
        this.game.drawClipped(graphics, this.game.explosionImage, getX(), getY() - this.frames[(getFrame() + getTick() + getDirection() * 21)][3] + 16, 19, 0, 19, 21, Graphics.LEFT | Graphics.TOP);
      }
      return;
    }
    else {
      switch (this.type)
      {
      case 0: 
        if (this.jumping)
        {
          // A hop rises 4 pixels per call for seven calls (timer 0 to 6, 28 pixels). It then sinks
          // 2 pixels twice per call until ground is found, which resets the frame and ends the hop.
          if (this.timer > 6) {
            for (int step = 0; step < 2; step++)
            {
              if (this.game.isOnGround(this))
              {
                this.timer = 0;
                setFrame(0);
                this.jumping = false;
                return;
              }
              adjustY(2);
            }
          }
          else
          {
            this.timer += 1;
            adjustY(-2);
            adjustY(-2);
          }
        }
        else if (this.game.isOnGround(this))
        {
          if (!this.game.isGroundAhead(this)) {
            hopOrTurn();
          } else {
            advanceCycle();
          }
        }
        else
        {
          fall(2);
        }
        // The walker is dropped once it is 10 pixels past the left edge, or past 184 horizontally
        // or 186 vertically.
        if ((getX() + getWidth() <= -10) || (getX() >= 184) || (getY() >= 186)) {
          this.active = false;
        }
        // Off screen with nothing underneath, the enemy falls up to 6 pixels and does not walk
        // that call.
        if ((!this.game.isOnGround(this)) && 
          (isOffScreen()))
        {
          for (int step = 0; step < 3; step++) {
            if (!fall(2)) {
              break;
            }
          }
        }
        else if (getDirection() > 0)
        {
          moveRight();
        }
        else
        {
          moveLeft();
        }
        break;
      case 1: 
      {
        if (this.game.player.getX() > getX()) {
          setDirection(1);
        } else {
          setDirection(0);
        }
        // While the game scrolls, the enemy turns to face the player but does nothing else,
        // including the hit test at the end.
        if (this.game.scrolling) {
          return;
        }
        int aim = 0;
        int playerY = this.game.player.getY();
        int selfY = getY();
        // The player is in the same band when within 32 pixels vertically. For example, selfY 100
        // and playerY 60 give aim 0, and the shot starts at y 100 - 10 - 6 = 84.
        if (playerY <= selfY - 32)
        {
          aim = 0;
          dy = -1;
        }
        else if ((playerY > selfY - 32) && (playerY < selfY + 32))
        {
          aim = 1;
          dy = 0;
        }
        else if (playerY >= selfY + 32)
        {
          aim = 2;
          dy = 1;
        }
        int facing;
        if (getDirection() == 0) {
          facing = -1;
        } else {
          facing = 1;
        }
        // Once the enemy has come left of 160, armed stays set, so it keeps firing even if it
        // moves back.
        if ((!this.armed) && (getX() < 160)) {
          this.armed = true;
        }
        // A shot happens only when the remainder is 46 to 49.
        if ((this.armed) && (nextRandom() % 50 > 45)) {
          // Facing right, the shot leaves 5 pixels short of the right edge. Facing left, it leaves
          // from the left edge.
          this.game.fireShot(getX() + (getDirection() == 0 ? 0 : getWidth() - 5), selfY - 10 + (aim - 1) * 6, facing * 5, dy * 5, 0, 0);
        }
        setFrame(3 + aim);
        if ((getX() + getWidth() <= -6) || (getY() >= 186)) {
          this.active = false;
        }
        break;
      }
      case 2: 
      {
        if (this.game.player.getX() >= getX()) {
          setDirection(1);
        } else {
          setDirection(0);
        }
        if (this.game.scrolling) {
          return;
        }
        int aim = 0;
        int playerX = this.game.player.getX();
        int playerY = this.game.player.getY();
        int shotX = getX();
        int shotY = getY();
        // In type 2, aim 0 fires downward and aim 2 upward, the reverse of type 1. The pose is
        // frame 7 + aim, so 7 to 10.
        if ((playerY >= shotY - 32) && (playerY <= shotY + 32))
        {
          aim = 1;
          if (getDirection() == 0) {
            dx = -1;
          } else {
            dx = 1;
            shotX += 24;
          }
          dy = 0;
        }
        else if (Math.abs(playerX - shotX) > 10)
        {
          if (playerY > shotY + 32)
          {
            aim = 0;
            if (getDirection() == 0) {
              dx = -1;
            } else {
              dx = 1;
              shotX += 20;
            }
            dy = 1;
            shotY += 6;
          }
          else if (playerY < shotY - 32)
          {
            aim = 2;
            if (getDirection() == 0) {
              dx = -1;
            } else {
              dx = 1;
              shotX += 20;
            }
            dy = -1;
            shotY -= 12;
          }
        }
        else if (Math.abs(playerX - shotX) <= 10)
        {
          if (playerY > shotY + 32)
          {
            setDirection(1);
            dy = 1;
            shotY += 8;
          }
          else if (playerY < shotY - 32)
          {
            setDirection(0);
            dy = -1;
            shotY -= 12;
          }
          shotX += 12;
          dx = 0;
          aim = 3;
        }
        setFrame(7 + aim);
        if ((!this.armed) && (getX() < 160)) {
          this.armed = true;
        }
        if ((this.armed) && (nextRandom() % 50 > 45)) {
          this.game.fireShot(shotX - 4, shotY + 4, dx * 5, dy * 5, 2, 0);
        }
        if ((getX() + getWidth() <= -6) || (getY() >= 186)) {
          this.active = false;
        }
        break;
      }
      case 3: 
        if (this.game.player.getX() > getX()) {
          setDirection(1);
        } else {
          setDirection(0);
        }
        if (this.game.scrolling) {
          return;
        }
        if ((!this.armed) && (getX() < 160)) {
          this.armed = true;
        }
        if ((this.armed) && (nextRandom() % 50 > 45)) {
          this.game.fireShot(getX() + (getDirection() == 0 ? 0 : getWidth() - 5), getY() - 3, (getDirection() == 0 ? -1 : 1) * 5, 0, 1, 0);
        }
        setFrame(6);
        if ((getX() + getWidth() <= -6) || (getY() >= 186)) {
          this.active = false;
        }
        break;
      case 4: 
        setDirection(0);
        setFrame(18);
        if (this.game.scrolling) {
          return;
        }
        if ((!this.armed) && (getX() < 160)) {
          this.armed = true;
        }
        // The fired pose (frame 19) replaces the idle pose (18) only on calls that shoot.
        if ((this.armed) && (nextRandom() % 50 > 45))
        {
          setFrame(19);
          int playerX = this.game.player.getX();
          int playerY = this.game.player.getY();
          // A player in the enemy's column or row gets a straight shot. Otherwise the shot is
          // diagonal: it is 45 degrees when distX and distY differ by less than 2, and otherwise
          // the larger axis gets 5 and the smaller 3. For example, distX 40 and distY 20 from
          // below-right give dx -5 and dy -3.
          if ((getX() > playerX - 10) && (getX() < playerX + 35))
          {
            dx = 0;
            if (getY() >= playerY) {
              dy = -5;
            } else {
              dy = 5;
            }
          }
          else if ((getY() > playerY - 35) && (getY() < playerY + 5))
          {
            dy = 0;
            if (getX() >= playerX) {
              dx = -5;
            } else {
              dx = 5;
            }
          }
          else if (getX() >= playerX + 35)
          {
            if (getY() > playerY)
            {
              int distX = Math.abs(playerX - getX());
              int distY = Math.abs(playerY - getY());
              if ((distX == distY) || ((distX > distY - 2) && (distX < distY + 2)))
              {
                dx = -5;
                dy = -5;
              }
              else if (distX >= distY + 2)
              {
                dx = -5;
                dy = -3;
              }
              else if (distX <= distY - 2)
              {
                dx = -3;
                dy = -5;
              }
            }
            else if (getY() <= playerY)
            {
              int distX = Math.abs(playerX - getX());
              int distY = Math.abs(playerY - getY());
              if ((distX == distY) || ((distX > distY - 2) && (distX < distY + 2)))
              {
                dx = -5;
                dy = 5;
              }
              else if (distX >= distY + 2)
              {
                dx = -5;
                dy = 3;
              }
              else if (distX <= distY - 2)
              {
                dx = -3;
                dy = 5;
              }
            }
          }
          else if (getX() <= playerX - 5) {
            if (getY() > playerY)
            {
              int distX = Math.abs(playerX - getX());
              int distY = Math.abs(playerY - getY());
              if ((distX == distY) || ((distX > distY - 2) && (distX < distY + 2)))
              {
                dx = 5;
                dy = -5;
              }
              else if (distX >= distY + 2)
              {
                dx = 5;
                dy = -3;
              }
              else if (distX <= distY - 2)
              {
                dx = 3;
                dy = -5;
              }
            }
            else if (getY() <= playerY)
            {
              int distX = Math.abs(playerX - getX());
              int distY = Math.abs(playerY - getY());
              if ((distX == distY) || ((distX > distY - 2) && (distX < distY + 2)))
              {
                dx = 5;
                dy = 5;
              }
              else if (distX >= distY + 2)
              {
                dx = 5;
                dy = 3;
              }
              else if (distX <= distY - 2)
              {
                dx = 3;
                dy = 5;
              }
            }
          } else {
            dy = 5;
          }
          this.game.fireShot(getX() + 5, getY() + 8, dx, dy, 5, 0);
        }
        if ((getX() + getWidth() <= -6) || (getY() >= 186)) {
          this.active = false;
        }
        break;
      case 5: 
        if (this.game.scrolling) {
          return;
        }
        // bob alternates 0 and 1 each call, so the body drawn at getY() + bob shifts by one
        // pixel.
        this.bob = (this.bob == 0 ? 1 : 0);
        // The patrol runs left at 1 pixel per call down to 80, then right up to 170. The two
        // firing windows are 84 to 90 heading left and 124 to 140 in either direction.
        if (getDirection() == 0)
        {
          if ((getX() >= 84) && (getX() <= 90) && (nextRandom() % 50 > 15)) {
            this.game.fireShot(getX() + 6, getY() - 20, -8, 1, 2, 1);
          }
          setX(getX() - 1);
          if (getX() <= 80) {
            setDirection(1);
          }
        }
        else if (getDirection() == 1)
        {
          this.phase += 1;
          if ((getX() >= 100) && (this.phase == 5)) {
            this.game.fireShot(getX() + 6, getY() + 20, -6, 0, 2, 0);
          }
          if (this.phase >= 10) {
            this.phase = 0;
          }
          setX(getX() + 1);
          if (getX() >= 170) {
            setDirection(0);
          }
        }
        if ((getX() >= 124) && (getX() <= 140) && (nextRandom() % 50 > 15)) {
          this.game.fireShot(getX() + 6, getY() - 20, -8, 1, 2, 1);
        }
        // Contact hurts a player whose x lies from 5 pixels left of the enemy up to its
        // image width.
        if ((!this.game.player.dying) && (this.game.player.getX() > getX() - 5) && (this.game.player.getX() < getX() + this.bossImage.getWidth())) {
          this.game.player.takeHit();
        }
        this.game.drawClipped(graphics, this.bossImage, getX() - 6, getY() + this.bob, 0, 0, 95, 43, Graphics.LEFT | Graphics.TOP);
        this.game.drawClipped(graphics, this.game.enemyImage, getX() + 10, getY() + this.bob - 19, 23, 88, 21, 21, Graphics.LEFT | Graphics.TOP);
        // Once health drops to 2 or below, the player dies and game state becomes 4. The return
        // skips the clamp and the hit test.
        if (this.health <= 2)
        {
          this.game.bossExplosionImage = this.game.loadImage("loe");
          this.game.player.clearAll();
          this.game.state = 4;
          return;
        }
        // The player is held at x 100 or less while this enemy is alive.
        if (this.game.player.getX() >= 100) {
          this.game.player.setX(100);
        }
        if (this.bob == 0) {
          this.game.drawClipped(graphics, this.bossImage, getX() - 7, getY() + this.bob + 33, 0, 43, 95, 10, Graphics.LEFT | Graphics.TOP);
        }
        break;
      case 6: 
      {
        if (this.game.scrolling) {
          return;
        }
        this.phase += 1;
        if (this.phase >= 4) {
          this.phase = 0;
        }
        if (getDirection() == 0)
        {
          setX(getX() - 3);
          if (getX() <= 10) {
            setDirection(1);
          }
        }
        else if (getDirection() == 1)
        {
          setX(getX() + 3);
          if (getX() >= 160) {
            setDirection(0);
          }
        }
        // A roll of 45 to 49 fires. The odd values 45, 47 and 49 give the fan and the even values
        // 46 and 48 give the burst.
        int roll = nextRandom() % 50;
        if (roll > 44) {
          if (roll % 2 == 1)
          {
            // fan of five shots spreading alternately right and left
            for (int shot = 0; shot < 5; shot++)
            {
              // Shots 0 to 4 get spread 0, -1, 1, -2, 2, so dx is 0, -3, 3, -6, 6.
              int spread = shot % 2 == 0 ? (shot + 1) / 2 : -(shot + 1) / 2;
              this.game.fireShot(getX() + 2, getY() + 5, spread * 3, 6, 4, 0);
            }
          }
          else
          {
            for (int shot = 0; shot < 6; shot++) {
              this.game.fireShot(getX() + 2, getY() + 5, -5, nextRandom() % 2 == 0 ? -1 : 1, 5, 1);
            }
          }
        }
        if (this.health <= 1)
        {
          this.game.bossExplosionImage = this.game.loadImage("loe");
          this.game.player.clearAll();
          this.game.state = 4;
          return;
        }
        if (this.game.player.getX() >= 160) {
          this.game.player.setX(160);
        }
        this.game.drawClipped(graphics, this.bossImage, getX() + 2, getY() + 5, this.phase * 17, 0, 17, 17, Graphics.LEFT | Graphics.TOP);
        break;
      }
      case 8: 
        // While running, the enemy fires once every 10 calls, at frame 5.
        if (this.game.scrollEnded)
        {
          this.phase += 1;
          if (this.phase == 5)
          {
            advanceCycle();
            this.game.fireShot(getX() - 2, getY() + 8, -8, 1, 3, 1);
          }
          if (this.phase >= 10) {
            this.phase = 0;
          }
        }
        else
        {
          return;
        }
        break;
      case 9: 
        graphics.drawImage(this.bossImage, getX() - 40, getY() - 34, Graphics.LEFT | Graphics.TOP);
        if (this.game.player.getX() >= 98) {
          this.game.player.setX(98);
        }
        if (this.health <= 1)
        {
          this.game.bossExplosionImage = this.game.loadImage("loe");
          this.game.player.clearAll();
          this.game.state = 4;
          return;
        }
        break;
      }
    }
    // States that returned early never reach this test, and neither do exploding enemies. The
    // bosses (types 5, 6 and 9) never explode here: their own check on health ends them.
    if ((collidesWithPlayer(graphics)) && (this.type != 5) && (this.type != 6) && (this.type != 9)) {
      explode();
    }
  }
  
  public boolean isOffScreen()
  {
    // Off screen means the right edge is left of 0 or the left edge is past 176.
    if ((getX() + getWidth() < 0) || (getX() > 176)) {
      return true;
    }
    return false;
  }
  
  protected boolean collidesWithPlayer(Graphics graphics)
  {
    // A bomb hits when its point (x + 3, y + 3) lies inside the box spanning x to x + width
    // horizontally and y - height + 15 to y + 15 vertically. Each hit uses up the bomb and one
    // point of health, and a hit that takes health to 0 or below returns true at once.
    for (int i = 0; i < this.game.bombs.length; i++) {
      if ((this.game.bombs[i].active) && (!this.dying) && (this.game.bombs[i].x + 3 > getX()) && (this.game.bombs[i].x + 3 < getX() + getWidth()) && (this.game.bombs[i].y + 3 > getY() - getHeight() + 15) && (this.game.bombs[i].y + 3 < getY() + 15))
      {
        this.game.bombs[i].active = false;
        this.game.drawClipped(graphics, this.game.explosionImage, this.game.bombs[i].x, this.game.bombs[i].y, 19, 0, 19, 21, Graphics.LEFT | Graphics.TOP);
        this.health -= 1;
        if (this.health <= 0) {
          return true;
        }
      }
    }
    // These types never hurt the player by touch. Type 5 handles contact inside updateState.
    if ((this.game.player.safe) || (this.type == 2) || (this.type == 3) || (this.type == 5) || (this.game.player.downRightPressed) || (this.game.player.dying)) {
      return false;
    }
    int playerY = this.game.player.getY();
    int top = 0;
    int height = 0;
    // The player's hit box height depends on the flag set: down, up, jumping or none. With
    // none, 17 pixels are added below the sprite height.
    if (this.game.player.downPressed)
    {
      top = playerY - this.game.player.frameRects[this.game.player.getFrame()][3] + 18;
      height = this.game.player.frameRects[this.game.player.getFrame()][3];
    }
    else if (this.game.player.upPressed)
    {
      top = playerY - this.game.player.frameRects[this.game.player.getFrame()][3] + 10;
      height = this.game.player.frameRects[this.game.player.getFrame()][3] + 9;
    }
    else if (this.game.player.jumping)
    {
      top = playerY - this.game.player.frameRects[this.game.player.getFrame()][3];
      height = this.game.player.frameRects[this.game.player.getFrame()][3];
    }
    else
    {
      top = playerY - this.game.player.frameRects[this.game.player.getFrame()][3];
      height = this.game.player.frameRects[this.game.player.getFrame()][3] + 17;
    }
    if (this.type == 2) {
      return false;
    }
    if (this.type == 3) {
      return false;
    }
    if (this.type == 5) {
      return false;
    }
    if ((!this.game.player.downRightPressed) || (!this.game.player.dying))
    {
      // Overlap is counted when the enemy's left edge or right edge falls inside the player's
      // width, trimmed by 2 or 4 pixels on each side.
      if (((getX() > this.game.player.getX() + 2) && (getX() < this.game.player.getX() + this.game.player.frameRects[this.game.player.getFrame()][2] - 2)) || ((getX() + getWidth() > this.game.player.getX() + 4) && (getX() + getWidth() < this.game.player.getX() + this.game.player.frameRects[this.game.player.getFrame()][2] - 4))) {
        if (((getY() - getHeight() + 17 >= top) && (getY() - getHeight() + 17 <= top + height - 5)) || ((getY() + 17 > top + 5) && (getY() + 17 <= top + height)))
        {
          this.game.player.takeHit();
          return true;
        }
      }
    }
    else {
      return false;
    }
    return false;
  }
  
  protected void hopOrTurn()
  {
    // Remainders 0 and 2 start a hop (frame 2, timers reset). Remainder 1 turns the enemy around.
    switch (nextRandom() % 3)
    {
    case 0: 
    case 2: 
      setJumping(true);
      setFrame(2);
      this.timer = 0;
      this.tick = 0;
      break;
    case 1: 
      setDirection(getDirection() == 0 ? 1 : 0);
    }
  }
  
  public boolean moveLeft()
  {
    setX(getX() - getSpeed());
    return true;
  }
  
  public boolean moveRight()
  {
    setX(getX() + getSpeed());
    return true;
  }
  
  public boolean fall(int amount)
  {
    // Returns false without moving at or above vertical 0 or when ground is ahead, which ends the
    // caller's fall loop.
    if (getY() <= 0) {
      return false;
    }
    if (this.game.isOnGround(this)) {
      return false;
    }
    setY(getY() + amount);
    return true;
  }
  
  public void explode()
  {
    this.dying = true;
    this.timer = 0;
    // Each explosion adds 10 to the game's score.
    this.game.score += 10;
  }
}
