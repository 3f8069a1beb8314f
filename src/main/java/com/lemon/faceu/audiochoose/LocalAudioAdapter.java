package com.lemon.faceu.audiochoose;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.libmusicselect.R;
import com.lemon.faceu.audio.AudioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The local tab of the music picker: the downloaded songs first, then the built-in ones. A tap
 * selects a song; a long press on a downloaded one asks to delete it (built-in songs stay).
 */
public class LocalAudioAdapter extends RecyclerView.Adapter<LocalAudioAdapter.AudioHolder> {

    public interface OnAudioActionListener {
        void onAudioSelected(int id, String path, String name, String tag);

        void onAudioDeleteRequested(int id);
    }

    Context mContext;
    OnAudioActionListener listener;
    List<AudioInfo> items = new ArrayList<>();
    int localCount;
    int selectedAudioId;

    public LocalAudioAdapter(Context context, OnAudioActionListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    public void setData(List<AudioInfo> localAudios, List<AudioInfo> defaultAudios) {
        items = new ArrayList<>();
        if (localAudios != null) {
            items.addAll(localAudios);
        }
        localCount = items.size();
        if (defaultAudios != null) {
            items.addAll(defaultAudios);
        }
        notifyDataSetChanged();
    }

    public void setSelectedAudioId(int id) {
        selectedAudioId = id;
        notifyDataSetChanged();
    }

    /**
     * Shows the selection again when the tab comes back. The listener is not told; the caller
     * plays the restored song itself.
     */
    public void updateSelectedAudio(int id) {
        selectedAudioId = id;
        notifyDataSetChanged();
    }

    @Override
    public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.local_audio_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new AudioHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioHolder holder, int position) {
        final AudioInfo info = items.get(position);
        final boolean deletable = position < localCount;
        holder.nameText.setText(info.getName());
        holder.selectedImage.setVisibility(info.getId() == selectedAudioId ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedAudioId(info.getId());
                if (listener != null) {
                    listener.onAudioSelected(info.getId(), info.getPath(), info.getName(), info.getTypeName());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!deletable || listener == null) {
                    return false;
                }
                listener.onAudioDeleteRequested(info.getId());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AudioHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView selectedImage;

        AudioHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_local_audio_item_name);
            selectedImage = itemView.findViewById(R.id.iv_local_audio_item_selected);
        }
    }
}
