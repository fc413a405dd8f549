package com.rensarix.nativereflect.impl;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.rensarix.nativereflect.inf.ILinuxServiceStatusCallback;
import com.rensarix.nativereflect.utils.CopyDrivers;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.util.HSSharePerfenceUtils;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.rensarix.sdk.util.HSUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * App-side peer of the touch-injection driver. Control commands go as one line per connection to
 * the "rensarix_control" socket; the touch slots that MemFileManager writes into the mapped file
 * are forwarded as frames on one connection to the "rensarix_touch" socket.
 */
public class LinuxServiceManager {
    public static final String CONTROL_SOCKET = "rensarix_control";
    public static final String TOUCH_SOCKET = "rensarix_touch";
    public static final String Cmd_Ble_Connect = "1";
    public static final String Cmd_Ble_DisConnect = "0";
    private static final String DRIVER_VERSION_KEY = "driverversion";

    /**
     * Five 15-character slots: slot, action, x(4), y(4), rotation, press degree(2), multi-click(2).
     */
    private static final int SLOT_COUNT = 5;
    private static final int SLOT_LENGTH = 15;
    private static final int MEM_LENGTH = SLOT_COUNT * SLOT_LENGTH;
    private static final long FORWARD_INTERVAL = 5L;

    private Context context;
    private ILinuxServiceStatusCallback callback;
    private volatile boolean isActive = false;
    private volatile boolean isCreatTouchDev = false;
    private volatile boolean isDeviceBleConnect = false;
    private boolean shouldChange = false;
    private String screenDevPath = "";

    private Handler mMainHandler;
    private HandlerThread mSocketThread;
    private Handler mSocketHandler;

    private String memPath;
    private long retryTime;
    private Thread forwardThread;
    private int width;
    private int height;

    public LinuxServiceManager(Context context) {
        this.context = context;
        mMainHandler = new Handler(Looper.getMainLooper());
        mSocketThread = new HandlerThread("linuxservice");
        mSocketThread.start();
        mSocketHandler = new Handler(mSocketThread.getLooper());
    }

