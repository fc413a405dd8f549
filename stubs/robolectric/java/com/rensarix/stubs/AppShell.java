/*
 * Stand-in for the phone's launcher and screen, for the app (002_rensarix): starts MyApplication and WelcomeActivity
 * inside Robolectric, grants the four permissions at the prompt, and for each screen the user lands on prints the
 * activity's class and its visible texts and saves a screenshot (system property app.screenshot, default
 * target/screen.png; later screens get -home, -tab2..-tab4 before .png). With an argument (or system property
 * app.device: mojia, mojiaPro, mojiaMini, mshoulder) it goes on: picks that device type, lands on home and opens each tab.
 * Unless an HTTP proxy is given, it starts the server stand-in (CommunityServer) and points the proxy at it.
 */
package com.rensarix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the Phone test through JUnitCore, prints each failure's trace and exits with 0 on success,
 * 1 otherwise. Phone walks the screens one after another: each screen is started with start from
 * the intent the previous screen fired, and the main looper is idled so that posted work finishes
 * before anything is read. show then measures and lays out the decor view at the display size and
 * draws it to a bitmap. The permission grant has to come before onRequestPermissionsResult. The
 * clicked device row is the device's index in DEVICES, so reordering that array changes which row
 * is picked.
 */
public class AppShell {
    static final String[] DEVICES = {"mojia", "mojiaPro", "mojiaMini", "mshoulder"};

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("app.device", args[0]);
        if (System.getProperty("http.proxyHost") == null) {
            // the app's server addresses reach the server stand-in through the JVM's HTTP proxy
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(new CommunityServer(0).port()));
        }
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the activity an intent names, as the system does, and lets its posted work run. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the TextViews that are shown, in the order of the view tree. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Prints the screen and saves its picture. */
    static void show(Activity activity, String suffix) throws Exception {
        System.out.println("screen: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) System.out.println("fragment: " + fragment.getClass().getName());
            }
        }
        View root = activity.getWindow().getDecorView();
        for (String text : visibleTexts(root)) System.out.println("  " + text);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String name = System.getProperty("app.screenshot", "target/screen.png");
        if (suffix.length() > 0) name = name.replaceFirst("(\\.png)?$", "-" + suffix + ".png");
        File file = new File(name);
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-hdpi", shadows = {ShadowLocalServerSocket.class, ShadowLocalSocket.class,
            InjectedEvents.Manager.class, InjectedEvents.Global.class})
    public static class Phone {
        @Test
        public void run() throws Exception {
            // A phone has an id of its own (the app sends it with its requests)
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
            // The manifest's application (MyApplication) is already created; the launcher opens WelcomeActivity.
            Activity welcome = start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
            String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
            System.out.println("permissions asked: " + Arrays.toString(asked));
            shadowOf(welcome).getNextStartedActivity(); // the prompt; the user grants all four
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            welcome.onRequestPermissionsResult(1, asked, granted);
            shadowOf(Looper.getMainLooper()).idle();
            Activity screen = start(shadowOf(welcome).getNextStartedActivity());
            show(screen, "");

            String device = System.getProperty("app.device");
            if (device == null || device.isEmpty()) return;
            if (screen.findViewById(R.id.devicelist) != null) {
                int row = Arrays.asList(DEVICES).indexOf(device);
                if (row < 0) throw new IllegalArgumentException("device type not one of " + Arrays.toString(DEVICES) + ": " + device);
                System.out.println("pick " + device);
                RecyclerView list = screen.findViewById(R.id.devicelist);
                list.getChildAt(row).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                screen = start(shadowOf(screen).getNextStartedActivity());
                show(screen, "home");
            }
            LinearLayout tabs = screen.findViewById(R.id.bottommwnu);
            // home opens on its first tab; the user taps the others in turn
            for (int i = 1; i < tabs.getChildCount(); i++) {
                System.out.println("tap tab " + (i + 1));
                tabs.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                show(screen, "tab" + (i + 1));
            }
        }
    }
}
