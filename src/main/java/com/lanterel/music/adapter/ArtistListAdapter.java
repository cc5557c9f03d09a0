/*
 * Supplies list rows for a collection of ArtistList entries, each showing the entry's image
 * resource and its type text. getView picks one of two row layouts depending on whether the
 * hosting context is an ArtistListMoreActivity. It then builds a holder whose views ViewBinder
 * fills from the @Bind ids, and stores that holder as the row's tag so recycled rows skip
 * inflation and lookup. bindArtistList then copies the entry's values into the holder. The list
 * given to the constructor is kept by reference, so the adapter sees changes made to it by the
 * caller.
 */
package com.lanterel.music.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.activity.ArtistListMoreActivity;
import com.lanterel.music.model.ArtistList;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.utils.binding.ViewBinder;

import java.util.List;

public class ArtistListAdapter extends BaseAdapter {
    private List<ArtistList> artistLists;
    private Context mContext;
    private List<Bitmap> bitmapList;

    public ArtistListAdapter(List<ArtistList> artistLists) {

        this.artistLists = artistLists;
    }

    @Override
    public int getCount() {
        return artistLists.size();
    }

    @Override
    public Object getItem(int position) {
        return artistLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reset from the parent on every call, so the layout choice below always follows the
        // current host.
        mContext = parent.getContext();
        ArtistList artistList = artistLists.get(position);
        ViewHolderArtistList holderArtistList;
        // Only rows the list has not handed back for reuse are inflated; a reused row already
        // carries its holder in its tag.
        if (convertView == null) {
            if (mContext instanceof ArtistListMoreActivity) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_holder_artist_more, parent, false);
                holderArtistList = new ViewHolderArtistList(convertView);
                convertView.setTag(holderArtistList);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_holder_artist, parent, false);
                holderArtistList = new ViewHolderArtistList(convertView);
                convertView.setTag(holderArtistList);
            }
        } else {
            holderArtistList = (ViewHolderArtistList) convertView.getTag();
        }
        bindArtistList(artistList, holderArtistList);
        return convertView;
    }

    private void bindArtistList(ArtistList artistList, ViewHolderArtistList holderArtistList) {
        // The type string is also stored as the text view's tag, so code holding only the view can
        // read the entry's type back.
        holderArtistList.tv_artist_list.setTag(artistList.getType());
        holderArtistList.ivCover.setImageResource(artistList.getImage());
        holderArtistList.tv_artist_list.setText(artistList.getType());
    }

    /**
     * Both row layouts go through this one holder, and bindArtistList writes to both annotated
     * fields on every bind.
     */
    static private class ViewHolderArtistList {
        @Bind(R.id.iv_cover)
        private ImageView ivCover;
        @Bind(R.id.tv_artist_list)
        private TextView tv_artist_list;

        public ViewHolderArtistList(View view) {
            ViewBinder.bind(this, view);
        }
    }
}
