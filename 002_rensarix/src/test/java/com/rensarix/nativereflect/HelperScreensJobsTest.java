/*
 * Opens screens directly through their static startActivity helpers, from a home screen reached
 * with LocalJobs.home, and builds each started activity from its recorded intent with started.
 * Gestures are built as MotionEvents: single touches through touch, and two-finger pinches through
 * pinch and fingers. They are dispatched straight to views. Results are read from private fields
 * by reflection through field and path. The cut-image tests switch to legacy graphics and write a
 * real PNG into the cache dir. Between steps, idling the main ShadowLooper runs the work the
 * screens posted.
 */
package com.rensarix.nativereflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.rensarix.nativereflect.activity.CutImageActivity;
import com.rensarix.nativereflect.activity.DeviceGuideActivity;
import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.ProSettingActivity;
import com.rensarix.nativereflect.activity.TouchActionRecordingActivity;
import com.rensarix.nativereflect.fragment.GuideAddGameFragment;
import com.rensarix.nativereflect.fragment.GuideDeleteKeyFragment;
import com.rensarix.nativereflect.fragment.GuideMenuFragment;
import com.rensarix.nativereflect.fragment.GuideMujaFragment;
import com.rensarix.nativereflect.fragment.GuideOpenAppFragment;
import com.rensarix.nativereflect.fragment.GuideOpenFloatFragment;
import com.rensarix.nativereflect.fragment.GuideShowDragKeyFragment;
import com.rensarix.nativereflect.widget.LineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The screens nothing opens, each started from its own helper after the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelperScreensJobsTest {
    /**
     * A fresh home screen for each test; started reads the next intent that this activity
     * launched.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        home = LocalJobs.home();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void cutImageShowsThePictureFittedToTheScreenWidth() throws Exception {
        CutImageActivity cut = cutImageOf(200, 100);
        Bitmap shown = (Bitmap) field(cut.findViewById(R.id.mimage), "mShowBitmap");
        assertNotNull(shown);
        // A 200x100 picture has a width-to-height ratio of 2.0, and fitting it to the screen width
        // must keep that ratio within 0.05.
        assertEquals(2.0, shown.getWidth() / (double) shown.getHeight(), 0.05);
        // as wide as the screen, it starts at the left edge
        assertEquals(0, ((PointF) field(cut.findViewById(R.id.mimage), "mDrawPoint")).x, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void cutImagePinchedInAgainAndAgainKeepsAPicture() throws Exception {
        View image = cutImageOf(200, 100).findViewById(R.id.mimage);
        // Each pinch closes the fingers from 3000 to 300 apart. The check after four of them is
        // only that the shown bitmap still has at least one pixel of height.
        for (int i = 0; i < 4; i++) {
            pinch(image, 3000, 300);
        }
        assertTrue(((Bitmap) field(image, "mShowBitmap")).getHeight() >= 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void cutImageOfAnUnreadableFileTakesPanAndPinch() throws Exception {
        // This URI names a file that is never written, so no picture loads; pan and pinch must
        // still be handled, and mShowBitmap stays null.
        CutImageActivity.startActivity(home, Uri.fromFile(new File(home.getCacheDir(), "none.png")));
        View image = started(CutImageActivity.class).findViewById(R.id.mimage);
        long down = SystemClock.uptimeMillis();
        touch(image, down, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, down, MotionEvent.ACTION_MOVE, 200, 200);
        touch(image, down, MotionEvent.ACTION_UP, 200, 200);
        pinch(image, 3000, 300);
        assertEquals(null, field(image, "mShowBitmap"));
    }

    @Test
    public void deviceGuideWalksFromStartToTheMenu() {
        DeviceGuideActivity.startActivity(home);
        DeviceGuideActivity guide = started(DeviceGuideActivity.class);
        // Each click should move the guide to the next fragment, and shown checks that type before
        // the next step uses it.
        shown(guide, GuideMujaFragment.class).getView().findViewById(R.id.start).performClick();
        shown(guide, GuideAddGameFragment.class).getView().findViewById(R.id.cicle).performClick();
        shown(guide, GuideOpenAppFragment.class).getView().findViewById(R.id.cicle).performClick();
        shown(guide, GuideOpenFloatFragment.class).getView().findViewById(R.id.cicle).performClick();

        // the key is dragged onto the line, then onto the bin
        Fragment drag = shown(guide, GuideShowDragKeyFragment.class);
        dragKeyTo(drag.getView(), drag.getView().findViewById(R.id.line_3));
        Fragment delete = shown(guide, GuideDeleteKeyFragment.class);
        dragKeyTo(delete.getView(), delete.getView().findViewById(R.id.recycle));
        shown(guide, GuideMenuFragment.class).getView().findViewById(R.id.skip).performClick();
        // Skip on the last page finishes the guide activity.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void proSettingOpensAndGoesBack() {
        ProSettingActivity.startActivity(home);
        ProSettingActivity pro = started(ProSettingActivity.class);
        // l1_add is clicked only so that it runs; the assertion is that back finishes the screen.
        pro.findViewById(R.id.l1_add).performClick();
        pro.findViewById(R.id.back).performClick();
        assertTrue(pro.isFinishing());
    }

    @Test
    public void touchesAreRecordedAndReplayedOnTheLineView() throws Exception {
        TouchActionRecordingActivity.startActivity(home);
        TouchActionRecordingActivity recording = started(TouchActionRecordingActivity.class);
        LineView line = recording.findViewById(R.id.line_view);

        recording.findViewById(R.id.play).performClick();
        // With nothing recorded, play shows the no-data toast.
        assertEquals(recording.getString(R.string.no_record_data), ShadowToast.getTextOfLatestToast());

        long down = SystemClock.uptimeMillis();
        // A down, move and up with one shared down time record one stroke, so the line view's
        // private path is no longer empty.
        touch(line, down, MotionEvent.ACTION_DOWN, 10, 10);
        touch(line, down, MotionEvent.ACTION_MOVE, 60, 40);
        touch(line, down, MotionEvent.ACTION_UP, 90, 80);
        assertFalse(path(line).isEmpty());

        // play clears the line, then draws the recording again
        ShadowToast.reset();
        recording.findViewById(R.id.play).performClick();
        // Right after play the path is empty and the redraw arrives later, so waitFor polls until
        // it does.
        assertTrue(path(line).isEmpty());
        // A final copy is needed so the anonymous Callable can capture it.
        final LineView drawn = line;
        LocalJobs.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !path(drawn).isEmpty();
            }
        });
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // delete drops the recording
        recording.findViewById(R.id.delete).performClick();
        // The path empties at once on delete, and the following play shows the no-data toast
        // again.
        assertTrue(path(line).isEmpty());
        recording.findViewById(R.id.play).performClick();
        assertEquals(recording.getString(R.string.no_record_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplayThatTheBusyMainThreadRunsLateRedrawsEachRecordedEvent() throws Exception {
        TouchActionRecordingActivity.startActivity(home);
        TouchActionRecordingActivity recording = started(TouchActionRecordingActivity.class);
        LineView line = recording.findViewById(R.id.line_view);
        long down = SystemClock.uptimeMillis();
        touch(line, down, MotionEvent.ACTION_DOWN, 10, 10);
        touch(line, down, MotionEvent.ACTION_MOVE, 60, 40);
        touch(line, down, MotionEvent.ACTION_UP, 90, 80);

        // the main thread runs the replay's events only after all three were posted
        recording.findViewById(R.id.play).performClick();
        // The sleep without idling gives the replay time to post all its events before a single
        // idle of the main looper runs them together.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        RectF drawn = new RectF();
        path(line).computeBounds(drawn, true);
        // Bounds of exactly 10,10 to 90,80 show that the down, move and up points all reached the
        // path.
        assertEquals(new RectF(10, 10, 90, 80), drawn);
    }

    /**
     * Takes the next intent the home screen started and asserts it targets the expected class. It
     * then builds that activity through setup with the same intent, so the intent's extras reach
     * onCreate.
     */
    private <T extends android.app.Activity> T started(Class<T> type) {
        android.content.Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The cropping screen opened on a PNG picture of the given size. */
    private CutImageActivity cutImageOf(int width, int height) throws Exception {
        // The file name shot.png is reused in the cache dir, so each call overwrites the previous
        // picture.
        File png = new File(home.getCacheDir(), "shot.png");
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect on the pixels.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // The absolute path string is passed here, unlike the URI overload used for the unreadable
        // file.
        CutImageActivity.startActivity(home, png.getAbsolutePath());
        CutImageActivity cut = started(CutImageActivity.class);
        // Idling again lets work posted during started's idle also run before the caller reads the
        // view's fields.
        ShadowLooper.idleMainLooper();
        return cut;
    }

    /**
     * Idles first so pending fragment transactions commit. It then requires the fragment in
     * framelayout to be of the expected type, and a failure names the fragment actually found.
     */
    private static Fragment shown(DeviceGuideActivity guide, Class<? extends Fragment> type) {
        ShadowLooper.idleMainLooper();
        Fragment fragment = guide.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(String.valueOf(fragment), type.isInstance(fragment));
        return fragment;
    }

    /** Drags the guide's key so that its top-left corner lands on the target's top edge. */
    private static void dragKeyTo(View guide, View target) {
        View layout = guide.findViewById(R.id.layout);
        View key = guide.findViewById(R.id.key);
        // The key is grabbed one pixel inside its top-left corner so the down lands on it.
        float x = key.getX() + 1;
        float y = key.getY() + 1;
        // straight onto the target where the key's column crosses it
        float dx = Math.min(Math.max(key.getX(), target.getX()), target.getX() + target.getWidth()) - key.getX();
        float dy = target.getY() - key.getY();
        long down = SystemClock.uptimeMillis();
        touch(layout, down, MotionEvent.ACTION_DOWN, x, y);
        touch(layout, down, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(layout, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Every event shares the down time but takes the current time as its event time, so the
        // down, move and up form one gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers, one down after the other, close from span `from` to span `to` and lift. */
    private static void pinch(View view, float from, float to) {
        long down = SystemClock.uptimeMillis();
        // The first finger starts where fingers places pointer 0; with from 3000 that is 500 -
        // 1500 = -1000.
        touch(view, down, MotionEvent.ACTION_DOWN, 500 - from / 2, 500);
        // Pointer index 1 shifted into the action's index bits marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(view, down, MotionEvent.ACTION_POINTER_DOWN | second, from);
        // A move to 90 percent of the start span comes before the jump to the target span, so the
        // gesture has a move at each stage.
        fingers(view, down, MotionEvent.ACTION_MOVE, from * 0.9f);
        fingers(view, down, MotionEvent.ACTION_MOVE, to);
        fingers(view, down, MotionEvent.ACTION_POINTER_UP | second, to);
        touch(view, down, MotionEvent.ACTION_UP, 500 - to / 2, 500);
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 placed symmetrically about x 500 on y 500, span
     * apart; with span 300 they sit at 350 and 650.
     */
    private static void fingers(View view, long down, int action, float span) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 500 + (i == 0 ? -span : span) / 2;
            at[i].y = 500;
        }
        // The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Path path(LineView line) throws Exception {
        return (Path) field(line, "path");
    }

    /**
     * Only fields declared on the object's own class are found, not inherited ones; setAccessible
     * lets the test read private state.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
