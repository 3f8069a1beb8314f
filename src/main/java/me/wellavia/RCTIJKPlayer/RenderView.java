/*
 * Contract for a video rendering surface. Callers push video geometry into it (size, sample aspect
 * ratio as numerator and denominator, rotation and aspect mode) and register RenderCallbacks to
 * hear when its surface is created, changed or destroyed. Each callback receives a RenderHolder,
 * through which an IMediaPlayer is attached to that surface. getView supplies the Android View to
 * place in a layout.
 */
package me.wellavia.RCTIJKPlayer;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface RenderView {
    void setAspectRatio(int aspectRatio);

    void setVideoRotation(int degrees);

    void setVideoSize(int videoWidth, int videoHeight);

    void setSampleAspectRatio(int videoSarNum, int videoSarDen);

    void addRenderCallback(@NonNull final RenderCallback callback);

    void removeRenderCallback(@NonNull final RenderCallback callback);

    interface RenderCallback {
        void onSurfaceCreated(@NonNull RenderHolder surfaceHolder, int width, int height);

        void onSurfaceChanged(@NonNull RenderHolder surfaceHolder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull RenderHolder surfaceHolder);
    }

    interface RenderHolder {
        void attachMediaPlayer(IMediaPlayer mediaPlayer);

        @NonNull RenderView getRenderView();
    }

    View getView();

    boolean isValid();
}
