package us.quadenia.util;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.VMMControl;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class ImageUtils
{
   // Outer instance used to create JustGetSizeConsumer objects
   protected static ImageUtils _iu = new ImageUtils();

   // Colors.. transparent color for formats that support transparency (png and gif)
   //
   public static final Color TransparentColor = new Color(0,0,0,0);

   protected static final boolean IS_MACOS = false;

   private static final boolean USE_OLD_SCALING = true;



   /** 
    * 
    * 
    * test method
    * 
    */
   public static void main(String[] args)
   {
      System.out.println("ImageUtils Test: " + new File(".").getAbsolutePath() );

      File fSrc = null;
      ImageUtils iu = new ImageUtils();
      int iPasses = 1;
      iu.setJPEGQuality(75);
      String strType = "png";

      double dTotalMs = 0;

      if (args.length > 0)
      {
         File fileSrcPath = new File(args[0]);
         File[] arFireSrc = null;

         if (fileSrcPath.isDirectory())
         {
            arFireSrc = fileSrcPath.listFiles();
         }
         else
         {
            arFireSrc = new File[1];
            arFireSrc[0] = fileSrcPath;
         }

         if (args.length > 1)
         {
            try
            {
               String sPassArg = args[1].trim();
               // An unparsable pass count leaves the default of one pass.
               iPasses = Integer.parseInt(sPassArg);
            } 
            catch (NumberFormatException nfe) { }
         }

         for (int i = 0 ; i < iPasses; i++)
         {
            System.out.println("Pass " + i);
            long lnS = System.currentTimeMillis();
            for (int t = 0; t < arFireSrc.length; t++)
            {
               try
               {
                  if (!arFireSrc[t].isDirectory())
                  {
                  System.out.println("  Getting Dimensions for " + arFireSrc[t].getPath());
                  Dimension dim = ImageUtils.getDimension(arFireSrc[t].getPath());
                  System.out.println("      Image Dimensions = " + ((dim == null ? "NULL" : ("(" +dim.width+", "+dim.height+")"))));
                  }
               }
               catch (Throwable t2)
               {
                  t2.printStackTrace();
               }
            }
            double dMS = System.currentTimeMillis() - lnS;
            dTotalMs += dMS;

            // The average covers all passes so far.
            System.out.println("Thumbnail creation time = " + dMS + "ms  - Avg = " + (dTotalMs / (i+1)));

         }
      }


      return;
   }

   protected float _fJpegQuality = 0.75f;
   protected static final int _MAX_MARK_SIZE = 1024000;
   public void setJPEGQuality(float fJpegQuality)
   {
      // Quality is given as a percentage and stored as a fraction, e.g. 75 -> 0.75. A negative
      // value is mirrored (-50 -> 0.5), values above 100 are capped at 1.0, and 0 falls back to
      // 0.75.
      _fJpegQuality = fJpegQuality/100.0f;
      if (_fJpegQuality < 0)
         _fJpegQuality *= -1.0f;
      if (_fJpegQuality > 1)
         _fJpegQuality = 1.0f;
      if (_fJpegQuality == 0.0f)
         _fJpegQuality = 0.75f;
   }

   /**
    * Only a non-null directory and a positive threshold are applied; the flags are always reset.
    */
   public static void setVMMControls(File fDir, int iThreshold)
   {
      if (fDir != null)
         VMMControl.setDirectory(fDir);
      if (iThreshold > 0)
         VMMControl.setVMMThreshold(iThreshold);

      Jimi.setDefaultFlags(10);
   }

   /******************* getDimension *******************************************
    * 
    *    Return a dimension for the inputstream.
    * 
    *****************************************************************************/
   public static Dimension getDimension(InputStream is)
      throws FileNotFoundException
   {
      if (is == null)
         throw new IllegalArgumentException("is");
      // (-1, -1) is the "unknown size" result returned when every attempt fails.
      Dimension dRet = new Dimension(-1, -1);

      // Mark before the first decode attempt so the stream can be rewound for the Jimi fallback.
      // If ImageIO reads past _MAX_MARK_SIZE bytes (1024000), the mark is lost, reset fails and
      // the method returns (-1, -1).
      if (is.markSupported())
         is.mark(_MAX_MARK_SIZE);

      BufferedImage biMe = null;

      try
      {
         biMe = ImageUtils.loadImage(is);
      } 
      catch (OutOfMemoryError oome) { } 

      if (biMe != null)
      {
         dRet.width = biMe.getWidth();
         dRet.height = biMe.getHeight();
         biMe.flush();
      } 
      else if (is.markSupported())
      {
         System.out.println("***************************************************************************");
         System.out.println("***** Was not able to process Image normally so trying JIMI version. ******");
         System.out.println("***************************************************************************");

         try
         {
            is.reset();
         } 
         catch (IOException ioe)
         {
            return dRet;
         }

         ImageProducer ip = Jimi.getImageProducer(is, 17);
         if (ip != null)
         {
            // JustGetSizeConsumer is an inner class, so it must be created from an outer instance;
            // the shared static _iu serves that purpose.
            JustGetSizeConsumer justGetSize = _iu.new JustGetSizeConsumer();
            ip.startProduction(justGetSize);
            // Production may run on another thread, so poll every 10 ms until the consumer reports
            // dimensions, completion or an error. An interrupt is swallowed and polling goes on.
            while (!justGetSize.isFinished())
            {
               try { Thread.sleep(10); } catch (InterruptedException ie) { };
            }
            // On an image error the consumer never receives dimensions, so this is still (-1, -1).
            dRet = justGetSize.dSize;
         }
      }

      return dRet;
   }

   /******************* getDimension *******************************************
    * 
    *    Return a dimension for the file path.
    * 
    *****************************************************************************/
   public static Dimension getDimension(String strFilename)
      throws FileNotFoundException
   {
      if (strFilename == null)
         throw new IllegalArgumentException("filename");
      Dimension dRet = new Dimension(-1, -1);

      File f = new File(strFilename);
      if (!f.exists())
      {
         throw new FileNotFoundException(strFilename);
      }

      FileImageInputStream fiis = null;
      try 
      {
         fiis = new FileImageInputStream(f);
         // Only the first matching reader is used. getWidth(0) and getHeight(0) read the header of
         // the first image without decoding the pixels.
         Iterator itr = ImageIO.getImageReaders(fiis);
         if (itr.hasNext())
         {
            ImageReader ir = (ImageReader)itr.next();
            ir.setInput(fiis);
            try 
            {
               dRet.width = ir.getWidth(0);
               dRet.height = ir.getHeight(0);
            }
            catch (IOException ioe)
            {
               dRet.width = -1;
               dRet.height = -1;
            }
         }
      }
      catch (IOException ioe)
      {
      }

      if (fiis != null)
      {
         try { fiis.close(); } catch (IOException e) { }
      }

      // if it has no dimension then it's probably weird so try Jimi
      if (dRet.width < 0)
      {
         FileInputStream fis = new FileInputStream(strFilename);
         ImageProducer ip = Jimi.getImageProducer(fis, 17);
         if (ip != null)
         {
            JustGetSizeConsumer justGetSize = _iu.new JustGetSizeConsumer();
            ip.startProduction(justGetSize);
            while (!justGetSize.isFinished())
            {
               try { Thread.sleep(10); } catch (InterruptedException ie) { };
            }
            dRet = justGetSize.dSize;
         }

         try { fis.close(); } catch (IOException e) { }
      }

      return dRet;
   }

   /******************* loadImage ***********************************************
    * 
    *   Loads an Image File from the file system.
    * 
    *****************************************************************************/
   public static BufferedImage loadImage(String strSrcFile)
      throws FileNotFoundException
   {
      BufferedImage biRet = null;
      InputStream is = null;
      File f = null;

      if (strSrcFile == null)
         throw new IllegalArgumentException("SrcFile");

      f = new File(strSrcFile);
      is = new BufferedInputStream(new FileInputStream(f));

      // The file stream is closed after loading whether or not decoding succeeded.
      biRet = loadImage(is);

      try { is.close(); } catch (IOException ioe) { }

      return biRet;
   }

   /******************* loadImage ***********************************************
    * 
    *   Loads an Image File from the Stream.
    * 
    *****************************************************************************/
   public static BufferedImage loadImage(InputStream is)
   {
      BufferedImage bi = null;

      try 
      {
         // ImageIO.read returns null when no reader recognises the data. That case and any thrown
         // error both give null.
         bi = javax.imageio.ImageIO.read(is);
      } 
      catch (Throwable t0) 
      {
         bi = null;
      }

      return bi;
   }

   public static BufferedImage loadImageJIMI(InputStream is)
   {
      ImageProducer ip = null;
      Image img = null;

      try
      { 
         img = Jimi.getImage(is);
      } 
      catch (Throwable t0) 
      {
         System.out.println("Exception loading image with JIMI: " + t0.getMessage());
         img = null;
      }

      // A null or failed Jimi image passes through as null.
      BufferedImage biRet = createBufferedImage(img);
      if (img != null)
         img.flush();

      return biRet;
   }

   public static boolean hasTransparentPixels(Image img)
   {
      // A BufferedImage reports alpha through its colour model. Any other Image gets one pixel
      // grabbed so its colour model becomes available.
      if (img instanceof BufferedImage)
         return ((BufferedImage)img).getColorModel().hasAlpha();
      PixelGrabber pg = new PixelGrabber(img, 0, 0, 1, 1, false);
      try
      {
         pg.grabPixels();
      }
      catch (InterruptedException e)
      {
         // Must have been interrupted!
      }
      return pg.getColorModel().hasAlpha();
    }

   public static BufferedImage createBufferedImage(Image ImageMe)
   {
      BufferedImage bi = null;

      if (ImageMe == null)
         return null;
      
      java.awt.image.ImageObserver io = null;

      try 
      {
         // Make sure the Image is completely loaded:
         MediaTracker tracker = new MediaTracker(new Container());
         tracker.addImage(ImageMe, 0);
         try { tracker.waitForID(0); } catch (InterruptedException ie) { ie.printStackTrace(); }

         int iWidth = ImageMe.getWidth(null);
         int iHeight = ImageMe.getHeight(null);

         if (hasTransparentPixels(ImageMe))  
         {
            bi = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_ARGB);
         }
         else
         {
            bi = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
         }

         Graphics2D g = bi.createGraphics();
         g.drawImage(ImageMe, 0, 0, io);
         g.dispose();

      } 
      catch (Throwable t) 
      {
         System.out.println("Exception creating a BufferedImage from an image: " + t.getMessage());
         // Any failure, including a size that is still unknown, yields null.
         bi = null;
      }

      return bi;
   }



   /************************************************************************************************************************************************************************
    *************************************************************************************************************************************************************************
    *                                                                           IMAGE MANIPULATION STUFF
    *************************************************************************************************************************************************************************
    ************************************************************************************************************************************************************************/

   /******************* resize() *******************************************************
    *
    *    Dither will not take effect, a good quality smooth scaling will be used.
    *
    *    Loads the image from the stream and returns a resized copy, else null.
    *
    ***********************************************************************************/
   public static BufferedImage resize(InputStream is, int iWidth, int iHeight)
   { 
      return resize(is, iWidth, iHeight, true);
   }

   public static BufferedImage resize(InputStream is, int iWidth, int iHeight, boolean bKeepAspect)
   { 
      return resize(is, iWidth, iHeight, bKeepAspect, true);
   }
   public static BufferedImage resize(InputStream is, int iWidth, int iHeight, boolean bKeepAspect,
      boolean bKeepScale)
   {
      BufferedImage biRet = null;
      BufferedImage biMe = null;

      if (is == null)
         throw new IllegalArgumentException("SrcFile");

      biMe = ImageUtils.loadImage(is);
      if (biMe == null)
         return null;

      biRet = resize(biMe, iWidth, iHeight, bKeepAspect, bKeepScale, Color.white);

      // The decoded source is flushed after the scaled copy is made; the caller receives only the
      // copy.
      biMe.flush();
      return biRet;
   }


   /***********************************************************************************/
   public static BufferedImage resize(String strSrcFile, int iWidth, int iHeight)
      throws FileNotFoundException
   {
      return resize(strSrcFile, iWidth, iHeight, true);
   }

   /******************* resize() *******************************************************
    *
    ***********************************************************************************/
   public static BufferedImage resize(
      String strSrcFile,
      int iWidth,
      int iHeight,
      boolean bKeepAspect)
         throws FileNotFoundException
   { 
      return resize(strSrcFile, iWidth, iHeight, bKeepAspect, true);
   }

   /******************* resize() *******************************************************
    *
    ***********************************************************************************/
   public static BufferedImage resize(
      String strSrcFile,
      int iWidth,
      int iHeight,
      boolean bKeepAspect,
      boolean bKeepScale)
         throws FileNotFoundException
   {
      BufferedImage biRet = null;
      BufferedImage biMe = null;

      if (strSrcFile == null)
         throw new IllegalArgumentException("SrcFile");

      biMe = ImageUtils.loadImage(strSrcFile);
      if (biMe == null)
         return null;

      biRet = resize(biMe, iWidth, iHeight, bKeepAspect, bKeepScale, Color.white);

      biMe.flush();
      return biRet;
   }

   /********************* resize() *******************************************
    *
    * return the resized image else null.
    *
    ***************************************************************************/
   public static BufferedImage resize(BufferedImage ImageMe, int iWidth, int iHeight)
   {
      return resize(ImageMe, iWidth, iHeight, true, true, Color.white);
   }

   /********************* resize() *******************************************
    *
    * return the resized image else null.
    *
    ***************************************************************************/
   public static BufferedImage resize(BufferedImage ImageMe, int iWidth, int iHeight, boolean bKeepAspect)
   {
      return resize(ImageMe, iWidth, iHeight, bKeepAspect, true, Color.white);
   }

   /********************* resize() *******************************************
    *
    * return the resized image else null.
    *
    ***************************************************************************/
   public static BufferedImage resize(BufferedImage ImageMe, int iWidth, int iHeight, boolean bKeepAspect, boolean bTrimEmpty, java.awt.Color cBackground)
   {
      return resize(ImageMe, iWidth, iHeight, bKeepAspect, bTrimEmpty, false, false, cBackground);
   }

   /********************* resize() *******************************************
    *
    * return the resized image else null.
    *
    * there are two ways of resizing an image that keeps its aspect:
    * a) resize by shrinking canvas -> image fits perfectly scaled
    * b) resize without shrinking canvas -> image is centered inside the canvas
    *    and the free part of the canvas is filled with the background color
    *
    ***************************************************************************/
   public static BufferedImage resize(
      BufferedImage ImageMe, 
      int MinAreaWidth, int MinAreaHeight, 
      boolean bKeepAspect, boolean bTrimEmpty, 
      boolean bFlipHorizontally, boolean bFlipVertically, 
      java.awt.Color cBackground)
   {
      BufferedImage NewImage = null;

      if (ImageMe == null)
         throw new IllegalArgumentException("img");
      else if (MinAreaWidth < 0 || MinAreaHeight < 0)
      {
         // Negative target sizes produce no image. Any failure while scaling or creating the
         // canvas below also returns null rather than throwing.
         return null;   // no real dimensions!
      }

      int iWidth = ImageMe.getWidth();
      int iHeight = ImageMe.getHeight();

      int OffX = 0, OffY = 0;
      int PicW = MinAreaWidth, PicH = MinAreaHeight;

      // Aspect Ratio Correction:
      if (bKeepAspect)
      {
         // See which side is the limiting factor
         double ScaleX = (double) MinAreaWidth / iWidth;
         double ScaleY = (double) MinAreaHeight / iHeight;
         // Both sides use the smaller factor so the whole picture fits. For example, 400x200 into
         // 100x100 gives ScaleX 0.25 and ScaleY 0.5, so 0.25 is used and the picture becomes
         // 100x50.
         if (ScaleY < ScaleX) // If the ScaleY is smaller, then to make sure it all fits
            ScaleX = ScaleY;        // use the smaller value for both

         // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
         PicW = (int)(ScaleX * iWidth + 0.5d);
         PicH = (int)(ScaleX * iHeight + 0.5d);

         if (bTrimEmpty)
         {
            // shrink the canvas to the scaled picture
            MinAreaWidth = PicW;
            MinAreaHeight = PicH;
         }
         else
         {
            // In the 400x200 -> 100x100 example, OffX is 0 and OffY is (100-50)/2 = 25, leaving
            // bands of the background colour above and below.
            OffX = (MinAreaWidth - PicW) / 2;   // try to center x
            OffY = (MinAreaHeight - PicH) / 2;  // try to center y
         }
      }

      java.awt.Image newiageTmp = null;

      try 
      {
         newiageTmp = ImageMe.getScaledInstance(PicW, PicH, java.awt.Image.SCALE_SMOOTH);
      } 
      catch (Throwable t) 
      {
         return null;
      }

      if (newiageTmp == null)
         return null;

      try
      {
         int iTransparency = ImageMe.getColorModel().getTransparency();
         int iCurr = cBackground.getTransparency();
         // An ARGB canvas is used only when both the source and the background colour are
         // non-opaque. Otherwise alpha is dropped and the background fill shows through.
         if (iTransparency == BufferedImage.OPAQUE || iCurr == BufferedImage.OPAQUE)
            NewImage = new BufferedImage(MinAreaWidth, MinAreaHeight, BufferedImage.TYPE_INT_RGB);
         else
            NewImage = new BufferedImage(MinAreaWidth, MinAreaHeight, BufferedImage.TYPE_INT_ARGB);
      } 
      catch (Throwable t) 
      {
         return null;
      }

      Graphics2D gTmp = NewImage.createGraphics();

      gTmp.setRenderingHint(RenderingHints.KEY_RENDERING,
         RenderingHints.VALUE_RENDER_QUALITY);
      gTmp.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
         RenderingHints.VALUE_INTERPOLATION_BILINEAR);

      gTmp.setColor(cBackground);
      // The fill runs before the picture is drawn, so the margins and transparent areas take
      // cBackground.
      gTmp.fillRect(0,0, MinAreaWidth, MinAreaHeight);

      // destination and source corners; flipping swaps the destination corners
      int[] arDest = {OffX, OffY, OffX + PicW, OffY + PicH};
      // The source rectangle is the whole scaled instance, which is already PicW x PicH, so no
      // further scaling happens in drawImage.
      int[] arSrc = {0, 0, PicW, PicH};

      if (bFlipHorizontally)
      {
         int iTmp = arDest[0];
         arDest[0] = arDest[2];
         arDest[2] = iTmp;
      }

      if (bFlipVertically)
      {
         int iTmp = arDest[1];
         arDest[1] = arDest[3];
         arDest[3] = iTmp;
      }

      gTmp.drawImage(newiageTmp, arDest[0], arDest[1], arDest[2], arDest[3],
         arSrc[0], arSrc[1], arSrc[2], arSrc[3], null);

      gTmp.dispose(); 

      return NewImage;
   }

   /********************* getScaledInstance() *******************************************
    *
    * return the image scaled to the target size else null.
    *
    ***************************************************************************/
   public static BufferedImage getScaledInstance(BufferedImage img,
      int targetWidth,
      int targetHeight,
      boolean higherQuality)
   {
      int type = (img.getColorModel().getTransparency() == BufferedImage.OPAQUE) ?
         BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;

      BufferedImage ret;
      // The first pass draws from the source itself; each later pass draws from the previous pass.
      ret = (BufferedImage)img;
      int w;
      int h;
      // The multi-pass path is used only when both sides shrink. Otherwise one bilinear draw goes
      // straight to the target size, whether up or down.
      if (higherQuality && img.getWidth() > targetWidth && img.getHeight() > targetHeight)
      {   // Use multi-step technique: start with original size, then
         // scale down in multiple passes with drawImage()
         // until the target size is reached
         w = img.getWidth();
         h = img.getHeight();
      } 
      else
      {   // Use one-step technique: scale directly from original
         // size to target size with a single drawImage() call
         w = targetWidth;
         h = targetHeight;
      }
    
      do 
      {
         if (higherQuality && w > targetWidth) 
         {
            // Each pass shrinks by a factor of 1.75, truncated to an int, and is clamped so it
            // never goes below the target. For example, a width of 1000 to 200 goes 571, 326, 200.
            w /= 1.75;
            if (w < targetWidth) 
            {
               w = targetWidth;
            }
         }

         if (higherQuality && h > targetHeight) 
         {
            h /= 1.75;
            if (h < targetHeight) 
            {
               h = targetHeight;
            }
         }

         BufferedImage tmp = null;
         try
         {
            tmp = new BufferedImage(w, h, type);
         } 
         catch (Throwable t) 
         {
            // If a pass cannot allocate its image, the whole call returns null.
            return null;
         }

         Graphics2D g2 = tmp.createGraphics();
         // Use bilinear interpolation for every step
         g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                               RenderingHints.VALUE_RENDER_QUALITY);
         g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                               RenderingHints.VALUE_INTERPOLATION_BILINEAR);
         g2.drawImage(ret, 0, 0, w, h, null);
         g2.dispose();
            ret = tmp;
         } while (w != targetWidth || h != targetHeight);
         return ret;
   }




   /*************************************************************************************************************************************************************************
    *************************************************************************************************************************************************************************
    *                                                                           FILE I/O STUFF
    *************************************************************************************************************************************************************************
    ************************************************************************************************************************************************************************/

   /********************* resize() *******************************************
    *
    *    Resizes the source file and saves it as jpg.
    *
    ***************************************************************************/
   public int resize(String strSrcFile, String strDestFile, int iWidth, int iHeight)
      throws FileNotFoundException
   {
      return resize(strSrcFile, strDestFile, iWidth, iHeight, true, true, "jpg");
   }

   /********************* resize() *******************************************
    *
    *    Resizes the source file and saves it in the given format.
    *
    ***************************************************************************/
   public int resize(String strSrcFile, String strDestFile, int iWidth, int iHeight, String strFormat)
      throws FileNotFoundException
   {
      return resize(strSrcFile, strDestFile, iWidth, iHeight, true, true, strFormat);
   }

   /********************* resize() *******************************************
    *
    *    Main resize function for loading from file systems.
    * 
    *    Dither will not take effect, a good quality smooth scaling will be used.
    * 
    *    Doesn't use src format
    * 
    *    If Format is not defined jpg will be used, otherwise the format name will
    *    be used to find an imagewriter.
    *
    ***************************************************************************/
   public int resize(String strSrcFile, String strDestFile, int iWidth, int iHeight, boolean bKeepAspect)
      throws FileNotFoundException
   {
      return resize(strSrcFile, strDestFile, iWidth, iHeight, bKeepAspect, true, "jpg");
   }

   /********************* resize() *******************************************
    *
    *    Main resize function for loading from file systems.
    * 
    *    Dither will not take effect, a good quality smooth scaling will be used.
    * 
    *    Doesn't use src format
    * 
    *    If Format is not defined jpg will be used, otherwise the format name will
    *    be used to find an imagewriter.
    *
    ***************************************************************************/
   public int resize(
      String strSrcFile,
      String strDestFile,
      int iWidth,
      int iHeight,
      boolean bKeepAspect,
      boolean bKeepScale)
         throws FileNotFoundException
   {
      return resize(strSrcFile, strDestFile, iWidth, iHeight, bKeepAspect, bKeepScale, "jpg");
   }

   /********************* resize() *******************************************
    *
    *    Main resize function for loading from file systems.
    * 
    *    Dither will not take effect, a good quality smooth scaling will be used.
    * 
    *    Doesn't use src format
    * 
    *    If Format is not defined jpg will be used, otherwise the format name will
    *    be used to find an imagewriter.
    *
    ***************************************************************************/
   public int resize(String strSrcFile, String strDestFile,
      int iWidth, int iHeight,
      boolean bKeepAspect, boolean bKeepScale,
      String strFormat)
         throws FileNotFoundException
   {
      if (strSrcFile == null)
         throw new IllegalArgumentException("SrcFile");
      BufferedImage bi = null;

      bi = ImageUtils.loadImage(strSrcFile);
      // Return codes: -4 means the source could not be loaded, -5 means scaling failed. Any other
      // value is the result of saveImage.
      if (bi == null)
         return -4;

      Color cBack = Color.white;

      // figure out transparency
      ColorModel colorModel = bi.getColorModel();
      // A transparent background is used only when the source has alpha and the output format is
      // gif or png. Every other case is filled with white.
      if ((colorModel.getTransparency() != BufferedImage.OPAQUE) && strFormat != null &&
         (strFormat.equalsIgnoreCase("gif") || strFormat.equalsIgnoreCase("png")))
      {
         cBack = TransparentColor;
      }

      BufferedImage biScaled = resize(bi, iWidth, iHeight, bKeepAspect, bKeepScale, cBack);
      bi.flush();
      if (biScaled == null)
         return -5;

      int iTmp = saveImage(strDestFile, biScaled, strFormat);
      biScaled.flush();

      return iTmp;
   }

   


   /******************* resize() *******************************************
    * 
    *    Dither will not take effect, a good quality smooth scaling will be used.
    * 
    *    If Format is not defined jpg will be used, otherwise the format name will
    *    be used to find an imagewriter.
    *
    ***************************************************************************/
   public int resize(InputStream is, OutputStream os, int iWidth, int iHeight)
   {
      return resize(is, os, iWidth, iHeight, true, true, "jpg");
   }

   /********************* resize() *******************************************
    *
    *    Dither will not take effect, a good quality smooth scaling will be used.
    * 
    *    If Format is not defined jpg will be used, otherwise the format name will
    *    be used to find an imagewriter.
    *
    ***************************************************************************/
   public int resize(InputStream is, OutputStream os, int iWidth, int iHeight, String strFormat)
   {
      return resize(is, os, iWidth, iHeight, true, true, strFormat);
   }

   /********************* resize() *******************************************
    *
    *    Dither will not take effect, a good quality smooth scaling will be used.
    * 
    *    If Format is not defined jpg will be used, otherwise the format name will
    *    be used to find an imagewriter.
    *
    ***************************************************************************/
   public int resize(InputStream is, OutputStream os, int iWidth, int iHeight, boolean bKeepAspect)
   {
      return resize(is, os, iWidth, iHeight, bKeepAspect, true, "jpg");
   }       

   public int resize(InputStream is, OutputStream os, int iWidth, int iHeight, boolean bKeepAspect, boolean bKeepScale)
   {
      return resize(is, os, iWidth, iHeight, bKeepAspect, bKeepScale, "jpg");
   }



   /********************* resize() *******************************************
    *
    *    Dither will not take effect, a good quality smooth scaling will be used.
    * 
    *    If Format is not defined jpg will be used, otherwise the format name will
    *    be used to find an imagewriter.
    *
    *    return the result code of saveImage, else -4 if the image could not
    *    be loaded or -5 if it could not be scaled.
    *
    ***************************************************************************/
   public int resize(
      InputStream is,
      OutputStream os,
      int iWidth,
      int iHeight,
      boolean bKeepAspect,
      boolean bKeepScale,
      String strFormat)
   {
      if (is == null)
         throw new IllegalArgumentException("SrcFile");
      BufferedImage bi = null;

      bi = ImageUtils.loadImage(is);

      if (bi == null)
         return -4;

      Color cBack = Color.white;

      // figure out transparency
      ColorModel colorModel = bi.getColorModel();
      if ((colorModel.getTransparency() != BufferedImage.OPAQUE) && strFormat != null &&
         (strFormat.equalsIgnoreCase("gif") || strFormat.equalsIgnoreCase("png")))
      {
         cBack = TransparentColor;
      }

      BufferedImage biScaled = resize(bi, iWidth, iHeight, bKeepAspect, bKeepScale, cBack);
      bi.flush();

      if (biScaled == null)
         return -5;

      return saveImage(os, biScaled, strFormat);
   }











   /***************************** saveImage *************************************
    *
    * saveImage
    *
    *****************************************************************************/
   public int saveImage(
      String strDestFile,
      RenderedImage img,
      String strFormat)
         throws FileNotFoundException
   {
      if (strDestFile == null)
         throw new IllegalArgumentException("DestFile");
      else if (img == null)
         throw new IllegalArgumentException("img");

      if (strFormat == null)
         strFormat = "jpg";

      File fDest = new File(strDestFile);
      try
      {
         // Missing parent directories are created first. If the file cannot be created, -3 is
         // returned before any encoder runs.
         File fParent = fDest.getParentFile();
         if (fParent != null)
            fParent.mkdirs(); 
         fDest.createNewFile();
      } 
      catch (IOException ioe)
      {
         return -3;
      }

      OutputStream os = new BufferedOutputStream(
         new FileOutputStream(strDestFile));
      // The file stream is closed here, after saveImage returns, whatever the result.
      int iRet = saveImage(os, img, strFormat);
      try { os.close(); } catch (IOException ioe) { }

      return iRet;
   }


   /***************************** saveImage *************************************
    *
    * Saves the image to the stream using the current jpeg quality.
    * 
    *****************************************************************************/
   public int saveImage(OutputStream os, RenderedImage img, String strFormat)
   {
      return saveImage(os, img, strFormat, _fJpegQuality);
   }

   public static byte[] getImageBytes(RenderedImage img, String strFormat, float fCompression)
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
      int iSaveRes = saveImage(baos, img, strFormat, fCompression);
      
      byte[] arBytes = null;
      try
      {
         baos.flush();
      }
      catch (IOException ioe) {}
         
      // Bytes are returned only after a successful save; on any failure the result is null.
      if (iSaveRes == 0)
      {
         arBytes = baos.toByteArray();
      }
      
      try
      {
         baos.close();
      }
      catch (IOException ioe) {}
      
      
      return arBytes;
   }
   
   /**
    * Returns 0 on success, -1 on an IOException and -2 on any other failure. An unknown format
    * name throws IllegalArgumentException instead. A null format means jpg.
    */
   public static int saveImage(OutputStream os, RenderedImage img, String strFormat, float fCompression)
   {
      if (os == null)
         throw new IllegalArgumentException("os");
      else if (img == null)
         throw new IllegalArgumentException("img");

      if (strFormat == null)
         strFormat = "jpg";

      int iRet = 0;
      ImageOutputStream ios = null;
      ImageWriter writer = null;
      ImageWriteParam param = null;

      Iterator iter = ImageIO.getImageWritersByFormatName(strFormat);
      if (iter.hasNext())
         writer = (ImageWriter)iter.next();
      else
         throw new IllegalArgumentException("format");


      try
      {
         ios = ImageIO.createImageOutputStream(os);
         writer.setOutput(ios);
         param = writer.getDefaultWriteParam();

         // Only the exact name "jpg" (in any case) gets the explicit compression quality; every
         // other format name is written with the writer's defaults.
         if (strFormat.equalsIgnoreCase("jpg"))
         {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(fCompression);
         }

         // No metadata and no thumbnails are written.
         writer.write(null, new IIOImage(img, null, null), param);
         ios.flush();
         // The writer is disposed only when the write succeeds.
         writer.dispose();
      } 
      catch (IOException ioe) 
      {
         // unfortunately all exceptions here will be attributed to writing to the stream or 
         // preparing for the writing.
         iRet = -1;
         ioe.printStackTrace();
      } 
      catch (Throwable t) 
      {
         iRet = -2;
         t.printStackTrace();
      } 


      // The image stream is closed in every case; the caller's OutputStream is left open.
      if (ios != null)
      {
         try 
         {
            ios.close();
         } 
         catch (IOException ioe) 
         {
            ioe.printStackTrace();
         }
      }

      return iRet;
   }



   /*****************************************************************************
    *
    *    Image consumer that only waits for the image dimensions.
    *
    *****************************************************************************/
   public class JustGetSizeConsumer implements ImageConsumer 
   {
      /**
       * Width and height stay -1 until setDimensions is called.
       */
      public Dimension dSize;
      protected boolean bDimSet;

      public JustGetSizeConsumer()
        {
         dSize = new Dimension(-1, -1);
         bDimSet = false;
        }

      /**
       * The flag is read under the same lock the producer callbacks use to set it, so the polling
       * thread sees the change.
       */
      public boolean isFinished()
        {
         synchronized(dSize)
         {
            if (bDimSet)
               return true;
         }
         return false;
        }

      /**
       * An error, a finished frame or a finished static image all end the wait. After an error
       * dSize stays (-1, -1).
       */
      public void imageComplete(int i)
      {
         if (i == ImageConsumer.IMAGEERROR)
         {
            synchronized(dSize)
            {
               bDimSet = true;
            }
         }
         else if (i == ImageConsumer.SINGLEFRAMEDONE)
         {  
            synchronized(dSize)
            {
                bDimSet = true;
            }
         }
         else if (i == ImageConsumer.STATICIMAGEDONE)
         {
            synchronized(dSize)
            {
               bDimSet = true;
            }
         }
      }

      public void setColorModel(ColorModel colormodel)
      {}

      /**
       * Finishing as soon as the dimensions arrive lets the caller stop waiting without receiving
       * any pixel data.
       */
      public void setDimensions(int i, int j)
      {
         dSize.width = i;
         dSize.height = j;
         synchronized(dSize)
         {
            bDimSet = true;
         }
      }

      public void setHints(int i)
      {}

      public void setPixels(int i, int j, int k, int l, ColorModel colormodel, byte abyte0[], int i1, int j1)
      {}

      public void setPixels(int i, int j, int k, int l, ColorModel colormodel, int ai[], int i1, int j1)
      {}

      public void setProperties(Hashtable hashtable)
      {}
   }
}
