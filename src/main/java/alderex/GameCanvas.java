/*
 * Runs the game's screens as a state machine keyed on the int state. A thread started by
 * showNotify advances the current state about every frameDelay ms and asks for a repaint. paint
 * draws that state into an offscreen image and copies it to the screen, and keyPressed routes keys
 * by the same state. Startup goes from loading (10) to title art (11) to the title menu (0).
 * activateMenuItem leads to settings (1), help (2), rank (3), about (4) or play (8), and the left
 * soft key in play opens the pause menu (7). goToTitle folds the finished game's score into a
 * five-entry table.
 */
package alderex;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    private AlderexMIDlet midlet;

    /**
     * Cleared by hideNotify and tested on every loop pass, so a hidden canvas stops ticking after
     * its current sleep.
     */
    private boolean running = false;

    /**
     * Holds the newest loop thread. An older thread that still sees running set exits because it
     * is no longer equal to this one.
     */
    private Thread loop;

    /**
     * Offscreen frame, sized to the canvas, that every screen draws into. paint copies it to the
     * display in one drawImage, so a half-drawn frame never shows.
     */
    private Image bufferImage;

    private Graphics bufferGraphics;

    /**
     * Settings row under the cursor: 0 is sound, 1 is auto fire. handleSettingsKey wraps it within
     * 0..1.
     */
    int settingsIndex;

    /**
     * Checked before every stage.startMusic call, so turning it off in settings stops music from
     * restarting on resume or show.
     */
    boolean soundOn = true;

    boolean ready = true;

    /**
     * Tick counter shared by states 9 and 11. Each of them zeroes it on reaching 20, so the next
     * timed state starts from 0.
     */
    private int frameCounter = 0;

    private Image logoImage;

    private int screenWidth = 176;

    private int screenHeight = 208;

    private boolean canPlay = false;

    /**
     * Starts at 10, so the first pass of run begins the loading sequence.
     */
    private int state = 10;

    /**
     * Index into menu.order, not a menu entry id. handleMenuKey keeps it within the current
     * order's length, and enterMainMenu resets it to 0.
     */
    private int menuIndex = 0;

    /**
     * Milliseconds slept after each tick. At 2 percent per tick, loading takes 50 ticks, about 3 s
     * plus drawing time.
     */
    private int frameDelay = 60;

    /**
     * Runs 0..100 in steps of 2. It is also the width in pixels of the loading bar drawn from x
     * 30, so a full bar ends at x 130.
     */
    private int loadProgress = 0;

    private String rankTitle = "排  行  榜";

    private String gameTitle = "魂斗神罗 v1.0.0";

    /**
     * The five best scores, highest first. goToTitle keeps them in that order.
     */
    private int[] scores = new int[5];

    /**
     * Three help pages. selection picks the page, and drawHelpScreen draws the page's rows 25 px
     * apart.
     */
    private String[][] helpPages = { { "4/6 左右行走", "2 向上瞄准", "8 卧倒" },
            { "1/3 斜上瞄准", "7/9 斜下瞄准", "0 开枪", "# 跳跃" },
            { "左软键 菜单/确定", "右软键 返回" } };

    /**
     * Cursor shared by the help screen (0..2) and the about screen (0..1). activateMenuItem zeroes
     * it when entering either.
     */
    private int selection;

    private Image backgroundImage;

    private Image titleImage;

    private Menu menu;

    private Level stage;

    public GameCanvas(AlderexMIDlet midlet) {
        scores[0] = 0;
        scores[1] = 0;
        scores[2] = 0;
        scores[3] = 0;
        scores[4] = 0;
        this.midlet = midlet;
        // FullCanvas reports the full screen size, so the buffer covers the whole display.
        bufferImage = Image.createImage(getWidth(), getHeight());
        bufferGraphics = bufferImage.getGraphics();
        loadImages();
        menu = new Menu();
        menu.buildOrder(0);
    }

    /**
     * Each show starts a new loop thread, and hideNotify clears running so the previous loop ends
     * after its current sleep; a loop that is no longer the newest ends then too. Music restarts
     * only when the game was in play (state 8).
     */
    protected void showNotify() {
        running = true;
        loop = new Thread(this);
        loop.start();
        if (state == 8 && soundOn && stage != null) {
            stage.startMusic(0);
        }
    }

    protected void hideNotify() {
        running = false;
    }

    /**
     * All three loads share one try block. If one throws, it and the images after it stay null,
     * and the exception is dropped.
     */
    public void loadImages() {
        try {
            logoImage = Image.createImage("/icons/Nokia60.png");
            backgroundImage = Image.createImage("/icons/bg.png");
            titleImage = Image.createImage("/icons/alderex.png");
        } catch (IOException e) {
        }
    }

    /**
     * Each pass does one tick for the current state, then repaints and sleeps. States with no case
     * here (3, 4, 7) only repaint and wait for keys.
     */
    public void run() {
        while (running && loop == Thread.currentThread()) {
            switch (state) {
            case 0:
                // Title keys are ignored until the loop has passed through state 0 once (see
                // handleTitleKey).
                if (!canPlay) {
                    canPlay = true;
                }
                break;
            case 1:
                tickSettings();
                break;
            case 2:
                tickHelpScreen();
                break;
            case 8:
                if (stage != null) {
                    stage.update();
                }
                break;
            case 9:
                frameCounter++;
                if (frameCounter >= 20) {
                    frameCounter = 0;
                    state = 11;
                }
                break;
            case 10:
                // The equality tests rely on steps of 2 from 0: the menu is rebuilt on the 10th
                // tick (20) and the Level is built on the 30th (60). Both happen before the title
                // menu can be reached.
                loadProgress += 2;
                if (loadProgress == 20) {
                    menu = new Menu();
                    menu.buildOrder(0);
                }
                if (loadProgress == 60) {
                    stage = new Level(this);
                }
                // Reached on the 50th tick, which hands over to the title art.
                if (loadProgress >= 100) {
                    state = 11;
                }
                break;
            case 11:
                frameCounter++;
                if (frameCounter >= 20) {
                    frameCounter = 0;
                    state = 0;
                }
                break;
            }
            repaintAndSleep(frameDelay);
        }
    }

    /**
     * repaint only queues a paint, so the sleep is what paces the loop. An interrupt just ends the
     * sleep early.
     */
    public void repaintAndSleep(int delay) {
        repaint();
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Most states clear the buffer before drawing. State 9 draws over the previous frame, and
     * state 8 with no stage leaves the old frame in place.
     */
    public void paint(Graphics graphics) {
        switch (state) {
        case 0:
            bufferGraphics.setColor(88, 80, 120);
            bufferGraphics.fillRect(0, 0, 176, 208);
            menu.draw(bufferGraphics);
            break;
        case 1:
            drawSettings();
            break;
        case 2:
            drawHelpScreen();
            break;
        case 3:
            drawRankScreen();
            break;
        case 4:
            drawAboutScreen();
            break;
        case 7:
            bufferGraphics.setColor(74, 84, 96);
            bufferGraphics.fillRect(0, 0, 176, 208);
            menu.draw(bufferGraphics);
            break;
        case 8:
            if (stage != null) {
                stage.render(bufferGraphics);
            }
            break;
        case 9:
            bufferGraphics.drawImage(logoImage, 30, 30, Graphics.LEFT
                    | Graphics.TOP);
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.drawString(gameTitle, 10, 5, Graphics.LEFT
                    | Graphics.TOP);
            break;
        case 10:
            bufferGraphics.setColor(255, 255, 255);
            bufferGraphics.fillRect(0, 0, 176, 208);
            bufferGraphics.drawImage(logoImage, 30, 20, Graphics.LEFT
                    | Graphics.TOP);
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.drawString("加载中。。。", 55, 130, Graphics.LEFT
                    | Graphics.TOP);
            bufferGraphics.drawString("" + loadProgress + "%", 75, 145,
                    Graphics.LEFT | Graphics.TOP);
            bufferGraphics.setColor(248, 9, 20);
            // The bar width equals the percentage. At 40% it covers x 30 to 70.
            bufferGraphics.fillRect(30, 160, loadProgress, 6);
            break;
        case 11:
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, 176, 208);
            // Shows only the 140x74 region at the top-left of the background image, placed at (15,
            // 20).
            drawClipped(bufferGraphics, backgroundImage, 15, 20, 0, 0, 140, 74,
                    Graphics.LEFT | Graphics.TOP);
            drawClipped(bufferGraphics, titleImage, 40, 140, 0, 0, 88, 31,
                    Graphics.LEFT | Graphics.TOP);
            break;
        }
        graphics.drawImage(bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Key codes: -6 and -7 are the Nokia left and right soft keys, -1 and -2 are the up and down
     * arrows.
     */
    public void keyPressed(int keyCode) {
        switch (state) {
        case 0:
            handleTitleKey(keyCode);
            break;
        case 1:
            handleSettingsKey(keyCode);
            break;
        case 2:
            handleHelpKey(keyCode);
            break;
        case 3:
            returnToTitle();
            break;
        case 4:
            handleAboutKey(keyCode);
            break;
        case 7:
            handleMenuKey(keyCode);
            break;
        case 8:
            // The stage receives -6 as well before the pause menu opens. After that, its music is
            // stopped and enterMainMenu runs.
            if (stage != null) {
                stage.keyPressed(keyCode);
            }
            if (keyCode == -6) {
                stage.stopMusic();
                enterMainMenu();
            }
            break;
        // Any key skips the title art and goes straight to the title menu.
        case 11:
            state = 0;
            break;
        }
    }

    /**
     * Key releases are forwarded only during play. Every other state ignores them.
     */
    public void keyReleased(int keyCode) {
        switch (state) {
        default:
            break;
        case 8:
            if (stage != null) {
                stage.keyReleased(keyCode);
            }
        }
    }

    /**
     * canPlay is set by the loop on its first pass in state 0, so keys arriving before that pass
     * are dropped.
     */
    protected void handleTitleKey(int keyCode) {
        if (canPlay) {
            handleMenuKey(keyCode);
        }
    }

    /**
     * The rank screen leaves on any key. It always goes to state 0, without testing menu.order the
     * way the other back keys do.
     */
    protected void returnToTitle() {
        state = 0;
        System.gc();
    }

    /**
     * Switches on the entry id stored at the cursor's position: 0 starts a new game through
     * stage.initLevel, 1 to 4 open screens, 5 quits, and 7 resumes play and restarts music when
     * sound is on. Any other id does nothing.
     */
    public void activateMenuItem() {
        switch (menu.order[menuIndex]) {
        case 0:
            System.gc();
            if (stage != null) {
                stage.initLevel();
            }
            state = 8;
            break;
        case 1:
            state = 1;
            break;
        case 2:
            state = 2;
            selection = 0;
            break;
        case 3:
            state = 3;
            break;
        case 4:
            state = 4;
            selection = 0;
            break;
        case 5:
            AlderexMIDlet.quit();
            break;
        case 7:
            state = 8;
            if (soundOn && stage != null) {
                stage.startMusic(0);
            }
            break;
        }
    }

    /**
     * Rebuilds the menu order with argument 7 and puts the cursor on the first entry. The back
     * handlers later test menu.order[0] to pick between the title (0) and this menu (7).
     */
    public void enterMainMenu() {
        menu.buildOrder(7);
        state = 7;
        menuIndex = 0;
        menu.setSelected(menuIndex);
    }

    /**
     * Two rows, wrapping between 0 and 1. The left soft key toggles the row under the cursor, and
     * the second row toggles stage.autoFire.
     */
    protected void handleSettingsKey(int key) {
        // Up and down each match both the number key and the arrow code. For example, up from row
        // 0 wraps to row 1.
        switch (key) {
        case KEY_NUM2:
        case -1:
            settingsIndex--;
            if (settingsIndex < 0) {
                settingsIndex = 1;
            }
            break;
        case KEY_NUM8:
        case -2:
            settingsIndex++;
            if (settingsIndex > 1) {
                settingsIndex = 0;
            }
            break;
        case -6:
            switch (settingsIndex) {
            case 0:
                soundOn = !soundOn;
                break;
            case 1:
                // stage is already set here, because loading creates it before any menu can reach
                // the settings screen.
                stage.autoFire = !stage.autoFire;
                break;
            }
            break;
        // The same title-or-pause choice that resumeOrTitle makes, written out inline.
        // handleHelpKey repeats it too.
        case -7:
            if (menu.order[0] == 0) {
                state = 0;
            } else {
                state = 7;
            }
            break;
        }
    }

    /**
     * Wraps over the three help pages. Up from page 0 gives page 2, and down from page 2 gives
     * page 0.
     */
    protected void handleHelpKey(int key) {
        switch (key) {
        case KEY_NUM2:
        case -1:
            selection--;
            if (selection < 0) {
                selection = 2;
            }
            break;
        case KEY_NUM8:
        case -2:
            selection++;
            if (selection > 2) {
                selection = 0;
            }
            break;
        case -7:
            if (menu.order[0] == 0) {
                state = 0;
            } else {
                state = 7;
            }
            break;
        }
    }

    /**
     * The cursor wraps between 0 and 1, and -7 leaves through resumeOrTitle.
     */
    protected void handleAboutKey(int key) {
        switch (key) {
        case KEY_NUM2:
        case -1:
            selection--;
            if (selection < 0) {
                selection = 1;
            }
            break;
        case KEY_NUM8:
        case -2:
            selection++;
            if (selection > 1) {
                selection = 0;
            }
            break;
        case -7:
            resumeOrTitle();
            break;
        }
    }

    public void resumeOrTitle() {
        if (menu.order[0] == 0) {
            state = 0;
        } else {
            state = 7;
        }
    }

    /**
     * Wraps over the current order's length. With six entries, up from 0 gives 5. menu.setSelected
     * then mirrors the cursor so the highlight follows it.
     */
    protected void handleMenuKey(int key) {
        switch (key) {
        case KEY_NUM2:
        case -1:
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = menu.order.length - 1;
            }
            menu.setSelected(menuIndex);
            break;
        case KEY_NUM8:
        case -2:
            menuIndex++;
            if (menuIndex >= menu.order.length) {
                menuIndex = 0;
            }
            menu.setSelected(menuIndex);
            break;
        case -6:
            activateMenuItem();
            break;
        }
    }

    protected void tickSettings() {
    }

    protected void tickHelpScreen() {
    }

    /**
     * Each row's value is drawn left-aligned at x 120, and its label right-aligned at x 84,
     * leaving a gap between them.
     */
    private void drawSettings() {
        bufferGraphics.setColor(88, 80, 120);
        bufferGraphics.fillRect(0, 0, 176, 208);
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_PLAIN, Font.SIZE_LARGE));
        bufferGraphics.drawString("设置", 90, 32, Graphics.HCENTER
                | Graphics.TOP);
        if (soundOn) {
            bufferGraphics.drawString("开", 120, 65, Graphics.LEFT
                    | Graphics.TOP);
        } else {
            bufferGraphics.drawString("关", 120, 65, Graphics.LEFT
                    | Graphics.TOP);
        }
        if (stage.autoFire) {
            bufferGraphics.drawString("开", 120, 105, Graphics.LEFT
                    | Graphics.TOP);
        } else {
            bufferGraphics.drawString("关", 120, 105, Graphics.LEFT
                    | Graphics.TOP);
        }
        bufferGraphics.drawString("游戏音效", 84, 65, Graphics.RIGHT
                | Graphics.TOP);
        bufferGraphics.drawString("自动开枪", 84, 105, Graphics.RIGHT
                | Graphics.TOP);
        bufferGraphics.drawString("确定", 15, 190, Graphics.LEFT
                | Graphics.TOP);
        bufferGraphics.drawString("返回", 153, 190, Graphics.RIGHT
                | Graphics.TOP);
        // Rows are 40 px apart. The frame sits at y 58 for row 0 and y 98 for row 1, enclosing the
        // labels drawn at 65 and 105.
        bufferGraphics.drawRect(20, 58 + settingsIndex * 40, 144, 20);
    }

    private void drawRankScreen() {
        bufferGraphics.setColor(88, 80, 120);
        bufferGraphics.fillRect(0, 0, 176, 208);
        bufferGraphics.setColor(255, 242, 0);
        bufferGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_PLAIN, Font.SIZE_LARGE));
        // Draws the title in yellow at the eight positions around (51, 21), then in red at the
        // centre, which leaves a 1 px yellow outline.
        bufferGraphics.drawString(rankTitle, 50, 20, Graphics.LEFT
                | Graphics.TOP);
        bufferGraphics.drawString(rankTitle, 51, 20, Graphics.LEFT
                | Graphics.TOP);
        bufferGraphics.drawString(rankTitle, 52, 20, Graphics.LEFT
                | Graphics.TOP);
        bufferGraphics.drawString(rankTitle, 50, 21, Graphics.LEFT
                | Graphics.TOP);
        bufferGraphics.drawString(rankTitle, 52, 21, Graphics.LEFT
                | Graphics.TOP);
        bufferGraphics.drawString(rankTitle, 50, 22, Graphics.LEFT
                | Graphics.TOP);
        bufferGraphics.drawString(rankTitle, 51, 22, Graphics.LEFT
                | Graphics.TOP);
        bufferGraphics.drawString(rankTitle, 52, 22, Graphics.LEFT
                | Graphics.TOP);
        bufferGraphics.setColor(245, 55, 24);
        bufferGraphics.drawString(rankTitle, 51, 21, Graphics.LEFT
                | Graphics.TOP);
        bufferGraphics.setColor(0xffffff);
        // Rows are 22 px apart from y 60, so the fifth score sits at y 148.
        for (int i = 0; i < scores.length; i++) {
            bufferGraphics.drawString((i + 1) + ".  " + scores[i], 60,
                    60 + i * 22, Graphics.LEFT | Graphics.TOP);
        }
        bufferGraphics.setColor(155, 55, 205);
        bufferGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        bufferGraphics.drawString("返回", 15, 190, Graphics.LEFT
                | Graphics.TOP);
    }

    private void drawAboutScreen() {
        bufferGraphics.setColor(51, 68, 85);
        bufferGraphics.fillRect(0, 0, 176, 208);
        bufferGraphics.setColor(155, 55, 205);
        bufferGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        bufferGraphics.drawString(gameTitle, 88, 90, Graphics.HCENTER
                | Graphics.TOP);
        bufferGraphics.drawString("返回", 153, 190, Graphics.RIGHT
                | Graphics.TOP);
    }

    private void drawHelpScreen() {
        bufferGraphics.setColor(51, 68, 85);
        bufferGraphics.fillRect(0, 0, 176, 208);
        bufferGraphics.setColor(155, 55, 205);
        bufferGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The number of rows comes from the chosen page, so pages of different lengths work. Rows
        // sit at y 40, 65, 90, and so on.
        for (int i = 0; i < helpPages[selection].length; i++) {
            bufferGraphics.drawString(helpPages[selection][i], 30,
                    40 + i * 25, Graphics.LEFT | Graphics.TOP);
        }
        bufferGraphics.drawString("返回", 153, 190, Graphics.RIGHT
                | Graphics.TOP);
    }

    /**
     * Clips to the destination rectangle and shifts the image so source point (x_src, y_src) lands
     * on (x_dst, y_dst). For example, src (10, 5) with dst (15, 20) draws the image at (5, 15).
     * The clip is then reset to the full 176x208 screen so later drawing is not cut.
     */
    private void drawClipped(Graphics graphics, Image image, int x_dst,
            int y_dst, int x_src, int y_src, int width, int height, int anchor) {
        graphics.setClip(x_dst, y_dst, width, height);
        graphics.drawImage(image, x_dst - x_src, y_dst - y_src, anchor
                | Graphics.LEFT);
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Ends the game: its score (Level.score) enters the rank table, best first, pushing the
     * lowest out.
     */
    public void goToTitle() {
        // Inserts by carrying the displaced value down the table. With 90, 70, 50, 30, 10 and a
        // score of 60, the 60 replaces 50, the 50 replaces 30, the 30 replaces 10, and 10 drops
        // out. A tie does not displace an entry because the test is strictly greater.
        for (int i = 0, score = stage.score; i < scores.length; i++) {
            if (score > scores[i]) {
                int lower = scores[i];
                scores[i] = score;
                score = lower;
            }
        }
        state = 0;
    }
}
