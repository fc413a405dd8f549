/*
 * Stand-in (Robolectric shadow) for android.net.LocalSocket over a Unix-domain socket of this machine
 * (see ShadowLocalServerSocket for where a name lives).
 */
package com.rensarix.stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    SocketChannel channel;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void __constructor__(int sockType) {
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        SocketChannel socket = SocketChannel.open(StandardProtocolFamily.UNIX);
        try {
            // Only the name is used; the address's namespace is ignored.
            socket.connect(ShadowLocalServerSocket.address(endpoint.getName()));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        channel = socket;
    }

    /**
     * The timeout is ignored here, whereas Android's LocalSocket throws
     * UnsupportedOperationException for this overload.
     */
    @Implementation
    protected void connect(LocalSocketAddress endpoint, int timeout) throws IOException {
        connect(endpoint);
    }

    @Implementation
    protected boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return Channels.newInputStream(channel);
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        channel.shutdownOutput();
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) channel.close();
    }
}
