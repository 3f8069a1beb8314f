package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;

import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

/**
 * IDownloadProxy: Define the downloader to respond to the UI operation interface
 */
public interface IDownloadProxy {

    boolean isDownloading(int id);

    /**
     * Paired with removeTaskMainListener, which detaches the listener by the same task id.
     */
    void setMainThreadListener(int id, IDownloadListener listener);

    void pause(int id);

    void pauseAll();

    void restart(int id);

    int getStatus(int id);

    boolean canResume(int id);

    /**
     * 通过id返回当前下载进度值(byte)
     */
    long getCurBytes(int id);

    /**
     * 恢复指定id的下载任务
     *
     * @param id
     */
    void resume(int id);

    /**
     * 清理掉当前正在下载或者失败的任务
     *
     * @param id
     */
    void cancel(int id);

    /**
     * 把当前下载失败的任务都恢复继续下载
     */
    void restartAllFailedDownloadTasks(List<String> list);

    /**
     * 通过id获得DownloadInfo
     *
     * @param id
     */
    DownloadInfo getDownloadInfo(int id);

    /**
     * 通过指定的url和保存路径获得DownloadInfo
     *
     * @param url
     * @param savePath
     */
    DownloadInfo getDownloadInfo(String url, String savePath);

    /**
     * 通过约定的参数生成id
     *
     * @param url
     * @param savePath
     */
    int getDownloadId(String url, String savePath);

    /**
     * 下载成功但文件不存在
     */
    boolean isDownloadSuccessAndFileNotExist(DownloadInfo downloadInfo);

    void forceDownloadIngoreRecommandSize(int id);

    /**
     * These three queries return succeeded, uncompleted or failed tasks respectively, each
     * filtered by the given mime type.
     */
    List<DownloadInfo> getSuccessedDownloadInfosWithMimeType(String mimeType);

    List<DownloadInfo> getUnCompletedDownloadInfosWithMimeType(String mimeType);

    List<DownloadInfo> getFailedDownloadInfosWithMimeType(String mimeType);

    void removeTaskMainListener(int id);

    boolean isHttpServiceInit();

    /*
    * 指定任务开启前台服务
    * @param notification
    * */
    void startForeground(int id, Notification notification);

    /**
     * Takes no task id, unlike startForeground; the flag says whether the notification goes away
     * along with the foreground state.
     */
    void stopForeground(boolean removeNotification);

    /**
     * 清理和url地址+filepath下载相关的数据
     *
     * @param id DownloadUtils.getDownloadId(url, filepath)
     */
    void clearDownloadData(int id);

}
