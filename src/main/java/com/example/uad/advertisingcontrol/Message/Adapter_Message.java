/*
 * Shows a mixed list of message items in a RecyclerView, choosing a row layout and view holder by
 * the runtime class of each item. getItemViewType maps focus items to 0, zan items to 1 and
 * everything else to 4. onCreateViewHolder inflates the matching layout, sending any type other
 * than 0 and 1 to the comment layout, and onBindViewHolder casts the item back according to the
 * holder's class. The list belongs to the caller, which changes it and then notifies the adapter.
 */
package com.example.uad.advertisingcontrol.Message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.uad.advertisingcontrol.Message.MessageViewHolder.CommentsMessageViewHolder;
import com.example.uad.advertisingcontrol.Message.MessageViewHolder.FocusMessageViewHolder;
import com.example.uad.advertisingcontrol.Message.MessageViewHolder.ZanMessageViewHolder;
import com.example.uad.advertisingcontrol.R;

import java.util.ArrayList;

public class Adapter_Message extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied: items the owner adds or clears show up after a notify call.
     */
    private ArrayList<Object> mModer_messages;
    private Context mContext;

    public Adapter_Message(Context context, ArrayList<Object> moder_messages){
        this.mContext = context;
        this.mModer_messages = moder_messages;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view ;
        switch (viewType){
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_focus_message,parent,false);
                holder = new FocusMessageViewHolder(view,mContext);
                break;
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_zan_message,parent,false);
                holder = new ZanMessageViewHolder(view,mContext);
                break;
            // Catches type 4 and any other value, so this is the comment row.
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_message,parent,false);
                holder = new CommentsMessageViewHolder(view,mContext);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof FocusMessageViewHolder){
            FocusMessageViewHolder focusMessageViewHolder = (FocusMessageViewHolder)holder;
            focusMessageViewHolder.onBind((Moder_Focus_Message)mModer_messages.get(position));
        }else if(holder instanceof CommentsMessageViewHolder){
            CommentsMessageViewHolder commentsMessageViewHolder = (CommentsMessageViewHolder)holder;
            // Every item that is neither a focus nor a zan item gets this holder, so such items
            // must be Moder_Comments_Message; any other class fails this cast.
            commentsMessageViewHolder.onBind((Moder_Comments_Message)mModer_messages.get(position));
        }else if(holder instanceof ZanMessageViewHolder){
            ZanMessageViewHolder zanMessageViewHolder = (ZanMessageViewHolder)holder;
            zanMessageViewHolder.onBind((Moder_Zan_Message)mModer_messages.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object moder_message = mModer_messages.get(position);
        // 4 marks comment items. No code tests for that exact value, because onCreateViewHolder
        // treats every type other than 0 and 1 the same way.
        return moder_message instanceof Moder_Focus_Message ? 0:
                (moder_message instanceof Moder_Zan_Message ? 1:4);
    }

    @Override
    public int getItemCount() {
        return mModer_messages.size();
    }

}
