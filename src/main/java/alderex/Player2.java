package alderex;

import java.util.Random;

public class Player2 {
    public boolean dirty = false;
    public int spare = 0;
    private Level board;
    private boolean locked = false;
    public boolean won = false;

    private int position = 0;  
    private int count = 0;
    int cycleLength = 2;

    private int bonus = 0;
    private int penalty = 0;    
    private int extra = 0;
    private int speed = 3;
    public int tick = 0;
    public int wait = 0;
    private int direction = 0;
    public int step = 2;

    public boolean over = false;
    public boolean moved = false;
    public boolean shielded = false;
    public boolean hidden = false;
    public boolean frozen = false;
    public boolean dropped = false;
    public boolean doubled = false;
    public boolean blocked = false;
    public boolean active = false;
    public boolean ready = false;

    private Random random = new Random();

    public Player2(Level level) {
        this.board = level;
    }
    public int findSlot(int x) {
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
        // A true return means the board scrolled instead, so position is left unchanged.
        if (board.scrollWorld(this)) {
            return false;
        }
        // The check runs before the step, so position 2 with speed 3 ends at -1.
        if (getPosition() <= 0) {
            return false;
        }
        setPosition(getPosition() - getSpeed());
        return true;
    }

    public boolean moveForward() {
        direction = 0;
        advanceCycle();
        if (board.scrollWorld(this)) {
            return false;
        }
        // Before the level end, forward movement stops at position 80. At the end it stops once
        // position plus extra reaches 175; with extra 20, that is at 155.
        if ((!board.isAtEnd() && getPosition() >= 80) || (getPosition() + getExtra() >= 175)) {
            return false;
        }
        setPosition(getPosition() + getSpeed());
        return true;
    }

    public boolean adjustCount(int delta) {
        // Delta is applied only while count is positive, so it may drive count to zero or below.
        if (getCount() <= 0) {
            return false;
        }
        setCount(getCount() + delta);
        return true;
    }

    /**
     * Returns true without changing count when there is ground ahead or count is at most 2.
     * Otherwise count grows by 2.
     */
    public boolean collect() {
        if (board.isGroundAhead(this)) {
            return true;
        }
        if (getCount() <= 2) {
            return true;
        }
        setCount(getCount() + 2);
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

    public void setPosition(int position) {
        this.position = position;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }
    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getBonus() {
        return bonus;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }   
    public void setPenalty(int penalty) {
        this.penalty = penalty;
    }

    public int getPenalty() {
        return penalty;
    }
    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getExtra() {
        return extra;
    }
    public void setActive(boolean active) {
        this.active = active;
        wait = 0;
    }

    public int nextRandom() {
        // Clearing the sign bit always gives a non-negative value, even for Integer.MIN_VALUE.
        return random.nextInt() & 0x7fffffff;
    }
}
