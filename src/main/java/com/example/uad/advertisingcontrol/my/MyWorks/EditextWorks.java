/*
 * Edits the title, category and public flag of one work passed in the intent under WORKSTAG, then
 * posts them to the server. onCreate wires up the screen only when a WorksModer is present: fields
 * are filled from it, click handlers are set, and the category list is fetched in the background
 * into mWorksTypeModers. Tapping the type row lists whatever categories have arrived so far and
 * stores the chosen id in selectType. The release button sends the update unless the title is
 * blank. On success, confirming the dialog finishes the activity with EDITEXTBACKTAG as its result
 * code, and MyWorksFragment reloads when it sees that code.
 */
package com.example.uad.advertisingcontrol.my.MyWorks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.PublishedWorks.WorksTypeModer;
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

public class EditextWorks extends AppCompatActivity implements View.OnClickListener{

    /**
     * Intent extra key for the WorksModer to edit; MyWorksFragment puts the work under it.
     */
    public static final String WORKSTAG = "WORKSTAG";
    /**
     * MyWorksFragment uses this as its request code when starting this activity, and this activity
     * sets it as the result code after a saved edit.
     */
    public static final int EDITEXTBACKTAG = 102;
    public WorksModer mWorksModer;
    private Button mReleaseButton;
    private Switch mIsPublicSwitch;
    private MaterialEditText mRemarkEditext;
    public ArrayList<WorksTypeModer> mWorksTypeModers;
    /**
     * Category id sent as category_id; it stays -1 until initData copies the work's current
     * category.
     */
    public int selectType = -1;
    public RelativeLayout typeLayout;
    private TextView typeText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editext_works);
        // Without a WorksModer extra the layout is shown, but none of its views are looked up or
        // given handlers.
        if (getIntent() != null){
            mWorksModer = (WorksModer)getIntent().getSerializableExtra(WORKSTAG);
            if(mWorksModer != null){
                initView();
                initData();
                initClick();
                // Runs after initData, which creates the mWorksTypeModers list that the response
                // handler appends to.
                loadWorksType();
            }
        }
    }
    public void initView(){
        mReleaseButton = findViewById(R.id.releaseButton);
        mIsPublicSwitch = findViewById(R.id.isPublicSwitch);
        mRemarkEditext = findViewById(R.id.remarkEditext);
        typeLayout = findViewById(R.id.selectTypeLayout);
        typeText = findViewById(R.id.typeText);
    }
    public void initData(){

        mRemarkEditext.setText(mWorksModer.getTitle());
        typeText.setText(mWorksModer.getCategory_name());
        selectType = mWorksModer.getCategory_id();
        // is_overt 1 turns the switch on; any other value leaves it off.
        mIsPublicSwitch.setChecked(mWorksModer.getIs_overt() == 1);
        // Starts empty, so the type dialog has no items until the response from loadWorksType
        // fills it.
        mWorksTypeModers = new ArrayList<>();
    }
    public void initClick(){
        typeLayout.setOnClickListener(this);
        mReleaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title made only of spaces counts as empty and shows a prompt instead of
                // sending.
                if (!(mRemarkEditext.getText().toString().trim().equals(""))){
                    upWorksData();
                }else {
                    new MaterialDialog.Builder(EditextWorks.this)
                            .content("请填写标题")
                            .show();
                }
            }
        });
    }

    public void upWorksData(){
        Map<String,String> maps = new HashMap<>();
        maps.put("words_id",mWorksModer.getId());
        maps.put("category_id",selectType + "");
        // Sent as typed, without the trim used for the blank check.
        maps.put("title",mRemarkEditext.getText().toString());
        // The switch maps to is_overt "1" or "0", the same encoding initData reads.
        if(mIsPublicSwitch.isChecked() == true){
            maps.put("is_overt","1");
        }else {
            maps.put("is_overt","0");
        }
        // The handler shows the server's message whether or not the update succeeded.
        OkHttpRequest.getInstance().postRequest(UrlDate.UPDATEMYWORDS, maps, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer)msg.obj;
                switch (responseModer.getResultCode()){
                    case 0:
                        new MaterialDialog.Builder(EditextWorks.this)
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .onAny(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Only the positive action sets the result and closes the
                                        // screen; leaving the dialog any other way keeps the user
                                        // on this screen.
                                        if(DialogAction.POSITIVE == which){
                                            setResult(EDITEXTBACKTAG);
                                            finish();
                                        }
                                    }
                                })
                                .show();
                        break;
                    default:
                        new MaterialDialog.Builder(EditextWorks.this)
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .show();
                        break;
                }
            }
        });
    }

    /**
     * Closes without saving, so the caller gets the default result rather than EDITEXTBACKTAG.
     */
    public void back(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.selectTypeLayout:
                // Titles are copied in list order, so a dialog position maps back to the same
                // index in mWorksTypeModers. If the categories have not loaded yet, the array is
                // empty.
                if(mWorksTypeModers != null){
                    String[] typeStringArray = new String[mWorksTypeModers.size()];
                    int num = 0;
                    for (WorksTypeModer worksTypeModer : mWorksTypeModers){
                        typeStringArray[num] = worksTypeModer.getTitle();
                        num ++;
                    }
                    new MaterialDialog.Builder(this)
                            .items(typeStringArray)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // The position indexes the same list the titles came from,
                                    // which gives the category id to send.
                                    selectType = mWorksTypeModers.get(position).getId();
                                    typeText.setText(text);
                                }
                            })
                            .show();
                }
                break;
        }
    }

    public void loadWorksType(){
        // No query parameters are sent; the data is read as a JSON array of objects holding id and
        // title.
        OkHttpRequest.getInstance().getRequest(UrlDate.GETWORDSCATEGORY, null, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                // Any non-zero code leaves the category list empty, so the type dialog lists
                // nothing.
                switch (responseModer.getResultCode()) {
                    case 0:
                        JSONArray dataArray = responseModer.getJsonArrayResultData();
                        for (int i = 0; i < dataArray.length();i ++){
                            // A malformed entry is skipped and the later entries still load.
                            try {
                                JSONObject dataJson = dataArray.getJSONObject(i);
                                WorksTypeModer worksTypeModer = new WorksTypeModer();
                                worksTypeModer.setId(dataJson.getInt("id"));
                                worksTypeModer.setTitle(dataJson.getString("title"));
                                mWorksTypeModers.add(worksTypeModer);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });

    }
}
