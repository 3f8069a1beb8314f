/*
 * Produces share thumbnails in two ways. One thumbnail, both bitmap and saved JPEG path, is cached
 * in static fields. Separate helpers shrink any bitmap to a 200-pixel-high JPEG of about 30 KB.
 * createShareThumbnail fills the cache on its first call and returns the same path until
 * clearCache resets both fields.
 */
package com.lm.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.common.utlis.WaterMarkEntity;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.contants.Constants;
import com.lm.components.utils.AppContext;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.utils.StringUtils2;

import java.io.File;

public class ShareThumbCache {
   /**
    * 分享缩略图缓存
    */
   private static Bitmap cachedThumbnail;

   /**
    * 分享缩略图地址缓存
    */
   private static String cachedThumbnailPath;

   /**
    * 创建分享缩略图。此方法的创建的缩略图，可以被 {@link #clearCache()}  删除。
    * @param context
    * @param src 源图像
    * @param orientation
    * @param maxLength
    * @param applyWatermark 为 false 且水印可用时叠加水印
    * @return 缩略图绝对路径
    */
   public static String createShareThumbnail(Context context, Bitmap src, int orientation, int maxLength, boolean applyWatermark) {
      // Once a path is cached, the new src, orientation, maxLength and watermark flag are ignored.
      if (TextUtils.isEmpty(cachedThumbnailPath)) {
         if (cachedThumbnail == null) {
            Bitmap watermark = null;
            if (WaterMarkManager.isWatermarkOn()) {
               WaterMarkEntity waterMarkEntity = (WaterMarkEntity) WaterMarkManager.getWatermarkMap().get(WaterMarkManager.selectedId);
               if (waterMarkEntity.isLocalRes()) {
                  Bitmap watermarkTmp = BitmapFactory.decodeResource(AppContext.getAppContext().getResources(), waterMarkEntity.getMarkRes());
                  watermark = watermarkTmp;
               } else {
                  watermark = ImageCache.INSTANCE.getBitmapSync(context, waterMarkEntity.getMarkUrl());
               }
            }

            // The watermark is drawn only when watermarking is on, a bitmap was obtained and
            // applyWatermark is false; otherwise src is cached unchanged.
            if (watermark != null && !applyWatermark) {
               cachedThumbnail = BitmapUtils.addWatermark(src, watermark, orientation);
            } else {
               cachedThumbnail = src;
            }
         }

         // Saved as a new temporary .jpg in the volatile cache directory, then limited to
         // maxLength by StringUtils2 before the path is cached.
         File outputFile = StorageUtil.createTempFile(Constants.volatileCacheDir, ".jpg");
         saveBitmap(cachedThumbnail, outputFile.getAbsolutePath(), true);

         StringUtils2.limitImageSize(outputFile.getAbsolutePath(), maxLength);
         cachedThumbnailPath = outputFile.getAbsolutePath();
         return outputFile.getAbsolutePath();

      } else {
         return cachedThumbnailPath;
      }
   }

   /**
    * hq_enough true selects BitmapUtils.saveCompressed with JPEG, false selects saveJpeg.
    */
   private static boolean saveBitmap(Bitmap bmp, String path, boolean hq_enough) {
      if (hq_enough) {
         return BitmapUtils.saveCompressed(Bitmap.CompressFormat.JPEG, bmp, new File(path));
      } else {
         return BitmapUtils.saveJpeg(bmp, new File(path));
      }
   }


   /**
    * Null in gives null out. Otherwise a copy is scaled to 200 pixels high keeping aspect ratio,
    * e.g. 400x800 gives ratio 4 and width 100, then compressed to JPEG with a 30720-byte limit and
    * decoded back.
    */
   public static Bitmap compressThumbnail(Bitmap shareThumb) {
      if (shareThumb == null) {
         return shareThumb;
      }
      Bitmap thumb = shareThumb.copy(Bitmap.Config.ARGB_8888, true);
      final float heightRatio = shareThumb.getHeight() / 200f;
      final int width = (int) (shareThumb.getWidth() / heightRatio);
      final double height = 200.0;

      byte[] thumbByte = BitmapUtils.compressToSize(BitmapUtils.scaleBitmap(thumb, width, height),
            Bitmap.CompressFormat.JPEG, 1024 * 30, 0);

      thumb = BitmapFactory.decodeByteArray(thumbByte, 0, thumbByte.length);
      return thumb;

   }

   /**
    * An empty path returns null; an undecodable file makes decodeFile return null, which
    * compressThumbnail passes through.
    */
   public static Bitmap decodeThumbnailFile(String filePath) {
      if (TextUtils.isEmpty(filePath)) {
         return null;
      }
      Bitmap bitmap = BitmapFactory.decodeFile(filePath);
      return compressThumbnail(bitmap);
   }

   public static void clearCache() {
      cachedThumbnail = null;
      cachedThumbnailPath = null;
   }


}
