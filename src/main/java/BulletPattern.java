/**
 * Emits bullet volleys for one of nine numbered patterns (0 to 8) from the point x, y, appending
 * each new Projectile to Game.bullets. The constructor picks the starting aim for each pattern.
 * Each fire() call is one step: every pattern counts cooldown down and fires when it crosses a
 * threshold, so the value it is reset to sets the firing rate. angle, angleStep, swingRight and
 * counterAngle carry the aim from one call to the next, which turns single volleys into spirals,
 * sweeps and fans. Patterns outside 0 to 8 keep angle 0 and fire nothing.
 */
public class BulletPattern {
   public int pattern;
   public int speed;
   public int x;
   public int y;
   public int startAngle;
   public int angleStep;
   /**
    * Reset value for pattern 0's cooldown; left at 0 it fires on every call, and a value n gives
    * one shot every n + 1 calls.
    */
   public int reloadTime = 0;
   public boolean active = false;
   public int cooldown;
   public int angle;
   public boolean swingRight = false;
   /**
    * Second aim of pattern 5, turning opposite to angle; fire() sets it back to 135 at the end of
    * each burst.
    */
   public int counterAngle = 135;

   public BulletPattern(int pattern, int speed, int x, int y) {
      this.pattern = pattern;
      this.speed = speed;
      this.startAngle = 0;
      this.angleStep = 5;
      this.x = x;
      this.y = y;
      // Only patterns 2 to 8 get a non-zero aim; 0, 1 and unknown patterns keep startAngle and
      // angle at 0.
      switch(this.pattern) {
         case 2:
            this.startAngle = 180;
            this.angle = this.startAngle;
            break;
         case 3:
            this.startAngle = 225;
            this.angle = this.startAngle;
            break;
         case 4:
            this.startAngle = 225;
            this.angle = this.startAngle;
            break;
         case 5:
            this.startAngle = 225;
            this.angle = this.startAngle;
            break;
         case 6:
            this.startAngle = 180;
            this.angle = this.startAngle;
            break;
         case 7:
            this.startAngle = 180;
            this.angle = this.startAngle;
            break;
         case 8:
            // Pattern 8 uses two aims: startAngle is the top of its fan and angle the start of its
            // side sweep.
            this.startAngle = 215;
            this.angle = 180;
      }

      // Starting at 0 makes the first fire() call drop it to -1, so every pattern fires on its
      // first call.
      this.cooldown = 0;
   }

