/*
 * Plain holder for a game object's position, size, speed, frame, state, health and timer; draw
 * does nothing here.
 */
import javax.microedition.lcdui.Graphics;

public class Entity {
   public int width;
   public int height;
   public int tileX;
   public int tileY;
   public int x;
   public int y;
   public int pixelX;
   public int pixelY;
   public int speedX;
   public int speedY;
   public int frame;
   public int state;
   public int health;
   public int timer = 0;

   public void setPosition(int tileX, int tileY) {
      this.tileX = tileX;
      this.tileY = tileY;
      this.x = this.tileX;
      this.y = this.tileY;
      // pixelX and pixelY hold the same position scaled by 1000.
      this.pixelX = this.x * 1000;
      this.pixelY = this.y * 1000;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public void draw(Graphics graphics) {
   }
}
