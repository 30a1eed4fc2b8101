/*
 * A RecyclerView adapter that shows a thumbnail for each item in mPhotoDatas, with a delete button
 * on every row. Each bind tags the button with its row position and makes the adapter its click
 * listener, and a click passes that position to the registered CaneraAdapterCallBack. The adapter
 * never changes the list itself; removing an item is up to the callback's owner.
 */
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class CaneraShootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Stored as passed, so changes the caller makes to this list show up here after a notify call.
     */
    private ArrayList<ImageItem> mPhotoDatas;

    private CaneraAdapterCallBack mCaneraAdapterCallBack;

    public CaneraShootAdapter(Context mContext, ArrayList<ImageItem> mPhotoDatas) {
        this.mContext = mContext;
        this.mPhotoDatas = mPhotoDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_canera_shoot_preview, parent, false);
        return new ImageDataViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageDataViewHolder mViewHolder = (ImageDataViewHolder) holder;
        String imageFielPath = mPhotoDatas.get(position).path;
        // The cast requires the constructor's context to be an Activity, or binding throws
        // ClassCastException. The width and height are 0 before the row's first layout.
        ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, imageFielPath, mViewHolder.dataImage, mViewHolder.dataImage.getWidth(), mViewHolder.dataImage.getHeight());

        // The tag holds the position at bind time, so after removing items the caller must notify
        // the adapter so the tags are set again.
        mViewHolder.mDeleLayout.setTag(position);
        mViewHolder.mDeleLayout.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mPhotoDatas.size();
    }


    @Override
    public void onClick(View v) {

        // If no callback is set, the click is ignored.
        int possion = (int) v.getTag();
        if (mCaneraAdapterCallBack != null) {
            mCaneraAdapterCallBack.itemBack(v, possion);
        }
    }

    public class ImageDataViewHolder extends RecyclerView.ViewHolder {

        private ImageButton mDeleLayout;
        private ImageView dataImage;

        public ImageDataViewHolder(View itemView) {
            super(itemView);
            mDeleLayout = itemView.findViewById(R.id.deleLayout);
            dataImage = itemView.findViewById(R.id.photoImage);
        }
    }

    public void setCaneraCallBack(CaneraAdapterCallBack caneraCallBack) {
        this.mCaneraAdapterCallBack = caneraCallBack;
    }


    /**
     * position is the row position taken from the button's tag.
     */
    public interface CaneraAdapterCallBack {
        void itemBack(View view, int position);
    }
}
