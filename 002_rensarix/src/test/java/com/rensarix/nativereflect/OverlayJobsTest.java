package com.rensarix.nativereflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.SettingActivity;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.DBBaseBean;
import com.rensarix.nativereflect.db.DbDefineConfigConsts;
import com.rensarix.nativereflect.db.bean.AddGame;
import com.rensarix.nativereflect.db.bean.DefineTitle;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.plug.drag.Keyview;
import com.rensarix.nativereflect.plug.WindowToast;
import com.rensarix.nativereflect.plug.RequestDialog;
import com.rensarix.nativereflect.plug.drag.PlugConfigReName;
import com.rensarix.nativereflect.plug.drag.QuiceConfigView;
import com.rensarix.nativereflect.plug.drag.main.PlugAddConfig;
import com.rensarix.nativereflect.plug.drag.main.PlugChoiceConfig;
import com.rensarix.nativereflect.plug.drag.main.PlugChoiceDefineConfig;
import com.rensarix.nativereflect.plug.drag.main.PlugKeyAttbConfig;
import com.rensarix.nativereflect.plug.drag.main.PlugMainBar;
import com.rensarix.nativereflect.plug.guide.WindowGuideShowDeleteKey;
import com.rensarix.nativereflect.plug.guide.WindowGuideShowDragKey;
import com.rensarix.nativereflect.plug.guide.WindowGuideShowMenu;
import com.rensarix.nativereflect.plug.guide.WindowGuideView;
import com.rensarix.nativereflect.utils.GsonUtils;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.bean.HSKeyBean;
import com.rensarix.sdk.bean.HSKeyData;
import com.rensarix.sdk.touch.HSTouchCommand;
import com.rensarix.sdk.util.HSUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The in-game key-mapping overlay, from the home tab (game stored, tapped) to the
 * overlay windows and the config store.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayJobsTest {
    /** A game the app ships define presets for (its rows are read under LXQXZ2). */
    private static final String GAME = DbDefineConfigConsts.LXQXZ;

    private MyApplication app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void mainBarShowsOverTheGameAndHides() {
        launchGame();
        assertNotNull(overlay(PlugMainBar.class));

        home.findViewById(R.id.use_info).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        Activity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        setting.findViewById(R.id.hide_float).performClick();
        assertNull(overlay(PlugMainBar.class));
        assertFalse(app.getPlugManager().isInEdit());
    }

    @Test
    public void keyMarkersShowTheLoadedConfigAndAreMovedAndDeleted() {
        storeChosenConfig("Mine", key(5, 0, 40, 120), key(7, 0, 200, 120), key(7, 1, 200, 300));
        PlugMainBar bar = launchEditMode(3);
        assertTrue(app.getPlugManager().isInEdit());
        assertEquals(3, overlays(Keyview.class).size());
        Keyview a = marker(5, 0);
        assertEquals(40, ((WindowManager.LayoutParams) a.getLayoutParams()).x);
        assertEquals(120, ((WindowManager.LayoutParams) a.getLayoutParams()).y);

        // edit mode: a touch command from the controller does not reach the touch file
        ShadowLog.clear();
        app.getmSdkManager().getDispatch().addCmd(HSTouchCommand.makeCommand(0, 5, 0, 40, 120, 0L, 0, 0));
        assertTrue(ShadowLog.getLogsForTag("writeCmd").isEmpty());

        // drag: the key keeps its new place
        drag(a, 50, 130, 150, 230);
        assertEquals(140, (int) app.getHsKeyBeanManager().getBeanList(5).get(0).getHsKeyData().getPoint().x);
        assertEquals(220, (int) app.getHsKeyBeanManager().getBeanList(5).get(0).getHsKeyData().getPoint().y);

        // drag onto the delete zone: the second step of key 7 goes, its marker too
        Keyview b = marker(7, 1);
        touch(b, MotionEvent.ACTION_DOWN, 210, 310);
        touch(b, MotionEvent.ACTION_MOVE, 210, 250);
        View zone = deleteZone();
        WindowManager.LayoutParams keyParams = (WindowManager.LayoutParams) b.getLayoutParams();
        // finger moves by the distance between the key's centre and the zone's centre
        int dx = ScreenUtils.getScreenWidth() / 2 - (keyParams.x + b.getWidth() / 2);
        int dy = zone.getHeight() / 2 - (keyParams.y + b.getHeight() / 2);
        touch(b, MotionEvent.ACTION_MOVE, 210 + dx, 250 + dy);
        assertTrue(b.isShouldDelete());
        touch(b, MotionEvent.ACTION_UP, 210 + dx, 250 + dy);
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.getHsKeyBeanManager().getBeanList(7).size());
        assertEquals(2, overlays(Keyview.class).size());

        // leaving edit mode stores the places and lets touch commands through again
        bar.findViewById(R.id.bar).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(app.getPlugManager().isInEdit());
        assertEquals(0, overlays(Keyview.class).size());
        app.getmSdkManager().getDispatch().addCmd(HSTouchCommand.makeCommand(0, 5, 0, 40, 120, 0L, 0, 0));
        assertFalse(ShadowLog.getLogsForTag("writeCmd").isEmpty());
    }

    @Test
    public void keyEditorTabsSaveIntoTheKey() {
        storeChosenConfig("Mine", key(5, 0, 40, 120), key(7, 0, 200, 120));
        launchEditMode(2);

        // key tab, multi-click at frequency 1 + 1
        PlugKeyAttbConfig editor = openEditor(5);
        editor.findViewById(R.id.mult_action).performClick();
        editor.findViewById(R.id.seek_add).performClick();
        editor.findViewById(R.id.sure).performClick();
        assertNull(overlay(PlugKeyAttbConfig.class));
        HSKeyData five = app.getHsKeyBeanManager().getBeanList(5).get(0).getHsKeyData();
        assertEquals(1, five.getKeyType());
        assertEquals(2, five.getMultClickDegree());

        // macro tab: one more step, 10 ms after the first
        editor = openEditor(7);
        editor.findViewById(R.id.macro_config).performClick();
        editor.findViewById(R.id.add_key).performClick();
        editor.findViewById(R.id.time_add).performClick();
        editor.findViewById(R.id.sure).performClick();
        List<HSBaseKeyBean> seven = app.getHsKeyBeanManager().getBeanList(7);
        assertEquals(2, seven.size());
        assertEquals(10, seven.get(1).getHsKeyData().getKeyDelayTime());
        assertEquals(3, overlays(Keyview.class).size());

        // rocker and drag tabs
        openEditor(5).findViewById(R.id.rocker_config).performClick();
        overlay(PlugKeyAttbConfig.class).findViewById(R.id.sure).performClick();
        assertEquals(3, app.getHsKeyBeanManager().getBeanList(5).get(0).getHsKeyData().getKeyType());
        openEditor(5).findViewById(R.id.drag_config).performClick();
        overlay(PlugKeyAttbConfig.class).findViewById(R.id.sure).performClick();
        assertEquals(4, app.getHsKeyBeanManager().getBeanList(5).get(0).getHsKeyData().getKeyType());
    }

    @Test
    public void tutorialChainAndPredefinedMacroPicker() {
        storeChosenConfig("Mine", key(5, 0, 40, 120));
        launchGame();

        // first launch: bar -> drag a key -> delete a key -> menu
        overlay(WindowGuideView.class).findViewById(R.id.guide).performClick();
        WindowGuideShowDragKey dragGuide = overlay(WindowGuideShowDragKey.class);
        View key = dragGuide.findViewById(R.id.key);
        View line = dragGuide.findViewById(R.id.line_3);
        guideDrag(dragGuide, key, line.getX() + line.getWidth() / 2f, line.getY());
        assertNull(overlay(WindowGuideShowDragKey.class));
        WindowGuideShowDeleteKey deleteGuide = overlay(WindowGuideShowDeleteKey.class);
        key = deleteGuide.findViewById(R.id.key);
        View recycle = deleteGuide.findViewById(R.id.recycle);
        guideDrag(deleteGuide, key, (recycle.getX() + key.getX()) / 2, recycle.getY() + recycle.getHeight() / 2f);
        assertNull(overlay(WindowGuideShowDeleteKey.class));
        overlay(WindowGuideShowMenu.class).findViewById(R.id.cicle).performClick();
        assertNull(overlay(WindowGuideShowMenu.class));

        waitForBeans(1);
        overlay(PlugMainBar.class).findViewById(R.id.bar).performClick();
        PlugKeyAttbConfig editor = openEditor(5);
        // the editor's own tip, once
        overlay(WindowGuideView.class).findViewById(R.id.guide).performClick();
        assertNull(overlay(WindowGuideView.class));

        editor.findViewById(R.id.select_config).performClick();
        assertNull(overlay(PlugKeyAttbConfig.class));
        // the presets the app ships for the game: a title, then its second content
        final PlugChoiceDefineConfig picker = overlay(PlugChoiceDefineConfig.class);
        pick((RecyclerView) picker.findViewById(R.id.title), "Blade");
        pick((RecyclerView) picker.findViewById(R.id.content), "Four cuts");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Four cuts, the last two held 100 ms.".equals(((TextView) picker.findViewById(R.id.introduce)).getText().toString());
            }
        });
        picker.findViewById(R.id.sure).performClick();
        assertNull(overlay(PlugChoiceDefineConfig.class));
        List<HSBaseKeyBean> five = app.getHsKeyBeanManager().getBeanList(5);
        assertEquals(4, five.size());
        assertEquals(5, five.get(3).getHsKeyData().getKeyCode());
        assertEquals(600, five.get(3).getHsKeyData().getKeyDelayTime());
        assertEquals("Four cuts", app.detail);
        assertEquals(4, overlays(Keyview.class).size());
        // the macro's name is offered when the map is saved
        overlay(PlugMainBar.class).findViewById(R.id.add_config).performClick();
        assertEquals("Four cuts", ((EditText) overlay(PlugAddConfig.class).findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void macroPickedUnderATitleIsNotImportedOnceAnotherTitleIsPicked() {
        store(new DefineTitle(9L, "Gun", DbDefineConfigConsts.LXQXZ2, 2));
        storeChosenConfig("Mine", key(5, 0, 40, 120));
        launchEditMode(1);
        openEditor(5).findViewById(R.id.select_config).performClick();
        final PlugChoiceDefineConfig picker = overlay(PlugChoiceDefineConfig.class);
        pick((RecyclerView) picker.findViewById(R.id.title), "Blade");
        pick((RecyclerView) picker.findViewById(R.id.content), "Four cuts");
        pick((RecyclerView) picker.findViewById(R.id.title), "Gun");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) picker.findViewById(R.id.content)).getAdapter().getItemCount() == 0;
            }
        });
        picker.findViewById(R.id.sure).performClick();
        assertNull(overlay(PlugChoiceDefineConfig.class));
        assertEquals(1, app.getHsKeyBeanManager().getBeanList(5).size());
    }

    @Test
    public void savedConfigsAreChosenRenamedDeletedAndSaved() {
        storeChosenConfig("Mine", key(5, 0, 40, 120));
        long other = store(new KeyConfig(-1L, GAME, "Other", GsonUtils.toConfig(map(key(7, 0, 200, 120), key(8, 0, 200, 300)))));
        PlugMainBar bar = launchEditMode(1);

        // choose: the key map and its markers switch to the other config
        PlugChoiceConfig panel = openConfigs(bar, 2);
        configRow(panel, "Other").performClick();
        panel.findViewById(R.id.sure).performClick();
        assertNull(overlay(PlugChoiceConfig.class));
        assertEquals(other, SharePerfenceUtils.getInstance().getAppConfig(GAME));
        assertNull(app.getHsKeyBeanManager().getBeanList(5));
        assertEquals(2, overlays(Keyview.class).size());
        marker(8, 0);

        // rename, delete, quick switch on
        panel = openConfigs(bar, 2);
        configRow(panel, "Other").findViewById(R.id.rename_bt).performClick();
        PlugConfigReName rename = overlay(PlugConfigReName.class);
        ((EditText) rename.findViewById(R.id.inputet)).setText("Renamed");
        rename.findViewById(R.id.sure).performClick();
        waitForRow(panel, "Renamed");
        configRow(panel, "Mine").findViewById(R.id.delete_bt).performClick();
        overlay(RequestDialog.class).findViewById(R.id.sure).performClick();
        waitForRows(panel, 1);
        panel.findViewById(R.id.quick_switch).performClick();
        assertTrue(app.getPlugManager().isOpenquick());
        panel.findViewById(R.id.cancel).performClick();
        assertEquals(Arrays.asList("Renamed"), storedNames());

        // save the current map as a new config
        bar.findViewById(R.id.add_config).performClick();
        PlugAddConfig add = overlay(PlugAddConfig.class);
        ((EditText) add.findViewById(R.id.detail)).setText("Saved");
        add.findViewById(R.id.save).performClick();
        waitForClosed(PlugAddConfig.class);
        assertEquals(Arrays.asList("Renamed", "Saved"), storedNames());
        assertEquals(SharePerfenceUtils.getInstance().getAppConfig(GAME), app.getHsKeyBeanManager().getConfig().getId());

        // quick switch on: out of edit mode a tap on the bar opens the quick list
        bar.findViewById(R.id.bar).performClick();
        assertFalse(app.getPlugManager().isInEdit());
        bar.findViewById(R.id.bar).performClick();
        final QuiceConfigView quick = overlay(QuiceConfigView.class);
        assertTrue(app.getPlugManager().isInEdit());
        View renamed = waitFor(new Callable<View>() {
            @Override
            public View call() {
                return row((RecyclerView) quick.findViewById(R.id.configlist), "Renamed");
            }
        });
        app.getHsKeyBeanManager().clearKeyMap();
        renamed.performClick();
        assertNull(overlay(QuiceConfigView.class));
        assertFalse(app.getPlugManager().isInEdit());
        assertEquals(other, SharePerfenceUtils.getInstance().getAppConfig(GAME));
        assertEquals(2, app.getHsKeyBeanManager().getBeanSize());
        // and a long press switches the edit mode
        bar.findViewById(R.id.bar).performLongClick();
        assertTrue(app.getPlugManager().isInEdit());
        assertEquals(2, overlays(Keyview.class).size());
    }

    @Test
    public void deleteConfirmedAfterTheListReloadedRemovesTheConfigWhoseButtonWasTapped() {
        storeChosenConfig("Mine", key(5, 0, 40, 120));
        store(new KeyConfig(-1L, GAME, "Other", GsonUtils.toConfig(map(key(7, 0, 200, 120)))));
        PlugChoiceConfig panel = openConfigs(launchEditMode(1), 2);
        // Other is pinned and Mine's delete tapped before the list reloads with Other first
        final View delete = configRow(panel, "Mine").findViewById(R.id.delete_bt);
        configRow(panel, "Other").findViewById(R.id.top_bt).performClick();
        delete.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Other".equals(((KeyConfig) delete.getTag()).getDetail());
            }
        });
        overlay(RequestDialog.class).findViewById(R.id.sure).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored().size() == 1;
            }
        });
        assertEquals(Arrays.asList("Other"), storedNames());
    }

    @Test
    public void eachConfigAndDefineQueryAnswersWithRowsOfItsOwnPackage() {
        storeChosenConfig("Mine", key(5, 0, 40, 120));
        DBUtils db = DBUtils.getInstance();
        // a list handed to a caller keeps its rows when another package is asked for next
        AtomicReference<List<KeyConfig>> configs = new AtomicReference<>();
        db.getAllConfig(GAME, into(configs));
        assertEquals(1, answer(configs).size());
        AtomicReference<List<KeyConfig>> none = new AtomicReference<>();
        db.getAllConfig("com.other.game", into(none));
        assertTrue(answer(none).isEmpty());
        assertEquals("Mine", configs.get().get(0).getDetail());

        // two title queries asked while the store is still busy: each is answered for its own package
        final CountDownLatch busy = new CountDownLatch(1);
        db.topKeyConfig(new KeyConfig(-1L, "com.other.game", "", ""), new IDBQueryCallback() {
            @Override
            public void result(Object object) {
                try {
                    busy.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        AtomicReference<List<DefineTitle>> titles = new AtomicReference<>();
        AtomicReference<List<DefineTitle>> otherTitles = new AtomicReference<>();
        db.getDefineTitleConfig(GAME, into(titles));
        db.getDefineTitleConfig("com.other.game", into(otherTitles));
        busy.countDown();
        assertTrue(answer(otherTitles).isEmpty());
        assertEquals(1, answer(titles).size());
        assertEquals("Blade", titles.get().get(0).getName());
    }

    @Test
    public void storedMapIsLoadedWhenTheGameIsLaunchedAgain() {
        storeChosenConfig("Mine", key(5, 0, 40, 120));
        PlugMainBar bar = launchEditMode(1);
        drag(marker(5, 0), 50, 130, 150, 230);
        bar.findViewById(R.id.bar).performClick();
        bar.findViewById(R.id.add_config).performClick();
        ((EditText) overlay(PlugAddConfig.class).findViewById(R.id.detail)).setText("Moved");
        overlay(PlugAddConfig.class).findViewById(R.id.save).performClick();
        waitForClosed(PlugAddConfig.class);
        KeyConfig moved = storedConfig("Moved");
        HSKeyData data = GsonUtils.fromConfig(moved.getConfig()).get(5).get(0).getHsKeyData();
        assertEquals(140, (int) data.getPoint().x);
        assertEquals(220, (int) data.getPoint().y);

        // back home, the game again: the map comes from the store
        app.hideFloat();
        app.getHsKeyBeanManager().clearKeyMap();
        tapGame();
        waitForBeans(1);
        assertEquals(moved.getId(), app.getHsKeyBeanManager().getConfig().getId());
        overlay(PlugMainBar.class).findViewById(R.id.bar).performClick();
        assertEquals(140, ((WindowManager.LayoutParams) marker(5, 0).getLayoutParams()).x);
        assertEquals(220, ((WindowManager.LayoutParams) marker(5, 0).getLayoutParams()).y);
    }

    @Test
    public void otherPackagesConfigsAreImportedOnceAtStart() throws Exception {
        // the app started without the other package: nothing was imported
        assertTrue(storedNames().isEmpty());
        PackageInfo ex = new PackageInfo();
        ex.packageName = "com.android.ex";
        ex.applicationInfo = new ApplicationInfo();
        ex.applicationInfo.packageName = ex.packageName;
        ex.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), ex.packageName).getPath();
        shadowOf(app.getPackageManager()).installPackage(ex);
        DBUtils other = DBUtils.getInstance(app.createPackageContext("com.android.ex", Context.CONTEXT_IGNORE_SECURITY));
        store(other, new KeyConfig(-1L, GAME, "Old A", GsonUtils.toConfig(map(key(5, 0, 40, 120)))));
        store(other, new KeyConfig(-1L, GAME, "Old B", GsonUtils.toConfig(map(key(7, 0, 200, 120)))));
        app.onCreate();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedNames().equals(Arrays.asList("Old A", "Old B"));
            }
        });
        // the next start imports no more
        store(other, new KeyConfig(-1L, GAME, "Old C", GsonUtils.toConfig(map(key(8, 0, 200, 300)))));
        app.onCreate();
        Thread.sleep(500);
        assertEquals(Arrays.asList("Old A", "Old B"), storedNames());
    }

    @Test
    public void noConfigEmptyNameAndEmptyQuickList() {
        launchGame();
        assertNull(app.getHsKeyBeanManager().getConfig());
        assertEquals(app.getString(R.string.noconfigtips), toastText());
        PlugMainBar bar = overlay(PlugMainBar.class);
        bar.findViewById(R.id.bar).performClick();
        assertTrue(app.getPlugManager().isInEdit());
        assertEquals(0, overlays(Keyview.class).size());

        // a config needs a name
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        bar.findViewById(R.id.add_config).performClick();
        overlay(PlugAddConfig.class).findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.config_empty_tips), toastText());
        assertNotNull(overlay(PlugAddConfig.class));
        assertTrue(storedNames().isEmpty());
        overlay(PlugAddConfig.class).findViewById(R.id.cancle).performClick();

        // quick list without saved configs: a tip, and it closes itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        openConfigs(bar, 0).findViewById(R.id.quick_switch).performClick();
        overlay(PlugChoiceConfig.class).findViewById(R.id.cancel).performClick();
        bar.findViewById(R.id.bar).performClick();
        bar.findViewById(R.id.bar).performClick();
        waitForClosed(QuiceConfigView.class);
        assertEquals(app.getString(R.string.quick_config_tips), toastText());
        assertFalse(app.getPlugManager().isInEdit());
    }

    @Test
    public void rotatedScreenAndSameName() {
        long mine = storeChosenConfig("Mine", key(5, 0, 40, 120));
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        PlugMainBar bar = launchEditMode(1);

        // rotation index 1: the marker's window axes are swapped, the stored point is not
        assertEquals(1, app.getPlugManager().getScreenRotation());
        int width = HSUtils.getScreenSize(app)[0];
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) marker(5, 0).getLayoutParams();
        assertEquals(120, params.x);
        assertEquals(width - 40 - Keyview.KEY_SIZE, params.y);
        bar.findViewById(R.id.bar).performClick();
        ShadowLooper.idleMainLooper();
        HSKeyData data = app.getHsKeyBeanManager().getBeanList(5).get(0).getHsKeyData();
        assertEquals(40, (int) data.getPoint().x);
        assertEquals(120, (int) data.getPoint().y);

        // saving under a name the game already has replaces that config
        bar.findViewById(R.id.bar).performClick();
        bar.findViewById(R.id.add_config).performClick();
        ((EditText) overlay(PlugAddConfig.class).findViewById(R.id.detail)).setText("Mine");
        overlay(PlugAddConfig.class).findViewById(R.id.save).performClick();
        waitForClosed(PlugAddConfig.class);
        assertEquals(Arrays.asList("Mine"), storedNames());
        assertTrue(storedConfig("Mine").getId() != mine);
    }

    // ---- helpers ----

    /**
     * Installs the game, stores it in the home list, starts the app, taps the game on the home tab
     * and checks that the game was launched.
     */
    private void launchGame() {
        installGame();
        DBUtils.getInstance().insertOrReplace(new AddGame(-1L, GAME, "Game"), null);
        home = LocalJobs.home();
        tapGame();
    }

    /**
     * Taps the game on the home tab and checks that it was launched.
     */
    private void tapGame() {
        final RecyclerView list = home.findViewById(R.id.app_list);
        View tile = waitFor(new Callable<View>() {
            @Override
            public View call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                for (int i = 0; i < list.getChildCount(); i++) {
                    Object tag = list.getChildAt(i).getTag();
                    if (tag instanceof ApplicationInfo && GAME.equals(((ApplicationInfo) tag).packageName)) {
                        return list.getChildAt(i);
                    }
                }
                return null;
            }
        });
        tile.performClick();
        ShadowLooper.idleMainLooper();
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(GAME, game.getComponent().getPackageName());
    }

    private void installGame() {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static HSKeyBean key(int code, int index, int x, int y) {
        HSKeyBean bean = new HSKeyBean();
        bean.getHsKeyData().setKeyCode(code);
        bean.getHsKeyData().setKeyIndex(index);
        bean.getHsKeyData().setPoint(new PointF(x, y));
        return bean;
    }

    /**
     * Drags the guide's key so that its top-left corner ends at (x, y).
     */
    private static void guideDrag(View guide, View key, float x, float y) {
        View layout = guide.findViewById(R.id.layout);
        int startX = (int) key.getX() + 1;
        int startY = (int) key.getY() + 1;
        touch(layout, MotionEvent.ACTION_DOWN, startX, startY);
        touch(layout, MotionEvent.ACTION_MOVE, (int) (startX + x - key.getX()), (int) (startY + y - key.getY()));
        touch(layout, MotionEvent.ACTION_UP, (int) (startX + x - key.getX()), (int) (startY + y - key.getY()));
    }

    private static HashMap<Integer, List<HSBaseKeyBean>> map(HSKeyBean... keys) {
        HashMap<Integer, List<HSBaseKeyBean>> map = new HashMap<>();
        for (HSKeyBean key : keys) {
            int code = key.getHsKeyData().getKeyCode();
            if (!map.containsKey(code)) {
                map.put(code, new ArrayList<HSBaseKeyBean>());
            }
            map.get(code).add(key);
        }
        return map;
    }

    /**
     * Writes a row to the store and waits for its id.
     */
    private static long store(DBBaseBean bean) {
        return store(DBUtils.getInstance(), bean);
    }

    private static long store(DBUtils db, DBBaseBean bean) {
        final AtomicLong id = new AtomicLong(-1);
        db.insertOrReplace(bean, new IDBCallback() {
            @Override
            public void callback(boolean success, long lastid) {
                id.set(lastid);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return id.get() >= 0;
            }
        });
        return id.get();
    }

    /**
     * A config saved for the game earlier and chosen for it.
     */
    private long storeChosenConfig(String detail, HSKeyBean... keys) {
        long id = store(new KeyConfig(-1L, GAME, detail, GsonUtils.toConfig(map(keys))));
        SharePerfenceUtils.getInstance().putAppConfig(GAME, id);
        return id;
    }

    /**
     * Launches the game with the chosen config, waits for its keys and taps the main bar.
     */
    private PlugMainBar launchEditMode(final int beans) {
        launchGame();
        waitForBeans(beans);
        PlugMainBar bar = overlay(PlugMainBar.class);
        bar.findViewById(R.id.bar).performClick();
        ShadowLooper.idleMainLooper();
        return bar;
    }

    /**
     * A tap on the first marker of the key opens its attribute editor.
     */
    private PlugKeyAttbConfig openEditor(int code) {
        Keyview view = marker(code, 0);
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        PlugKeyAttbConfig editor = overlay(PlugKeyAttbConfig.class);
        assertNotNull(editor);
        return editor;
    }

    private PlugChoiceConfig openConfigs(PlugMainBar bar, int rows) {
        bar.findViewById(R.id.choice_config).performClick();
        PlugChoiceConfig panel = overlay(PlugChoiceConfig.class);
        waitForRows(panel, rows);
        return panel;
    }

    private void waitForRows(final PlugChoiceConfig panel, final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) panel.findViewById(R.id.listview)).getAdapter().getItemCount() == rows;
            }
        });
    }

    private void waitForRow(final PlugChoiceConfig panel, final String detail) {
        waitFor(new Callable<View>() {
            @Override
            public View call() {
                return row((RecyclerView) panel.findViewById(R.id.listview), detail);
            }
        });
    }

    private View configRow(PlugChoiceConfig panel, String detail) {
        ShadowLooper.idleMainLooper();
        View row = row((RecyclerView) panel.findViewById(R.id.listview), detail);
        assertNotNull(detail, row);
        return row;
    }

    /**
     * Waits for the picker list's row with this text and taps it.
     */
    private static void pick(final RecyclerView list, final String text) {
        waitFor(new Callable<View>() {
            @Override
            public View call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 800, 800);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                        return list.getChildAt(i);
                    }
                }
                return null;
            }
        }).performClick();
    }

    /**
     * The list row whose tag is the config with this name.
     */
    private static View row(RecyclerView list, String detail) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof KeyConfig && detail.equals(((KeyConfig) tag).getDetail())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The game's configs in the store, in list order.
     */
    private static List<KeyConfig> stored() {
        final List<KeyConfig> found = new ArrayList<>();
        final AtomicLong done = new AtomicLong();
        DBUtils.getInstance().getAllConfig(GAME, new IDBQueryCallback<List<KeyConfig>>() {
            @Override
            public void result(List<KeyConfig> configs) {
                found.addAll(configs);
                done.set(1);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get() == 1;
            }
        });
        return found;
    }

    private static <T> IDBQueryCallback<T> into(final AtomicReference<T> answer) {
        return new IDBQueryCallback<T>() {
            @Override
            public void result(T result) {
                answer.set(result);
            }
        };
    }

    /** What the store handed the callback, once it has. */
    private static <T> T answer(final AtomicReference<T> answer) {
        return waitFor(new Callable<T>() {
            @Override
            public T call() {
                return answer.get();
            }
        });
    }

    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (KeyConfig config : stored()) {
            names.add(config.getDetail());
        }
        return names;
    }

    private KeyConfig storedConfig(String detail) {
        for (KeyConfig config : stored()) {
            if (detail.equals(config.getDetail())) {
                return config;
            }
        }
        throw new AssertionError("not stored: " + detail);
    }

    private void waitForBeans(final int beans) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getHsKeyBeanManager().getBeanSize() == beans;
            }
        });
    }

    private void waitForClosed(final Class<? extends View> type) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overlay(type) == null;
            }
        });
    }

    private String toastText() {
        for (View view : overlays()) {
            if (view instanceof WindowToast) {
                return ((TextView) view.findViewById(R.id.toasttext)).getText().toString();
            }
        }
        return null;
    }

    private View deleteZone() {
        for (View view : overlays()) {
            if (view.getClass() == LinearLayout.class) {
                return view;
            }
        }
        throw new AssertionError("no delete zone");
    }

    private Keyview marker(int code, int index) {
        for (Keyview view : overlays(Keyview.class)) {
            if ((Keyview.TAG + code + " " + index).equals(view.getTag())) {
                return view;
            }
        }
        throw new AssertionError("no marker " + code + " " + index);
    }

    private static void touch(View view, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private <T extends View> List<T> overlays(Class<T> type) {
        ShadowLooper.idleMainLooper();
        List<T> found = new ArrayList<>();
        for (View view : overlays()) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
        }
        return found;
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        return new ArrayList<>(shadow.getViews());
    }

    private <T extends View> T overlay(Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (View view : overlays()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the answer is not null (the store answers on its own threads).
     */
    private static <T> T waitFor(Callable<T> check) {
        return LocalJobs.waitFor(check, 1000);
    }
}
