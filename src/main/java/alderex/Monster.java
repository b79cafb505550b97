package alderex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite whose frame, flags and coordinates come from Player2. getFrame() picks the frameRects
 * row, and getY() is the y of the sprite's bottom edge. Reaching y 178, or
 * reaching 180 after an exception, costs one of world.lives and respawns the sprite.
 */
public class Monster extends Player2 {

    Level world;

    public Image safeImage;

    public boolean busy = false;

    public int state = 1;

    /**
     * 1 fires one bomb of kind 0; the bonus pickup sets 2, five bombs of kind 1.
     */
    public int power = 1;

    /**
     * Base row for the overlay frame drawn in render; the overlay uses animFrame + getTick().
     */
    public int animFrame = 2;

    private int phaseCounter = 0;

    // Sprite sheet source rectangles: x, y, width, height.
    public int[][] frameRects = { 
        { 0, 0, 22, 14 }, 
        { 22, 0, 24, 14 },
        { 0, 14, 22, 17 }, 
        { 22, 14, 17, 17 }, 
        { 39, 14, 21, 17 }, 
        { 60, 14, 22, 17 },
        { 82, 0, 19, 25 },
        { 82, 25, 19, 23 },
        { 82, 48, 19, 18 },
        { 48, 0, 36, 14 },
        { 42, 31, 16, 17 },
        { 58, 31, 15, 19 },
        { 38, 48, 17, 18 },
        { 55, 49, 15, 17 },
        { 0, 31, 19, 23 },
        { 19, 31, 23, 23 }, 
        { 0, 54, 38, 12 } };

    public Monster(Level world) {
        super(world);
        this.world = world;
    }

    /**
     * Respawn clears every flag, then sets busy to start the entry phase at x 28, y 16 with frame
     * 10 and speed 4.
     */
    public void resetState() {
        clearAll();
        busy = true;
        setFrame(10);
        setX(28);
        setY(16);
        setSpeed(4);
    }

    public void render(Graphics graphics) {
        // Frames 7 and 9 are drawn 12 and 18 px lower. The top edge is getY() - height + bias
        // + 3, so frame 0 (height 14) at y 100 draws from y 89.
        int bias = getFrame() == 7 ? 12 : getFrame() == 9 ? 18 : 0;
        world.drawClipped(graphics, world.playerImage, getX(),
                getY() - frameRects[getFrame()][3] + bias + 3,
                frameRects[getFrame()][0], frameRects[getFrame()][1]
                        + getDirection() * 66, frameRects[getFrame()][2],
                frameRects[getFrame()][3], Graphics.LEFT | Graphics.TOP);
        if (!busy && !dying && (!downPressed || !world.isOnGround(this))) {
            if (!jumping
                    && (getFrame() == 0 || upPressed || leftPressed || rightPressed
                            || upLeftPressed || upRightPressed || downLeftPressed
                            || downRightPressed)) {
                // The overlay sits 5 px left when facing direction 0 and 5 px right otherwise.
                world.drawClipped(graphics, world.playerImage, getX()
                        + (getDirection() == 0 ? -5 : 5), getY() + 3,
                        frameRects[animFrame + getTick()][0], frameRects[animFrame
                                + getTick()][1]
                                + getDirection() * 66, frameRects[animFrame
                                + getTick()][2],
                        frameRects[animFrame + getTick()][3], Graphics.LEFT
                                | Graphics.TOP);
            }
            if (safe) {
                graphics.drawImage(safeImage, getX() - 5, getY()
                        - frameRects[getFrame()][3] + bias, Graphics.LEFT
                        | Graphics.TOP);
            }
        }
    }

    /**
     * Returns true while dying and false while safe. The hit box depends on posture: lying prone
     * shifts it 18 px down, aiming down-left or down-right uses a 20 px span starting 12 px lower,
     * and when not jumping it extends 17 px below the frame. A 6x6 fireball must overlap
     * horizontally with a 3 px inset and lie fully inside vertically. Only the first fireball hit
     * is consumed.
     */
    protected boolean checkCollision() {
        if (dying) {
            return true;
        }
        if (safe) {
            return false;
        }
        int y = getY();
        int top;
        int span;
        if (downPressed) {
            top = y - frameRects[getFrame()][3] + 18;
            span = frameRects[getFrame()][3];
        } else if (!downLeftPressed && !downRightPressed) {
            if (jumping) {
                top = y - frameRects[getFrame()][3];
                span = frameRects[getFrame()][3];
            } else {
                top = y - frameRects[getFrame()][3];
                span = frameRects[getFrame()][3] + 17;
            }
        } else {
            top = y - frameRects[getFrame()][3] + 12;
            span = 20;
        }
        for (int index = 0; index < world.fireballs.length; index++) {
            if (world.fireballs[index].active
                    && (!busy || !dying)
                    && world.fireballs[index].x + 6 > getX() + 3
                            + (downPressed ? -5 : 0)
                    && world.fireballs[index].x < getX() + getWidth()
                            - 3 + (downPressed ? 10 : 0)
                    && world.fireballs[index].y > top
                    && world.fireballs[index].y + 6 < top + span) {
                rightPressed = false;
                world.fireballs[index].active = false;
                return true;
            }
        }
        return false;
    }

