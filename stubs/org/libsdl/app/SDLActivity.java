/* Stand-in for SDL2's Java side (org.libsdl.app.SDLActivity, a host framework that is not served)
 * with the media library's player calls the editor makes. The native player and the synthesis
 * engine are not rebuilt: addVideoView gives the subclass a surface and, once it exists, asks it to
 * start playing (OnPlayMovieVideo); startPlayThread keeps the recording and output paths;
 * nativeSynthetise writes the recording as the output video (filters, masks and the overlay are
 * the engine's) and reports through OnSynthetiseFinished. */
package org.libsdl.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SDLActivity extends FragmentActivity {

    private static SDLActivity current;

    private String videoPath;
    private String outputPath;

    public static Context getContext() {
        return current;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /** The subclass places the player's surface. */
    protected void setSurfaceView(SurfaceView surfaceView) {
    }

    protected void addVideoView() {
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                OnPlayMovieVideo();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        setSurfaceView(surfaceView);
    }

    /** Called when the player's surface exists. */
    public void OnPlayMovieVideo() {
    }

    public void startPlayThread(String dirPath, String videoPath, String reversePath, String audioPath, int audioStart,
                                String outputVideoPath, int rotation, int cameraFacing, String faceRecordPath,
                                String maskPath, String maskVertPath, boolean reverse, String colorMapPath,
                                String[] filterPaths, boolean hardwareEncode) {
        this.videoPath = videoPath;
        this.outputPath = outputVideoPath;
    }

    /** Filters are drawn by the engine. */
    public void switchFilter(int position) {
    }

    public void nativeSynthetise(String musicPath, String overlayPath) {
        boolean done = false;
        if (videoPath != null && outputPath != null) {
            try (InputStream in = new FileInputStream(videoPath); OutputStream out = new FileOutputStream(outputPath)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                done = true;
            } catch (IOException e) {
                new File(outputPath).delete();
            }
        }
        OnSynthetiseFinished(done);
    }

    public void OnSynthetiseFinished(boolean isSuccess) {
    }
}
