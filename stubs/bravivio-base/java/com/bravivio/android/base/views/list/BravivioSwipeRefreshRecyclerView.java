/* Stand-in for the maker's base library (not served): a pull-to-refresh RecyclerView with fixed top rows,
 * loading pages through an OnBravivioRecyclerDataListener. */
package com.bravivio.android.base.views.list;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bravivio.android.base.listener.OnBravivioRecyclerDataListener;
import com.bravivio.android.base.listener.PageDataCallBack;
import com.bravivio.android.base.views.control.BravivioViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BravivioSwipeRefreshRecyclerView<T> extends SwipeRefreshLayout {
    private static final int TOP = BravivioViewTypeEnum.FinalTopView.ordinal(), DATA = BravivioViewTypeEnum.DataView.ordinal();
    private final RecyclerView recyclerView;
    private final List<T> data = new ArrayList<>();
    private OnBravivioRecyclerDataListener<T> listener;
    private int topFinalCount, page = 1, sizeAtRequest;
    private boolean loadRefresh = true, autoNextPage = true, loading, noMorePages;

    public BravivioSwipeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public BravivioSwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new Adapter());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (autoNextPage && !loading && !noMorePages && dy > 0 && !rv.canScrollVertically(1)) load(page + 1);
            }
        });
    }

    /** Number of fixed rows above the data. */
    public void setTopFinalCount(int topFinalCount) {
        this.topFinalCount = topFinalCount;
        notifyDataChanged();
    }

    /** Sets the listener; page 1 is then loaded (on the next pass of the main loop). */
    public void setOnBravivioRecyclerDataListener(OnBravivioRecyclerDataListener<T> listener) {
        this.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (loadRefresh) setRefreshing(true);
                load(1);
            }
        });
    }

    /** Whether loading page 1 after setOnBravivioRecyclerDataListener shows the refresh spinner (default true).
     *  Pull-to-refresh itself stays enabled either way (use setEnabled to turn it off). */
    public void setOnLoadRefresh(boolean loadRefresh) {
        this.loadRefresh = loadRefresh;
    }

    /** Whether the next page is asked for when the list is scrolled to its end (default true). */
    public void setAutoNextPage(boolean autoNextPage) {
        this.autoNextPage = autoNextPage;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /** BravivioViewTypeEnum ordinal of the row at adapterPosition. */
    public int getBravivioViewType(int adapterPosition) {
        return adapterPosition < topFinalCount ? TOP : DATA;
    }

    /** Index in getData() of the row at adapterPosition. */
    public int convertPosition(int adapterPosition) {
        return adapterPosition - topFinalCount;
    }

    /** The rows' data; the listener fills it, then calls notifyDataChanged. */
    public List<T> getData() {
        return data;
    }

    public void notifyDataChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void load(final int p) {
        if (listener == null) {
            setRefreshing(false);
            return;
        }
        loading = true;
        if (p == 1) noMorePages = false;
        sizeAtRequest = p == 1 ? 0 : data.size();
        listener.getData(p, new PageDataCallBack<T>() {
            @Override
            public void loadDone() {
                page = p;
                loading = false;
                if (p > 1 && data.size() <= sizeAtRequest) noMorePages = true;
                setRefreshing(false);
            }
        });
    }

    private class Adapter extends RecyclerView.Adapter<BravivioViewHolder> {
        @Override
        public int getItemCount() {
            return listener == null ? 0 : topFinalCount + data.size();
        }

        /** The view type is the row's layout id, so rows of one kind may use different layouts. */
        @Override
        public int getItemViewType(int position) {
            boolean top = position < topFinalCount;
            return listener.getItemViewLayout(top ? null : data.get(convertPosition(position)),
                    top ? position : convertPosition(position), getBravivioViewType(position));
        }

        @Override
        public BravivioViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
            return new BravivioViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        @Override
        public void onBindViewHolder(BravivioViewHolder holder, int position) {
            boolean top = position < topFinalCount;
            listener.onRenderView(top ? null : data.get(convertPosition(position)),
                    top ? position : convertPosition(position), getBravivioViewType(position), holder);
        }
    }
}
