/*
 * Shows one image in a PhotoView, loaded through ImageLoader, and lets the user tap it to change
 * the selected state held by the inherited listener. newInstance stores the position and URL in
 * the arguments, onCreate reads them back, and onCreateView loads the image only when a listener
 * is set. Without a listener the host activity is finished.
 */
package com.ss.android.mediaselector;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ss.android.mediaselector.util.ImageLoader;
import com.ss.android.mediaselector.widget.PhotoView;
import com.ss.android.mediaselector.widget.photoview.PhotoTapListener;

public class PhotoPreviewFragment extends SelectorFragment implements View.OnClickListener {

    private int position;
    String imageUrl;
    PhotoView photoView;

    /**
     * Stores the position and URL under "args_position" and "args_image_url", the keys that
     * onCreate reads.
     */
    @SuppressWarnings("unused")
    public static PhotoPreviewFragment newInstance(int position, String url) {
        PhotoPreviewFragment f = new PhotoPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("args_position", position);
        args.putString("args_image_url", url);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("args_position");
        imageUrl = getArguments().getString("args_image_url");

        // A fragment without a listener cannot record selection, so it closes its host activity.
        if (listener == null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mediaselector_photo_view_layout, container, false);

        photoView = (PhotoView) v.findViewById(R.id.preview_photo_view);
        photoView.setOnClickListener(this);

        // The check runs again here, and the view comes back null once the activity is finishing.
        if (listener == null) {
            getActivity().finish();
            v = null;
        } else {
            // A tap on the photo flips the listener's selected state.
            photoView.setOnPhotoTapListener(new PhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float xInPercents, float yInPercents) {
                    if(listener.isSelected()){
                        listener.setSelected(false);
                    }else {
                        listener.setSelected(true);
                    }
                }

            });

            // Starts animated images once they arrive and passes their width and height to
            // photoView.update.
            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    setFinalImage(id, (ImageInfo) imageInfo, animatable);
                }

                public void setFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    if (anim != null) {
                        anim.start();
                    }

                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            };

            String imageUri = imageUrl;
            if (imageUri.startsWith("/")) {//local file
                imageUri = "file://" + imageUri;
            }

            ImageLoader.displayInternal(imageUri, photoView, 0,
                    true, false, ImageLoader.getThumbResizeOptions(),
                    controllerListener);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // A plain click always marks the image as selected, while a photo tap toggles it.
        if(v == photoView){
            listener.setSelected(true);
        }
    }

}
