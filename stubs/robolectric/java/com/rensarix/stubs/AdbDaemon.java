// Stands in for the phone's own adb daemon in TCP mode (adb tcpip 5555), for the app's dadb client.
// Speaks the adb wire protocol on 127.0.0.1: CNXN without AUTH, OPEN/OKAY/WRTE/CLSE streams and the
// "shell:" and "shell,v2" services. A command that starts the touch-injection program (app_process
// ... Elfdriver) runs Elfdriver.main in this JVM on a new thread and answers exit code 0 once the
// program's control socket is open, as the backgrounded command does on the phone; any other
// command runs through /bin/sh -c here.
package com.rensarix.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AdbDaemon {
    private static final int CNXN = 0x4e584e43;
    private static final int OPEN = 0x4e45504f;
    private static final int OKAY = 0x59414b4f;
    private static final int WRTE = 0x45545257;
    private static final int CLSE = 0x45534c43;
    private static final int VERSION = 0x01000000;
    private static final int MAX_DATA = 256 * 1024;
    private static final byte[] BANNER = "device::ro.product.name=stub;ro.product.model=stub;ro.product.device=stub;features=shell_v2,cmd\0"
            .getBytes(StandardCharsets.UTF_8);
    private static final int SHELL_STDOUT = 1;
    private static final int SHELL_STDERR = 2;
    private static final int SHELL_EXIT = 3;

    /** The shell commands this daemon was asked to run, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    private final ServerSocket mServer;
    private final List<Socket> mSockets = new CopyOnWriteArrayList<>();
    private final Map<Integer, Process> mProcesses = new ConcurrentHashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger(1);
    private volatile boolean mStopped;

    private AdbDaemon(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static AdbDaemon start(int port) throws IOException {
        final AdbDaemon daemon = new AdbDaemon(port);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                daemon.acceptLoop();
            }
        }, "AdbDaemon-accept");
        thread.setDaemon(true);
        thread.start();
        return daemon;
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public void stop() {
        mStopped = true;
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : mSockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        for (Process process : mProcesses.values()) {
            process.destroy();
        }
    }

    private void acceptLoop() {
        while (!mStopped) {
            try {
                final Socket socket = mServer.accept();
                mSockets.add(socket);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "AdbDaemon-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the client's messages until it goes away; each opened stream runs on its own thread. */
    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            final OutputStream out = socket.getOutputStream();
            byte[] header = new byte[24];
            while (true) {
                in.readFully(header);
                ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int command = buffer.getInt();
                int arg0 = buffer.getInt();
                final int arg1 = buffer.getInt();
                byte[] data = new byte[buffer.getInt()];
                in.readFully(data);
                if (command == CNXN) {
                    send(out, CNXN, VERSION, MAX_DATA, BANNER, BANNER.length);
                } else if (command == OPEN) {
                    final int remoteId = arg0;
                    final int localId = mNextId.getAndIncrement();
                    String destination = new String(data, StandardCharsets.UTF_8);
                    if (destination.endsWith("\0")) {
                        destination = destination.substring(0, destination.length() - 1);
                    }
                    final boolean v2 = destination.startsWith("shell,v2");
                    if (!destination.startsWith("shell:") && !destination.startsWith("shell,")) {
                        send(out, CLSE, 0, remoteId, null, 0);
                        continue;
                    }
                    final String shellCommand = destination.substring(destination.indexOf(':') + 1);
                    send(out, OKAY, localId, remoteId, null, 0);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runShell(out, localId, remoteId, v2, shellCommand);
                        }
                    }, "AdbDaemon-shell");
                    thread.setDaemon(true);
                    thread.start();
                } else if (command == WRTE) {
                    // Here a client WRTE is only acknowledged and its payload dropped, whereas
                    // adbd writes it to the stream's shell input; a command gets no input this
                    // way.
                    send(out, OKAY, arg1, arg0, null, 0);
                } else if (command == CLSE) {
                    Process process = mProcesses.remove(arg1);
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        } catch (IOException e) {
            // the client closed the connection, or stop()
        } finally {
            mSockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void runShell(OutputStream out, int localId, int remoteId, boolean v2, String command) {
        commands.add(command);
        int exitCode;
        try {
            if (command.contains("app_process") && command.contains("Elfdriver")) {
                startElfdriver();
                exitCode = 0;
            } else {
                Process process = new ProcessBuilder("/bin/sh", "-c", command).start();
                mProcesses.put(localId, process);
                process.getOutputStream().close();
                Thread stderr = pump(out, localId, remoteId, v2, process.getErrorStream(), SHELL_STDERR);
                pump(out, localId, remoteId, v2, process.getInputStream(), SHELL_STDOUT).join();
                stderr.join();
                exitCode = process.waitFor();
                mProcesses.remove(localId);
            }
            if (v2) {
                sendShellPacket(out, localId, remoteId, SHELL_EXIT, new byte[] {(byte) exitCode}, 1);
            }
            send(out, CLSE, localId, remoteId, null, 0);
        } catch (IOException | InterruptedException e) {
            // the connection is gone
        }
    }

    /** Starts the touch-injection program in this JVM, as app_process would on the phone. */
    private void startElfdriver() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName("Elfdriver").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "Elfdriver");
        thread.setDaemon(true);
        thread.start();
        // the phone's app_process takes longer to start than the program takes here to open its
        // control socket; answer once it is open, as the app's status check would find it then
        for (int i = 0; i < 100 && !ShadowLocalServerSocket.address("rensarix_control").getPath().toFile().exists(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private Thread pump(final OutputStream out, final int localId, final int remoteId, final boolean v2,
                        final InputStream in, final int id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    int count;
                    // Each WRTE is sent without waiting for the client's OKAY, and OKAY messages
                    // are ignored in serve. adbd, by contrast, sends the next WRTE on a stream
                    // only after the previous one is acknowledged.
                    while ((count = in.read(buffer)) > 0) {
                        if (v2) {
                            sendShellPacket(out, localId, remoteId, id, buffer, count);
                        } else {
                            send(out, WRTE, localId, remoteId, buffer, count);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }, "AdbDaemon-pump");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** A shell v2 packet: id byte, little-endian length, payload; carried in one WRTE. */
    private void sendShellPacket(OutputStream out, int localId, int remoteId, int id, byte[] payload, int length)
            throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(5 + length).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) id).putInt(length).put(payload, 0, length);
        send(out, WRTE, localId, remoteId, packet.array(), packet.capacity());
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, byte[] data, int length)
            throws IOException {
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum += data[i] & 0xff;
        }
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(length).putInt(checksum).putInt(command ^ 0xffffffff);
        synchronized (out) {
            out.write(header.array());
            if (length > 0) {
                out.write(data, 0, length);
            }
            out.flush();
        }
    }
}
