/*
 * Binds a list of programs to cards that show a picture, a title and a like count, and opens
 * WorksDataActivity for a card when it is tapped. The adapter keeps the list reference passed by
 * the caller, and both getItemCount and bind read from it. Each holder records the position it was
 * last bound to. After starting the activity, the holder reports that position to the optional
 * listener set through setOnItemClickListener.
 */
package com.example.uad.advertisingcontrol.Home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.uad.advertisingcontrol.Home.CheckWork.RecommendPage;
import com.example.uad.advertisingcontrol.Model.Data_program;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.my.MyWorks.WorksDataActivity;

import java.util.List;

public class DiscoveryRecyclerAdapter extends RecyclerView.Adapter<DiscoveryRecyclerAdapter.RecyclerViewHolder> {

    private List<Data_program> mData;
    private LayoutInflater mInflater;
    private int maxImgCount; //最大显示图片的数目
    /**
     * Optional; while it is null, a tap only opens the activity.
     */
    private OnRecyclerViewItemClickListener listener;
    private Context mContext;

    public DiscoveryRecyclerAdapter(List<Data_program> data, int maxCount, Context context){
        this.mData = data;
        this.maxImgCount = maxCount;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public interface OnRecyclerViewItemClickListener{
        void onItemClick(View view,int position);
    }

    //提供set方法
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.listener = listener;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView img;
        TextView title;
        LinearLayout mWorkItemLayout;
        private TextView likeNum;
        /**
         * Position from the latest bind, reported to the listener when the card is tapped.
         */
        private int clickPosition;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.recycler_image);
            title = itemView.findViewById(R.id.recycler_title);
            likeNum = itemView.findViewById(R.id.likeNum);
            mWorkItemLayout = itemView.findViewById(R.id.workItemLayout);
        }

        public void bind(int position) {
            final Data_program program = mData.get(position);
            title.setText(program.getTitle());
            // Concatenating with an empty string makes the count text, so 12 shows as 12 and is
            // not taken as a resource id by setText.
            likeNum.setText( "" + program.getLikeNum());

            // Glide loads the program's photo into the card image in the background.
            Glide.with(mContext)
                    .load(program.getPhoto())
                    .into(img);
            clickPosition = position;
            // The tap listener goes on the inner workItemLayout, not on the whole item view, and
            // is replaced on each bind so that it captures the current program.
            mWorkItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, WorksDataActivity.class);
                    // Category id and has_video are sent as strings built by concatenation, while
                    // the program id is sent as getId returns it.
                    intent.putExtra(RecommendPage.CATEORYID, "" + program.getCategory_id());
                    intent.putExtra(RecommendPage.WORDSID, program.getId());
                    intent.putExtra(RecommendPage.HASVIDEO, program.getHas_video() + "");
                    mContext.startActivity(intent);
                    RecyclerViewHolder.this.onClick(v);
                }
            });
        }

        /**
         * Called by the card's click listener set in bind, after it opens the work.
         */
        @Override
        public void onClick(View view) {
            // Without a listener the tap still opens the activity and nothing else happens.
            if(listener != null){
                listener.onItemClick(view, clickPosition);
            }
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //进行view的填充
        return new RecyclerViewHolder(mInflater.inflate(R.layout.item_frame_one_recycle,parent,false));
    }


    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        //进行数据的绑定
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        // The count follows the caller's list size at the moment it is asked.
        return mData.size();
    }
}
