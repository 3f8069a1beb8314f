/*
 * Finds a JPEG thumbnail path in the temp directory for a share and reports it to a
 * ShareEventListener. An existing file is reported at once. An http imageUrl is downloaded through
 * ImageCache and saved. Anything else runs a background task that Base64-decodes
 * shareInfo.fileName into the file. Results, the path or null on failure, arrive through
 * onShareError, and one static task reference lets cancelLoading detach the callback.
 */
package com.lm.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.contants.Constants;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.utils.FileNameUtils;
import com.lm.components.utils.StringUtils2;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class ShareThumbLoader {
   private static ThumbLoadTask sharingTask;

   public static void loadThumbnail(final Activity activity, ShareInfo shareInfo, String fileName, ShareEventListener listener) {
      if (TextUtils.isEmpty(fileName)) {
         listener.onShareError(null);
         return;
      }

      // The thumbnail name comes from the fileName argument, so later calls with the same name
      // reuse the saved file.
      String name = FileNameUtils.getFileKey(fileName);
      final String thumbAbsPath = buildThumbnailPath(name);

      File thumbFile = new File(thumbAbsPath);
      if (thumbFile.exists()) {
         listener.onShareError(thumbAbsPath);
         return;
      }

      if (shareInfo.imageUrl.startsWith("http")) {
         // 如果是网络地址，下载缩略图
         ImageCache.INSTANCE.loadString(activity.getApplication(), shareInfo.imageUrl, new ImageCache.ImageLoadListener() {
            @Override
            public void onLoaded(@NotNull String url, @NotNull Bitmap bitmap) {
                  // Callbacks are dropped once the activity is finishing; a download failure is
                  // reported through onShareStart instead.
                  if (activity != null && !activity.isFinishing()) {
                     if (BitmapUtils.saveToFile(bitmap, new File(thumbAbsPath), Bitmap.CompressFormat.JPEG)) {
                        listener.onShareError(thumbAbsPath);
                     } else {
                        listener.onShareError(null);
                     }
                  }
            }

            @Override
            public void onFailed() {
                  if (activity != null && !activity.isFinishing()) {
                     listener.onShareStart();
                  }
            }
         });
      } else {
         // 开始制作缩略图
         sharingTask = new ThumbLoadTask(listener);
         sharingTask.execute(shareInfo.fileName, thumbAbsPath);

      }
   }

   /**
    * Only clears the task's callback, so a running task still finishes its work but onPostExecute
    * no longer reports it.
    */
   public static void cancelLoading() {
      if (sharingTask == null) {
         return;
      }
      sharingTask.finish();
   }

   private static String buildThumbnailPath(final String name) {
      String dir = Constants.tempDir;
      StringUtils2.makeDirs(dir);
      return dir + "/" + name + ".jpg";
   }

   private static class ThumbLoadTask extends AsyncTask<String, Void, String> {
      ShareEventListener callback;

      ThumbLoadTask(ShareEventListener callback) {
         this.callback = callback;
      }

      @Override
      protected void onPreExecute() {
         // onShareFinish runs on the UI thread before decoding starts.
         callback.onShareFinish();
      }

      @Override
      protected String doInBackground(String... params) {
         return decodeAndSave(params);
      }

      /**
       * params[0] is Base64 data decoded into a bitmap and params[1] is the target file; the path
       * is returned only when the save succeeded.
       */
      protected String decodeAndSave(String... params) {
         String path = params[0];
         String thumbPath = params[1];
         boolean save = BitmapUtils.saveToFile(BitmapUtils.decodeBase64(path), new File(thumbPath), Bitmap.CompressFormat.JPEG);
         return save ? thumbPath : null;
      }

      @Override
      protected void onPostExecute(String result) {
         if (callback != null) {
            callback.onShareError(result);
         }
         finish();
      }

      public void finish() {
         callback = null;
      }
   }
}
