/*
 * Runs the password-reset screen: the user asks the server for a verification code for a phone
 * number, then submits the number, the code and a new password typed twice. getCodeClick posts the
 * number to the code endpoint and starts a one-second countdown on codeSenTextHandel, which keeps
 * the code button disabled and relabels it on each tick. A failed code reply cuts the countdown
 * short. registrationClick checks the fields, posts the reset request and closes the screen once
 * the user confirms the success dialog. codeReclen is shared by the click handler, both reply
 * handlers and the tick handler, all created on the main thread, and onDestroy drops pending
 * ticks.
 */
package com.example.uad.advertisingcontrol.LoginAndRegistered;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;

public class RetrievePassword extends AppCompatActivity {
    private MaterialEditText inputPhone,inputPasswordEdit,inputagePasswordEdit,inputCodeEdit;
    private Button getCodeButton;


    /**
     * Seconds left before the code button is enabled again; set back to OUTTIME on each request
     * and lowered by one on each tick.
     */
    private int codeReclen = OUTTIME;
    /**
     * Countdown length in seconds. It is static and writable, so a change applies to the next
     * getCodeClick in every instance, not to a countdown already running.
     */
    public static int OUTTIME = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UltimateBar.newColorBuilder()
                .statusColor(ContextCompat.getColor(this, R.color.title_bg))
                .build(this)
                .apply();
        this.setContentView(R.layout.activity_retrieve_password2);
        ((ClientApp) getApplicationContext()).addActivity_(this);

        // initView must come after setContentView, because findViewById searches the layout
        // inflated there.
        initView();


    }


    /** 初始化控件 */
    private void initView() {

        getCodeButton = findViewById(R.id.getCodeButton);

        inputPhone = findViewById(R.id.inputPhoneEdit);
        inputPasswordEdit = findViewById(R.id.inputPasswordEdit);
        inputagePasswordEdit = findViewById(R.id.inputagePasswordEdit);
        inputCodeEdit = findViewById(R.id.inputCodeEdit);

    }
    /** 获取验证码触发的事件 */
    public void getCodeClick(View view){
        // The countdown restarts even if one is running. The pending tick is removed first so that
        // only one chain of delayed messages exists; without removeMessages a second tap would
        // produce two ticks per second.
        codeReclen = OUTTIME;
        getCodeButton.setEnabled(false);
        codeSenTextHandel.removeMessages(1);
        Message message = codeSenTextHandel.obtainMessage(1);
        codeSenTextHandel.sendMessageDelayed(message,1000);

        // The number is trimmed but not checked here, so an empty field is still sent.
        String tel = inputPhone.getText().toString().trim();

        Map<String,String> map = new HashMap<>();
        map.put("mobile_tel",tel);
        map.put("state","2");

        OkHttpRequest.getInstance().postRequest(UrlDate.PHONEGETCODE, map, this, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                // This reply is dispatched on msg.what, not on the ResponseModer result code as in
                // registrationClick.
                switch (msg.what){
                    case 0:
                        // A what of 0 counts as success: the button stays disabled and the
                        // countdown keeps running.
                        getCodeButton.setEnabled(false);
                        break;
                    default:{
                        new MaterialDialog.Builder(RetrievePassword.this)
                                .content(responseModer.getResultMsg())
                                .positiveText(R.string.determine)
                                .show();

                        // Setting codeReclen to 0 ends the countdown at the next tick: it drops to
                        // -1, fails the > 0 test, restores the get-again label and enables the
                        // button. The button is enabled here already so the user can retry at
                        // once.
                        codeReclen = 0;
                        getCodeButton.setEnabled(true);
                        break;
                    }
                }
            }
        });
    }

    /**  注册点击事件 */
    public void registrationClick(View view){
        // The request is sent only when all four fields pass their MaterialEditText
        // character-count limits (otherwise the tap does nothing and shows no message) and both
        // passwords are the same.
        if(inputPasswordEdit.isCharactersCountValid() && inputagePasswordEdit.isCharactersCountValid()
                && inputPhone.isCharactersCountValid() && inputCodeEdit.isCharactersCountValid()){
            String phone = inputPhone.getText().toString();
            String password = inputPasswordEdit.getText().toString();
            String code = inputCodeEdit.getText().toString();
            // Only the two password fields are compared; the phone and code are sent as typed,
            // without trimming.
            if(!password.equals(inputagePasswordEdit.getText().toString())){
                new MaterialDialog.Builder(RetrievePassword.this)
                        .content("两次输入的密码不一致")
                        .positiveText(R.string.determine)
                        .show();
                return;
            }
            Map<String,String> map = new HashMap<>();
            // The phone number is sent under the key account here, unlike mobile_tel in the code
            // request.
            map.put("account",phone);
            map.put("password",password);
            map.put("code",code);
            OkHttpRequest.getInstance().postRequest(UrlDate.UPDATEPWD, map, this, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    ResponseModer responseModer = (ResponseModer) msg.obj;
                    switch (responseModer.getResultCode()){
                        case 0:{
                            new MaterialDialog.Builder(RetrievePassword.this)
                                    .content(responseModer.getResultMsg())
                                    .positiveText(R.string.determine)
                                    .onAny(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            if(DialogAction.POSITIVE == which)
                                                RetrievePassword.this.finish();
                                        }
                                    })
                                    .show();
                            break;
                        }
                        // Any non-zero result code only shows the server message, and the fields
                        // keep their contents so the user can correct them and submit again.
                        default:{
                            new MaterialDialog.Builder(RetrievePassword.this)
                                    .content(responseModer.getResultMsg())
                                    .positiveText(R.string.determine)
                                    .show();
                        }
                    }
                }
            });
        }
    }
    public void back(View view) {
        this.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so the handler stops touching the button after the
        // activity is destroyed; the chain would otherwise keep going, because each tick posts the
        // next one.
        codeSenTextHandel.removeCallbacksAndMessages(null);
    }
    @SuppressLint("HandlerLeak")
    Handler codeSenTextHandel = new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    codeReclen--;
                    getCodeButton.setText(codeReclen+getResources().getString(R.string.wailsendCode));
                    if(codeReclen > 0) {
                        Message message = codeSenTextHandel.obtainMessage(1);
                        codeSenTextHandel.sendMessageDelayed(message,1000);
                    }else {
                        getCodeButton.setText(getResources().getString(R.string.getAgerCoder));
                        getCodeButton.setEnabled(true);
                    }
                    break;
            }
        }
    };
}
