/*
 * Binds the photo screen's five views (camera surface, shutter, album, overlay and title) into the
 * activity's fields. No click listeners are attached, and with no parent binder, unbind only nulls
 * these five fields.
 */
package com.ss.android.eyeu.account;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class AccountTakePhotoActivity$$ViewBinder<T extends AccountTakePhotoActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.surfaceView, "field 'surfaceView'");
        target.surfaceView = finder.castView(view, R.id.surfaceView, "field 'surfaceView'");
        view = finder.findRequiredView(source, R.id.take_picture, "field 'takePicture'");
        target.takePicture = finder.castView(view, R.id.take_picture, "field 'takePicture'");
        view = finder.findRequiredView(source, R.id.album, "field 'album'");
        target.album = finder.castView(view, R.id.album, "field 'album'");
        view = finder.findRequiredView(source, R.id.take_picture_shelter, "field 'avatarShelterView'");
        target.avatarShelterView = finder.castView(view, R.id.take_picture_shelter, "field 'avatarShelterView'");
        view = finder.findRequiredView(source, R.id.take_photo_title, "field 'photoTitle'");
        // The title view is assigned directly, with no castView step.
        target.photoTitle = view;
    }

    @Override public void unbind(T target) {
        target.surfaceView = null;
        target.takePicture = null;
        target.album = null;
        target.avatarShelterView = null;
        target.photoTitle = null;
    }
}
