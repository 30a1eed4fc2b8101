/*
 * Drives the sign-in, registration, password-reset and sign-out screens under Robolectric against
 * the stub server in AppHarness. The harness store seeds accounts and is checked afterwards for
 * tokens, codes and passwords. A fresh harness is built before each test and its server stopped
 * after it. Robolectric only records the activities the app starts, so opened() drains those
 * records and builds the wanted one, letting a flow go from screen to screen. Fields are filled
 * through type() and fillForm(), and dialogs are read through dialogText(), which returns empty
 * text until a dialog is showing.
 */
package com.example.uad.advertisingcontrol.LoginAndRegistered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.ContentHost;
import stubs.server.ContentStore;
import stubs.server.Reply;

/** Sign in, register, reset password and sign out, from the app's start against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Number of the account the store already holds; the later assertions show its password is
     * "123456" before any reset.
     */
    private static final String SEED = "13800000000";
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        harness.server.stop();
    }

    @Test
    public void signsInFromTheStartWithNoToken() {
        // The screen comes from a cold start with no saved token, so the Login activity was
        // started by MainActivity.
        Login login = loginFromStart();
        Button button = login.findViewById(R.id.loginButton);
        // The button stays disabled until both fields hold text, and a password of only spaces
        // does not count, as the next steps check.
        assertFalse(button.isEnabled());
        type(login, R.id.accountNumEdit, SEED);
        assertFalse(button.isEnabled());
        type(login, R.id.accountPawEdit, "   ");
        assertFalse(button.isEnabled());
        type(login, R.id.accountPawEdit, "123456");
        assertTrue(button.isEnabled());
        button.performClick();

        // A successful sign-in starts MainActivity and finishes Login.
        MainActivity main = opened(MainActivity.class);
        assertTrue(login.isFinishing());
        ShareManager saved = ShareManager.getInstance();
        ContentStore.User user = harness.store.account(SEED);
        // The saved token must map, in the store's token table, to the very same user object, so
        // the app kept the token the server issued.
        assertSame(user, harness.store.tokens.get(saved.getToken()));
        assertEquals(SEED, saved.getAccount());
        assertEquals(user.id, saved.getUserId());
        assertTrue(saved.getUserMessage().contains("示例用户"));
        // The discovery page has loaded content from the server, so the new token was accepted.
        AppHarness.waitUntil(() -> AppHarness.texts(main.getWindow().getDecorView()).contains("风景"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTooShortSendsNothing() {
        // Built directly, with no cold start, because only the error paths are under test.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.accountNumEdit, SEED);
        // A five-character password is rejected before any request is sent, so no waiting dialog
        // is left showing.
        type(login, R.id.accountPawEdit, "12345");
        login.findViewById(R.id.loginButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(login, R.id.accountPawEdit, "654321");
        login.findViewById(R.id.loginButton).performClick();
        // A six-character wrong password does reach the server, and the dialog shows the server's
        // message; the button is enabled again and no screen is started.
        AppHarness.waitUntil(() -> dialogText().contains("账号或密码错误"));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registersWithAPhoneCodeAndIsSignedIn() {
        Login login = loginFromStart();
        ((ViewGroup) login.findViewById(R.id.retrievePasswordButton).getParent()).getChildAt(1).performClick();
        RegistrationActivity reg = opened(RegistrationActivity.class);
        String phone = "13900000009";
        type(reg, R.id.inputPhoneEdit, phone);
        Button getCode = reg.findViewById(R.id.getCodeButton);
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        // The request has reached the server once the store records a code for this number.
        AppHarness.waitUntil(() -> harness.store.lastCode(phone) != null);
        // One second into the countdown the label shows 59 seconds left and the button stays
        // disabled; after 60 more seconds the label asks for a new code and the button is enabled
        // again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // Uses the code the store issued, so the registration succeeds and signs the user in.
        fillForm(reg, phone, "abc123", harness.store.lastCode(phone));
        submit(reg);
        opened(MainActivity.class);
        assertTrue(reg.isFinishing());
        assertEquals(phone, ShareManager.getInstance().getAccount());
        assertSame(harness.store.account(phone), harness.store.tokens.get(ShareManager.getInstance().getToken()));
    }

    @Test
    public void codeAndFormErrorsShowTheServersMessage() {
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(reg, R.id.inputPhoneEdit, SEED);
        // The number is already registered, so the server refuses to send a code; the button is
        // enabled again and, one second later, the label shows no countdown.
        reg.findViewById(R.id.getCodeButton).performClick();
        AppHarness.waitUntil(() -> dialogText().contains("该手机号已注册"));
        assertTrue(reg.findViewById(R.id.getCodeButton).isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重新获取验证码", ((Button) reg.findViewById(R.id.getCodeButton)).getText().toString());

        String phone = "13900000008";
        // The store issues a code directly, but the form sends "0000", which the test expects the
        // server to reject, so no account is created.
        harness.store.sendCode(phone);
        fillForm(reg, phone, "abc123", "0000");
        submit(reg);
        AppHarness.waitUntil(() -> dialogText().contains("验证码错误"));
        assertNull(harness.store.account(phone));

        RetrievePassword retrieve = Robolectric.buildActivity(RetrievePassword.class).setup().get();
        type(retrieve, R.id.inputPhoneEdit, phone);
        // Asking for a reset code for an unregistered number fails with the server's message.
        retrieve.findViewById(R.id.getCodeButton).performClick();
        AppHarness.waitUntil(() -> dialogText().contains("该手机号未注册"));
        assertTrue(retrieve.findViewById(R.id.getCodeButton).isEnabled());
        // A reset for the seeded account with a wrong code leaves the screen open and the stored
        // password at "123456".
        fillForm(retrieve, SEED, "abc123", "0000");
        submit(retrieve);
        AppHarness.waitUntil(() -> dialogText().contains("验证码错误"));
        assertFalse(retrieve.isFinishing());
        assertEquals("123456", harness.store.account(SEED).pwd);
    }

    @Test
    public void differingPasswordsAreShownAndNothingIsSent() {
        String phone = "13900000005";
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The code is valid, but the confirmation field is then changed so the two passwords
        // differ.
        fillForm(reg, phone, "abc123", harness.store.sendCode(phone));
        type(reg, R.id.inputagePasswordEdit, "abc124");
        submit(reg);
        // Checked without waiting, because the mismatch is found before any request; the
        // assertions that follow confirm nothing changed on the server.
        assertTrue(dialogText().contains("两次输入的密码不一致"));

        RetrievePassword retrieve = Robolectric.buildActivity(RetrievePassword.class).setup().get();
        fillForm(retrieve, SEED, "abc123", harness.store.sendCode(SEED));
        type(retrieve, R.id.inputagePasswordEdit, "abc124");
        submit(retrieve);
        assertTrue(dialogText().contains("两次输入的密码不一致"));
        assertNull(harness.store.account(phone));
        assertEquals("123456", harness.store.account(SEED).pwd);
    }

    @Test
    public void aReplyThatIsNotJsonEndsTheWaitWithTheFailure() {
        // Every request to the content host now gets status 500 with a plain-text body instead of
        // JSON.
        harness.server.addHost(ContentHost.NAME, r -> Reply.status(500, "busy"));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.accountNumEdit, SEED);
        type(login, R.id.accountPawEdit, "123456");
        login.findViewById(R.id.loginButton).performClick();
        // Taken right after the click, so this is the waiting dialog, which must be dismissed once
        // the failure is shown.
        Dialog waiting = ShadowDialog.getLatestDialog();
        AppHarness.waitUntil(() -> !waiting.isShowing() && dialogText().contains("网络请求失败"));
    }

    @Test
    public void resetsThePasswordAndOnlyTheNewOneSignsIn() {
        Login login = loginFromStart();
        login.findViewById(R.id.retrievePasswordButton).performClick();
        RetrievePassword retrieve = opened(RetrievePassword.class);
        type(retrieve, R.id.inputPhoneEdit, SEED);
        retrieve.findViewById(R.id.getCodeButton).performClick();
        AppHarness.waitUntil(() -> harness.store.lastCode(SEED) != null);
        fillForm(retrieve, SEED, "newpass1", harness.store.lastCode(SEED));
        submit(retrieve);
        AppHarness.waitUntil(() -> dialogText().contains("密码修改成功"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(retrieve.isFinishing());

        // The old password is now refused and only the new one opens MainActivity.
        type(login, R.id.accountNumEdit, SEED);
        type(login, R.id.accountPawEdit, "123456");
        login.findViewById(R.id.loginButton).performClick();
        AppHarness.waitUntil(() -> dialogText().contains("账号或密码错误"));
        type(login, R.id.accountPawEdit, "newpass1");
        login.findViewById(R.id.loginButton).performClick();
        opened(MainActivity.class);
    }

    @Test
    public void signsOutFromTheMeTabAndNextStartAsksToSignIn() {
        // Seeds a signed-in user, so the app starts straight into MainActivity.
        harness.signIn("13900000007", "123456", "tester");
        MainActivity main = harness.startMain();
        main.findViewById(R.id.account_layout).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.logout).performClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        // The "me" tab menu has three entries, and the third signs out.
        assertEquals("[编辑资料, 检查更新, 退出登录]", AppHarness.texts(menu.getRecyclerView()).toString());
        menu.getRecyclerView().getChildAt(2).performClick();
        // Signing out clears the token to empty text and the signed-in flag, opens Login and
        // finishes MainActivity.
        assertEquals("", ShareManager.getInstance().getToken());
        assertFalse(ShareManager.getInstance().getLoggenOn());
        opened(Login.class);
        assertTrue(main.isFinishing());

        // A fresh start after signing out goes to Login again.
        loginFromStart();
    }

    @Test
    public void aTokenTheServerNoLongerKnowsOpensLogin() {
        harness.signIn("13900000006", "123456", "tester");
        // Emptying the store's token table makes the saved token unknown to the server, so the
        // start ends on Login.
        harness.store.tokens.clear();
        loginFromStart();
    }

    /** Starts the app as the launcher does and expects the server's -303 to open Login. */
    private Login loginFromStart() {
        harness.startMain();
        return opened(Login.class);
    }

    /** Waits for the app to start the given activity (skipping others started meanwhile) and starts it. */
    private <T extends Activity> T opened(Class<T> type) {
        // A one-element array, so the lambda can store the intent it finds.
        Intent[] next = new Intent[1];
        AppHarness.waitUntil(() -> {
            // Drains every recorded start; if the wanted activity was started more than once, the
            // last intent wins, and starts of other activities are dropped.
            for (Intent i; (i = shadowOf(harness.app).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) next[0] = i;
            }
            return next[0] != null;
        });
        // Builds the activity with the app's own intent, so any extras it sent are seen by the new
        // screen.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Setting the text runs the field's text watchers, which is what updates the login button's
     * enabled state.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Puts the same password in both password fields; callers change the confirmation field
     * afterwards to test a mismatch.
     */
    private static void fillForm(Activity activity, String phone, String pwd, String code) {
        type(activity, R.id.inputPhoneEdit, phone);
        type(activity, R.id.inputPasswordEdit, pwd);
        type(activity, R.id.inputagePasswordEdit, pwd);
        type(activity, R.id.inputCodeEdit, code);
    }

    /** Presses the form's submit button (the last one on the screen). */
    private static void submit(Activity activity) {
        // The first child of the content frame is the root of the screen's layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty result while no dialog is showing keeps the contains() checks passed to
        // waitUntil false until a dialog appears.
        return dialog == null || !dialog.isShowing() ? "" : AppHarness.texts(dialog.getWindow().getDecorView()).toString();
    }
}
