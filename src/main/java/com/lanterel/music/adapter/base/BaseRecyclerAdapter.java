package com.lanterel.music.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.lanterel.music.utils.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：数据分页（index 为下一页页码，从 1 开始）、顶部插入、
 * 可选的底部 footer（网格与瀑布流中占满整行），点击行回调 listener.onItemClick。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    protected List<T> data = new ArrayList<>();
    protected OnItemClickListener<T> listener;
    /**
     * The last item when set. Public because list fragments check it to know whether paging is on.
     */
    public View footerView;
    private int index = 1;

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void setListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Removes every row. The page index is kept: callers set it before the first page arrives.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    /**
     * Appends a page and moves the index to the next page.
     */
    public void addPage(List<T> page) {
        data.addAll(page);
        index++;
        notifyDataSetChanged();
    }

    /**
     * Inserts the items above the existing rows, in their order.
     */
    public void addTops(List<T> items) {
        data.addAll(0, items);
        notifyDataSetChanged();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void addFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    private boolean isFooter(int position) {
        return footerView != null && position == data.size();
    }

    @Override
    public int getItemCount() {
        return data.size() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return OnCreateViewHolder(parent, viewType);
        }
        // In a staggered grid the footer spans all columns. The params must already be the
        // manager's own type, or RecyclerView replaces them and the full span is lost.
        if (((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ViewGroup.LayoutParams lp = footerView.getLayoutParams();
            StaggeredGridLayoutManager.LayoutParams slp = lp instanceof StaggeredGridLayoutManager.LayoutParams
                    ? (StaggeredGridLayoutManager.LayoutParams) lp
                    : new StaggeredGridLayoutManager.LayoutParams(lp != null ? lp
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            slp.setFullSpan(true);
            footerView.setLayoutParams(slp);
        }
        return new BaseViewHolder(footerView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        if (isFooter(position)) {
            return;
        }
        final T item = data.get(position);
        holder.setData(item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
    }

    /**
     * In a grid the footer takes every span of its row.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFooter(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
