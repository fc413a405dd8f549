/*
 * Checks two things against the CommunityServer stub: a logged-in user's local key configs are
 * uploaded as one stored file, and a later login brings them back into an emptied local database.
 * waitForLocalConfigs polls the database until a completed query returns the expected number of
 * rows. The test seeds two configs, uploads them from the Me tab, clears the config table, empties
 * useloginKey and logs in again through LoginActivity.
 */
package com.rensarix.nativereflect;

import static com.rensarix.nativereflect.NetJobs.*;
import static org.junit.Assert.assertTrue;

import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.LoginActivity;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.stubs.CommunityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncJobsTest extends NetJobs {
    private static final String PHONE = "13800000001";
    /**
     * A check passes only on a finished answer of the right size. Otherwise it clears the list and
     * issues a fresh getAllUserConfig, and done records that a callback has delivered.
     */
    private static void waitForLocalConfigs(final int count) throws Exception {
        final List<KeyConfig> local = new ArrayList<>();
        final boolean[] done = new boolean[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (done[0] && local.size() == count) {
                    return true;
                }
                done[0] = false;
                local.clear();
                DBUtils.getInstance().getAllUserConfig(new IDBQueryCallback<List<KeyConfig>>() {
                    @Override
                    public void result(List<KeyConfig> data) {
                        local.addAll(data);
                        done[0] = true;
                    }
                });
                return false;
            }
        });
    }

    @Test
    public void uploadMyConfigsThenGetThemBackAfterAFreshLogin() throws Exception {
        server.addUser(PHONE, "secret123", "neo");
        // The inserts pass a null callback; their completion is observed through the query below.
        DBUtils.getInstance().insertOrReplace(new KeyConfig(-1L, "com.game.a", "my keys", "{\"keys\":1}"), null);
        DBUtils.getInstance().insertOrReplace(new KeyConfig(-1L, "com.game.b", "other keys", "{\"keys\":2}"), null);
        waitForLocalConfigs(2);

        HomeActivity home = homeLoggedIn(server, PHONE, "secret123");
        tab(home, 3);
        // The Me tab keeps these entries hidden (GONE); a click still runs them.
        click(home, R.id.upload_config);
        waitForToast(string(R.string.push_success));
        // The uploaded file is fetched from the stub at HOST plus the user's configFile and
        // decoded as UTF-8. It is also the assertion message, so a failure shows its content.
        String stored = new String(server.file(CommunityServer.HOST + server.user(PHONE).configFile), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("\"my keys\"") && stored.contains("\"other keys\""));

        // On a phone without them, logging in brings the configs back.
        DBUtils.getInstance().clear("config", new IDBCallback() {
            @Override
            public void callback(boolean isSuccess, long rows) {
            }
        });
        waitForLocalConfigs(0);
        // useloginKey is emptied before a new home is built; the test then reaches loginbt on tab
        // 3.
        SharePerfenceUtils.getInstance().putValueSyn("useloginKey", "");
        home = home();
        tab(home, 3);
        click(home, R.id.loginbt);
        LoginActivity login = next(home, LoginActivity.class);
        click(login, R.id.changemode);
        type(login, R.id.phoneEt, PHONE);
        type(login, R.id.passwdEt, "secret123");
        click(login, R.id.loginbt);
        waitForToast(string(R.string.login_success));
        // login_success comes first, and the two configs are awaited afterwards in the emptied
        // table.
        waitForLocalConfigs(2);
    }
}
