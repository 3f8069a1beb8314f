/*
 * Runs the decorate screen for a recorded video. It plays the clip in a child VideoFragment, lets
 * the user mute it or pick music, and saves or shares the result with any text or drawing overlay.
 * Most save flows build an output path and go through startSaveTo. That method either composes the
 * clip with VideoComposer, adding the overlay, music, mute flag and watermark flag, or copies the
 * source file unchanged. Results come back through SaveCallback and may arrive off the UI thread,
 * so view updates are posted to mUiHandler. Shared fields such as musicPath, mIsSilent,
 * savedFilePath, hasPendingResult and saveDuration link the music controls, the save flows and the
 * report events.
 */
package com.lemon.faceu.business.decorate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lemon.faceu.audiochoose.AudioChooseManager;
import com.lemon.faceu.audiochoose.AudioSelectListener;
import com.lemon.faceu.audiochoose.ChooserListener;
import com.lemon.faceu.business.effect.shareguide.ShareGuideCallback;
import com.lemon.faceu.business.effect.shareguide.ShareGuideReporter;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.media.MediaCodecUtils;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.contants.VolatileCacheNames;
import com.lemon.faceu.core.VideoComposer;
import com.lemon.faceu.core.av.widget.VideoFragment;
import com.lemon.faceu.core.camera.CameraFilterBase;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.debug.EmptyDebugListener;
import com.lemon.faceu.decorate.data.FaceuPublisherData;
import com.lemon.faceu.decorate.report.DecoratePageReportUtils;
import com.lemon.faceu.decorate.report.MusicReportUtils;
import com.lemon.faceu.decorate.report.ReportHelper;
import com.lemon.faceu.decorate.view.VideoCompileLayout;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.editor.panel.music.ChooseMusicPanel;
import com.lemon.faceu.editor.panel.music.MusicControlLayout;
import com.lemon.faceu.editor.panel.music.RecommendMusicHelper;
import com.lemon.faceu.followingshot.FsReportManager;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lemon.faceu.plugin.camera.datareport.FaceuPublishReportService;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.share.ShareStats;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.download.DownloadListener2;
import com.lm.components.download.DownloadManager2;
import com.lm.components.download.DownloadRequest;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.BitmapUtils;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.ConnectionUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.NotchUtil;
import com.lm.components.utils.StringUtils2;
import com.lm.components.utils.ToastUtils;
import com.lm.share.ShareConfig;
import com.lm.share.ShareHelper;
import com.lm.share.ShareHolder;
import com.lm.share.ShareManager;
import com.lm.share.ShareParams;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ChooseShareLayout;
import com.lm.share.view.WeixinShareFragment;
import com.lm.share.view.SharePlatformLayout;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class DecorateVideoFragment extends FragmentDecorateBase implements VideoFragment.PlaybackCallback, MusicControlLayout.MusicControlListener {
   /**
    * Path of the source clip, taken from the "video_path" argument or saved state. It feeds the
    * player, the frame probe in setUpContentRatio, every save and the share info.
    */
   String videoPath = "";
   VideoFragment videoPlayerFragment;
   /**
    * Restored from "is_Gif" in onCreate and written back in onSaveInstanceState under the same
    * key.
    */
   boolean mIsGif;
   private VideoCompileLayout compileLayout;
   MovieRecorder movieSource = null;
   /**
    * Holds the running VideoComposer so doFinish can stop it. Every save result, success or
    * failure, sets it back to null.
    */
   VideoComposer videoSaver = null;
   /**
    * True when the original sound is muted. Only setMute changes it. It is passed to every compose
    * call, to the share info and to EditData, and it forces the compose path in
    * isDirectSaveNeeded.
    */
   boolean mIsSilent = false;
   /**
    * An empty value means no music was picked. A non-empty value counts as an unsaved change and
    * makes isDirectSaveNeeded choose composing.
    */
   String musicPath = "";
   String musicName = "";
   int mode = 0;
   /**
    * Start time in milliseconds of the current save. It stays -1 until a save begins, and each
    * save flow stamps it before encoding.
    */
   private long saveStartTime = -1L;
   /**
    * Milliseconds the last save took. buildReportJson writes it as save_time and resets it to -1
    * right after, so only the first report after a save carries the measured value.
    */
   private long saveDuration = -1L;
   /**
    * Read from "is_mix_audio" in onCreate, saved again in onSaveInstanceState, and handed to the
    * music panel when it is bound.
    */
   private boolean mixAudio = false;
   /**
    * Chooses the compose path (true) or a plain file copy (false) in saveVideoWithMode. onPreSave
    * and onSaveAndSendGranted recompute it before each save and read it again in their completion
    * handlers to decide how to publish.
    */
   private boolean directSave = true;
   /**
    * Inflated once by showChooseMusicPanel; after that musicPanel is non-null and this stub is not
    * used again.
    */
   private ViewStub musicPanelStub = null;
   private ChooseMusicPanel musicPanel = null;
   private MusicControlLayout musicControlLayout;
   private View rootView2;
   private String musicId = null;
   private String savedVideoPath = null;
   /**
    * Path of the last file the pre-save flows produced. While it is set and an editor exists,
    * those flows publish it again instead of saving anew. resetSaveButton and every pre-save
    * failure clear it.
    */
   private String savedFilePath;
   /**
    * Kept so onKeyDown can close the friend-circle option dialog when Back is pressed.
    */
   private WeixinShareFragment shareDialog;
   /**
    * Passed to the composer, combined with sceneFlag, as the last compose argument. It is restored
    * from "is_watermark_already_add" and sent with the share info.
    */
   boolean watermarkAdded;
   /**
    * Publish step created after a pre-save succeeds. On the compose path showSaveProgress posts it
    * 1500 ms after the finish animation; on the copy path it runs at once.
    */
   private SaveVideoTask pendingSaveTask;
   /**
    * True from the start of a save until its callback reports back.
    */
   boolean hasPendingResult;
   /**
    * Callback for startSave and for the automatic save in showGuideOverlay. It may be called off
    * the UI thread. Flag resets, the media scan and the music resume run on the calling thread,
    * while view work is posted to mUiHandler.
    */
   SaveCallback saveCallback = new SaveCallback() {
      @Override
      public void onSaveComplete(final String filePath) {
         // Runs first so the report picks up saveDuration, which onSaveSuccess set just before
         // this call; buildReportJson then resets it to -1.
         DecorateVideoFragment.this.reportSaveEvent();
         DecorateVideoFragment.this.autoSaving = false;
         DecorateVideoFragment.this.hasPendingResult = false;
         DecorateVideoFragment.this.videoSaver = null;
         // Marks the video as saved. onSaveInstanceState stores it as "is_video_save" and the
         // share info sends it as the saved flag.
         DecorateVideoFragment.this.saveResetFlag = true;
         DecorateVideoFragment.this.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
               if (DecorateVideoFragment.this.videoPlayerFragment != null && DecorateVideoFragment.this.isVisibleState()) {
                  DecorateVideoFragment.this.videoPlayerFragment.resume();
               }

               if (DecorateVideoFragment.this.getActivity() != null) {
                  DecorateVideoFragment.this.initRecommend();
                  if (DecorateVideoFragment.this.saveBtn != null) {
                     // 0 and 8 are View.VISIBLE and View.GONE. The save result animation plays
                     // after the visibility is settled.
                     DecorateVideoFragment.this.saveBtn.setVisibility(DecorateVideoFragment.this.canShowSave() ? 0 : 8);
                     DecorateVideoFragment.this.finishAfterVolumeSave();
                     DecorateVideoFragment.this.saveBtn.playSaveResult(true);
                  }

                  // An empty path skips the success tip here and the media scan below.
                  if (!TextUtils.isEmpty(filePath)) {
                     DecorateVideoFragment.this.showSaveTip(" ", DecorateVideoFragment.this.getResources().getColor(com.lemon.faceu.facade.R.color.black), 2000L, true);
                  }

               }
            }
         });
         // Registers the new file with the media scanner so gallery apps can list it.
         if (!TextUtils.isEmpty(filePath)) {
            StorageUtil.scanFile(filePath);
         }

         // Resumes whichever music source is active. With VersionConfig.useAudioChooser set that
         // is the audio chooser; otherwise it is the older panel, if it was ever inflated.
         if (DecorateVideoFragment.this.isVisibleState() && (DecorateVideoFragment.this.musicPanel != null || DecorateVideoFragment.this.effectHelper != null)) {
            if (VersionConfig.useAudioChooser) {
               DecorateVideoFragment.this.effectHelper.playSelected();
            } else if (DecorateVideoFragment.this.musicPanel != null) {
               DecorateVideoFragment.this.musicPanel.onResume();
            }
         }

         Logger2.i("FragmentDecorate.Video", "static_saveVideoEnd:" + System.nanoTime() / 1000L);
         // The share guide only appears for short videos when showSaveGuide is false; see
         // tryShowShareGuide.
         DecorateVideoFragment.this.tryShowShareGuide(filePath);
      }

      @Override
      public void onSaveFail() {
         // Failure handling is shared with every other path that hands out this callback.
         DecorateVideoFragment.this.onSaveFailed();
      }
   };
   /**
    * Bridges the audio chooser's download requests to DownloadManager2. It turns that manager's
    * progress, completion and error events into calls on the chooser's own callback.
    */
   private AudioSelectListener musicDownloadListener = new AudioSelectListener() {
      @Override
      public void downloadAudio(String url, String savePath, final com.lemon.faceu.audiochoose.DownloadListener2 callback) {
         DownloadManager2.getInstance().download(DecorateVideoFragment.this.getContext(), url, savePath, new DownloadListener2() {
            @Override
            public void onPercentProgress(DownloadRequest request, int progress) {
               // Progress arrives as a percentage and the chooser expects a fraction: 45 becomes
               // 0.45f.
               double value = progress;
               callback.onProgress((float) (value / 100.0));
            }

            @Override
            public void onComplete(DownloadRequest request) {
               // Reports the request URL together with the absolute path of the written file.
               callback.onSuccess(request.url, request.file.getAbsolutePath());
            }

            @Override
            public void onError(DownloadRequest request, Exception error) {
               callback.onFailure(request.url);
            }
         });
      }
   };
   /**
    * showSaveProgress posts this 1500 ms after a failed pre-save, so the failure text stays
    * visible before the layout hides.
    */
   Runnable hideCompileRunnable = new Runnable() {
      @Override
      public void run() {
         if (DecorateVideoFragment.this.compileLayout != null) {
            DecorateVideoFragment.this.compileLayout.setVisibility(8);
         }

      }
   };
   /**
    * Listener for the older ChooseMusicPanel, which is used when VersionConfig.useAudioChooser is
    * off.
    */
   ChooseMusicPanel.MusicPanelListener musicPanelListener = new ChooseMusicPanel.MusicPanelListener() {
      @Override
      public void onRecommendClick() {
         if (DecorateVideoFragment.this.getContext() == null) {
            return;
         }

         if (ConnectionUtils.isNetworkAvailable(DecorateVideoFragment.this.getContext())) {
            DecorateVideoFragment.this.showCenterTip(DecorateVideoFragment.this.getString(com.lemon.faceu.facade.R.string.str_download_failed_and_retry));
         } else {
            DecorateVideoFragment.this.showCenterTip(DecorateVideoFragment.this.getString(com.lemon.faceu.facade.R.string.str_network_tip_invalid));
         }

      }

      @Override
      public void setMute(boolean mute) {
         DecorateVideoFragment.this.setMute(mute);
      }

      @Override
      public void onHidden() {
         // Restores the controls and the send container that showChooseMusicPanel hid when it
         // opened the panel.
         DecorateVideoFragment.this.setControlsVisible(true);
         if (DecorateVideoFragment.this.guideHelper != null) {
            DecorateVideoFragment.this.guideHelper.setSendContainerVisible(true);
         }

      }

      @Override
      public void onMusicSelected(@NotNull String path, @NotNull String name, long duration) {
         // Only stores the choice. It takes effect on the next save or share, where a non-empty
         // path selects composing.
         DecorateVideoFragment.this.musicPath = path;
         DecorateVideoFragment.this.musicName = name;
      }
   };
   /**
    * Report hooks for the music panel; every event carries the value from getPublisherType.
    */
   ChooseMusicPanel.MusicReportListener musicPanelReporter = new ChooseMusicPanel.MusicReportListener() {
      @Override
      public void onShown() {
         MusicReportUtils.INSTANCE.reportEditMusic(DecorateVideoFragment.this.getPublisherType());
      }

      @Override
      public void onReport(@NotNull String id, @NotNull String name, @NotNull boolean cancelled) {
         // A cancelled pick clears the recorded music in ReportHelper. The click report still gets
         // the id and name, with the action "cancel" instead of "selected".
         ReportHelper.setMusic(cancelled ? "" : id, cancelled ? "" : name);
         MusicReportUtils.INSTANCE.reportClickMusic(id, name, DecorateVideoFragment.this.getPublisherType(), cancelled ? "cancel" : "selected");
      }

      @Override
      public void onMuteChanged(boolean mute) {
         MusicReportUtils.INSTANCE.reportSound(DecorateVideoFragment.this.getPublisherType(), mute);
      }
   };

   @Override
   public void onStart() {
      super.onStart();
      // Recomputed on start and each time the base class toggles its tools, so the watermark view
      // follows the current grid state.
      this.updateMusicButtonVisibility();
   }

   @Override
   protected void setToolsVisible(boolean visible) {
      super.setToolsVisible(visible);
      this.updateMusicButtonVisibility();
   }

   /**
    * Toggles the watermark view. It is visible only in grid mode, gridId 4 with cameraRatio 2,
    * while the watermark setting is on, and gone in every other case.
    */
   private void updateMusicButtonVisibility() {
      boolean gridMode;
      if (4 == gridId && cameraRatio == 2) {
         gridMode = true;
      } else {
         gridMode = false;
      }

      if (gridMode && WaterMarkManager.isWatermarkOn()) {
         this.waterMarkView.setVisibility(View.VISIBLE);
      } else {
         this.waterMarkView.setVisibility(View.GONE);
      }

   }

   @Override
   public void onCreate(Bundle savedState) {
      // Set before super.onCreate so the video media type is already in place while the base class
      // runs its onCreate.
      mediaType = 0;
      super.onCreate(savedState);
      // Saved state takes priority: when it exists, these flags are read only from it and the
      // arguments are not consulted.
      if (savedState != null) {
         // A recreated fragment whose clip file no longer exists asks to finish.
         if (!FileUtils.fileExists(savedState.getString("video_path"))) {
            this.finish();
         }

         recordIntroFrom = savedState.getInt("record_intro_from", 0);
         this.mIsGif = savedState.getBoolean("is_Gif", false);
         this.watermarkAdded = savedState.getBoolean("is_watermark_already_add", false);
         this.mixAudio = savedState.getBoolean("is_mix_audio", false);
      } else if (this.getArguments() != null) {
         this.mIsGif = this.getArguments().getBoolean("is_Gif", false);
         recordIntroFrom = this.getArguments().getInt("record_intro_from", 0);
         this.watermarkAdded = this.getArguments().getBoolean("is_watermark_already_add", false);
         this.mixAudio = this.getArguments().getBoolean("is_mix_audio", false);
      }

      // Starts the report from "original sound on" and no music; setMute and the music report
      // listener change these values later.
      ReportHelper.getVideoReport().isOriginalSound = "1";
      ReportHelper.setMusic("", "");
      // The chooser fills the fl_frag_decorate_music container. While it is shown, the controls
      // hide and playback pauses. When it hides, playback resumes and the decorate bar lays out
      // again.
      this.effectHelper = new AudioChooseManager(this.getChildFragmentManager(), com.lemon.faceu.facade.R.id.fl_frag_decorate_music,
            new AudioChooseManager.VisibilityListener() {
         @Override
         public void onVisibilityChanged(boolean shown) {
            DecorateVideoFragment.this.setControlsVisible(!shown);
            if (DecorateVideoFragment.this.videoPlayerFragment != null) {
               DecorateVideoFragment.this.videoPlayerFragment.setPaused(shown);
               if (shown) {
                  DecorateVideoFragment.this.videoPlayerFragment.pauseVideo();
               } else {
                  DecorateVideoFragment.this.videoPlayerFragment.onResume();
                  if (DecorateVideoFragment.this.decorateBar != null) {
                     DecorateVideoFragment.this.decorateBar.resetLayout();
                  }
               }
            }
         }
      }, new ChooserListener() {
         // A picked audio goes to onShareResult, which stores its path and name as the current
         // music.
         @Override
         public void onAudioSelected(int type, String path, String name) {
            DecorateVideoFragment.this.onShareResult(type, path, name);
         }

         @Override
         public void onCancel() {
         }
      });
      // Chooser state is restored only when the chooser flow is enabled.
      if (savedState != null && VersionConfig.useAudioChooser) {
         this.effectHelper.restoreState(savedState);
      }

      // Paired with unregisterSelectListener in onDestroy; onActivityResult registers it again
      // after request code 19.
      this.effectHelper.registerSelectListener(this.musicDownloadListener);
      // The entry report is built and sent on the named "reportData" handler thread, off the UI
      // thread.
      ThreadHelper.getNamedHandler("reportData").post(new Runnable() {
         @Override
         public void run() {
            JSONObject reportData = DecorateVideoFragment.this.buildReportJson(2);
            FaceuPublishReportService.getInstance().addPostArgs(reportData, "video");
            ReportManager.getInstance().reportEvent("enter_edit_page", reportData, StatsPltf.TOUTIAO);
         }
      });
   }

   @Override
   protected void disableButtons() {
      super.disableButtons();
   }

   @Override
   protected void enableButtons() {
      super.enableButtons();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // 24 and 25 are the volume up and down key codes. While playback is paused they return
      // false, so the event is not handled here.
      if (this.videoPlayerFragment != null && this.videoPlayerFragment.isPaused() && (keyCode == 25 || keyCode == 24)) {
         return false;
      } else if (keyCode != 4 || this.shareDialog == null || !this.shareDialog.isCreated()) {
         return super.onKeyDown(keyCode, event);
      } else {
         this.shareDialog.finish();
         return true;
      }
   }

   @Override
   protected void showGuideOverlay() {
      // No automatic save starts while the "save_video" permission request is open.
      if (PermissionChecker.isRequesting("save_video")) {
         return;
      }

      // Only media types 0 and 2 save automatically, but hasSaveBehavior is set either way.
      if (this.mediaType == 0 || this.mediaType == 2) {
         this.autoSaving = true;
         // Runs 50 ms later on the UI handler. It reuses saveCallback but calls
         // VideoComposer.saveVideo directly, without startSaveTo, disabling buttons or setting
         // hasPendingResult.
         this.mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               Logger2.i("FragmentDecorate.Video", "automatic save video");
               DecorateVideoFragment.this.saveStartTime = System.currentTimeMillis();
               DecorateVideoFragment.this.videoSaver = new VideoComposer();
               DecorateVideoFragment.this.videoSaver.saveVideo(DecorateVideoFragment.this.new AudioInfoCallback(DecorateVideoFragment.this.saveCallback), DecorateVideoFragment.this.buildOutputPath(StorageUtil.getSaveDir(true)), DecorateVideoFragment.this.videoPath, DecorateVideoFragment.this.phoneOrigDegress);
            }
         }, 50L);
      }

      this.hasSaveBehavior = true;
   }

   /**
    * Builds "<dir>/<name>.mp4", where the name comes from the effect id and the current time. A
    * null or empty dir falls back to getSavePath(true), and that directory is created first.
    */
   String buildOutputPath(String dir) {
      String fileName = StorageUtil.generateFileNameWithTime(mEffectId);
      String saveDir = dir;
      if (TextUtils.isEmpty(dir)) {
         saveDir = this.getSavePath(true);
         StringUtils2.makeDirs(saveDir);
      }

      return saveDir + "/" + fileName + ".mp4";
   }

   /**
    * Saved state is read after the arguments, so it wins when both are present. setUpContentRatio
    * runs before the base view is built, so contentRatio is already set when layout uses it.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      Bundle arguments = this.getArguments();
      if (arguments != null) {
         this.videoPath = arguments.getString("video_path");
         this.watermarkAdded = arguments.getBoolean("is_watermark_already_add", false);
      }

      if (savedState != null) {
         this.videoPath = savedState.getString("video_path");
         this.watermarkAdded = savedState.getBoolean("is_watermark_already_add", false);
      }

      this.setUpContentRatio();
      return super.onCreateView(inflater, container, savedState);
   }

   @Override
   public void initContent(View view, Bundle savedState) {
      super.initContent(view, savedState);
      // Only a business sticker adds the effect bar, and not when isFsMode is set.
      EffectInfo info = EffectStorage.getInstance().getEffect(mEffectId);
      if (info != null && info.isBusinessSticker() && !isFsMode) {
         this.initEffectBar(info);
      }

      // Kept for showChooseMusicPanel, which looks up the panel inside this view after inflating
      // its stub.
      this.rootView2 = view;
      this.compileLayout = (VideoCompileLayout) view.findViewById(com.lemon.faceu.libdecorate.R.id.rl_frag_decorate_compile);
      this.musicPanelStub = (ViewStub) view.findViewById(com.lemon.faceu.facade.R.id.vs_choose_music);
      Logger2.d("performance", "start prepareFrames");
      // Music frames are prepared from the clip as soon as the view is ready, before any music is
      // picked.
      this.prepareMusicFrames();
      Logger2.d("performance", "end prepareFrames");
      // A music tap hides the buttons, opens the chooser or panel, reports the action, then clears
      // the red dot, in that order.
      this.toolBarLayout.setMusicClkLsn(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            DecorateVideoFragment.this.hideButtons();
            DecorateVideoFragment.this.onMusicClick();
            DecorateVideoFragment.this.reportAction("music");
            DecorateVideoFragment.this.toolBarLayout.hideMusicRedPoint();
         }
      });
   }

   @Override
   protected void setPanelMode(boolean panelMode) {
      // Panel mode only hides the watermark view outside grid mode. Showing it again is left to
      // updateMusicButtonVisibility.
      boolean gridMode;
      if (4 == gridId && cameraRatio == 2) {
         gridMode = true;
      } else {
         gridMode = false;
      }

      if (!gridMode) {
         this.waterMarkView.setVisibility(View.GONE);
      }

   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // These keys must match the ones onCreate and onCreateView read back.
      outState.putString("video_path", this.videoPath);
      // "is_video_save" carries saveResetFlag, which saveCallback sets once a save completes.
      outState.putBoolean("is_video_save", this.saveResetFlag);
      outState.putBoolean("is_Gif", this.mIsGif);
      outState.putBoolean("is_mix_audio", this.mixAudio);
      super.onSaveInstanceState(outState);
   }

   @Override
   public void initDecorateViews(View view) {
      // The tool bar and, on publish entry, the music control layout both send their music events
      // to this fragment.
      this.toolBarLayout.setMusicControlLsn(this);
      if (this.isFsMode) {
         this.toolBarLayout.hideMusicBtn();
      }

      // musicControlLayout is looked up only on publish entry. Otherwise it stays null, and the
      // methods that touch it do nothing.
      if (this.isPublishEnter) {
         this.musicControlLayout = (MusicControlLayout) view.findViewById(com.lemon.faceu.facade.R.id.rl_music_control);
         this.musicControlLayout.setMusicControlLsn(this);
         this.musicControlLayout.setSoundButtonVisible(true);
         this.musicControlLayout.setVisibility(View.VISIBLE);
      }

      this.adjustMusicControlTop();
   }

   /**
    * Applies only on publish entry. hideButtons, setControlsVisible, showSaveTip and showButtons
    * all route through here.
    */
   public void setMusicControlVisible(boolean visible) {
      if (this.isPublishEnter && this.musicControlLayout != null) {
         this.musicControlLayout.setVisibility(visible ? 0 : 8);
      }
   }

   /**
    * Adds the notch height to the current top margin, so every call moves the layout down again.
    * It is called once, from initDecorateViews.
    */
   private void adjustMusicControlTop() {
      int notchHeight = NotchUtil.getNotchHeight(this.getContext());
      if (notchHeight > 0 && this.musicControlLayout != null) {
         RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.musicControlLayout.getLayoutParams();
         layoutParams.topMargin += notchHeight;
         this.musicControlLayout.setLayoutParams(layoutParams);
      }
   }

   /**
    * Computes contentTop from contentRatio. A ratio of 1 is square, below 1 is taller than wide,
    * above 1 is wider than tall.
    */
   @Override
   void updateButtonStyles() {
      super.updateButtonStyles();
      // Uses the window height while attached to an activity and falls back to the screen height
      // when detached.
      int notchHeight = NotchUtil.getNotchHeight(this.getContext());
      int screenHeight;
      if (this.getActivity() == null) {
         screenHeight = ViewUtils.getScreenHeight();
      } else {
         screenHeight = CameraModeUtils.getWindowHeight();
      }

      int toolBarHeight = (int) AppSettings.getInstance().getContext().getResources().getDimension(com.lemon.faceu.libdecorate.R.dimen.multi_camera_frag_top_tool_bar_height);
      boolean belowToolBar;
      // Exact float comparison. It works because contentRatio is compared with values that floats
      // hold exactly.
      if (this.contentRatio == 1.0F) {
         // Square content sits right below the tool bar and notch. On tall screens it moves down
         // by half the gap between a 4:3 frame and a square one: at a screen width of 1080, (1440
         // - 1080) / 2 = 180 pixels.
         this.contentTop = toolBarHeight + notchHeight;
         if (CameraModeUtils.isTallScreen()) {
            float offset = (ViewUtils.getScreenWidth() * 1.3333334F - ViewUtils.getScreenWidth()) / 2.0F;
            this.contentTop = (int) (this.contentTop + offset);
         }

         belowToolBar = false;
      } else if (this.contentRatio < 1.0F) {
         // A 0.75 ratio on a notched or tall screen also sits right below the tool bar and notch.
         // Other tall content gets its top from updatePreviewTop.
         if (this.contentRatio == 0.75D && (notchHeight > 0 || CameraModeUtils.isTallScreen())) {
            this.contentTop = notchHeight + toolBarHeight;
            belowToolBar = true;
         } else {
            this.updatePreviewTop();
            belowToolBar = false;
         }
      } else {
         // Wide content is centred vertically: a 2340 px window with 1080 px of content gives a
         // top of (2340 - 1080) / 2 = 630.
         this.contentTop = (screenHeight - this.contentHeight) / 2;
         belowToolBar = false;
      }

      if ((this.isPublishEnter || this.isLongVideo) && this.musicControlLayout != null) {
         // The music control colours depend on whether the content starts at the very top without
         // sitting below the tool bar.
         boolean atTop = this.contentTop == 0 && !belowToolBar;
         this.musicControlLayout.setUpColor(!atTop);
      }

   }

   private void updatePreviewTop() {
      // Preview height is width divided by ratio: 1080 px wide at 0.5625 gives 1920. Only on
      // publish entry, and only with at least topToolBarHeight left above that height, does the
      // content move below the tool bar; otherwise it starts at 0.
      int previewHeight = (int) (ViewUtils.getScreenWidth() / this.contentRatio);
      if (ViewUtils.getScreenHeight() - previewHeight < CameraFilterBase.topToolBarHeight || !this.isPublishEnter) {
         this.contentTop = 0;
      } else {
         this.contentTop = CameraFilterBase.topToolBarHeight;
      }

   }

   @Override
   protected int getContentLayout() {
      return com.lemon.faceu.facade.R.layout.frag_decorate_picture;
   }

   @Override
   protected String getName() {
      return "FragmentDecorate.Video";
   }

   @Override
   protected int getReportType() {
      return 1;
   }

   /**
    * Returns null when there is no text and no drawing. Save paths pass that null on as the
    * overlay. The bitmap is screen width by contentHeight. Draw-filter flags 3 turn on
    * anti-aliasing and bitmap filtering.
    */
   Bitmap captureFrame() {
      // A null widgetLayout also yields null, even when text is visible.
      if (this.widgetLayout != null && (this.textLayout.isTextVisible() || this.penCanvasHelper.canvasHasDrawing())) {
         Bitmap bitmap = Bitmap.createBitmap(ViewUtils.getScreenWidth(), this.contentHeight, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
         this.widgetLayout.draw(canvas);
         return bitmap;
      } else {
         return null;
      }
   }

   @Override
   protected void onWaterMarkReady() {
   }

   @Override
   public void onPageStart() {
      // The player fragment is added once the page starts, using the path read in onCreateView.
      this.addVideoFragment(this.videoPath);
   }

   void addVideoFragment(String path) {
      Logger2.d("performance", "start create Video Fragment");
      FragmentManager fragmentManager = this.getChildFragmentManager();
      // After recreation the child manager may already hold the player. In that case it is reused,
      // and no layout callback or arguments are set again.
      this.videoPlayerFragment = (VideoFragment) fragmentManager.findFragmentById(com.lemon.faceu.facade.R.id.fl_decorate_video);
      if (this.videoPlayerFragment != null) {
         return;
      }

      this.videoPlayerFragment = new VideoFragment();
      this.videoPlayerFragment.setLayoutCallback(new VideoFragment.LayoutParamsCallback() {
         @Override
         public void onLayoutChanged(RelativeLayout.LayoutParams params) {
            // The same params object goes to the widget and text layers, so the overlays line up
            // with the player's area, offset by the screen status value.
            params.topMargin = ViewUtils.getScreenStatus();
            DecorateVideoFragment.this.widgetLayout.setLayoutParams(params);
            DecorateVideoFragment.this.textLayout.applyLayoutParams(params, true);
         }
      });
      // On publish entry the video is aligned to the top.
      this.videoPlayerFragment.setTopAligned(this.isPublishEnter);
      Bundle arguments = new Bundle();
      arguments.putString("video_path", path);
      // The player gets the ratio computed in setUpContentRatio and the current camera ratio.
      arguments.putFloat("content_ratio", this.contentRatio);
      arguments.putInt("camera_ratio", this.cameraRatio);
      this.videoPlayerFragment.setArguments(arguments);
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(com.lemon.faceu.facade.R.id.fl_decorate_video, this.videoPlayerFragment, null);
      transaction.commit();
      Logger2.d("performance", "end create Video Fragment");
   }

   @Override
   public void onRotationChanged(float value) {
      if (this.videoPlayerFragment != null) {
         this.videoPlayerFragment.setVolume(value);
      }

   }

   @Override
   public void onPausedByFocusLoss() {
   }

   /**
    * Handles every failure reported through saveCallback. It records the elapsed time before
    * reporting, so the failure event also carries save_time.
    */
   private void onSaveFailed() {
      Logger2.i("FragmentDecorate.Video", "save video fail");
      this.saveDuration = System.currentTimeMillis() - this.saveStartTime;
      this.reportSaveEvent();
      this.autoSaving = false;
      this.hasPendingResult = false;
      this.videoSaver = null;
      // Through the override below, this also clears savedFilePath.
      this.resetSaveButton();
      this.mUiHandler.post(new Runnable() {
         @Override
         public void run() {
            // A detached fragment skips the UI part; the flag and saver resets above still apply.
            if (DecorateVideoFragment.this.getActivity() != null) {
               DecorateVideoFragment.this.enableButtons();
               DecorateVideoFragment.this.showSaveTip(DecorateVideoFragment.this.getString(com.lemon.faceu.facade.R.string.str_save_failed), DecorateVideoFragment.this.getResources().getColor(com.lemon.faceu.facade.R.color.red), 2000L, false);
               DecorateVideoFragment.this.saveBtn.playSaveResult(false);
               if (DecorateVideoFragment.this.editor != null) {
                  DecorateVideoFragment.this.editor.onEditFinished();
               }

               // The editor and the gallery caller are told the edit ended even though nothing was
               // saved.
               if (DecorateVideoFragment.this.galleryCallback != null) {
                  DecorateVideoFragment.this.galleryCallback.onConfirm();
               }

            }
         }
      });
   }

   /**
    * Shared success step for the long-video copy and for AudioInfoCallback. It records save_time
    * before the callback runs, so the callback's report can include it.
    */
   protected void onSaveSuccess(String filePath, DecorateVideoFragment.SaveCallback callback) {
      EmptyDebugListener.getInstance().onCacheHit("save_video_time");
      this.saveDuration = System.currentTimeMillis() - this.saveStartTime;
      Logger2.i("FragmentDecorate.Video", "save video success, filePath:%s, save duration:%d", filePath, this.saveDuration);
      if (callback != null) {
         callback.onSaveComplete(filePath);
      }

   }

   void showSharePage(JSONObject reportData) {
      if (this.getActivity() != null) {
         // The bitmap is the current text and drawing overlay, or null when there is none;
         // DecorateManager receives it either way.
         this.showShareLayout(this.captureFrame(), reportData.toString());
         this.enableButtons();
      }
   }

   void showShareLayout(final Bitmap bitmap, final String reportJson) {
      DecorateManager.getInstance().setBitmap(bitmap);
      if (this.shareLayout == null) {
         // The share layout is inflated from its ViewStub on first use and reused afterwards.
         this.shareLayout = (ChooseShareLayout) ((ViewStub) this.rootLayout.findViewById(com.lemon.faceu.facade.R.id.rl_choose_share)).inflate();
         this.shareLayout.setShowStateChangeLsn(this.shareLayoutListener);
      }

      // The last share flag depends on the lite edition check and on ShareAvailabilityChecker for
      // the current context.
      this.shareLayout.setShareAppTypes(ShareConfig.getShareTypes(true, false,
            !VersionConfig.isLiteEdition() && ShareAvailabilityChecker.canShareToDouyin(this.getContext())));
      this.shareLayout.setOnShareItemClickLsn(new SharePlatformLayout.ShareItemClickListener() {
         @Override
         public void onShareTypeClick(ShareAppType type) {
            // If either check returns true, the click ends early; the layout is resumed so it
            // stays usable.
            if (ShareHelper.checkShareAvailable(type, DecorateVideoFragment.this.getActivity())) {
               DecorateVideoFragment.this.shareLayout.onResume();
               return;
            }

            if (ShareHelper.checkVideoDuration(type, DecorateVideoFragment.this.videoPath, DecorateVideoFragment.this.getActivity())) {
               DecorateVideoFragment.this.shareLayout.onResume();
               return;
            }

            if (DecorateVideoFragment.this.isLongVideo) {
               ShareHolder.getShareHandler().setName(FsReportManager.isEnabled() ? "imitation_video_finish_share_social_media"
                     : "long_video_finish_share_social_media");
            } else {
               ShareHolder.getShareHandler().setName("video_finish_share_social_media");
            }

            // Share data is read from the current fields, so it reflects the mute flag, the saved
            // flag and the watermark flag at the moment of the tap.
            ShareParams.VideoInfo videoInfo = new ShareParams.VideoInfo();
            videoInfo.setVideoPath(DecorateVideoFragment.this.videoPath);
            videoInfo.setVideoCoverPath(DecorateVideoFragment.this.musicPath);
            videoInfo.setSilent(DecorateVideoFragment.this.mIsSilent);
            videoInfo.setVideoSaved(DecorateVideoFragment.this.saveResetFlag);
            videoInfo.setLongVideo(DecorateVideoFragment.this.isLongVideo);
            videoInfo.setVideoDuration(DecorateVideoFragment.this.phoneOrigDegress);
            videoInfo.setVideoWidth(DecorateVideoFragment.this.phoneDirection);
            videoInfo.setWatermarkAdded(DecorateVideoFragment.this.watermarkAdded);
            videoInfo.setVideoTitle(reportJson);
            videoInfo.setVideoSource(DecorateVideoFragment.this.getTextContent());
            videoInfo.setVideoShare(true);
            videoInfo.setImitationVideo(FsReportManager.isEnabled());
            if (DecorateVideoFragment.this.isLongVideo) {
               ShareHolder.getShareHandler().setName(FsReportManager.isEnabled() ? "imitation_video_finish_share_social_media"
                     : "long_video_finish_share_social_media");
            } else {
               ShareHolder.getShareHandler().setName("video_finish_share_social_media");
            }

            // Stats come from the effect id. Long videos build the share title from the whole
            // effectIdList, other videos from the share type alone.
            ShareParams.ShareStatInfo statInfo = ShareHelper.buildEffectShareInfo(DecorateVideoFragment.this.mEffectId);
            ShareParams.ShareParamsBuilder builder = new ShareParams.ShareParamsBuilder();
            builder.activity(DecorateVideoFragment.this.getActivity()).appType(type).saveLocal(false).videoInfo(videoInfo).listener(statInfo)
                  .position(com.lemon.faceu.facade.R.id.fl_fragment_content_container);
            if (DecorateVideoFragment.this.isLongVideo) {
               ShareHelper.applyTitleForTypeWithIds(builder, type, DecorateVideoFragment.this.effectIdList);
            } else {
               ShareHelper.applyTitleForType(builder, type);
            }

            // Friend-circle SDK types go through an option dialog, kept in shareDialog so Back can
            // close it. All other types share through an activity.
            if (ShareManager.getInstance().isFriendCircleSdk(type)) {
               DecorateVideoFragment.this.shareDialog = new WeixinShareFragment();
               ShareHelper.shareWithOptionDialog(DecorateVideoFragment.this, builder.build(), DecorateVideoFragment.this.shareDialog, DecorateVideoFragment.this.getString(com.lemon.faceu.facade.R.string.str_share));
            } else {
               ShareHelper.shareWithActivity(DecorateVideoFragment.this, builder.build(), DecorateVideoFragment.this.getString(com.lemon.faceu.facade.R.string.str_share));
            }

            DecorateVideoFragment.this.shareLayout.onResume();
         }
      });
      this.shareLayout.show();
      // With isFsMode set, its own event is reported and the general share-page report is skipped.
      if (this.isFsMode) {
         FsReportManager.reportWithParams("imitation_video_enter_share_page", this.addImitationInfo(this.buildReportJson(2)));
         return;
      }

      ShareStats.reportEnterSharePage(this.isLongVideo, true, this.buildReportJson(2));
   }

   @Override
   protected void startSave() {
      Logger2.i("FragmentDecorate.Video", "start save video");
      // Proceeds when the page is visible, or when it is attached to an activity and added.
      if (this.isVisibleState() || this.getActivity() != null && this.isAdded()) {
         this.disableButtons();
         // Marks a save in flight until saveCallback reports back.
         this.hasPendingResult = true;
         // Stops the music panel and releases the chooser player before encoding starts.
         if (this.musicPanel != null) {
            this.musicPanel.onPause();
         }

         if (VersionConfig.useAudioChooser && this.effectHelper != null) {
            this.effectHelper.releasePlayer();
         }

         this.saveStartTime = System.currentTimeMillis();
         ReportManager.getInstance().reportEvent("video_decorate_save");
         // The face mode level report is sent only when a face mode name is set, with the name as
         // key and the level as value.
         if (!TextUtils.isEmpty(this.faceModeName)) {
            Map<String, String> levels = new HashMap<>();
            levels.put(this.faceModeName, this.faceModeLevel);
            ReportManager.getInstance().reportEvent("facelevelify_level_chosed_onsave", levels);
         }

         if (this.videoPlayerFragment != null) {
            this.videoPlayerFragment.pauseVideo();
         }

         // The save button shows progress and the buttons hide until the save result restores
         // them.
         if (this.saveBtn != null) {
            this.saveBtn.startProcessing();
            this.hideButtons();
         }

         this.hasSaveBehavior = true;
         this.startSaveTo(StorageUtil.getSaveDir(true), this.saveCallback);
      }
   }

   void startSaveTo(String dir, DecorateVideoFragment.SaveCallback callback) {
      // The overlay is captured before encoding starts, so edits made during the save do not
      // change this file.
      String outputPath = this.buildOutputPath(dir);
      Bitmap overlay = this.captureFrame();
      boolean gridMode;
      // Grid mode uses the same test as updateMusicButtonVisibility: gridId 4 together with
      // cameraRatio 2.
      if (4 == gridId && cameraRatio == 2) {
         gridMode = true;
      } else {
         gridMode = false;
      }

      // Long videos use saveVideoWithCallback, which takes neither the grid flag nor the watermark
      // id.
      if (this.isLongVideo) {
         this.saveVideoWithCallback(outputPath, overlay, callback);
      } else {
         this.saveVideoWithMode(outputPath, gridMode, overlay, WaterMarkManager.selectedId, callback);
      }
   }

   void saveVideoWithCallback(String path, Bitmap overlay, final DecorateVideoFragment.SaveCallback callback) {
      String mp4Path = path;
      // "clip" becomes "clip.mp4", while "clip.mp4" stays the same.
      if (!path.endsWith(".mp4")) {
         mp4Path = path + ".mp4";
      }

      // Any music, visible text or drawing needs composing with the overlay, music, mute flag,
      // orientation values and watermark flag.
      if (!TextUtils.isEmpty(this.musicPath) || this.textLayout.isTextVisible() || this.penCanvasHelper.canvasHasDrawing()) {
         this.videoSaver = new VideoComposer();
         this.videoSaver.composeVideo(new DecorateVideoFragment.AudioInfoCallback(callback), this.videoPath, new File(mp4Path), overlay, this.musicPath, this.mIsSilent, true, this.phoneDirection, this.phoneOrigDegress, this.watermarkAdded || sceneFlag);
         return;
      }

      // Nothing to compose onto the video, so the source file is copied as it is
      final String outputPath = mp4Path;
      // defer runs the copy at subscribe time on the io scheduler, and the result arrives on the
      // main thread.
      io.reactivex.Observable.defer(new Callable<io.reactivex.Observable<Boolean>>() {
         @Override
         public io.reactivex.Observable<Boolean> call() throws Exception {
            return createAudioCopyObservable();
         }

         public io.reactivex.Observable<Boolean> createAudioCopyObservable() {
            return io.reactivex.Observable.just(FileUtils.copyFile(new File(DecorateVideoFragment.this.videoPath), new File(outputPath)));
         }
      }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
         @Override
         public void accept(@NonNull Boolean copied) throws Exception {
            onAudioCopied(copied);
         }

         public void onAudioCopied(@NonNull Boolean copied) throws Exception {
            // A false result from copyFile fails the save. A true result goes through
            // onSaveSuccess, so save_time is recorded.
            if (copied) {
               DecorateVideoFragment.this.onSaveSuccess(outputPath, callback);
            } else {
               callback.onSaveFail();
            }

         }
      }, new io.reactivex.functions.Consumer<Throwable>() {
         @Override
         public void accept(@NonNull Throwable error) throws Exception {
            onCopyError(error);
         }

         // An exception thrown during the copy arrives here; it is logged and the save fails.
         public void onCopyError(@NonNull Throwable error) throws Exception {
            Logger2.d("FragmentDecorate.Video", "saveLongVideo error : " + error.getMessage());
            callback.onSaveFail();
         }
      });
   }

   /**
    * When directSave is false, the file is copied on a worker thread and the callback fires from
    * that thread. When it is true, VideoComposer reports through AudioInfoCallback when it
    * finishes.
    */
   void saveVideoWithMode(String path, boolean gridMode, Bitmap overlay, int watermarkId, DecorateVideoFragment.SaveCallback callback) {
      String mp4Path = path;
      if (!path.endsWith(".mp4")) {
         mp4Path = path + ".mp4";
      }

      // directSave becomes false only through isDirectSaveNeeded, which happens when there is no
      // mute, music, text or drawing.
      if (!this.directSave) {
         // The compile layout hides at once on the copy path.
         this.compileLayout.setVisibility(8);
         final File sourceFile = new File(this.videoPath);
         final File outputFile = new File(mp4Path);
         final String outputPath = mp4Path;
         final DecorateVideoFragment.SaveCallback copyCallback = callback;
         ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
               // The callback is called directly here, not through onSaveSuccess, so this path
               // does not update saveDuration.
               if (FileUtils.copyFile(sourceFile, outputFile)) {
                  copyCallback.onSaveComplete(outputPath);
               } else {
                  copyCallback.onSaveFail();
               }
            }
         }, "decorate_video_copy_thread");
      } else {
         // On the compose path, AudioInfoCallback turns the composer result into calls on the save
         // callback.
         this.videoSaver = new VideoComposer();
         this.videoSaver.composeVideo(new DecorateVideoFragment.AudioInfoCallback(callback), this.videoPath, new File(mp4Path), overlay, this.musicPath, this.mIsSilent, true, this.phoneDirection, this.phoneOrigDegress, this.watermarkAdded || sceneFlag);
      }
   }

   @Override
   protected void updateSaveButtons() {
   }

   @Override
   protected void onEffectClick() {
      JSONObject reportData = this.buildReportJson(2);
      // Long videos skip the video_decorate_send event; both kinds open the share page.
      if (!this.isLongVideo) {
         ReportManager.getInstance().reportEvent("video_decorate_send");
      }

      this.disableButtons();
      this.showSharePage(reportData);
   }

   @Override
   protected void close() {
      // A save button left in its finished state is reset on close.
      if (this.saveBtn != null && this.saveBtn.isFinish()) {
         this.saveBtn.reset();
      }

      super.close();
   }

   @Override
   protected void doFinish() {
      // Stops a composition that is still running when the page finishes.
      if (this.videoSaver != null) {
         this.videoSaver.stop();
         this.videoSaver = null;
      }

      if (this.videoPlayerFragment != null) {
         this.videoPlayerFragment.pauseBySilence();
      }

      super.doFinish();
   }

   @Override
   public void released() {
   }

   @Override
   public void started() {
   }

   @Override
   protected void onFragmentInvisible(FuFragment fragment, boolean finishing) {
      Logger2.i("FragmentDecorate.Video", "onFragmentInVisible");
      super.onFragmentInvisible(fragment, finishing);
      // Pauses playback and the chooser's audio while another fragment covers this one;
      // onFragmentVisible restarts both.
      if (this.videoPlayerFragment != null) {
         this.videoPlayerFragment.pauseVideo();
      }

      if (this.effectHelper != null && VersionConfig.useAudioChooser) {
         this.effectHelper.onPause();
      }

   }

   @Override
   protected void onFragmentVisible() {
      Logger2.i("FragmentDecorate.Video", "onFragmentVisible");
      super.onFragmentVisible();
      if (this.videoPlayerFragment != null) {
         this.videoPlayerFragment.playVideo();
      }

      if (this.effectHelper != null && VersionConfig.useAudioChooser) {
         this.effectHelper.onResume();
      }

   }

   @Override
   boolean hasUnsavedChanges() {
      // A picked music path counts as an unsaved change, in addition to the base class checks.
      return !TextUtils.isEmpty(this.musicPath) || super.hasUnsavedChanges();
   }

   void setUpContentRatio() {
      Logger2.d("performance", "setUpRatio start");

      try {
         // The probe fills the array with width, height and rotation in degrees.
         int[] videoInfo = new int[3];
         MediaCodecUtils.probeVideoInfo(this.videoPath, videoInfo);
         int width = videoInfo[0];
         int height = videoInfo[1];
         int rotation = videoInfo[2];
         // At 90 or 270 degrees the frame is shown turned, so width and height swap. A 1920 x 1080
         // frame at 90 becomes 1080 x 1920, a ratio of 0.5625.
         if (rotation == 90 || rotation == 270) {
            int swap = height;
            height = width;
            width = swap;
         }

         // This is float division, so a zero height gives Infinity or NaN rather than an
         // exception.
         this.contentRatio = (float) width / height;
      } catch (Exception e) {
         // Any exception from the probe falls back to the screen's width-to-height ratio.
         this.contentRatio = (float) ViewUtils.getScreenWidth() / ViewUtils.getScreenHeight();
      }

      Logger2.d("performance", "setUpRatio end");
   }

   @Override
   protected void onShareResult(int type, String musicPath, String musicName) {
      // Reached from the audio chooser's selection. The stored path then drives composing and the
      // unsaved-change check.
      this.musicPath = musicPath;
      this.musicName = musicName;
   }

   private void reportSaveEvent() {
      JSONObject reportData;
      // Both branches report upload start with the same JSON. Long videos then report
      // save_imitation_video when isFsMode is set, or long_video_save otherwise. Short videos add
      // the save entry source and report video_save_video.
      if (this.isLongVideo) {
         reportData = this.buildReportJson(2);
         FaceuPublishReportService.getInstance().reportUploadStart("video", reportData);
         if (this.isFsMode) {
            FsReportManager.reportWithParams("save_imitation_video", reportData);
         } else {
            ReportManager.getInstance().reportEvent("long_video_save", reportData, StatsPltf.TOUTIAO);
         }

      } else {
         reportData = this.buildReportJson(2);
         FaceuPublishReportService.getInstance().reportUploadStart("video", reportData);
         this.putSaveEnterFrom(reportData);
         ReportManager.getInstance().reportEvent("video_save_video", reportData, StatsPltf.TOUTIAO);
      }
   }

   @Override
   protected JSONObject buildReportJson(int type) {
      JSONObject reportData = super.buildReportJson(type);

      try {
         // save_time is read only once. A 3200 ms save reports 3200 in the first JSON built
         // afterwards and -1 in every later one, until the next save measures again.
         reportData.put("save_time", this.saveDuration);
         this.saveDuration = -1L;
      } catch (Exception e) {
         Logger2.e("FragmentDecorate.Video", "error at collectBaseReportData :" + e.getMessage());
      }

      return reportData;
   }

   @Override
   protected void onGuideFinished() {
      super.onGuideFinished();
      // The save starts only after storage permission is granted; onPreSave then checks again that
      // the page is attached.
      this.requestStoragePermission("video", new FragmentDecorateBase.GrantedCallback() {
         @Override
         public void onGranted() {
            DecorateVideoFragment.this.onPreSave();
         }
      });
   }

   @Override
   protected void saveMedia() {
      JSONObject reportData = this.buildReportJson(2);
      // The third argument is "1" when shouldShowSendTips is set and "0" otherwise.
      JSONObject publishParams = FaceuPublishReportService.getInstance().buildPublishArgs(reportData, "video", String.valueOf(shouldShowSendTips ? 1 : 0));
      FaceuPublishReportService.getInstance().setExtraData(publishParams.toString());
      // The post-page report is sent only when the page was not entered from publish.
      if (!this.isPublishEnter) {
         FaceuPublishReportService.getInstance().addPostParams("video", reportData);
         ReportManager.getInstance().reportEvent("enter_moment_post_page", reportData, StatsPltf.TOUTIAO);
      }

   }

   @Override
   public EditData getEditData() {
      JSONObject reportData = this.buildReportJson(2);
      ReportManager.getInstance().reportEvent("click_edit_video", this.addImitationInfo(reportData), StatsPltf.TOUTIAO);
      return new EditData(1, this.videoPath, this.mIsSilent, "", 0, "", "camera");
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Removes the listener registered in onCreate and clears the music cached under musicId.
      this.effectHelper.unregisterSelectListener(this.musicDownloadListener);
      RecommendMusicHelper.INSTANCE.clearMusicCache(this.musicId);
   }

   @Override
   public void setMute(boolean mute) {
      this.mIsSilent = mute;
      // In the video report, "0" marks muted and "1" marks original sound.
      ReportHelper.getVideoReport().isOriginalSound = this.mIsSilent ? "0" : "1";
      if (this.videoPlayerFragment != null) {
         if (this.mIsSilent) {
            this.videoPlayerFragment.mute();
         } else {
            this.videoPlayerFragment.unmute();
         }
      }

      // Changing the sound clears any cached saved file, so the next pre-save composes again.
      this.resetSaveButton();
   }

   @Override
   public void onMusicClick() {
      // Opens the audio chooser or the older panel, depending on VersionConfig.useAudioChooser.
      if (VersionConfig.useAudioChooser) {
         this.effectHelper.showChooseFragment();
      } else {
         this.showChooseMusicPanel();
      }

      // Media type 1 reports as a picture and 0 as a video; other types send no click report.
      if (this.mediaType == 1) {
         DecoratePageReportUtils.reportClick("bgm", DecoratePageReportUtils.EventType.PIC);
      } else if (this.mediaType == 0) {
         DecoratePageReportUtils.reportClick("bgm", DecoratePageReportUtils.EventType.VIDEO);
      }

      if (this.decorateBar != null) {
         this.decorateBar.fadeOut();
      }

      // Opening music also clears the cached saved file.
      this.resetSaveButton();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 19) {
         this.effectHelper.registerSelectListener(this.musicDownloadListener);
      }

   }

   @Override
   public void hideButtons() {
      super.hideButtons();
      // The tool bar and the music control hide together with the base buttons.
      this.toolBarLayout.setVisibility(View.GONE);
      this.setMusicControlVisible(false);
   }

   @Override
   public void setControlsVisible(boolean visible) {
      super.setControlsVisible(visible);
      this.toolBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
      this.setMusicControlVisible(visible);
   }

   @Override
   public void showSaveTip(String tip, int color, long duration, boolean success) {
      super.showSaveTip(tip, color, duration, success);
      if (this.toolBarLayout != null) {
         this.toolBarLayout.setVisibility(View.VISIBLE);
      }

      this.setMusicControlVisible(true);
   }

   @Override
   public void showButtons() {
      super.showButtons();
      if (this.toolBarLayout != null) {
         this.toolBarLayout.setVisibility(View.VISIBLE);
      }

      this.setMusicControlVisible(true);
   }

   @Override
   protected void onPreSave() {
      // Needs an attached activity, and either a visible page or publish entry.
      if ((this.getActivity() != null) && (this.isVisibleState() || this.isPublishEnter)) {
         // A file from an earlier pre-save is published again, without a toast, as long as an
         // editor exists. setMute, onMusicClick and failed saves clear that file.
         if (!TextUtils.isEmpty(this.savedFilePath) && this.editor != null) {
            (new SaveVideoTask(this.savedFilePath, false)).run();
            Logger2.i("FragmentDecorate.Video", "has saved video");
         } else {
            // Prepares the same way as startSave: time stamp, buttons off, pending flag, music
            // stopped and playback paused.
            this.saveStartTime = System.currentTimeMillis();
            this.disableButtons();
            this.hasPendingResult = true;
            if (this.effectHelper != null && VersionConfig.useAudioChooser) {
               this.effectHelper.releasePlayer();
            }

            if (this.musicPanel != null) {
               this.musicPanel.onPause();
            }

            if (this.videoPlayerFragment != null) {
               this.videoPlayerFragment.pauseVideo();
            }

            // 0 is View.VISIBLE. The three texts set here are what completeCompile shows later for
            // progress, success and failure.
            this.compileLayout.setVisibility(0);
            this.compileLayout.setTextProcessing(this.getContext().getString(com.lemon.faceu.facade.R.string.str_video_recording));
            this.compileLayout.setTextFinish(this.getContext().getString(com.lemon.faceu.facade.R.string.str_video_make_succ));
            this.compileLayout.setTextFailed(this.getContext().getString(com.lemon.faceu.facade.R.string.str_video_make_fail));
            this.compileLayout.startProgress();
            // Decided once here. saveVideoWithMode and the completion handler below both read this
            // value.
            this.directSave = this.isDirectSaveNeeded();
            // Writes to getResultPath(true). The callback may run on a worker thread, so all view
            // work is posted.
            this.startSaveTo(this.getResultPath(true), new DecorateVideoFragment.SaveCallback() {
               @Override
               public void onSaveComplete(final String filePath) {
                  DecorateVideoFragment.this.hasPendingResult = false;
                  DecorateVideoFragment.this.videoSaver = null;
                  // Caches the path so a repeat pre-save can publish it without saving again.
                  DecorateVideoFragment.this.savedFilePath = filePath;
                  DecorateVideoFragment.this.savedVideoPath = filePath;
                  DecorateVideoFragment.this.mUiHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        if (DecorateVideoFragment.this.videoPlayerFragment != null && DecorateVideoFragment.this.isVisibleState()) {
                           DecorateVideoFragment.this.videoPlayerFragment.resume();
                        }

                        if (DecorateVideoFragment.this.getActivity() != null) {
                           DecorateVideoFragment.this.enableButtons();
                        }

                        if (DecorateVideoFragment.this.isVisibleState() && DecorateVideoFragment.this.musicPanel != null) {
                           DecorateVideoFragment.this.musicPanel.onResume();
                        }

                        if (DecorateVideoFragment.this.isVisibleState() && DecorateVideoFragment.this.effectHelper != null && VersionConfig.useAudioChooser) {
                           DecorateVideoFragment.this.effectHelper.playSelected();
                        }

                        // The compose path plays the finish animation and runs this task 1500 ms
                        // later through showSaveProgress; the copy path publishes at once.
                        DecorateVideoFragment.this.pendingSaveTask = DecorateVideoFragment.this.new SaveVideoTask(filePath, false);
                        if (DecorateVideoFragment.this.directSave) {
                           DecorateVideoFragment.this.showSaveProgress(true);
                        } else {
                           DecorateVideoFragment.this.pendingSaveTask.run();
                        }

                        Logger2.i("FragmentDecorate.Video", "static_saveVideoEnd:" + System.nanoTime() / 1000L);
                     }
                  });
               }

               @Override
               public void onSaveFail() {
                  Logger2.i("FragmentDecorate.Video", "save video fail");
                  // save_time is set here, but this path sends no report.
                  DecorateVideoFragment.this.saveDuration = System.currentTimeMillis() - DecorateVideoFragment.this.saveStartTime;
                  DecorateVideoFragment.this.hasPendingResult = false;
                  DecorateVideoFragment.this.videoSaver = null;
                  // A failure drops any cached file.
                  DecorateVideoFragment.this.savedFilePath = null;
                  DecorateVideoFragment.this.mUiHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        if (DecorateVideoFragment.this.getActivity() != null) {
                           DecorateVideoFragment.this.enableButtons();
                           // Shows the failure state, then hides the layout 1500 ms later.
                           DecorateVideoFragment.this.showSaveProgress(false);
                           if (DecorateVideoFragment.this.editor != null) {
                              DecorateVideoFragment.this.editor.onEditFinished();
                           }

                           if (DecorateVideoFragment.this.galleryCallback != null) {
                              DecorateVideoFragment.this.galleryCallback.onConfirm();
                           }

                        }
                     }
                  });
               }
            });
         }
      }

   }

   void showSaveProgress(boolean success) {
      if (this.compileLayout != null) {
         // Cancels any queued publish task and hide runnable first, so repeated calls leave at
         // most one of each posted.
         this.compileLayout.completeCompile(success);
         if (this.pendingSaveTask != null) {
            this.mUiHandler.removeCallbacks(this.pendingSaveTask);
         }

         this.mUiHandler.removeCallbacks(this.hideCompileRunnable);
         // Success with a task posts it 1500 ms later; the task then hides the layout and
         // publishes. Success without a task hides the layout at once. Failure hides it after 1500
         // ms.
         if (success) {
            if (this.pendingSaveTask != null) {
               this.mUiHandler.postDelayed(this.pendingSaveTask, 1500L);
            } else {
               this.compileLayout.setVisibility(8);
            }
         } else {
            this.mUiHandler.postDelayed(this.hideCompileRunnable, 1500L);
         }

      }
   }

   /**
    * Same flow as onPreSave, but it writes to the save path, registers the file with the
    * media scanner and shows a toast on success.
    */
   @Override
   protected void onSaveAndSendGranted() {
      if (this.getActivity() != null) {
         // Unlike onPreSave, only an attached activity is required. A reused file is published
         // with the success toast.
         if (!TextUtils.isEmpty(this.savedFilePath) && this.editor != null) {
            (new SaveVideoTask(this.savedFilePath, true)).run();
            Logger2.i("FragmentDecorate.Video", "has saved video");
         } else {
            this.saveStartTime = System.currentTimeMillis();
            this.disableButtons();
            this.hasPendingResult = true;
            if (this.effectHelper != null && VersionConfig.useAudioChooser) {
               this.effectHelper.releasePlayer();
            }

            if (this.musicPanel != null) {
               this.musicPanel.onPause();
            }

            if (this.videoPlayerFragment != null) {
               this.videoPlayerFragment.pauseVideo();
            }

            this.compileLayout.setVisibility(0);
            this.compileLayout.setTextProcessing(this.getContext().getString(com.lemon.faceu.facade.R.string.str_video_saving));
            this.compileLayout.setTextFinish(this.getContext().getString(com.lemon.faceu.facade.R.string.str_video_save_success));
            this.compileLayout.setTextFailed(this.getContext().getString(com.lemon.faceu.facade.R.string.str_video_save_failed));
            this.compileLayout.startProgress();
            this.directSave = this.isDirectSaveNeeded();
            // Writes to getSavePath(true) rather than the result path that onPreSave uses.
            this.startSaveTo(this.getSavePath(true), new DecorateVideoFragment.SaveCallback() {
               @Override
               public void onSaveComplete(final String filePath) {
                  DecorateVideoFragment.this.hasPendingResult = false;
                  DecorateVideoFragment.this.videoSaver = null;
                  DecorateVideoFragment.this.savedFilePath = filePath;
                  // The media scan runs on the calling thread before the UI work is posted.
                  if (!TextUtils.isEmpty(filePath)) {
                     StorageUtil.scanFile(filePath);
                  }

                  DecorateVideoFragment.this.mUiHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        if (DecorateVideoFragment.this.videoPlayerFragment != null && DecorateVideoFragment.this.isVisibleState()) {
                           DecorateVideoFragment.this.videoPlayerFragment.resume();
                        }

                        // A detached fragment stops here, after resuming playback.
                        if (DecorateVideoFragment.this.getActivity() == null) {
                           return;
                        }

                        DecorateVideoFragment.this.enableButtons();
                        if (DecorateVideoFragment.this.isVisibleState() && DecorateVideoFragment.this.musicPanel != null) {
                           DecorateVideoFragment.this.musicPanel.onResume();
                        }

                        if (DecorateVideoFragment.this.isVisibleState() && DecorateVideoFragment.this.effectHelper != null && VersionConfig.useAudioChooser) {
                           DecorateVideoFragment.this.effectHelper.playSelected();
                        }

                        DecorateVideoFragment.this.pendingSaveTask = DecorateVideoFragment.this.new SaveVideoTask(filePath, true);
                        if (DecorateVideoFragment.this.directSave) {
                           DecorateVideoFragment.this.showSaveProgress(true);
                        } else {
                           DecorateVideoFragment.this.pendingSaveTask.run();
                        }

                        Logger2.i("FragmentDecorate.Video", "static_saveVideoEnd:" + System.nanoTime() / 1000L);
                     }
                  });
               }

               @Override
               public void onSaveFail() {
                  Logger2.i("FragmentDecorate.Video", "save video fail");
                  DecorateVideoFragment.this.saveDuration = System.currentTimeMillis() - DecorateVideoFragment.this.saveStartTime;
                  DecorateVideoFragment.this.hasPendingResult = false;
                  DecorateVideoFragment.this.videoSaver = null;
                  DecorateVideoFragment.this.savedFilePath = null;
                  DecorateVideoFragment.this.mUiHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        if (DecorateVideoFragment.this.getActivity() != null) {
                           DecorateVideoFragment.this.enableButtons();
                           DecorateVideoFragment.this.showSaveProgress(false);
                           if (DecorateVideoFragment.this.editor != null) {
                              DecorateVideoFragment.this.editor.onEditFinished();
                           }

                           if (DecorateVideoFragment.this.galleryCallback != null) {
                              DecorateVideoFragment.this.galleryCallback.onConfirm();
                           }

                           Toast toast = ToastUtils.makeText(DecorateVideoFragment.this.getContext(), com.lemon.faceu.facade.R.string.str_save_failed, Toast.LENGTH_SHORT);
                           // 17 is Gravity.CENTER, so the failure toast appears in the middle of
                           // the screen.
                           toast.setGravity(17, 0, 0);
                           toast.show();
                        }

                     }
                  });
               }
            });
            // Reported right after the save starts, before its result is known.
            JSONObject reportData = this.buildReportJson(2);
            ReportManager.getInstance().reportEvent("click_publish_and_save", reportData);
         }
      }

   }

   private boolean isDirectSaveNeeded() {
      // Mute, music, visible text or drawing each need composing; a null pen helper counts as no
      // drawing.
      if (this.mIsSilent) {
         return true;
      } else if (!TextUtils.isEmpty(this.musicPath)) {
         return true;
      } else if (this.textLayout.isTextVisible()) {
         return true;
      } else if (this.penCanvasHelper == null) {
         return false;
      } else {
         return this.penCanvasHelper.canvasHasDrawing();
      }
   }

   @Override
   void resetSaveButton() {
      super.resetSaveButton();
      // Also drops the cached pre-save file, so the next pre-save produces a new one.
      this.savedFilePath = null;
   }

   private JSONObject addImitationInfo(JSONObject reportData) {
      try {
         // Both fields are added only when FsReportManager is enabled and both values are
         // non-empty. The same object is returned either way.
         if (FsReportManager.isEnabled() && !TextUtils.isEmpty(FsReportManager.imitationSticker) && !TextUtils.isEmpty(FsReportManager.imitationStickerId)) {
            reportData.put("imitation_sticker", FsReportManager.imitationSticker);
            reportData.put("imitation_sticker_id", FsReportManager.imitationStickerId);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return reportData;
   }

    void showChooseMusicPanel() {
        // The stub is inflated only once; later calls reuse the bound panel.
        if (this.musicPanel == null && this.getActivity() != null) {
            this.musicPanelStub.inflate();
            this.musicPanel = (ChooseMusicPanel) this.rootView2.findViewById(com.lemon.faceu.facade.R.id.rl_choose_music_panel);
            this.musicPanel.bind(this, this.mixAudio, this.musicId, this.isFullScreen(), this.musicPanelListener, this.musicPanelReporter);
        }

        this.setControlsVisible(false);
        // The controls and the send container stay hidden until the panel's onHidden restores
        // them.
        this.musicPanel.show();
        if (this.guideHelper != null) {
            this.guideHelper.setSendContainerVisible(false);
        }
    }

   private void prepareMusicFrames() {
      RecommendMusicHelper.INSTANCE.prepareFrames(this.videoPath, new com.android.maya_faceu_android.record.music.MusicListener.MusicErrorCallback() {
      });
   }

   String getPublisherType() {
      // This value is sent with every music report.
      return this.isPublishEnter ? "im_publisher" : "publisher";
   }

   boolean isFullScreen() {
      // cameraRatio 0 counts as full screen for the music panel.
      return this.cameraRatio == 0;
   }

   private void tryShowShareGuide(final String filePath) {
      // Skipped for long videos and when showSaveGuide is set.
      if (!this.showSaveGuide && !this.isLongVideo) {
         this.showShareGuide(new ShareGuideCallback() {
            @Override
            public void onLoginResult(boolean loggedIn) {
               // After a login, the dialog is closed and the page finishes on the UI thread, while
               // the cover is saved on a worker thread.
               if (loggedIn) {
                  DecorateVideoFragment.this.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        if (DecorateVideoFragment.this.shareGuideDialog != null && DecorateVideoFragment.this.shareGuideDialog.isShowing()) {
                           DecorateVideoFragment.this.shareGuideDialog.dismiss();
                           DecorateVideoFragment.this.shareGuideDialog = null;
                        }

                        if (!DecorateVideoFragment.this.isContentDestroyed()) {
                           DecorateVideoFragment.this.finishWithResult();
                        }

                     }
                  });
                  DecorateVideoFragment.this.saveCoverImage(filePath);
               }

            }

            @Override
            public void onCancel() {
               if (!DecorateVideoFragment.this.isContentDestroyed()) {
                  DecorateVideoFragment.this.finishWithResult();
               }

            }

            @Override
            public void onShare() {
               // A share acts like a login result when the function is unlocked; otherwise it
               // opens login and leaves the dialog up.
               if (ShareGuideReporter.Companion.isFunctionUnlocked()) {
                  DecorateVideoFragment.this.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        if (DecorateVideoFragment.this.shareGuideDialog != null && DecorateVideoFragment.this.shareGuideDialog.isShowing()) {
                           DecorateVideoFragment.this.shareGuideDialog.dismiss();
                           DecorateVideoFragment.this.shareGuideDialog = null;
                        }

                        if (!DecorateVideoFragment.this.isContentDestroyed()) {
                           DecorateVideoFragment.this.finishWithResult();
                        }

                     }
                  });
                  DecorateVideoFragment.this.saveCoverImage(filePath);
               } else {
                  ShareGuideReporter.Companion.launchLogin(AppSettings.getInstance().getContext());
               }

            }
         });
      }

   }

   private void saveCoverImage(final String filePath) {
      ThreadHelper.post(new Runnable() {
         @Override
         public void run() {
            // Takes the frame at time 0 as the cover and stores it in the volatile cache, named
            // after the current time in milliseconds.
            Bitmap cover = MediaCodecUtils.extractFrame(filePath, 0L, true);
            String coverPath = VolatileCacheNames.INSTANCE.getVolatileCacheC() + "/" + System.currentTimeMillis();
            BitmapUtils.saveBitmap(cover, coverPath);
            final FaceuPublisherData publishData = new FaceuPublisherData(filePath, 1, coverPath, cover, "", Integer.valueOf(0), Integer.valueOf(0), DecorateVideoFragment.this.getDecorateText());
            // Without an editor, the cover is saved but nothing is published and the guide is not
            // marked as used.
            if (DecorateVideoFragment.this.editor != null) {
               DecorateVideoFragment.this.mUiHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     DecorateVideoFragment.this.editor.removeDecorate(publishData);
                  }
               });
               DecorateVideoFragment.this.markShareGuideUsed();
            }

         }
      }, "decorate_video_save_video_thread");
   }

   /**
    * Adapts the MovieRecorder listener to SaveCallback for every composer save.
    */
   class AudioInfoCallback implements MovieRecorder.Listener {
      DecorateVideoFragment.SaveCallback callback;

      AudioInfoCallback(DecorateVideoFragment.SaveCallback callback) {
         this.callback = callback;
      }

      @Override
      public void onFailed() {
         this.callback.onSaveFail();
      }

      @Override
      public void onFinished(String filePath) {
         // An empty file path from the recorder counts as a failure.
         if (TextUtils.isEmpty(filePath)) {
            this.onFailed();
         } else {
            Logger2.i("FragmentDecorate.Video", "save video onLoadAudioInfosSuccess:%s", filePath);
            DecorateVideoFragment.this.onSaveSuccess(filePath, this.callback);
            Logger2.i("FragmentDecorate.Video", "static_saveVideoEnd2:" + System.nanoTime() / 1000L);
         }
      }
   }

   /**
    * Publishes a saved file. It hides the compile layout, builds a cover from the first frame, and
    * hands the publish data to the editor and the gallery callback, all on the thread that calls
    * run.
    */
   class SaveVideoTask implements Runnable {
      String filePath;
      boolean showToast;

      SaveVideoTask(String filePath, boolean showToast) {
         this.filePath = filePath;
         this.showToast = showToast;
      }

      @Override
      public void run() {
         // Does nothing once the fragment is detached, including when it fires 1500 ms late from
         // the handler.
         if (DecorateVideoFragment.this.getActivity() != null) {
            if (DecorateVideoFragment.this.compileLayout != null) {
               DecorateVideoFragment.this.compileLayout.setVisibility(8);
            }

            Bitmap cover = MediaCodecUtils.extractFrame(this.filePath, 0L, true);
            String coverPath = VolatileCacheNames.INSTANCE.getVolatileCacheC() + "/" + System.currentTimeMillis();
            BitmapUtils.saveBitmap(cover, coverPath);
            FaceuPublisherData publishData = new FaceuPublisherData(this.filePath, 1, coverPath, cover, "", Integer.valueOf(0), Integer.valueOf(0), DecorateVideoFragment.this.getDecorateText());
            if (DecorateVideoFragment.this.editor != null) {
               DecorateVideoFragment.this.editor.removeDecorate(publishData);
            }

             if (DecorateVideoFragment.this.galleryCallback != null) {
                 DecorateVideoFragment.this.galleryCallback.onPublishData(publishData);
             }

            if (this.showToast) {
               Toast toast = ToastUtils.makeText(DecorateVideoFragment.this.getContext(), com.lemon.faceu.facade.R.string.str_save_video_success, Toast.LENGTH_SHORT);
               toast.setGravity(17, 0, 0);
               toast.show();
            }
         }

      }
   }

   /**
    * Result of one save. Each implementation in this class clears hasPendingResult and videoSaver
    * in both methods.
    */
   interface SaveCallback {
      void onSaveFail();

      void onSaveComplete(String filePath);
   }
}
