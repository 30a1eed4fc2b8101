/*
 * Binds one like notification row: the liker's avatar, nickname, formatted time, the liked work's
 * cover, and a remark worded by is_del around the message's remark. onBind fills the views and
 * attaches one ItemClick that holds the bound message. A tap on the avatar opens that user's
 * details. A tap on the work area calls startWorkes, which fetches the work by id: on result code
 * 0 it opens the works page with it, and otherwise it shows the server's message in a dialog. The
 * constructor's Context serves every string lookup, image load, request and activity start.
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
import com.example.uad.advertisingcontrol.Message.Moder_Zan_Message;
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

public class ZanMessageViewHolder extends RecyclerView.ViewHolder{
    private Context mContext;
    private CircleImageView userPhoto;         //点赞人头像
    private TextView userName;                 //点赞人昵称
    private TextView messageData;              //点赞消息内容
    private TextView timeText;                 //点赞时间
    private ImageView mWorksCoverImage;        //作品
    private RelativeLayout zanRelativeLayout;  //作品点击

    /**
     * Each child view is found once here, so onBind only sets content; all six ids must be present
     * in the row layout, since onBind uses each view without a null check.
     */
    public ZanMessageViewHolder(View itemView, Context context) {
        super(itemView);
        userPhoto=itemView.findViewById(R.id.authorPhoto);
        userName=itemView.findViewById(R.id.authorName);
        messageData=itemView.findViewById(R.id.authorRemark);
        timeText=itemView.findViewById(R.id.timeText);
        mWorksCoverImage=itemView.findViewById(R.id.worksCoverImage);
        zanRelativeLayout=itemView.findViewById(R.id.zanRelativeLayout);
        mContext=context;
    }

    public void onBind(Moder_Zan_Message moder_zan_message){
        // A new listener per bind captures this message; since setOnClickListener replaces any
        // earlier listener, a recycled row never acts on the message it showed before.
        ItemClick itemClick=new ItemClick(moder_zan_message);
        GlideImageLoader.getInstance().loadHearPhoto(mContext,moder_zan_message.getHead_img(),userPhoto);
        GlideImageLoader.getInstance().loadImageCT(mContext,moder_zan_message.getCover_img(),mWorksCoverImage);
        userName.setText(moder_zan_message.getNickname());
        timeText.setText(DateUtils.convertTimeToFormat(moder_zan_message.getCreate_time()));
        // is_del false (the like stands) uses the "liked your work" text and true the "unliked"
        // text; both format strings take the remark as their only argument.
        if(!moder_zan_message.isIs_del()){
            messageData.setText(String.format(mContext.getString(R.string.zanWorksForName),moder_zan_message.getRemark()));
        }else{
            messageData.setText(String.format(mContext.getString(R.string.cancelZanWorksForName),moder_zan_message.getRemark()));
        }
        // The avatar and the work area share one listener, which picks its action by view id.
        userPhoto.setOnClickListener(itemClick);
        zanRelativeLayout.setOnClickListener(itemClick);
    }

    class ItemClick implements View.OnClickListener{
        Moder_Zan_Message mModer_zan_message;

        public ItemClick(Moder_Zan_Message moder_zan_message){
            mModer_zan_message=moder_zan_message;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.authorPhoto:
                    Intent intent=new Intent(mContext, UserDetails.class);
                    // The liker's user id is passed as the extra keyed by
                    // UserDetails.USERDETAILSUSERID.
                    intent.putExtra(UserDetails.USERDETAILSUSERID,mModer_zan_message.getUser_id());
                    mContext.startActivity(intent);
                    break;
                case R.id.zanRelativeLayout:
                    startWorkes(mModer_zan_message.getWords_id());
                    break;
            }
        }
    }

    /**
     * 请求该条作品数据
     * @param wordsId  作品Id
     */
    public void startWorkes(int wordsId){
        // The query sends the stored token and the work id as a decimal string; for example, a
        // wordsId of 8 becomes "8".
        Map<String,String> map=new HashMap<>();
        map.put("token",ShareManager.getInstance().getToken());
        map.put("words_id", ""+wordsId);

        // With no Looper given, the Handler binds to the calling thread; from a click that is the
        // UI thread, so handleMessage can start an activity or show a dialog.
        OkHttpRequest.getInstance().getRequest(UrlDate.GETWORDSDETAILSBYID, map, mContext, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer=(ResponseModer)msg.obj;
                // The data JSON is taken from every reply, but only code 0 reads it.
                JSONObject dataJson=responseModer.getJsonResultData();

                switch(responseModer.getResultCode()){
                    case 0://请求成功
                        // The fetched work becomes the only element of a list passed under
                        // RecommendPage.WORKSDATAS.
                        ArrayList<WorksModer> worksModers=new ArrayList<>();
                        WorksModer worksModer=new WorksModer(dataJson);
                        worksModers.add(worksModer);
                        Intent intent=new Intent(mContext,WorksDataActivity.class);
                        intent.putExtra(RecommendPage.WORKSDATAS,worksModers);
                        mContext.startActivity(intent);
                        break;
                    default:
                        // Every non-zero code shows the server's result message in a dialog with
                        // one positive button, and no page opens.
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
