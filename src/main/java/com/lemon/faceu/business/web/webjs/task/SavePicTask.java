/*
 * Saves a picture requested by a web page into the shared save directory as a JPEG. The requested
 * value is either an http URL or base64 image data. parseParams must run before execute, which
 * asks for write-storage permission and then calls saveImage. saveImage downloads URLs through
 * ImageCache and decodes base64 data on an AsyncTask. Every path ends in end, which reports the
 * result to the callback, logs a success event and shows a toast unless the task was cancelled.
 */
package com.lemon.faceu.business.web.webjs.task;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionLists;
import com.lm.components.utils.FileNameUtils;
import com.lm.components.utils.StringUtils2;
import com.lm.components.utils.ToastUtils;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 保存图片任务
 */
public class SavePicTask extends WebJsTask {

  /**
   * Null when parsing failed; execute then reports failure right away.
   */
  private SaveParams params;
  /**
   * Set by cancelTask so end skips the toast; the callback and report still run.
   */
  private boolean cancelled = false;
  /**
   * Only created on the base64 path; URL downloads have no handle to detach.
   */
  private SaveBitmapTask saveTask;

  public SavePicTask(Activity activity, TaskCallback callback) {
    super(activity, callback);
  }

  @Override
  public void execute() {
    // A missing or empty fileName fails at once, without asking for permission.
    if (params == null || StringUtils2.isEmpty(params.fileName)) {
      if (callback != null) {
        callback.onTaskFinished(false, this);
      }
      return;
    }

    PermissionChecker.request(PermissionRequest.ofSingle("normal",
        Manifest.permission.WRITE_EXTERNAL_STORAGE).withActivity(mActivity), new PermissionCallback() {
      @Override
      public void onResult(PermissionLists lists) {
        // A null result is treated as a denied permission; any non-null result goes on to save.
        if (lists != null) {
          saveImage();
        } else {
          end(false);
        }
      }
    });
  }

  private void saveImage() {

    final String fileName = FileNameUtils.toFileName(params.fileName);
    final String savePath = getSavePath(fileName);

    // The name maps to a fixed path, so an earlier save of the same source counts as success
    // without writing again.
    if (new File(savePath).exists()) {
      end(true);
    } else {

      // Any value starting with "http" is downloaded; all other values are treated as base64 image
      // data.
      if (params.fileName.startsWith("http")) {
        ImageCache.INSTANCE.loadString(mActivity, params.fileName, new ImageCache.ImageLoadListener() {
          @Override
          public void onLoaded(@NotNull String s, @NotNull Bitmap bitmap) {
            // The media scan runs only after a successful write, so that gallery apps can see the
            // new file.
            boolean success = BitmapUtils.saveToFile(bitmap, new File(savePath), Bitmap.CompressFormat.JPEG);
            if (success) {
              StorageUtil.scanFile(savePath);
            }
            end(success);
          }

          @Override
          public void onFailed() {
            end(false);
          }
        });

      } else {
        // Decoding and writing run off the main thread; the task reports back through end only
        // while its owner is still attached.
        saveTask = new SaveBitmapTask(SavePicTask.this);
        saveTask.execute(params.fileName, getSavePath(fileName));
      }

    }
  }

  @Override
  public void parseParams(String arg) {
    params = new SaveParams();
    try {
      JSONObject param = new JSONObject(arg);
      // getString throws when the key is absent, which lands in the catch and leaves params null.
      params.fileName = param.getString("fileName");

    } catch (Exception e) {
      Logger2.e("SavePicTask", "parse SaveParams exception", e);
      params = null;
    }
  }

  /**
   * Builds "<saveDir>/<converted name>.jpg" and creates the directory first so the later write has
   * a parent.
   */
  private String getSavePath(String fileName) {
    String saveDir = StorageUtil.getSaveDir(false);
    StringUtils2.ensureDir(saveDir);
    return saveDir + "/" + fileName + ".jpg";
  }

  /**
   * Called exactly once per save attempt, possibly from a background or loader thread, which is
   * why the toast is posted to the main looper.
   */
  private void end(final boolean success) {
    if (callback != null) {
      callback.onTaskFinished(success, this);
    }

    if (success) {
      ReportManager.getInstance().reportEvent("save_h5_picture", StatsPltf.TOUTIAO);
    }

    // 已经被取消了，无需提示
    if (cancelled) {
      return;
    }

    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // The activity may have closed while saving, and a toast then would need a dead context.
        if (mActivity == null || mActivity.isFinishing()) {
          return;
        }
        String msg = success ? mActivity.getString(R.string.str_save_file_success) : mActivity.getString(R.string.str_save_file_failed);
        ToastUtils.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
      }
    });

  }

  @Override
  public boolean isSameTask(WebJsTask task) {
    // Two save tasks match only when both parsed successfully and name the same source, so a
    // failed parse never matches.
    return (task instanceof SavePicTask) && this.params != null && ((SavePicTask) task).params != null
        && this.params.fileName.equals(((SavePicTask) task).params.fileName);
  }

  @Override
  public void cancelTask() {
    // Detaching the owner stops an in-flight base64 save from calling end; a running URL download
    // is not stopped and still calls end, without a toast.
    cancelled = true;
    if (saveTask != null) {
      saveTask.finish();
    }
  }

  @Override
  public int getTaskType() {
    // Task type 1; ShareTask2 checks for type 2 before it casts.
    return 1;
  }

  static class SaveParams {
    String fileName;
  }

  /**
   * Static so it holds no implicit reference to the outer task; the only link is owner, which
   * finish can clear.
   */
  private static class SaveBitmapTask extends AsyncTask<String, Integer, Boolean> {

    private SavePicTask owner;

    SaveBitmapTask(SavePicTask owner) {
      this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... args) {
      return saveBitmap(args);
    }

    /**
     * Expects args[0] as the base64 data and args[1] as the target path, the order used by execute
     * in saveImage.
     */
    protected Boolean saveBitmap(String... bitmapData) {

      String imageBase64 = bitmapData[0];
      String targetPath = bitmapData[1];

      // The result of decoding is handed straight to saveToFile; a false return there becomes the
      // task result.
      Bitmap bitmap = BitmapUtils.decodeBase64(imageBase64);
      boolean success = BitmapUtils.saveToFile(bitmap, new File(targetPath), Bitmap.CompressFormat.JPEG);

      if (success) {
        StorageUtil.scanFile(targetPath);
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      handleResult(result);
    }

    protected void handleResult(Boolean success) {
      if (owner != null) {
        owner.end(success);
      }
    }

    /**
     * Clearing owner makes handleResult drop the result.
     */
    public void finish() {
      owner = null;
    }
  }

}
