/*
 * Shows the current gallery save folder and opens ChangeGalleryPathFragment when its row is
 * tapped. The folder text is read again from StorageUtil.getSaveDir(false) each time the fragment
 * becomes visible. After returning from the change screen, the text therefore shows whatever that
 * call returns at that time.
 */
package com.lemon.faceu.setting.general.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.setting.R;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lemon.faceu.uimodule.view.MaterialTilteBar;

public class CurrentGalleryPathFragment extends FullScreenFragment {
    private TextView savePathView;
    private RelativeLayout changePathLayout;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_config_gallery_path;
    }

    /**
     * This uses savePathView, which initContent assigns, so it must not run before initContent.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        BaseFuActivity.showStatusBar((BaseFuActivity) getActivity());
        savePathView.setText(StorageUtil.getSaveDir(false));
    }

    @Override
    protected void initContent(View root, Bundle savedInstanceState) {
        MaterialTilteBar titleBar = (MaterialTilteBar) root.findViewById(R.id.title_bar);
        savePathView = (TextView) root.findViewById(R.id.tv_save_path);
        changePathLayout = (RelativeLayout) root.findViewById(R.id.rl_change_save_path);
        changePathLayout.setOnClickListener(changePathClickListener);
        titleBar.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(View view) {
                // The back arrow goes through the activity's back handling instead of closing this
                // fragment directly.
                getActivity().onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    /**
     * The "current_path" value is the folder shown here, and ChangeGalleryPathFragment uses it to
     * decide which box starts checked.
     */
    View.OnClickListener changePathClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("current_path", StorageUtil.getSaveDir(false));
            ChangeGalleryPathFragment fragment = new ChangeGalleryPathFragment();
            fragment.setArguments(bundle);
            startFragment((Fragment) fragment);
        }
    };

    @Override
    protected String getName() {
        return "CurrentGalleryPathFragment";
    }
}
