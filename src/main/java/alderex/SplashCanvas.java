/*
 * Shows a splash screen that reveals one 130-pixel-wide strip of a progress image per 20 frames.
 * While visible, its own thread adds a frame and repaints every 100 ms, and once the count reaches
 * 60 it hands off to the game. Key presses jump ahead to the next strip boundary.
 */
package alderex;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {

    private AlderexMIDlet midlet;
    private Image progressImage;
    private int frame;
    private boolean running;
    private Thread loop;

    public SplashCanvas(AlderexMIDlet midlet) {
        this.midlet = midlet;
        try {
            progressImage = Image.createImage("/icons/progress.png");
        } catch (IOException e) {
        }
    }

    protected void showNotify() {
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    protected void hideNotify() {
        running = false;
    }

    public void run() {
        // Comparing against loop makes a thread from an earlier showNotify exit once a newer
        // thread replaces it.
        while (running && loop == Thread.currentThread()) {
            frame++;
            if (frame >= 60) {
                // This repeats on every later tick while the canvas stays visible.
                midlet.startGame();
            }
            try {
                repaint();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    public void paint(Graphics g) {
        int clipWidth = 130;
        // At frame 45, 45 / 20 is 2, so source x 260 selects the third strip.
        drawClipped(g, progressImage, 23, 30, clipWidth * (frame / 20), 0, clipWidth, 170, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        if (frame < 20) {
            frame = 20;
        } else if (frame < 40) {
            frame = 40;
        } else if (frame < 60) {
            frame = 60;
        }
    }

    private void drawClipped(Graphics graphics, Image image, int targetX, int targetY, int sourceX, int sourceY, int width, int height, int anchor) {
        graphics.setClip(targetX, targetY, width, height);
        graphics.drawImage(image, targetX - sourceX, targetY - sourceY, Graphics.LEFT | anchor);
        // Restores a clip covering the full 176 by 208 screen.
        graphics.setClip(0, 0, 176, 208);
    }
}
