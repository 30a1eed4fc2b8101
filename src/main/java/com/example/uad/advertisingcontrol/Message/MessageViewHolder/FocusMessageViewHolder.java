/*
 * Binds one follow notification row: the follower's avatar, nickname, formatted time, a remark
 * picked from is_del, and a pair of follow-state buttons. onBind records the message in mShown and
 * gives one FocusClick to the row and to both buttons. The row opens the user's details, and
 * either button posts the same LIKEUSER request through HttpFocus. The server's result code sets
 * the message's like_type, and changeFocusType redraws the buttons from it if the row still shows
 * that message.
 */
package com.example.uad.advertisingcontrol.Message.MessageViewHolder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.Message.Moder_Focus_Message;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.UserData.UserDetails;
import com.example.uad.advertisingcontrol.Util.CircleImageView;
import com.example.uad.advertisingcontrol.Util.DateUtils;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;

import java.util.HashMap;
import java.util.Map;

public class FocusMessageViewHolder extends RecyclerView.ViewHolder{
    private Context mContext;
    private CircleImageView userPhoto;
    private TextView userName;
    private TextView messageData;
    private TextView timeText;
    /**
     * The whole row; a tap here opens the follower's user details.
     */
    private RelativeLayout focusLinearLayout;
    /**
     * Shown for like_type 1 or 2, with focusTipText naming which one; notFocusLayout is shown for
     * 0.
     */
    private LinearLayout focusLayout;
    private LinearLayout notFocusLayout;
    private TextView focusTipText;
    /**
     * The message bound most recently; HttpFocus compares against it by reference because the
     * holder can be rebound while a request is in flight.
     */
    private Moder_Focus_Message mShown;

    public FocusMessageViewHolder(View itemView, Context context) {
        super(itemView);
        userPhoto=itemView.findViewById(R.id.authorPhoto);
        userName=itemView.findViewById(R.id.authorName);
        messageData=itemView.findViewById(R.id.authorRemark);
        timeText=itemView.findViewById(R.id.timeText);
        focusLayout=itemView.findViewById(R.id.focusLayout);
        notFocusLayout=itemView.findViewById(R.id.notFocusLayout);
        focusLinearLayout=itemView.findViewById(R.id.focusLinearLayout);
        focusTipText=itemView.findViewById(R.id.focusTipText);

        mContext=context;
    }

    public void onBind(Moder_Focus_Message moder_focus_message){
        mShown=moder_focus_message;
        FocusClick focusClick=new FocusClick(moder_focus_message);
        GlideImageLoader.getInstance().loadHearPhoto(mContext,moder_focus_message.getHead_img(),userPhoto);
        userName.setText(moder_focus_message.getNickname());
        timeText.setText(DateUtils.convertTimeToFormat(moder_focus_message.getCreate_time()));
        focusLinearLayout.setOnClickListener(focusClick);
        focusLayout.setOnClickListener(focusClick);
        notFocusLayout.setOnClickListener(focusClick);
        // This runs on every bind so the buttons follow this message's like_type rather than what
        // the recycled row showed before.
        changeFocusType(moder_focus_message.getLike_type());

        // When is_del is true the row shows the focusYou text, and when it is false it shows the
        // cancelFocusYou text.
        if(moder_focus_message.isIs_del()){
            messageData.setText(mContext.getString(R.string.focusYou));
        }else{
            messageData.setText(mContext.getString(R.string.cancelFocusYou));
        }

    }

    class FocusClick implements View.OnClickListener{
        private Moder_Focus_Message mModer_focus_message;

        public FocusClick(Moder_Focus_Message moder_focus_message){
            mModer_focus_message=moder_focus_message;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Both buttons fall through to the same request, so the server reply, not which
                // button was tapped, decides the new state.
                case R.id.focusLayout:
                case R.id.notFocusLayout:
                    HttpFocus(mModer_focus_message);
                    break;
                case R.id.focusLinearLayout:
                    Intent intent=new Intent(mContext, UserDetails.class);
                    intent.putExtra(UserDetails.USERDETAILSUSERID,mModer_focus_message.getUser_id());
                    mContext.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 改变关注状态
     * @param like_type  0,未关注
     *                   1,已经关注
     *                   2,互相关注
     */
    private void changeFocusType(int like_type){
        // Both buttons are hidden first so at most one shows; a like_type outside 0 to 2 leaves
        // both hidden, and focusTipText changes only for 1 and 2.
        focusLayout.setVisibility(View.GONE);
        notFocusLayout.setVisibility(View.GONE);
        switch(like_type){
            case 0:
                notFocusLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                focusTipText.setText(mContext.getString(R.string.focus));
                focusLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                focusTipText.setText(mContext.getString(R.string.eachFocus));
                focusLayout.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * The answer is kept in the message's like_type, and the buttons change only while this row
     * still shows that message.
     */
    private void HttpFocus(final Moder_Focus_Message moder_focus_message){
        Map<String,String> map=new HashMap<>();
        // Only the target user's id is sent, as a decimal string.
        map.put("user_id",""+moder_focus_message.getUser_id());

        OkHttpRequest.getInstance().postRequest(UrlDate.LIKEUSER, map, mContext, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer=(ResponseModer)msg.obj;
                // Codes 100, 101 and 102 set like_type to 1, 0 and 2. Any other code keeps the old
                // value, and the redraw below then repeats the current state.
                switch(responseModer.getResultCode()){
                    case 100: moder_focus_message.setLike_type(1);break;
                    case 101: moder_focus_message.setLike_type(0);break;
                    case 102: moder_focus_message.setLike_type(2);break;
                }
                // Example: the user taps on message A and the row is rebound to B before the reply
                // arrives; A's like_type still changes, but mShown is B, so the buttons keep
                // showing B's state.
                if(moder_focus_message==mShown) changeFocusType(moder_focus_message.getLike_type());
            }
        });
    }
}
