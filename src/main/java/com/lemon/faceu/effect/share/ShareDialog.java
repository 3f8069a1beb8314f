/*
 * Shows a share prompt with an image, text and one button. Tapping the button opens the stored
 * link in a web activity, notifies the listener, and cancels the dialog. The setters and loadImage
 * may run before or after onCreate: values are kept in fields, which onCreate applies, and are
 * also pushed straight to the views once those exist. Until a loaded bitmap arrives, the image
 * view shows a load-failure drawable as its background.
 */
package com.lemon.faceu.effect.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.uimodule.R;
import com.lm.components.imagecache.ImageCache;

import org.jetbrains.annotations.NotNull;

public class ShareDialog extends Dialog {

    /**
     * Used to start the web activity; the click handler casts it to Activity, so the dialog must
     * be built with an Activity context.
     */
    private Context context;

    private ImageView imageView;
    private TextView contentView;
    private TextView buttonView;

    private Bitmap mBitmap;
    private String textContent;
    private String buttonText;

    private String linkUrl;

    private OnShareListener listener;

    public ShareDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog2);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lemon.faceu.libeffect.R.layout.layout_effects_share_fb_dialog);

        imageView = findViewById(com.lemon.faceu.libeffect.R.id.iv_effects_share_fb_view);
        contentView = findViewById(com.lemon.faceu.libeffect.R.id.tv_effects_share_fb_content);
        buttonView = findViewById(com.lemon.faceu.libeffect.R.id.tv_effects_share_fb_button);

        if (!TextUtils.isEmpty(textContent)) {
            contentView.setText(textContent);
        }

        // A bitmap that arrived through loadImage before the views existed is applied here.
        if (mBitmap != null) {
            imageView.setBackground(new BitmapDrawable(mBitmap));
        } else {
            imageView.setBackgroundResource(com.lemon.faceu.libeffect.R.drawable.ic_load_failure);
        }

        if (!TextUtils.isEmpty(buttonText)) {
            buttonView.setText(buttonText);
        }

        buttonView.setOnClickListener(buttonClickListener);

    }

    /**
     * Without a link, the tap only cancels the dialog; the listener hears about it only when a
     * page was actually launched.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(linkUrl)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The target activity is named by explicit package and class, and the URL travels
                // under the page-url extra key.
                intent.setClassName("com.lemon.faceu",
                        "com.lemon.faceu.business.web.webjs.WebJSActivity");
                bundle.putString("web_js_activity_arg_page_url", linkUrl);
                intent.putExtras(bundle);
                ((Activity) context).startActivity(intent);
                if (listener != null) {
                    listener.onShareClicked();
                }
            }
            // cancel() runs any cancel listener before dismissing, whether or not a page was
            // opened.
            cancel();
        }
    };

    public void loadImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageCache.INSTANCE.loadString(getContext(), imageUrl, new ImageCache.ImageLoadListener() {
                @Override
                public void onLoaded(@NotNull String url, @NotNull Bitmap bitmap) {
                    // The bitmap is copied to an immutable ARGB_8888 bitmap and kept in mBitmap,
                    // so onCreate can still use it if the callback fires before the views exist.
                    mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    if (imageView != null) {
                        imageView.setBackground(new BitmapDrawable(mBitmap));
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTextContent(String contentText) {
        this.textContent = contentText;
        if (contentView != null) {
            contentView.setText(contentText);
        }
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
        if (buttonView != null) {
            buttonView.setText(buttonText);
        }
    }

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    public interface OnShareListener {
        void onShareClicked();
    }

}
