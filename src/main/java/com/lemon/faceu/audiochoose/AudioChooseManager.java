/*
 * Drives an audio picker: it shows or hides a ChooseAudioFragment in a container and plays a
 * looping preview of the current selection while the picker is hidden. Selections from the
 * fragment update selectedId, selectedPath and selectedName, restart the preview and are passed to
 * the outer ChooserListener. Showing the picker releases the preview, and hiding it through back
 * or the menu plays the selection again. The MediaPlayer and the asset descriptor it reads share
 * one lifetime, so releasePlayer closes both. The host forwards onPause, onResume, onDestroy and
 * back presses.
 */
package com.lemon.faceu.audiochoose;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.sdk.audio.AudioMediaPlayer;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.IOException;

public class AudioChooseManager implements ChooserListener,
        ChooseAudioFragment.OnMenuClickListener, ChooseAudioFragment.OnBackClickListener {
    public interface VisibilityListener {
        public void onVisibilityChanged(boolean isVisible);
    }

    private FragmentManager mFragmentManager;
    private ChooseAudioFragment chooseFragment;
    private int containerId;
    private ChooserListener listener;
    private int selectedId;
    private String selectedName;
    private VisibilityListener visibilityListener;

    private AssetFileDescriptor assetFd;
    private String selectedPath;
    private MediaPlayer mMediaPlayer;

    public AudioChooseManager(FragmentManager fragmentManager, int containerId,
                              VisibilityListener listener1, ChooserListener listener){
        mFragmentManager = fragmentManager;
        this.containerId = containerId;
        this.listener = listener;
        visibilityListener = listener1;
        bindFragmentCallbacks();
    }

    public void onPause(){
        releasePlayer();
    }

    public void onResume(){
        // showChooseFragment released the preview, so it restarts only when the picker is absent
        // or hidden.
        if(chooseFragment==null || !chooseFragment.isShow()) {
            playSelected();
        }
    }

    public void onDestroy(){
        releasePlayer();
    }

    public void restoreState(Bundle saveInstanceState){

    }

    /**
     * Returns true when the back press was used to close the picker, and false so the host can
     * handle it some other way.
     */
    public boolean handleBackPressed(){
        if(chooseFragment != null && chooseFragment.isShow()){
            hideChooseFragment();
            playSelected();
            // The picker's page audio is stopped after the hide so it does not overlap the
            // restored preview.
            chooseFragment.stopAllPageAudio();
            return true;
        }
        return false;
    }

    public String getSelectedName(){
        return selectedName;
    }

    @Override
    public void onAudioSelected(int audioId, String audioPath, String audioName) {
        selectedId = audioId;
        selectedPath = audioPath;
        selectedName = audioName;
        playSelected();
        if(listener != null){
            listener.onAudioSelected(audioId, audioPath, audioName);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onMenuClicked() {
        if(listener != null){
            listener.onCancel();
        }
        if(chooseFragment != null){
            hideChooseFragment();
            playSelected();
        }
    }

    @Override
    public void onBackClicked() {
        if(chooseFragment != null){
            handleBackPressed();
        }
    }

    private void hideChooseFragment(){
        if(chooseFragment != null){
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.hide(chooseFragment);
            fragmentTransaction.commit();
            chooseFragment.setIsShow(false);
            if(visibilityListener != null){
                visibilityListener.onVisibilityChanged(false);
            }
        }
    }

    public void showChooseFragment(){
        // No transaction is begun once the fragment manager is destroyed, so late calls do
        // nothing.
        if(mFragmentManager.isDestroyed()){
            return;
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // The fragment is created and placed in the container only on the first show, with
        // callbacks bound right away; later shows unhide the same instance.
        if(chooseFragment == null){
            chooseFragment = new ChooseAudioFragment();
            fragmentTransaction.replace(containerId, chooseFragment);
            bindFragmentCallbacks();
        }else {
            fragmentTransaction.show(chooseFragment);
        }
        fragmentTransaction.commit();
        // The preview stops while the picker is up, and the fragment gets the current id and path
        // so it can mark the selection.
        releasePlayer();
        chooseFragment.setSelectedAudio(selectedId, selectedPath);
        chooseFragment.setIsShow(true);
        if(visibilityListener != null){
            visibilityListener.onVisibilityChanged(true);
        }
        ReportManager.getInstance().reportEvent("show_select_bgm_page", StatsPltf.TOUTIAO);
    }

    private void bindFragmentCallbacks(){
        if(chooseFragment != null) {
            chooseFragment.setSelectListener(this);
            chooseFragment.setMenuCallback(this);
            chooseFragment.setBackCallback(this);
        }
    }

    /**
     * A second call does nothing more: the player is nulled after release, and the descriptor is
     * closed even when there is no player.
     */
    public void releasePlayer(){
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            Logger2.d("AudioChooseManager", "release MediaPlayer");
        }
        closeAssetFd();
    }

    private void closeAssetFd(){
        if(assetFd != null){
            try {
                assetFd.close();
            } catch (IOException e) {
                Logger2.e("AudioChooseManager", "close audio descriptor", e);
            }
            assetFd = null;
        }
    }

    public void playSelected(){
        // An empty or null path means nothing is selected, which stops any preview instead of
        // preparing one.
        if(TextUtils.isEmpty(selectedPath)){
            releasePlayer();
        }else {
            preparePlayer(selectedPath);
        }
    }

    private void preparePlayer(String filePath){
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        // One player object is reused: it is created on first use, and otherwise reset to idle so
        // a new source can be set.
        if(mMediaPlayer == null){
            mMediaPlayer = new AudioMediaPlayer(null);
        }else {
            mMediaPlayer.reset();
            // After reset the player no longer reads the previous asset descriptor.
            closeAssetFd();
        }
        startPlayback(filePath);
    }

    private void startPlayback(String filePath){
        try {
            if(filePath.startsWith("assets://")){
                assetFd = AppSettings.getInstance().getContext().getAssets().openFd(
                        filePath.substring("assets://".length())
                );
                // A negative declared length means the size is unknown, so the whole descriptor is
                // used; otherwise only the asset's offset and length inside it are read.
                if(assetFd.getDeclaredLength() < 0){
                    mMediaPlayer.setDataSource(assetFd.getFileDescriptor());
                }else {
                    mMediaPlayer.setDataSource(assetFd.getFileDescriptor(),
                            assetFd.getStartOffset(), assetFd.getDeclaredLength());
                }
            }else {
                mMediaPlayer.setDataSource(filePath);
            }

            mMediaPlayer.setOnPreparedListener(new PreparedListener(filePath));
            mMediaPlayer.setLooping(true);
            // Playback begins only in PreparedListener once the asynchronous prepare completes,
            // and it loops until released.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger2.e("AudioChooseManager", "setDataSource onPreviewAudioFailed!", e);
        }
    }

    /**
     * The registry holds a single listener, so registering replaces the one set before.
     */
    public void registerSelectListener(AudioSelectListener listener){
        AudioChooseRegistry.getInstance().setListener(listener);
    }

    public void unregisterSelectListener(AudioSelectListener listener){
        AudioChooseRegistry.getInstance().clearListener(listener);
    }

    /**
     * Ties each asynchronous prepare to the path it was started for, so a late completion can tell
     * whether the selection has changed since.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener{
        String expectedPath;

        public PreparedListener(String expectedPath){
            this.expectedPath = expectedPath;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // only play if the prepared audio is still the selected one
            if(!expectedPath.equals(selectedPath)){
                mp.stop();
                mp.release();
            }else {
                mp.start();
            }
        }
    }
}