    public void update() {
        // The current frame's size is stored first because checkCollision and the move bounds read
        // getWidth().
        setWidth(frameRects[getFrame()][2]);
        setHeight(frameRects[getFrame()][3]);

        try {
            if (getY() >= 178) {
                resetState();
                world.lives = world.lives - 1;
                state = 1;
                return;
            }
            // In the entry phase, update returns every time until world.isOnGround reports
            // ground, then starts the safe window with the "bp" image.
            if (busy) {
                advanceCycle();
                setFrame(getTick() >= 3 ? 10 : getFrame() + getTick());
                fallStep();
                fallStep();
                fallStep();
                if (rightPressed) {
                    setX(getX() + getSpeed());
                }
                if (leftPressed && getX() > 0) {
                    setX(getX() - getSpeed());
                }
                if (world.isOnGround(this)) {
                    setFrame(0);
                    safe = true;
                    safeImage = world.loadImage("bp");
                    busy = false;
                }
                return;
            }
            // The safe window lasts 30 updates, during which checkCollision never reports a hit.
            if (safe) {
                waitCounter++;
                if (waitCounter >= 30) {
                    waitCounter = 0;
                    safe = false;
                    safeImage = null;
                }
            }
            // After a hit, the first three updates each make up to three adjustY(-2) steps
            // while moving x by speed (down for direction 0, up otherwise). Movement stops at x 0,
            // or when facing direction 1 and the right edge passes 80. Frame 16 follows;
            // phaseCounter is 3 by then, so 13 updates on the ground pass before a life is
            // lost.
            if (dying) {
                rightPressed = false;
                if (phaseCounter <= 2) {
                    phaseCounter++;
                    if (getY() <= 4) {
                        return;
                    }
                    for (int attempt = 0; attempt < 3; attempt++) {
                        adjustY(-2);
                        if (getX() <= 0
                                || (getDirection() == 1 && getX()
                                        + getWidth() > 80)) {
                            return;
                        }
                        if (getDirection() <= 0) {
                            setX(getX() - getSpeed());
                        } else {
                            setX(getX() + getSpeed());
                        }
                    }
                    return;
                }
                setFrame(16);
                fallStep();
                fallStep();
                fallStep();
                fallStep();
                if (world.isOnGround(this)) {
                    phaseCounter++;
                    if (phaseCounter >= 16) {
                        resetState();
                        setFrame(10);
                        world.lives = world.lives - 1;
                        state = 1;
                        return;
                    }
                }
                return;
            }
            if (checkCollision()) {
                onHit();
                return;
            }
            if (world.scrolling) {
                return;
            }
            // With world.autoFire set, world.dropBombs() runs every fourth update, because
            // frameCount resets once it passes 3.
            if (world.autoFire) {
                world.frameCount++;
                if (world.frameCount > 3) {
                    world.frameCount = 0;
                    world.dropBombs();
                }
            }
            if (downPressed && world.isOnGround(this)) {
                setFrame(9);
                if (jumping) {
                    phaseCounter = 0;
                    jumping = false;
                    downPressed = false;
                }
                return;
            }
            // phaseCounter counts this jump. Nine updates (counter 0 to 8) make two
            // adjustY(-2) calls each; after that, up to three adjustY(2) calls run per
            // update until ground is ahead, which ends the phase.
            if (jumping) {
                setFrame(getTick() >= 3 ? 10 : getFrame() + getTick());
                if (phaseCounter > 8) {
                    for (int attempt = 0; attempt < 3; attempt++) {
                        if (world.isOnGround(this)) {
                            phaseCounter = 0;
                            jumping = false;
                            return;
                        }
                        adjustY(2);
                    }
                } else {
                    phaseCounter++;
                    if (getY() <= 4) {
                        return;
                    }
                    adjustY(-2);
                    adjustY(-2);
                }
            }
            // Only the first set flag in this chain acts, in the order right, left, up, up-left,
            // down-left, up-right, down-right.
            if (rightPressed) {
                moveForward();
                if (jumping) {
                    return;
                }
                cycleLength = 4;
                setFrame(0);
            } else if (leftPressed) {
                moveBackward();
                if (jumping) {
                    return;
                }
                cycleLength = 4;
                setFrame(0);
            } else if (upPressed) {
                if (jumping) {
                    advanceCycle();
                    return;
                }
                setFrame(6);
                tick = 0;
                animFrame = 2;
            } else if (upLeftPressed) {
                moveUpLeft();
                if (jumping) {
                    return;
                }
                setFrame(8);
                cycleLength = 4;
            } else if (downLeftPressed) {
                moveDownLeft();
                if (jumping) {
                    return;
                }
                setFrame(7);
                cycleLength = 4;
            } else if (upRightPressed) {
                moveUpRight();
                if (jumping) {
                    return;
                }
                setFrame(8);
                cycleLength = 4;
            } else if (downRightPressed) {
                moveDownRight();
                if (jumping) {
                    return;
                }
                setFrame(7);
                cycleLength = 4;
            } else {
                idle();
            }
            if (!jumping && !world.isOnGround(this)) {
                fallStep();
                fallStep();
            }
        } catch (Exception e) {
            advanceCycle();
            setX(getX() + 2);
            if (getY() >= 180 || getX() >= 180) {
                resetState();
                world.lives = world.lives - 1;
                state = 1;
            }
        }
    }

