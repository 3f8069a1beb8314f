/*
 * Declares the contract for a camera effect renderer: a lifecycle of init, pause, resume and
 * release, device and camera setup, effect choices (filters, stickers, face beauty, reshape,
 * music), per-frame texture processing and still-image capture. RenderManager implements it by
 * passing each call to a native engine handle. Every boolean result reports whether the underlying
 * call succeeded.
 */
package com.bytedance.effectsdk.render;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IRenderInterface
{
    /**
     * Takes the license and model paths the engine is set up from, a mode int and a listener for
     * the create result; the implementation returns false if any of the first three strings is
     * empty.
     */
    public boolean init(@NonNull Context context,
                        @NonNull String licenseBag,
                        @NonNull String resourcesFolder, @NonNull String cameraModelPath,
                        @NonNull String effectFolder, @Nullable String cachdedFolder,
                        int model,
                        RenderManager.SensetimeCreateListener callback);
    public void release();
    public boolean setCameraPosition(@NonNull RenderManager.CameraPosition position);
    public boolean setDeviceRotation(float[] rotation);
    public boolean setMaxMemCache(int multiples);

    public void setFaceDetectModel(int model);
    public boolean setFilter(@NonNull String fitler, float intensity);
    public boolean switchFilter(@NonNull String oldFilter,@NonNull String newFilter,float intensity);
    public boolean switchSticker(@NonNull String folderPath);

    public boolean setFaceBeauty(@NonNull String constant, float intensity, float face);

    public boolean setReshape(@NonNull String reshapeType);

    public boolean setReshape(@NonNull String reshapeType, float intensity, float whole);

    public boolean setReshapeParameter(@NonNull float[] parameter);

    public boolean setMusicEffect(@NonNull String musicEffectFolderPath);

    public boolean onPause();

    public boolean onResume();

    public boolean updateMusicEffectTempo(float timeDelta);

    /**
     * Renders one frame from the given texture; the size and rotation are sent again with each
     * call.
     */
    public boolean process(int textureID, int pixFormat, int width, int height, @NonNull RenderManager.Rotation rotation);

    public boolean takePicture(@NonNull String localjpegPath, int format,
                               @NonNull RenderManager.Rotation rotation,
                               @NonNull byte[] imageData, int width, int height);
}
