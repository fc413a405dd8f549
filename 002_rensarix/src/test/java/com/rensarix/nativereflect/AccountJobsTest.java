/*
 * Robolectric tests that drive the account screens through their views against the server object
 * inherited from NetJobs. They cover code login and registration, setting and resetting a
 * password, refusals, a stopped server, receiver cleanup, profile edits, avatar upload, logout and
 * a session the server has ended. Each test starts from home() and moves between screens with
 * next(). Results that arrive after a request are awaited with waitForToast or polled with
 * waitFor, and then checked against both the server's records and MyApplication's stored login.
 */
package com.rensarix.nativereflect;

import static com.rensarix.nativereflect.NetJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensarix.nativereflect.impl.HeadLoadManager;

import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.LoginActivity;
import com.rensarix.nativereflect.activity.SettingPasswdActivity;
import com.rensarix.nativereflect.activity.UseInfoActivity;
import com.rensarix.nativereflect.activity.VerifyUseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends NetJobs {
    /**
     * Used as the account's phone number and also, typed into a code field, as a code that is sure
     * to be wrong.
     */
    private static final String PHONE = "13800000001";
    /**
     * Switches home to tab 3, whose loginbt starts LoginActivity, and returns that screen.
     */
    private LoginActivity openLogin(HomeActivity home) {
        tab(home, 3);
        click(home, R.id.loginbt);
        return next(home, LoginActivity.class);
    }

    @Test
    public void registerByCodeSetPasswordThenAutoLoginAtLaunch() throws Exception {
        HomeActivity home = home();
        LoginActivity login = openLogin(home);
        type(login, R.id.phoneEt, PHONE);
        click(login, R.id.getverify);
        waitForToast(string(R.string.get_verify_success));
        // The code is read back from the test server, so the test never depends on how codes are
        // generated.
        type(login, R.id.verifyEt, "" + server.code(PHONE));
        click(login, R.id.loginbt);
        waitForToast(string(R.string.login_success));
        // After LoginActivity's result reaches home, the login button must show the phone number
        // instead of the login label.
        returnResult(login, home);
        assertEquals(PHONE, ((TextView) home.findViewById(R.id.loginbt)).getText().toString());

        click(home, R.id.headimg);
        UseInfoActivity info = next(home, UseInfoActivity.class);
        click(info, R.id.passwd_click_layout);
        SettingPasswdActivity setting = next(info, SettingPasswdActivity.class);
        type(setting, R.id.passwdEt, "secret123");
        click(setting, R.id.finishbt);
        waitForToast(string(R.string.setting_passwd_success));
        assertEquals("secret123", server.user(PHONE).password);

        // The next launch logs in again with the stored phone and password: a new token.
        final String oldToken = server.user(PHONE).token;
        // A second home() stands for the next launch; the first wait needs the server to issue a
        // new token, and the second needs the app to store that same token.
        home();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !oldToken.equals(server.user(PHONE).token);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.user(PHONE).token.equals(MyApplication.getApplication().getLoginUserInfo().data.token);
            }
        });
    }

    @Test
    public void forgotPasswordVerifiesThePhoneThenLogsInWithTheNewOne() throws Exception {
        server.addUser(PHONE, "oldpass1", "neo");
        LoginActivity login = openLogin(home());
        // changemode switches the login screen to password entry, where logintips opens the phone
        // verification flow.
        click(login, R.id.changemode);
        click(login, R.id.logintips);
        VerifyUseActivity verify = next(login, VerifyUseActivity.class);
        type(verify, R.id.phoneEt, PHONE);
        click(verify, R.id.getverify);
        waitForToast(string(R.string.get_verify_success));
        // The phone number is not the code, so the next click must be refused.
        type(verify, R.id.verifyEt, PHONE);
        click(verify, R.id.nextbt);
        // Asserted right after the click with no wait, so the wrong-code toast must appear at
        // once.
        assertEquals(string(R.string.verify_failed), ShadowToast.getTextOfLatestToast());
        type(verify, R.id.verifyEt, "" + server.code(PHONE));
        click(verify, R.id.nextbt);
        SettingPasswdActivity setting = next(verify, SettingPasswdActivity.class);
        type(setting, R.id.passwdEt, "newpass1");
        click(setting, R.id.finishbt);
        waitForToast(string(R.string.setting_passwd_success));

        // Back on the login screen, which stayed open under the verification flow and is still in
        // password mode.
        type(login, R.id.phoneEt, PHONE);
        type(login, R.id.passwdEt, "newpass1");
        click(login, R.id.loginbt);
        waitForToast(string(R.string.login_success));
        // The token the app keeps must be the one the server issued for this login.
        assertEquals(server.user(PHONE).token, MyApplication.getApplication().getLoginUserInfo().data.token);
    }

    @Test
    public void refusalsAndNoAnswer() throws Exception {
        server.addUser(PHONE, "secret123", "neo");
        LoginActivity login = openLogin(home());
        // With the phone field empty, getverify must refuse at once with the login_input_phone
        // text.
        click(login, R.id.getverify);
        assertEquals(string(R.string.login_input_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.phoneEt, PHONE);
        click(login, R.id.getverify);
        waitForToast(string(R.string.get_verify_success));
        // Picks a code sure to differ from the real one and still four digits: the real code plus
        // 1, with 9999 turned into 1000.
        type(login, R.id.verifyEt, "" + (server.code(PHONE) == 9999 ? 1000 : server.code(PHONE) + 1));
        click(login, R.id.loginbt);
        assertEquals(string(R.string.verify_failed), ShadowToast.getTextOfLatestToast());
        // Reset because the next attempt gives the same text, and the assertion must not pass on
        // the earlier toast.
        ShadowToast.reset();
        type(login, R.id.verifyEt, PHONE);
        click(login, R.id.loginbt);
        assertEquals(string(R.string.verify_failed), ShadowToast.getTextOfLatestToast());

        click(login, R.id.changemode);
        type(login, R.id.passwdEt, "secret124");
        click(login, R.id.loginbt);
        // The server's own message text appears as the toast here, not an app string.
        waitForToast("wrong password");
        assertTrue(!MyApplication.getApplication().isLogin());

        // With the server stopped, even the right password fails, and the app shows its own
        // login_failed text.
        server.stop();
        type(login, R.id.passwdEt, "secret123");
        click(login, R.id.loginbt);
        waitForToast(string(R.string.login_failed));
        assertTrue(!MyApplication.getApplication().isLogin());
    }

    @Test
    public void theLoginScreenStopsListeningWhenItIsGone() throws Exception {
        HomeActivity home = home();
        tab(home, 3);
        int before = loginListeners(home);
        for (int i = 0; i < 3; i++) {
            click(home, R.id.loginbt);
            // Built by hand from the started intent so the test can drive pause, stop and destroy
            // itself.
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup();
            click(login.get(), R.id.back);
            login.pause().stop().destroy();
        }
        assertEquals(before, loginListeners(home));
    }

    /** Receivers of the login screen's "logged in" broadcast (earlier tests' screens stay open). */
    private static int loginListeners(Activity a) throws Exception {
        // Reads LocalBroadcastManager's private mActions map, action to receivers, by reflection,
        // so this depends on that field name in the library. An action with no entry counts as 0.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> listeners = (List<?>) ((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(a))).get(LoginActivity.LoginSuccess);
        return listeners == null ? 0 : listeners.size();
    }

    @Test
    public void userInfoRenameAvatarAndLogout() throws Exception {
        server.addUser(PHONE, "secret123", "neo");
        HomeActivity home = homeLoggedIn(server, PHONE, "secret123");
        tab(home, 3);
        click(home, R.id.headimg);
        UseInfoActivity info = next(home, UseInfoActivity.class);
        assertEquals("neo", ((TextView) info.findViewById(R.id.usename)).getText().toString());
        click(info, R.id.use_name_click_layout);
        // The rename dialog is a fragment tagged "setname"; its view holds the text field and the
        // confirm button.
        View dialog = info.getSupportFragmentManager().findFragmentByTag("setname").getView();
        ((EditText) dialog.findViewById(R.id.inputet)).setText("trinity");
        dialog.findViewById(R.id.sure).performClick();
        waitForToast(string(R.string.change_success));
        assertEquals("trinity", server.user(PHONE).username);

        // The picked picture goes up as the head; the server keeps it and serves it back.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));
        click(info, R.id.head_click_layout);
        // Clicking the head row must start an ACTION_PICK for a result; that same intent is
        // answered below.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Cleared because the rename just showed the same change_success text.
        ShadowToast.reset();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForToast(string(R.string.change_success));
        // head is the address the server stored for the upload; the app's saved user info must
        // hold the same address.
        final String head = server.user(PHONE).head;
        assertEquals(head, MyApplication.getApplication().getLoginUserInfo().data.head);

        // Opened again, the screen shows the head loaded from its address, with no fallback download.
        info.finish();
        click(home, R.id.headimg);
        final UseInfoActivity again = next(home, UseInfoActivity.class);
        // A fallback download would save under the MD5 of the address in the external cache, so
        // the file must not exist once the image has shown.
        final File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), HeadLoadManager.getInstance().getMD5(head) + ".png");
        final ImageView headView = again.findViewById(R.id.head);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return headView.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertTrue(!cached.exists());

        // Logout asks for confirmation; the positive button is pressed and the main looper idled
        // so the finish and logout run.
        click(again, R.id.exit_login_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
        returnResult(again, home);
        assertTrue(!MyApplication.getApplication().isLogin());
        assertEquals(string(R.string.login), ((TextView) home.findViewById(R.id.loginbt)).getText().toString());
    }

    @Test
    public void aLoginTheServerEndedIsDroppedWithTheAppsMessage() throws Exception {
        server.addUser(PHONE, "secret123", "neo");
        HomeActivity home = homeLoggedIn(server, PHONE, "secret123");
        tab(home, 3);
        click(home, R.id.headimg);
        UseInfoActivity info = next(home, UseInfoActivity.class);
        server.endSession(PHONE);
        click(info, R.id.use_name_click_layout);
        View dialog = info.getSupportFragmentManager().findFragmentByTag("setname").getView();
        ((EditText) dialog.findViewById(R.id.inputet)).setText("trinity");
        dialog.findViewById(R.id.sure).performClick();
        waitForToast(string(R.string.token_error));
        assertEquals("neo", server.user(PHONE).username);
        assertTrue(!MyApplication.getApplication().isLogin());
        assertEquals(null, MyApplication.getApplication().getLoginUserInfo());
    }

    /**
     * Base64 text written out as the picked picture in userInfoRenameAvatarAndLogout.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
}
