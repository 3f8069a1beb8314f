/*
 * Builds a video preview page from a position and URL passed in the arguments, with a BIVideoView
 * from the layout. Like the photo page, it finishes the host activity when the inherited listener
 * is not set.
 */
package com.ss.android.mediaselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.mediaselector.util.EmptyCheckUtils;
import com.ss.android.mediaselector.widget.BIVideoView;

public class VideoPreviewFragment extends SelectorFragment implements View.OnClickListener {

    private int position;
    private String videoUrl;
    BIVideoView videoView;

    /**
     * Stores the position and URL under "args_position" and "args_video_url", the keys that
     * onCreate reads.
     */
    @SuppressWarnings("unused")
    public static VideoPreviewFragment newInstance(int position, String url) {
        VideoPreviewFragment f = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("args_position", position);
        args.putString("args_video_url", url);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("args_position");
        videoUrl = getArguments().getString("args_video_url");

        // A fragment without a listener closes its host activity.
        if (listener == null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mediaselector_video_view_layout, container, false);
        videoView = (BIVideoView) v.findViewById(R.id.bd_video);
        videoView.setOnClickListener(this);

        // The check runs again here, and the view comes back null once the activity is finishing.
        if (listener == null) {
            getActivity().finish();
            v = null;
        } else if (!EmptyCheckUtils.isEmptyText(videoUrl)) {
        }
        return v;
    }

    @Override
    public void onClick(View v) {

    }
}
