/*
 * Shows an upgrade prompt with a remotely loaded picture and buttons configured from the fragment
 * arguments. onContentReady reads the picture URL, jump URL and button labels, then asks
 * ImageCache to load the picture, and setBitmap shows it. The positive button opens the jump URL
 * with an ACTION_VIEW intent and then finishes. The negative button only finishes.
 */
package com.lemon.faceu.upgrade.force;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.uimodule.R;
import com.lemon.faceu.uimodule.view.PromptFragment;
import com.lm.components.imagecache.ImageCache;

import org.jetbrains.annotations.NotNull;

public class UpdateVersionFragment extends PromptFragment {
    public static final String ARG_PICURL = "updateversion:picurl";
    public static final String ARG_JUMPURL = "updateversion:jumpurl";
    public static final String ARG_CANETEXT = "updateversion:caneltext";
    public static final String ARG_OKTEXT = "updateversion:oktext";

    ImageView mImageView;
    TextView failedTextView;
    String picUrl;
    String jumpUrl;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_update_version;
    }

    @Override
    protected void onContentReady(@NotNull FrameLayout container) {
        // With back presses disabled, the prompt can be left only through its buttons.
        setBackPressable(false);
        mImageView = (ImageView) container.findViewById(R.id.iv_update_ver_content);
        failedTextView = (TextView) container.findViewById(R.id.tv_update_ver_failed);
        Bundle bundle = getArguments();
        if (bundle != null) {
            picUrl = bundle.getString(ARG_PICURL);
            jumpUrl = bundle.getString(ARG_JUMPURL);
            // A button is added only when its label argument is non-empty, so with no arguments
            // neither button is set.
            if (!TextUtils.isEmpty(bundle.getString(ARG_CANETEXT))) {
                this.setNegativeButton(bundle.getString(ARG_CANETEXT), false, getResources().getColor(R.color.app_text));
            }

            if (!TextUtils.isEmpty(bundle.getString(ARG_OKTEXT))) {
                this.setPositiveButton(bundle.getString(ARG_OKTEXT));
            }
        }
        // If the arguments were null, picUrl is still unset here and is passed to the loader as it
        // is.
        ImageCache.INSTANCE.loadString(getContext(), picUrl, new ImageCache.ImageLoadListener() {
            @Override
            public void onLoaded(@NotNull String url, @NotNull Bitmap bitmap) {
                // Passes an immutable ARGB_8888 copy (mutable flag false) to setBitmap rather than
                // the loader's own bitmap.
                setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
            }

            @Override
            public void onFailed() {

            }
        });
    }



    @Override
    protected void onNegativeClick() {
        finish();
    }

    @Override
    protected void onPositiveClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
        startActivity(intent);
        finish();
    }

    void setBitmap(Bitmap bitmap) {
        // A null bitmap hides the image but keeps its space (INVISIBLE) and shows the failure text
        // in its place.
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setVisibility(View.INVISIBLE);
            failedTextView.setVisibility(View.VISIBLE);
        }
    }

}
