/* Stand-in for the push SDK's HTTP monitor (not served): an HTTP server on loopback, at the port
 * the settings give, that answers each request with whether the push service runs. */
package com.ss.android.message.httpd;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HttpMonitorServer {

    private final Context context;
    private final int port;
    private volatile ServerSocket server;

    public HttpMonitorServer(Context context, int port) {
        this.context = context;
        this.port = port;
    }

    public boolean isRunning() {
        return server != null && !server.isClosed();
    }

    public void start() throws IOException {
        final ServerSocket socket = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        server = socket;
        new Thread("HttpMonitorServer") {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        byte[] body = ("{\"package\":\"" + context.getPackageName() + "\",\"running\":true}").getBytes("UTF-8");
                        OutputStream out = client.getOutputStream();
                        out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                                + body.length + "\r\n\r\n").getBytes("UTF-8"));
                        out.write(body);
                        out.flush();
                    } catch (IOException e) {
                        // closed by stop, or the client went away
                    }
                }
            }
        }.start();
    }

    public void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }
}
