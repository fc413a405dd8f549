/*
 * Stand-in for the phone's shell, for the touch-injection program (001_part): starts Elfdriver.main inside Robolectric
 * (the host), sends each line it is given (a file named as the first argument, or standard input) to the program's
 * sockets, "exit" and one-character commands to rensarix_control, frames to rensarix_touch, and prints each event
 * that the host's input system received.
 */
package com.rensarix.stubs;

import android.app.Application;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.view.InputEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class DriverShell {
    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("driver.input", args[0]);
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the program on a thread of the host; returns that thread. */
    public static Thread startDriver() throws Exception {
        InjectedEvents.install();
        // A real shell starts the program as its own process, but here it runs on a thread inside
        // the host's JVM, so a System.exit call in the program also ends the host and its output.
        Thread driver = new Thread(() -> {
            try {
                Class.forName("Elfdriver").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, "elfdriver");
        driver.start();
        return driver;
    }

    /** Connects to one of the program's sockets, waiting up to 5 s for it to listen. */
    public static LocalSocket connect(String name) throws Exception {
        for (int i = 0; ; i++) {
            LocalSocket socket = new LocalSocket();
            try {
                socket.connect(new LocalSocketAddress(name));
                return socket;
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    /** Sends one line the way the shell does: a command on its own connection, a frame on the open touch connection. */
    public static void send(String line, OutputStream touch) throws Exception {
        if (line.equals("exit") || line.length() <= 1) {
            LocalSocket control = connect("rensarix_control");
            control.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            control.close();
        } else {
            touch.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            touch.flush();
        }
    }

    /** Waits until no new event has come for 300 ms (5 s at most). */
    public static void settle() throws InterruptedException {
        int count = -1;
        for (int i = 0; i < 50 && count != InjectedEvents.events.size(); i++) {
            count = InjectedEvents.events.size();
            Thread.sleep(300);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class, shadows = {ShadowLocalServerSocket.class, ShadowLocalSocket.class, InjectedEvents.Manager.class, InjectedEvents.Global.class})
    public static class Host {
        @Test
        public void run() throws Exception {
            Thread driver = startDriver();
            LocalSocket touch = connect("rensarix_touch");
            String file = System.getProperty("driver.input");
            InputStream input = file == null ? System.in : new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            int printed = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                send(line, touch.getOutputStream());
                settle();
                for (; printed < InjectedEvents.events.size(); printed++) {
                    InputEvent event = InjectedEvents.events.get(printed);
                    System.out.println("event: " + InjectedEvents.describe(event));
                }
            }
            touch.close();
            driver.join(5000);
            System.out.println(driver.isAlive() ? "driver still running" : "driver stopped");
        }
    }
}
