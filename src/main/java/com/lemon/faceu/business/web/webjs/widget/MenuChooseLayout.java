/*
 * Builds a three-item menu by inflating a layout into this LinearLayout and sending taps on its
 * album, take-photo and cancel text views to one MenuChooseListener. Every constructor ends in the
 * three-argument one, which inflates the content and makes this view the click listener of all
 * three items. Callers then call setListener to receive the choices.
 */
package com.lemon.faceu.business.web.webjs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.faceu.facade.R;

public class MenuChooseLayout extends LinearLayout implements View.OnClickListener {
    /**
     * May stay null; onClick then ignores taps.
     */
    private MenuChooseListener listener;

    public interface MenuChooseListener {

        void onAlbumChoose();

        void onPhotoTake();

        void onCancel();
    }

    View contentView;
    TextView albumChooseView;
    TextView photoTakeView;
    TextView cancelView;

    /**
     * Dispatches by view id, so each id here must match an id looked up in the constructor; a tap
     * on any other view does nothing.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.menu_album_choose_tv) {
            if (listener != null) {
                listener.onAlbumChoose();
            }
        } else if (i == R.id.menu_photo_take_tv) {
            if (listener != null) {
                listener.onPhotoTake();
            }
        } else if (i == R.id.menu_cancle_tv) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    public MenuChooseLayout(Context context) {
        this(context, null);
    }

    public MenuChooseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuChooseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as root attaches the inflated views directly to this layout, so the
        // returned contentView is this layout itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_menu_choose_content, this);

        albumChooseView = contentView.findViewById(R.id.menu_album_choose_tv);
        photoTakeView = contentView.findViewById(R.id.menu_photo_take_tv);
        cancelView = contentView.findViewById(R.id.menu_cancle_tv);
        
        albumChooseView.setOnClickListener(this);
        photoTakeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setListener(MenuChooseListener listener) {
        this.listener = listener;
    }
}
