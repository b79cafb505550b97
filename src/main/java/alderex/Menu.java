/*
 * Draws a vertical menu whose rows are strips cut from one icon sheet, then overlays a highlight
 * strip on the selected row. buildOrder must run before draw, since both drawing passes read order
 * to choose each row's strip. A list longer than six switches to the second layout slot and adds a
 * framed background.
 */
package alderex;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu
{
  private String[] items = { "开始游戏", "游戏配置", "游戏帮助", "排 行 榜", "关   于", "退出游戏", "恢复游戏", "返回游戏" };
  public int[] order;
  private int[][] positions = new int[2][2];
  private int rowHeight = 16;
  private int iconStep = 13;
  private int iconWidth = 49;
  private int iconHeight = 13;
  private int marginX = 30;
  private int marginY = 30;
  private int frame = 0;
  public int selected = 0;
  private Image menuIcons;
  private Image simpleIcons;
  
  public Menu()
  {
    loadImages();
    this.positions[0][0] = 60;
    this.positions[0][1] = 50;
    this.positions[1][0] = 60;
    this.positions[1][1] = 50;
  }
  
  public void loadImages()
  {
    try
    {
      this.menuIcons = Image.createImage("/icons/menu.png");
      this.simpleIcons = Image.createImage("/icons/simple.png");
    }
    catch (IOException e) {}
  }
  
  public void draw(Graphics graphics)
  {
    this.frame = (this.frame == 0 ? 2 : 0);
    drawItems(graphics);
    drawCursor(graphics);
  }
  
  public void setSelected(int selected)
  {
    this.selected = selected;
  }
  
  public void buildOrder(int menuType)
  {
    // Type 0 gives rows 0 to 5. Types 6 and 7 put their own row first and then 0 to 5, so type 6
    // gives {6, 0, 1, 2, 3, 4, 5}. Any other type leaves order null.
    this.order = null;
    switch (menuType)
    {
    case 0: 
      this.order = new int[6];
      for (int i = 0; i < this.order.length; i++) {
        this.order[i] = i;
      }
      break;
    case 6: 
      this.order = new int[7];
      this.order[0] = menuType;
      for (int i = 1; i < this.order.length; i++) {
        this.order[i] = (i - 1);
      }
      break;
    case 7: 
      this.order = new int[7];
      this.order[0] = menuType;
      for (int i = 1; i < this.order.length; i++) {
        this.order[i] = (i - 1);
      }
      break;
    }
  }
  
  private void drawItems(Graphics graphics)
  {
    graphics.setColor(0);
    // Both layout slots hold 60, 50, so for now only the background frame tells the two layouts
    // apart.
    int i = this.order.length > 6 ? 1 : 0;
    if (i == 1) {
      drawFrame(graphics);
    }
    for (int j = 0; j < this.order.length; j++) {
      // Row j sits rowHeight (16) pixels below row j - 1. Its source strip starts at y = order[j]
      // * 13.
      drawRegion(graphics, this.menuIcons, this.positions[i][0], this.positions[i][1] + this.rowHeight * j, 0, this.order[j] * this.iconStep, this.iconWidth, this.iconHeight, Graphics.LEFT | Graphics.TOP);
    }
  }
  
  private void drawCursor(Graphics graphics)
  {
    graphics.setColor(145);
    int i = this.order.length > 6 ? 1 : 0;
    // selected indexes order, so it must stay below order.length. The highlight strip comes from
    // column 50 of the sheet, at y = order[selected] * 11.
    drawRegion(graphics, this.menuIcons, this.positions[i][0] + 1, this.positions[i][1] + this.rowHeight * this.selected + 1, 50, this.order[this.selected] * 11, 48, 11, Graphics.LEFT | Graphics.TOP);
  }
  
  private void drawFrame(Graphics graphics)
  {
    // With seven items the bands run from y 50 to 155, where the 10-pixel bottom edge is drawn.
    drawRegion(graphics, this.simpleIcons, 40, 40, 0, 0, 100, 10, Graphics.LEFT | Graphics.TOP);
    for (int i = 0; i < this.order.length; i++) {
      drawRegion(graphics, this.simpleIcons, 40, 50 + i * 15, 0, 10, 100, 15, Graphics.LEFT | Graphics.TOP);
    }
    drawRegion(graphics, this.simpleIcons, 40, 50 + this.order.length * 15, 0, 30, 100, 10, Graphics.LEFT | Graphics.TOP);
  }
  
  private void drawRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor)
  {
    // The image is shifted by the source offset, so only that region shows through the clip. The
    // clip is then reset to the full 176 by 208 screen.
    graphics.setClip(x, y, width, height);
    graphics.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | anchor);
    graphics.setClip(0, 0, 176, 208);
  }
}
