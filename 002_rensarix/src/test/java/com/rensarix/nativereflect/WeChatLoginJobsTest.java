/*
 * Robolectric tests of WeChat and QQ sign-in, both ending on the phone-binding screen. WeChat's
 * reply is played by building the WeChat entry activity with an intent carrying a SendAuth
 * response. QQ's reply comes from QQSignIn, set before the login button is pressed. bindPhone then
 * enters the phone number, asks the fake server for a code, and is refused once with a wrong code
 * before the right one logs in. It finally checks the app's stored token against the server's
 * user.
 */
package com.rensarix.nativereflect;

import static com.rensarix.nativereflect.NetJobs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.LoginActivity;
import com.rensarix.nativereflect.activity.VerifyUseActivity;
import com.rensarix.nativereflect.wxapi.WXEntryActivity;
import com.rensarix.stubs.CommunityServer;
import com.rensarix.stubs.QQSignIn;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginJobsTest extends NetJobs {
    /**
     * The same number is used to read the verify code and the bound user from the server.
     */
    private static final String PHONE = "13800000001";
    /** WeChat's answer to the app's SendAuth request, as WeChat hands it to the entry activity. */
    private static WXEntryActivity weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 marks the response as a success.
        resp.errCode = 0;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into the extras the entry activity is started
        // with.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        // setup() runs the entry activity's create, where it handles the intent.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatSignInBindsAPhoneAndLogsIn() throws Exception {
        server.addWeChatUser("wx-code-1", "openid-1", "morpheus");
        click(loginScreen(), R.id.wechat_login_bt);
        // Robolectric has no WeChat app installed, so the button only shows the no_install_wx
        // toast; WeChat's answer is then played directly.
        assertEquals(string(R.string.no_install_wx), ShadowToast.getTextOfLatestToast());

        final WXEntryActivity entry = weChatAnswers("wx-code-1");
        // The code is exchanged with the server off the main thread, so the test waits for the
        // entry activity to start the next screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(entry).peekNextStartedActivity() != null;
            }
        });
        CommunityServer.User user = bindPhone(next(entry, VerifyUseActivity.class));
        assertEquals("openid-1", user.openid);
        assertEquals("morpheus", user.username);

        // A code WeChat did not give (or gave once already) is refused by the server.
        ShadowToast.reset();
        // The same code a second time must give login_failed and start nothing.
        Activity again = weChatAnswers("wx-code-1");
        waitForToast(string(R.string.login_failed));
        assertEquals(null, shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void qqSignInBindsAPhoneAndLogsIn() throws Exception {
        // Signed in before the button is clicked, so the login posted to the main looper answers
        // with this user.
        QQSignIn.signIn("qq-openid-1", "trinity", "https://head.example/trinity.png");
        LoginActivity login = loginScreen();
        click(login, R.id.qq_login_bt);
        CommunityServer.User user = bindPhone(next(login, VerifyUseActivity.class));
        assertEquals("qq-openid-1", user.openid);
        // The QQ nickname is stored in the user's qq field.
        assertEquals("trinity", user.qq);
    }

    /** Home, the "Me" tab, its login button. */
    private static LoginActivity loginScreen() {
        HomeActivity home = home();
        tab(home, 3);
        click(home, R.id.loginbt);
        return next(home, LoginActivity.class);
    }

    /** The phone-binding screen: the phone, its verify code from the server (a wrong one is refused), login. */
    private CommunityServer.User bindPhone(VerifyUseActivity verify) throws Exception {
        type(verify, R.id.phoneEt, PHONE);
        click(verify, R.id.getverify);
        waitForToast(string(R.string.get_verify_success));
        // The server's code plus one is always wrong.
        type(verify, R.id.verifyEt, "" + (server.code(PHONE) + 1));
        click(verify, R.id.nextbt);
        // The refusal is checked right after the click with no wait, so it is shown by the time
        // click returns.
        assertEquals(string(R.string.verify_failed), ShadowToast.getTextOfLatestToast());
        type(verify, R.id.verifyEt, "" + server.code(PHONE));
        click(verify, R.id.nextbt);
        waitForToast(string(R.string.login_success));
        CommunityServer.User user = server.user(PHONE);
        // The token the app keeps after login must be the one the server issued to the user bound
        // to PHONE.
        assertEquals(user.token, MyApplication.getApplication().getLoginUserInfo().data.token);
        return user;
    }
}
