/*
 * Adapts search-history keywords to a ListView, one text row per keyword with a separator line
 * below every row except the last. Keywords collect through addAll and addPage, and addPage also
 * advances pageNo from its start of 1. clear empties the list and resets pageNo without refreshing
 * the view. Rows are inflated once and reused through a holder stored in the view tag.
 */
package com.lanterel.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanterel.music.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryListAdapter extends BaseAdapter {

    private List<String> keywords = new ArrayList<>();
    private Context context;
    private int pageNo = 1;

    private OnMoreClickListener mListener;

    public SearchHistoryListAdapter(Context context) {
        this.context = context;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        mListener = listener;
    }

    public List<String> getKeywords() {
        // Returns the live list, so edits made through it skip notifyDataSetChanged.
        return keywords;
    }

    public void addAll(List<String> keywords) {
        this.keywords.addAll(keywords);
        notifyDataSetChanged();
    }

    public void clear() {
        keywords.clear();
        // No notification here, so the view keeps showing the old keywords until the next add or
        // an explicit refresh.
        pageNo = 1;
    }

    public void addPage(List<String> keywords) {
        this.keywords.addAll(keywords);
        notifyDataSetChanged();
        pageNo++;
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public String getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        String keyword = keywords.get(position);

        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the row's XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_searchhistorylist, null);
            viewHolder = new ViewHolder();
            viewHolder.tvKeyword = (TextView) convertView.findViewById(R.id.tv_keyword);
            viewHolder.line = convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		// Example: with 3 keywords, position 2 hides the line and positions 0 and 1 show it; a
		// reused row needs both branches.
		if (position == keywords.size() - 1) {
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
        viewHolder.tvKeyword.setText(keyword);
        return convertView;
    }

    class ViewHolder {
        TextView tvKeyword;
        View line;
    }
}
