/*
 * Uploads the app's log for the web page. parseParams reads a file key and an upload token, and
 * execute checks that both are present. uploadLog then serialises an UploadParams record, stores
 * it in the data store as a scene entry and starts an UploadLogProcessor with the returned id. The
 * callback hears only about failures; a started upload is not reported here.
 */
package com.lemon.faceu.business.web.webjs.task;

import android.app.Activity;
import android.text.TextUtils;

import com.lemon.faceu.common.database.StorageManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.setting.log.UploadLogProcessor;
import com.lm.components.utils.SerializeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogTask extends WebJsTask {
    private String logFileKey;
    private String qiniuToken;

    public UploadLogTask(Activity activity, TaskCallback taskCallback) {
        super(activity, taskCallback);
    }

    @Override
    public void execute(){
        // optString returns an empty string for missing keys, and a JSON error leaves the fields
        // null, so both cases fail here.
        if(TextUtils.isEmpty(logFileKey) || TextUtils.isEmpty(qiniuToken)){
            if(callback != null) {
                callback.onTaskFinished(false,this);
            }
        }else{
            uploadLog(logFileKey,qiniuToken);
        }
    }

    private void uploadLog(String logfileKey, String qiniuToken){
        UploadLogProcessor.UploadParams params = new UploadLogProcessor.UploadParams();
        params.createTime = System.currentTimeMillis();
        params.fileKey = logfileKey;
        params.fileToken = qiniuToken;
        params.netLevel = "mobile";

        Date today = new Date();
        // The start day is today's date as eight digits for year, month and day, paired with a
        // validDay of "1".
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String startDay = fmt.format(today);
        Logger2.d("FeedBackUploadLog", "start day = %s", startDay);
        params.startDay = startDay;
        params.validDay = "1";

        long taskId;
        try {
            byte[] bytes = SerializeUtils.serialize(params);
            // The id returned by addScene is what the processor is given, so serialisation and
            // storage must succeed before the upload starts.
            taskId = StorageManager.getInstance().getDataStore().addScene(1, bytes, 0);
        } catch (Exception e) {
            Logger2.e("FeedBackUploadLog", "convert message to byte array failed, " + e.getMessage());
            if(callback != null) {
                callback.onTaskFinished(false, this);
            }
            return;
        }

        UploadLogProcessor processor = new UploadLogProcessor();
        processor.startUpload(taskId);
    }

    @Override
    public int getTaskType() {
        return 0;
    }

    @Override
    public void cancelTask() {

    }

    @Override
    public boolean isSameTask(WebJsTask other) {
        return false;
    }

    @Override
    public void parseParams(String parameter) {
        try {
            JSONObject obj = new JSONObject(parameter);

            logFileKey = obj.optString("logfile_key");
            qiniuToken = obj.optString("qiniu_token");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
