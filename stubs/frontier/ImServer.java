/* Stand-in for the IM backend behind the frontier WebSocket channel (outside the project): a small
 * WebSocket server on loopback. Each binary frame is one im_proto Request; the answer is a Response with
 * the request's cmd and sequence id, built from the request: online (cmd 2) and offline (3) mark the
 * connection's user (who stays online on a new connection after a reconnect), send (5) gives the
 * message a server id, keeps it in the recipient's inbox and pushes it to the recipient's open
 * connections (cmd 1, sequence id 0), get messages (1) returns each asked inbox's messages after the
 * given id. Status 1: no token; status 2: the sender is not online. The user of a connection is
 * the `uid` of its URL's query, or the user whose session key (addSession, as the account server
 * gave it out) comes in its online request. */
package frontier;

import com.bytedance.im_proto.InstantMessageProtos;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImServer {
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket serverSocket;
    private final List<Connection> connections = new ArrayList<>();
    private final Map<String, List<InstantMessageProtos.Message>> inboxes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** The users that came online and have not gone offline, whichever connection they use. */
    private final Set<String> online = ConcurrentHashMap.newKeySet();
    private long lastMessageId = 0;

    public ImServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "ImServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The channel URL, ws://127.0.0.1:PORT/ws/v2; a connection names its user with ?uid=. */
    public String url() {
        return "ws://127.0.0.1:" + serverSocket.getLocalPort() + "/ws/v2";
    }

    /** The account server gave out this session key to this user. */
    public void addSession(String sessionKey, String uid) {
        synchronized (sessions) {
            sessions.put(sessionKey, uid);
        }
    }

    public void close() throws IOException {
        serverSocket.close();
        synchronized (connections) {
            for (Connection connection : connections) {
                connection.close();
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Connection connection = new Connection(serverSocket.accept());
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connection.serve();
                    }
                }, "ImServer-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private InstantMessageProtos.Response answer(Connection from, InstantMessageProtos.Request request) {
        InstantMessageProtos.Response.Builder response = InstantMessageProtos.Response.newBuilder()
                .setCmd(request.getCmd())
                .setSequenceId(request.getSequenceId())
                .setStatusCode(0);
        switch (request.getCmd()) {
            case InstantMessageProtos.IMCMD.ONLINE_VALUE:
                if (request.getAppKey().isEmpty()) {
                    return response.setStatusCode(1).build();
                }
                synchronized (sessions) {
                    if (sessions.containsKey(request.getAppKey())) {
                        from.uid = sessions.get(request.getAppKey());
                    }
                }
                online.add(from.uid);
                break;
            case InstantMessageProtos.IMCMD.OFFLINE_VALUE:
                online.remove(from.uid);
                break;
            case InstantMessageProtos.IMCMD.SEND_MESSAGE_VALUE: {
                if (!online.contains(from.uid)) {
                    return response.setStatusCode(2).build();
                }
                InstantMessageProtos.Message message;
                synchronized (inboxes) {
                    message = request.getMessage().toBuilder()
                            .setMessageId(++lastMessageId)
                            .setCreateTime(System.currentTimeMillis() / 1000)
                            .build();
                    inbox(message.getToId()).add(message);
                }
                response.setMessageId(message.getMessageId());
                push(message);
                break;
            }
            case InstantMessageProtos.IMCMD.GET_MESSAGES_VALUE: {
                InstantMessageProtos.MessageList.Builder list = InstantMessageProtos.MessageList.newBuilder();
                for (InstantMessageProtos.GetMessages.MessageEntry entry : request.getGetMessages().getMessageEntryList()) {
                    list.addGroupIdMessages(entryAfter(entry.getGroupId(), entry.getSequenceId()));
                }
                response.setMessageList(list);
                break;
            }
            default:
                break;
        }
        return response.build();
    }

    private List<InstantMessageProtos.Message> inbox(String uid) {
        List<InstantMessageProtos.Message> inbox = inboxes.get(uid);
        if (inbox == null) {
            inbox = new ArrayList<>();
            inboxes.put(uid, inbox);
        }
        return inbox;
    }

    private InstantMessageProtos.MessageList.MessageEntry entryAfter(String groupId, long lastId) {
        InstantMessageProtos.MessageList.MessageEntry.Builder entry =
                InstantMessageProtos.MessageList.MessageEntry.newBuilder().setGroupId(groupId);
        synchronized (inboxes) {
            for (InstantMessageProtos.Message message : inbox(groupId)) {
                if (message.getMessageId() > lastId) {
                    entry.addMessages(message);
                }
            }
        }
        return entry.build();
    }

    /** Hands a new message to each online connection of its recipient. */
    private void push(InstantMessageProtos.Message message) {
        InstantMessageProtos.Response pushed = InstantMessageProtos.Response.newBuilder()
                .setCmd(InstantMessageProtos.IMCMD.GET_MESSAGES_VALUE)
                .setSequenceId(0)
                .setMessageList(InstantMessageProtos.MessageList.newBuilder().addGroupIdMessages(
                        InstantMessageProtos.MessageList.MessageEntry.newBuilder()
                                .setGroupId(message.getToId()).addMessages(message)))
                .build();
        synchronized (connections) {
            for (Connection connection : connections) {
                if (online.contains(connection.uid) && message.getToId().equals(connection.uid)) {
                    connection.send(pushed.toByteArray());
                }
            }
        }
    }

    private class Connection {
        private final Socket socket;
        private volatile String uid = "";

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                handshake(in, socket.getOutputStream());
                synchronized (connections) {
                    // a connection that was still opening when the server closed ends with it
                    if (serverSocket.isClosed()) {
                        return;
                    }
                    connections.add(this);
                }
                while (true) {
                    int first = in.readUnsignedByte();
                    int second = in.readUnsignedByte();
                    long length = second & 0x7f;
                    if (length == 126) {
                        length = in.readUnsignedShort();
                    } else if (length == 127) {
                        length = in.readLong();
                    }
                    byte[] mask = new byte[4];
                    if ((second & 0x80) != 0) {
                        in.readFully(mask);
                    }
                    byte[] payload = new byte[(int) length];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                    int opcode = first & 0x0f;
                    if (opcode == 0x8) {
                        break;
                    } else if (opcode == 0x2) {
                        send(answer(this, InstantMessageProtos.Request.parseFrom(payload)).toByteArray());
                    }
                }
            } catch (IOException e) {
                // the connection ends
            } finally {
                synchronized (connections) {
                    connections.remove(this);
                }
                close();
            }
        }

        private void handshake(InputStream in, OutputStream out) throws IOException {
            String key = null;
            String line;
            boolean first = true;
            while (!(line = readLine(in)).isEmpty()) {
                if (first) {
                    // GET /ws/v2?uid=42 HTTP/1.1
                    int at = line.indexOf("uid=");
                    if (at >= 0) {
                        uid = line.substring(at + 4).split("[& ]")[0];
                    }
                    first = false;
                } else if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }

        private String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            if (c == -1 && line.size() == 0) {
                throw new IOException("closed");
            }
            return line.toString("US-ASCII");
        }

        synchronized void send(byte[] payload) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(0x82);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else if (payload.length < 65536) {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                } else {
                    out.write(127);
                    for (int shift = 56; shift >= 0; shift -= 8) {
                        out.write((int) ((long) payload.length >> shift) & 0xff);
                    }
                }
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
