/*
 * Binds each EventApply into a recycled item_user_event_apply row showing the applicant's avatar,
 * name, gender, title, date range and a status line. Child lookups are cached in an
 * ApplyItemHolder kept in the row's tag, and every bind resets the data, the contact click target
 * and the visibilities. The contact button opens PrivateMessageActivity for the applicant and is
 * shown only for statuses 1, 2 or 3.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.dict.Dictionaries;
import com.pelmetro.app.entity.EventApply;
import com.pelmetro.app.ui.user.PrivateMessageActivity;
import com.pelmetro.app.widget.WDAvatarView;

public class EventApplyAdapter extends BaseListAdapter<EventApply> {

    /**
     * Used both to inflate rows and as the source of the private-message intent.
     */
    Context context;

    public EventApplyAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ApplyItemHolder holder;
        // A view without a tag is re-inflated like a fresh one, so only views built here are ever
        // cast to ApplyItemHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(context).inflate(R.layout.item_user_event_apply, null);
            holder = new ApplyItemHolder();
            holder.avatarView = (WDAvatarView) findView(convertView, R.id.avatar_view);
            holder.dateView = (TextView) findView(convertView, R.id.tv_event_date);
            holder.textView = (TextView) findView(convertView, R.id.tv_text);
            holder.contactButton = (TextView) findView(convertView, R.id.tv_contact);
            convertView.setTag(holder);
        } else {
            holder = (ApplyItemHolder) convertView.getTag();
        }
        try {
            // 绑定数据
            final EventApply apply = getItemAt(position);
            holder.avatarView.setUserName(apply.getNickName(), R.color.text_title);
            holder.avatarView.setAvatarUrl(apply.getAvatarImg());
            holder.avatarView.setGender(apply.getGender());
            holder.avatarView.bindUserSpaceClick(apply.getUserId());
            holder.avatarView.setTitle(apply.getTitle());
            // Null dates become empty strings and hyphens become dots. A missing start date
            // therefore shows only "--" followed by the end date.
            String startDate = apply.getStartDate() == null ? "" : apply.getStartDate().replaceAll("-", ".");
            String endDate = apply.getEndDate() == null ? "" : apply.getEndDate().replaceAll("-", ".");
            holder.dateView.setText(startDate + "--" + endDate);

            // The listener is replaced on every bind, so a recycled row's button targets this
            // position's applicant rather than the one it showed before.
            holder.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PrivateMessageActivity.class);
                    i.putExtra("intent_target_user_id", apply.getUserId());
                    i.putExtra("intent_target_user_name", apply.getNickName());
                    i.putExtra("intent_target_user_avatar", apply.getAvatarImg());
                    context.startActivity(i);
                }
            });
            // Status 0 shows a no-response note and hides contact. Statuses 1 to 3 show the label
            // looked up in Dictionaries.auditStatuses and reveal the contact button.
            if (apply.getStatus() == 0) {// 未回应
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText("暂无回应");
                holder.contactButton.setVisibility(View.GONE);
            }
            if (apply.getStatus() == 1 || apply.getStatus() == 2 || apply.getStatus() == 3) {// 显示状态文字
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(Dictionaries.auditStatuses.get(apply.getStatus()));
                holder.contactButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while binding is only logged, and the partly bound row is still
            // returned.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the four child lookups so recycled rows skip findView.
     */
    static class ApplyItemHolder {
        WDAvatarView avatarView;
        TextView dateView;
        TextView textView;
        TextView contactButton;
    }
}
