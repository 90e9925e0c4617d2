/*
 * Loads and caches up to 16 sprites, one slot per entry of spriteNames, matched by position.
 * getSprite counts each request and, on the first one for a slot, reads the resource through
 * loadBsprite into spriteData, parses it with Sprite.readData, then drops the raw bytes.
 * releaseAll empties every slot and count. memoryUsage is only a running total moved by addMemory
 * and subtractMemory.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class SpriteCache {
   public static String[] spriteNames = new String[]{
      "play", "dan1", "bing", "xiangzi",
      "ma", "ydabing", "bosstank", "he",
      "tank", "shuitong", "penshui", "bossren",
      "men", "diaoluo", "zhipian", "color"
   };
   public static String resourcePath;
   public static byte[] spriteData;
   public static Sprite[] sprites = new Sprite[16];
   public static int[] refCounts = new int[16];
   public static int memoryUsage = 0;

   public static void loadBsprite(String name) {
      resourcePath = name;
      // A bare name becomes a root resource, e.g. "tank" becomes "/tank.bsprite"; a name already
      // containing ".bsprite" is used unchanged.
      if (resourcePath.indexOf(".bsprite") == -1) {
         resourcePath = "/" + resourcePath + ".bsprite";
      }

      InputStream stream = null;

      try {
         stream = "".getClass().getResourceAsStream(resourcePath);
         // first pass only counts the bytes so the buffer can be sized exactly
         int length = -1;
         int read;

         do {
            read = stream.read();
            // length starts at -1 because the final read that returns -1 is also counted.
            ++length;
         } while(read != -1);

         stream.close();
         stream = "".getClass().getResourceAsStream(resourcePath);
         spriteData = new byte[length];
         // readFully keeps reading until the buffer is full, as one read call may return less.
         new DataInputStream(stream).readFully(spriteData);
      } catch (Exception e) {
         System.out.println("initSprite error!!!");
      } finally {
         try {
            stream.close();
         } catch (Exception e) {
         }

      }
   }

   public static void loadSprite(String name) {
      loadBsprite(name);
      sprites[findSpriteIndex(name)] = new Sprite(name);
      sprites[findSpriteIndex(name)].readData(spriteData, 0);
      spriteData = null;
      System.gc();
   }

   private static int findSpriteIndex(String name) {
      for(int i = 0; i < spriteNames.length; ++i) {
         if (spriteNames[i].equals(name)) {
            return i;
         }
      }

      // Unknown names fall back to slot 0, so they share the first sprite's slot.
      return 0;
   }

   public static Sprite getSprite(String name) {
      // refCounts is only raised here and cleared by releaseAll.
      refCounts[findSpriteIndex(name)]++;
      if (sprites[findSpriteIndex(name)] == null) {
         System.gc();
         loadSprite(name);
      }

      return sprites[findSpriteIndex(name)];
   }

   public static void preloadSprite(String name) {
   }

   public static void releaseAll() {
      for(int i = 0; i < sprites.length; ++i) {
         sprites[i] = null;
         refCounts[i] = 0;
      }

      System.gc();
   }

   public static void subtractMemory(int amount) {
      memoryUsage -= amount;
   }

   public static void addMemory(int amount) {
      memoryUsage += amount;
   }
}
