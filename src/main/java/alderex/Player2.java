package alderex;

import java.util.Random;

public class Player2 {
    public boolean active = false;
    public int health = 0;
    private Level board;
    private boolean locked = false;
    public boolean leftPressed = false;

    private int x = 0;
    private int y = 0;
    int cycleLength = 2;

    private int frame = 0;
    private int height = 0;
    private int width = 0;
    private int speed = 3;
    public int tick = 0;
    public int waitCounter = 0;
    private int direction = 0;
    public int step = 2;

    public boolean dying = false;
    public boolean rightPressed = false;
    public boolean upRightPressed = false;
    public boolean downRightPressed = false;
    public boolean downLeftPressed = false;
    public boolean downPressed = false;
    public boolean upLeftPressed = false;
    public boolean upPressed = false;
    public boolean jumping = false;
    public boolean safe = false;

    private Random random = new Random();

    public Player2(Level level) {
        this.board = level;
    }
    public int segmentAt(int x) {
        int slot = 0;
        // Each slot spans 280 pixels from its scrollX. An x outside both spans, or inside both,
        // gives slot 0.
        if (x >= board.scrollX[0] && x < board.scrollX[0] + 280) {
            slot = 0;
        } else if (x >= board.scrollX[1] && x < board.scrollX[1] + 280) {
            slot = 1;
        }
        return slot;
    }
    public boolean moveBackward() {
        direction = 1;
        advanceCycle();
        // A true return means the board scrolled instead, so x is left unchanged.
        if (board.scrollWorld(this)) {
            return false;
        }
        // The check runs before the step, so x 2 with speed 3 ends at -1.
        if (getX() <= 0) {
            return false;
        }
        setX(getX() - getSpeed());
        return true;
    }

    public boolean moveForward() {
        direction = 0;
        advanceCycle();
        if (board.scrollWorld(this)) {
            return false;
        }
        // Before the level end, forward movement stops at x 80. At the end it stops once x plus
        // width reaches 175; with width 20, that is at 155.
        if ((!board.isAtEnd() && getX() >= 80) || (getX() + getWidth() >= 175)) {
            return false;
        }
        setX(getX() + getSpeed());
        return true;
    }

    public boolean adjustY(int delta) {
        // Delta is applied only while y is positive, so it may drive y to zero or below.
        if (getY() <= 0) {
            return false;
        }
        setY(getY() + delta);
        return true;
    }

    /**
     * Returns true without changing y when it stands on ground or y is at most 2.
     * Otherwise y grows by 2.
     */
    public boolean fallStep() {
        if (board.isOnGround(this)) {
            return true;
        }
        if (getY() <= 2) {
            return true;
        }
        setY(getY() + 2);
        return false;
    }

    /**
     * With cycleLength 2, tick alternates 0, 1, 0.
     */
    public void advanceCycle() {
        tick++;
        if (tick >= cycleLength) {
            tick = 0;
        }
    }
    public int getTick() {
        return tick;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setX(int x) {
        this.x = x;
    }
    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }   
    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
    public void setJumping(boolean jumping) {
        this.jumping = jumping;
        waitCounter = 0;
    }

    public int nextRandom() {
        // Clearing the sign bit always gives a non-negative value, even for Integer.MIN_VALUE.
        return random.nextInt() & 0x7fffffff;
    }
}
