/*
 * Fetches encoded images over the network for the Fresco pipeline, sending each request through
 * TTNet or OkHttp depending on a debug flag and a runtime check. Both paths cut an optional
 * "%%secretKey=" suffix from the URL, parse marker URLs into a URL plus headers, register a
 * cancellation hook and may run CDN quality sampling around the request. The suffix key is stored
 * in urlSecretKeys under the stripped URL and removed again by decryptStream when the body
 * arrives. Results go to the Fresco callback first, then to the static imageCallback and to
 * ImageStrategy. The fetch state's submitTime, responseTime and fetchCompleteTime stamps feed both
 * those reports and getExtraMap.
 */
package com.facebook.ttnetfetch;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.parser.StreamParser;
import com.bytedance.frameworks.baselib.network.http.retrofit.SsHttpExecutor;
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.c.g;
import com.bytedance.retrofit2.k;
import com.bytedance.retrofit2.l;
import com.bytedance.retrofit2.m;
import com.bytedance.retrofit2.p;
import com.bytedance.retrofit2.w;
import com.bytedance.ttnet.INetworkApi;
import com.bytedance.ttnet.e.f;
import com.facebook.common.logging.FLog;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.ImageStrategy;
import com.ss.android.image.TTCallerContext;
import com.ss.android.image.fresco.FrescoOkHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class TTNetImageFetcher extends BaseNetworkFetcher<TTNetFetchState> {

    /**
     * When true, every fetch takes the OkHttp path, whatever the TTNet check returns.
     */
    private static boolean sDebugOk3 = false;
    /**
     * Receives call cancellations requested on the main thread, so cancel() is never run there
     * directly.
     */
    private Executor mCancellationExecutor;
    /**
     * Maps a URL, stripped of its secret-key suffix, to that key. Entries are added when a fetch
     * starts and read and removed on a network callback thread, so the map has to be concurrent.
     */
    private Map<String, String> urlSecretKeys;
    /**
     * Shared by all instances. Every report checks it for null first, so leaving it null just
     * skips reporting.
     */
    private static ImageCallback imageCallback;


    public TTNetImageFetcher() {
        // The default cancellation executor is a new SsHttpExecutor.
        this(new SsHttpExecutor());
    }

    public TTNetImageFetcher(Executor cancellationExecutor) {
        mCancellationExecutor = cancellationExecutor;
        urlSecretKeys = new ConcurrentHashMap<>();
    }


    @Override
    public TTNetFetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        // Goes through the public newFetchState so a subclass can supply its own state by
        // overriding that one method.
        return newFetchState(consumer, context);
    }

    public TTNetFetchState newFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new TTNetFetchState(consumer, context);
    }

    @Override
    public void fetch(final TTNetFetchState fetchState, NetworkFetcher.Callback callback) {
        fetchImage(fetchState, callback);
    }

    public void fetchImage(final TTNetFetchState fetchState, final NetworkFetcher.Callback callback) {
            // A null state is dropped without calling the callback.
            if (fetchState == null) {
                return;
            }
            // TTNet is used only when sDebugOk3 is off and the check on the application context
            // returns true. In every other case the request goes to OkHttp.
            if (!sDebugOk3 && com.bytedance.ttnet.config.a_2.bL(FrescoUtils.getContext()).AL()) {
                fetchViaTTNet(fetchState, callback);
            } else {
                fetchViaOkHttp(fetchState, callback);
            }

    }

    /**
     * Receives per-request timing, URL, request info and extra JSON. Success reports carry
     * "image_size" in the extra JSON and no throwable. Failure reports carry the throwable and
     * null extra.
     */
    public interface ImageCallback {
        void onImageOkCallBack(long costTime, long submitTime, String url, com.bytedance.ttnet.b.b reqInfo, Throwable throwable, JSONObject extraInfo);
        void onImageErrorCallBack(long costTime, long submitTime, String url, com.bytedance.ttnet.b.b reqInfo, Throwable throwable, JSONObject extraInfo);
    }

    /**
     * Builds a TTNet download for the fetch state's URI and enqueues it. The response callback
     * decrypts the body if a key was registered, streams it to Fresco, then fills in request info
     * and reports. Failures go through callHandleException, which always tells Fresco and reports
     * to the listeners only when the failure is not a cancellation, a 304 or a missing network.
     */
    private void fetchViaTTNet(final TTNetFetchState fetchState, final NetworkFetcher.Callback callback) {
        // Stamped before any parsing, so queue and cost times include URL handling.
        fetchState.submitTime = SystemClock.elapsedRealtime();
        Uri uri = fetchState.getUri();
        if (uri == null) {
            return;
        }

        // Registers the URL's secret key, if it has one, under the stripped URL.
        String requestUrl = stripSecretKey((uri.toString()));
        if (StringUtils.isEmpty(requestUrl)) {
            return;
        }
        final List<com.bytedance.retrofit2.a.b> headers = new ArrayList<>();
        // A marker URL carries extra request headers. The parser returns the real URL and those
        // headers, which are turned into TTNet header objects.
        if (requestUrl.contains(SecretUrlParser.SECRET_KEY_MARKER)) {
            SecretUrlParser.ParsedUrl parsedUrl = SecretUrlParser.parse(requestUrl);
            requestUrl = parsedUrl.url;
            Map<String, String> headerMap = parsedUrl.headers;
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                headers.add(new com.bytedance.retrofit2.a.b(entry.getKey(), entry.getValue()));
            }
        }

        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            // Splits the URL into host and path and fills the parameters with its query, in order.
            // A null result ends the fetch and reports a failure to the callback.
            Pair<String, String> tempPair = UrlUtils.parseUrl(requestUrl, parameters);
            if (tempPair == null) {
                callback.onFailure(new IOException("Unable to parse url " + requestUrl));
                return;
            }
            final String host = tempPair.first;
            String path = tempPair.second;
            // A null API for the host ends the fetch with the IOException in the else branch
            // below.
            INetworkApi networkApi = f.b(host, INetworkApi.class);
            // Passed into the request so that getOutIp can later read a remote IP from it.
            final com.bytedance.ttnet.b.e requestContext = new com.bytedance.ttnet.b.e();
            if (Logger.debug()) {
                Logger.d("FrescoTTNetFetcher", "request image url = " + requestUrl);
            }
            if (networkApi != null) {
                // The path and the ordered query parameters from parseUrl are passed separately,
                // together with the parsed marker headers.
                final b_2<g> call = networkApi.downloadFile(false, -1, path, parameters, headers, requestContext);
                fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
                    @Override
                    public void onCancellationRequested() {
                        // Off the main thread the call is cancelled inline. On the main thread the
                        // cancel is posted to mCancellationExecutor instead.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            call.cancel();
                        } else {
                            mCancellationExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    call.cancel();
                                }
                            });
                        }
                    }
                });


                // Sampling starts only if a hook is installed and accepts this URL. Both
                // onAsyncResponse (in its finally) and onFailure stop it, so it is stopped on
                // every outcome.
                boolean isCdnSampling = false;
                final NetworkParams.CdnConnectionQualitySamplerHook samplerHook = NetworkParams.getCdnConnectionQualitySamplerHook();
                if (samplerHook != null && samplerHook.cdnShouldSampling(requestUrl)) {
                    com.bytedance.frameworks.baselib.network.connectionclass.b.wn().startSampling();
                    isCdnSampling = true;
                }

                final boolean finalIsCdnSampling = isCdnSampling;
                final String finalRequestUrl = requestUrl;
                call.a(new k<g>() {

                    // Request info for this call. It comes from the response's extra info on
                    // success, or from the call itself on failure if still null.
                    com.bytedance.ttnet.b.b reqInfo = null;
                    // Wall-clock time when a response or failure arrived. It stays -1 until then.
                    long completeReadResponse = -1;
                    @Override
                    public void onAsyncPreRequest(p request) {

                    }

                    @Override
                    public void onResponse(b_2<g> call, w<g> response) {

                    }

                    @Override
                    public void onAsyncResponse(b_2<g> retrofitCall, w<g> response) {

                        InputStream in = null;
                        try {
                            // Wall-clock time is used because it ends up in reqInfo, whereas
                            // fetchState timings use elapsedRealtime. The two clocks must not be
                            // mixed.
                            completeReadResponse = System.currentTimeMillis();
                            // A null response returns at once; the finally block still stops
                            // sampling and cancels the call.
                            if (response == null) {
                                return;
                            }
                            final Object obj = response.zS().getExtraInfo();
                            if (obj instanceof com.bytedance.ttnet.b.b) {
                                reqInfo = (com.bytedance.ttnet.b.b) obj;
                            }

                            fetchState.responseTime = SystemClock.elapsedRealtime();
                            g body = response.zU();
                            if (response.isSuccessful()) {
                                // Returns either the original body stream and length, or the
                                // decrypted bytes and their length when a key was registered for
                                // finalRequestUrl.
                                Pair<InputStream, Long> decryptedPair = decryptStream(body.in(), finalRequestUrl, body.length());
                                in = decryptedPair.first;
                                long bytes = decryptedPair.second;
                                // The stream is closed in the finally block, so Fresco has to
                                // consume it fully inside onResponse. The length is narrowed to
                                // int.
                                callback.onResponse(in, (int) bytes);
                                JSONObject extra = new JSONObject();
                                extra.put("image_size", bytes);
                                // doCollect runs only when the call supports it. Any throwable
                                // from it is swallowed so it cannot turn a delivered image into a
                                // failure.
                                try {
                                    if (retrofitCall instanceof l) {
                                        ((l) retrofitCall).doCollect();
                                    }
                                } catch (Throwable e) {
                                }
                                if (reqInfo!= null) {
                                    reqInfo.completeReadResponse = completeReadResponse;
                                    reqInfo.requestEnd = System.currentTimeMillis();
                                    // Fills reqInfo.remoteIp from the response headers or
                                    // requestContext if it is not already set. No exception is
                                    // passed on success.
                                    getOutIp(reqInfo, response.zT(), requestContext,null);
                                }
                                if (imageCallback != null){
                                    // The cost is fetchCompleteTime minus submitTime, in
                                    // elapsedRealtime milliseconds.
                                    imageCallback.onImageOkCallBack(fetchState.fetchCompleteTime - fetchState.submitTime,
                                            fetchState.submitTime, response.zS().getUrl(), reqInfo, null, extra);
                                }
                                notifyImageStrategy(fetchState, true, fetchState.fetchCompleteTime - fetchState.submitTime);
                            } else {
                                throw new IOException("Unexpected HTTP code " + response.code());
                            }

                        } catch (Exception e) {
                            callHandleException(response, e);
                        } finally {
                            // Runs on every exit, including the early return for a null response.
                            if (finalIsCdnSampling) {
                                com.bytedance.frameworks.baselib.network.connectionclass.b.wn().stopSampling();
                            }
                            try {
                                StreamParser.safeClose(in);
                                if (retrofitCall != null) {
                                    // Cancelling after the body has been consumed releases the
                                    // TTNet call. Errors here are only printed.
                                    retrofitCall.cancel();
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(b_2<g> retrofitCall, Throwable throwable) {
                        completeReadResponse = System.currentTimeMillis();
                        if (finalIsCdnSampling) {
                            com.bytedance.frameworks.baselib.network.connectionclass.b.wn().stopSampling();
                        }
                        // A throwable that is not an Exception is wrapped, keeping its message and
                        // cause.
                        callHandleException(null, throwable instanceof Exception ? (Exception) throwable : new Exception(throwable.getMessage(), throwable.getCause()));
                    }

                    // Fresco is told first, whatever the error. Listener reporting is then skipped
                    // for a 304 and for IOExceptions whose message is exactly "request canceled",
                    // "Canceled" or "network not available". All other errors get request info, a
                    // remote IP and an "ex" message before notifyTTNetFailure.
                    private void callHandleException(final w response, final Exception e) {
                        if (e == null) {
                            return;
                        }
                        try {
                            callback.onFailure(e);
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }

                        if (e instanceof HttpResponseException) {
                            HttpResponseException httpResponseException = (HttpResponseException) e;
                            if (httpResponseException != null && httpResponseException.getStatusCode() == 304) {
                                return;
                            }
                        }

                        if (e instanceof IOException && "request canceled".equals(e.getMessage())) {
                            return;
                        }
                        if (e instanceof IOException && "Canceled".equals(e.getMessage())) {
                                return;
                        }
                        if (e instanceof IOException && "network not available".equals(e.getMessage())) {
                            return;
                        }
                        try {
                            if (reqInfo == null) {
                                // When the response brought no info, the call's own request info
                                // is used if it has one.
                                if (call instanceof m) {
                                    Object obj = ((m) call).getRequestInfo();
                                    if (obj instanceof com.bytedance.ttnet.b.b) {
                                        reqInfo = (com.bytedance.ttnet.b.b) obj;
                                    }
                                }
                            }
                            if (call instanceof l) {
                                ((l) call).doCollect();
                            }

                            List<com.bytedance.retrofit2.a.b> headers = null;
                            // Headers exist only when a response was received. For onFailure the
                            // response is null, and getOutIp falls back to requestContext and then
                            // the exception message.
                            if (response != null) {
                                headers = response.zT();
                            }
                            getOutIp(reqInfo, headers, requestContext, e);

                            if (reqInfo != null) {
                                reqInfo.requestEnd = System.currentTimeMillis();
                                // Keeps a read time already recorded by the transport and uses
                                // this callback's time only when none was set.
                                if ( reqInfo.completeReadResponse <= 0) {
                                    reqInfo.completeReadResponse = completeReadResponse;
                                }
                                if (reqInfo.extraInfo != null ){
                                    try {
                                        reqInfo.extraInfo.put("ex", e.getMessage());
                                    } catch (Throwable e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                            notifyTTNetFailure(response, fetchState, e, reqInfo);
                        } catch (Throwable e1){
                            e1.printStackTrace();
                        }

                    }
                });
            } else {
                callback.onFailure(new IOException("No network api for host " + host));
            }
        } catch (Exception e) {
            // Any exception while building or enqueuing the request is printed and ends the fetch
            // here.
            e.printStackTrace();
        }

    }

    /**
     * Builds an OkHttp GET with no-store cache control, adding the headers from a marker URL, and
     * passes it to fetchWithOkHttp.
     */
    private void fetchViaOkHttp(final TTNetFetchState fetchState, final NetworkFetcher.Callback callback) {
        fetchState.submitTime = SystemClock.elapsedRealtime();
        final Uri uri = fetchState.getUri();
        Request.Builder builder = new Request.Builder();

        // The secret-key suffix is stripped and its key registered only when filterUrl returns an
        // empty string. Otherwise the filtered URL is used as it is.
        String requestUrl = NetworkParams.filterUrl(uri.toString());
        if (StringUtils.isEmpty(requestUrl)) {
            requestUrl = stripSecretKey(uri.toString());
        }

        Map<String, String> headerMap = new HashMap<>();
        if (requestUrl.contains(SecretUrlParser.SECRET_KEY_MARKER)) {
            SecretUrlParser.ParsedUrl parsedUrl = SecretUrlParser.parse(requestUrl);
            requestUrl = parsedUrl.url;
            headerMap = parsedUrl.headers;
        }

        builder.cacheControl(new CacheControl.Builder().noStore().build()).url(requestUrl).get();

        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = builder.build();
        fetchWithOkHttp(fetchState, callback, request);
    }

    // Removes a trailing "%%secretKey=" part and remembers the key for the remaining URL.
    private String stripSecretKey(String uri) {
        if (uri.contains("%%secretKey=")) {
            String trueUrl = uri.substring(0, uri.indexOf("%%secretKey="));
            String secretKey = uri.substring(uri.lastIndexOf("=") + 1, uri.length());
            if (!TextUtils.isEmpty(secretKey)) {
                urlSecretKeys.put(trueUrl, secretKey);
            }
            return trueUrl;
        }
        return uri;
    }

    // Decrypts the whole body when a secret key was registered for the URL; otherwise passes the stream through.
    private Pair<InputStream, Long> decryptStream(InputStream originIn, String url, long originBytes) throws Exception {
        InputStream in = originIn;
        long bytes = originBytes;

        // Nothing is decrypted unless the exact response URL string matches a stored key.
        if (urlSecretKeys.containsKey(url)) {
            String secretKey = urlSecretKeys.get(url);
            byte[] bytesByteArray;
            try {
                bytesByteArray = readAllBytes(originIn);
            } catch (IOException e) {
                throw e;
            } finally {
                // The key is removed in finally, so it is used at most once even if reading the
                // body fails.
                urlSecretKeys.remove(url);
            }
            // The decryptor returns the plain bytes and the length reported to Fresco.
            if (bytesByteArray != null) {
                Pair<byte[], Integer> decryptResult = ImageDecryptor.decrypt(bytesByteArray, secretKey);
                in = new ByteArrayInputStream(decryptResult.first);
                bytes = decryptResult.second;
            }
        }
        return new Pair<>(in, bytes);
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks until read returns -1, so memory use
     * grows with the image size.
     */
    private byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 1024;
        byte[] buf = new byte[bufLen];
        int readLen;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((readLen = inputStream.read(buf)) > -1) {
            outputStream.write(buf, 0, readLen);
        }
        outputStream.flush();
        outputStream.close();
        return outputStream.toByteArray();
    }

    @Override
    public void onFetchCompletion(TTNetFetchState fetchState, int byteSize) {
        // Records when Fresco finished reading. Success reports issued after callback.onResponse
        // read this stamp.
        fetchState.fetchCompleteTime = SystemClock.elapsedRealtime();
    }

    @Nullable
    @Override
    public Map<String, String> getExtraMap(TTNetFetchState fetchState, int byteSize) {
        // Example: submit 1000, response 1200, complete 1500 gives queue_time 200, fetch_time 300,
        // total_time 500 and the byte count as image_size.
        Map<String, String> extraMap = new HashMap<>(4);
        extraMap.put("queue_time", Long.toString(fetchState.responseTime - fetchState.submitTime));
        extraMap.put("fetch_time", Long.toString(fetchState.fetchCompleteTime - fetchState.responseTime));
        extraMap.put("total_time", Long.toString(fetchState.fetchCompleteTime - fetchState.submitTime));
        extraMap.put("image_size", Integer.toString(byteSize));
        return extraMap;
    }

    /**
     * Fills requestInfo.remoteIp only when it is empty, trying these sources in order: the
     * "x-snssdk.remoteaddr" header (matched without regard to case, last match wins), then
     * requestContext.remoteIp, then the part of the exception message before '|'. The chosen IP is
     * also copied into requestInfo.reqContext when that exists.
     */
    private static void getOutIp(BaseHttpRequestInfo requestInfo, List<com.bytedance.retrofit2.a.b> headers,
                                 com.bytedance.ttnet.b.e requestContext, Exception e) {
                    if (requestInfo == null) {
                        return;
                    }
                    try {
                        if (!StringUtils.isEmpty(requestInfo.remoteIp)) {
                            return;
                        }
                        String ip = null;
                        if (headers != null && headers.size() > 0) {
                            Iterator<com.bytedance.retrofit2.a.b> headIt = headers.iterator();
                            while (headIt.hasNext()) {
                                com.bytedance.retrofit2.a.b header = headIt.next();
                                if ("x-snssdk.remoteaddr".equalsIgnoreCase(header.getName())) {
                                    ip = header.getValue();
                                }
                            }
                        }
                        if (StringUtils.isEmpty(ip) && requestContext != null) {
                            ip = requestContext.remoteIp;
                        }
                        if (StringUtils.isEmpty(ip)) {
                            ip = getHostAddress(e);
                        }
                        if (StringUtils.isEmpty(ip)) {
                            return;
                        }
                        if (requestInfo != null) {
                            requestInfo.remoteIp = ip;
                            if (requestInfo.reqContext != null) {
                                requestInfo.reqContext.remoteIp = ip;
                            }
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }

    // The exception message may carry the remote address before a '|' separator.
    private static String getHostAddress(Throwable e) {
        // A null exception, a null message (its NPE is caught) or a message without '|' all give
        // "". Example: message "A|B" returns "A".
        if (e == null) {
            return "";
        }
        try {
            String message = e.getMessage();
            String[] results = message.split("\\|");
            if (results != null && results.length >= 2) {
                if (Logger.debug()) {
                    Logger.d("MayaTTNetFetcher", "getHostAddress remoteIp = " + results[0]);
                }
                return results[0];

            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Runs the request on the shared FrescoOkHttpClient with the same cancellation and sampling
     * handling as the TTNet path. Every failure, including non-success codes and decrypt errors,
     * goes to notifyFailure.
     */
    protected void fetchWithOkHttp(final TTNetFetchState fetchState, final NetworkFetcher.Callback callback, Request request) {

        final Call call = FrescoOkHttpClient.getIns().newCall(request);

        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    call.cancel();
                } else {
                    mCancellationExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            call.cancel();
                        }
                    });
                }
            }
        });

        boolean isCdnSampling = false;
        final NetworkParams.CdnConnectionQualitySamplerHook samplerHook = NetworkParams.getCdnConnectionQualitySamplerHook();
        if (samplerHook != null && samplerHook.cdnShouldSampling(request.url().toString())) {
            com.bytedance.frameworks.baselib.network.connectionclass.b.wn().startSampling();
            isCdnSampling = true;
        }

        final boolean finalIsCdnSampling = isCdnSampling;
        // OkHttp calls back on its own thread. Sampling is stopped in onFailure and in
        // onResponse's finally.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (finalIsCdnSampling) {
                    com.bytedance.frameworks.baselib.network.connectionclass.b.wn().stopSampling();
                }
                notifyFailure(null, fetchState, call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = null;
                InputStream in = null;
                try {
                    String requestIp  = null;
                    if (response != null) {
                        try {
                            // Read before the body is consumed and used as the remote IP in the
                            // success report.
                            requestIp = response.header("x-snssdk.remoteaddr");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    fetchState.responseTime = SystemClock.elapsedRealtime();
                    responseBody = response.body();
                    if (response.isSuccessful()) {
                        // The decryption key is looked up by the URL of the request OkHttp
                        // actually sent.
                        Pair<InputStream, Long> decryptedPair = decryptStream(responseBody.byteStream(), response.request().url().toString(), responseBody.contentLength());
                        in = decryptedPair.first;
                        long bytes = decryptedPair.second;
                        callback.onResponse(in, (int) bytes);
                        JSONObject extra = new JSONObject();
                        extra.put("image_size", bytes);
                        com.bytedance.ttnet.b.b requestInfo = new com.bytedance.ttnet.b.b();
                        requestInfo.remoteIp = requestIp;
                        if (imageCallback != null) {
                            imageCallback.onImageOkCallBack(fetchState.fetchCompleteTime - fetchState.submitTime,
                                    fetchState.submitTime, request.url().toString(), requestInfo, null, extra);
                        }
                        notifyImageStrategy(fetchState, true, fetchState.fetchCompleteTime - fetchState.submitTime);
                    } else {
                        notifyFailure(response, fetchState, call, new IOException("Unexpected HTTP code " + response), callback);
                    }
                } catch (Exception e) {
                    notifyFailure(response, fetchState, call, e, callback);
                } finally {
                    if (finalIsCdnSampling) {
                        com.bytedance.frameworks.baselib.network.connectionclass.b.wn().stopSampling();
                    }
                    // The body is closed on every exit, after Fresco has read the stream inside
                    // callback.onResponse.
                    if (responseBody != null) {
                        try {
                            responseBody.close();
                        } catch (Exception e) {
                            FLog.w("MayaTTNetFetcher", "Exception when closing response body", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Tells Fresco first, then builds a failure report. The remote IP comes from the response
     * header, or else from the exception message prefix. The URL comes from the response's
     * request, or else from the fetch state's URI. Any throwable is printed so the OkHttp callback
     * does not fail.
     */
    private void notifyFailure(final Response response, final TTNetFetchState fetchState, Call call, final Exception e, NetworkFetcher.Callback callback) {
        try {
            callback.onFailure(e);
            if (fetchState != null) {
                String url = null;
                String requestIp = null;
                try {
                    if (response != null) {
                        requestIp = response.header("x-snssdk.remoteaddr");
                        url = response.request().url().toString();
                    }
                } catch (Exception e1) {

                }
                final String remoteIp;
                if (!StringUtils.isEmpty(requestIp)) {
                    remoteIp = requestIp;
                } else {
                    remoteIp = getHostAddress(e);
                }

                long submitTime = fetchState.submitTime;
                long costTime = fetchState.fetchCompleteTime - fetchState.submitTime;
                // If fetchCompleteTime is not after submitTime, the cost is measured up to now
                // instead. Example: submit 1000 and complete 0 give -1000, so with now at 1600 the
                // cost becomes 600.
                if (costTime <= 0) {
                    costTime = SystemClock.elapsedRealtime() - fetchState.submitTime;
                }
                if (StringUtils.isEmpty(url)) {
                    url = fetchState.getUri().toString();
                }
                if (Logger.debug() && e != null) {
                    Logger.d("FrescoTTNetFetcher", "exception for ok3 response url = " + url + " exception = " + e.toString());
                }
                com.bytedance.ttnet.b.b requestInfo = new com.bytedance.ttnet.b.b();
                requestInfo.remoteIp =remoteIp;
                if (imageCallback != null) {
                    imageCallback.onImageErrorCallBack(costTime, submitTime, url, requestInfo, e, null);
                }
                notifyImageStrategy(fetchState, false, costTime);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Reports a TTNet failure to imageCallback and ImageStrategy, using the same cost rule as
     * notifyFailure. Fresco has already been told by callHandleException.
     */
    private void notifyTTNetFailure(final w response, final TTNetFetchState fetchState, Throwable throwable, com.bytedance.ttnet.b.b requestInfo){
        if (fetchState != null) {
            try {
                long submitTime = fetchState.submitTime;
                long costTime = fetchState.fetchCompleteTime - fetchState.submitTime;
                if (costTime <= 0) {
                    costTime = SystemClock.elapsedRealtime() - fetchState.submitTime;
                }

                String url = null;
                if (StringUtils.isEmpty(url)) {
                    // The URL comes from the response when there is one, and from the fetch
                    // state's URI otherwise.
                    if (response != null) {
                        url = response.zS().getUrl();
                    } else {
                        url = fetchState.getUri().toString();
                    }
                }
                if (Logger.debug() && throwable != null) {
                    Logger.d("FrescoTTNetFetcher", "exception for ttnet response url = " + url + " exception = " + throwable.toString());
                }

                if (imageCallback != null) {
                    imageCallback.onImageErrorCallBack(costTime, submitTime, url, requestInfo, throwable, null);
                }
                notifyImageStrategy(fetchState, false, costTime);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            
        }

    }
    
    /**
     * Returns -1 when the context, its caller context or the URI is missing, or when the caller
     * context is not a TTCallerContext. Otherwise the caller context gives the index of this URI.
     */
    private int getCallerUrlIndex(TTNetFetchState fetchState) {
        if (fetchState == null || fetchState.getContext() == null || fetchState.getContext().getCallerContext() == null) {
            return -1;
        }
        Object callerObj = fetchState.getContext().getCallerContext();
        if (callerObj instanceof TTCallerContext) {
            Uri uri = fetchState.getUri();
            if (uri == null) {
                return -1;
            } else {
                return ((TTCallerContext) callerObj).getUrlIndex(uri.toString());
            }
        }
        return -1;
    }

    private void notifyImageStrategy(TTNetFetchState fetchState, boolean isSuccess, long costTime) {
        // Index 1 reports with the flag set to true and index 0 with it false. Any other index
        // sends nothing to ImageStrategy.
        if (getCallerUrlIndex(fetchState) == 1) {
            ImageStrategy.getInstance().handleImageRequest(fetchState.getUri().toString(), isSuccess, costTime, true);
        } else if (getCallerUrlIndex(fetchState) == 0) {
            ImageStrategy.getInstance().handleImageRequest(fetchState.getUri().toString(), isSuccess, costTime, false);
        }
    }

}
