/*
 * RecyclerView adapter for the strip of selected items. Each item is a 56 dp square thumbnail with
 * its checkbox shown as checked. A click on the checkbox is passed to the listener together with
 * the item and its current position.
 */
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.util.Utils;

import java.util.ArrayList;

/**
 * 底部的已选条：每项带勾选框（cb_check），点它交给监听去掉这一项。
 */
public class PreviewRecyclerAdapter extends RecyclerView.Adapter<PreviewRecyclerAdapter.PreviewViewHolder> {

    private Activity mActivity;
    private ArrayList<ImageItem> images;
    private PreviewOnImageItemClickListener listener;
    private int mImageSize;

    public PreviewRecyclerAdapter(Activity activity, ArrayList<ImageItem> images, PreviewOnImageItemClickListener listener) {
        mActivity = activity;
        this.images = images != null ? images : new ArrayList<ImageItem>();
        // Called without a null check on each click, so the listener must not be null.
        this.listener = listener;
        mImageSize = Utils.dp2px(activity, 56);
    }

    public void refreshData(ArrayList<ImageItem> images) {
        this.images = images != null ? images : new ArrayList<ImageItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_image_list_item, parent, false);
        // Reuses the grid cell layout at a fixed 56 dp square.
        view.setLayoutParams(new RecyclerView.LayoutParams(mImageSize, mImageSize));
        return new PreviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PreviewViewHolder holder, int position) {
        final ImageItem item = images.get(position);
        ImagePicker.getInstance().getImageLoader().displayImage(mActivity, item.path, holder.ivThumb, mImageSize, mImageSize);
        // Every shown item is selected, so the box is forced on at each bind; a click toggles it
        // off on screen until the listener refreshes the data.
        holder.cbCheck.setChecked(true);
        holder.cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPreviewImageItemClick(v, item, holder.getAdapterPosition());
            }
        });
    }

    static class PreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        CheckBox cbCheck;

        PreviewViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            cbCheck = itemView.findViewById(R.id.cb_check);
        }
    }

    public interface PreviewOnImageItemClickListener {
        void onPreviewImageItemClick(View view, ImageItem imageItem, int position);
    }
}
