/*
 * Holds the child views of a RecyclerView row: a user's avatar, nickname, count text, three photo
 * slots and a divider line. Every lookup runs once in the constructor, and the package-private
 * fields let adapters in this package bind data without repeated findViewById calls.
 */
package com.pelmetro.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.widget.WDImageView;

class UserPhotosHolder extends RecyclerView.ViewHolder {
    public UserPhotosHolder(View itemView) {
        super(itemView);
        avatarView = (WDImageView) itemView.findViewById(R.id.avatar_view);
        nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
        countTextView = (TextView) itemView.findViewById(R.id.tv_count_text);
        photo1View = (WDImageView) itemView.findViewById(R.id.iv_photo1);
        photo2View = (WDImageView) itemView.findViewById(R.id.iv_photo2);
        photo3View = (WDImageView) itemView.findViewById(R.id.iv_photo3);
        dividerLine = itemView.findViewById(R.id.divider_line);
    }

    WDImageView avatarView;
    TextView nicknameView;
    TextView countTextView;
    WDImageView photo1View;
    WDImageView photo2View;
    WDImageView photo3View;
    View dividerLine;
}