    public void idle() {
        if (jumping) {
            advanceCycle();
        } else {
            setFrame(0);
            tick = 0;
            animFrame = 2;
        }
    }

    /**
     * Faces direction 1 and lowers x by speed. Returns true only when it moved, and false when
     * world.scrollWorld took the step or x is already 0. moveDownLeft behaves the same way.
     */
    protected boolean moveUpLeft() {
        setDirection(1);
        advanceCycle();
        if (world.scrollWorld(this)) {
            return false;
        }
        if (getX() <= 0) {
            return false;
        }
        setX(getX() - getSpeed());
        return true;
    }

    protected boolean moveDownLeft() {
        setDirection(1);
        advanceCycle();
        if (world.scrollWorld(this)) {
            return false;
        }
        if (getX() <= 0) {
            return false;
        }
        setX(getX() - getSpeed());
        return true;
    }

    /**
     * Faces direction 0 and raises x by speed. While world.isAtEnd() is false, x stops at 80, and
     * the right edge never passes 175. moveDownRight behaves the same way.
     */
    protected boolean moveUpRight() {
        setDirection(0);
        advanceCycle();
        if (world.scrollWorld(this)) {
            return false;
        }
        if (!world.isAtEnd() && getX() >= 80) {
            return false;
        }
        if (getX() + getWidth() >= 175) {
            return false;
        }
        setX(getX() + getSpeed());
        return true;
    }

    protected boolean moveDownRight() {
        setDirection(0);
        advanceCycle();
        if (world.scrollWorld(this)) {
            return false;
        }
        if (!world.isAtEnd() && getX() >= 80) {
            return false;
        }
        if (getX() + getWidth() >= 175) {
            return false;
        }
        setX(getX() + getSpeed());
        return true;
    }

    /**
     * Starts the dying sequence handled in update. phaseCounter is zeroed because that sequence
     * counts with it, and the jump shares the same counter.
     */
    public void onHit() {
        dying = true;
        setFrame(14);
        jumping = false;
        rightPressed = false;
        phaseCounter = 0;
    }

    /**
     * An enemy's touch. It starts the dying sequence like a fireball, but not in the entry phase,
     * where update never checks for hits.
     */
    public void takeHit() {
        if (!busy) {
            onHit();
        }
    }

    public void clearAll() {
        setFrame(0);
        setDirection(0);
        dying = false;
        active = true;
        tick = 0;
        cycleLength = 4;
        downPressed = false;
        jumping = false;
        rightPressed = false;
        upPressed = false;
        leftPressed = false;
        downLeftPressed = false;
        upLeftPressed = false;
        downRightPressed = false;
        upRightPressed = false;
        phaseCounter = 0;
        animFrame = 2;
        waitCounter = 0;
        safe = false;
    }
}
