/*
 * RecyclerView adapter for the album grid. Each cell is a square thumbnail drawn by the
 * ImagePicker's image loader. A checkbox is shown only for images. Cell clicks go to the listener:
 * onImageItemClick for images, and onVideoItemClick for videos only while videoCanSelect is true.
 * A checkbox click goes to ImagePicker.addSelectedImageItem unless the select limit is already
 * reached. Checkbox state is always read back from ImagePicker's selected list, so it stays in
 * step with other screens that change the selection.
 */
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * 相册网格。图片：点图预览，勾选框选中（不超过 selectLimit）。
 * 视频：没有勾选框，可选时点击交给 onVideoItemClick，不可选时变暗。
 */
public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.ImageViewHolder> {

    private Activity mActivity;
    private ArrayList<ImageItem> images;
    private boolean videoCanSelect;
    private ImagePicker imagePicker;
    private int mImageSize;      //四列，每格的边长
    /**
     * May be null; cell clicks are then ignored, but checkbox clicks still work.
     */
    private OnImageItemClickListener listener;

    public ImageRecyclerAdapter(Activity activity, ArrayList<ImageItem> images, boolean videoCanSelect) {
        mActivity = activity;
        this.images = images != null ? images : new ArrayList<ImageItem>();
        this.videoCanSelect = videoCanSelect;
        imagePicker = ImagePicker.getInstance();
        // Integer division; a 1080 px wide screen gives 270 px cells, and any remainder pixels are
        // dropped.
        mImageSize = activity.getResources().getDisplayMetrics().widthPixels / 4;
    }

    public void refreshData(ArrayList<ImageItem> images) {
        this.images = images != null ? images : new ArrayList<ImageItem>();
        notifyDataSetChanged();
    }

    public void setVideoIsCanSelect(boolean videoCanSelect) {
        if (this.videoCanSelect == videoCanSelect) return;
        this.videoCanSelect = videoCanSelect;
        notifyDataSetChanged();
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.listener = listener;
    }

    public ImageItem getItem(int position) {
        return images.get(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_image_list_item, parent, false);
        // The height is fixed at the cell size; together with a four-column layout this makes
        // square cells.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageSize));
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        final ImageItem item = images.get(position);
        // ImagePicker.setImageLoader must have been called before the grid binds, or this throws.
        imagePicker.getImageLoader().displayImage(mActivity, item.path, holder.ivThumb, mImageSize, mImageSize);
        boolean isVideo = item.type == 1;
        holder.tvVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.cbCheck.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        // Videos that cannot be chosen are drawn at 40% opacity.
        holder.itemView.setAlpha(isVideo && !videoCanSelect ? 0.4f : 1f);
        // Set on every bind, so a recycled holder never shows another item's state.
        holder.cbCheck.setChecked(imagePicker.isSelect(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                if (item.type != 1) {
                    // getAdapterPosition is read when the click happens, because the position
                    // captured at bind time can be stale after the data changes.
                    listener.onImageItemClick(v, item, holder.getAdapterPosition());
                } else if (videoCanSelect) {
                    listener.onVideoItemClick(v, item, holder.getAdapterPosition());
                }
            }
        });
        holder.cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectLimit = imagePicker.getSelectLimit();
                // isChecked already holds the new state after the click. With a limit of 1 and one
                // item selected, checking a second item is undone and a toast is shown; unchecking
                // always goes through.
                if (holder.cbCheck.isChecked() && imagePicker.getSelectImageCount() >= selectLimit) {
                    holder.cbCheck.setChecked(false);
                    Toast.makeText(mActivity, mActivity.getString(R.string.ip_select_limit, selectLimit), Toast.LENGTH_SHORT).show();
                } else {
                    imagePicker.addSelectedImageItem(holder.getAdapterPosition(), item, holder.cbCheck.isChecked());
                }
            }
        });
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        View tvVideo;
        CheckBox cbCheck;

        ImageViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            tvVideo = itemView.findViewById(R.id.tv_video);
            cbCheck = itemView.findViewById(R.id.cb_check);
        }
    }

    public interface OnImageItemClickListener {
        void onImageItemClick(View view, ImageItem imageItem, int position);

        void onVideoItemClick(View view, ImageItem imageItem, int position);
    }
}
