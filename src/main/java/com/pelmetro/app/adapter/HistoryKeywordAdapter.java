/*
 * Lists stored search keywords in swipeable rows, numbers them, and lets a swiped-open menu delete
 * one. generateView inflates an item_history_keyword row, and fillView writes the keyword and its
 * order number, coloring the first three numbers differently. The delete click removes the
 * keyword's record by id through the app's DbUtils, then drops it from the list, closes the swipe
 * and redraws. The list passed to the constructor is used directly, so the caller sees the
 * removals.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.HistoryKeyWords;
import com.pelmetro.app.widget.SwipeLayout.SwipeLayout;
import com.pelmetro.app.widget.SwipeLayout.SwipeListener;
import com.pelmetro.app.widget.SwipeLayout.adapter.SwipeAdapter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class HistoryKeywordAdapter extends SwipeAdapter {
    private List<HistoryKeyWords> keywords;

    private Context context;

    private DbUtils dbUtils;

    private LayoutInflater inflater;

    public HistoryKeywordAdapter(Context context, List<HistoryKeyWords> keywords) {
        inflater = LayoutInflater.from(context);
        this.keywords = keywords;
        this.context = context;
        // Takes the app-wide DbUtils, which the delete action uses.
        if (dbUtils == null)
            dbUtils = App.getInstance().getDbUtils();
    }

    @Override
    public int getSwipeViewId(int position) {
        // Every row uses the same swipe view id, whatever its position.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_history_keyword, parent, false);
        final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeViewId(position));
        swipeLayout.addSwipeListener(new SwipeListener() {
            @Override
            public void onSwipe(SwipeLayout layout) {

            }
        });
        return view;
    }

    @Override
    public void fillView(final int position, View view) {
        ((TextView) view.findViewById(R.id.keyword_text)).setText(keywords.get(position)
                .getKeyWord());
        TextView textView = ((TextView) view.findViewById(R.id.keyword_order_number));
        // Numbers start at 1, so position 0 shows 1.
        textView.setText((position + 1) + "");
        if (textView != null) {
            // Positions 0, 1 and 2 each get their own order color, and every later row gets the
            // same gray.
            if (position == 0) {
                textView.setBackgroundColor(context.getResources().getColor(R.color.order_one));
            } else if (position == 1) {
                textView.setBackgroundColor(context.getResources().getColor(R.color.order_two));
            } else if (position == 2) {
                textView.setBackgroundColor(context.getResources().getColor(R.color.order_three));
            } else {
                textView.setBackgroundColor(context.getResources().getColor(R.color.gray_de));
            }
            final SwipeLayout swipeLayout = (SwipeLayout) view
                    .findViewById(getSwipeViewId(position));
            view.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The database record is deleted before the list entry, so a DbException
                        // leaves both the list and the swipe state unchanged.
                        dbUtils.deleteById(HistoryKeyWords.class, keywords.get(position).getId());
                        // remove(int) drops the keyword by index and shifts later keywords down;
                        // notifyDataSetChanged then renumbers the rows.
                        keywords.remove(position);
                        swipeLayout.close();
                        notifyDataSetChanged();
                        keywords.size();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int i) {
        return keywords.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes when earlier keywords are deleted.
        return i;
    }
}
