/*
 * Lets the user send the app's logs through the target app. When content is ready it first checks
 * that the target package can receive text/plain shares, and if not it shows a prompt dialog.
 * Otherwise it shows a progress view, zips the logs on an IO thread through LogZipper, and back on
 * the main thread either opens the share chooser or hides the progress view and shows a failure
 * dialog. Both dialogs and the share activity close this activity when they return, matched by
 * request codes 1, 2 and 10.
 */
package com.lemon.faceu.setting.log;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.setting.R;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.view.FragmentSpec;
import com.lemon.faceu.common.util.StorageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LogSharerActivity extends BaseFuActivity {
    /**
     * Directory that receives the generated archive; buildZipPath appends the file name.
     */
    static final String LOG_DIR = Constants.volatileCacheDir;

    /**
     * Set by initData before anything else in onContentReady; while it is false the zip never
     * starts.
     */
    boolean hasQqInstalled = false;

    ViewGroup zippingView;
    TextView stateText;

    /**
     * Path of the archive being written; compressDoneConsumer reads it after the zip finishes, so
     * it must be set before subscribing.
     */
    String zipPath;

    /**
     * Kept so onDestroy can dispose the subscription; it stays null when the activity stopped
     * early because the target package was missing.
     */
    Disposable compressDisposable;

    /**
     * Receives the zip result on the main thread; true means the archive at zipPath was written
     * and can be shared.
     */
    Consumer<Boolean> compressDoneConsumer = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean aBoolean) throws Exception {
            handleResult(aBoolean);
        }

        public void handleResult(Boolean bSuccess) {
            if (bSuccess) {
                Intent intent = LogShareHelper.createQqLogShareIntent(zipPath);
                // onActivityResult and onFragmentFinish compare against request code 10 to close
                // the activity once sharing returns.
                startActivityForResult(intent, 10);
            } else {
                onCompressFailed();
            }
        }
    };

    /**
     * Any exception thrown while listing, flushing or zipping arrives here and is handled the same
     * way as a false result.
     */
    Consumer<Throwable> compressErrorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            handleError(throwable);
        }

        public void handleError(Throwable throwable) {
            onCompressFailed();
        }
    };

    /**
     * Reports the click event to both stats platforms before launching; the extras bundle is
     * empty.
     */
    public static void start(final Activity ctx) {
        ReportManager.getInstance().reportEvent("click_send_log", StatsPltf.TOUTIAO, StatsPltf.UM);
        Intent intent = new Intent();
        intent.setClass(ctx, LogSharerActivity.class);
        intent.putExtras(new Bundle());
        ctx.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_log_sharer;
    }

    @Override
    protected void onContentReady(FrameLayout parent, Bundle savedInstanceState) {
        // Order matters: initData must run before the check, and zippingView and stateText must be
        // found before setZippingVisible and setText use them.
        initData();
        if (!hasQqInstalled) {
            showQqNotInstalledDialog();
            // Returning here leaves zippingView null, so nothing on this path may call
            // setZippingVisible.
            return;
        }

        zippingView = (ViewGroup) parent.findViewById(R.id.vg_log_zipping);
        setZippingVisible(true);

        stateText = (TextView) parent.findViewById(R.id.txt_logs_send_state);

        zipPath = buildZipPath();
        LogZipper zipper = new LogZipper(zipPath);

        stateText.setText(getString(R.string.compress_log));
        // compressLogs runs on the IO scheduler; observeOn moves both consumers to the main thread
        // so they can touch views and start activities.
        compressDisposable = zipper.compressLogs().observeOn(AndroidSchedulers.mainThread()).subscribe(compressDoneConsumer, compressErrorConsumer);
    }

    @Override
    protected void onDestroy() {
        if (compressDisposable != null) {
            // Disposing stops delivery to the consumers, so neither can start the chooser or show
            // a dialog after the activity is destroyed.
            compressDisposable.dispose();
        }
        super.onDestroy();
    }

    void setZippingVisible(boolean bShow) {
        zippingView.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    void onCompressFailed() {
        setZippingVisible(false);
        showCompressFailedDialog();
    }

    void initData() {
        hasQqInstalled = LogShareHelper.isQqInstalled();
    }

    String buildZipPath() {
        // Produces LOG_DIR + "/flog_" + a generated name + ".zip"; whether two calls give distinct
        // names depends on StorageUtil.generateFileName.
        return LOG_DIR + "/flog_" + StorageUtil.generateFileName() + ".zip";
    }

    void showQqNotInstalledDialog() {
        // This request code is repeated as a local constant in onFragmentFinish; the two values
        // must stay equal.
        final int NO_QQ = 1;
        FragmentSpec fragmentSpec = new FragmentSpec();
        fragmentSpec.setContent("请先安装QQ");
        fragmentSpec.setPositiveText(getString(R.string.str_ok));
        startFragmentFromView(NO_QQ, fragmentSpec);
    }

    void showCompressFailedDialog() {
        final int COMPRESS_ERR = 2;
        FragmentSpec fragmentSpec = new FragmentSpec();
        fragmentSpec.setContent("压缩日志失败，请稍后再试");
        fragmentSpec.setPositiveText(getString(R.string.str_ok));
        startFragmentFromView(COMPRESS_ERR, fragmentSpec);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's return closes the activity. The result code is ignored, so cancelling
        // the share also finishes.
        final int REQUEST_SHARE_QQ = 10;
        if (requestCode == REQUEST_SHARE_QQ) {
            finish();
        }
    }

    @Override
    public void onFragmentFinish(int viewReqCode, int fragmentReqCode, Bundle resultBundle, Bundle privateBundle) {
        super.onFragmentFinish(viewReqCode, fragmentReqCode, resultBundle, privateBundle);
        final int NO_QQ = 1;
        final int COMPRESS_ERR = 2;
        final int REQUEST_SHARE_QQ = 10;
        // Any of the three known codes closes the activity; other codes get only the base class
        // handling.
        if (viewReqCode == NO_QQ || viewReqCode == COMPRESS_ERR || viewReqCode == REQUEST_SHARE_QQ) {
            finish();
        }
    }
}