    public void setCallback(ILinuxServiceStatusCallback callback) {
        this.callback = callback;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isCreatTouchDev() {
        return isCreatTouchDev;
    }

    public boolean isDeviceBleConnect() {
        return isDeviceBleConnect;
    }

    public void setDeviceBleConnect(final boolean deviceBleConnect) {
        boolean changed = isDeviceBleConnect != deviceBleConnect;
        isDeviceBleConnect = deviceBleConnect;
        if (changed) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBleConnect(deviceBleConnect);
                    }
                }
            });
        }
    }

    public void setShouldChange(boolean shouldChange) {
        this.shouldChange = shouldChange;
    }

    /**
     * The device asked to be switched to another mode; the user is told once until setShouldChange(false).
     */
    public void changeMode(final int type) {
        if (shouldChange) {
            return;
        }
        shouldChange = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.changeMode(type);
                }
            }
        });
    }

    public String getScreenDevPath() {
        return screenDevPath;
    }

    /**
     * The driver has no command that reports its touch node: its touch input is the socket it
     * created, named here as an abstract-namespace socket once it answers.
     */
    public void sendGetScreenDev() {
        mSocketHandler.post(new Runnable() {
            @Override
            public void run() {
                screenDevPath = touchSocket != null || canConnect(TOUCH_SOCKET) ? "@" + TOUCH_SOCKET : "";
            }
        });
    }

    /**
     * Remembers the driver file that was just started, for sendNowVersion.
     */
    public void setStartedDriver() {
        SharePerfenceUtils.getInstance().putValue(DRIVER_VERSION_KEY, driverVersion());
    }

    /**
     * The driver has no version command: the running one is the file that was started, and it
     * needs a change when the file copied from the app now differs from that one.
     */
    public void sendNowVersion() {
        mSocketHandler.post(new Runnable() {
            @Override
            public void run() {
                String started = SharePerfenceUtils.getInstance().getValue(DRIVER_VERSION_KEY);
                if (TextUtils.isEmpty(started) || started.equals(driverVersion()) || !canConnect(CONTROL_SOCKET)) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onElfDriverNeedChange();
                        }
                    }
                });
            }
        });
    }

    /**
     * The copied driver file's CRC-32.
     */
    private String driverVersion() {
        CRC32 crc = new CRC32();
        try {
            crc.update(Files.readAllBytes(new File(CopyDrivers.getDriverPath()).toPath()));
        } catch (Exception e) {
            return "";
        }
        return Long.toHexString(crc.getValue());
    }

    public void notifyUi() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onNotifyUi();
                }
            }
        });
    }

    public void sendConnect() {
        sendControl(Cmd_Ble_Connect);
    }

    public void sendDisConnect() {
        sendControl(Cmd_Ble_DisConnect);
    }

    /**
     * The driver counts as active when its control socket accepts a connection, and its touch
     * device as created when the touch socket does.
     */
    public void sendGetDriverStatusRequest() {
        mSocketHandler.post(new Runnable() {
            @Override
            public void run() {
                final boolean active = canConnect(CONTROL_SOCKET);
                final boolean dev = touchSocket != null || canConnect(TOUCH_SOCKET);
                isActive = active;
                isCreatTouchDev = dev;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLinuxActive(active);
                            callback.onLinuxDevCreate(dev);
                        }
                    }
                });
                notifyUi();
            }
        });
    }

    private void sendControl(final String cmd) {
        mSocketHandler.post(new Runnable() {
            @Override
            public void run() {
                LocalSocket socket = new LocalSocket();
                try {
                    socket.connect(new LocalSocketAddress(CONTROL_SOCKET));
                    OutputStream out = socket.getOutputStream();
                    out.write((cmd + "\n").getBytes("UTF-8"));
                    out.flush();
                    isActive = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isActive = false;
                } finally {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean canConnect(String name) {
        LocalSocket socket = new LocalSocket();
        try {
            socket.connect(new LocalSocketAddress(name));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------- touch forwarding ----------------

    private volatile LocalSocket touchSocket;
    private OutputStream touchOut;

    /**
     * Starts forwarding the slots of the mapped file at path to the touch socket. retryTime is the
     * wait before the file or the socket is tried again. A second call for the same path does
     * nothing.
     */
    public synchronized void sendMemPath(String path, long retryTime) {
        if (path == null || path.equals(memPath)) {
            return;
        }
        this.memPath = path;
        this.retryTime = retryTime;
        width = HSSharePerfenceUtils.getInstance(context).getScreenWidth();
        height = HSSharePerfenceUtils.getInstance(context).getScreenHeight();
        if (width == 0 || height == 0) {
            int[] wh = HSUtils.getScreenSize(context);
            width = wh[0];
            height = wh[1];
        }
        if (forwardThread == null) {
            forwardThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    forward();
                }
            }, "touchforward");
            forwardThread.start();
        }
    }

    private void forward() {
        MappedByteBuffer buffer = null;
        String mappedPath = null;
        byte[] last = null;
        byte[] now = new byte[MEM_LENGTH];
        try {
            // MemFileManager resets the slots when it starts; what the file held before is stale
            Thread.sleep(retryTime);
        } catch (InterruptedException e) {
            return;
        }
        while (true) {
            try {
                if (buffer == null || !memPath.equals(mappedPath)) {
                    mappedPath = memPath;
                    RandomAccessFile file = new RandomAccessFile(mappedPath, "r");
                    FileChannel channel = file.getChannel();
                    buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, MEM_LENGTH);
                    channel.close();
                    file.close();
                    last = null;
                }
                buffer.clear();
                buffer.get(now);
                if (last == null || !Arrays.equals(last, now)) {
                    if (writeFrame(makeFrame(now))) {
                        last = now.clone();
                    }
                }
                Thread.sleep(last == null ? retryTime : FORWARD_INTERVAL);
            } catch (Exception e) {
                e.printStackTrace();
                buffer = null;
                try {
                    Thread.sleep(retryTime);
                } catch (InterruptedException e1) {
                    return;
                }
            }
        }
    }

    /**
     * One frame: width(4) height(4), then one 43-character record per slot, the record position
     * being the pointer id: action(1: 0 down, 1 move, 2 up) flag(2) x(5) y(5) press(5) pressure(5)
     * touch_major(5) touch_minor(5) width_major(5) width_minor(5), x and y multiplied by 8 and
     * given in the panel's portrait frame.
     */
    private String makeFrame(byte[] mem) {
        int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(context);
        StringBuilder builder = new StringBuilder();
        builder.append(String.format(Locale.US, "%04d%04d", width, height));
        for (int i = 0; i < SLOT_COUNT; i++) {
            String slot = new String(mem, i * SLOT_LENGTH, SLOT_LENGTH);
            int action;
            int x;
            int y;
            try {
                action = driverAction(slot.charAt(1) - '0');
                x = Integer.parseInt(slot.substring(2, 6));
                y = Integer.parseInt(slot.substring(6, 10));
                // the slots hold screen points as the user sees them; the driver turns the
                // panel's own (portrait) points by the display rotation, so turn them back
                if (rotation == 90) {
                    int tmp = x;
                    x = width - y;
                    y = tmp;
                } else if (rotation == 270) {
                    int tmp = x;
                    x = y;
                    y = height - tmp;
                }
            } catch (Exception e) {
                action = 2;
                x = 0;
                y = 0;
            }
            builder.append(String.format(Locale.US, "%d%02d%05d%05d%05d%05d%05d%05d%05d%05d",
                    action, 0, x * 8, y * 8, 0, 0, 0, 0, 0, 0));
        }
        return builder.toString();
    }

    /**
     * Slot actions come in down/up pairs: 0/1 plain (2 move), 3/4 and 5/6 the two press modes,
     * 7/8 with press (see TouchCmdReceiveImpl and MemFileManager.setUp).
     */
    private int driverAction(int slotAction) {
        switch (slotAction) {
            case 0:
            case 3:
            case 5:
            case 7:
                return 0;
            case 2:
                return 1;
            default:
                return 2;
        }
    }

    private boolean writeFrame(String frame) {
        try {
            if (touchSocket == null) {
                LocalSocket socket = new LocalSocket();
                socket.connect(new LocalSocketAddress(TOUCH_SOCKET));
                touchOut = socket.getOutputStream();
                touchSocket = socket;
                isCreatTouchDev = true;
            }
            touchOut.write((frame + "\n").getBytes("UTF-8"));
            touchOut.flush();
            return true;
        } catch (Exception e) {
            if (touchSocket != null) {
                try {
                    touchSocket.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            touchSocket = null;
            touchOut = null;
            isCreatTouchDev = false;
            return false;
        }
    }
}
