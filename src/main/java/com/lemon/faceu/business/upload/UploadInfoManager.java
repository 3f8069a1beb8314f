package com.lemon.faceu.business.upload;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.payload.BusinessPayload;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.facedecorate.FaceDecorateInfo;
import com.lemon.faceu.filter.report.FilterTags;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.ArrayStringUtils;
import com.lm.components.utils.ConnectionUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.IOUtils;
import com.lm.components.utils.StringUtils2;
import com.ss.ttuploader.TTImageInfo;
import com.ss.ttuploader.TTImageUploader;
import com.ss.ttuploader.TTImageUploaderListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use for 核心数据收集模块
 */
public class UploadInfoManager {
    /**
     * Working directory for the json, jpg and zip files. Each capture writes uuid.json and
     * uuid.zip here.
     */
    private static final String uploadDir = Constants.collTempDir;
    // 串行化打包与上传
    private static Lock uploadLock = new ReentrantLock(true);

    /**
     * All checks must pass. The master switch is tested first. The random sample is rolled again
     * on every call, so repeated calls can give different answers.
     */
    public static boolean canUpload() {
        if (!isUploadSwitchOn()) {// 总开关
            return false;
        }

        if (!isSampleSwitchOn() || !passesRandomSample() || !isNetworkAllowed()) {
            return false;// 采样开关 采样率 网络控制
        }

        return true;
    }

    /**
     * Only the stored value 1 turns upload on. A missing key defaults to 0, which means off.
     */
    public static boolean isUploadSwitchOn() {
        return KVSysConfigStorage.getInstance().getInt(20154, 0) == 1;
    }

    private static boolean isSampleSwitchOn() {
        return KVSysConfigStorage.getInstance().getInt(20148, 0) == 1;
    }

    /**
     * 判断采样率
     */
    private static boolean passesRandomSample() {
        // Passes with probability sampeThres / sampleRange, because randomNum runs from 1 to
        // sampleRange inclusive. For example, threshold 5 and range 100 pass about 5 times in 100.
        // A threshold at or above the range always passes, and one below 1 never does. sampleRange
        // must be positive or nextInt throws.
        int sampeThres = KVSysConfigStorage.getInstance().getInt(20149, 0);
        int sampleRange = KVSysConfigStorage.getInstance().getInt(20152, 100);

        if (sampeThres < 1) {
            return false;
        } else {
            int randomNum = Math.abs(new Random().nextInt(sampleRange)) + 1;
            Logger2.d("UploadInfoManager", "randomNum:" + randomNum);

            if (randomNum <= sampeThres) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * The default allowed value is "wifi". An empty network name is refused before the "all"
     * check, so even "all" cannot allow an unmapped network type. Any other setting must equal one
     * of the names exactly, without trimming.
     */
    private static boolean isNetworkAllowed() {
        String allowedNetStr = KVSysConfigStorage.getInstance().getString(20150, "wifi");
        String netName = getNetworkTypeName();

        if (TextUtils.isEmpty(netName))
            return false;

        if (TextUtils.equals("all", allowedNetStr.trim())) {
            return true;
        }

        if (TextUtils.equals(allowedNetStr, netName)) {
            return true;
        }

        return false;
    }

    /**
     * Only codes 1 to 4 map to names. Any other code yields "", which isNetworkAllowed treats as
     * not allowed.
     */
    private static String getNetworkTypeName() {
        String netName = "";
        int networkType = ConnectionUtils.getNetworkType(AppSettings.getInstance().getContext());
        switch (networkType) {
            case 1:
                netName = "wifi";
                break;
            case 2:
                netName = "2g";
                break;
            case 3:
                netName = "3g";
                break;
            case 4:
                netName = "4g";
                break;
            default:
                break;
        }
        return netName;
    }


    /**
     * Must produce the same path that packZipArchive writes, so callers can find the archive for a
     * uuid.
     */
    public static String getZipPath(String uuid) {
        return uploadDir + File.separator + uuid + ".zip";
    }

    /**
     * 保存原始照片和特效处理之后的照片并打包成zip
     *
     * @param uuid           uuid
     * @param needFlip       是否需要镜像
     * @param isFront        是否是前置
     * @param faceDetectData 人脸检测结果数据
     */
    public static boolean zipOriginAndResultBitmapToFile(String uuid, long shotTime,
                                                         boolean needFlip, boolean isFront, int cameraRotation,
                                                         int phoneDirection, Bitmap origin,
                                                         Bitmap result, FaceDetectResult faceDetectData) {
        // Returns true only when the zip for uuid was written. Both bitmaps are required.
        if (origin == null) {
            Logger2.w("UploadInfoManager", "zipOriginAndResultBitmapToFile: origin == null");
            return false;
        } else if (result == null) {
            Logger2.w("UploadInfoManager", "zipOriginAndResultBitmapToFile: result == null");
            return false;
        }
        try {
            // This fair lock is shared with uploadFileToTos, so packing and uploading run one at a
            // time. The finally block releases it on every return path.
            uploadLock.lock();
            // Width and height come from the result bitmap. contents is "" when either is 0, and
            // an empty param.json is then written.
            String contents = buildFaceDetectJson(uuid, result.getWidth(), result.getHeight(), needFlip, isFront, phoneDirection, cameraRotation, shotTime, faceDetectData);
            File file = new File(uploadDir);
            if (!file.exists() && !file.mkdirs()) {
                Logger2.d("UploadInfoManager", "zipOriginAndResultBitmapToFile: mkdir failed! dir:" + file.getAbsolutePath());
                return false;
            }
            File jsonFile = new File(uploadDir + File.separator + uuid + ".json");
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(jsonFile));

                bufferedOutputStream.write(contents.getBytes());
                bufferedOutputStream.flush();

                bufferedOutputStream.close();
            } catch (IOException e) {
                Logger2.w("UploadInfoManager", "zipOriginAndResultBitmapToFile: write json to file failed!", e);
                return false;
            }
            // 图片文件
            File originFile = saveScaledJpeg(origin);
            if (originFile == null || !originFile.exists()) {
                Logger2.w("UploadInfoManager", "zipOriginAndResultBitmapToFile: originFile == null or not exist");
                return false;
            }

            String originPath = originFile.getAbsolutePath();
            // The origin image is compressed and then rotated by cameraRotation. The result image
            // is only compressed, not rotated.
            BitmapUtils.compressBelow300K(originFile);
            StringUtils2.rotateImage(originPath, cameraRotation);
            File resultFile = saveScaledJpeg(result);
            if (resultFile == null || !resultFile.exists()) {
                Logger2.w("UploadInfoManager", "zipOriginAndResultBitmapToFile: resultFile == null or not exist");
                return false;
            }
            String resultPath = resultFile.getAbsolutePath();
            BitmapUtils.compressBelow300K(resultFile);
            // 打包成zip
            File zipFile = packZipArchive(jsonFile, uuid, originPath, resultPath);
            if (zipFile != null) {
                return true;
            }
            return false;
        } finally {
            uploadLock.unlock();
        }
    }

