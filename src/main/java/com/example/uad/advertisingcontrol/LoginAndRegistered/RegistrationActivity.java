/*
 * Registers a new user by phone number. The code button asks the server for a verification code
 * and starts a 60-second countdown shown on the button. The countdown is a Handler that sends
 * itself a message each second and is cleared in onDestroy. The register action checks the four
 * fields and the password match, then posts phone, password and code. On result code zero the
 * returned user data is stored through ShareManager and MainActivity replaces this screen, as
 * after login. Otherwise the server's message is shown.
 */
package com.example.uad.advertisingcontrol.LoginAndRegistered;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;

public class RegistrationActivity extends AppCompatActivity {

    private Button getCodeButton;
    private MaterialEditText inputPhone;
    private MaterialEditText inputPasswordEdit;
    private MaterialEditText inputagePasswordEdit;
    private MaterialEditText inputCodeEdit;
    /**
     * Countdown length in seconds; codeReclen is reset to it on every code request.
     */
    public static int OUTTIME = 60;
    /**
     * Seconds left on the countdown. Each tick lowers it, and a failed code request sets it to 0
     * to end the countdown early.
     */
    private int codeReclen = OUTTIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        UltimateBar.newColorBuilder()
                .statusColor(ContextCompat.getColor(this,R.color.title_bg))
                .build(this)
                .apply();
        ((ClientApp) getApplicationContext()).addActivity_(this);
        initView();

    }


    private void initView() {

        getCodeButton = findViewById(R.id.getCodeButton);
        inputPhone = findViewById(R.id.inputPhoneEdit);
        inputPasswordEdit = findViewById(R.id.inputPasswordEdit);
        inputagePasswordEdit = findViewById(R.id.inputagePasswordEdit);
        inputCodeEdit = findViewById(R.id.inputCodeEdit);
    }




    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops the countdown from rescheduling itself and updating the
        // button after the activity is destroyed.
        codeSenTextHandel.removeCallbacksAndMessages(null);
    }

    //倒计时
    @SuppressLint("HandlerLeak")
    Handler codeSenTextHandel = new Handler() {
        // Each message with what 1 is one tick. Starting from 60, the first tick shows 59 and
        // schedules the next. The tick that reaches 0 shows the getAgerCoder text and re-enables
        // the button, about 60 seconds after the click.
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    codeReclen = codeReclen - 1;
                    getCodeButton.setText(codeReclen + getResources().getString(R.string.wailsendCode));
                    // Reschedules only while time remains. A value already at 0 becomes -1 on the
                    // next tick, which falls into the else branch and restores the button.
                    if (codeReclen > 0) {
                        Message message = codeSenTextHandel.obtainMessage(1);
                        codeSenTextHandel.sendMessageDelayed(message, 1000);
                    } else {
                        getCodeButton.setText(getResources().getString(R.string.getAgerCoder));
                        getCodeButton.setEnabled(true);
                    }
                    break;
            }
        }
    };


    public void getCodeClick(View view) {
        // Resets the count and removes any pending tick, so repeated clicks restart one countdown
        // instead of running two at once.
        codeReclen = OUTTIME;
        getCodeButton.setEnabled(false);
        codeSenTextHandel.removeMessages(1);
        Message message = codeSenTextHandel.obtainMessage(1);
        codeSenTextHandel.sendMessageDelayed(message, 1000);//一秒后开始倒计时

        // The phone number is trimmed here, but not when registering.
        String tel = inputPhone.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("mobile_tel", tel);
        map.put("state", "1");


        OkHttpRequest.getInstance().postRequest(UrlDate.PHONEGETCODE, map, RegistrationActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;

                // When msg.what is 0 the button stays disabled and the countdown runs on. Any
                // other value shows the server's message, and setting codeReclen to 0 makes the
                // next tick restore the button text.
                switch (msg.what) {
                    case 0:
                        getCodeButton.setEnabled(false);
                        break;

                    default:
                        new MaterialDialog.Builder(RegistrationActivity.this)
                                .content(responseModer.getResultMsg()).positiveText(R.string.determine).show();
                        codeReclen = 0;
                        getCodeButton.setEnabled(true);
                        break;
                }
            }
        });
    }


    public void registrationClick(View view) {

        // Both password fields must pass their length check and hold the same value; only the
        // first one is sent.
        if (inputPasswordEdit.isCharactersCountValid() && inputagePasswordEdit.isCharactersCountValid() &&
                inputPhone.isCharactersCountValid() && inputCodeEdit.isCharactersCountValid()) {

            // These values are not trimmed, unlike the account on the login screen.
            String phone = inputPhone.getText().toString();
            String password = inputPasswordEdit.getText().toString();
            String code = inputCodeEdit.getText().toString();
            // Only reached after all four length checks pass. If any check fails, nothing is sent
            // and no message appears.
            if (!password.equals(inputagePasswordEdit.getText().toString())) {
                new MaterialDialog.Builder(RegistrationActivity.this)
                        .content("两次输入的密码不一致").positiveText(R.string.determine).show();
                return;
            }

            Map<String, String> map = new HashMap<>();
            map.put("mobile_tel", phone);
            map.put("password", password);
            // The server response for these three fields decides whether registration succeeded.
            map.put("mobile_code", code);

            OkHttpRequest.getInstance().postRequest(UrlDate.REGISTER, map, RegistrationActivity.this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    ResponseModer responseModer = (ResponseModer) msg.obj;
                    // Result code 0 stores the user data, opens MainActivity and finishes this
                    // screen. Any other code shows the server's message and keeps the form.
                    switch (responseModer.getResultCode()) {

                        case 0:
                            // 初始化用户数据
                            ShareManager.getInstance().setUserData(responseModer);
                            Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                            break;

                        default:
                            new MaterialDialog.Builder(RegistrationActivity.this)
                                    .content(responseModer.getResultMsg()).positiveText(R.string.determine)
                                    .show();

                            break;

                    }

                }
            });

        }


    }
}
