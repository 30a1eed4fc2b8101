/*
 * Activity that loads a ranking of works from the server once in onCreate and shows it in a
 * three-column grid. The work list belongs to this activity and is shared with MyWorksAdapter, so
 * the request callback clears and refills that same list and then notifies the adapter. getRankUrl
 * and getRankTitle are hooks a subclass overrides to show another ranking with the same layout and
 * parsing. The user id comes from the starting Intent.
 */
package com.example.uad.advertisingcontrol.Home.PlayRankingList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.example.uad.advertisingcontrol.my.MyWorks.MyWorksAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 点击排行榜：按服务器给出的顺序显示作品，点开进入作品查看。
 * 分享排行榜（ShareRankingActivity）只换了地址和标题。
 */
public class PlayRankingActivity extends AppCompatActivity {
    /** 当前用户 id（int） */
    public static final String USERDETAILSUSERID = "userDetailUserId";

    /**
     * Handed to the adapter by reference, so it must be changed in place with clear and add.
     * Replacing it would leave the adapter showing the old list.
     */
    private ArrayList<WorksModer> mWorksModers = new ArrayList<>();
    private MyWorksAdapter mWorksAdapter;

    /**
     * Overridable endpoint, read only by loadRanking.
     */
    protected String getRankUrl() {
        return UrlDate.GETCLICKRANK;
    }

    /**
     * Overridable string resource id; setText(int) treats it as a resource, not as text.
     */
    protected int getRankTitle() {
        return R.string.playRankingTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        TextView title = findViewById(R.id.rankingTitle);
        title.setText(getRankTitle());
        RecyclerView recyclerView = findViewById(R.id.rankingRecycler);
        // The adapter is attached before loading, so notifyDataSetChanged in the callback redraws
        // the grid.
        mWorksAdapter = new MyWorksAdapter(mWorksModers, this);
        recyclerView.setAdapter(mWorksAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        loadRanking();
    }

    private void loadRanking() {
        Map<String, String> map = new HashMap<>();
        // A missing extra sends "0" as user_id.
        map.put("user_id", "" + getIntent().getIntExtra(USERDETAILSUSERID, 0));
        // The Handler is created on the main thread during onCreate, so the callback runs there
        // and may update views.
        OkHttpRequest.getInstance().getRequest(getRankUrl(), map, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 0:
                        // Clearing first replaces the previous ranking, so a repeated load does
                        // not duplicate entries.
                        mWorksModers.clear();
                        // A missing or non-array "list" gives null, and the loop's null check then
                        // leaves the ranking empty.
                        JSONArray jsonArray = responseModer.getJsonResultData().optJSONArray("list");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            // Entries keep the server's order.
                            mWorksModers.add(new WorksModer(jsonArray.optJSONObject(i)));
                        }
                        mWorksAdapter.notifyDataSetChanged();
                        break;
                    // Code -105 shows nothing; any other non-zero code shows the server's message
                    // in a dialog.
                    case -105:
                        break;
                    default:
                        new MaterialDialog.Builder(PlayRankingActivity.this)
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .show();
                        break;
                }
            }
        });
    }

    /**
     * Public with a single View parameter, the form an android:onClick attribute in XML requires.
     */
    public void back(View view) {
        finish();
    }
}
