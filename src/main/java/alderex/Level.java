/*
 * Runs one game session around an off-screen 176x208 frame buffer, two 280-pixel-wide background
 * strips drawn from tile maps, a player, eight enemy slots, pooled bombs and fireballs, and one
 * bonus pickup. render does both the per-frame update and the drawing, chosen by state: 0 loads
 * the next level, 3 is play, 4 draws the boss explosion and walks the player off, and 5 and 6 show
 * game-over images. Key handlers only set or clear flags on the player, except '0', which fires
 * through dropBombs, and '#', which starts a jump. The collision checks turn screen positions into
 * tiles through scrollX and scrollRow, so they rely on drawMapSegment and the scrolling code
 * keeping both strips in step. render and both key handlers are synchronized on this object, so
 * input never changes the flags halfway through a frame.
 */
package alderex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Level {

   private Image buffer;
   private Graphics bufferGraphics;
   private boolean paused = false;
   public int level = 0;
   public int lives = 5;
   public Player music;
   private GameCanvas gameCanvas;
   public Monster player;
   public Enemy[] enemies;
   public Image enemyImage;
   public Image explosionImage;
   public Image gameOverImage;
   private Image mapImage;
   private Image bombImage;
   private Image ebombImage;
   private Image hudImage;
   public Image playerImage;
   public Image bossExplosionImage;
   /**
    * Two 280x208 strips; drawn at scrollX[0] and scrollX[1] they form the scrolling background.
    */
   private Image[] scrollBuffers = new Image[2];
   private Graphics[] scrollGraphics = new Graphics[2];
   public int state = 0;
   public int hudTick = 0;
   /**
    * Screen x of each strip; strip 1 starts 280 px to the right, directly after strip 0.
    */
   public int[] scrollX = new int[]{0,280};
   /**
    * Map row drawn into each strip. drawMapSegment adds 2 before drawing, so -2 and -1 become rows
    * 0 and 1, and from then on strip 0 takes even rows and strip 1 odd rows.
    */
   public int[] scrollRow = new int[]{-2,-1};
   /**
    * Indexed [row][tileRow][tileCol]; each value picks a 28-pixel cell in the map image, and
    * values below solidThreshold[level] count as ground.
    */
   byte[][][] map;
   boolean scrolling = false;
   boolean scrollEnded = false;
   boolean autoFire = false;
   int frameCount = 0;
   int score = 0;
   /**
    * Fixed pools; when every slot is active a new shot overwrites slot 0.
    */
   Sprite[] bombs = new Sprite[30];
   Sprite[] fireballs = new Sprite[25];
   Sprite bonus;
   /**
    * Per level and per map row, how many enemy slots from 0 upward render may respawn while that
    * row is under the player.
    */
   int[][] spawnTable = new int[][]{{1,2,3,2,4,3,0,0},{1,2,3,2,4,3,0,0},{1,2,3,2,4,3,1,1}};
   /**
    * Per level, tile values below this count as ground.
    */
   int[] solidThreshold = new int[]{1,5,5};
   /**
    * Source rectangles {x, y, width, height} in bossExplosionImage for the boss explosion frames.
    */
   public int[][] frameRects = new int[][]{{0,0,10,10},{0,10,10,11},{29,0,14,15},{10,0,19,21}};

   /**
    * The frame buffer and strip images are allocated once here and reused by every level. If the
    * MIDI player cannot be created, music stays null.
    */
   public Level(GameCanvas gameCanvas){
      this.gameCanvas = gameCanvas;
      buffer = Image.createImage(176, 208);
      bufferGraphics = buffer.getGraphics();
      for(int b = 0; b < 2; b++){
         scrollBuffers[b] = Image.createImage(280, 208);
         scrollGraphics[b] = scrollBuffers[b].getGraphics();
      }
      bombImage = loadImage("bomb");
      ebombImage = loadImage("ebomb");
      hudImage = loadImage("ads");
      playerImage = loadImage("player");
      enemyImage = loadImage("enemy");
      explosionImage = loadImage("loeo");
      try{
	      music = Manager.createPlayer(
		                   getClass().getResourceAsStream("/icons/0.mid"),
		                   "audio/midi");
      }catch(Exception e){}
   }

   public void initLevel(){
      // Starts at -1 because loadLevel increments it first, so the first load gives level 0.
      level = -1;
      lives = 10;
      this.score = 0;
      autoFire = false;
      player = new Monster(this);
      enemies = new Enemy[8];
      bonus = new Sprite(this);
      bonus.reset();
      state = 0;
      loadLevel();
      if(gameCanvas.soundOn)
      startMusic(1);
   }

	/**
	 * Resets the strips and projectiles, advances to the next level, swaps in its map and image,
	 * recreates all eight enemies, draws the first two strips, places wave 0 and enters play state
	 * 3.
	 */
	protected void loadLevel() {
		scrollX[0] = 0;
		scrollX[1] = 280;
		scrollRow[0] = -2;
		scrollRow[1] = -1; 
		player.resetState();
		player.setFrame(10);
		scrolling = false;
		scrollEnded = false;
		for (int b = 0; b < bombs.length; b++) {
			bombs[b] = new Sprite(this);
			bombs[b].reset();
		}
		for (int b = 0; b < fireballs.length; b++) {
			fireballs[b] = new Sprite(this);
			fireballs[b].reset();
		}
		level++;
		// Large images and the old map are dropped before gc so their memory can be reclaimed
		// before the next map image loads.
		bossExplosionImage = null;
		gameOverImage = null;
		map = null;
		System.gc();
		try {
			mapImage = null;
			mapImage = loadImage("map" + level);
		} catch (Exception e) {
		}
		// render's state 0 ends the game once level reaches 2 instead of loading again, so only
		// cases 0 to 2 are reached from there.
		switch (level) {
		case 0:
			map = Level0Map.levelMap;
			break;
		case 1:
			map = Level1Map.levelMap;
			break;
		case 2:
			map = MapData.levelMap;
			break;
		}
		for (int index = 0; index < 8; index++) {
			enemies[index] = null;
			enemies[index] = new Enemy(this);
		}
		// Strip 0 gets row 0 and strip 1 gets row 1.
		drawMapSegment(0);
		drawMapSegment(1);
		// Wave 0 is placed here because loadWave is otherwise called only when a strip wraps.
		loadWave(0);
		state = 3;
	}

   /**
    * Advances the strip's row by 2, clears it to black and draws every tile of that row at
    * 28-pixel spacing. Example: tile 23 is taken from (84, 56) in the map image.
    */
   protected void drawMapSegment(int index) {
	   scrollRow[index]+=2;
	   scrollGraphics[index].setColor(0, 0, 0);
	   scrollGraphics[index].fillRect(0, 0, 280, 208);
	   for(int d = 0; d < map[scrollRow[index]].length; d++) {
		   for(int e = 0; e < map[scrollRow[index]][d].length; e++) {
			   drawTile(scrollGraphics[index], mapImage, map[scrollRow[index]][d][e], e * 28, d * 28, 28);
		   }
	   }
   }

    /**
     * End-of-map auto-scroll: while scrolling is set, the strips, the player and enemy slots 4 to
     * 7 move 4 px left each frame until the player reaches x 6 or less, which sets scrollEnded.
     */
    protected void updateScroll() {
		if (scrolling && !scrollEnded) {
			for (int sy = 0; sy < 2; sy++)
				scrollX[sy] -= 4;
			player.setX(player.getX() - 4);
			for (int ey = 7; ey > 3; ey--)
				if (enemies[ey].active)
					enemies[ey].setX(enemies[ey].getX() - 4);
			if (player.getX() <= 6) {
				scrollEnded = true;
				scrolling = false;
			}
		}
	}

	// states: 0 level transition, 3 playing, 4 level won, 5 and 6 game over
	public synchronized void render(Graphics g) {
		switch (state) {
		case 0:
			// After the final level this enters state 6 with the game-over image instead of
			// loading another level.
			if (level >= 2) {
				state = 6;
				gameOverImage = loadImage("over");
				gameCanvas.goToTitle();
				return;
			}
			// Counts frames spent in this state; loadLevel runs once the count reaches 2, after
			// the buffer has been cleared to black.
			player.waitCounter++;
			bufferGraphics.setColor(0, 0, 0);
			bufferGraphics.fillRect(0, 0, 280, 208);
			if (player.waitCounter >= 2)
				loadLevel();
			break;
		case 3:
			// Any exception in the play frame is swallowed, so the HUD and the lives check below
			// still run.
			try {
				updateScroll();
				player.update();
				for (int sy = 0; sy < 2; sy++)
					bufferGraphics.drawImage(scrollBuffers[sy],
							 scrollX[sy],    0,
							 Graphics.LEFT|Graphics.TOP);
				// Slots run from 7 down to 0. An inactive slot is respawned only when the map
				// start is off screen and the slot index is below spawnTable for the row under the
				// player. It comes back as type 0 at x 180 if its old direction was 0, else -20,
				// with y = (nextRandom() % 20) * 2 + 2, so 7 gives 16; setEnemy then picks a new
				// random direction.
				for(int ey = 7; ey >= 0; ey--){
					if(enemies[ey].active==true){
						enemies[ey].drawSprite(bufferGraphics);
						enemies[ey].render(bufferGraphics);
					}else if((scrollRow[0] == 0 && scrollX[0] > -30)==false){
						if(ey < spawnTable[level][scrollRow[player.segmentAt(player.getX())]]){
							 setEnemy(ey,
							          0,
							          enemies[ey].getDirection() == 0?180:-20,
							          (enemies[ey].nextRandom() % 20) * 2 + 2,
							          0);
						}
					}
				}
				// Kind 0 flies across, bouncing between timer (y - 20) and phase (y + 20) from
				// spawnBonus, and vanishes past x -20 or 182. Kind 1 is the shot-down pickup: it
				// moves only while canBonusFall allows, turns its rise at phase, bounces off x 0
				// and 150, and disappears at y 184.
				if(bonus.active == true){
					if(bonus.kind == 0){
						bonus.x+=bonus.dx;
						bonus.y+=bonus.dy;
						if(bonus.y >= bonus.phase||bonus.y <= bonus.timer){
							bonus.dy=-bonus.dy;
						}
						if(bonus.x <= -20||bonus.x >= 182){
							bonus.active=false;
						}
					}else if(bonus.kind==1){
						if(canBonusFall()){
							bonus.x+=bonus.dx;
							bonus.y+=bonus.dy;
						}
						if(bonus.y <= bonus.phase){
							bonus.dy=-bonus.dy;
						}
						if(bonus.x <= 0||bonus.x >= 150){
							bonus.dx=-bonus.dx;
						}
						if(bonus.y >= 184){
							bonus.active=false;
						}
					}
					drawClipped(bufferGraphics,
							    hudImage,
							    bonus.x,
							    bonus.y+2,
				    0,
				    bonus.kind*15,
				    27,
				    15,
				    Graphics.LEFT|Graphics.TOP);
				}
				player.render(bufferGraphics);
				for(int bx=0; bx<bombs.length; bx++){
				  if(bombs[bx].active==true){
					bombs[bx].x+=bombs[bx].dx;
					bombs[bx].y+=bombs[bx].dy;
					// A bomb inside the flying bonus's 27x15 box turns it into a pickup that rises
					// 4 px per frame up to 20 px above the hit point, then falls, drifting 1 px
					// per frame in the bomb's horizontal direction.
					if(bonus.active==true&&
					   bonus.kind==0&&
					   bombs[bx].x>=bonus.x&&
					   bombs[bx].x<=bonus.x+27&&
					   bombs[bx].y>=bonus.y&&
					   bombs[bx].y<=bonus.y+15){
						bonus.kind=1;
						bonus.dy=-4;
						bonus.phase=bonus.y-20;
						bonus.dx=bombs[bx].dx>=0?1:-1;
					}
					drawClipped(bufferGraphics,
								bombImage,
								bombs[bx].x,
								bombs[bx].y,
				bombs[bx].kind*7,
				0,
				7,
				8,
				Graphics.LEFT|Graphics.TOP);
					// Bombs outside 0 to 175 across or 0 to 185 down go back to the pool.
					if(bombs[bx].x<0||
					   bombs[bx].x>175||
					   bombs[bx].y<0||
					   bombs[bx].y>185){
						bombs[bx].reset();
					}
				}
			}
				// The pickup is taken when a point 8 px right of the player's x, at the player's
				// y, lies inside its 27x15 box; power 2 makes dropBombs fire five bombs.
				if(bonus.active&&bonus.kind==1&&
				   player.dying==false&&
				   (player.getX()+4)+4>=bonus.x&&
				   (player.getX()+4)+4<=bonus.x+27&&
				   player.getY()>=bonus.y&&
				   player.getY()<=bonus.y+15){
						bonus.active=false;
						player.power=2;
				}
				for(int ex=0; ex<fireballs.length; ex++){
				  if(fireballs[ex].active==true){
					 fireballs[ex].x+=fireballs[ex].dx;
					 fireballs[ex].y+=fireballs[ex].dy;
					 // Curving fireballs: timer counts down with a floor of 1 and sets dx = -timer
					 // and dy = 10 - timer. Example: timer 6 becomes 5, giving dx -5 and dy 5; the
					 // shot settles at dx -1, dy 9.
					 if(fireballs[ex].timer!=0){
						fireballs[ex].timer--;
						if(fireballs[ex].timer<=1){
							fireballs[ex].timer=1;
						}
						fireballs[ex].phase=10-fireballs[ex].timer;
						fireballs[ex].dx=-fireballs[ex].timer;
						fireballs[ex].dy=fireballs[ex].phase;
					}
					drawClipped(bufferGraphics,
								ebombImage,
								fireballs[ex].x,
								fireballs[ex].y,
				fireballs[ex].kind*8,
				0,
				8,
				8,
				Graphics.LEFT|Graphics.TOP);
					if(fireballs[ex].x<0||
					   fireballs[ex].x>175||
					   fireballs[ex].y<0||
					   fireballs[ex].y>185){
						fireballs[ex].reset();
					}
				  }
			    }
		    }catch(Exception e){}
			// Checked after every play frame; at zero lives the state becomes 5 and goToTitle is
			// called.
			if (lives <= 0) {
				state = 5;
				gameOverImage = loadImage("over");
				gameCanvas.goToTitle();
				return;
			}
			break;
		case 4:
			drawBackground();
			player.render(bufferGraphics);
			player.advanceCycle();
			try {
				// While scrollEnded is set, a random explosion frame is drawn near enemy slot 7
				// each frame for 20 ticks. After that the player walks right at its speed and the
				// level ends (state 0) once x reaches 170.
				if (scrollEnded) {
					if (enemies[7].active == true)
						enemies[7].drawSprite(bufferGraphics);
					enemies[7].deathTick++;
					int dx = enemies[7].getX()+enemies[7].nextRandom()%30;
					int dy = enemies[7].getY()+(enemies[7].nextRandom()%80-40);
					int frame = enemies[7].nextRandom()%4;
					drawClipped(bufferGraphics,
					            bossExplosionImage,
					            dx,
					            dy,
			         frameRects[frame][0],
			         frameRects[frame][1],
			         frameRects[frame][2],
			         frameRects[frame][3],
			         Graphics.LEFT|Graphics.TOP);
				if (enemies[7].deathTick >= 20)
					scrollEnded = false;
				} else {
					enemies[7].active = false;
					player.setDirection(0);
					player.setX(player.getX() + player.getSpeed());
					if (player.getX() >= 170) {
						enemies[7].bossImage = null;
						System.gc();
						state = 0;
					}
				}
			} catch (Exception e) {
			}
			break;
		case 5:
			drawBackground();
			for (int ey = 7; ey >= 0; ey--)
				if (enemies[ey].active == true)
					enemies[ey].drawSprite(bufferGraphics);
			drawClipped(bufferGraphics,
		 gameOverImage,
		 55,
		 80,
		 0,
		 15,
		 65,
		 15,
		 Graphics.LEFT|Graphics.TOP);
			break;
		case 6:
			drawBackground();
			for (int ey = 7; ey >= 0; ey--)
				if (enemies[ey].active == true)
					enemies[ey].drawSprite(bufferGraphics);
			drawClipped(bufferGraphics,
		 gameOverImage,
		 55,
		 80,
		 0,
		 0,
		 65,
		 15,
		 Graphics.LEFT|Graphics.TOP);
			break;	
		}
		// The HUD, two 9x13 icons and the lives count, is drawn in every state except 0.
		if (state != 0) {
			drawClipped(bufferGraphics, hudImage, 5, 4, 0, 0, 9,13,
					Graphics.LEFT | Graphics.TOP);
			drawClipped(bufferGraphics, hudImage, 13, 4, 18, 0, 9, 13,
					Graphics.LEFT | Graphics.TOP);
			bufferGraphics.setColor(0xf8, 0x09, 0x14);
			bufferGraphics.drawString("" + lives, 30, 3, Graphics.LEFT
					| Graphics.TOP);
		}
		// The finished frame is copied to the screen in one draw.
		g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	protected void drawBackground() {
		for (int sy = 0; sy < 2; sy++)
			bufferGraphics.drawImage(scrollBuffers[sy], scrollX[sy], 0,
					Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Starts the flying bonus at x -15 moving right 5 px and 4 px vertically per frame, with
	 * bounce limits 20 px above and below baseY.
	 */
	protected void spawnBonus(int baseY) {
		bonus.reset();
		bonus.active = true;
		bonus.x = -15;
		bonus.y = baseY;
		bonus.dx = 5;
		bonus.dy = 4;
		bonus.timer = bonus.y - 20;
		bonus.phase = bonus.y + 20;
	}

	/**
	 * Types 2 and above get health 5 and lower types get 0; boss waves override health after this
	 * call.
	 */
	protected void setEnemy(int index, int type,
			int x, int y, int frame) {
		enemies[index].type = type;
		enemies[index].health = type >= 2 ? 5 : 0;
		enemies[index].setFrame(frame);
		enemies[index].setDirection(enemies[index].nextRandom() % 2);
		enemies[index].setX(x);
		enemies[index].setY(y);
		enemies[index].active = true;
	}

	/**
	 * wave is the map row just drawn into a strip, and each level places fixed enemies for it.
	 * Wave 7 loads the level's boss image into slot 7 and spawns the boss; rows with no case add
	 * nothing.
	 */
	protected void loadWave(int wave) {
		switch (wave) {
		case 0:
			if (level == 0) {
				setEnemy(5, 1, 230,
						154, 3);
			} else if (level == 1) {
				setEnemy(5, 1, 230,
						98, 4);
			} else if (level == 2) {
				setEnemy(5, 1, 240,
						98, 4);
			}
			break;
		case 2:
			if (level == 0) {
				setEnemy(4, 2, 202,
						66, 7);
				setEnemy(5, 1, 230,
						154, 3);
			} else if (level == 1) {
				setEnemy(4, 3, 34,
						98, 6);
				setEnemy(5, 3, 230,
						98, 6);
			} else if (level == 2) {
				spawnBonus(20);
				setEnemy(4, 1, 240,
						98, 4);
				setEnemy(5, 2, 128,
						150, 7);
				setEnemy(6, 4, 184,
						4, 19);
			}
			break;
		case 3:
			if (level == 0) {
				spawnBonus(20);
				setEnemy(4, 1, 202,
						98, 3);
			} else if (level == 1) {
				setEnemy(4, 2, 140,
						126, 7);
				setEnemy(5, 1, 230,
						126, 3);
			} else if (level == 2) {
				setEnemy(4, 1, 212,
						98, 4);
				setEnemy(5, 1, 240,
						154, 3);
				setEnemy(6, 4, 156,
						32, 19);
			}
			break;
		case 4:
			if (level == 0) {
				setEnemy(4, 1, 224,70, 3);
				setEnemy(5, 2, 202,98, 3);
			} else if (level == 1) {
				setEnemy(4, 1, 196,	70, 4);
				setEnemy(5, 2, 230,126, 7);
			} else if (level == 2) {
				setEnemy(4, 1, 168,	98, 4);
				setEnemy(5, 1, 224,	70, 5);
				setEnemy(6, 4, 100,	14, 19);
				setEnemy(7, 4, 212,	154, 19);
			}
			break;
		case 5:
			if (level == 0) {
				setEnemy(4, 1, 212,	70, 3);
			} else if (level == 1) {
				spawnBonus(40);
				setEnemy(4, 3, 196,	70, 6);
				setEnemy(5, 2, 230,	98, 7);
				setEnemy(6, 3, 112,	70, 17);
			} else if (level == 2) {
				spawnBonus(20);
				setEnemy(4, 1, 168,	98, 4);
				setEnemy(5, 1, 224,	154, 3);
				setEnemy(6, 4, 100,	154, 19);
			}
			break;
		case 6:
			if (level == 0) {
				setEnemy(4, 1, 230,	154, 3);
			} else if (level == 1) {
				setEnemy(4, 3, 112,	70, 6);
				setEnemy(5, 1, 224,	98, 3);
				setEnemy(6, 1, 140,	126, 3);
			} else if (level == 2) {
				setEnemy(7, 1, 168,	126, 3);
				setEnemy(5, 4, 100,	32, 19);
				setEnemy(6, 4, 156,	32, 19);
				setEnemy(4, 2, 240,	154, 7);
			}
			break;
		case 7:
			enemies[7].bossImage = loadImage("ls" + level);
			if (level == 0) {
				setEnemy(4, 1, 207,	54, 4);
				setEnemy(7, 9, 227,	100, 17);
				enemies[7].health = 10;
				setEnemy(5, 8, 200,98, 15);
				enemies[5].phase = enemies[5].nextRandom() % 10;
				setEnemy(6, 8, 218,	98, 15);
				enemies[6].phase = enemies[6].nextRandom() % 10;
			} else if (level == 1) {
				setEnemy(7, 5, 272,	100, 20);
				enemies[7].health = 35;
			} else if (level == 2) {
				setEnemy(7, 6, 264,	8, 20);
				enemies[7].health = 15;
			}
			break;
		}
	}

   /**
    * Tests the tile 16 px below the walker's y at its leading edge: the right edge for direction
    * 1, the left for 0. Subtracting the strip's scrollX makes x strip-relative before dividing by
    * 28; example: x 100 with scrollX -40 gives column 5. Points past tile row 6 or column 10 count
    * as no ground.
    */
   public boolean isGroundAhead(Player2 walker) {
      int checkX = 0, checkY = 0, segment = 0;
      if (walker.getDirection() == 1) {
         segment = walker.segmentAt(walker.getX() + walker.getWidth());
         checkX = (walker.getX() + walker.getWidth())-scrollX[segment];
         checkY = walker.getY() + 16;
      }else if (walker.getDirection() == 0) {
         segment = walker.segmentAt(walker.getX());
         checkX = walker.getX()-scrollX[segment];
         checkY = walker.getY() + 16;
      }
      if (checkY/28 > 6 || checkX/28 > 10) {
         return false;
      }
      if (map[scrollRow[segment]][checkY/28][checkX/28] < solidThreshold[level]) return true;
      else return false;
   }

	/**
	 * True once both strips' rows reach map[0].length - 1. While scrollEnded is false, each such
	 * call also starts the auto-scroll and clears enemy slots 0 to 3: dying ones are deactivated
	 * and the others explode.
	 */
	public boolean isAtEnd() {
		if (scrollRow[1] >= map[0].length - 1 && scrollRow[0] >= map[0].length - 1) {
			if (!scrollEnded) {
				scrolling = true;
				for (int e = 0; e <= 3; e++) {
					if (enemies[e].dying) {
						enemies[e].active = false;
						enemies[e].dying = false;
					} else {
						enemies[e].explode();
					}
				}
				return true;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Moves the world 3 px left when the player faces direction 0, is at x 80 or more and the map
	 * end is not reached. Strips, active enemies other than dying type 0, bombs, fireballs and a
	 * falling bonus all shift together, so their positions relative to the map hold.
	 */
	public boolean scrollWorld(Player2 walker) {
		if (player.getDirection() == 0) {
			if (!scrollEnded&&!isAtEnd()) {
				if (player.getX() < 80)
					return false;

				if(bonus.active==true&&bonus.kind==1)bonus.x-=3;

				for (int sy = 0; sy < 2; sy++) {
					scrollX[sy] -= 3;
					// A strip fully off the left edge is refilled with the row two ahead, gets
					// that row's wave and jumps to 260. Example: the other strip is then at -18
					// and ends at 262, so the two overlap by 2 px.
					if (scrollX[sy] <= -298) {
						drawMapSegment(sy);
						loadWave(scrollRow[sy]);
						scrollX[sy] = 260;
					}
				}
				for(int b=7; b>=0; b--) {
					if(enemies[b].active && 
						(enemies[b].type != 0||
						 (enemies[b].type == 0 && !enemies[b].dying))) {
							enemies[b].setX(enemies[b].getX()-3);
					}
				}
				for(int c = 0; c < fireballs.length; c++)
					if(fireballs[c].active)
						fireballs[c].x = fireballs[c].x - 3;
				for(int c = 0; c < bombs.length; c++)
					if(bombs[c].active)
						bombs[c].x = bombs[c].x - 3;
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Samples three points from 4 px into the walker, a quarter of its width apart, at y + 16 (y
	 * itself while dying); width 16 checks x+4, x+8 and x+12. Ground is found only when that y
	 * lies exactly on a 28-pixel boundary over a tile below the solid threshold; the first
	 * out-of-range point returns false.
	 */
	public boolean isOnGround(Player2 walker) {
		int checkX = 0, checkY = 0, segment = 0;
		int x = walker.getX()+4;
		for(int c = 0; c < 3; c++){
			int cx = x+(walker.getWidth()/4)*c;
			segment = walker.segmentAt(cx);
			checkX = cx-scrollX[segment];
			checkY = walker.getY() 
					 + (walker.dying?0
							 :16);
			if (checkY/28 > 6 || checkX/28 > 10) {
				return false;
			}
			if (checkY % 28 == 0) 
				if(map[scrollRow[segment]][checkY/28][checkX/28]
				      < solidThreshold[level]){
					return true;
			}
		}
		return false;
	}

	public synchronized void update() {
		if (paused == true) {
			return;
		}
		switch (state) {
		default:
			return;
		}
	}

	/**
	 * Takes the first inactive fireball, or slot 0 when all 25 are active. With curve 1 the timer
	 * is dy times nextRandom() % ((level + 1) * 5) + 5; at level 1 a random 13 gives 8, so dy 2
	 * sets timer 16.
	 */
	public void fireShot(int x, int y, int dx, int dy, int kind, int curve){
	  int n = 0;
	  for(n=0; n<fireballs.length; n++){
		  if(fireballs[n].active==false) break;
	  }
	  if(n>=fireballs.length)n=0;
      setProjectile(fireballs[n],x,y,dx,dy,kind);
      if(curve == 1) {
    	  fireballs[n].timer = dy * (player.nextRandom() % ((level + 1) * 5) + 5);
      }
    }
	
	protected void setProjectile(Sprite target, int x, int y, int dx, int dy, int kind) {
		target.active = true;
		target.x = x;
		target.y = y;
		target.dx = dx;
		target.dy = dy;
		target.kind = kind;
	}

	/**
	 * Fires one bomb at power 1 and five otherwise, fanned by spread 0, -1, 1, -2, 2 for d = 0 to
	 * 4. Bomb kind is 1 at power 2 or more, else power - 1. The first held key in the order below
	 * sets the direction, a jump with down held drops straight down, and no key fires along the
	 * facing. Nothing fires during the end auto-scroll.
	 */
	public void dropBombs() {
		if(scrolling)return;
		int bombAmount = player.power==1?1:5;
		for(int d = 0; d < bombAmount; d++) {
			int spread = d%2==0?
					(d+1)/2:
					-(d+1)/2;
			int i = 0;
			for(i = 0; i < bombs.length; i++) {
				if(bombs[i].active == false) break;
			}
			if (i >= bombs.length) {
				i = 0;
			}
			int k = player.power>=2?1:player.power-1;
			if(player.jumping && player.downPressed) {
				setProjectile(bombs[i], player.getX()+(player.getWidth()/2),
						player.getY(), spread,10, k);
			} else if (player.rightPressed) {
					setProjectile(bombs[i], (player.getX() + player.getWidth()) - 10, player.getY() - 6, 10, spread,k);
			} else if (player.leftPressed) {
				setProjectile(bombs[i], player.getX() + 6, player.getY() - 6, -10, spread,k);
			} else if (player.upPressed) {
				setProjectile(bombs[i], player.getX() + (player.getWidth()/2), player.getY() - 25, spread, -10,k);
			}  else if (player.downPressed) {
				if (player.getDirection() == 0) {
					setProjectile(bombs[i], player.getX() + player.getWidth() - 10, player.getY() + 10, 10, spread,k);
				} else {
					setProjectile(bombs[i], player.getX() + 6, player.getY() + 10, -10, spread,k);
				}
			} else if (player.upLeftPressed) {
				setProjectile(bombs[i], player.getX(), player.getY() - 15, -10-spread, -10+spread,k);
			} else if (player.downLeftPressed) {
				setProjectile(bombs[i], player.getX(), player.getY() + 8, -10+spread, 10+spread,k);
			} else if (player.upRightPressed) {
				setProjectile(bombs[i], (player.getX() + player.getWidth()) - 4, player.getY() - 15, 10+spread, -10+spread,k);
			} else if (player.downRightPressed) {
				setProjectile(bombs[i], (player.getX() + player.getWidth()) - 4, player.getY() + 8, 10-spread, 10+spread,k);
			} else {
				if (player.getDirection() == 0) {
					  setProjectile(bombs[i], (player.getX() + player.getWidth()) - 10, player.getY() - 6, 10, spread,k);
				} else  {
					setProjectile(bombs[i], player.getX() + 6, player.getY() - 6, -10, spread,k);
				}
			}
		}
	}

	/**
	 * Acts only in play state with a living player, and each negative code shares a case with a
	 * keypad digit. Down clears left, right and up, and those three are ignored while down is
	 * held.
	 */
	public synchronized void keyPressed(int key) {
		if (state != 3)
			return;
		if (player.dying) {
			return;
		}
		switch (key) {
		case -2:
		case '8':
			if (player.busy)
				return;
			player.downPressed = true;
			player.leftPressed = false;
			player.rightPressed = false;
			player.upPressed = false;
			break;
		case -1:
		case '2':
			if (player.busy)
				return;
			if (player.downPressed)
				break;
			player.upPressed = true;
			break;
		case -3:
		case '4':
			if (player.downPressed)
				break;
			player.leftPressed = true;
			break;
		case '1':
			if (player.busy)
				return;
			player.upLeftPressed = true;
			break;
		case '3':
			if (player.busy)
				return;
			player.upRightPressed = true;
			break;
		case '7':
			if (player.busy)
				return;
			player.downLeftPressed = true;
			break;
		case '9':
			if (player.busy)
				return;
			player.downRightPressed = true;
			break;
		case -4:
		case '6':
			if (player.downPressed)
				break;
			player.rightPressed = true;
			
			break;
		case '0':
			if (!autoFire && !player.busy)
				dropBombs();
			break;
		case '#':
			// A jump starts only from the ground, at speed 4.
			if(!player.jumping&&
					isOnGround(player)&&
					!player.busy) {
				player.setSpeed(4);
				player.setFrame(10);
				player.jumping =true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears flags in any state, so a key released outside play is not left held.
	 */
	protected synchronized void keyReleased(int key) {
		switch (key) {
		case -2:
		case '8':
			player.downPressed = false;
			break;
		case -3:
		case '4':
			player.leftPressed = false;
			break;
		case -4:
		case '6':
			player.rightPressed = false;
			break;
		case -1:
		case '2':
			player.upPressed = false;
			break;
		case '1':
			player.upLeftPressed = false;
			break;
		case '3':
			player.upRightPressed = false;
			break;
		case '7':
			player.downLeftPressed = false;
			break;
		case '9':
			player.downRightPressed = false;
			break;		
		default:
			break;
		}
	}

	/**
	 * Tile sheets are 10 tiles wide: tile % 10 gives the column and tile / 10 the row.
	 */
	protected void drawTile(Graphics g,
			Image image,
			int tile,
			int x, int y,
			int size) {
		drawClipped(g,
				    image,
				    x,
				    y,
				    tile%10*size,
				    tile/10*size,
				    size,
				    size,
				    Graphics.LEFT|Graphics.TOP);
	}

	public void drawClipped(Graphics g,
        Image image,
        int x, int y,
        int srcX, int srcY,
        int width, int height,
        int anchor) {
    // Clips to the destination rectangle and shifts the whole image so that source (srcX, srcY)
    // lands at (x, y).
    g.setClip(x, y, width, height);
    g.drawImage(image, x-srcX, y-srcY, anchor);
    // The clip is reset afterwards so later draws are not limited to this cell.
    g.setClip(0, 0, 280, 208);
  }

	public Image loadImage(String file) {
		Image image = null;
		try {
			image = Image.createImage("/icons/" + file + ".png");
		} catch (Exception ex) {
		}
		return image;
	}

	/**
	 * Loops the MIDI without end; any error, a null player included, is ignored.
	 */
	public void startMusic(int repeat){
	  try{
		  music.realize();
		  music.setLoopCount(-1);
		  music.start();
	  }catch(Exception e){}
	}

	public void stopMusic(){
	  try{
		  if(music!=null)music.stop();
	  }catch(Exception e){}
	}

	/**
	 * Samples two points 6 and 11 px into the bonus at y + 16. Movement is blocked only when a
	 * point sits exactly on a 28-pixel boundary over ground; points outside the map or left of the
	 * strip allow it.
	 */
	public boolean canBonusFall() {
		int checkX = 0, checkY = 0, segment = 0;
		int x = bonus.x+6;
		for(int c = 0; c < 2; c++){
			int cx = (x)+(5)*c;
			segment = player.segmentAt(cx);
			checkX = cx-scrollX[segment];
			checkY = bonus.y 
					 + 16;
			if (checkY/28 > 6 || checkX/28 > 10 || checkX < 0) {
				return true;
			}
			if (checkY % 28 == 0) 
				if(map[scrollRow[segment]][checkY/28][checkX/28]
				      < solidThreshold[level]){
					return false;
			}
		}
		return true;
	}
}
