/* Stand-in for the older app's contacts backend (the /eyeu/friend/ and search_user paths of
 * ContactsApi, outside the project), installed on a LocalServer. It keeps the logged-in user's
 * relation to each user that the run or test adds (friend_state 1 friend, 2 none, 3 blocked, 4 blocked
 * after a delete; top, block24h; a pending request from that user; a request sent to that user) and
 * answers each call from its form fields or query, changing that state: get_friends lists friends
 * and pending requests, get_blacklist the blocked users, search_user the users with that phone number,
 * add_request, handle_request, action and delete_friend change the relation; get_friends also
 * recommends the users marked recommended that are no friend and not yet asked or ignored. A call about a user it
 * does not know, a search that is no phone number or an action that does not apply is refused
 * (message "error", errcode 4). */
package com.lm.components.localserver;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContactsServer {

    /** The source that search hits carry, sent back by add_request. */
    public static final int SOURCE_SEARCH = 3;
    /** The source that recommended users carry. */
    public static final int SOURCE_RECOMMEND = 2;

    /** One user as the logged-in user sees them. */
    public static final class User {
        public final long userId;
        public final String name;
        public final String phone;
        public int friendState;
        public int top;
        public int block24h;
        /** this user asked to be the logged-in user's friend */
        public boolean requestsMe;
        /** the server suggests this user to the logged-in user, until asked or ignored */
        public boolean recommended;
        /** the logged-in user asked this user, with this source; -1 when not asked */
        public int askedWithSource = -1;

        User(long userId, String name, String phone, int friendState) {
            this.userId = userId;
            this.name = name;
            this.phone = phone;
            this.friendState = friendState;
        }
    }

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private final LocalServer server;

    private ContactsServer(LocalServer server) {
        this.server = server;
    }

    /** Answers the contacts paths on server, with no users yet. */
    public static ContactsServer on(LocalServer server) {
        final ContactsServer contacts = new ContactsServer(server);
        server.respond("/eyeu/friend/get_friends/", new LocalServer.Responder() {
            @Override
            public String respond(LocalServer.Recorded request) {
                return contacts.friends(fields(request.query));
            }
        });
        server.respond("/eyeu/friend/get_blacklist/", new LocalServer.Responder() {
            @Override
            public String respond(LocalServer.Recorded request) {
                return contacts.blacklist();
            }
        });
        server.respond("/eyeu/account/search_user/", new LocalServer.Responder() {
            @Override
            public String respond(LocalServer.Recorded request) {
                return contacts.search(fields(request.query).get("phone"));
            }
        });
        String[] changes = {"/eyeu/friend/add_request/", "/eyeu/friend/handle_request/", "/eyeu/friend/action/",
                "/eyeu/friend/delete_friend/", "/eyeu/friend/add_invite/", "/eyeu/friend/update_contacts/"};
        for (final String path : changes) {
            server.respond(path, new LocalServer.Responder() {
                @Override
                public String respond(LocalServer.Recorded request) {
                    return contacts.change(path, fields(request.bodyText()));
                }
            });
        }
        return contacts;
    }

    public synchronized User add(long userId, String name, String phone, int friendState) {
        User user = new User(userId, name, phone, friendState);
        users.put(userId, user);
        return user;
    }

    public synchronized User user(long userId) {
        return users.get(userId);
    }

    public synchronized void remove(long userId) {
        users.remove(userId);
    }

    private synchronized String friends(Map<String, String> query) {
        boolean requestsOnly = "2".equals(query.get("from"));
        List<Map<String, Object>> friends = new ArrayList<>();
        List<Map<String, Object>> requests = new ArrayList<>();
        List<Map<String, Object>> recommends = new ArrayList<>();
        for (User user : users.values()) {
            if (user.friendState == 1 && !requestsOnly) {
                friends.add(entry(user));
            }
            if (user.requestsMe) {
                requests.add(entry(user));
            }
            if (user.recommended && user.friendState == 2 && user.askedWithSource == -1 && !requestsOnly) {
                Map<String, Object> recommend = entry(user);
                recommend.put("source", SOURCE_RECOMMEND);
                recommends.add(recommend);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("friends", friends);
        data.put("requests", requests);
        data.put("recommends", recommends);
        return success(data);
    }

    private synchronized String blacklist() {
        List<Map<String, Object>> blocked = new ArrayList<>();
        for (User user : users.values()) {
            if (user.friendState == 3 || user.friendState == 4) {
                blocked.add(entry(user));
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("blacklist", blocked);
        return success(data);
    }

    private synchronized String search(String phone) {
        if (phone == null || !phone.matches("\\+?[0-9]{5,}")) {
            return refused();
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                Map<String, Object> hit = entry(user);
                hit.put("source", SOURCE_SEARCH);
                hits.add(hit);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("users", hits);
        return success(data);
    }

    private synchronized String change(String path, Map<String, String> form) {
        if (path.endsWith("/add_invite/") || path.endsWith("/update_contacts/")) {
            return success(null);
        }
        User user;
        try {
            user = users.get(Long.parseLong(form.get("friend_user_id")));
        } catch (NumberFormatException e) {
            user = null;
        }
        if (user == null) {
            return refused();
        }
        String action = form.get("action");
        if (path.endsWith("/add_request/")) {
            if (user.friendState == 1 || user.friendState == 3) {
                return refused();
            }
            user.askedWithSource = form.containsKey("source") ? Integer.parseInt(form.get("source")) : 0;
        } else if (path.endsWith("/handle_request/")) {
            if (!user.requestsMe) {
                return refused();
            }
            user.requestsMe = false;
            user.friendState = "accept".equals(action) ? 1 : 2;
        } else if (path.endsWith("/delete_friend/")) {
            user.friendState = user.friendState == 3 ? 4 : 2;
        } else if ("block".equals(action)) {
            user.friendState = user.friendState == 1 ? 3 : 4;
        } else if ("unblock".equals(action) && (user.friendState == 3 || user.friendState == 4)) {
            user.friendState = user.friendState == 3 ? 1 : 2;
        } else if ("ignore".equals(action) && user.recommended) {
            user.recommended = false;
        } else if ("top".equals(action) || "untop".equals(action)) {
            user.top = "top".equals(action) ? 1 : 0;
        } else if ("block24h".equals(action) || "unblock24h".equals(action)) {
            user.block24h = "block24h".equals(action) ? 1 : 0;
        } else {
            return refused();
        }
        return success(null);
    }

    private Map<String, Object> entry(User user) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("user_id", user.userId);
        entry.put("name", user.name);
        entry.put("phone", user.phone);
        // avatars are not served here: the address answers 404 and the list shows no picture
        entry.put("image_url", server.url("/eyeu/avatar/" + user.userId));
        entry.put("account", "u" + user.userId);
        entry.put("friend_state", user.friendState);
        entry.put("top", user.top);
        entry.put("block24h", user.block24h);
        return entry;
    }

    private String success(Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("message", "success");
        answer.put("data", data);
        return gson.toJson(answer);
    }

    private String refused() {
        Map<String, Object> answer = new HashMap<>();
        answer.put("message", "error");
        answer.put("errcode", 4);
        return gson.toJson(answer);
    }

    /** the fields of a query string or a form body */
    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }
}
