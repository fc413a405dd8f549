/*
 * Tests the home tab's game grid and the data work behind it. That covers adding a game through
 * the picker, launching it with a stored key config, and removing it. It also covers the
 * usage-access and overlay permission prompts, auto-adding a known installed game, seeding preset
 * configs under a Chinese locale, and importing configs from another installed package. The store
 * answers on its own threads, so each read or write goes through a callback into an atomic holder.
 * waitFor then idles the main looper and polls until the value appears.
 */
package com.rensarix.nativereflect;

import static com.rensarix.nativereflect.LocalJobs.find;
import static com.rensarix.nativereflect.LocalJobs.row;
import static com.rensarix.nativereflect.LocalJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.DbDefineKeyConfigHelp;
import com.rensarix.nativereflect.db.bean.AddGame;
import com.rensarix.nativereflect.db.bean.DefineKeyConfig;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.fragment.ChoiceAppDialogFragment;
import com.rensarix.nativereflect.fragment.SimpleDialogFragment;
import com.rensarix.nativereflect.utils.GsonUtils;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.bean.HSKeyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The games on the home tab, the permission prompts, auto-added games and the
 * preset configs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGamesJobsTest {
    /**
     * This package is not among the auto-added games, so it appears on the grid only once it is
     * picked.
     */
    private static final String GAME = "com.example.game";

    @Test
    public void gameIsAddedFromThePickerLaunchedWithItsConfigAndRemoved() {
        LocalJobs.install(GAME, "Game");
        final HomeActivity home = LocalJobs.home();
        final RecyclerView grid = home.findViewById(R.id.app_list);

        // the add tile opens the picker with the installed game; tapping it puts it on the grid
        row(grid, null).performClick();
        ShadowLooperIdle();
        ChoiceAppDialogFragment picker = (ChoiceAppDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(ChoiceAppDialogFragment.class.getName());
        // The picker's list is looked up by type inside the dialog window's views.
        RecyclerView apps = find(picker.getDialog().getWindow().getDecorView(), RecyclerView.class);
        row(apps, GAME).performClick();
        // The grid changes only after the store's write comes back, so the tile is polled for.
        View tile = waitFor(new Callable<View>() {
            @Override
            public View call() {
                return row(grid, GAME);
            }
        });
        assertEquals(1, addedGames().size());

        // launch: the chosen config is loaded and the game started
        HSKeyBean key = new HSKeyBean();
        key.getHsKeyData().setKeyCode(5);
        key.getHsKeyData().setPoint(new PointF(40, 120));
        HashMap<Integer, List<HSBaseKeyBean>> map = new HashMap<>();
        map.put(5, new ArrayList<HSBaseKeyBean>());
        map.get(5).add(key);
        long id = store(new KeyConfig(-1L, GAME, "Mine", GsonUtils.toConfig(map)));
        // Binds the game to the new config's id, which the launch is expected to load.
        SharePerfenceUtils.getInstance().putAppConfig(GAME, id);
        tile.performClick();
        assertEquals(GAME, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        // The key manager is filled asynchronously, so its bean count is polled until the one key
        // is there.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.getApplication().getHsKeyBeanManager().getBeanSize() == 1;
            }
        });
        assertEquals("Mine", MyApplication.getApplication().getHsKeyBeanManager().getConfig().getDetail());

        // delete mode: the remove button takes it off the grid and out of the store
        home.findViewById(R.id.manage_txt).performClick();
        row(grid, GAME).findViewById(R.id.remove_app).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Removal must reach both the grid and the stored added-games list.
                return row(grid, GAME) == null && addedGames().isEmpty();
            }
        });
    }

    @Test
    public void usageAccessThenOverlayPromptsOpenTheirSettings() {
        AppOpsManager ops = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is denied through app ops and overlays are refused, so both prompts are due
        // at start.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(false);
        HomeActivity home = LocalJobs.home();

        okOnPrompt(home);
        // The first prompt's OK starts the usage-access settings for a result.
        Intent usage = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        // back from the settings page: the overlay prompt follows
        shadowOf(home).receiveResult(usage, 0, null);
        okOnPrompt(home);
        Intent overlay = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay settings intent carries this app's package as its data.
        assertEquals("package:" + home.getPackageName(), overlay.getDataString());

        // both granted: no prompt on the next start
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // With both granted, a new home screen shows no dialog under the prompt's tag.
        HomeActivity again = LocalJobs.home();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("show_skill_tips"));
    }

    @Test
    public void installedKnownGameIsAddedOnceOnFirstStart() {
        // One package the app treats as a known game and one it does not; only the first should be
        // auto-added.
        LocalJobs.install("com.tencent.tmgp.sgame", "Known");
        LocalJobs.install(GAME, "Other");
        final HomeActivity home = LocalJobs.home();
        final RecyclerView grid = home.findViewById(R.id.app_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(grid, "com.tencent.tmgp.sgame") != null;
            }
        });
        assertNull(row(grid, GAME));

        // removed by the user, it does not come back on the next start
        home.findViewById(R.id.manage_txt).performClick();
        row(grid, "com.tencent.tmgp.sgame").findViewById(R.id.remove_app).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return addedGames().isEmpty();
            }
        });
        // A second start is waited on until the add tile exists, as a sign the grid is built,
        // before checking that the removed game did not return.
        final RecyclerView next = LocalJobs.home().findViewById(R.id.app_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(next, null) != null;
            }
        });
        assertTrue(addedGames().isEmpty());
        assertNull(row(next, "com.tencent.tmgp.sgame"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void presetConfigsAreSeededOncePerInstall() {
        DbDefineKeyConfigHelp.init();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Seeding is asynchronous, so the test waits for five presets on one package; the
                // other package then has two.
                return presets("com.tencent.tmgp.pubgmhd").size() == 5;
            }
        });
        assertEquals(2, presets("com.netease.lx12").size());

        // a later start leaves the table alone
        store(new DefineKeyConfig(50L, GAME, "kept", "{}", 0));
        DbDefineKeyConfigHelp.init();
        assertEquals(1, presets(GAME).size());
        assertEquals(5, presets("com.tencent.tmgp.pubgmhd").size());
    }

    @Test
    public void noPresetsOutsideChinese() {
        DbDefineKeyConfigHelp.init();
        assertTrue(presets("com.tencent.tmgp.pubgmhd").isEmpty());
        // Outside Chinese the seeding flag stored under TAG plus "10" is never set.
        assertFalse(SharePerfenceUtils.getInstance().getConfig(DbDefineKeyConfigHelp.TAG + "10"));
    }

    @Test
    public void configsOfAnotherInstalledPackageAreImportedOnce() throws Exception {
        final String old = "com.example.oldapp";
        // Installs a package whose data dir is a fresh temp directory, and writes one user config
        // through a store opened on that package's context.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = old;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = old;
        info.applicationInfo.dataDir = java.nio.file.Files.createTempDirectory("oldapp").toString();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Context oldContext = RuntimeEnvironment.getApplication().createPackageContext(old, Context.CONTEXT_IGNORE_SECURITY);
        DBUtils oldStore = DBUtils.getInstance(oldContext);
        store(oldStore, new KeyConfig(-1L, GAME, "from the old app", "{}"));

        // The import is asynchronous; its completion flag is stored in preferences under the
        // source package name and polled.
        com.rensarix.nativereflect.db.AutoImportData.apply(RuntimeEnvironment.getApplication(), old);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharePerfenceUtils.getInstance().getConfig(old);
            }
        });
        assertEquals(java.util.Arrays.asList("from the old app"), details(DBUtils.getInstance()));

        // once per source package
        store(oldStore, new KeyConfig(-1L, GAME, "added later", "{}"));
        com.rensarix.nativereflect.db.AutoImportData.apply(RuntimeEnvironment.getApplication(), old);
        assertEquals(java.util.Arrays.asList("from the old app"), details(DBUtils.getInstance()));

        // a package that is not installed: nothing, and no flag
        com.rensarix.nativereflect.db.AutoImportData.apply(RuntimeEnvironment.getApplication(), "com.example.absent");
        assertFalse(SharePerfenceUtils.getInstance().getConfig("com.example.absent"));
    }

    /**
     * Collects the names of all user configs from the given store. The callback hands its list
     * over through an AtomicReference, which waitFor polls.
     */
    private static List<String> details(DBUtils db) {
        final AtomicReference<List<String>> found = new AtomicReference<>();
        db.getAllUserConfig(new IDBQueryCallback<List<KeyConfig>>() {
            @Override
            public void result(List<KeyConfig> configs) {
                List<String> names = new ArrayList<>();
                for (KeyConfig config : configs) {
                    names.add(config.getDetail());
                }
                found.set(names);
            }
        });
        return waitFor(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return found.get();
            }
        });
    }

    private static void ShadowLooperIdle() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Idles so the dialog tagged show_skill_tips is shown, then clicks its positive button, then
     * idles again so the follow-up runs; the prompt must be present.
     */
    private static void okOnPrompt(HomeActivity home) {
        ShadowLooperIdle();
        SimpleDialogFragment prompt = (SimpleDialogFragment) home.getSupportFragmentManager().findFragmentByTag("show_skill_tips");
        ((AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooperIdle();
    }

    private static long store(com.rensarix.nativereflect.db.DBBaseBean bean) {
        return store(DBUtils.getInstance(), bean);
    }

    private static long store(DBUtils db, com.rensarix.nativereflect.db.DBBaseBean bean) {
        // The holder starts at -1 and the poll returns null until the callback sets a non-negative
        // id, so waitFor keeps trying until then.
        final AtomicLong id = new AtomicLong(-1);
        db.insertOrReplace(bean, new IDBCallback() {
            @Override
            public void callback(boolean success, long lastid) {
                id.set(lastid);
            }
        });
        return waitFor(new Callable<Long>() {
            @Override
            public Long call() {
                return id.get() >= 0 ? id.get() : null;
            }
        });
    }

    private static List<AddGame> addedGames() {
        final AtomicReference<List<AddGame>> found = new AtomicReference<>();
        DBUtils.getInstance().getAddGame(new IDBQueryCallback<List<AddGame>>() {
            @Override
            public void result(List<AddGame> games) {
                // Copies the list out of the callback before handing it over.
                found.set(new ArrayList<>(games));
            }
        });
        return waitFor(new Callable<List<AddGame>>() {
            @Override
            public List<AddGame> call() {
                return found.get();
            }
        });
    }

    private static List<DefineKeyConfig> presets(String pkg) {
        final AtomicReference<List<DefineKeyConfig>> found = new AtomicReference<>();
        DBUtils.getInstance().getDefineConfig(pkg, new IDBQueryCallback<List<DefineKeyConfig>>() {
            @Override
            public void result(List<DefineKeyConfig> configs) {
                // A null answer becomes an empty list, because waitFor would treat null as not yet
                // answered.
                found.set(configs == null ? new ArrayList<DefineKeyConfig>() : new ArrayList<>(configs));
            }
        });
        return waitFor(new Callable<List<DefineKeyConfig>>() {
            @Override
            public List<DefineKeyConfig> call() {
                return found.get();
            }
        });
    }
}
