/*
 * Lists picked images and videos as thumbnail tiles in a RecyclerView, followed by an add tile
 * while fewer than maxSelectNum items are held. Each tile's type comes from the wrapped
 * ImageItem.type, and its overlay from the item's upload state: a progress percentage while
 * uploading, otherwise a delete icon and possibly a failure note. Delete and add taps go to the
 * OnItemClick listener; partial binds with a payload refresh only the upload overlay.
 */
package com.example.uad.advertisingcontrol.PublishedWorks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.uad.advertisingcontrol.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageDemoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_IMAGE = 0;
    private static final int ITEM_TYPE_VIDEO = 1;
    private static final int ITEM_TYPE_ADD = 2;
    /**
     * maxSelectNum and isShowAdd are public and mutable; changing them does not refresh the list,
     * so a notify call is needed before the add tile appears or vanishes.
     */
    public int maxSelectNum = 9;   // 图片最多上传数量
    public boolean isShowAdd = true;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list itself is kept, so after the caller changes it the adapter must be
     * notified before positions match again.
     */
    private ArrayList<ImageItemShowModer> mImageItems;
    /**
     * Null until setOnItemClick is called; taps on delete or add do nothing until then.
     */
    private OnItemClick mOnItemClick;

    public ImageDemoAdapter(ArrayList<ImageItemShowModer> imageList, Context context) {
        this.mImageItems = imageList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * 三种类型的 视图
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The add tile sits at index size, after the last item. With 3 items and maxSelectNum 9
        // getItemCount is 4 and position 3 is the add tile; with 9 items the count is 9, so
        // position 9 never occurs.
        if (isShowAdd && mImageItems.size() <= maxSelectNum && position == mImageItems.size()) {
            return ITEM_TYPE_ADD;
        } else {
            ImageItem imageItem = mImageItems.get(position).getImageItem();
            // ImageItem.type 0 is an image and 1 a video; any other value falls through to
            // ITEM_TYPE_ADD below, so such an item is drawn as an add tile.
            switch (imageItem.type) {
                case 0:
                    return ITEM_TYPE_IMAGE;
                case 1:
                    return ITEM_TYPE_VIDEO;

            }

        }
        return ITEM_TYPE_ADD;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Every viewType other than image and add, which here can only be ITEM_TYPE_VIDEO, gets
        // the video layout.
        if (viewType == ITEM_TYPE_IMAGE) {
            View view = mLayoutInflater.inflate(R.layout.item_image, parent, false);
            holder = new ImageViewHolder(view);
        } else if (viewType == ITEM_TYPE_ADD) {
            View view = mLayoutInflater.inflate(R.layout.item_add, parent, false);
            holder = new AddViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_video, parent, false);
            holder = new VideoViewHolder(view);
        }

        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(position);
        } else if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(position);
        } else if (holder instanceof AddViewHolder) {
            ((AddViewHolder) holder).bind(position);
        }
    }
    @Override
    public int getItemCount() {
        // One extra row for the add tile only while below the limit: 8 items give 9 rows, 9 items
        // also give 9.
        if (isShowAdd && mImageItems.size() < maxSelectNum) {
            return mImageItems.size() + 1;   //后面加一个添加上传
        } else {
            return mImageItems.size();
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position, List<Object> payloads) {

        // An empty payload list means a full rebind; any non-empty payload, whatever it holds,
        // only refreshes the upload overlay and leaves the thumbnail and click listeners as they
        // were.
        if (payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else{
            //进度条的改变
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageViewHolder = (ImageViewHolder)holder;

                ImageItemShowModer imageItemModer = mImageItems.get(position);

                //上传新的 图片或者视频
                if (!imageItemModer.isUpState()){
                    imageViewHolder.mUpsProgressText.setVisibility(View.GONE);
                }else{
                    imageViewHolder.mUpsProgressText.setVisibility(View.VISIBLE);
                    // Shows the stored progress as a percentage, so a progress of 42 reads 42%;
                    // unlike bind, this path sets no failure text.
                    imageViewHolder.mUpsProgressText.setText(imageItemModer.getUpFielProgress()+"%");
                }

                // The delete icon is only made visible here, never hidden; hiding it during an
                // upload happens in bind.
                if (!imageItemModer.isUpState()){
                    imageViewHolder.mCbCheck.setVisibility(View.VISIBLE);
                }
            } else if (holder instanceof VideoViewHolder) {
                VideoViewHolder videoViewHolder = (VideoViewHolder)holder;

                ImageItemShowModer imageItemModer = mImageItems.get(position);

                //上传新的 图片或者视频
                if (!imageItemModer.isUpState()){
                    videoViewHolder.mUpsProgressText.setVisibility(View.GONE);
                }else{
                    videoViewHolder.mUpsProgressText.setVisibility(View.VISIBLE);
                    videoViewHolder.mUpsProgressText.setText(imageItemModer.getUpFielProgress()+"%");
                }

                if (!imageItemModer.isUpState()){
                    videoViewHolder.mCbCheck.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    public interface OnItemClick {
        /**
         * 删除选中的图片
         * @param position
         */
        void delectItem(int position);
        /**
         * 添加图片
         */
        void addItem();
    }

    ///图片选择
    public  class ImageViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mCheckView;
        private ImageView mIvThumb;
        private ImageView mCbCheck;
        private TextView mUpsProgressText;
        public ImageViewHolder(View itemView) {
            super(itemView);
            mCheckView =  itemView.findViewById(R.id.checkView);
            mIvThumb = itemView.findViewById(R.id.iv_thumb);
            mCbCheck =  itemView.findViewById(R.id.cb_check);
            mUpsProgressText =   itemView.findViewById(R.id.upsProgressText);
        }

        ///图片显示内容
        void bind(final int possion) {
            // possion is fixed at bind time and captured by both click listeners, so delete
            // reports the index the tile was bound with until it is bound again.
            ImageItemShowModer imageItemModer = mImageItems.get(possion);
            final ImageItem imageItem = imageItemModer.getImageItem() ;

            //无上传
            if (!imageItemModer.isUpState()){
                // Not uploading: delete icon shown and progress hidden, except that the failure
                // note appears when isUpFielSuccessful is false, which is also its default, so an
                // item reads as failed until marked successful.
                mCbCheck.setVisibility(View.VISIBLE);
                mUpsProgressText.setVisibility(View.GONE);

                //上传失败
                if (!imageItemModer.isUpFielSuccessful()){
                    mUpsProgressText.setVisibility(View.VISIBLE);
                    mUpsProgressText.setText(mContext.getString(R.string.upFileFailure));
                }

            }else{   //上传
               // Uploading: delete is hidden and the progress text shown with whatever text it
               // already holds; the percentage itself is written by the payload bind.
               mCbCheck.setVisibility(View.GONE);
               mUpsProgressText.setVisibility(View.VISIBLE);
            }

            // DiskCacheStrategy.NONE writes nothing to Glide's disk cache, so a memory-cache miss
            // reloads the thumbnail from imageItem.path.
            Glide.with(mContext)
                    .load(imageItem.path)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(mIvThumb);

            mCbCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClick != null) {
                        mOnItemClick.delectItem(possion);
                    }
                }
            });
            mIvThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a thumbnail only shows a toast with the position.
                    Toast.makeText(mContext, "播放图片:" + possion, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    ///视频选择
    public  class VideoViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mCheckView;
        private ImageView mIvThumb;
        private ImageView mCbCheck;
        private TextView mUpsProgressText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            mCheckView =  itemView.findViewById(R.id.checkView);
            mIvThumb = itemView.findViewById(R.id.iv_thumb);
            mCbCheck =  itemView.findViewById(R.id.cb_check);
            mUpsProgressText = itemView.findViewById(R.id.upsProgressText);
        }
        /**
         * Same overlay rules and delete listener as ImageViewHolder.bind; only the toast text
         * differs.
         */
        void bind(final int possion) {
            ImageItemShowModer imageItemModer = mImageItems.get(possion);
            ImageItem imageItem = imageItemModer.getImageItem() ;

            //无上传
            if (!imageItemModer.isUpState()){
                mCbCheck.setVisibility(View.VISIBLE);
                mUpsProgressText.setVisibility(View.GONE);

                //上传失败
                if (!imageItemModer.isUpFielSuccessful()){
                    mUpsProgressText.setVisibility(View.VISIBLE);
                    mUpsProgressText.setText(mContext.getString(R.string.upFileFailure));
                }
            }else{ //上传
                mCbCheck.setVisibility(View.GONE);
                mUpsProgressText.setVisibility(View.VISIBLE);
            }
            Glide.with(mContext).load(imageItem.path).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(mIvThumb);
            mCbCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClick != null) {
                        mOnItemClick.delectItem(possion);
                    }
                }
            });
            mIvThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "播放视频:" + possion, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    ///添加按钮
    public  class AddViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAddImageView;


        public AddViewHolder(View itemView) {
            super(itemView);
            mAddImageView = itemView.findViewById(R.id.addImageView);

        }

        /**
         * The position is unused: the add tile has no item behind it and just calls addItem.
         */
        void bind(final int position) {

            mAddImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemClick != null) {
                        mOnItemClick.addItem();
                    }
                }
            });
        }
    }

}
