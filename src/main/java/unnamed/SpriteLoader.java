/*
 * Fills a Sprite's module, frame and action tables from a binary resource read with
 * DataInputStream, then attaches the image. The stream must start with the expected header int,
 * version byte 33 and order byte 1. A mismatch, a short read or a missing resource throws; the
 * exception is caught and printed, and the sprite keeps whatever tables were filled, without its
 * image or flags set. unload drops the tables again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public abstract class SpriteLoader {
   public static final void load(Sprite sprite, String path, Image image) {
      try {
         // getResourceAsStream returns null for a missing path; the first readInt then fails and
         // the catch handles it.
         InputStream resource = sprite.getClass().getResourceAsStream(path);
         DataInputStream in = new DataInputStream(resource);
         if (in.readInt() != 1397772888) {
            throw new Exception("invalid SpriteX format\n");
         }

         if (in.readByte() != 33) {
            throw new Exception("version no matching\n");
         }

         if (in.readByte() != 1) {
            throw new Exception("byte sequence error\n");
         }

         // Each module is four ints, stored in stream order.
         sprite.moduleCount = in.readInt();
         sprite.modules = new int[sprite.moduleCount][4];

         int i;
         for(i = 0; i < sprite.moduleCount; ++i) {
            sprite.modules[i][0] = in.readInt();
            sprite.modules[i][1] = in.readInt();
            sprite.modules[i][2] = in.readInt();
            sprite.modules[i][3] = in.readInt();
         }

         sprite.frameCount = in.readInt();
         sprite.frames = new int[sprite.frameCount][];

         int n;
         int count;
         for(i = 0; i < sprite.frameCount; ++i) {
            count = in.readInt();
            int collideCount = in.readInt();
            int pointCount = in.readInt();
            // Each frame row begins with an 8-int header: length, module entry count, collision
            // rectangle count, point count, then four ints from the stream. Entries follow at 4
            // ints per module entry, 4 per rectangle and 2 per point. Example: counts 2, 1 and 1
            // give 8 + 8 + 4 + 2 = 22.
            n = 8 + count * 4 + collideCount * 4 + pointCount * 2;
            sprite.frames[i] = new int[n];
            sprite.frames[i][0] = n;
            sprite.frames[i][1] = count;
            sprite.frames[i][2] = collideCount;
            sprite.frames[i][3] = pointCount;
            sprite.frames[i][4] = in.readInt();
            sprite.frames[i][5] = in.readInt();
            sprite.frames[i][6] = in.readInt();
            sprite.frames[i][7] = in.readInt();
            // offset walks through the three entry groups in the order they are stored.
            int offset = 8;

            for(n = 0; n < count; ++n) {
               sprite.frames[i][offset] = in.readInt();
               sprite.frames[i][offset + 1] = in.readInt();
               sprite.frames[i][offset + 2] = in.readInt();
               sprite.frames[i][offset + 3] = in.readInt();
               offset += 4;
            }

            for(n = 0; n < collideCount; ++n) {
               sprite.frames[i][offset] = in.readInt();
               sprite.frames[i][offset + 1] = in.readInt();
               sprite.frames[i][offset + 2] = in.readInt();
               sprite.frames[i][offset + 3] = in.readInt();
               offset += 4;
            }

            for(n = 0; n < pointCount; ++n) {
               sprite.frames[i][offset] = in.readInt();
               sprite.frames[i][offset + 1] = in.readInt();
               offset += 2;
            }
         }

         sprite.actionCount = in.readInt();
         sprite.actions = new int[sprite.actionCount][];

         for(i = 0; i < sprite.actionCount; ++i) {
            count = in.readInt();
            byte mode = in.readByte();
            if (mode == 1) {
               // Each action row has a 4-int header: length, count, mode and one int from the
               // stream. Mode 1 stores two ints per entry and any other mode one. Example: count 3
               // gives 10 in mode 1 and 7 otherwise.
               n = 4 + count * 2;
            } else {
               n = 4 + count;
            }

            sprite.actions[i] = new int[n];
            sprite.actions[i][0] = n;
            sprite.actions[i][1] = count;
            sprite.actions[i][2] = mode;
            sprite.actions[i][3] = in.readInt();
            int offset = 4;
            if (mode == 1) {
               for(n = 0; n < count; ++n) {
                  sprite.actions[i][offset] = in.readInt();
                  sprite.actions[i][offset + 1] = in.readInt();
                  offset += 2;
               }
            } else {
               for(n = 0; n < count; ++n) {
                  sprite.actions[i][offset] = in.readInt();
                  offset += 1;
               }
            }
         }

         // Reached only after every table is read, so a failed load leaves loaded unchanged.
         sprite.setImage(image);
         sprite.loaded = true;
         sprite.released = false;
         // The stream is closed only on success.
         resource.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Drops the tables and cache so they can be collected and marks the sprite released; the image
    * and the loaded flag are left as they are.
    */
   public static final void unload(Sprite sprite) {
      sprite.actions = null;
      sprite.cache = null;
      sprite.frames = null;
      sprite.modules = null;
      sprite.released = true;
      System.gc();
   }
}
