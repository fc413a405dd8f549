/*
 * Stand-in (Robolectric shadow) for android.net.LocalServerSocket: Robolectric has none that works ("socket not created").
 * A socket name becomes a Unix-domain socket file of this machine, in the folder named by the system property
 * "rensarix.socket.dir" (default: <tmpdir>/rensarix-sockets), so the programs' own socket code runs unchanged.
 */
package com.rensarix.stubs;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private ServerSocketChannel channel;
    private UnixDomainSocketAddress address;

    static UnixDomainSocketAddress address(String name) {
        File dir = new File(System.getProperty("rensarix.socket.dir",
                new File(System.getProperty("java.io.tmpdir"), "rensarix-sockets").getPath()));
        dir.mkdirs();
        return UnixDomainSocketAddress.of(new File(dir, name).toPath());
    }

    @Implementation
    protected void __constructor__(String name) throws IOException {
        address = address(name);
        // Unlike Android, whose constructor throws when the abstract-namespace name is already
        // bound, this stub deletes any existing socket file and binds anew.
        Files.deleteIfExists(address.getPath());
        channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        channel.bind(address);
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        ((ShadowLocalSocket) Shadow.extract(socket)).channel = channel.accept();
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        channel.close();
        Files.deleteIfExists(address.getPath());
    }
}
