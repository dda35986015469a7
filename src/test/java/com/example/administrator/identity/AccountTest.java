/*
 * Robolectric tests of the account screens against the stub server set up in ServerTest. They
 * cover the version check when MainActivity opens, signing in with and without the remember box,
 * resetting the password from an identity card number and phone number, and changing the password
 * from the sign-in screen or the list screen. Each test sets the reply for a path in answers and
 * drives the screens with the shared open, type and click helpers. It then checks the form that
 * was sent, the toasts and the activity started next. Replies come back on other threads, so
 * results are awaited with until.
 */
package com.example.administrator.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.example.administrator.identity.activity.ChangeActivity;
import com.example.administrator.identity.activity.ListActivity;
import com.example.administrator.identity.activity.MainActivity;
import com.example.administrator.identity.activity.ResetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check at start, signing in, resetting and changing the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    /**
     * The versionCode is filled in per test: 9 leads to the update dialog and 8 to none.
     */
    private static final String VERSION = "{\"versionCode\":%d,\"versionName\":\"2.7\",\"url\":\"http://www.identity-app.example/a.apk\"}";

    /**
     * Fills in both fields, sets the remember box and taps login. It returns the screen so the
     * test can await the outcome.
     */
    private static MainActivity signIn(String name, String password, boolean remember) {
        MainActivity main = open(MainActivity.class).get();
        type(main, R.id.edit_number, name);
        type(main, R.id.edit_password, password);
        ((CheckBox) main.findViewById(R.id.checkBox)).setChecked(remember);
        click(main, R.id.button_login);
        return main;
    }

    @Test
    public void newerVersionIsOfferedAndOpensItsAddress() throws Exception {
        answers.put("/app/version", String.format(VERSION, 9));
        MainActivity main = open(MainActivity.class).get();
        // The version check runs off the main thread, so the dialog appears only after the answer
        // has come back.
        until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        until(() -> true);

        // Robolectric records started activities instead of launching them, so the intent from the
        // positive button is read here.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.identity-app.example/a.apk", view.getDataString());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        answers.put("/app/version", String.format(VERSION, 8));
        open(MainActivity.class);
        // The test waits for the request and then 300 ms, so the check has had time to finish. An
        // absent dialog then means none was offered, not one that has not arrived yet.
        request("/app/version");
        Thread.sleep(300);
        until(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void defaultPasswordGoesOnToChangeItAndIsRemembered() throws Exception {
        // The msg is_default marks the account as still using its starting password, which sends
        // sign-in to ChangeActivity.
        answers.put("/app/login", "{\"resultCode\":\"1\",\"msg\":\"is_default\",\"data\":{\"id\":\"7\"}}");
        MainActivity main = signIn("lisi", "123456", true);

        // The form carries the typed name and password under the keys username and password.
        assertEquals("username=lisi&password=123456", request("/app/login"));
        until(main::isFinishing);
        Intent next = opens(main, ChangeActivity.class);
        assertEquals("7", next.getStringExtra("id"));
        assertEquals("main", next.getStringExtra("from"));
        // With remember ticked, the password is written to the UserInfo preferences.
        assertEquals("123456", main.getSharedPreferences("UserInfo", 0).getString("userPassword", null));
    }

    @Test
    public void otherPasswordGoesToTheListAndAnUnrememberedAccountIsForgotten() throws Exception {
        answers.put("/app/login", "{\"resultCode\":\"1\",\"msg\":\"success\",\"data\":{\"id\":\"7\"}}");
        // An account saved earlier in UserInfo must be removed by a sign-in with remember
        // unticked.
        SharedPreferences saved = open(MainActivity.class).get().getSharedPreferences("UserInfo", 0);
        saved.edit().putString("userName", "zhangsan").putString("userPassword", "abc123").commit();
        MainActivity main = signIn("zhangsan", "abc123", false);

        until(main::isFinishing);
        assertEquals("7", opens(main, ListActivity.class).getStringExtra("id"));
        assertFalse(saved.contains("userName"));
    }

    @Test
    public void unknownUserWrongPasswordAndNoAnswerAreTold() throws Exception {
        // One screen gets three answers in turn: user_not_exist, password_error and no reply at
        // all. Each gives its own toast (user not found, wrong password, login failed), and the
        // screen stays open.
        answers.put("/app/login", "{\"resultCode\":\"0\",\"msg\":\"user_not_exist\"}");
        MainActivity main = signIn("nobody", "abc123", true);
        until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

        answers.put("/app/login", "{\"resultCode\":\"0\",\"msg\":\"password_error\"}");
        click(main, R.id.button_login);
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Removing the reply for the path makes the call fail, which gives the generic
        // login-failed toast.
        answers.remove("/app/login");
        click(main, R.id.button_login);
        until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void resetFromSignInSendsIdCardAndPhoneAndClosesOnSuccess() throws Exception {
        MainActivity main = open(MainActivity.class).get();
        // The reset button only starts ResetActivity. The test opens one itself, since started
        // activities are not launched.
        click(main, R.id.button_reset);
        opens(main, ResetActivity.class);

        answers.put("/user/reset", "{\"resultCode\":\"1\"}");
        ResetActivity reset = open(ResetActivity.class).get();
        type(reset, R.id.tv_idNum, "110101199202022345");
        type(reset, R.id.tv_phoneNum, "13800000002");
        click(reset, R.id.tablet_ok);
        // The form uses the keys idenCard and telphone.
        assertEquals("idenCard=110101199202022345&telphone=13800000002", request("/user/reset"));
        until(reset::isFinishing);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetNeedsBothFieldsIsClearedAndToldOfFailure() throws Exception {
        answers.put("/user/reset", "{\"resultCode\":\"0\"}");
        ResetActivity reset = open(ResetActivity.class).get();
        type(reset, R.id.tv_idNum, "110101199202022345");
        click(reset, R.id.tablet_ok);
        assertEquals("请填写身份证号码和手机号码", ShadowToast.getTextOfLatestToast());
        // With the phone number still empty, the missing-field toast is shown and no request
        // reaches the server.
        assertEquals(0, server.getRequestCount());

        type(reset, R.id.tv_phoneNum, "13900000000");
        click(reset, R.id.tablet_ok);
        // Code 0 gives a toast beginning 重置失败 (reset failed), and the screen stays open.
        until(() -> ShadowToast.getTextOfLatestToast().startsWith("重置失败"));
        assertFalse(reset.isFinishing());
        click(reset, R.id.tablet_clear);
        // Clear empties both fields, so their joined text is empty.
        assertEquals("", text(reset, R.id.tv_idNum) + text(reset, R.id.tv_phoneNum));
    }

    /**
     * Opens ChangeActivity for user 7 as if started from the given screen, "main" or "list", then
     * types the password and submits it.
     */
    private static ChangeActivity change(String from, String password) {
        ChangeActivity change = open(ChangeActivity.class, "id", "7", "from", from).get();
        type(change, R.id.newpassword, password);
        click(change, R.id.button_change);
        return change;
    }

    @Test
    public void changeFromSignInSavesThePasswordAndOpensTheList() throws Exception {
        // This endpoint replies with a bare 1 or 0 rather than JSON.
        answers.put("/user/update", "1");
        ChangeActivity change = change("main", "abc123");
        assertEquals("id=7&password=abc123", request("/user/update"));
        until(change::isFinishing);
        assertEquals("abc123", change.getSharedPreferences("UserInfo", 0).getString("userPassword", null));
        assertEquals("7", opens(change, ListActivity.class).getStringExtra("id"));
    }

    @Test
    public void changeTakesOnlyLettersAndDigitsSixOrMore() {
        // The # is rejected with its own toast, and the field is emptied. The submit that follows
        // therefore reports an empty password as the latest toast.
        ChangeActivity change = change("list", "abc#12");
        assertEquals("", text(change, R.id.newpassword));
        assertTrue(ShadowToast.showedToast("密码仅允许输入数字或字母"));
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(change, R.id.newpassword, "abc12");
        click(change, R.id.button_change);
        // Five characters fail the six-character minimum, and none of these attempts reaches the
        // server.
        assertEquals("新密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void changeFromTheListOnlyClosesAndAFailureIsTold() throws Exception {
        // Reply 0 keeps the screen open with a failure toast. After the reply is switched to 1,
        // the same screen closes.
        answers.put("/user/update", "0");
        ChangeActivity change = change("list", "abc123");
        until(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        answers.put("/user/update", "1");
        click(change, R.id.button_change);
        until(change::isFinishing);
        // From the list, a successful change only closes the screen and starts nothing, unlike a
        // change started from sign-in.
        assertNull(shadowOf(change).getNextStartedActivity());
    }
}
