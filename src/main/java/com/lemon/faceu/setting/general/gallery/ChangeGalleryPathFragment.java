/*
 * Lets the user pick one of up to three gallery save folders and save that choice as a setting.
 * initContent reads the starting path from the "current_path" argument, which
 * CurrentGalleryPathFragment supplies. It then checks the matching box. The three check listeners
 * keep only one box checked and keep currentPath in step with it. The path is stored only when the
 * save-path row's click listener runs, so leaving the screen first discards the selection.
 */
package com.lemon.faceu.setting.general.gallery;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.setting.R;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lemon.faceu.uimodule.view.MaterialTilteBar;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.utils.LocaleUtils;

import java.io.File;

/**
 * Lets the user pick one of three save locations: Constants.appRootSdDir, Constants.cameraPhotoDir or
 * StorageUtil.getDefaultSaveDir(). The choice is stored only when the save-path row is tapped.
 */
public class ChangeGalleryPathFragment extends FullScreenFragment {

    private MaterialTilteBar titleBar;
    private TextView savePathView;
    private CheckBox cameraCheck;
    private TextView appNameView;
    private CheckBox otherCheck;
    private RelativeLayout changePathLayout;
    private RelativeLayout chooseCameraLayout;
    private RelativeLayout chooseXiangjiLayout;
    private RelativeLayout chooseOtherLayout;
    /**
     * Path the user has selected but not yet saved. It starts as the argument value and is
     * replaced whenever a box becomes checked.
     */
    private String currentPath;
    private CheckBox xiangjiCheck;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_change_gallery_path;
    }

    @Override
    protected void initContent(View root, Bundle savedInstanceState) {
        // "current_path" is the argument key that CurrentGalleryPathFragment fills when it opens
        // this screen.
        currentPath = getArguments().getString("current_path");
        titleBar = (MaterialTilteBar) root.findViewById(R.id.title_bar);
        savePathView = (TextView) root.findViewById(R.id.tv_save_path);
        cameraCheck = (CheckBox) root.findViewById(R.id.cb_choose_camera);
        appNameView = (TextView) root.findViewById(R.id.faceuOptionTv);
        otherCheck = (CheckBox) root.findViewById(R.id.cb_choose_other);
        xiangjiCheck = (CheckBox) root.findViewById(R.id.cb_choose_xiangji);

        changePathLayout = (RelativeLayout) root.findViewById(R.id.rl_change_save_path);

        chooseXiangjiLayout = (RelativeLayout) root.findViewById(R.id.rl_choose_xiangji);
        chooseOtherLayout = (RelativeLayout) root.findViewById(R.id.rl_choose_other);

        // The option label uses one of two fixed names, or the app_name string resource when
        // LocaleUtils.useLocalizedAppName() is true.
        if (VersionConfig.isLemoCam()) {
            appNameView.setText("LemoCam");
        } else if (LocaleUtils.useLocalizedAppName()) {
            appNameView.setText(getString(R.string.app_name));
        } else {
            appNameView.setText("FaceU");
        }
        chooseCameraLayout = (RelativeLayout) root.findViewById(R.id.rl_choose_camera);

        // The boxes ignore direct taps, so a choice goes through the surrounding row's click
        // listener, which calls setChecked(true).
        cameraCheck.setClickable(false);
        otherCheck.setClickable(false);
        xiangjiCheck.setClickable(false);
        // The third option appears only if StorageUtil.getDefaultSaveDir() exists on disk.
        // Otherwise its row is hidden.
        if (new File(StorageUtil.getDefaultSaveDir()).exists()) {
            chooseXiangjiLayout.setVisibility(View.VISIBLE);
        } else {
            chooseXiangjiLayout.setVisibility(View.GONE);
        }


        // The listeners are attached before the initial setChecked below, so checking the starting
        // option also fills the path text and the title through updateSavePath.
        cameraCheck.setOnCheckedChangeListener(cameraCheckListener);
        otherCheck.setOnCheckedChangeListener(otherCheckListener);
        xiangjiCheck.setOnCheckedChangeListener(xiangjiCheckListener);
        chooseCameraLayout.setOnClickListener(cameraLayoutClickListener);
        chooseOtherLayout.setOnClickListener(otherLayoutClickListener);
        chooseXiangjiLayout.setOnClickListener(xiangjiLayoutClickListener);
        changePathLayout.setOnClickListener(savePathClickListener);
        titleBar.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        // If the starting path matches none of the three folders, no box is checked. The path text
        // and title then keep their layout defaults until the user picks an option.
        if (Constants.appRootSdDir.equals(currentPath)) {
            otherCheck.setChecked(true);
        } else if (Constants.cameraPhotoDir.equals(currentPath)) {
            cameraCheck.setChecked(true);
        } else if (StorageUtil.getDefaultSaveDir().equals(currentPath)) {
            xiangjiCheck.setChecked(true);
        }
    }

    /**
     * Shows the path and sets the title bar to a fixed label for whichever of the three folders it
     * equals. Any other path changes only the text, and the title stays as it was.
     */
    private void updateSavePath(String path){
        savePathView.setText(path);
        if (Constants.appRootSdDir.equals(path)) {
            if (VersionConfig.isLemoCam()) {
                titleBar.setTitle("LemoCam");
            } else if (LocaleUtils.useLocalizedAppName()) {
                titleBar.setTitle("FiuFiu");
            } else {
                titleBar.setTitle("FaceU");
            }
        } else if (Constants.cameraPhotoDir.equals(path)) {
            titleBar.setTitle("DCIM");
        } else if (StorageUtil.getDefaultSaveDir().equals(path)) {
            titleBar.setTitle("相机");
        }
    }

    /**
     * Each check listener acts only when its box becomes checked. Unchecking the other two boxes
     * calls their listeners with false, and those calls do nothing. For example, tapping the
     * camera row makes currentPath equal Constants.cameraPhotoDir and clears the other two boxes.
     */
    private CompoundButton.OnCheckedChangeListener cameraCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                currentPath = Constants.cameraPhotoDir;
                otherCheck.setChecked(false);
                xiangjiCheck.setChecked(false);
                updateSavePath(currentPath);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener xiangjiCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                currentPath = StorageUtil.getDefaultSaveDir();
                otherCheck.setChecked(false);
                cameraCheck.setChecked(false);
                updateSavePath(currentPath);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener otherCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                currentPath = Constants.appRootSdDir;
                cameraCheck.setChecked(false);
                xiangjiCheck.setChecked(false);
                updateSavePath(currentPath);
            }
        }
    };

    /**
     * Writes currentPath under config key 20143, then shows a success tip. Tapping again without
     * changing the selection writes the same value again.
     */
    private View.OnClickListener savePathClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // persist the chosen gallery save path
            KVSysConfigStorage.getInstance().setString(20143, currentPath);
            showTip(getString(R.string.str_success_change_save_path), 0xff32dac3, 1500, 0);
        }
    };

    /**
     * Tapping an already checked row calls setChecked(true) on a checked box, which does not
     * notify the listener, so nothing changes.
     */
    private View.OnClickListener cameraLayoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            cameraCheck.setChecked(true);
        }
    };
    private View.OnClickListener otherLayoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            otherCheck.setChecked(true);
        }
    };
    private View.OnClickListener xiangjiLayoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            xiangjiCheck.setChecked(true);
        }
    };

    @Override
    protected String getName() {
        return "ChangeGalleryPathFragment";
    }

    /**
     * The superclass gets the key first. Back closes this fragment only if the superclass did not
     * handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = super.onKeyDown(keyCode, event);
        if (!b && KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            b = true;
        }
        return b;
    }
}
