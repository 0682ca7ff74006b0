package com.pelmetro.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelmetro.app.R;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.WDImageView;

import java.util.ArrayList;

public class PhotoSelectAdapter extends BaseAdapter {

    /**
     * The caller's list object is kept by reference, so deletions made here are visible to the
     * caller.
     */
    private ArrayList<String> photos;
    private Context context;
    private LayoutInflater inflater;
    private int maxCount;
    private int imageSize;

    public PhotoSelectAdapter(Context context, ArrayList photos, int maxCount) {
        this.photos = photos;
        this.context = context;
        this.maxCount = maxCount;
        // Default cell size is 58.5dp converted to pixels for this context's density; setImageSize
        // replaces it.
        this.imageSize = MiscUtils.dpToPx(context, 58.5f);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Draws into whichever holder getView assigned last, so it must run after getView sets holder
     * for the current cell.
     */
    public void showAddPhotoButton() {
        loadImage(holder.cover, "res:///2130903272");
    }

    /**
     * Overwritten by every getView call; it refers to the most recently bound cell, not to any
     * particular row.
     */
    PhotoViewHolder holder = null;

    /**
     * @param imageSize 图片尺寸（像素）
     */
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void loadImage(SimpleDraweeView simpleDraweeView, String imgUrl) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imgUrl))
                .setProgressiveRenderingEnabled(true)
                .build();

        DraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(request)
                .build();

        simpleDraweeView.setController(controller);
    }

    @Override
    public int getCount() {
        // With maxCount 9 and 3 photos the grid has 4 cells, the last being the add cell; with 9
        // photos it has 9 cells and no add cell.
        if (photos.size() < maxCount) {
            return photos.size() + 1;
        }
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the path, so callers must index photos directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_grid, null);
            holder = new PhotoViewHolder();
            holder.cover = (WDImageView) convertView.findViewById(R.id.iv_cover);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.iv_delete_photo);

            if (holder.cover != null) {
                holder.cover.setAdjustViewBounds(true);
            }

            convertView.setTag(holder);

        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        try {
            // The add cell is exactly index photos.size() and exists only below the limit. With 3
            // photos and limit 9, position 3 is the add cell and its delete button is hidden.
            if ((position == photos.size()) && (photos.size() < maxCount)) {
                holder.deleteBtn.setVisibility(View.GONE);
                showAddPhotoButton();
            } else {
                holder.deleteBtn.setVisibility(View.VISIBLE);
                loadImage(holder.cover, "file://" + photos.get(position));
            }

            if (holder.deleteBtn != null) {
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is captured at bind time; the size check stops a stale
                        // click from removing past the end after the list has shrunk.
                        if (photos != null && position < photos.size()) {
                            photos.remove(position);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    static class PhotoViewHolder {
        WDImageView cover;
        ImageView deleteBtn;
    }
}
