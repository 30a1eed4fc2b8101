/*
 * Shows the comments on one work in a full-width dialog at the bottom of the screen and lets the
 * user add comments. onCreate binds the views, attaches an adapter to the shared list
 * mCommentModers, wires the clicks and then fetches the first page. Tapping the hint field opens
 * an InputDialog, and commentWords posts the text it returns. A successful post, or a reload
 * request from the adapter through getCommentNetData, calls getCommentData again, which replaces
 * the list and updates the total shown. Responses arrive through Handler callbacks, and any result
 * code other than 0 is ignored.
 */
package com.example.uad.advertisingcontrol.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Home.comment.CommentAdapter;
import com.example.uad.advertisingcontrol.Home.comment.CommentModer;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends Dialog implements View.OnClickListener, CommentAdapter.CommentCallBack {

    private Activity mContext;
    /**
     * Page number sent to the server; nothing in this class changes it, so every fetch asks for
     * page 1.
     */
    private int pager=1;
    /**
     * Sent as the size parameter, so each fetch requests at most 10 comments.
     */
    private int count=10;
    private MaterialEditText pinlunHint;
    private RecyclerView mCommentRecyclerView;
    private CommentAdapter mCommentAdapter;
    /**
     * The adapter renders this same list instance, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private ArrayList<CommentModer> mCommentModers;
    private TextView commentNum;
    private ImageButton mCloseIButton;
    private WorksModer mWorksModer;
    public CommentDialog(Context context, WorksModer worksModer) {
        super(context, R.style.dialog_translucent);
        // The context must be an Activity, because fullShow needs its WindowManager; the cast
        // throws otherwise.
        mContext = (Activity) context;
        this.mWorksModer=worksModer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        // The order matters: views must be bound before initData attaches the adapter, and the
        // adapter must exist before getCommentData fills the list.
        initView();
        initData();
        initClick();
        getCommentData();
    }

    public void initView() {
        pinlunHint = findViewById(R.id.pinlunHint);
        mCommentRecyclerView = findViewById(R.id.commentRecyclerView);
        commentNum = findViewById(R.id.commentNum);
        mCloseIButton= findViewById(R.id.closeIButton);

    }

    public void initData() {
        mCommentModers = new ArrayList<>();
        mCommentAdapter = new CommentAdapter(mContext, mCommentModers,this);
        mCommentRecyclerView.setAdapter(mCommentAdapter);
        mCommentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    public void initClick() {
        pinlunHint.setOnClickListener(this);
        mCloseIButton.setOnClickListener(this);
    }

    public void getCommentData() {
        Map<String, String> map = new HashMap<>();
        map.put("words_id", mWorksModer.getId());
        map.put("page",pager+"");
        map.put("size",count+"");
        map.put("token", ShareManager.getInstance().getToken());
        OkHttpRequest.getInstance().getRequest(UrlDate.GETCOMMENTBYWORDS, map, mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                // The old list is cleared first, so a reload replaces the comments instead of
                // appending to them.
                switch (responseModer.getResultCode()) {
                    case 0:
                        mCommentModers.clear();
                        JSONObject dataJson=responseModer.getJsonResultData();
                        try {
                            // Fills the commentNum format string with the server's total, which
                            // can exceed the 10 items actually listed.
                            commentNum.setText(String.format(mContext.getResources().getString(R.string.commentNum), dataJson.getInt("total")));
                            JSONArray commentArray=dataJson.getJSONArray("list");
                            for (int i = 0; i < commentArray.length() ; i++) {
                                JSONObject data =commentArray.getJSONObject(i);
                                CommentModer commentModer =new CommentModer();
                                commentModer.setDataFormJson(data);
                                mCommentModers.add(commentModer);
                            }
                            mCommentAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }


    /**
     * show() runs first, which triggers onCreate and the first fetch. The window is then stretched
     * to the display width and pinned to the bottom.
     */
    public void fullShow() {
        show();
        WindowManager windowManager = mContext.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pinlunHint:
                InputDialog inputDialog =new InputDialog(mContext);
                // The text arrives only after InputDialog has rejected empty input, and it is
                // posted against this dialog's work id.
                inputDialog.fullShow(new InputDialog.GetDataBack() {
                    @Override
                    public void inputData(String data) {
                        commentWords(mWorksModer.getId(),data);
                    }
                });
                break;
            case R.id.closeIButton:
                CommentDialog.this.dismiss();
                break;

        }
    }

    /**
     * Posts the comment with the stored token. On result code 0 it refetches page 1 so the new
     * comment and the new total appear.
     */
    public void commentWords(String id,String commentData) {
        Map<String, String> map = new HashMap<>();
        map.put("token", ShareManager.getInstance().getToken());
        map.put("content", commentData);
        map.put("words_id", id);
        OkHttpRequest.getInstance().postRequest(UrlDate.COMMENTWORDS, map, mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 0:
                        getCommentData();
                        break;
                }
            }
        });
    }

    @Override
    public void getCommentNetData() {
        getCommentData();
    }
}