    /**
     * 打包json图片结果到zip文件
     */
    private static File packZipArchive(File json, String uuid, String originImg, String effectImg) {
        // Entries are written in a fixed order: param.json, origin.jpg, rendered.jpg. Each source
        // file is deleted right after it is copied, so on success only the zip remains. Returns
        // null on I/O errors.
        ZipOutputStream outputStream = null;

        File file = new File(uploadDir + File.separator + uuid + ".zip");
        Logger2.i("UploadInfoManager", "save zip file = " + file.getAbsolutePath());
        try {
            outputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

            byte[] resultBuf = new byte[8096];
            int readLen = 0;

            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(json));
            outputStream.putNextEntry(new ZipEntry("param.json"));
            while ((readLen = bufferedInputStream.read(resultBuf)) != -1) {
                outputStream.write(resultBuf, 0 , readLen);
            }
            bufferedInputStream.close();
            json.delete();

            File originFile = new File(originImg);
            bufferedInputStream = new BufferedInputStream(new FileInputStream(originFile));
            outputStream.putNextEntry(new ZipEntry("origin.jpg"));
            while ((readLen = bufferedInputStream.read(resultBuf)) != -1) {
                outputStream.write(resultBuf, 0 , readLen);
            }
            bufferedInputStream.close();
            originFile.delete();

            File resultFile = new File(effectImg);
            bufferedInputStream = new BufferedInputStream(new FileInputStream(resultFile));
            outputStream.putNextEntry(new ZipEntry("rendered.jpg"));
            while ((readLen = bufferedInputStream.read(resultBuf)) != -1) {
                outputStream.write(resultBuf, 0 , readLen);
            }
            bufferedInputStream.close();
            resultFile.delete();
            outputStream.close();
            return file.exists() ? file : null;
        } catch (FileNotFoundException e) {
            Logger2.i("UploadInfoManager", "zipOriginAndResultBitmapToFile: ", e);
            return null;
        } catch (IOException e) {
            Logger2.i("UploadInfoManager", "zipOriginAndResultBitmapToFile: ", e);
            return null;
        } finally {
            if (outputStream != null) {
                IOUtils.safeClose(outputStream);
            }
        }
    }

    /**
     * 上传文件至TOS  若失败 则删除文件
     */
    public static void uploadFileToTos(final String zipPath) {

        // Runs on a ThreadHelper worker. The lock is held only while the auth request is created
        // and started. The auth response arrives later on the main looper.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadLock.lock();
                    // If the file is missing, this returns without a callback and without deleting
                    // anything.
                    if (TextUtils.isEmpty(zipPath) || !new File(zipPath).exists()) {
                        Logger2.i("UploadInfoManager", "run: file not exist");
                        return;
                    }
                    UploadAuthRequest uploadAuthRequest = new UploadAuthRequest(BusinessPayload.buildPayload("userexpirence", "zip"), new UploadAuthRequest.AuthCallback() {
                        @Override
                        public void onResult(boolean success, UploadAuthRequest.AuthInfo2 authInfo) {
                            // On auth failure the zip is deleted, so that file is not tried again.
                            // On success the file is handed to uploadToTos, which deletes it
                            // later.
                            if (success) {
                                uploadToTos(new String[]{zipPath}, authInfo);
                            } else {
                                Logger2.w("UploadInfoManager", "uploadFileToTos#onFinish: auth failed, delete file");
                                FileUtils.safeDeleteFile(zipPath);
                            }

                        }
                    });
                    uploadAuthRequest.start();
                } finally {
                    uploadLock.unlock();
                }
            }
        }, "uploadFileToTos");

    }


    /**
     * filePaths must be non-empty and param non-null; otherwise this returns and no file is
     * deleted. Exceptions during setup are only logged, and the files are kept.
     */
    private static void uploadToTos(final String[] filePaths, UploadAuthRequest.AuthInfo2 param) {
        if (filePaths == null || filePaths.length == 0) {
            Logger2.i("UploadInfoManager", "uploadToTOS: no file to upload");
            return;
        }
        if (param == null) {
            Logger2.i("UploadInfoManager", "uploadToTOS: param == null");
            return;
        }
        try {
            TTImageUploader uploader = new TTImageUploader();
            uploader.setFilePath(filePaths.length, filePaths);
            uploader.setAuthorization(param.getAuthorization());
            uploader.setFileUploadDomain(param.getFileUploadDomain());
            uploader.setImageUploadDomain(param.getImageUploadDomain());
            uploader.setUserKey(param.getUserKey());
            uploader.setListener(new TTImageUploaderListener() {
                @Override
                public void onNotify(int msgType, long value, TTImageInfo imgInfoList) {
                    // Types 0 and 3 log the uri and then fall through into the deletion shared
                    // with 2 and 4. Any other type keeps the files.
                    switch (msgType) {
                        case 0:
                        case 3:
                            if (imgInfoList != null) {
                                Logger2.i("UploadInfoManager", "onNotify: upload complete,uri=" + imgInfoList.mImageUri);
                            }
                        case 2:
                        case 4:

                            // 上传成功或者失败后, 删除文件
                            Logger2.i("UploadInfoManager", "onNotify: delete file, msgId = " + msgType);
                            for (int i = 0; i < filePaths.length; ++i){
                                FileUtils.safeDeleteFile(filePaths[i]);
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
            uploader.start();
        } catch (Exception e) {
            Logger2.w("UploadInfoManager", "uploadToTOS: upload failed", e);
        }
    }


    /**
     * Halves both sides until either one is below 1024, which keeps the aspect ratio. Example:
     * 4000x3000 becomes 2000x1500, then 1000x750. The file is named by the current millis, written
     * to uploadDir at JPEG quality 95. Returns null on any exception.
     */
    private static File saveScaledJpeg(Bitmap bitmap) {
        try {
            File file = new File(uploadDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            int picSize = 1024;
            while (imgWidth >= picSize && imgHeight >= picSize) {
                imgWidth = imgWidth >> 1;
                imgHeight = imgHeight >> 1;
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, true);
            File outputFile = new File(uploadDir + File.separator + System.currentTimeMillis() + ".jpg");
            BufferedOutputStream bufOs = new BufferedOutputStream(new FileOutputStream(outputFile));
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, bufOs);
            bufOs.flush();
            bufOs.close();
            return outputFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns "" when width or height is 0 or a JSONException occurs. Otherwise it returns the
     * complete JSON.
     */
    private static String buildFaceDetectJson(String uuid, int width, int height, boolean needFlip, boolean isFront, int phoneDirection, int cameraRotation,
                                              long shotTime, FaceDetectResult faceDetectData) {

        //图片的输出尺寸出现0的情况
        if (width == 0 || height == 0) {
            Logger2.i("UploadInfoManager", "getFaceDetectDataJsonString: picWidth=" + width + "&picHeight" + height);
            return "";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // 用户埋点信息
            jsonObject.put("uuid", uuid);
            jsonObject.put("user_id", LoginUserUtils.INSTANCE.getUserId());
            jsonObject.put("device_id", AppLogInfoService.getInstance().getServerDeviceId());
            jsonObject.put("app_version", "5.2.1");

            jsonObject.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
            jsonObject.put("os_version", Build.VERSION.SDK_INT);

            jsonObject.put("shot_time", shotTime);
            jsonObject.put("phone_direction", phoneDirection);
            jsonObject.put("orientation", cameraRotation);

            String filterId = FilterTags.getFilterIdByType(5);
            int strengthLevel = FilterStrengthDictionary.getInstance().get(filterId, 5);

            long timeA = CaptureSettings.getTimeA();
            boolean noSticker = false;

            // noSticker is set when getTimeA returns -413, and sticker_id is then empty. noSticker
            // is passed to putComplexionData and putReshapeData as their needUpload flag, so those
            // values are filled only when it is true.
            if (timeA == -413L) {
                noSticker = true;
            }

            String beautifyWhiteId = FilterTags.getFilterIdByType(3);

            jsonObject.put("sticker_id", noSticker ? "" : String.valueOf(timeA));
            jsonObject.put("filter_id", filterId);

            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // The strength level is divided by 100 and formatted with two decimals, so 75 becomes
            // "0.75". filter_rate is empty when there is no filter id.
            String formatStr = decimalFormat.format(strengthLevel / 100.f);
            jsonObject.put("filter_rate", TextUtils.isEmpty(filterId) ? "" : formatStr);

            jsonObject.put("smooth_id", beautifyWhiteId);

            // 镜像
            jsonObject.put("need_mirror", needFlip);
            jsonObject.put("is_front", isFront);
            jsonObject.put("pic_width", width);
            jsonObject.put("pic_height", height);
            // 组一些参数
            putComplexionData(jsonObject, noSticker);
            putReshapeData(jsonObject, noSticker);
            putFaceData(faceDetectData, jsonObject);
            return jsonObject.toString();
        } catch (JSONException e) {
            Logger2.w("UploadInfoManager", "getFaceDetectDataJsonString: ", e);
        }

        return "";
    }

    /**
     * Reads faceCount entries, so faceCount must not exceed the length of faceInfos.
     * face_data_array is omitted entirely when faceDetectData or faceInfos is null.
     */
    private static void putFaceData(FaceDetectResult faceDetectData, JSONObject jsonObject) throws org.json.JSONException {
        // 组装人脸参数列表
        if (faceDetectData != null && faceDetectData.faces != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < faceDetectData.faceCount; i++) {
                JSONObject faceJo = new JSONObject();
                PointF[] arr = faceDetectData.faces[i].getPoints();
                // Points are flattened into x,y pairs: 3 points become 6 floats,
                // "x0,y0,x1,y1,x2,y2". Quotes are stripped after the join.
                Float[] arrF = new Float[arr.length * 2];

                if (arr.length > 0) {
                    arrF[0] = arr[0].x;
                    arrF[1] = arr[0].y;

                    for (int h = 1; h < arr.length; h++) {

                        arrF[h * 2] = arr[h].x;
                        arrF[h * 2 + 1] = arr[h].y;
                    }
                }

                String face_points = ArrayStringUtils.join(arrF, ",");
                face_points = face_points.replaceAll("\"", "");
                Rect rect = faceDetectData.faces[i].getRect();

                String face_rect = rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;

                faceJo.put("face_id", faceDetectData.faces[i].getFaceId());
                faceJo.put("face_direction", faceDetectData.faces[i].getFaceDirection());
                faceJo.put("roll", faceDetectData.faces[i].getRoll());
                faceJo.put("yaw", faceDetectData.faces[i].getYaw());
                faceJo.put("pitch", faceDetectData.faces[i].getPitch());
                faceJo.put("rect", face_rect);
                faceJo.put("face_points", face_points);

                // face_attr is empty when faceAttributes is missing or shorter than the current
                // face index.
                if (faceDetectData.faceAttributes != null && faceDetectData.faceAttributes.length > i) {
                    faceJo.put("face_attr", ArrayStringUtils.stringify(faceDetectData.faceAttributes[i].items));

                } else {
                    faceJo.put("face_attr", "");
                }
                array.put(faceJo);
                Logger2.i("UploadInfoManager", "setFaceDataArray: " + faceJo);
            }
            jsonObject.put("face_data_array", array);
        }
    }

    /**
     * 美型字段填充
     */
    private static void putReshapeData(JSONObject ret, boolean needUpload) throws org.json.JSONException {
        // id is always written. The rate fields are written only when params is non-null, but
        // their values are read from faceDecorateParams.
        JSONObject reshape_jo = new JSONObject();

        FilterConfig params = FilterDataManager.getInstance().getCurrentFilterParams();
        FaceDecorateInfo faceDecorateParams = FilterDataManager.getInstance().getFaceDecorateParams();
        reshape_jo.put("id", FilterTags.getFilterIdByType(4));//分类标识 string

        if (params != null) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Each level is divided by 100 with two decimals, so 30 becomes "0.30". The value is
            // empty when the flag is false.
            reshape_jo.put("eye_rate", needUpload ? decimalFormat.format(faceDecorateParams.getEyeLevel() / 100.f) : "");
            reshape_jo.put("nose_rate", needUpload ? decimalFormat.format(faceDecorateParams.getNoseLevel() / 100.f) : "");
            reshape_jo.put("face_rate", needUpload ? decimalFormat.format(faceDecorateParams.getFaceLevel() / 100.f) : "");
            reshape_jo.put("jaw_rate", needUpload ? decimalFormat.format(faceDecorateParams.getJawLevel() / 100.f) : "");
            reshape_jo.put("forehead_rate", needUpload ? decimalFormat.format(faceDecorateParams.getForHeadLevel() / 100.f) : "");
            reshape_jo.put("canthus_rate", needUpload ? decimalFormat.format(faceDecorateParams.getCanthusLevel() / 100.f) : "");
            reshape_jo.put("cutface_rate", needUpload ? decimalFormat.format(faceDecorateParams.getCutFaceLevel() / 100.f) : "");
            reshape_jo.put("entirety_rate", needUpload ? decimalFormat.format(faceDecorateParams.getBaseLevel() / 100.f) : "");
            reshape_jo.put("reshape_cheekbone_rate", needUpload ? decimalFormat.format(faceDecorateParams.getCheekBoneLevel() / 100.f) : "");
            reshape_jo.put("reshape_jawbone_rate", needUpload ? decimalFormat.format(faceDecorateParams.getMandibleLevel() / 100.f) : "");
            reshape_jo.put("reshape_enhancenose_rate", needUpload ? decimalFormat.format(faceDecorateParams.getSlenderNoseLevel() / 100.f) : "");
            reshape_jo.put("reshape_mouth_rate", needUpload ? decimalFormat.format(faceDecorateParams.getMouthLevel() / 100.f) : "");
            reshape_jo.put("reshape_smile_rate", needUpload ? decimalFormat.format(faceDecorateParams.getSmileOnLipsLevel() / 100.f) : "");

            String uuid = KVSysConfigStorage.getInstance().getString("sys_decorate_face_uuid", "");
            String from = KVSysConfigStorage.getInstance().getString("sys_decorate_face_uuid_from", "");
            reshape_jo.put("custom_id", !needUpload ? "" : uuid);
            reshape_jo.put("enter_from", !needUpload ? "" : from);
        }
        ret.put("reshape", reshape_jo);
    }

    /**
     * 美妆字段填充
     */
    private static void putComplexionData(JSONObject ret, boolean needUpload) throws org.json.JSONException {
        // A category is written only when a filter id is set for its type. The same type number is
        // used as the strength lookup key.
        JSONObject complexion_jo = new JSONObject();
        // 口红
        String lipId = FilterTags.getFilterIdByType(6);
        // 腮红
        String blushId = FilterTags.getFilterIdByType(7);
        // 眉毛
        String eyeBrowId = FilterTags.getFilterIdByType(8);
        // 脸部
        String facialId = FilterTags.getFilterIdByType(9);
        // 眼影
        String eyeShadowId = FilterTags.getFilterIdByType(10);
        // 眼线
        String eyeLiner = FilterTags.getFilterIdByType(11);
        // 染发
        String hairId = FilterTags.getFilterIdByType(12);
        // 瞳孔
        String pupilId = FilterTags.getFilterIdByType(19);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (!TextUtils.isEmpty(lipId)) {
            int lipStrengthLevel = FilterStrengthDictionary.getInstance().get(lipId, 6);
            String formatStr = decimalFormat.format(lipStrengthLevel / 100.f);
            // Non-empty ids must be numeric strings. Otherwise Long.valueOf throws
            // NumberFormatException, which is not a JSONException.
            boolean isMakeUp = EffectUtils.isMakeupId(Long.valueOf(lipId));
            complexion_jo.put("lipstick", needUpload ? lipId : "");
            // Makeup ids get an empty rate whatever the flag. Other ids get a rate only when the
            // flag is true.
            complexion_jo.put("lipstick_rate", isMakeUp ? "" : needUpload ? formatStr : "");
        }

        if (!TextUtils.isEmpty(blushId)) {
            int blush = FilterStrengthDictionary.getInstance().get(blushId, 7);
            String formatStr = decimalFormat.format(blush / 100.f);
            boolean isMakeUp = EffectUtils.isMakeupId(Long.valueOf(blushId));
            complexion_jo.put("blusher", !needUpload ? "" : blushId);
            complexion_jo.put("blusher_rate", isMakeUp ? "" : needUpload ? formatStr : "");
        }

        if (!TextUtils.isEmpty(eyeBrowId)) {
            int blush = FilterStrengthDictionary.getInstance().get(eyeBrowId, 8);
            String formatStr = decimalFormat.format(blush / 100.f);
            boolean isMakeUp = EffectUtils.isMakeupId(Long.valueOf(eyeBrowId));
            complexion_jo.put("eyebrow", !needUpload ? "" : eyeBrowId);
            complexion_jo.put("eyebrow_rate", isMakeUp ? "" : needUpload ? formatStr : "");
        }

        if (!TextUtils.isEmpty(facialId)) {
            int blush = FilterStrengthDictionary.getInstance().get(facialId, 9);
            String formatStr = decimalFormat.format(blush / 100.f);
            boolean isMakeUp = EffectUtils.isMakeupId(Long.valueOf(facialId));
            complexion_jo.put("facial", needUpload ? facialId : "");
            complexion_jo.put("facial_rate", isMakeUp ? "" : needUpload ? formatStr : "");
        }

        if (!TextUtils.isEmpty(eyeShadowId)) {
            int blush = FilterStrengthDictionary.getInstance().get(eyeShadowId, 10);
            String formatStr = decimalFormat.format(blush / 100.f);
            boolean isMakeUp = EffectUtils.isMakeupId(Long.valueOf(eyeShadowId));
            complexion_jo.put("eye_shadow", !needUpload ? "" : eyeShadowId);
            complexion_jo.put("eye_shadow_rate", isMakeUp ? "" : needUpload ? formatStr : "");
        }

        if (!TextUtils.isEmpty(eyeLiner)) {
            int blush = FilterStrengthDictionary.getInstance().get(eyeLiner, 11);
            String formatStr = decimalFormat.format(blush / 100.f);
            boolean isMakeUp = EffectUtils.isMakeupId(Long.valueOf(eyeLiner));
            complexion_jo.put("eye_line", !needUpload ? "" : eyeLiner);
            complexion_jo.put("eye_line_rate", isMakeUp ? "" : needUpload ? formatStr : "");
        }

        if (!TextUtils.isEmpty(hairId)) {
            int blush = FilterStrengthDictionary.getInstance().get(hairId, 12);
            String formatStr = decimalFormat.format(blush / 100.f);
            boolean isMakeUp = EffectUtils.isMakeupId(Long.valueOf(hairId));
            complexion_jo.put("hair_dye", !needUpload ? "" : hairId);
            complexion_jo.put("hair_dye_rate", isMakeUp ? "" : needUpload ? formatStr : "");
        }

        if (!TextUtils.isEmpty(pupilId)) {
            int blush = FilterStrengthDictionary.getInstance().get(pupilId, 19);
            String formatStr = decimalFormat.format(blush / 100.f);
            boolean isMakeUp = EffectUtils.isMakeupId(Long.valueOf(pupilId));
            complexion_jo.put("pupil", !needUpload ? "" : pupilId);
            complexion_jo.put("pupil_rate", isMakeUp ? "" : needUpload ? formatStr : "");
        }
        ret.put("complexion", complexion_jo);
    }
}
