/*
 * Feeds a RecyclerView from an internal list of T that addAll and clear change. Subclasses create
 * and bind the item rows, while the footer row at index items.size() is inflated and bound here
 * from the state field. setState chooses between a full refresh and rebinding just the footer, and
 * bound item rows pass clicks to the AdapterListener with the row's current position.
 */
package com.pelmetro.app.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T. With mode 2 a footer row after the items shows the
 * state: 1 no more, 8 loading; 5 (the start) hides it. A row click goes to the AdapterListener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface AdapterListener {
        void openFeedTarget(int position, long id);
    }

    private static final int STATE_NO_MORE = 1;
    private static final int STATE_HIDE = 5;
    private static final int STATE_LOADING = 8;
    private static final int TYPE_FOOTER = -2;

    protected LayoutInflater inflater;
    private final boolean footerEnabled;
    private final List<T> items = new ArrayList<T>();
    private int state = STATE_HIDE;
    private AdapterListener adapterListener;

    public BaseRecyclerAdapter(Context context, int mode) {
        this.inflater = LayoutInflater.from(context);
        // Only mode 2 enables the footer; with any other mode it never shows, whatever the state.
        this.footerEnabled = mode == 2;
    }

    protected abstract RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T item, int position);

    /** View type of the item row at position. */
    protected int getViewType(int position) {
        return 0;
    }

    private boolean isFooterShown() {
        // An empty list never has a footer, so state 8 with no items shows nothing.
        return footerEnabled && state != STATE_HIDE && items.size() > 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Subclass view types must differ from -2, which onCreateViewHolder reserves for the
        // footer.
        return position == items.size() ? TYPE_FOOTER : getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER)
            return new FooterViewHolder(inflater.inflate(R.layout.load_more_list_footer, parent, false));
        return onCreateDefaultViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            footer.progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
            // Any visible state other than 8 shows the no-more text without the progress bar.
            footer.text.setText(state == STATE_LOADING ? R.string.loading : R.string.loading_no_more);
            return;
        }
        // The listener is set on every bind and reads the position at click time, so a row moved
        // by later inserts or removals reports where it is now; NO_POSITION during a pending
        // removal is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (adapterListener != null && pos != RecyclerView.NO_POSITION)
                    adapterListener.openFeedTarget(pos, getItemId(pos));
            }
        });
        onBindViewHolder(holder, items.get(position), position);
    }

    public void setAdapterListener(AdapterListener listener) {
        this.adapterListener = listener;
    }

    /** notify false redraws only the footer, unless the footer appears or goes. */
    public void setState(int state, boolean notify) {
        boolean shown = isFooterShown();
        this.state = state;
        // Example: going from state 8 to 1 with items present and notify false leaves the footer
        // shown, so only position items.size() is rebound; going from 1 to 5 removes the footer
        // and needs a full refresh.
        if (notify || shown != isFooterShown())
            notifyDataSetChanged();
        else if (shown)
            notifyItemChanged(items.size());
    }

    public T getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        // Returns the live list; changes made through it show only after a notify call.
        return items;
    }

    public void addAll(List<T> list) {
        if (list != null)
            items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView text;

        FooterViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            text = (TextView) view.findViewById(R.id.text);
        }
    }
}
