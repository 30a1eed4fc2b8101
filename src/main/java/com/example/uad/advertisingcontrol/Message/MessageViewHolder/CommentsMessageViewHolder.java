/*
 * Binds one comment notification row in a RecyclerView: the commenter's avatar, nickname,
 * formatted time, the work's cover, and a remark chosen by message type. onBind fills the views
 * and attaches one ItemClick that holds the bound message. A tap on the avatar opens that user's
 * details. A tap on the work area calls startWorkes, which fetches the work by id: on result code
 * 0 it opens the works page with that work, and otherwise it shows the server message in a dialog.
 * The Context given to the constructor is used for every string lookup, image load, request and
 * activity start.
 */
package com.example.uad.advertisingcontrol.Message.MessageViewHolder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Home.CheckWork.RecommendPage;
import com.example.uad.advertisingcontrol.Message.Moder_Comments_Message;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.UserData.UserDetails;
import com.example.uad.advertisingcontrol.Util.CircleImageView;
import com.example.uad.advertisingcontrol.Util.DateUtils;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.example.uad.advertisingcontrol.my.MyWorks.WorksDataActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentsMessageViewHolder extends RecyclerView.ViewHolder{
    private Context mContext;
    private CircleImageView userPhoto;          //评论人头像
    private TextView userName;                  //评论人昵称
    private TextView messageData;               //评论内容
    private TextView timeText;                  //评论时间
    private ImageView mCoverImage;              //作品
    private RelativeLayout commentLinearLayout; //作品点击

    /**
     * Each child view is looked up once here, so onBind only sets content; every one of these ids
     * must exist in the row layout, since onBind uses each view without a null check.
     */
    public CommentsMessageViewHolder(View itemView, Context context) {
        super(itemView);
        userPhoto=itemView.findViewById(R.id.authorPhoto);
        userName=itemView.findViewById(R.id.authorName);
        messageData=itemView.findViewById(R.id.authorRemark);
        timeText=itemView.findViewById(R.id.timeText);
        mCoverImage=itemView.findViewById(R.id.coverImage);
        commentLinearLayout=itemView.findViewById(R.id.commentLinearLayout);
        mContext=context;
    }

    public void onBind(Moder_Comments_Message moder_comments_message){
        // A new listener is made on each bind and captures this message; because
        // setOnClickListener replaces the previous listener, a recycled row acts on the message it
        // now shows, not the one it showed before.
        ItemClick itemClick=new ItemClick(moder_comments_message);
        GlideImageLoader.getInstance().loadHearPhoto(mContext,moder_comments_message.getHead_img(),userPhoto);
        GlideImageLoader.getInstance().loadImageCT(mContext,moder_comments_message.getCover_img(),mCoverImage);
        userName.setText(moder_comments_message.getNickname());
        timeText.setText(DateUtils.convertTimeToFormat(moder_comments_message.getCreate_time()));
        // Type 1 formats CommentStr and type 2 formats replyCommentStr, each with the content as
        // its only argument; any other type keeps this empty string, so a type 3 message shows no
        // remark.
        String message="";
        switch(moder_comments_message.getType()){
            case 1:
                message=String.format(mContext.getString(R.string.CommentStr),moder_comments_message.getContent());
                break;
            case 2:
                message= String.format(mContext.getString(R.string.replyCommentStr),moder_comments_message.getContent());
                break;
        }
        messageData.setText(message);
        // Both views share one listener, which tells them apart by view id in onClick.
        userPhoto.setOnClickListener(itemClick);
        commentLinearLayout.setOnClickListener(itemClick);
    }

    class ItemClick implements View.OnClickListener{
        Moder_Comments_Message mModer_comments_message;

        public ItemClick(Moder_Comments_Message moder_comments_message){
            mModer_comments_message=moder_comments_message;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.authorPhoto:
                    Intent intent=new Intent(mContext, UserDetails.class);
                    // The commenter's user id is passed as the extra keyed by
                    // UserDetails.USERDETAILSUSERID.
                    intent.putExtra(UserDetails.USERDETAILSUSERID,mModer_comments_message.getUser_id());
                    mContext.startActivity(intent);
                    break;
                case R.id.commentLinearLayout:
                    startWorkes(mModer_comments_message.getWords_id());
                    break;
            }
        }
    }

    /**
     * 请求该条作品数据
     * @param wordsId  作品Id
     */
    public void startWorkes(int wordsId){
        // The query carries the stored token and the work id as a decimal string; for example,
        // wordsId 57 is sent as "57".
        Map<String,String> map=new HashMap<>();
        map.put("token",ShareManager.getInstance().getToken());
        map.put("words_id", ""+wordsId);

        // A Handler made with no Looper argument binds to the calling thread's looper, which is
        // the UI thread when this runs from a click, so handleMessage may start activities and
        // show dialogs.
        OkHttpRequest.getInstance().getRequest(UrlDate.GETWORDSDETAILSBYID, map, mContext, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer=(ResponseModer)msg.obj;
                // The data JSON is read for every reply, but only code 0 uses it.
                JSONObject dataJson=responseModer.getJsonResultData();

                switch(responseModer.getResultCode()){
                    case 0://请求成功
                        // The single fetched work is wrapped in a one-element list and passed
                        // under RecommendPage.WORKSDATAS.
                        ArrayList<WorksModer> worksModers=new ArrayList<>();
                        WorksModer worksModer=new WorksModer(dataJson);
                        worksModers.add(worksModer);
                        Intent intent=new Intent(mContext,WorksDataActivity.class);
                        intent.putExtra(RecommendPage.WORKSDATAS,worksModers);
                        mContext.startActivity(intent);
                        break;
                    default:
                        // Any non-zero code shows the server's result message in a dialog with one
                        // positive button and opens nothing.
                        new MaterialDialog.Builder(mContext)
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .show();
                        break;
                }
            }
        });
    }
}
