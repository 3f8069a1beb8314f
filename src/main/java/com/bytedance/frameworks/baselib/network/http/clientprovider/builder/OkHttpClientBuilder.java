/*
 * Lazily builds and caches one OkHttp client per builder, with a connection pool, timeouts, a
 * network interceptor that tags responses with the server IP, a DNS hook and the app cookie
 * handler. A process-wide protocol mode set through setProtocolMode picks the offered protocols,
 * and getClient applies it once, whether the client is new or cached. Creation and protocol setup
 * run under the NetworkParams class lock.
 */
package com.bytedance.frameworks.baselib.network.http.clientprovider.builder;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.squareup.okhttp.Connection;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Dns;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.Route;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OkHttpClientBuilder {

    // 0 不修改，使用默认协议
    // 1 仅发送HTTP_2
    // 2 仅发送SPDY_3
    // 3 仅发送HTTP_1_1
    // 4 已应用设置
    private static int protocolMode = 0;

    /**
     * Only the first positive mode sticks: setProtocolMode(1) then setProtocolMode(3) leaves mode
     * 1, and after mode 4 nothing changes.
     */
    public static void setProtocolMode(int mode) {
        if (mode > 0 && protocolMode == 0) {
            protocolMode = mode;
        }
    }

    private OkHttpClient client;

    /**
     * Mode 1 gives [HTTP_2, HTTP_1_1], mode 2 [SPDY_3, HTTP_1_1], mode 3 just [HTTP_1_1]. HTTP_1_1
     * is always appended because OkHttp rejects a protocol list without it. Setting mode 4 makes
     * later calls no-ops.
     */
    private static void configureProtocols(OkHttpClient client) {
        if (protocolMode > 0 && protocolMode < 4 && client != null) {
            List<Protocol> list = new ArrayList<>();
            switch (protocolMode) {
                case 1:
                    list.add(Protocol.HTTP_2);
                    break;
                case 2:
                    list.add(Protocol.SPDY_3);
                    break;
                case 3:
                    break;
                default:
                    list.add(Protocol.HTTP_2);
                    list.add(Protocol.SPDY_3);
            }
            protocolMode = 4;
            list.add(Protocol.HTTP_1_1);
            client.setProtocols(Collections.unmodifiableList(list));
        }
    }

    @SuppressWarnings("deprecation")
    public OkHttpClient getClient() {
        NetworkParams.prepare();
        // A cached client still passes through configureProtocols so a mode set after creation is
        // applied once.
        synchronized (NetworkParams.class) {
            if (client != null) {
                configureProtocols(client);
                return client;
            }

            client = new OkHttpClient();
            configureProtocols(client);

            // Keeps at most 15 idle connections, each for 180000 ms (three minutes); connect and
            // read timeouts are 15 seconds.
            ConnectionPool cp = new ConnectionPool(15, 180 * 1000L);
            client.setConnectionPool(cp);
            client.setConnectTimeout(15 * 1000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(15 * 1000, TimeUnit.MILLISECONDS);
            // Registered as a network interceptor so the chain can expose the live connection and
            // its remote socket address.
            client.networkInterceptors().add(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    final Request request = chain.request();
                    InetSocketAddress address = null;
                    // Any failure here just leaves address null, so the request still proceeds.
                    try {
                        final Connection connection = chain.connection();// 可能为null
                        final Route route = connection != null ? connection.getRoute() : null;
                        address = route != null ? route.getSocketAddress() : null;
                        if (Logger.debug()) Logger.d("OkHttpBuilder", "-call- get res -  req: " + request.hashCode() + " conn: " + connection + " route: " + route + " addr: " + address);
                    } catch (Throwable ignored) {
                    }

                    Response response = chain.proceed(request);

                    // Adds the server IP text as a header; if the address is unresolved or
                    // building fails, the original response is returned.
                    try {
                        if (address != null) {
                            Response.Builder builder = response.newBuilder();
                            builder.addHeader("x-snssdk.remoteaddr", address.getAddress().getHostAddress());
                            response = builder.build();
                        }
                    } catch (Throwable ignored) {
                    }

                    return response;
                }
            });


            client.setDns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    if (!NetworkParams.useCustomDns()) return Dns.SYSTEM.lookup(hostname);
                    List<InetAddress> addresses = null;
                    try {
                        final NetworkParams.DnsResolver dnsResolver = NetworkParams.getDnsResolver();
                        if (dnsResolver != null) {
                            addresses = dnsResolver.lookup(hostname);
                        }
                    } catch (Exception ignored) {
                    }
                    // A missing resolver, an exception, null or an empty list all fall back to the
                    // system lookup, whose UnknownHostException propagates.
                    if (addresses == null || addresses.isEmpty()) {
                        addresses = Dns.SYSTEM.lookup(hostname);
                    }
                    return addresses;
                }
            });

            final CookieHandler cookieHandler = CookieHandler.getDefault();
            // Only the app's own cookie handler is attached; any other default, or none, leaves
            // the client without one.
            if (cookieHandler instanceof com.bytedance.frameworks.baselib.network.http.cookie.AppCookieHandler) {
                client.setCookieHandler(cookieHandler);
            }

        }
        return client;
    }

}
