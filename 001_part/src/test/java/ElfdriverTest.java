import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.LocalSocket;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.rensarix.stubs.DriverShell;
import com.rensarix.stubs.InjectedEvents;
import com.rensarix.stubs.ShadowLocalServerSocket;
import com.rensarix.stubs.ShadowLocalSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w320dp-h480dp-mdpi", shadows = {ShadowLocalServerSocket.class, ShadowLocalSocket.class,
        InjectedEvents.Manager.class, InjectedEvents.Global.class})
public class ElfdriverTest {
    private Thread driver;
    private LocalSocket touch;

    static String point(int action, int x, int y) {
        return String.format("%d00%05d%05d%05d%05d%05d%05d%05d%05d", action, x * 8, y * 8, 0, 0, 0, 0, 0, 0);
    }

    static final String EMPTY = "0000000000000000000000000000000000000000000";

    private List<String> send(String... lines) throws Exception {
        int from = InjectedEvents.events.size();
        OutputStream out = touch.getOutputStream();
        for (String line : lines) {
            DriverShell.send(line, out);
            DriverShell.settle();
        }
        List<String> seen = new ArrayList<>();
        for (InputEvent event : InjectedEvents.events.subList(from, InjectedEvents.events.size())) {
            seen.add(InjectedEvents.describe(event));
        }
        return seen;
    }

    @Before
    public void start() throws Exception {
        driver = DriverShell.startDriver();
        touch = DriverShell.connect("rensarix_touch");
    }

    @After
    public void stop() throws Exception {
        touch.close();
        if (driver.isAlive()) send("exit");
        driver.join(5000);
    }

    @Test
    public void controlCommandsInjectKeysAndExitStopsTheProgram() throws Exception {
        assertEquals(List.of("key DOWN code=" + KeyEvent.KEYCODE_HOME), send("2"));
        assertEquals(List.of("key UP code=" + KeyEvent.KEYCODE_HOME), send("3"));
        assertEquals(List.of("key DOWN code=" + KeyEvent.KEYCODE_BACK, "key UP code=" + KeyEvent.KEYCODE_BACK), send("4", "5"));
        touch.close();
        send("exit");
        driver.join(5000);
        assertFalse(driver.isAlive());
    }

    /** What the program's end of the connection answers once the client has sent its lines: -1 when it closed it. */
    private static int readAfterSending(LocalSocket socket, String line) throws Exception {
        socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        socket.shutdownOutput();
        try {
            return Executors.newSingleThreadExecutor().submit(() -> socket.getInputStream().read()).get(5, TimeUnit.SECONDS);
        } finally {
            socket.close();
        }
    }

    @Test
    public void theProgramClosesEachConnectionOnceItsLinesAreRead() throws Exception {
        assertEquals(-1, readAfterSending(DriverShell.connect("rensarix_control"), "1"));
        assertEquals(-1, readAfterSending(touch, "03200480" + point(0, 100, 200)));
    }

    @Test
    public void twoFingerFrameThenAllUpInjectsDownPointerDownAndUps() throws Exception {
        assertEquals(List.of("touch ACTION_DOWN id0=(100.0,200.0)",
                "touch ACTION_POINTER_DOWN(1) id0=(100.0,200.0) id1=(150.0,250.0)"),
                send("1", "03200480" + point(0, 100, 200) + point(0, 150, 250)));
        assertEquals(List.of("touch ACTION_MOVE id0=(110.0,200.0) id1=(150.0,250.0)"),
                send("03200480" + point(1, 110, 200) + point(1, 150, 250)));
        assertEquals(List.of("touch ACTION_POINTER_UP(0) id0=(110.0,200.0) id1=(150.0,250.0)",
                "touch ACTION_UP id1=(150.0,250.0)"),
                send("03200480" + point(2, 110, 200) + point(2, 150, 250)));
    }

    @Test
    public void disconnectReleasesPointersSoTheNextFrameStartsAGesture() throws Exception {
        send("03200480" + point(0, 100, 200));
        assertEquals(List.of(), send("0"));
        assertEquals(List.of("touch ACTION_DOWN id0=(120.0,200.0)"), send("03200480" + point(1, 120, 200)));
    }

    @Test
    public void framesOfBadLengthSkippedSlotsAndEmptyPointsAreIgnored() throws Exception {
        assertEquals(List.of(), send("03200480" + point(0, 100, 200).substring(1)));
        StringBuilder frame = new StringBuilder("03200480");
        for (int slot = 0; slot < 10; slot++) {
            frame.append(slot == 7 ? point(0, 30, 40) : slot == 2 ? point(0, 50, 60) : EMPTY);
        }
        assertEquals(List.of("touch ACTION_DOWN id2=(50.0,60.0)"), send(frame.toString()));
    }

    @Test
    public void framesAreScaledToTheDisplayAndRotated() throws Exception {
        assertEquals(List.of("touch ACTION_DOWN id0=(50.0,100.0)"), send("06400960" + point(0, 100, 200)));
        send("06400960" + point(2, 100, 200));
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(1);
        assertEquals(List.of("touch ACTION_DOWN id0=(200.0,220.0)"), send("03200480" + point(0, 100, 200)));
    }

    @Test
    public void framesAreScaledWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(List.of("touch ACTION_DOWN id0=(50.0,100.0)"), send("06400960" + point(0, 100, 200)));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
