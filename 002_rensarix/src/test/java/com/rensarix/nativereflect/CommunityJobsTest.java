/*
 * Drives the community tab end to end against the CommunityServer stub held in the inherited
 * server field. It covers browsing, refreshing and paging the config list, switching games, and
 * opening a config's detail to like and import it. It also covers sharing a local config with a
 * picture while logged in. The helpers find the community fragment, wait on the adapter's row
 * count or on a bound row's name, and scroll until a position's ViewHolder exists. addGame seeds
 * the package manager and the local database. holdDatabaseAnswers parks the database's callback
 * thread so a test can act while local lookups are pending, and its latch must be counted down
 * afterwards.
 */
package com.rensarix.nativereflect;

import static com.rensarix.nativereflect.NetJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.activity.AddCommunityConfigActivity;
import com.rensarix.nativereflect.activity.CommunityConfigDetailActivity;
import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.fragment.HomePageThreeFragment;
import com.rensarix.nativereflect.bean.Modelarr;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.AddGame;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.bean.ModelarrBean;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.stubs.CommunityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest extends NetJobs {
    /**
     * Selects tab 2, then returns the first HomePageThreeFragment the support fragment manager
     * holds, failing with an AssertionError when none is attached.
     */
    private static HomePageThreeFragment communityTab(HomeActivity home) {
        tab(home, 2);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageThreeFragment) {
                return (HomePageThreeFragment) f;
            }
        }
        throw new AssertionError("no community tab");
    }

    /**
     * Needs exactly count rows, and count includes the footer row: ten configs give 11.
     */
    private static void waitForCount(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /**
     * A holder exists only once its position is laid out, so each check scrolls to the position,
     * idles the main looper and looks it up. The one-element array carries the holder out, because
     * the anonymous Callable cannot assign a captured local.
     */
    private static RecyclerView.ViewHolder holder(final RecyclerView list, final int position) throws Exception {
        final RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollToPosition(position);
                ShadowLooper.idleMainLooper();
                found[0] = list.findViewHolderForAdapterPosition(position);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Rows beyond the five newest come from the local copy a moment later. */
    private static void waitForName(final RecyclerView list, final int position, final String name) throws Exception {
        // A holder may be bound before its row's data arrives. Each check therefore scrolls, idles
        // and reads config_name again, and a missing holder or TextView counts as not yet.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollToPosition(position);
                ShadowLooper.idleMainLooper();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                TextView text = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.config_name);
                return text != null && name.equals(text.getText().toString());
            }
        });
    }

    /**
     * Seeds 12 configs for Game A and one for Game B. The list shows the newest first in pages of
     * ten plus a footer, so the first page is a12 down to a3, which makes 11 rows.
     */
    @Test
    public void browseRefreshLoadMoreClassifyDetailLikeImport() throws Exception {
        int gameA = server.addClassify("Game A", "com.game.a");
        int gameB = server.addClassify("Game B", "com.game.b");
        for (int i = 1; i <= 12; i++) {
            server.addAdminConfig(gameA, "a" + i, "{\"keys\":" + i + "}", CommunityServer.HOST + "/uploads/a" + i + ".png");
        }
        server.addAdminConfig(gameB, "b1", "{}", CommunityServer.HOST + "/uploads/b1.png");

        HomeActivity home = home();
        HomePageThreeFragment community = communityTab(home);
        final RecyclerView list = home.findViewById(R.id.configlist);
        waitForCount(list, 11);
        waitForName(list, 0, "a12");

        // After a13 is added and the tab refreshes, row 0 becomes a13, and rows 0 to 9 run from
        // a13 down to a4.
        server.addAdminConfig(gameA, "a13", "{}", CommunityServer.HOST + "/uploads/a13.png");
        community.onRefresh();
        waitForName(list, 0, "a13");

        // The footer loads the page after the last row shown (it reads that row's game).
        waitForName(list, 9, "a4");
        // Row 10 is the footer. The next page adds a3 to a1, giving 13 configs plus the footer, so
        // 14 rows with a1 at row 12.
        holder(list, 10).itemView.findViewById(R.id.loadmore).performClick();
        waitForCount(list, 14);
        waitForName(list, 12, "a1");

        RecyclerView games = home.findViewById(R.id.topgamelist);
        // Row 1 of the game strip switches the list to Game B: its one config plus the footer
        // makes 2 rows.
        holder(games, 1).itemView.performClick();
        waitForCount(list, 2);
        waitForName(list, 0, "b1");

        // The detail counts the view; like and import are counted by the server too.
        holder(list, 0).itemView.findViewById(R.id.click_view).performClick();
        final CommunityConfigDetailActivity detail = next(home, CommunityConfigDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "b1".equals(((TextView) detail.findViewById(R.id.configName)).getText().toString());
            }
        });
        // The view count of 1 is the view made by opening the detail, formatted through
        // community_look.
        assertEquals(detail.getString(R.string.community_look, "1"), ((TextView) detail.findViewById(R.id.looknumber)).getText().toString());
        // The config's id travels as a String extra and is parsed here to query the server's like
        // and import counters.
        int id = Integer.parseInt(detail.getIntent().getStringExtra("id"));
        click(detail, R.id.likeView);
        waitForToast(string(R.string.star_success));
        assertEquals(1, server.likes(id));
        assertEquals("1", ((TextView) detail.findViewById(R.id.starnumber)).getText().toString());
        click(detail, R.id.imporClick);
        waitForToast(string(R.string.save_success));
        final int config = id;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.leads(config) == 1;
            }
        });
        // The query is issued once and its callback fills local later. The wait then looks for the
        // imported config, which has the game's package as its name, the config's title as its
        // detail and its JSON as its config.
        final List<KeyConfig> local = new ArrayList<>();
        DBUtils.getInstance().getAllUserConfig(new IDBQueryCallback<List<KeyConfig>>() {
            @Override
            public void result(List<KeyConfig> data) {
                local.addAll(data);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (KeyConfig c : local) {
                    if ("com.game.b".equals(c.getName()) && "b1".equals(c.getDetail()) && "{}".equals(c.getConfig())) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Without a login, the share entry answers with the please_login toast.
        click(home, R.id.addconfig);
        assertEquals(string(R.string.please_login), ShadowToast.getTextOfLatestToast());
    }

    /** An installed and added game with one saved config. */
    private static void addGame(String pkg, String label, String config) throws Exception {
        // Registering the ResolveInfo for the MAIN/LAUNCHER intent makes a launcher query on the
        // package manager return this game under its label.
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = pkg;
        game.activityInfo.name = pkg + ".Main";
        game.activityInfo.applicationInfo = new ApplicationInfo();
        game.activityInfo.applicationInfo.packageName = pkg;
        game.activityInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), game);
        // Holds one flag per insert, each set from its IDBCallback; the wait below needs both
        // inserts to report success.
        final boolean[] stored = new boolean[2];
        DBUtils.getInstance().insertOrReplace(new AddGame(-1L, pkg, label), new IDBCallback() {
            @Override
            public void callback(boolean isSuccess, long rows) {
                stored[0] = isSuccess;
            }
        });
        // The third argument becomes the config's name, which the share test later finds as
        // "name". The fourth is its key JSON, which the share test finds as an_json.
        DBUtils.getInstance().insertOrReplace(new KeyConfig(-1L, pkg, config, "{\"keys\":1}"), new IDBCallback() {
            @Override
            public void callback(boolean isSuccess, long rows) {
                stored[1] = isSuccess;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored[0] && stored[1];
            }
        });
    }

    /** Holds the database's answers (their thread) until the returned latch is counted down. */
    private static CountDownLatch holdDatabaseAnswers() throws Exception {
        // held proves the blocking callback is running before this method returns, and release
        // lets that callback finish. Both waits give up after 30 seconds, and callers count down
        // in a finally block.
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        DBUtils.getInstance().getAllUserConfig(new IDBQueryCallback<List<KeyConfig>>() {
            @Override
            public void result(List<KeyConfig> data) {
                held.countDown();
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        });
        held.await(30, TimeUnit.SECONDS);
        return release;
    }

    /** The community tab's config list once the first game's ten configs are in. */
    private static RecyclerView configList(HomeActivity home) throws Exception {
        // Waits for 11 rows: the first game's ten configs plus the footer.
        communityTab(home);
        RecyclerView list = home.findViewById(R.id.configlist);
        waitForCount(list, 11);
        return list;
    }

    /**
     * Adds ten configs a1 to a10 with empty JSON under one game. Newest first, row 0 is a10 and
     * row 3 is a7.
     */
    private static void addTenConfigsOfGameA(CommunityServer server) {
        int gameA = server.addClassify("Game A", "com.game.a");
        for (int i = 1; i <= 10; i++) {
            server.addAdminConfig(gameA, "a" + i, "{}", CommunityServer.HOST + "/uploads/a" + i + ".png");
        }
    }

    @Test
    public void aCardWaitingForItsRowOpensNothing() throws Exception {
        addTenConfigsOfGameA(server);
        HomeActivity home = home();
        RecyclerView list = configList(home);
        waitForName(list, 0, "a10");
        waitForName(list, 1, "a9");
        // Rows 0 and 1 are confirmed named before the database is held, so only later rows are
        // left waiting on local data.
        CountDownLatch release = holdDatabaseAnswers();
        try {
            // Rows not cached wait for the local copy: their cards, reused ones too, are blank.
            for (int position = 2; position <= 6; position++) {
                View card = holder(list, position).itemView;
                // Only cards still blank are clicked. peekNextStartedActivity then checks that no
                // activity was started, without taking anything off the queue.
                if (((TextView) card.findViewById(R.id.config_name)).getText().length() == 0) {
                    card.findViewById(R.id.click_view).performClick();
                }
            }
            assertNull(shadowOf(home).peekNextStartedActivity());
        } finally {
            release.countDown();
        }
    }

    @Test
    public void importThenPickAnotherGameBeforeTheReply() throws Exception {
        addTenConfigsOfGameA(server);
        HomeActivity home = home();
        int gameB = server.addClassify("Game B", "com.game.b");
        server.addAdminConfig(gameB, "b1", "{}", CommunityServer.HOST + "/uploads/b1.png");
        RecyclerView list = configList(home);
        waitForName(list, 3, "a7");
        View importClick = holder(list, 3).itemView.findViewById(R.id.import_click);
        // The import button carries its Modelarr as its tag; that id is the server-side config
        // whose import count is checked.
        final int id = ((Modelarr) importClick.getTag()).id;
        CountDownLatch release = holdDatabaseAnswers();
        try {
            // With database answers held, the import is clicked and the list switched to Game B
            // before any local reply can arrive.
            importClick.performClick();
            holder((RecyclerView) home.findViewById(R.id.topgamelist), 1).itemView.performClick();
            // Game B has one config, which gives 2 rows with the footer.
            waitForCount(list, 2);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return server.leads(id) == 1;
                }
            });
        } finally {
            release.countDown();
        }
        // Row 3 left the cache with the other game; the local copy still takes the new count and
        // goes on answering.
        final ModelarrBean[] row = new ModelarrBean[1];
        // asked keeps a single query in flight. The callback stores the row and clears asked, so
        // the next check asks again while lead is not yet "1".
        final boolean[] asked = new boolean[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (row[0] != null && "1".equals(row[0].lead)) {
                    return true;
                }
                if (!asked[0]) {
                    asked[0] = true;
                    // releaseCommunityData is called before each getCommunityData for row 3 of
                    // com.game.a.
                    DBUtils.getInstance().releaseCommunityData();
                    DBUtils.getInstance().getCommunityData("com.game.a", "1", 3, new IDBQueryCallback<ModelarrBean>() {
                        @Override
                        public void result(ModelarrBean bean) {
                            row[0] = bean;
                            asked[0] = false;
                        }
                    });
                }
                return false;
            }
        });
    }

    @Test
    public void shareConfigWithTextAndPicturesWhileLoggedIn() throws Exception {
        // Sets up one registered user and two installed, added games, each with one saved config.
        server.addUser("13800000001", "secret123", "neo");
        addGame("com.game.a", "Game A", "my keys");
        addGame("com.game.b", "Game B", "b keys");

        HomeActivity home = homeLoggedIn(server, "13800000001", "secret123");
        communityTab(home);
        click(home, R.id.addconfig);
        AddCommunityConfigActivity share = next(home, AddCommunityConfigActivity.class);
        ShadowLooper.idleMainLooper();
        pick(share, R.id.selectgamelayout);
        assertEquals("Game A", ((TextView) share.findViewById(R.id.gametext)).getText().toString());
        pick(share, R.id.selectconfig);
        type(share, R.id.detail1, "aim with the right stick");
        type(share, R.id.detail2, "hold L1 to run");
        type(share, R.id.detail3, "ranked games");
        RecyclerView pictures = share.findViewById(R.id.picturelist);
        // Tapping picture slot 0 starts an activity for result. The test writes a three-byte file
        // in the cache directory and returns its file Uri as the result's data.
        holder(pictures, 0).itemView.performClick();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Intent request = shadowOf(share).getNextStartedActivityForResult().intent;
        shadowOf(share).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Another game drops the config chosen for the first one; the push asks for a config.
        pick(share, R.id.selectgamelayout, 1);
        assertEquals("Game B", ((TextView) share.findViewById(R.id.gametext)).getText().toString());
        click(share, R.id.pushtext);
        assertEquals(string(R.string.add_community_config_share_title), ShadowToast.getTextOfLatestToast());
        // Game A is picked again from row 0, and then its config, so the second push has both.
        pick(share, R.id.selectgamelayout);
        pick(share, R.id.selectconfig);
        click(share, R.id.pushtext);
        waitForToast(string(R.string.push_success));

        // Reads the first config the server received. urlScheme is the game's package, name and
        // an_json come from the local KeyConfig, imageUrl holds the picked file's path, and info
        // holds the logged-in user.
        Map<String, Object> shared = server.userConfigs().get(0);
        assertEquals("com.game.a", shared.get("urlScheme"));
        assertEquals("my keys", shared.get("name"));
        assertEquals("hold L1 to run", shared.get("detail2"));
        assertEquals("{\"keys\":1}", shared.get("an_json"));
        assertEquals(picture.getPath(), ((List<?>) shared.get("imageUrl")).get(0));
        assertEquals("neo", ((Map<?, ?>) shared.get("info")).get("username"));
    }

    /** Opens the screen's drop-down and picks its first entry. */
    private static void pick(Activity activity, int id) {
        pick(activity, id, 0);
    }

    /** Opens the screen's drop-down and picks the entry in the given row. */
    private static void pick(Activity activity, int id, int row) {
        // The click shows a PopupWindow. Its selectview list is measured with spec 0, which is
        // UNSPECIFIED with no size, then laid out at 400 by 400 so the row's holder exists to be
        // clicked.
        click(activity, id);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = popup.getContentView().findViewById(R.id.selectview);
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 400);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
