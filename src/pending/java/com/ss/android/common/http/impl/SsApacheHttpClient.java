package com.ss.android.common.http.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.parser.StreamParser;
import com.bytedance.frameworks.baselib.network.http.util.DownloadStatus;
import com.bytedance.frameworks.baselib.network.http.util.ProgressListener;
import com.ss.android.common.http.HttpRequestInfo;
import com.ss.android.common.http.IHttpClient;
import com.ss.android.common.http.IRequestHolder;
import com.ss.android.common.http.RequestContext;
import com.ss.android.common.http.impl.apache.ApiHttpClient;
import com.ss.android.common.http.impl.apache.MessageHttpClient;
import com.ss.android.common.http.impl.apache.MyDefaultHttpClient;
import com.ss.android.common.http.impl.apache.SSSSLSocketFactory;
import com.ss.android.common.http.multipart.MultiPart;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.RequestTicketUtil;
import com.ss.android.common.util.Singleton;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.http.legacy.LegacyHeader;
import com.ss.android.http.legacy.message.HeaderCollector;
import com.ss.android.http.legacy.message.NameValue;
import com.ss.android.http.legacy.message.SimpleHeader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SsApacheHttpClient implements IHttpClient {

    public final static String TAG = "SsApacheHttpClient";
    /**
     * create() builds the SsApacheHttpClient that the Singleton helper returns from get(); the
     * class holds no instance state, so all instances behave alike.
     */
    private static Singleton<SsApacheHttpClient> sInstance = new Singleton<SsApacheHttpClient>() {
        @Override
        protected SsApacheHttpClient create() {
            return new SsApacheHttpClient();
        }
    };

    public static SsApacheHttpClient inst() {
        return sInstance.get();
    }

    /**
     * Adds a Host header only when host[0] is a non-empty string; a null request, a null or empty
     * array, or an empty first slot leaves the request unchanged. getHttpGet and getHttpPost call
     * it with the slot that NetworkUtils.tryDnsMapping may fill.
     */
    private static void tryAddHostHeader(HttpRequest request, String[] host) {
        if (null != request && host != null && host.length > 0 && !StringUtils.isEmpty(host[0])) {
            request.addHeader("Host", host[0]);
        }
    }

    /**
     * Copies the remote address into requestInfo only when the context holds a String under the
     * "x-snssdk.remoteaddr" attribute; an absent or non-string value leaves remoteIp as it was.
     */
    private static void getRequestInfo(HttpContext localContext, HttpRequestInfo requestInfo) {
        if (localContext != null && requestInfo != null) {
            Object ip = localContext.getAttribute("x-snssdk.remoteaddr");
            if (ip instanceof String)
                requestInfo.remoteIp = (String) ip;
        }
    }

    /**
     * Same context lookup as getRequestInfo, but it writes into slot 0 of the caller's array.
     * downloadToFile calls it from its finally block, so the caller gets the address even when the
     * download throws.
     */
    private static void getRemoteIp(String[] ipInfo, HttpContext localContext) {
        if (ipInfo != null && ipInfo.length != 0 && localContext != null) {
            Object ip = localContext.getAttribute("x-snssdk.remoteaddr");
            if (ip instanceof String) {
                ipInfo[0] = (String) ip;
            }
        }
    }

    /**
     * Fetches url with its own DefaultHttpClient, which is never the pooled API client, and
     * returns the bytes read by StreamParser.readBytes. A non-200 status or a missing entity
     * returns null instead of throwing, while transport errors propagate. The RequestProcessor
     * handed to the reader exposes the request URI and lets the reader abort the GET.
     */
    @Override
    public byte[] downloadToBytes(final int source, final String url) throws Exception {
        // 15000 ms read and connect timeouts with an 8192-byte socket buffer, the same values the
        // API clients use; unlike those clients this one follows redirects.
        HttpParams httpParams = new BasicHttpParams();
        // Set timeout
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        try {
            final HttpGet request = new HttpGet(url);
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    return StreamParser.readBytes(source, entity.getContent(), entity.getContentLength(),
                            new com.bytedance.frameworks.baselib.network.http.RequestProcessor() {
                                @Override
                                public URI getURI() {
                                    if (request != null)
                                        return request.getURI();
                                    else
                                        return null;
                                }

                                @Override
                                public void abort() {
                                    if (request != null)
                                        request.abort();
                                }
                            });
                }
            }
        } finally {
            //close connection
            try {
                // The client belongs to this call only, so its connection manager is shut down on
                // every path; errors during shutdown are swallowed so that they cannot replace the
                // result or the exception from the request.
                ClientConnectionManager mgr = httpClient.getConnectionManager();

                if (mgr != null) {
                    mgr.shutdown();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Streams url into a file through StreamParser.saveToFile and returns its result; unlike
     * downloadToBytes, a non-200 status throws HttpResponseException. contentLen[0] and ipInfo[0]
     * are output slots: the first gets the Content-Length when it fits in an int, the second gets
     * the remote address.
     */
    @Override
    public boolean downloadToFile(final int source, final String url, final String id, String url_md5, final String tempPath,
                                  final ProgressListener<String> progressListener, String downloadtype, DownloadStatus status, List<NameValue> extraHeaders, String[] ipInfo, int[] contentLen) throws Exception {
        HttpParams httpParams = new BasicHttpParams();
        // Set timeout
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);

        HttpContext localContext = new BasicHttpContext();
        final DefaultHttpClient httpClient = new MyDefaultHttpClient(httpParams);
        NetworkUtils.setUserAgent(httpParams);

        try {
            final HttpGet request = new HttpGet(url);

            // Extra headers are appended as given, with no check for empty names, before the
            // request runs.
            if (extraHeaders != null) {
                for (NameValue header : extraHeaders) {
                    request.addHeader(header.getName(), header.getValue());
                }
            }

            // Cancellation is checked only once the response headers have arrived; a canceled
            // status returns false before any body byte is read, and the connection is then closed
            // in finally.
            HttpResponse response = httpClient.execute(request, localContext);
            if (status != null) {
                if (status.isCanceled()) {
                    return false;
                }
            }

            int sc = response.getStatusLine().getStatusCode();
            if (sc != HttpStatus.SC_OK) {
                String reason = response.getStatusLine().getReasonPhrase();
                throw new HttpResponseException(sc, reason);
            }

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Content-Length is -1 when unknown, and that fits in an int, so contentLen[0]
                // becomes -1. A declared length above Integer.MAX_VALUE, such as 5000000000,
                // leaves the slot at 0.
                long max = entity.getContentLength();
                if (contentLen != null && contentLen.length > 0) {
                    contentLen[0] = 0;
                    if (max <= Integer.MAX_VALUE) {
                        contentLen[0] = (int) max;
                    }
                }

                if (entity == null) {
                    throw new IllegalArgumentException("HTTP entity may not be null");
                }
                InputStream instream = entity.getContent();
                Header encoding = entity.getContentEncoding();
                // Only a Content-Encoding of exactly gzip, ignoring case, wraps the stream in a
                // GZIPInputStream. The length then passed to saveToFile is still the entity's
                // declared, compressed length.
                if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                    instream = new GZIPInputStream(instream);
                    if (Logger.debug()) Logger.v(TAG, "get gzip response for file download");
                }

                return StreamParser.saveToFile(instream, entity.getContentLength(),
                        new com.bytedance.frameworks.baselib.network.http.RequestProcessor() {
                            @Override
                            public URI getURI() {
                                if (request != null)
                                    return request.getURI();
                                else
                                    return null;
                            }

                            @Override
                            public void abort() {
                                if (request != null)
                                    request.abort();
                            }
                        }, source, id, url_md5, tempPath, progressListener, downloadtype, status);
            }
        } finally {
            // Runs even when the request throws or the status is not 200, so ipInfo is filled
            // whenever the context received the address attribute.
            getRemoteIp(ipInfo, localContext);
            //close connection
            try {
                ClientConnectionManager mgr = httpClient.getConnectionManager();

                if (mgr != null) {
                    mgr.shutdown();
                }
            } catch (Exception e) {
            }
        }

        // Reached only when the 200 response had no entity.
        return false;
    }

    /**
     * GETs url and returns the body as a string, or null when the 200 response has no entity. The
     * same flow is repeated in doPostInternal and executeRequestForGetPost, apart from the header
     * collection done here.
     */
    @Override
    public String doGet(int source, String url, List<LegacyHeader> extraHeaders, boolean editCommonParam, HeaderCollector responseHeadersInfo, boolean needSp, RequestContext reqContext) throws Exception {
        String resultString = null;
        // The arguments are positional: editCommonParam becomes sp and needSp becomes needCookie.
        // So editCommonParam decides whether the shared pooled client may be returned, which is
        // why the finally block keys its shutdown on editCommonParam.
        final DefaultHttpClient httpClient = buildApiHttpClient(editCommonParam, needSp, false);
        // Start time is taken before the request is built, so the reported durations also cover
        // header setup and, on success, reading the body.
        long st = System.currentTimeMillis();
        HttpContext localContext = new BasicHttpContext();
        HttpRequestInfo requestInfo = new HttpRequestInfo();
        requestInfo.reqContext = reqContext;
        try {
            String logId = null;
            try {
                // getHttpGet returns null for an empty url. The first later use of the request
                // outside the ticket block then throws NullPointerException, which the catch below
                // reports and rethrows.
                final HttpGet request = getHttpGet(url);
                String reqTicket = null;
                // Ticket generation and its header are best effort: any Throwable is swallowed,
                // reqTicket stays null, and null is what checkReqTicket later receives.
                try {
                    reqTicket = RequestTicketUtil.tryGenReqTicket(url);
                    if (!StringUtils.isEmpty(reqTicket))
                        request.addHeader("X-SS-REQ-TICKET", reqTicket);
                } catch (Throwable e) {
                }
                NetworkUtils.setUserAgent(request.getParams());
                // GETs follow redirects, while doPostInternal turns them off for POSTs.
                HttpClientParams.setRedirecting(request.getParams(), true);
                // entity2String looks for a gzip Content-Encoding on the reply and tells
                // StreamParser.readResponse to inflate it.
                request.addHeader("Accept-Encoding", "gzip");

                // Caller headers with a null or empty name are dropped; a null value is still
                // added.
                if (extraHeaders != null) {
                    for (LegacyHeader h : extraHeaders) {
                        String name = h.getName();
                        String value = h.getValue();
                        if (name != null && name.length() > 0) {
                            request.addHeader(name, value);
                        }
                    }
                }

                HttpResponse response = httpClient.execute(request, localContext);
                // The log id is kept for both the success sample and the error report. It stays
                // null when the header is absent or when the failure happens before a response
                // arrives.
                if (null != response.getFirstHeader("X-TT-LOGID")) {
                    logId = response.getFirstHeader("X-TT-LOGID").getValue();
                }

                // When a command listener is registered with a non-empty header key, every value
                // of that header, in response order, is passed to onCommandReceived. This happens
                // before the status check, so error responses deliver commands too.
                if (NetworkUtils.getCommandListener() != null) {
                    String key = NetworkUtils.getCommandListener().getHeaderKey();
                    if (!StringUtils.isEmpty(key)) {
                        Header[] headers = response.getHeaders(key);
                        if (headers != null && headers.length > 0) {
                            List<String> headerList = new ArrayList<String>();
                            for (Header header : headers) {
                                headerList.add(header.getValue());
                            }
                            NetworkUtils.getCommandListener().onCommandReceived(headerList);
                        }
                    }
                }

                // Only ETag, Last-Modified and Cache-Control, matched without regard to case, are
                // copied into responseHeadersInfo, keeping the server's spelling of the name. Like
                // the command headers, they are collected even for non-200 replies.
                if (null != responseHeadersInfo) {
                    HeaderIterator iterator = response.headerIterator();
                    while (iterator.hasNext()) {
                        Header header = iterator.nextHeader();
                        if (null != header) {
                            boolean needColloct = false;
                            String headerName = header.getName();
                            if ("ETag".equalsIgnoreCase(headerName)) {
                                needColloct = true;
                            } else if ("Last-Modified".equalsIgnoreCase(headerName)) {
                                needColloct = true;
                            } else if ("Cache-Control".equalsIgnoreCase(headerName)) {
                                needColloct = true;
                            }
                            if (needColloct) {
                                responseHeadersInfo.addHeader(new SimpleHeader(header.getName(), header.getValue()));
                            }
                        }
                    }
                }

                int sc = response.getStatusLine().getStatusCode();
                // Status and remote address reach reqContext before the status check, so callers
                // see them for error replies as well.
                getRequestInfo(localContext, requestInfo);
                if (null != reqContext) {
                    reqContext.status = sc;
                    reqContext.remoteIp = requestInfo.remoteIp;
                }
                // The server's echo of the ticket, or null, is checked against the ticket that was
                // sent and recorded on requestInfo; any failure here is ignored.
                try {
                    Header rthDiff = response.getFirstHeader("X-SS-REQ-TICKET");
                    String rthStr = rthDiff != null ? rthDiff.getValue() : null;
                    RequestTicketUtil.checkReqTicket(url, reqTicket, rthStr, requestInfo);
                } catch (Throwable e) {
                }
                // Every status other than 200, including 204 and 304, is thrown as
                // HttpResponseException with the reason phrase, and the catch below reports it as
                // an error.
                if (sc != HttpStatus.SC_OK) {
                    String reason = response.getStatusLine().getReasonPhrase();
                    throw new HttpResponseException(sc, reason);
                }

                // With no entity, resultString stays null and no success sample is recorded.
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // When need_header is set, all response headers are stored as JSON under
                    // upper-cased names, before the body is read.
                    if (null != reqContext && reqContext.need_header) {
                        reqContext.headers = tryGetHeaderJsonObj(response);
                    }
                    resultString = entity2String(url, response, requestInfo, source, entity, new com.bytedance.frameworks.baselib.network.http.RequestProcessor() {
                        @Override
                        public URI getURI() {
                            if (request != null)
                                return request.getURI();
                            else
                                return null;
                        }

                        @Override
                        public void abort() {
                            if (request != null)
                                request.abort();
                        }
                    });

                    // The elapsed time in milliseconds runs from st; for example, st = 1000 and a
                    // finish at 1350 report 350.
                    long inc = System.currentTimeMillis() - st;
                    NetworkUtils.monitorApiSample(inc, st, url, logId, requestInfo);
                }
            } catch (Exception ex) {
                // requestInfo.remoteIp is copied again here so the context gets whatever address
                // is known when the failure happened before the status step.
                if (null != reqContext) {
                    reqContext.remoteIp = requestInfo.remoteIp;
                }
                Exception exception = ex;
                // Apache's NoHttpResponseException and ClientProtocolException are rewrapped into
                // the library types of the same names, keeping the message, and for the protocol
                // case also the cause. Every other exception, HttpResponseException included, is
                // rethrown unchanged after it is reported.
                if (ex instanceof NoHttpResponseException) {
                    exception = new com.bytedance.frameworks.baselib.network.http.exception.NoHttpResponseException(ex.getMessage());
                } else if (ex instanceof ClientProtocolException) {
                    exception = new com.bytedance.frameworks.baselib.network.http.exception.ClientProtocolException(ex.getMessage(), ex.getCause());
                }
                long inc = System.currentTimeMillis() - st;
                NetworkUtils.monitorApiError(inc, st, url, logId, requestInfo, exception);
                throw exception;
            }
        } finally {
            //close connection
            try {
                // When editCommonParam is true the manager is left open, because
                // buildApiHttpClient may have returned the shared pooled client, whose pool must
                // outlive this call.
                if (!editCommonParam) {
                    ClientConnectionManager mgr = httpClient.getConnectionManager();
                    if (mgr != null) {
                        mgr.shutdown();
                    }
                }
            } catch (Exception e) {
            }
        }

        return resultString;
    }

    /**
     * Returns null for a null or empty url. Otherwise the request targets the URL returned by
     * tryDnsMapping and, if that call filled hostHeaders[0], carries it as the Host header.
     */
    private HttpGet getHttpGet(final String url) {
        HttpGet methodGet = null;
        if (!StringUtils.isEmpty(url)) {
            String[] hostHeaders = new String[1];
            String newUrl = NetworkUtils.tryDnsMapping(url, hostHeaders);
            methodGet = new HttpGet(newUrl);
            if (Logger.debug()) Logger.v(TAG, "GET " + hostHeaders[0] + " " + newUrl);
            tryAddHostHeader(methodGet, hostHeaders);
        }
        return methodGet;
    }

    /**
     * Same construction as getHttpGet, without the debug log.
     */
    private HttpPost getHttpPost(final String url) {
        HttpPost methodPost = null;
        if (!StringUtils.isEmpty(url)) {
            String[] hostHeaders = new String[1];
            String newUrl = NetworkUtils.tryDnsMapping(url, hostHeaders);
            methodPost = new HttpPost(newUrl);
            tryAddHostHeader(methodPost, hostHeaders);
        }
        return methodPost;
    }

    /**
     * Posts the parameters as a UTF-8 url-encoded form and returns the body string. An empty url
     * returns null without touching the network, and parameters must not be null. Empty values are
     * kept here, unlike in executeRequestForGetPost.
     */
    @Override
    public String doPost(int source, String url, List<NameValue> parameters, boolean needSp, IRequestHolder[] holderOut, RequestContext reqContext) throws Exception {
        HttpPost methodPost = getHttpPost(url);
        if (null == methodPost) {
            return null;
        }
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        for (NameValue pair : parameters) {
            formParams.add(new BasicNameValuePair(pair.getName(), pair.getValue()));
        }

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
        methodPost.setEntity(entity);
        // The retry wrapper repeats the request once with a rebuilt SSL setup if peer verification
        // fails.
        return doPostRequestWithPersistentConn(source, url, methodPost, needSp, holderOut, reqContext);
    }

    /**
     * Sends a multipart POST built from plain parameters followed by the parts of multiPart, then
     * any extra headers. Both parameters and multiPart must be non-null.
     */
    @Override
    public String doPostEntity(int source, String url, List<NameValue> parameters, MultiPart multiPart, IRequestHolder[] holderOut, LegacyHeader... headers) throws Exception {
        HttpPost methodPost = getHttpPost(url);
        if (null == methodPost) {
            return null;
        }

        MultipartEntity mpEntity = new MultipartEntity();
        for (NameValue pair : parameters) {
            mpEntity.addPart(pair.getName(), new StringBody(pair.getValue()));
        }

        Set<MultiPart.Ipart> partSet = multiPart.getmMultiPartSet();
        // Each part's subtype chooses its body: StringPart gives a StringBody, DataPart a
        // ByteArrayBody with its file name, and FilePart a FileBody; a part of any other subtype
        // is not sent. The casts assume getValue matches the subtype, and a mismatch throws
        // ClassCastException before any network activity.
        for (MultiPart.Ipart part : partSet) {
            if (part instanceof MultiPart.StringPart) {
                mpEntity.addPart(part.getName(), new StringBody((String) part.getValue()));
            } else if (part instanceof MultiPart.DataPart) {
                MultiPart.DataPart dataPart = (MultiPart.DataPart) part;
                mpEntity.addPart(dataPart.getName(), new ByteArrayBody((byte[]) dataPart.getValue(), dataPart.getFileName()));
            } else if (part instanceof MultiPart.FilePart) {
                mpEntity.addPart(part.getName(), new FileBody((File) part.getValue()));
            }
        }

        // headers is varargs; names that are null or empty are skipped, and the rest are appended
        // after the Host header that getHttpPost may have added.
        if (null != headers) {
            for (LegacyHeader header : headers) {
                String name = header.getName();
                String value = header.getValue();
                if (!TextUtils.isEmpty(name))
                    methodPost.addHeader(name, value);
            }
        }

        methodPost.setEntity(mpEntity);
        // needSp false means buildApiHttpClient never returns the pooled client for multipart
        // posts, and doPostInternal then shuts that client's manager down afterwards.
        return doPostRequestWithPersistentConn(source, url, methodPost, false, holderOut, null);
    }

    /**
     * Posts data as given. compressMethod only sets the Content-Encoding label, and no compression
     * happens here. setHeader replaces any header of the same name, and an empty mime leaves
     * Content-Type to the entity.
     */
    @Override
    public String doPostWithEncoding(int source, String url, byte[] data, String compressMethod, String mime) throws Exception {
        HttpPost methodPost = getHttpPost(url);
        if (null == methodPost) {
            return null;
        }

        if (null != compressMethod) {
            methodPost.setHeader("Content-Encoding", compressMethod);
        }

        if (null != mime && mime.length() > 0) {
            methodPost.setHeader("Content-Type", mime);
        }

        ByteArrayEntity byteArrayEntity = new ByteArrayEntity(data);
        methodPost.setEntity(byteArrayEntity);
        return doPostRequestWithPersistentConn(source, url, methodPost, false, null, null);
    }

    /**
     * Runs doPostInternal once, and again with forceRebuildSsl true if that throws
     * SSLPeerUnverifiedException; any other failure propagates. The same HttpPost object is used
     * for the second attempt, so headers added during the first attempt stay on it, and
     * holderOut[0] is replaced with a holder for it.
     */
    private static String doPostRequestWithPersistentConn(final int source, final String url, final HttpPost request, boolean needSp, IRequestHolder[] holderOut, RequestContext reqCtx) throws Exception {
        String resultString = null;

        try {
            resultString = doPostInternal(source, url, request, needSp, false, holderOut, reqCtx);
        } catch (SSLPeerUnverifiedException e) {
            //force rebuild SSL
            resultString = doPostInternal(source, url, request, needSp, true, holderOut, reqCtx);
        }
        return resultString;
    }

    /**
     * Executes a prepared POST with redirects disabled and returns the body string, following the
     * same response steps as doGet. The client always comes from buildApiHttpClient with
     * needCookie true, with needSp used as sp.
     */
    private static String doPostInternal(final int source, final String url, final HttpPost request, boolean needSp, boolean forceRebuildSsl, IRequestHolder[] holderOut, RequestContext reqContext) throws Exception {
        String resultString = null;
        long st = System.currentTimeMillis();
        DefaultHttpClient httpClient = buildApiHttpClient(needSp, forceRebuildSsl);
        HttpContext localContext = new BasicHttpContext();
        HttpRequestInfo requestInfo = new HttpRequestInfo();
        requestInfo.reqContext = reqContext;
        String logId = null;
        try {
            String reqTicket = null;
            try {
                reqTicket = RequestTicketUtil.tryGenReqTicket(url);
                if (!StringUtils.isEmpty(reqTicket))
                    request.addHeader("X-SS-REQ-TICKET", reqTicket);
            } catch (Throwable e) {
            }
            try {
                // The holder is published before execute so another thread can abort the POST
                // while it is in flight.
                if (holderOut != null && holderOut.length > 0)
                    holderOut[0] = new RequestHolder(request);
                NetworkUtils.setUserAgent(request.getParams());
                HttpClientParams.setRedirecting(request.getParams(), false);
                request.addHeader("Accept-Encoding", "gzip");
                HttpResponse response = httpClient.execute(request, localContext);
                if (null != response.getFirstHeader("X-TT-LOGID")) {
                    logId = response.getFirstHeader("X-TT-LOGID").getValue();
                }
                // An abort that lands while execute still returns normally is turned into
                // InterruptedException, which the catch below reports and rethrows.
                if (request.isAborted()) {
                    throw new InterruptedException();
                }
                if (NetworkUtils.getCommandListener() != null) {
                    String key = NetworkUtils.getCommandListener().getHeaderKey();
                    if (!StringUtils.isEmpty(key)) {
                        Header[] headers = response.getHeaders(key);
                        if (headers != null && headers.length > 0) {
                            List<String> headerList = new ArrayList<String>();
                            for (Header header : headers) {
                                headerList.add(header.getValue());
                            }
                            NetworkUtils.getCommandListener().onCommandReceived(headerList);
                        }
                    }
                }

                // From here the steps match doGet: the context gets the status and address, the
                // ticket is checked, non-200 throws, and the body is decoded with an abort
                // callback.
                int sc = response.getStatusLine().getStatusCode();
                getRequestInfo(localContext, requestInfo);
                if (null != reqContext) {
                    reqContext.status = sc;
                    reqContext.remoteIp = requestInfo.remoteIp;
                }
                try {
                    Header rthDiff = response.getFirstHeader("X-SS-REQ-TICKET");
                    String rthStr = rthDiff != null ? rthDiff.getValue() : null;
                    RequestTicketUtil.checkReqTicket(url, reqTicket, rthStr, requestInfo);
                } catch (Throwable e) {
                }
                if (sc != HttpStatus.SC_OK) {
                    String reason = response.getStatusLine().getReasonPhrase();
                    Logger.d(TAG, "post error: " + sc + " " + url);
                    throw new HttpResponseException(sc, reason);
                }

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    if (null != reqContext && reqContext.need_header) {
                        reqContext.headers = tryGetHeaderJsonObj(response);
                    }
                    resultString = entity2String(url, response, requestInfo, source, entity, new com.bytedance.frameworks.baselib.network.http.RequestProcessor() {
                        @Override
                        public URI getURI() {
                            if (request != null)
                                return request.getURI();
                            else
                                return null;
                        }

                        @Override
                        public void abort() {
                            if (request != null)
                                request.abort();
                        }
                    });
                    long inc = System.currentTimeMillis() - st;
                    NetworkUtils.monitorApiSample(inc, st, url, logId, requestInfo);
                }
            } catch (Exception ex) {
                if (null != reqContext) {
                    reqContext.remoteIp = requestInfo.remoteIp;
                }
                Exception exception = ex;
                if (ex instanceof NoHttpResponseException) {
                    exception = new com.bytedance.frameworks.baselib.network.http.exception.NoHttpResponseException(ex.getMessage());
                } else if (ex instanceof ClientProtocolException) {
                    exception = new com.bytedance.frameworks.baselib.network.http.exception.ClientProtocolException(ex.getMessage(), ex.getCause());
                }
                long inc = System.currentTimeMillis() - st;
                NetworkUtils.monitorApiError(inc, st, url, logId, requestInfo, exception);
                throw exception;
            }
        } finally {
            //close connection
            try {
                // && binds tighter than ||, so the manager is shut down whenever needSp is false.
                // When needSp is true, it is shut down only if the client is not the shared
                // mApiClient and the app is not in the message process; for example, needSp true
                // in the main process returns the pooled client, which stays open.
                if (!needSp || httpClient != mApiClient && !ToolUtils.isMessageProcess(NetworkUtils.getAppContext())) {
                    ClientConnectionManager mgr = httpClient.getConnectionManager();
                    if (mgr != null) {
                        mgr.shutdown();
                    }
                }
            } catch (Exception e) {
            }
        }

        return resultString;
    }

    /**
     * Sends a POST when parameters is non-null, even an empty list, and a GET otherwise, then
     * returns the body string encoded back into bytes. Unlike the other calls, it copies every
     * response header into responseHeaderOut. Passing sp true with needCookie true means the main
     * process uses the shared pooled client.
     */
    @Override
    public byte[] executeRequestForGetPost(String url, List<NameValue> parameters, Map<String, String> requestHeader,
                                           Map<String, String> responseHeaderOut, IRequestHolder[] holderOut, RequestContext reqContext) throws Throwable {
        DefaultHttpClient httpClient = buildApiHttpClient(true, false);
        long st = System.currentTimeMillis();
        HttpContext localContext = new BasicHttpContext();
        HttpRequestInfo requestInfo = new HttpRequestInfo();
        requestInfo.reqContext = reqContext;
        String logId = null;
        try {
            HttpRequestBase request = null;
            if (parameters != null) {
                HttpPost methodPost = getHttpPost(url);
                request = methodPost;
                // POSTs here do not follow redirects. If url is empty, getHttpPost returns null
                // and this call throws NullPointerException, which the catch below reports.
                HttpClientParams.setRedirecting(request.getParams(), false);

                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                for (NameValue pair : parameters) {
                    // Parameters with null or empty values are left out of the form; for example,
                    // a=1 and b="" send only a=1.
                    if (!StringUtils.isEmpty(pair.getValue())) {
                        formParams.add(new BasicNameValuePair(pair.getName(), pair.getValue()));
                    }
                }

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
                methodPost.setEntity(entity);
            } else {
                HttpGet methodGet = getHttpGet(url);
                request = methodGet;
                HttpClientParams.setRedirecting(request.getParams(), true);
            }

            NetworkUtils.setUserAgent(request.getParams());
            request.addHeader("Accept-Encoding", "gzip");

            // Caller headers are appended after Accept-Encoding and any Host header, with no check
            // on their names.
            if (requestHeader != null && !requestHeader.isEmpty()) {
                Set<String> names = requestHeader.keySet();
                for (String name : names) {
                    request.addHeader(name, requestHeader.get(name));
                }
            }
            if (holderOut != null && holderOut.length > 0)
                holderOut[0] = new RequestHolder(request);
            HttpResponse response = httpClient.execute(request, localContext);
            if (null != response.getFirstHeader("X-TT-LOGID")) {
                logId = response.getFirstHeader("X-TT-LOGID").getValue();
            }
            if (request.isAborted()) {
                throw new InterruptedException();
            }
            if (NetworkUtils.getCommandListener() != null) {
                String key = NetworkUtils.getCommandListener().getHeaderKey();
                if (!StringUtils.isEmpty(key)) {
                    Header[] headers = response.getHeaders(key);
                    if (headers != null && headers.length > 0) {
                        List<String> headerList = new ArrayList<String>();
                        for (Header header : headers) {
                            headerList.add(header.getValue());
                        }
                        NetworkUtils.getCommandListener().onCommandReceived(headerList);
                    }
                }
            }

            int sc = response.getStatusLine().getStatusCode();
            getRequestInfo(localContext, requestInfo);
            if (null != reqContext) {
                reqContext.status = sc;
                reqContext.remoteIp = requestInfo.remoteIp;
            }
            try {
                // Every response header is put into the map before the status check, so error
                // replies fill it too; a repeated header name keeps its last value. A null map
                // throws inside this block, and that exception is swallowed.
                Header[] headers = response.getAllHeaders();
                int size = headers.length;
                for (int i = 0; i < size; i++) {
                    responseHeaderOut.put(headers[i].getName(), headers[i].getValue());
                }
            } catch (Exception e) {
            }
            if (sc != HttpStatus.SC_OK) {
                String reason = response.getStatusLine().getReasonPhrase();
                Logger.d(TAG, "post error: " + sc + " " + url);
                throw new HttpResponseException(sc, reason);
            }

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                if (null != reqContext && reqContext.need_header) {
                    reqContext.headers = tryGetHeaderJsonObj(response);
                }
                final HttpRequestBase finalRequest = request;
                // Source -1 is passed through to StreamParser.readResponse, since this method
                // takes no source argument.
                String resultString = entity2String(url, response, requestInfo, -1, entity, new com.bytedance.frameworks.baselib.network.http.RequestProcessor() {
                    @Override
                    public URI getURI() {
                        if (finalRequest != null)
                            return finalRequest.getURI();
                        else
                            return null;
                    }

                    @Override
                    public void abort() {
                        if (finalRequest != null)
                            finalRequest.abort();
                    }
                });
                long inc = System.currentTimeMillis() - st;
                NetworkUtils.monitorApiSample(inc, st, url, logId, requestInfo);
                // The decoded string is encoded again with the platform default charset rather
                // than the response charset, so callers receive the bytes of that encoding.
                return resultString != null ? resultString.getBytes() : null;
            }
        } catch (Exception ex) {
            if (null != reqContext) {
                reqContext.remoteIp = requestInfo.remoteIp;
            }
            Exception exception = ex;
            if (ex instanceof NoHttpResponseException) {
                exception = new com.bytedance.frameworks.baselib.network.http.exception.NoHttpResponseException(ex.getMessage());
            } else if (ex instanceof ClientProtocolException) {
                exception = new com.bytedance.frameworks.baselib.network.http.exception.ClientProtocolException(ex.getMessage(), ex.getCause());
            }
            long inc = System.currentTimeMillis() - st;
            NetworkUtils.monitorApiError(inc, st, url, logId, requestInfo, exception);
            throw exception;
        } finally {
            //close connection
            try {
                // The manager is closed unless the client is the shared mApiClient or the app runs
                // in the message process, where the client comes from MessageHttpClient.
                if (httpClient != mApiClient && !ToolUtils.isMessageProcess(NetworkUtils.getAppContext())) {
                    ClientConnectionManager mgr = httpClient.getConnectionManager();
                    if (mgr != null) {
                        mgr.shutdown();
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reached only when the 200 response had no entity.
        return null;
    }

    /**
     * Reads the whole entity into memory through StreamParser.readResponse and decodes it as a
     * string in the response charset, defaulting to UTF-8. Returns null for a declared length over
     * Integer.MAX_VALUE, a null buffer, or a reported length that is zero or larger than the
     * buffer. On any read failure the request is aborted through reqProcessor and the exception is
     * rethrown, and in every case the stream is closed.
     */
    private static String entity2String(final String url, HttpResponse response, HttpRequestInfo requestInfo,
                                        final int source, final HttpEntity entity, com.bytedance.frameworks.baselib.network.http.RequestProcessor reqProcessor) throws IOException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.getContent();

        boolean gzip = false;
        Header header = entity.getContentEncoding();
        if (header != null && "gzip".equalsIgnoreCase(header.getValue())) {
            gzip = true;
        } else {
            if (Logger.debug()) Logger.v(TAG, "get non-gzip response");
        }

        header = entity.getContentType();
        // needDecode decides from the content type whether the bytes also go through
        // StreamParser.decode; a missing Content-Type is passed as an empty string.
        boolean sp = StreamParser.needDecode(header != null ? header.getValue() : "");

        try {
            // An unknown length of -1 passes this check, so only a declared size above 2^31-1
            // stops the read.
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                //too long
                Logger.w(TAG, "HTTP entity too large to be buffered in memory");
                return null;
            }

            String charset = EntityUtils.getContentCharSet(entity);
            if (charset == null) {
                charset = "UTF-8";
            }

            // A one-slot output array through which readResponse reports how many bytes of r are
            // valid. For example, a 8192-byte buffer with a count of 300 decodes and converts only
            // the first 300 bytes.
            int[] need_chk_len = new int[]{0};
            byte[] r = StreamParser.readResponse(gzip, source, instream, need_chk_len, reqProcessor);
            // A valid count of 0 returns null rather than an empty string.
            if (r != null && need_chk_len[0] > 0 && need_chk_len[0] <= r.length) {
                if (sp) {
                    StreamParser.decode(r, need_chk_len[0]);
                }
                return new String(r, 0, need_chk_len[0], charset);
            }
            return null;
        } catch (Exception ex) {
            // The request is aborted before the exception is rethrown; a failure inside abort is
            // ignored so the original exception is the one that surfaces.
            if (null != reqProcessor) {
                try {
                    reqProcessor.abort();
                } catch (Throwable e) {
                }
            }
            throw ex;
        } finally {
            StreamParser.closeQuietly(instream);
        }
    }

    /**
     * Handed out through holderOut so a caller can abort a request in flight from another thread;
     * with a null request, abort does nothing.
     */
    public static class RequestHolder implements IRequestHolder {
        HttpRequestBase mHttpRequest;

        public RequestHolder(HttpRequestBase request) {
            mHttpRequest = request;
        }

        @Override
        public void abort() {
            if (mHttpRequest != null) {
                mHttpRequest.abort();
            }
        }
    }

    //client for api
    private static DefaultHttpClient mApiClient = null;
    /**
     * Created and replaced together with mApiClient inside the NetworkUtils.class lock, and it
     * watches the connection manager of whichever pooled client is current.
     */
    private static IdleConnectionMonitorThread mMonitorThread = null;

    /**
     * Shorthand for needCookie true with no forced SSL rebuild.
     */
    private static DefaultHttpClient buildApiHttpClient(boolean sp) {
        return buildApiHttpClient(sp, true, false);
    }

    /**
     * Shorthand for needCookie true; the doPostInternal and executeRequestForGetPost paths use
     * this form.
     */
    private static DefaultHttpClient buildApiHttpClient(boolean sp, boolean forceRebuildSsl) {
        return buildApiHttpClient(sp, true, forceRebuildSsl);
    }

    /**
     * Chooses the client for an API call. In the message process, a non-null MessageHttpClient
     * instance wins. Otherwise, a new MyDefaultHttpClient is returned unless needCookie is true
     * and the process is the main one; in that case sp selects between the shared pooled client
     * and a new ApiHttpClient carrying the cookie manager.
     */
    private static DefaultHttpClient buildApiHttpClient(boolean sp, boolean needCookie, boolean forceRebuildSsl) {
        HttpParams httpParams = new BasicHttpParams();
        // Set timeout
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        Context ctx = NetworkUtils.getAppContext();
        if (ToolUtils.isMessageProcess(ctx)) {
            DefaultHttpClient messageHttpClient = MessageHttpClient.getInstance(ctx, httpParams);
            if (messageHttpClient != null) {
                return messageHttpClient;
            }
        }

        boolean isMainProcess = ctx != null && ToolUtils.isMainProcess(ctx);
        // This simplifies to !needCookie || !isMainProcess. For example, needCookie true with a
        // null context treats the process as non-main and returns a new MyDefaultHttpClient.
        boolean usePersistent = (needCookie && !isMainProcess) || !needCookie;

        if (usePersistent) {
            return new MyDefaultHttpClient(httpParams);
        } else {
            CookieManager cookieManager = null;
            // Within this branch needCookie is always true, so the cookie manager from
            // tryNecessaryInit is always fetched.
            if (needCookie) {
                cookieManager = NetworkUtils.tryNecessaryInit();
            }
            if (sp) {
                synchronized (NetworkUtils.class) {
                    // The pool is rebuilt when none exists yet, or when a rebuild is forced and
                    // NetworkUtils has not yet recorded one. The flag is set first, so while it
                    // stays set, further forced requests reuse the current pool.
                    if (mApiClient == null || forceRebuildSsl && !NetworkUtils.getHasRebuildSsl()) {
                        if (forceRebuildSsl) {
                            NetworkUtils.setHasRebuildSsl(true);
                        }

                        // The old monitor is stopped and the old pool is shut down before the
                        // replacement is built, so only one monitor thread and one pool are live
                        // at a time.
                        if (mMonitorThread != null) {
                            mMonitorThread.shutdown();
                            mMonitorThread.interrupt();
                        }
                        if (mApiClient != null) {
                            mApiClient.getConnectionManager().shutdown();
                        }
                        mApiClient = getPooledClient(httpParams, cookieManager, forceRebuildSsl);
                        mMonitorThread = new IdleConnectionMonitorThread(mApiClient.getConnectionManager());
                        mMonitorThread.start();
                    } else {
                        // Reaching this branch means mApiClient was built earlier, which also
                        // started a monitor. Each reuse wakes that monitor and gives it another
                        // full set of cleanup rounds.
                        mMonitorThread.resetTicker();
                    }
                    return mApiClient;
                }
            } else {
                return new ApiHttpClient(httpParams, cookieManager);
            }
        }
    }

    /**
     * Caps each route, meaning each target host and scheme pair, at 4 pooled connections.
     */
    private static final ConnPerRoute DEFAULT_CONN_PER_ROUTE = new ConnPerRoute() {
        @Override
        public int getMaxForRoute(HttpRoute route) {
            return 4;
        }
    };

    /**
     * Builds the pooled ApiHttpClient with a thread-safe connection manager and a keep-alive
     * strategy. On API 14 and later, unless forced, https uses the library's default SSL factory;
     * otherwise it uses SSSSLSocketFactory over an empty key store of the default type, with the
     * browser-compatible hostname verifier. Any error while building that factory falls back to
     * the default.
     */
    private static ApiHttpClient getPooledClient(HttpParams params, CookieManager cookieManager, boolean forceRebuildSsl) {
        SSLSocketFactory sslSocketFactory = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !forceRebuildSsl) {
            sslSocketFactory = SSLSocketFactory.getSocketFactory();
        } else {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore
                        .getDefaultType());
                trustStore.load(null, null);
                sslSocketFactory = new SSSSLSocketFactory(trustStore);
                sslSocketFactory
                        .setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            } catch (Exception e) {
                e.printStackTrace();
                sslSocketFactory = SSLSocketFactory.getSocketFactory();
            }
        }

        SchemeRegistry schemeRegisty = new SchemeRegistry();
        schemeRegisty.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegisty.register(new Scheme("https", sslSocketFactory, 443));

        // Pool limits are 4 connections per route and 20 in total, and a caller waits up to 15000
        // ms for a free pooled connection before the manager gives up.
        ConnManagerParams.setMaxConnectionsPerRoute(params, DEFAULT_CONN_PER_ROUTE);
        ConnManagerParams.setMaxTotalConnections(params, 20);
        ConnManagerParams.setTimeout(params, 15000L);


        // With debug logging on, the subclass is used so that every opened connection is logged.
        ThreadSafeClientConnManager mgr = Logger.debug() ? new MyThreadSafeClientConnManager(params,
                schemeRegisty) : new ThreadSafeClientConnManager(params, schemeRegisty);


        DefaultHttpClient mHttpClient = new ApiHttpClient(mgr, params, cookieManager);
        // Keep-alive is read from the timeout parameter of the Keep-Alive header, in seconds. A
        // value of 0 or less, or above 20, becomes 10, and a non-numeric value is skipped in
        // favour of the next element; with no usable value the default is 10 s. For example,
        // timeout=5 gives 5000 ms and timeout=60 gives 10000 ms.
        mHttpClient
                .setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
                    @Override
                    public long getKeepAliveDuration(HttpResponse response,
                                                     HttpContext context) {
                        HeaderElementIterator iterator = new BasicHeaderElementIterator(
                                response.headerIterator("Keep-Alive"));
                        while (iterator.hasNext()) {
                            HeaderElement element = iterator.nextElement();
                            String param = element.getName();
                            String value = element.getValue();
                            if (value != null && param.equalsIgnoreCase("timeout")) {
                                try {
                                    long timeout = Long.parseLong(value);
                                    if (timeout <= 0 || timeout > 20) {
                                        timeout = 10;
                                    }
                                    return timeout * 1000;
                                } catch (NumberFormatException e) {
                                    // ignore
                                }
                            }
                        }
                        return 10 * 1000;
                    }
                });
        return (ApiHttpClient) mHttpClient;
    }

    /**
     * Copies every header of an HttpResponse into the JSON object under its upper-cased name, so a
     * repeated header keeps its last value. Any other type of object leaves the JSON untouched,
     * and an exception stops the copy silently, leaving the headers added so far.
     */
    public static void tryGetHeaders(JSONObject headerJsonObj, Object o) {
        if (o instanceof HttpResponse) {
            try {
                HttpResponse response = (HttpResponse) o;
                HeaderIterator iterator = response.headerIterator();
                while (iterator.hasNext()) {
                    Header header = iterator.nextHeader();
                    headerJsonObj.put(header.getName().toUpperCase(), header.getValue());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Always returns a JSON object, which is empty when the response has no headers or the copy
     * failed at once.
     */
    public static JSONObject tryGetHeaderJsonObj(HttpResponse response) {
        JSONObject headerJsonObj = new JSONObject();
        tryGetHeaders(headerJsonObj, response);
        return headerJsonObj;
    }

    /**
     * Every 5 s it closes expired connections and those idle for more than 30 s. After
     * TICKER_COUNT rounds without a reset it waits indefinitely until resetTicker or shutdown
     * wakes it. An interrupt ends the thread.
     */
    public static class IdleConnectionMonitorThread extends Thread {

        /**
         * Six 5-second rounds, so about 30 s of cleanup after the last reuse of the pool before
         * the thread goes idle.
         */
        static final int TICKER_COUNT = 6;
        private final ClientConnectionManager connMgr;
        /**
         * volatile so that the loop sees a shutdown flag set from another thread even though
         * shutdown() writes it outside the lock.
         */
        private volatile boolean shutdown;
        private int ticker = TICKER_COUNT;

        public IdleConnectionMonitorThread(ClientConnectionManager connMgr) {
            super("IdleConnectionMonitor");
            this.connMgr = connMgr;
        }

        @Override
        public void run() {
            try {
                while (!shutdown) {
                    synchronized (this) {
                        // A notifyAll from resetTicker or shutdown can end this wait early;
                        // cleanup still runs once more, which is why cleanup errors, including
                        // those from a manager already shut down, are swallowed.
                        wait(5000);
                        // Close expired connections
                        try {
                            connMgr.closeExpiredConnections();
                            // Optionally, close connections
                            // that have been idle longer than 30 sec
                            connMgr.closeIdleConnections(30, TimeUnit.SECONDS);
                        } catch (Throwable t) {
                        }
                        // Once the count reaches 0 the thread waits with no timeout, releasing the
                        // lock. A reset restores the count, while a wake from shutdown ends the
                        // loop at its next check.
                        ticker--;
                        if (ticker <= 0) {
                            wait();
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // terminate
            }
        }

        /**
         * Called whenever the pooled client is reused; it restores the full count and wakes the
         * thread if it is idle.
         */
        public void resetTicker() {
            synchronized (this) {
                ticker = TICKER_COUNT;
                notifyAll();
            }
        }

        /**
         * The flag is written before notifyAll, so the woken thread sees it when the loop
         * condition is next checked.
         */
        public void shutdown() {
            shutdown = true;
            synchronized (this) {
                notifyAll();
            }
        }

    }

    /* Logs every opened connection in debug builds. */
    static class MyThreadSafeClientConnManager extends ThreadSafeClientConnManager {
        public MyThreadSafeClientConnManager(HttpParams params, SchemeRegistry schreg) {
            super(params, schreg);
        }

        /**
         * Logger.debug() is checked again here, so the operator is wrapped only if debug logging
         * is still on when the operator is created.
         */
        @Override
        protected ClientConnectionOperator createConnectionOperator(SchemeRegistry sr) {
            ClientConnectionOperator cco = super.createConnectionOperator(sr);
            if (Logger.debug() && cco != null) {
                ClientConnectionOperator p = new ClientConnectionOperatorProxy(cco);
                return p;
            }
            return cco;
        }
    }

    /**
     * Passes every call to the wrapped operator unchanged. openConnection logs the target only
     * after the open succeeds, so failed opens propagate without a log line, and errors while
     * logging are ignored.
     */
    static class ClientConnectionOperatorProxy implements ClientConnectionOperator {
        private final ClientConnectionOperator operator;

        public ClientConnectionOperatorProxy(ClientConnectionOperator op) {
            this.operator = op;
        }

        @Override
        public OperatedClientConnection createConnection() {
            return operator.createConnection();
        }

        @Override
        public void openConnection(OperatedClientConnection conn, HttpHost target, InetAddress local, HttpContext context, HttpParams params) throws IOException {
            operator.openConnection(conn, target, local, context, params);
            String site = null;
            try {
                site = target.toURI();
                Logger.d(TAG, "openConnection: " + site);
            } catch (Exception e) {
            }
        }

        @Override
        public void updateSecureConnection(OperatedClientConnection conn, HttpHost target, HttpContext context, HttpParams params) throws IOException {
            operator.updateSecureConnection(conn, target, context, params);
        }
    }
}
