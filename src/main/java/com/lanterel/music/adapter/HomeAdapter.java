/*
 * Adapts a list of OnlineMusic tracks to a RecyclerView, each row showing a cover with the title
 * and artist. onBindViewHolder loads the big picture URL through Glide with a center crop and sets
 * both texts. Each holder looks up its three views once and forwards taps on the cover image,
 * together with the holder's position, to the optional OnItemClickListener. The list from the
 * constructor is kept by reference.
 */
package com.lanterel.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanterel.music.R;
import com.lanterel.music.application.MusicApplication;
import com.lanterel.music.model.OnlineMusic;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * Public, so it can also be assigned directly; while it is null, taps are ignored.
     */
    public OnItemClickListener itemClickListener;
    private Context mContext;
    private List<OnlineMusic> mMusicList;

    public HomeAdapter(List<OnlineMusic> musicList) {
        mMusicList = musicList;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OnlineMusic onlineMusic = mMusicList.get(position);
        // Glide is bound to MusicApplication.CONTEXT rather than to the row's activity, so loads
        // follow the application's lifecycle.
        Glide.with(MusicApplication.CONTEXT)
                .load(onlineMusic.getPic_big())
                .apply(new RequestOptions().centerCrop())
                .into(holder.imageView);
        holder.song_Name.setText(onlineMusic.getTitle());
        holder.song_Author.setText(onlineMusic.getArtist_name());
    }

    @Override
    public int getItemCount() {
        return mMusicList.size();
    }

    /**
     * Declared as an inner class so that onClick reads the adapter's current itemClickListener at
     * tap time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView song_Name, song_Author;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.adapter_home_tuijian);
            song_Name = (TextView) itemView.findViewById(R.id.adapter_home_songname);
            song_Author = (TextView) itemView.findViewById(R.id.adapter_home_songauthor);
            // Only the cover image is clickable; taps on the two text views do not reach the
            // listener.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The holder's current position indexes the same list that was passed to the
                // constructor.
                itemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
