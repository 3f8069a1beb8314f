/*
 * Shows an effect's guide image in a dialog that closes on a button tap, a volume key, or a failed
 * image load. The constructor only stores the effect and guide entity. onCreate inflates the
 * layout, and initViews then styles the button from the entity's strings and starts a Fresco load
 * of the file at the effect's unzip path joined with the entity's relative path. The button is
 * made visible in code only after the final image is set, at which point the image height is
 * fitted to the image's aspect ratio.
 */
package com.lemon.faceu.effect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.MaskedEffectEntity;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.uimodule.image.FuImageView;
import com.lm.components.utils.DimenUtils;

import java.io.File;

public class PlayGuideDialog extends Dialog {

    private FuImageView playImage;
    private TextView playButton;

    /**
     * Supplies the button label, text color, background color and the image path relative to the
     * effect's unzip directory; initViews dereferences it, so it must be non-null by the time
     * onCreate runs.
     */
    private MaskedEffectEntity playGuideInfo;

    private EffectInfo mEffectInfo;

    /**
     * Only stores references, because no views exist until onCreate; both arguments must be
     * non-null before show() is called.
     */
    public PlayGuideDialog(@NonNull Context context, EffectInfo effectInfo, MaskedEffectEntity
            maskedEffectEntity) {
        super(context, R.style.effect_play_dialog);
        mEffectInfo = effectInfo;
        playGuideInfo = maskedEffectEntity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View conentView = View.inflate(getContext(), R.layout.layout_effect_play_guide, null);
        setContentView(conentView);
        // initViews looks up views in the inflated tree, so it has to follow setContentView.
        initViews(conentView);
    }

    private void initViews(View contentView) {
        playImage = contentView.findViewById(R.id.iv_play);
        playButton = contentView.findViewById(R.id.btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayGuideDialog.this.dismiss();
            }
        });
        // Styling runs before the image load starts, so the button already has its label and
        // colors when a successful load makes it visible.
        applyGuideStyle();
        // This is the same unzipPath + separator + relative-path file whose existence
        // PlayGuideHelper checks before it creates this dialog.
        loadPlayImage(mEffectInfo.getUnzipPath() + File.separator + playGuideInfo.getZipRelUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Volume keys close the guide and are consumed by returning true, so they do not also
        // change the volume while it is showing; every other key, back included, falls through to
        // the default Dialog handling.
        if (isShowing() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent
                .KEYCODE_VOLUME_DOWN)) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadPlayImage(String imageUrl) {
        BaseControllerListener playListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                applyFinalImage(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // A missing or undecodable file closes the dialog instead of leaving an empty
                // guide with a hidden button.
                PlayGuideDialog.this.dismiss();
            }

            public void applyFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                if (null == playImage || null == playButton) {
                    return;
                }
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)
                        playImage.getLayoutParams();
                // The height is scaled so the image keeps its aspect ratio at a width of screen
                // width minus 64dp. For example, on a 1080px screen at density 3 the width is 1080
                // - 192 = 888, and a 600x800 image gets height 800 / 600 * 888 = 1184.
                int width = ViewUtils.getScreenWidth() - DimenUtils.dp2px(64f);
                imageLayoutParams.height = (int) (imageInfo.getHeight() / (float) imageInfo
                        .getWidth() * width);
                playImage.setLayoutParams(imageLayoutParams);
                // The button is set visible only on this success path, so a failed load never
                // shows it.
                playButton.setVisibility(View.VISIBLE);
            }
        };
        // Auto-play lets an animated guide file start as soon as Fresco sets it on the view.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(playListener)
                .setUri(UriUtil.getUriForFile(new File(imageUrl)))
                .setAutoPlayAnimations(true)
                .build();
        playImage.setController(controller);
    }

    /**
     * Each of the three entity strings overrides the inflated defaults only when it is non-empty;
     * a null or empty value keeps the layout's text and colors.
     */
    private void applyGuideStyle() {
        if (!TextUtils.isEmpty(playGuideInfo.getDisplayName())) {
            playButton.setText(playGuideInfo.getDisplayName());
        }
        if (!TextUtils.isEmpty(playGuideInfo.getIconUrl())) {
            // The entity's getIconUrl value is read as a color code for the button text, with
            // black as the fallback when it cannot be parsed.
            int textColor = parseColorWithAlpha(playGuideInfo.getIconUrl(), Color.BLACK);
            playButton.setTextColor(textColor);
        }
        if (!TextUtils.isEmpty(playGuideInfo.getMd5())) {
            // Only a GradientDrawable background can be recolored in place; with any other
            // background type, the getMd5 color value goes unused.
            if (playButton.getBackground() != null && playButton.getBackground() instanceof
                    GradientDrawable) {
                GradientDrawable backgroundDrawable = (GradientDrawable) playButton.getBackground
                        ();
                backgroundDrawable.setColor(parseColorWithAlpha(playGuideInfo.getMd5(),
                        Color.WHITE));
                playButton.setBackground(backgroundDrawable);
            }
        }
    }

    // Turns an RRGGBB or RRGGBBAA code into an ARGB color, or returns defaultColor if it can't be parsed.
    private int parseColorWithAlpha(String rawCode, int defaultColor) {
        // rawCode must be non-empty, because charAt(0) runs outside the try block; both callers
        // check TextUtils.isEmpty first.
        if (rawCode.charAt(0) != '#') {
            rawCode = "#" + rawCode;
        }
        // A 6-digit code ('#' plus 6 characters is 7) gets a fully opaque FF appended. Lengths
        // other than 7 or 9 reach parseColor unchanged, which throws, so they end in defaultColor.
        if (rawCode.length() == 7) {
            rawCode += "FF";
        }
        int color;
        try {
            // parseColor reads a 9-character code as #AARRGGBB, so the int holds the bytes in
            // RRGGBBAA order and must be rotated.
            color = Color.parseColor(rawCode);
            // Moves the low byte to the top and shifts the other three down one byte. For example,
            // "#FF000080" parses to 0xFF000080, then becomes 0x80000000 + 0x00FF0000 + 0 + 0 =
            // 0x80FF0000, which is half-transparent red. The bytes never overlap, so + acts as |,
            // and >>> keeps the sign bit from spreading.
            color = (color << 24) + ((color & 0xFF00_0000) >>> 8) + ((color & 0x00FF_0000) >> 8)
                    + ((color & 0x0000_FF00) >> 8);
        } catch (Exception e) {
            color = defaultColor;
        }
        return color;
    }

}
