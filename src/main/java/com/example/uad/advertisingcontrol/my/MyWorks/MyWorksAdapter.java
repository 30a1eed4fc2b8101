/*
 * Binds a list of works into grid cells that show a cover image and a like count. The adapter
 * shares the caller's ArrayList, so changes the fragment makes appear after notifyDataSetChanged.
 * Each cell's image reports clicks and long presses to an optional OnItemClick listener. A click
 * also opens WorksDataActivity with the whole list and the tapped position, started for result
 * with code 105 through the context, which is cast to Activity.
 */
package com.example.uad.advertisingcontrol.my.MyWorks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.Home.CheckWork.RecommendPage;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;

import java.util.ArrayList;

public class MyWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list instance the fragment fills; the adapter only reads it.
     */
    private ArrayList<WorksModer> mWorksModers;
    private Context mContext;
    /**
     * Optional; when null, clicks still open the detail screen and long presses do nothing.
     */
    private OnItemClick mOnItemClick;

    public MyWorksAdapter(ArrayList<WorksModer>worksModers, Context context){
        mWorksModers = worksModers;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_works, parent, false);
        return new WorksViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((WorksViewHolder)holder).onBin(position);
    }

    @Override
    public int getItemCount() {
        return mWorksModers.size();
    }

    public class WorksViewHolder extends RecyclerView.ViewHolder{
        private ImageView worksImage;
        private TextView likeNumText;
        public WorksViewHolder(View itemView) {
            super(itemView);
            worksImage = itemView.findViewById(R.id.worksImage);
            likeNumText = itemView.findViewById(R.id.worksLikeNum);
        }

        private void onBin(final int possion){
            WorksModer worksModer = mWorksModers.get(possion);
            String coverUrl = "";
            // When video_img is the empty string, the first entry of getImgs becomes the cover;
            // otherwise video_img is used.
            if (worksModer.getVideo_img().equals("")) {
                coverUrl = worksModer.getImgs().get(0);
            } else {
                coverUrl = worksModer.getVideo_img();
            }
            GlideImageLoader.getInstance().loadImageCT(mContext, coverUrl, worksImage);
            likeNumText.setText("" + worksModer.getLikes_count());
            // The listener captures possion at bind time and is set again on every bind, so a
            // recycled cell always carries its current position.
            worksImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClick != null){
                        mOnItemClick.onClick(possion);
                    }
                    Intent intent = new Intent(mContext, WorksDataActivity.class);
                        // Passes every loaded work and the index of the tapped one to the opened
                        // screen.
                        intent.putExtra(RecommendPage.WORKSDATAS, mWorksModers);
                        intent.putExtra(RecommendPage.CURRENTNUM, possion);
                        ((Activity)mContext).startActivityForResult(intent, 105);
                }
            });
            worksImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemClick != null) {
                        mOnItemClick.onLongClick(possion);
                    }
                    // A long press that was handed on is consumed, so lifting the finger does not
                    // also fire the click; without a handler it still ends in the click.
                    return mOnItemClick != null;
                }
            });
        }
    }

    /**
     * Package-private; MyWorksFragment implements it to open its edit menu on long press.
     */
    interface OnItemClick{
        void onClick(int possion);
        void onLongClick(int possion);
    }

    public void setOnItemClick(OnItemClick onItemClick){
        mOnItemClick = onItemClick;
    }
}
