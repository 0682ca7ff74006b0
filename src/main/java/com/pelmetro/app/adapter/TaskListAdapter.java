/*
 * Shows TaskInfo rows from item_tasklist, each with a name, a "+score" label and a short
 * description. Tasks with isFinish 0 get a clickable info area and goto icon whose taps go to the
 * ITaskClickListener. Any other isFinish value shows the completion layout, swaps in the disabled
 * goto drawable and makes both areas unclickable. The holder keeps the icon's first drawable so
 * unfinished rows can restore it after the row was recycled from a finished task.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.TaskInfo;
import com.pelmetro.app.listener.ITaskClickListener;

public class TaskListAdapter extends BaseListAdapter<TaskInfo> {
    private Context context;
    private ITaskClickListener listener;

    public TaskListAdapter(Context context)
    {
        this.context = context;

    }
    @Override
    protected boolean isSelectable()
    {
        return false;
    }

    public void setListener(ITaskClickListener listener)
    {
        this.listener = listener;
    }


    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent)
    {
        TaskViewHolder holder = null;
        // Any non-null convertView is reused, and its tag is assumed to be a TaskViewHolder.
        if(convertView==null)
        {
            convertView=View.inflate(context,R.layout.item_tasklist,null);
            holder=new TaskViewHolder();
            holder.gotoView=(ImageView)convertView.findViewById(R.id.iv_goto);
            // Saves the layout's own goto drawable so a row recycled from a finished task can get
            // it back.
            holder.gotoDrawable=holder.gotoView.getDrawable();
            holder.completeLayout=(RelativeLayout)convertView.findViewById(R.id.rl_taskcoplete);
            holder.infoLayout=(LinearLayout)convertView.findViewById(R.id.tv_taskinfo);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_taskname);
            holder.scoreView=(TextView)convertView.findViewById(R.id.tv_taskpoint);
            holder.descView=(TextView)convertView.findViewById(R.id.tv_taskcotent);
            convertView.setTag(holder);
        }
        else
        {
            holder=(TaskViewHolder)convertView.getTag();
        }
        TaskInfo taskInfo=getItemAt(position);
        holder.descView.setText(taskInfo.getShortDesc());
        holder.nameView.setText(taskInfo.getName());

        // A score of 10 is shown as "+10".
        holder.scoreView.setText("+"+taskInfo.getScore());

        if(taskInfo.getIsFinish()==0)
        {
            holder.completeLayout.setVisibility(View.GONE);
            holder.gotoView.setImageDrawable(holder.gotoDrawable);
            holder.gotoView.setClickable(true);
            holder.infoLayout.setClickable(true);
            // The listener is read at tap time, so a listener set after binding still receives
            // clicks.
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onDescClick(v, position);
                    }
                }
            });



            holder.gotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onGotoClick(v, position);
                    }
                }
            });

        }
        else
        {
            // setClickable(false) keeps taps from reaching click listeners this row may still
            // carry from an earlier unfinished binding.
            holder.completeLayout.setVisibility(View.VISIBLE);
            holder.gotoView.setImageDrawable(parent.getContext().getResources().getDrawable(R.drawable.icon_goto_complete_disabled));
            holder.gotoView.setClickable(false);
            holder.infoLayout.setClickable(false);
        }
        return convertView;
    }


    static class TaskViewHolder {
        LinearLayout infoLayout;
        TextView scoreView;
        TextView nameView;
        TextView descView;
        RelativeLayout completeLayout;
        ImageView gotoView;
        Drawable gotoDrawable;

    }
}