   public void fire() {
      switch(this.pattern) {
         case 0:
            --this.cooldown;
            if (this.cooldown < 0) {
               this.cooldown = this.reloadTime;
               Projectile shot = new Projectile(this.x, this.y, 10, this.angle, 1);
               Game.bullets.addElement(shot);
               // With the default angleStep of 5 the aim makes a full turn every 72 shots.
               this.angle = (this.angle + this.angleStep) % 360;
            }
            break;
         case 1:
            --this.cooldown;
            if (this.cooldown < 0) {
               // Reset to 50, the count passes 49 down to 0 before reaching -1 again, so the ring
               // fires every 51 calls.
               this.cooldown = 50;

               // Eighteen shots at 20-degree steps (0, 20, ..., 340) make a full ring.
               for(int i = 0; i < 18; ++i) {
                  Projectile shot = new Projectile(this.x, this.y, 11, i * 20, 1);
                  Game.bullets.addElement(shot);
               }
            }
            break;
         case 2:
            --this.cooldown;
            if (this.cooldown < 0) {
               // Reset to 1, so the cross fires on every second call.
               this.cooldown = 1;
               // Four shots 90 degrees apart form a cross; update() is called once on each before
               // it is stored.
               Projectile shot = new Projectile(this.x, this.y, 0, this.angle, 1);
               shot.update();
               Game.bullets.addElement(shot);
               Projectile shot1 = new Projectile(this.x, this.y, 0, (this.angle + 180) % 360, 1);
               shot1.update();
               Game.bullets.addElement(shot1);
               Projectile shot2 = new Projectile(this.x, this.y, 0, (this.angle + 90) % 360, 1);
               shot2.update();
               Game.bullets.addElement(shot2);
               Projectile shot3 = new Projectile(this.x, this.y, 0, (this.angle + 270) % 360, 1);
               shot3.update();
               Game.bullets.addElement(shot3);
               // The cross swings 10 degrees a volley: from 180 it falls to 80, which is below 90
               // and turns it, then rises to 280, above 270, and turns back, so angle stays
               // between 80 and 280 and never goes negative.
               if (this.swingRight) {
                  this.angle = (this.angle + this.angleStep * 2) % 360;
                  if (this.angle > 270) {
                     this.swingRight = !this.swingRight;
                  }
               } else {
                  this.angle = (this.angle - this.angleStep * 2) % 360;
                  if (this.angle < 90) {
                     this.swingRight = !this.swingRight;
                  }
               }
            }
            break;
         case 3:
            --this.cooldown;
            if (this.cooldown < 0) {
               // Reset to 0, so this pattern fires on every call.
               this.cooldown = 0;
               Projectile shot = new Projectile(this.x, this.y, 1, this.angle, 1);
               Game.bullets.addElement(shot);
               Projectile shot1 = new Projectile(this.x, this.y, 1, (this.angle + 90) % 360, 1);
               Game.bullets.addElement(shot1);
               // Turning 35 degrees a call gives a fast spiral of two shots 90 degrees apart.
               this.angle = (this.angle - 35) % 360;
            }
            break;
         case 4:
            --this.cooldown;
            if (this.cooldown < 0) {
               this.cooldown = 0;
               Projectile shot = new Projectile(this.x, this.y, 0, this.angle, 1);
               Game.bullets.addElement(shot);
               // angleStep grows by one after each shot, so the turn widens: 225, 220, 214, 207
               // and so on; nothing here resets it.
               this.angle = (this.angle - this.angleStep) % 360;
               ++this.angleStep;
            }
            break;
         case 5:
            --this.cooldown;
            // Bursts: after a reset to 30 the count runs 29 down to 8 for 22 silent calls, then 7
            // down to -1 for nine volleys, the last of which resets the count and both aims.
            if (this.cooldown < 8) {
               // Each volley sends two shots from angle, which turns 15 degrees one way, and two
               // from counterAngle, which turns 15 degrees the other; every shot gets two update()
               // calls before it is stored.
               Projectile shot = new Projectile(this.x, this.y, 0, this.angle, 1);
               shot.update();
               shot.update();
               Game.bullets.addElement(shot);
               Projectile shot1 = new Projectile(this.x, this.y, 0, (this.angle + 90) % 360, 1);
               shot1.update();
               shot1.update();
               Game.bullets.addElement(shot1);
               this.angle = (this.angle - 15) % 360;
               Projectile shot2 = new Projectile(this.x, this.y, 0, this.counterAngle, 1);
               shot2.update();
               shot2.update();
               Game.bullets.addElement(shot2);
               Projectile shot3 = new Projectile(this.x, this.y, 0, (this.counterAngle + 270) % 360, 1);
               shot3.update();
               shot3.update();
               Game.bullets.addElement(shot3);
               this.counterAngle = (this.counterAngle + 15) % 360;
               // The very first call also lands here, since cooldown starts at 0, so that single
               // volley is followed at once by a full reset.
               if (this.cooldown < 0) {
                  this.cooldown = 30;
                  this.angle = 225;
                  this.counterAngle = 135;
               }
            }
            break;
         case 6:
            --this.cooldown;
            if (this.cooldown < 0) {
               // Fires every 16 calls; this case never changes angle, so every volley aims the
               // same way.
               this.cooldown = 15;

               // Four fans of 7 shots 25 degrees apart, 28 shots in all: the lower points (y + 8)
               // spread from angle outward to each side and the upper points (y - 8) start 60
               // degrees further out; with angle 180 the lower left fan covers 180 to 330.
               for(int i = 0; i < 7; ++i) {
                  Projectile shot = new Projectile(this.x - 16, this.y + 8, 2, this.angle + i * 25, 1);
                  Game.bullets.addElement(shot);
                  Projectile shot1 = new Projectile(this.x + 16, this.y + 8, 2, this.angle - i * 25, 1);
                  Game.bullets.addElement(shot1);
                  Projectile shot2 = new Projectile(this.x - 16, this.y - 8, 2, this.angle + 60 + i * 25, 1);
                  Game.bullets.addElement(shot2);
                  Projectile shot3 = new Projectile(this.x + 16, this.y - 8, 2, this.angle - 60 - i * 25, 1);
                  Game.bullets.addElement(shot3);
               }
            }
            break;
         case 7:
            --this.cooldown;
            if (this.cooldown < 0) {
               this.cooldown = 15;

               // Five shots per fan, 20 in all; the upper pair sits 32 units above the lower, aims
               // 90 degrees off angle and gets three update() calls before it is stored.
               for(int i = 0; i < 5; ++i) {
                  Projectile shot = new Projectile(this.x - 8, this.y + 12, 2, this.angle + i * 25, 1);
                  Game.bullets.addElement(shot);
                  Projectile shot1 = new Projectile(this.x + 8, this.y + 12, 2, this.angle - i * 25, 1);
                  Game.bullets.addElement(shot1);
                  Projectile shot2 = new Projectile(this.x - 8, this.y - 20, 2, this.angle + 90 + i * 25, 1);
                  shot2.update();
                  shot2.update();
                  shot2.update();
                  Game.bullets.addElement(shot2);
                  Projectile shot3 = new Projectile(this.x + 8, this.y - 20, 2, this.angle - 90 - i * 25, 1);
                  shot3.update();
                  shot3.update();
                  shot3.update();
                  Game.bullets.addElement(shot3);
               }
            }
            break;
         case 8:
            --this.cooldown;
            if (this.cooldown < 0) {
               // The main fan fires every 12 calls, as the count goes 11 down to 0 and then -1.
               this.cooldown = 11;

               for(int i = 0; i < 8; ++i) {
                  // Eight shots from startAngle downward in 10-degree steps; with 215 that is 215
                  // down to 145.
                  Projectile shot = new Projectile(this.x, this.y, 1, this.startAngle - i * 10, 1);
                  Game.bullets.addElement(shot);
               }

               // Each new cycle restarts the side sweep at 180.
               this.angle = 180;
               // Game.spreadFired is raised whenever a fan goes out; nothing here clears it.
               if (!Game.spreadFired) {
                  Game.spreadFired = true;
               }
            }

            // Two more copies of the same fan at counts 4 and 2 give three fans per 12-call cycle.
            if (this.cooldown == 2 || this.cooldown == 4) {
               for(int i = 0; i < 8; ++i) {
                  Projectile shot = new Projectile(this.x, this.y, 1, this.startAngle - i * 10, 1);
                  Game.bullets.addElement(shot);
               }

               if (!Game.spreadFired) {
                  Game.spreadFired = true;
               }
            }

            // The side sweep runs while the count is 11 to 7, five calls per cycle including the
            // call that just reset it, with angle advancing 25 each time. Left shots use angle and
            // right shots 360 - angle, so they mirror: 180/180, 205/155, up to 280/80.
            if (this.cooldown >= 7) {
               Projectile shot = new Projectile(this.x - 24, this.y - 18, 10, this.angle, 1);
               shot.update();
               Game.bullets.addElement(shot);
               Projectile shot1 = new Projectile(this.x + 24, this.y - 18, 10, 360 - this.angle, 1);
               shot1.update();
               Game.bullets.addElement(shot1);
               // The upper pair is 85 above the lower (18 + 64 + 3) and aims 45 degrees further
               // out, e.g. 225 on the left and 135 on the right when angle is 180.
               Projectile shot2 = new Projectile(this.x - 24, this.y - 18 - 64 - 3, 10, this.angle + 45, 1);
               shot2.update();
               Game.bullets.addElement(shot2);
               Projectile shot3 = new Projectile(this.x + 24, this.y - 18 - 64 - 3, 10, 360 - this.angle - 45, 1);
               shot3.update();
               Game.bullets.addElement(shot3);
               if (this.cooldown >= 7) {
                  this.angle = (this.angle + 25) % 360;
               }
            }
      }

   }
}
