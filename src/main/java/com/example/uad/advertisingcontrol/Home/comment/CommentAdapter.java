/*
 * Shows a list of comments in a RecyclerView, one row per entry of the list handed to the
 * constructor, which the adapter keeps and reads on every call instead of copying. Each row shows
 * avatar, name, text, time, like count and, for replies, the quoted comment being answered.
 * Tapping the like icon changes the like state in the model, redraws the list and then posts the
 * like to the server. Tapping the comment body offers delete when the comment belongs to the
 * logged-in user and reply otherwise. Both requests carry the session token, and on result code
 * zero they ask the CommentCallBack to fetch the comments again; that is how the list is refreshed
 * after a delete or reply.
 */
package com.example.uad.advertisingcontrol.Home.comment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Dialog.InputDialog;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.CircleImageView;
import com.example.uad.advertisingcontrol.Util.DateUtils;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    /**
     * Shared with the caller: getItemCount and onBind read it directly, so changes the caller
     * makes appear only after a notify call on this adapter.
     */
    private ArrayList<CommentModer> mCommentModers;
    /**
     * May be null; delete and reply check it before calling back, so without it they still reach
     * the server but the list is not reloaded.
     */
    private CommentCallBack mCommentCallBack;

    public CommentAdapter(Context context, ArrayList<CommentModer> commentModers,CommentCallBack commentCallBack) {
        mContext = context;
        mCommentModers = commentModers;
        mCommentCallBack =commentCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // while leaving it to the RecyclerView to attach the row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false);

        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns a CommentViewHolder, so this check just guards the
        // cast.
        if (holder instanceof CommentViewHolder) {
            final CommentViewHolder viewHolder = (CommentViewHolder) holder;
            viewHolder.onBind(position);
        }
    }

    @Override
    public int getItemCount() {
        return mCommentModers.size();
    }


    /**
     * 评论条目的 ViewHolder（内部类）
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once when a row is inflated and then rebound for whichever comment the
         * recycled row shows.
         */
        CircleImageView hearPhoto;
        TextView authorName;
        TextView commentData;
        TextView commentTime;
        ImageView commentLikeImage;
        TextView commentLikeNum;
        LinearLayout commentLayout;
        LinearLayout secondaryLayout;
        TextView secondaryCommentData;
        TextView secondaryUsername;// 被回复的人
        public CommentViewHolder(View itemView) {
            super(itemView);

            hearPhoto = itemView.findViewById(R.id.hearPhoto);
            authorName = itemView.findViewById(R.id.authorName);
            commentData = itemView.findViewById(R.id.commentData);
            commentTime = itemView.findViewById(R.id.commentTime);
            commentLikeImage = itemView.findViewById(R.id.commentLikeImage);
            commentLikeNum = itemView.findViewById(R.id.commentLikeNum);
            commentLayout = itemView.findViewById(R.id.commentLayout);
            secondaryLayout = itemView.findViewById(R.id.secondaryLayout);
            secondaryCommentData = itemView.findViewById(R.id.secondaryCommentData);
            secondaryUsername = itemView.findViewById(R.id.secondaryUsername);
        }

        /**
         * Fills one row from the comment at position. A null entry leaves the recycled row showing
         * whatever the previous comment bound into it.
         */
        private void onBind(int position) {

            final CommentModer commentModer = mCommentModers.get(position);
            if (commentModer != null) {

                // Glide loads the avatar into the row's view; because rows are recycled, binding
                // again replaces the earlier image request for that view.
                Glide.with(mContext).load(commentModer.getHead_img()).into(hearPhoto);
                authorName.setText(commentModer.getNickname());
                commentData.setText(commentModer.getContent());
                commentTime.setText(DateUtils.convertTimeToFormat(commentModer.getCreate_time()));
                // Concatenating with "" turns the numeric count into text; passing a bare int to
                // setText would be read as a string resource id.
                commentLikeNum.setText(""+commentModer.getZan_count());

                // The icon reflects the model's like flag, so after a tap the redraw shows the new
                // state.
                if (commentModer.isZan()) {
                    commentLikeImage.setImageResource(R.mipmap.xihuan_check_ico);
                } else {
                    commentLikeImage.setImageResource(R.mipmap.comment_lick_not);
                }

                // Set again on every bind, so the listener captures this row's current comment and
                // a recycled row never acts on the comment it showed before.
                commentLikeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Example: a liked comment with 5 likes gets step -1, shows 4 and becomes
                        // unliked; an unliked one with 5 shows 6 and becomes liked. The model is
                        // changed before the request is sent.
                        int likeStep = commentModer.isZan() ? -1 : 1;
                        commentModer.setZan_count(commentModer.getZan_count() + likeStep);
                        commentModer.setZan(!commentModer.isZan());
                        // Redraws every row, not just this one; the rebind picks up the new count
                        // and icon from the model.
                        CommentAdapter.this.notifyDataSetChanged();
                        commentZan(commentModer.getId());
                    }
                });
                commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The owner check picks which dialog opens. Each dialog lists a single
                        // item, so its callback ignores the selected position.
                        if (ShareManager.getInstance().getUserId() == commentModer.getUser_id()) {
                            new MaterialDialog.Builder(mContext)
                                    .items("删除")
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                                            deleteComment(commentModer.getId());
                                        }
                                    })
                                    .show();
                        } else {
                            new MaterialDialog.Builder(mContext)
                                    .items("回复")
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                                            commentWordsBack(commentModer);
                                        }
                                    }).show();

                        }

                    }
                });
                // 子评论
                if (!commentModer.getTo_content().equals("")) {

                    secondaryLayout.setVisibility(View.VISIBLE);
                    secondaryUsername.setText(String.format(mContext.getResources().getString(R.string.commentUser), commentModer.getTo_nickname()));
                    secondaryCommentData.setText(commentModer.getTo_content());

                } else {
                    secondaryLayout.setVisibility(View.GONE);
                }

            }
        }
    }



    /**
     * 删除评论
     */
    public void deleteComment(String comment_id) {

        // Sends the token and the comment id. The Handler is created on the calling thread, the UI
        // thread when reached from the dialog, and receives a ResponseModer in msg.obj.
        Map<String, String> map = new HashMap<>();
        map.put("token", ShareManager.getInstance().getToken());
        map.put("comment_id", comment_id);
        OkHttpRequest.getInstance().postRequest(UrlDate.DELCOMMENT, map, mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                ResponseModer responseModer = (ResponseModer) msg.obj;

                // Only result code 0 triggers a reload. Any other code is dropped without a
                // message, so the row stays in the list.
                switch (responseModer.getResultCode()){

                    case 0:
                        // 成功
                        if (mCommentCallBack != null){
                            mCommentCallBack.getCommentNetData();
                        }

                        break;
                    default:
                        break;
                }

            }
        });

    }


    /**
     * 评论点赞
     */
    public void commentZan(String comment_id){

        // Only the token and comment id are sent, with no like-or-unlike flag. The displayed state
        // was already changed by the click listener, and this handler does not touch it.
        Map<String, String> map = new HashMap<>();
        map.put("token", ShareManager.getInstance().getToken());
        map.put("comment_id", comment_id);
        OkHttpRequest.getInstance().postRequest(UrlDate.ZANCOMMENT, map, mContext,new Handler(){


            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                ResponseModer responseModer = new ResponseModer();
                switch (responseModer.getResultCode()) {
                    case 0:
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 二级评论
     */
    public void commentWordsBack(final CommentModer commentModer){

        if (commentModer != null) {
            // The hint names the author of the comment being answered, formatted into the
            // commentHint string.
            String hint = String.format(mContext.getResources().getString(R.string.commentHint), commentModer.getNickname());
            // Requires the adapter's Context to be an Activity; any other Context makes this cast
            // throw.
            InputDialog inputDialog = new InputDialog((Activity) mContext, hint);
            inputDialog.fullShow(new InputDialog.GetDataBack() {
                @Override
                public void inputData(String data) {

                    // Blank or whitespace-only input sends nothing. Non-blank input is sent as
                    // typed, without trimming.
                    if (!data.trim().equals("")) {

                        Map<String, String> map = new HashMap<>();
                        map.put("token", ShareManager.getInstance().getToken());
                        // words_id is turned into a string by concatenation. comment_id carries
                        // the id of the comment being replied to.
                        map.put("words_id", commentModer.getWords_id() + "");
                        map.put("content", data);
                        map.put("comment_id", commentModer.getId());

                        OkHttpRequest.getInstance().postRequest(UrlDate.COMMENTWORDS, map, mContext, new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);

                                ResponseModer responseModer = (ResponseModer) msg.obj;

                                // A zero result code reloads the comments so the new reply
                                // appears. Other codes are ignored.
                                switch (responseModer.getResultCode()){

                                    case 0 :
                                        if (mCommentCallBack !=null){

                                            mCommentCallBack.getCommentNetData();

                                        }
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });
                    }
                }
            });
        }

    }


    /**
     * 评论的接口回掉
     */
    public interface CommentCallBack{

        /**
         * Called after a successful delete or reply, but not after a like; the implementer is
         * expected to fetch the comment list again.
         */
        void getCommentNetData();
    }
}
