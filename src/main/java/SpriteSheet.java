/*
 * Loads sprite sheet data: rectangles within one image, frames made of placed pieces, and frame
 * definitions with offsets. The data comes either from a per-sheet .bin resource through the
 * constructor, or from the "/a" resource through loadAll, which reads a bitmask-selected subset.
 * Both paths read regions, then frames, then frame definitions, because each section follows the
 * previous one in the stream. draw clips to each piece of a frame and renders it from the shared
 * image. unloadImage and release drop the image, and reloadImage loads it again from imageName,
 * using either the palette data or imageType.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.util.ContextHolder;

public class SpriteSheet
{

   public int index;
   public byte[] paletteData;
   /**
    * Four shorts per region: x, y, width and height within the image, in the order draw reads
    * them.
    */
   private short[] regions;
   /**
    * For each definition, shorts built from byte pairs with the second byte as the high byte.
    */
   public short[][] frameDefs;
   /**
    * Two bytes per frame definition, at indexes 2 * i and 2 * i + 1.
    */
   public byte[] offsets;
   /**
    * For each frame, pieces of four shorts: region index, flip flags, x offset and y offset.
    */
   private short[][] frames;
   public int paletteIndex;
   public boolean usesPalette = false;
   public int imageType;
   public String imageName;
   public Image image;
   /**
    * Zero until an image is loaded; draw clamps regions to these bounds.
    */
   public short width;
   public short height;

   public SpriteSheet()
   {
   }

   /**
    * The name gets a leading "/" if it lacks one, plus ".bin". The stream's first UTF string names
    * the PNG. The image is loaded only when loadImage is true; otherwise width and height stay 0.
    */
   public SpriteSheet(String string,int imageType,boolean loadImage)
   {
      try
      {
         String resourceName;
         StringBuffer builder = new StringBuffer();
         // "x" and "/x" both become "/x.bin".
         if (!string.startsWith("/"))
         {
            builder.append("/");
         }
         builder.append(string);
         builder.append(".bin");
         resourceName = builder.toString();
         DataInputStream dataInputStream = new DataInputStream(ContextHolder.getResourceAsStream(resourceName.getClass(),resourceName));
         // The image name is stored without an extension; ".png" is appended below.
         String string2 = dataInputStream.readUTF();
         StringBuffer stringBuffer2 = new StringBuffer();
         stringBuffer2.append(string2);
         stringBuffer2.append(".png");
         this.imageType = imageType;
         this.imageName = stringBuffer2.toString();
         // When loadImage is false, image stays null until reloadImage is called.
         if (loadImage)
         {
            this.image = GameMain.loadImage(this.imageName,this.imageType);
            this.width = (short) this.image.getWidth();
            this.height = (short) this.image.getHeight();
         }
         // These sections must be read in this order, because each one follows the previous one in
         // the stream.
         this.readRegions(dataInputStream);
         this.readFrames(dataInputStream);
         this.readFrameDefs(dataInputStream);
         dataInputStream.close();
      }
      catch (Throwable throwable)
      {
         // The original exception is rethrown unchanged, checked ones included; the throw keyword
         // here only tells the compiler that this branch ends.
         throw rethrow(throwable);
      }
   }

   // Bit i of the masks selects whether sheet i is read or skipped
   public static SpriteSheet[] loadAll(long[] masks)
   {
      try
      {
         // Slot i stays null unless bit i % 64 of masks[i / 64] is set; masks needs two entries,
         // since slot 64 reads bit 0 of masks[1].
         SpriteSheet[] sheets = new SpriteSheet[65];
         DataInputStream dataInputStream = new DataInputStream(ContextHolder.getResourceAsStream("/a".getClass(), "/a"));
         // Two header bytes come before the first sheet.
         dataInputStream.skipBytes(2);
         for (int i = 0; i < 65; ++i)
         {

            long bit = masks[i / 64];
            int n2 = i % 64;
            // Every sheet is prefixed by its byte size; the size is read even for selected sheets,
            // whose bodies read then consumes.
            int size = dataInputStream.readUnsignedShort();
            if ((1L << n2 & bit) != 0L)
            {
               sheets[i] = new SpriteSheet();
               sheets[i].index = i;
               sheets[i].read(dataInputStream);
               continue;
            }
            // Unselected sheets are skipped using their size and leave a null entry.
            dataInputStream.skipBytes(size);
         }
         dataInputStream.close();
         return sheets;
      }
      catch (Throwable throwable)
      {
         throw rethrow(throwable);
      }
   }

   public void reloadImage()
   {
      if (this.usesPalette)
      {
         // Sheets with a palette load with their palette index and data; the others load by
         // imageType.
         this.image = GameMain.loadImage(this.imageName, this.paletteIndex, this.paletteData);
      }
      else
      {
         this.image = GameMain.loadImage(this.imageName, this.imageType);
      }
      // Width and height are refreshed because draw clamps regions to them.
      this.width = (short) this.image.getWidth();
      this.height = (short) this.image.getHeight();
   }

   public void readRegions(DataInputStream dataInputStream)
   {
      try
      {
         int n2;
         // An int count is followed by four ints per region, each truncated to a short; 2 regions
         // take 4 + 32 bytes.
         int n = n2 = dataInputStream.readInt();
         this.regions = new short[n2 * 4];
         int i = 0;
         while (i < n)
         {
            this.regions[i * 4] = (short) dataInputStream.readInt();
            this.regions[i * 4 + 1] = (short) dataInputStream.readInt();
            this.regions[i * 4 + 2] = (short) dataInputStream.readInt();
            this.regions[i * 4 + 3] = (short) dataInputStream.readInt();
            ++i;
        }
      }
      catch (Throwable throwable)
      {
         throw rethrow(throwable);
      }
   }

   /**
    * Draws the given frame at (x, y). flipX and flipY mirror the frame horizontally and vertically, and each
    * piece's bits 0 and 1 mirror it again. Each piece is four shorts: region index, flags, x
    * offset and y offset.
    */
   public void draw(Graphics graphics,int x,int y,boolean flipX,boolean flipY,int frame)
   {
      short[] sArray;
      int n9;
      short n10;
      short n11;
      short n12;
      int n13;
      sArray = this.frames[frame];
      n9 = 0;
      while (n9 < sArray.length)
      {
         int n4;
         int n5;
         int n6;
         // The region index is masked as unsigned and multiplied by 4 to give its first short in
         // regions; index 3 gives 12.
         int n7 = (sArray[n9] & 65535) << 2;
         n13 = sArray[n9 + 1] & 65535;
         n12 = this.regions[n7];
         n11 = this.regions[n7 + 1];
         n10 = this.regions[n7 + 2];
         short s = this.regions[n7 + 3];
         // Regions that run past the image edge are cut back to the image, and any left with no
         // width or height are skipped.
         if (n12 + n10 > this.width)
         {
            n10 = (short)(this.width - n12);
         }
         if (n11 + s > this.height)
         {
            s = (short)(this.height - n11);
         }
         if (n10 > 0 && s > 0)
         {
            // A piece's own flip bits toggle the sheet-wide flip, so a flipped piece on a flipped
            // sheet draws unflipped.
            boolean bl3 = flipX ^ (n13 & 1) != 0;
            boolean bl4 = flipY ^ (n13 & 2) != 0;
            // The offset is mirrored only by the sheet-wide flip.
            if (flipX)
            {
               n5 = x - sArray[n9 + 2];
            }
            else
            {
               n5 = x + sArray[n9 + 2];
            }
            if (flipY)
            {
               n6 = y - sArray[n9 + 3];
            }
            else
            {
               n6 = y + sArray[n9 + 3];
            }
            // A flipped piece extends left or up from its point. With x 100, offset 10, width 20
            // and flipX, the position is 90 and then 70, so the piece spans 70 to 90.
            if (bl3)
            {
               n5 -= n10;
            }
            if (bl4)
            {
               n6 -= s;
            }
            int transform = GameCanvas.flagsToBits(bl3, bl4);
            // Only pieces that overlap the 240-pixel-wide screen are drawn
            if (n5 + n10 >= 0 && n5 < 240)
            {
               int start = n5;
               n4 = n6;
               int w = n10;
               int h = s;
               // Rows above GameCanvas.screenTop and below screenHeight are clipped away.
               if (n4 < GameCanvas.screenTop)
               {
                  // Rows above the top are cut from the height: with a top of 20, y 10 and height
                  // 30, y becomes 20 and the height becomes 20.
                  h += n4 - GameCanvas.screenTop;
                  n4 = GameCanvas.screenTop;
               }
               if (n4 + h > GameCanvas.screenHeight)
               {
                  h = GameCanvas.screenHeight - n4;
               }
               if (start < 0)
               {
                  w += start;
                  start = 0;
               }
               if (start + w > 240)
               {
                  w = 240 - start;
               }
               // The clip is set to the piece's visible rectangle, so drawing the whole image next
               // shows only this region.
               graphics.setClip(start, n4, w, h);
               graphics.clipRect(start, n4, w, h);
               // Moves the image origin so that the region's corner lands on the piece. In a
               // mirrored image, the region starts width - x - w from the left, for example 256 -
               // 40 - 20 = 196.
               n5 -= bl3 ? (this.width - n12 - n10) : n12;
               n6 -= bl4 ? (this.height - n11 - s) : n11;
               if (transform == 0)
               {
                  // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                  graphics.drawImage(this.image, n5, n6, 20);
               }
               else
               {
                  // Draws the whole image mirrored by transform; an anchor of 0 is taken as
                  // top-left.
                  graphics.drawRegion(this.image, 0, 0, this.width, this.height, transform, n5, n6, 0);
               }
            }
         }
         n9 += 4;
      }
      // Restores the full 240 by 320 clip after all pieces are drawn.
      graphics.setClip(0, 0, 240, 320);
      graphics.clipRect(0, 0, 240, 320);
   }

   public void unloadImage()
   {
      if (this.usesPalette)
      {
         // Called with the same arguments that loaded the image.
         GameMain.logMessage(this.imageName, this.paletteIndex, this.paletteData);
      }
      else
      {
         GameMain.logMessage(this.imageName, this.imageType);
      }
      this.image = null;
   }

   public void readFrames(DataInputStream dataInputStream)
   {
      try
      {
         int n2;
         // The count is a single byte, so a sheet holds at most 255 frames.
         int n = n2 = dataInputStream.readUnsignedByte();
         this.frames = new short[n2][];
         int i = 0;
         while (i < n)
         {
            // Two bytes are skipped for each frame before its piece count.
            dataInputStream.skipBytes(2);
            int n3 = dataInputStream.readUnsignedByte();
            this.frames[i] = new short[n3 * 4];
            for (int j = 0; j < n3 * 4; ++j)
            {
               // Values above 32767 become negative, which keeps the offsets signed, while draw
               // masks the index and flags back to unsigned; 65526 becomes -10.
               this.frames[i][j] = (short) dataInputStream.readUnsignedShort();
            }
            ++i;
        }
      }
      catch (Throwable throwable)
      {
         throw rethrow(throwable);
      }
   }

   public void release()
   {
      // Runs before imageName is cleared, because unloadImage passes the name on.
      this.unloadImage();
      this.imageName = null;
      this.regions = null;
      // The null checks cover a sheet whose sections were never read.
      if (this.frames != null)
      {
         for (int i = 0; i < this.frames.length; ++i)
         {
            this.frames[i] = null;
         }
         this.frames = null;
      }
      if (this.frameDefs != null)
      {
         for (int i = 0; i < this.frameDefs.length; ++i)
         {
            this.frameDefs[i] = null;
         }
         this.frameDefs = null;
      }
      this.offsets = null;
   }

   public void readFrameDefs(DataInputStream dataInputStream)
   {
      try
      {
         int n2;
         int n = n2 = dataInputStream.readUnsignedByte();
         this.frameDefs = new short[n2][];
         this.offsets = new byte[n2 * 2];
         int i = 0;
         while (i < n)
         {
            dataInputStream.skipBytes(1);
            int n3 = dataInputStream.readUnsignedByte();
            this.frameDefs[i] = new short[n3];
            for (int j = 0; j < n3; ++j)
            {
               int n4 = dataInputStream.readUnsignedByte();
               int n5 = dataInputStream.readUnsignedByte();
               // Bytes 5 then 1 give 1 * 256 + 5 = 261.
               this.frameDefs[i][j] = (short)((n5 << 8) + n4);
            }
            // Only the high byte of each short is kept, with its sign: 2560 gives 10, and -256
            // gives -1.
            this.offsets[i * 2] = (byte)(dataInputStream.readShort() >> 8);
            this.offsets[i * 2 + 1] = (byte)(dataInputStream.readShort() >> 8);
            ++i;
         }
      }
      catch (Throwable throwable)
      {
         throw rethrow(throwable);
      }
   }

   /**
    * Same layout as the .bin files but with the image name first.
    */
   public void read(DataInputStream dataInputStream)
		   throws IOException
   {
      // Unlike the constructor, this adds no ".png" and loads no image; image stays null until
      // reloadImage is called.
      this.imageName = dataInputStream.readUTF();
      this.usesPalette = dataInputStream.readBoolean();
      if (this.usesPalette)
      {
         this.paletteIndex = dataInputStream.readShort();
         // The palette bytes follow a short length, and readFully either fills the array or throws
         // EOFException.
         this.paletteData = new byte[dataInputStream.readShort()];
         dataInputStream.readFully(this.paletteData);
      }
      this.readRegions(dataInputStream);
      this.readFrames(dataInputStream);
      this.readFrameDefs(dataInputStream);
   }

   // Throws any exception, checked ones included, without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      // T is inferred as RuntimeException at each call, and the cast is erased, so the original
      // object is thrown as it is.
      throw (T) thrown;
   }
}
