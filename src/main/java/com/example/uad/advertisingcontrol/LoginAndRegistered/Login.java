/*
 * Handles sign-in. The login button is enabled only while both account and password hold non-blank
 * text, and a click posts the trimmed account and the password to the login URL behind a waiting
 * dialog. On result code zero the response is stored through ShareManager as the user's data and
 * MainActivity replaces this screen; any other code shows the server's message in a dialog. The
 * activity registers itself with ClientApp so that two back presses within two seconds can close
 * every registered activity and end the process. Separate actions open registration and password
 * recovery.
 */
package com.example.uad.advertisingcontrol.LoginAndRegistered;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Dialog.TipDialogUtil;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;

public class Login extends AppCompatActivity implements View.OnClickListener {

    static final String TAG = "UserLogin";

    private MaterialEditText accountNumEdit;
    private MaterialEditText accountPawEdit;
    private Button loginButton;
    private Button retrievePasswordButton;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press always shows the toast, since now minus 0 is far above 2000.
     */
    private long firstTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        UltimateBar.newTransparentBuilder()
                .statusAlpha(100)
                .applyNav(true)
                .build(this)
                .apply();
        ((ClientApp) getApplicationContext()).addActivity_(this);
        // Must run before initClick, which attaches listeners to the views that initView looks up.
        initView();
        initClick();
    }



    public void initView() {
        accountNumEdit = findViewById(R.id.accountNumEdit);
        accountPawEdit = findViewById(R.id.accountPawEdit);
        loginButton = findViewById(R.id.loginButton);
        retrievePasswordButton = findViewById(R.id.retrievePasswordButton);

    }

    public void initClick() {
        // Both fields share one watcher, so an edit in either one re-runs checkData and updates
        // the button.
        accountPawEdit.addTextChangedListener(mTextWatcher);
        accountNumEdit.addTextChangedListener(mTextWatcher);
        loginButton.setOnClickListener(this);
        retrievePasswordButton.setOnClickListener(this);


    }

    public void registrationClick(View view) {
        Intent intent = new Intent(this, RegistrationActivity.class);
        startActivity(intent);
    }




    public void login() {
        // Shown before validation, so both branches below must dismiss it: the response handler,
        // or the else branch when validation fails.
        MaterialDialog loginWaitingDialog = TipDialogUtil.waitingDialogShow(Login.this, "登录中");
        // Uses the character-count limits configured on each MaterialEditText. If either fails,
        // the dialog closes and nothing is sent, with no message to the user.
        if (accountNumEdit.isCharactersCountValid() && accountPawEdit.isCharactersCountValid()) {

            String emp_no = accountNumEdit.getText().toString().trim();
            // Only the account is trimmed: the password is sent as typed, as registration sets it.
            String pwd = accountPawEdit.getText().toString();

            Map<String, String> map = new HashMap<>();
            map.put("account", emp_no);
            map.put("pwd", pwd);

            OkHttpRequest.getInstance().postRequest(UrlDate.LOGIN, map, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    loginWaitingDialog.dismiss();
                    loginButton.setEnabled(true);
                    // The handler runs on the UI thread that created it, so the dialog and button
                    // can be touched here directly.
                    ResponseModer responseModer = (ResponseModer) msg.obj;

                    switch (responseModer.getResultCode()) {

                        case 0:
                            // 初始化用户数据
                            ShareManager.getInstance().setUserData(responseModer);

                            Intent intent = new Intent(Login.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so back from
                            // MainActivity does not return here.
                            finish();

                            break;
                        default:
                            // The server's resultMsg is shown as is, with the screen left open for
                            // another try.
                            new MaterialDialog.Builder(Login.this)
                                    .content(responseModer.getResultMsg()).positiveText(R.string.determine)
                                    .show();
                            break;
                    }

                }
            });
        } else {
            loginWaitingDialog.dismiss();
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkData();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Trims both values before checking their length. Example: account "abc" and password "   "
     * trims to an empty password, so the button is disabled and false is returned. Note that login
     * sends the password untrimmed.
     */
    private boolean checkData() {
        boolean result = true;
        String account = accountNumEdit.getText().toString().trim();
        String password = accountPawEdit.getText().toString().trim();
        if (account.length() > 0 && password.length() > 0) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
            result = false;
        }
        return result;
    }



    /**
     * Checks the fields again before logging in, so a click that reaches here while either field
     * is blank does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginButton:
                if (checkData()) {
                    login();
                }
                break;
            case R.id.retrievePasswordButton:
                Intent retrievePasswordIntent = new Intent(Login.this, RetrievePassword.class);
                Login.this.startActivity(retrievePasswordIntent);
                break;
        }

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the default back handling never finishes
        // this activity.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: { //返回键事件
                long secondTime = System.currentTimeMillis();
                // Example: presses at 10000 and 11500 ms differ by 1500, which is within 2000, so
                // the app exits. A second press at 12500 differs by 2500, so the toast shows again
                // and firstTime becomes 12500.
                if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                } else {                                                                     //两次按键小于2秒时，退出应用
                    ((ClientApp) getApplicationContext()).removeALLActivity_();
                    // Runs after ClientApp has closed its registered activities, and ends the
                    // whole process.
                    System.exit(0);

                }
                break;
            }
            default:
                flag = super.onKeyUp(keyCode, event);
                break;
        }
        return flag;
    }


    @Override
    protected void onStart() {
        super.onStart();

    }
}
