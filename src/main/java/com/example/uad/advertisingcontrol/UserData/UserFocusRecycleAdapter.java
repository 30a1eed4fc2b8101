package com.example.uad.advertisingcontrol.UserData;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.AuthorModer;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.CircleImageView;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserFocusRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AuthorModer> mAuthorModers;
    private Context mContext;

    /**
     * Keeps the caller's list by reference, so items the owner adds show up once it calls
     * notifyDataSetChanged.
     */
    public UserFocusRecycleAdapter(ArrayList<AuthorModer> authorModers, Context context){
        mAuthorModers = authorModers;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it; RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_author_layout,parent,false);

        // viewType is ignored; every row uses the same layout and holder.
        return new UserFocusRecycleAdapter.AuthorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every holder created above is an AuthorViewHolder, so this check only guards the cast.
        if(holder instanceof UserFocusRecycleAdapter.AuthorViewHolder){
            ((UserFocusRecycleAdapter.AuthorViewHolder)holder).onBind(position);
        }
    }

    @Override
    public int getItemCount() {
        return mAuthorModers.size();
    }

    /**
     * A non-static inner class, so it can read the adapter's mAuthorModers and mContext directly.
     */
    public class AuthorViewHolder extends RecyclerView.ViewHolder {
        private TextView authorName, authorRemark;
        private CircleImageView authorPhoto;
        /**
         * focusLayout is shown when the author is followed (plain or mutual), notForcusLayout when
         * not; focusLinearLayout is the clickable row body.
         */
        private LinearLayout focusLayout, notForcusLayout, focusLinearLayout;
        private TextView focusTipText;

        public AuthorViewHolder(View itemView) {
            super(itemView);
            authorName = itemView.findViewById(R.id.authorName);
            authorPhoto = itemView.findViewById(R.id.authorPhoto);
            authorRemark = itemView.findViewById(R.id.authorRemark);
            focusLayout = itemView.findViewById(R.id.focusLayout);
            notForcusLayout = itemView.findViewById(R.id.notFocusLayout);
            focusLinearLayout = itemView.findViewById(R.id.focusLinearLayout);
            focusTipText = itemView.findViewById(R.id.focusTipText);
        }

        public void onBind(int position){
            // Final so the local click class and its Handler can use this row's model after onBind
            // returns.
            final AuthorModer authorModer = mAuthorModers.get(position);
            authorName.setText("@"+authorModer.getNickname());
            authorRemark.setText(authorModer.getRemark());
            GlideImageLoader.getInstance().loadHearPhoto(mContext,authorModer.getHead_img(),authorPhoto);

            // The follow buttons are hidden first, so the signed-in user's own row never shows them.
            notForcusLayout.setVisibility(View.GONE);
            focusLayout.setVisibility(View.GONE);
            // Only rows whose id differs from the signed-in user's id, taken from ShareManager,
            // get a button.
            if (authorModer.getId() != ShareManager.getInstance().getUserId()){
                // Example: is_like 2 shows focusLayout with the eachFocus text, 1 shows it with
                // the focus text, and 0 or any other value shows notForcusLayout.
                switch (authorModer.getIs_like()){
                    case 1:
                        focusLayout.setVisibility(View.VISIBLE);
                        focusTipText.setText(mContext.getString(R.string.focus));
                        break;
                    case 2:
                        focusLayout.setVisibility(View.VISIBLE);
                        focusTipText.setText(mContext.getString(R.string.eachFocus));
                        break;
                    default:
                        notForcusLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // Declared inside onBind so it captures this row's authorModer; each bind creates a
            // new instance that replaces the listener on the recycled views.
            class FocusLayoutClick implements View.OnClickListener{
                @Override
                public void onClick(View v) {
                    switch (v.getId()){
                        case R.id.focusLayout:
                        case R.id.notFocusLayout:
                            // Both buttons send the same request with the author's id; the result
                            // code of the reply tells which way the follow state went.
                            Map<String,String> map = new HashMap<>();
                            map.put("user_id",""+authorModer.getId());
                            OkHttpRequest.getInstance().postRequest(UrlDate.LIKEUSER, map, mContext, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    ResponseModer responseModer = (ResponseModer) msg.obj;
                                    //隐藏看起来关注状态按钮(先还原)
                                    notForcusLayout.setVisibility(View.GONE);
                                    focusLayout.setVisibility(View.GONE);
                                    // The model keeps the new state too, so a rebound row shows it.
                                    switch (responseModer.getResultCode()){
                                        case 100:     //执行关注操作
                                            authorModer.setIs_like(1);
                                            focusLayout.setVisibility(View.VISIBLE);
                                            focusTipText.setText(mContext.getString(R.string.focus));
                                            break;
                                        case 101:     //执行取消关注操作
                                            authorModer.setIs_like(0);
                                            notForcusLayout.setVisibility(View.VISIBLE);
                                            break;
                                        case 102:      //执行互相关注操作
                                            authorModer.setIs_like(2);
                                            focusTipText.setText(mContext.getString(R.string.eachFocus));
                                            focusLayout.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            });

                            break;
                        case R.id.focusLinearLayout:
                            // The row body opens the author's detail screen, keyed by the author
                            // id under UserDetails.USERDETAILSUSERID.
                            Intent intent = new Intent(mContext, UserDetails.class);
                            intent.putExtra(UserDetails.USERDETAILSUSERID,authorModer.getId());
                            mContext.startActivity(intent);
                            break;
                    }
                }
            }
            // One listener serves all three views and tells them apart by view id.
            FocusLayoutClick focusLayoutClick = new FocusLayoutClick();
            focusLayout.setOnClickListener(focusLayoutClick);
            notForcusLayout.setOnClickListener(focusLayoutClick);
            focusLinearLayout.setOnClickListener(focusLayoutClick);
        }

    }
}
