/*
 * Serves a minimal ICY radio stream from a background thread so tests can read stream metadata
 * without a real station. Connections are handled one at a time. The request headers are read
 * first, and the icy-metaint header and metadata block are sent only when the client asked with
 * Icy-MetaData: 1 and metadata is true. A test can change title and metadata between connections.
 * Both are volatile, so the server thread sees the new values.
 */
package com.lanravel.voxwebmusic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A small radio stream on 127.0.0.1 for the tests: HTTP/1.0 with "icy-metaint: 16", 16 bytes of
 * audio, then the metadata block with the current title, written in two parts.
 */
class IcyServer implements AutoCloseable {

    private final ServerSocket socket;
    volatile String title;
    volatile boolean metadata = true;

    IcyServer(String title) throws IOException {
        this.title = title;
        // Port 0 lets the system pick a free port, and url() reports the one it chose. The socket
        // is bound to loopback only.
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            // close() makes accept throw. The exception is caught, and the loop ends because
            // isClosed is now true.
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    serve(client);
                } catch (IOException | InterruptedException e) {
                    // the next client, or the socket was closed
                }
            }
        });
        // A daemon thread, so a server that is never closed does not keep the test JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/stream";
    }

    private void serve(Socket client) throws IOException, InterruptedException {
        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        boolean asked = false;
        for (String line; (line = request.readLine()) != null && !line.isEmpty(); ) {
            // The whole line is compared, ignoring case. "Icy-MetaData:1" without the space would
            // not count as a request for metadata.
            asked |= line.equalsIgnoreCase("Icy-MetaData: 1");
        }
        OutputStream out = client.getOutputStream();
        boolean withMetadata = asked && metadata;
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n" + (withMetadata ? "icy-metaint: 16\r\n" : "") + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
        // 16 bytes of silent audio, matching icy-metaint 16, so the metadata block starts right
        // after them.
        out.write(new byte[16]);
        if (withMetadata) {
            byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
            // The text is padded with zeros up to a multiple of 16. For title "A - B",
            // "StreamTitle='A - B';" is 20 bytes and (20 + 15) / 16 * 16 = 32, so block is 33
            // bytes long and block[0] = 2.
            byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
            block[0] = (byte) ((block.length - 1) / 16);
            System.arraycopy(text, 0, block, 1, text.length);
            // The block is sent in two writes with a pause between them, so a reader that does not
            // read the full length would get a cut-off block. The smallest block is 17 bytes, so 8
            // is always in range.
            out.write(block, 0, 8);
            out.flush();
            Thread.sleep(100);
            out.write(block, 8, block.length - 8);
        }
        // More audio after the block, as a live stream would send.
        out.write(new byte[16]);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // Unblocks the pending accept, which ends the server thread's loop.
        socket.close();
    }
}
