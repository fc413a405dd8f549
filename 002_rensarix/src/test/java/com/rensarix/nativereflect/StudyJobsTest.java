/*
 * Robolectric tests that drive the app from the home screen into the study list, the support chat,
 * connection help, the developer-options guide, the USB test screen, phone info and the settings
 * rows. Each test clicks a view and then takes the Intent it started from the activity's shadow.
 * It either checks that Intent or passes it to open, which checks the target class and brings that
 * activity up. only finds a shown dialog fragment after the main looper has run. chooser plays the
 * web page's file request by calling the WebView's chrome client directly. Started intents and the
 * latest toast are consumed in the order the clicks made them, so each test reads them right after
 * the click that caused them.
 */
package com.rensarix.nativereflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.activity.ActiveActivity;
import com.rensarix.nativereflect.activity.ConnectHelpActivity;
import com.rensarix.nativereflect.activity.FaqActivity;
import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.KefuActivity;
import com.rensarix.nativereflect.activity.PhoneInfoActivity;
import com.rensarix.nativereflect.activity.RemoveBleDeviceHelpActivity;
import com.rensarix.nativereflect.activity.SettingActivity;
import com.rensarix.nativereflect.activity.UsbTestActivity;
import com.rensarix.nativereflect.fragment.ChoiceFileDialogFragment;
import com.rensarix.nativereflect.fragment.DeviceConnectDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Study tab, support chat, connection help, developer-options guide, USB test, phone
 * info and the settings rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {
    /**
     * A fresh home screen for each test, from LocalJobs.home(). Every flow starts from clicks on
     * its views and reads the next started activity from its shadow.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        home = LocalJobs.home();
    }

    @Test
    public void studyTabOpensTheArticle() {
        ((LinearLayout) home.findViewById(R.id.bottommwnu)).getChildAt(1).performClick();
        // The tab switch and the list's data are posted work, so the looper must run before the
        // list is read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.List);
        // Measuring and laying out the list by hand at a fixed 1080x1920 makes it bind its item
        // views. Without this, getChildAt(0) below can be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.image).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would return the next one or null.
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("https://articles.example/homepage?hid=12", article.getDataString());
    }

    @Test
    public void supportChatLoadsThePageAndSendsAPhotoThroughTheFileProvider() throws Exception {
        // The phone_info view on the home screen starts the support chat; open checks that the
        // started class is KefuActivity.
        home.findViewById(R.id.phone_info).performClick();
        KefuActivity chat = open(KefuActivity.class, home);
        WebView page = chat.findViewById(R.id.kefu_webview);
        // Only the prefix of the loaded URL is checked, so the query the chat page is given may
        // vary.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://kefu.easemob.com/webim/im.html"));
        // A camera activity with an IMAGE_CAPTURE filter is registered in the shadow package
        // manager so the capture intent resolves.
        // supportChatWithoutACameraAppAnswersThePageWithNothing leaves this out to cover the case
        // where none resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.camera", "Camera"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.camera", "Camera"), capture);

        // the page asks for an image: a photo is taken into a content URI of the app's provider
        final AtomicReference<Uri[]> sent = new AtomicReference<>();
        // A null answer is stored as an empty array. sent being null then still means the page was
        // never answered, and a length of 0 means it was answered with nothing.
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                sent.set(value == null ? new Uri[0] : value);
            }
        };
        // true means the chrome client took the request and now owes the callback an answer.
        assertTrue(chooser(page, "image/*", callback));
        // only runs the looper first, so the dialog's fragment transaction has been committed by
        // the time it searches.
        ChoiceFileDialogFragment dialog = (ChoiceFileDialogFragment) only(chat, ChoiceFileDialogFragment.class);
        dialog.getView().findViewById(R.id.item_b).performClick();
        // The same request intent is handed back to receiveResult below, which Robolectric matches
        // to the request code the chat used.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo target is a content URI of the app's file provider, not a file URI, as the
        // camera intent's EXTRA_OUTPUT.
        assertEquals("content", photo.getScheme());
        assertEquals("com.android.ex.fileprovider", photo.getAuthority());
        // The result carries no data Intent, yet the page gets the photo URI. The chat therefore
        // answers with the output URI it chose before starting the camera, not with anything from
        // the result.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, sent.get()[0]);

        // or picks one from the gallery: the image picker opens
        assertTrue(chooser(page, "image/*", callback));
        ((ChoiceFileDialogFragment) only(chat, ChoiceFileDialogFragment.class)).getView().findViewById(R.id.item_a).performClick();
        // The gallery's result is never delivered here; the test only checks which picker was
        // opened.
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        // cancelled in the chooser: the page gets nothing; a video is refused
        sent.set(null);
        assertTrue(chooser(page, "image/*", callback));
        ((ChoiceFileDialogFragment) only(chat, ChoiceFileDialogFragment.class)).getView().findViewById(R.id.item_c).performClick();
        // item_c closes the chooser, and the callback is answered with null or an empty array;
        // both read as length 0 here.
        assertEquals(0, sent.get().length);
        // A video accept type is refused at once: onShowFileChooser returns false and only a toast
        // is shown.
        assertFalse(chooser(page, "video/*", callback));
        assertEquals(chat.getString(R.string.not_support_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportChatTurnedWithTheChooserOrThePickerOpenKeepsRunning() throws Exception {
        home.findViewById(R.id.phone_info).performClick();
        // The chat is built through an ActivityController instead of open because the test needs
        // recreate().
        ActivityController<KefuActivity> chat = Robolectric.buildActivity(KefuActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The callback does nothing; only whether the screen survives is checked.
        ValueCallback<Uri[]> callback = value -> { };
        // the chooser is open when the screen turns: the new screen has no request to answer
        assertTrue(chooser(chat.get().findViewById(R.id.kefu_webview), "*/*", callback));
        // The FragmentManager restores dialog fragments across a recreate by default. The loop
        // below checks that no chooser dialog came back on the new instance.
        chat.recreate();
        // Fragment restoration runs as posted work, so the looper must run before the fragments
        // are listed.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : chat.get().getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof ChoiceFileDialogFragment);
        }

        // the gallery is open when the screen turns, then the user backs out of it
        assertTrue(chooser(chat.get().findViewById(R.id.kefu_webview), "*/*", callback));
        ((ChoiceFileDialogFragment) only(chat.get(), ChoiceFileDialogFragment.class)).getView().findViewById(R.id.item_a).performClick();
        Intent gallery = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        chat.recreate();
        // The cancelled result is delivered to the recreated instance, which never made this
        // request; the screen must stay open.
        shadowOf(chat.get()).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertFalse(chat.get().isFinishing());
    }

    @Test
    public void supportChatWithoutACameraAppAnswersThePageWithNothing() {
        home.findViewById(R.id.phone_info).performClick();
        KefuActivity chat = open(KefuActivity.class, home);
        final AtomicReference<Uri[]> sent = new AtomicReference<>();
        // No camera activity is registered in this test's package manager, so the capture intent
        // started by item_b has nothing to resolve to.
        assertTrue(chooser(chat.findViewById(R.id.kefu_webview), "*/*", value -> sent.set(value == null ? new Uri[0] : value)));
        ((ChoiceFileDialogFragment) only(chat, ChoiceFileDialogFragment.class)).getView().findViewById(R.id.item_b).performClick();
        // The page is answered as soon as item_b is clicked, with no result to wait for.
        assertEquals(0, sent.get().length);
    }

    @Test
    public void connectionHelpLeadsToBluetoothSettingsChatAndUnpairHelp() {
        // GPS is reported as enabled before the device_name click; with that, the click shows
        // DeviceConnectDialogFragment.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.findViewById(R.id.device_name).performClick();
        ShadowLooper.idleMainLooper();
        DeviceConnectDialogFragment connect = (DeviceConnectDialogFragment) only(home, DeviceConnectDialogFragment.class);
        connect.getView().findViewById(R.id.buttonHelp).performClick();
        ConnectHelpActivity help = open(ConnectHelpActivity.class, home);

        help.findViewById(R.id.openble).performClick();
        // Robolectric records the settings intent even though nothing in the test resolves it, so
        // only its action is checked.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(help).getNextStartedActivity().getAction());
        help.findViewById(R.id.chat).performClick();
        // The chat is opened by an explicit component, so its class name is compared.
        assertEquals(KefuActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        help.findViewById(R.id.gounpair).performClick();
        RemoveBleDeviceHelpActivity unpair = open(RemoveBleDeviceHelpActivity.class, help);
        unpair.findViewById(R.id.goblesetting).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(unpair).getNextStartedActivity().getAction());
        unpair.findViewById(R.id.backbt).performClick();
        assertTrue(unpair.isFinishing());
    }

    @Test
    public void developerOptionsGuideWalksItsThreeSteps() {
        // The guide's own static starter is used; its intent is then taken from the home screen's
        // shadow.
        ActiveActivity.startActivity(home);
        ActivityController<ActiveActivity> controller = Robolectric.buildActivity(ActiveActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ActiveActivity guide = controller.get();
        TextView next = guide.findViewById(R.id.next);

        // step 1: developer options off -> "open" sends to the developer settings
        assertEquals(guide.getString(R.string.open), next.getText().toString());
        next.performClick();
        Intent dev = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, dev.getAction());
        // The setting is written in Robolectric's settings store before the result and the resume
        // arrive, so the guide reads the new value when it checks again.
        Settings.Global.putInt(guide.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        shadowOf(guide).receiveResult(dev, Activity.RESULT_OK, null);
        // Step 1 gets both a result and a pause/resume. Step 2 below gets only the resume, which
        // shows that a resume alone is enough for the guide to notice the change.
        controller.pause().resume();
        assertEquals(guide.getString(R.string.next), next.getText().toString());

        // step 2: USB debugging
        next.performClick();
        assertEquals(guide.getString(R.string.tips_2), ((TextView) guide.findViewById(R.id.tips_titls)).getText().toString());
        assertEquals(guide.getString(R.string.open), next.getText().toString());
        next.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(guide).getNextStartedActivityForResult().intent.getAction());
        Settings.Global.putInt(guide.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        controller.pause().resume();
        assertEquals(guide.getString(R.string.next), next.getText().toString());

        // step 3, then the guide closes; "before" walks back
        next.performClick();
        // Step 3 has a title different from step 2.
        assertFalse(guide.getString(R.string.tips_2).equals(((TextView) guide.findViewById(R.id.tips_titls)).getText().toString()));
        // "before" goes back one step, to step 2's title. ADB is already on, so "next" then moves
        // to step 3 and a second "next" closes the guide.
        guide.findViewById(R.id.before).performClick();
        assertEquals(guide.getString(R.string.tips_2), ((TextView) guide.findViewById(R.id.tips_titls)).getText().toString());
        next.performClick();
        next.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void usbTestScreenShowsTheUsbState() {
        // gamelist_txt on the home screen starts the USB test screen; its intent is used without a
        // class check.
        home.findViewById(R.id.gamelist_txt).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<UsbTestActivity> controller = Robolectric.buildActivity(UsbTestActivity.class, intent).setup();
        UsbTestActivity usb = controller.get();
        // USB_FUNCTION_MTP is not put, so the screen shows it as false.
        Intent state = new Intent(UsbTestActivity.ACTION_USB_STATE);
        state.putExtra(UsbTestActivity.USB_CONNECTED, true);
        state.putExtra(UsbTestActivity.USB_FUNCTION_ADB, true);
        usb.sendBroadcast(state);
        // The broadcast reaches the registered receiver only once the main looper runs.
        ShadowLooper.idleMainLooper();
        String text = ((TextView) usb.findViewById(R.id.text)).getText().toString();
        assertTrue(text, text.contains("connected : true"));
        assertTrue(text, text.contains("function_adb : true"));
        assertTrue(text, text.contains("function_mtp : false"));

        // away and back: the state is shown once
        controller.pause().resume();
        // The same broadcast is sent after a pause and resume.
        usb.sendBroadcast(state);
        ShadowLooper.idleMainLooper();
        text = ((TextView) usb.findViewById(R.id.text)).getText().toString();
        // indexOf equals lastIndexOf only if the line occurs once. A second receiver, or text
        // appended instead of replaced, would show it twice.
        assertEquals(text, text.indexOf("connected : true"), text.lastIndexOf("connected : true"));
    }

    @Test
    public void phoneInfoIsCopiedToTheClipboard() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.device_info).performClick();
        PhoneInfoActivity info = open(PhoneInfoActivity.class, settings);
        // The copied text must begin with the brand line, then the model line, each followed by a
        // newline; the rest of the text is not checked.
        info.findViewById(R.id.cutbitmap).performClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith(((TextView) info.findViewById(R.id.brand)).getText().toString() + "\n"
                + ((TextView) info.findViewById(R.id.modle)).getText().toString() + "\n"));
        assertEquals(info.getString(R.string.copysuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsRowsShowTheVersionAndGateDeviceRowsOnTheConnection() {
        SettingActivity settings = settings();
        // The version label is "V" followed by the name from Utils.getVersionName.
        assertEquals("V" + com.rensarix.nativereflect.utils.Utils.getVersionName(settings), ((TextView) settings.findViewById(R.id.soft_version)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.website).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.device_info_layout).getVisibility());

        // With no device connected, each of these rows must only show the device_disconnect toast
        // and start nothing.
        for (int row : new int[]{R.id.device_test, R.id.change_mode, R.id.update_fw, R.id.cjzc_layout}) {
            // The toast is reset for each row, so every row has to raise its own toast; a toast
            // left from the previous row cannot pass.
            ShadowToast.reset();
            settings.findViewById(row).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(settings.getString(R.string.device_disconnect), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(settings).getNextStartedActivity());
        }

        settings.findViewById(R.id.faq_layout).performClick();
        FaqActivity faq = open(FaqActivity.class, settings);
        faq.findViewById(R.id.faq_1).performClick();
        Intent article = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        // Only the scheme and host prefix of the FAQ link is checked.
        assertTrue(article.getDataString().startsWith("http://mp.weixin.qq.com/s?"));
    }

    private SettingActivity settings() {
        // use_info on the home screen starts the settings screen.
        home.findViewById(R.id.use_info).performClick();
        return open(SettingActivity.class, home);
    }

    /** The activity the other one started, checked by class and brought up. */
    private static <T extends Activity> T open(Class<T> type, Activity from) {
        // The click before this call must have started an explicit intent, or there is no
        // component class to compare.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; the looper run after it
        // executes whatever those posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Fragment only(AppCompatActivity activity, Class<? extends Fragment> type) {
        // The looper runs before the search so pending show transactions commit. Only the
        // activity's own fragment manager is searched, not child fragments.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    private static boolean chooser(WebView page, final String type, ValueCallback<Uri[]> callback) {
        // The request is for a single file (MODE_OPEN) of the one given type, with capture off and
        // no title or filename hint. Its createIntent is a GET_CONTENT intent of that type.
        boolean shown = shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType(type);
            }
        });
        // The looper runs so the chooser dialog the client posts is shown before the caller looks
        // for it.
        ShadowLooper.idleMainLooper();
        return shown;
    }
}
