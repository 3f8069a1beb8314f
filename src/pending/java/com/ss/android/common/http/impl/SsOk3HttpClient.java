/*
 * Sends HTTP requests and downloads on top of the bundled okhttp3 classes. It exposes plain GET,
 * form POST, multipart POST and raw-body POST calls, plus downloads into memory or into a file.
 * GET and POST calls build their client from one shared client that is built lazily and carries
 * SsOk3Interceptor, and each call applies its own timeouts to that client. All of them run through
 * executeOkRequest, which times the request, records the remote IP, reports the outcome to
 * NetworkUtils and returns the body bytes. The two download methods build a separate client on
 * each call and hand the stream to the c helper.
 */
package com.ss.android.common.http.impl;

import android.text.TextUtils;

import com.bytedance.common.utility.c_2;
import com.bytedance.common.utility.f;
import com.bytedance.frameworks.baselib.network.http.parser.c;
import com.bytedance.frameworks.baselib.network.http.util.d;
import com.bytedance.frameworks.baselib.network.http.util.g;
import com.ss.android.common.http.HttpRequestInfo;
import com.ss.android.common.http.IHttpClient;
import com.ss.android.common.http.IRequestHolder;
import com.ss.android.common.http.RequestContext;
import com.ss.android.common.http.impl.ok3.SsOk3Interceptor;
import com.ss.android.common.http.multipart.MultiPart;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.Singleton;
import com.ss.android.http.legacy.b.a;
import com.ss.android.http.legacy.b_2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.client.OkHttp3Builder;
import okhttp3.client.SsOkHttp3Client;
import okhttp3.e;
import okhttp3.p;
import okhttp3.r;
import okhttp3.u_2;
import okhttp3.v;
import okhttp3.w;
import okhttp3.y;
import okhttp3.z;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the static client fields, so every request method can be called from
 * several threads; caller-owned arrays (requestHolderArray, remoteIpArr, contentLengthArr) receive
 * extra results in slot 0.
 */
public class SsOk3HttpClient implements IHttpClient {
	public static final String TAG = "SsOk3HttpClient"; 
	
	/**
	 * create() supplies the one instance that inst() returns through Singleton.get(); the
	 * constructor is private, so this is the only place an instance is made.
	 */
	private static Singleton<SsOk3HttpClient> sInstance = new Singleton<SsOk3HttpClient>(){
	    @Override
		protected SsOk3HttpClient create() {
			return new SsOk3HttpClient();
		}		
	};

    /**
     * Set to true once sOkHttpClient has been built, so later calls to buildOkHttpClient skip the
     * build and return the stored client.
     */
    private static AtomicBoolean sHasSetClient = new AtomicBoolean(false);
    private static w sOkHttpClient;
    private static OkHttp3Builder sOk3HttpBuilder;

	/**
	 * The builder must be assigned before buildOkHttpClient runs; every caller of
	 * buildOkHttpClient is an instance method, so an instance, and therefore this assignment,
	 * already exists by then.
	 */
	private SsOk3HttpClient(){
        sOk3HttpBuilder = new OkHttp3Builder();
	}

    /**
     * The flag is checked under a class lock, so two threads racing on the first request build the
     * client only once and both get the same sOkHttpClient.
     */
    private static w buildOkHttpClient(){
        synchronized (SsOkHttp3Client.class) {
            if(!sHasSetClient.get()){
                // Starts from the client made by sOk3HttpBuilder.a(), adds SsOk3Interceptor to its
                // x() builder and keeps the result as the shared base client.
                w.a okBuilder =  sOk3HttpBuilder.a().x();
                okBuilder.a(SsOk3Interceptor.inst());
                sOkHttpClient = okBuilder.c();
                sHasSetClient.getAndSet(true);
            }
        }
        return sOkHttpClient;
    }

    public static SsOk3HttpClient inst(){
		return sInstance.get();
	}

	/**
	 * Copies remoteIp into both the HttpRequestInfo and its RequestContext, which is cast to
	 * RequestContext; it does nothing when f.a(remoteIp) is true or info is null, and any failure
	 * is swallowed.
	 */
	private static void getRequestInfo(String remoteIp, HttpRequestInfo info){
	    if(f.a(remoteIp) || null == info){
	        return;
        }
		try {
			String finalRemoteIp = remoteIp;
            if (c_2.a()) {
                c_2.b(TAG, "getRequestInfo remoteIp = " + finalRemoteIp);
            }
            info.remoteIp = finalRemoteIp;
			if(null != info.reqContext) {
                ((RequestContext) info.reqContext).remoteIp = finalRemoteIp;
            }
		}catch(Throwable e){

		}
	}

    /**
     * Always returns an empty string, so downloadToFile reports a remote IP only when the response
     * carried the x-snssdk.remoteaddr header.
     */
    private static String getHostAddress(e call){
		return "";
	}

    /**
     * Takes the part of the exception message before the first '|': a message "abc|def" gives
     * "abc", while one with no '|' splits into one piece and gives "". A null message throws
     * inside the try and also yields "".
     */
    private static String getHostAddress(Exception e) {
        if (e == null)
            return "";
        String str = "";
        try {
            String msg = e.getMessage();
            // the message is expected as "ip|..."
            String[] ip_info = msg.split("\\|");
            if (ip_info != null && ip_info.length >= 2) {
                str = ip_info[0];
                if (c_2.a()) {
                    c_2.b(TAG, "getHostAddress remoteIp = " + str);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return str;
    }

	/**
	 * Writes remoteIp into slot 0 of the caller's array; a null or empty array, or f.a(remoteIp)
	 * being true, leaves the array untouched.
	 */
	private static void getRemoteIp(String[] remoteIpArr, String remoteIp){
	    if(null == remoteIpArr || remoteIpArr.length == 0 || f.a(remoteIp)){
	        return;
        }
		try {
			remoteIpArr[0] = remoteIp;
		}catch(Throwable e){

		}
	}

    /**
     * Uses its own client with two 15000 ms settings instead of the shared interceptor client, and
     * returns null rather than throwing when the status is not 200 or there is no body.
     */
    @Override
    public byte[] downloadToBytes(int aId, String urlStr) throws Throwable{
        byte[] ret = null;
        w.a builder = new w.a();
        builder.a(15000, TimeUnit.MILLISECONDS);
        builder.b(15000, TimeUnit.MILLISECONDS);
        builder.a(true);
        final w client = builder.c();
        ab body = null;

        try {

            // create the builder
            y.a reqBuilder = new y.a().a(urlStr);

            // set the user agent
            String ua = NetworkUtils.getUserAgent();
            if (!f.a(ua))
                reqBuilder.a("User-Agent", ua + " okhttp/3.4.1");

            // build the request
            final y request = reqBuilder.b();

            // create the call
            final e call = client.a(request);

            // get the response
            aa response = call.b();

            // get the http return code
            int returnCode = response.c();

            // if return code is not OK, just return
            if (returnCode != HttpURLConnection.HTTP_OK) {
                body = response.h();
                // The body is still assigned here so that the finally block closes it even though
                // nothing is read.
                return ret;
            }

            // get the body
            body = response.h();

            // if body is null, just return
            if (body == null) {
                return ret;
            }

            // get the body stream
            InputStream is = body.byteStream();

            // get the response content length
            String str_length = response.b("Content-Length");
            // A missing Content-Length header leaves length at -1, which is passed to c.a as is; a
            // non-numeric header makes parseLong throw.
            long length = -1;
            if (str_length != null) {
                length = Long.parseLong(str_length);
            }

            // read the response to byte array
            ret = c.a(aId, is, length, new com.bytedance.frameworks.baselib.network.http.e() {

                // The anonymous callback gives c.a the request URI and an abort hook that calls
                // c() on this same call.
                @Override
                public URI getURI() {
                    try {
                        if (request != null) {
                            return request.a().b();
                        }
                    } catch (Exception e) {

                    }
                    return null;
                }

                @Override
                public void abort() {
                    if (call != null) {
                        call.c();
                    }
                }
            });

        } finally {
            // close the response
            c.a(body);
        }
        return ret;
    }

    /**
     * Downloads into dir/name through the c helper and returns its result; on a non-200 status it
     * throws HttpResponseException instead of returning false, and in every case it still reports
     * the remote IP and closes the body.
     */
    @Override
	public boolean downloadToFile(int aId, String strUrl, String dir, String name, String extra,
								  d<String> listener,
								  String expectMd5, g monitor,
								  List<com.ss.android.http.legacy.b.e> headers,
								  String[] remoteIpArr, int[] contentLengthArr) throws Throwable{

        // build the client
        w.a builder = new w.a();
        builder.a(15000, TimeUnit.MILLISECONDS);
        builder.b(15000, TimeUnit.MILLISECONDS);
        builder.a(true);
        final w client = builder.c();
        e call = null;
        ab body = null;
        String remoteIp = null;

        boolean ret = false;
        try {

            // build the request
            y.a requestBuilder = new y.a().a(strUrl);
            String ua = NetworkUtils.getUserAgent();

            // set the user agent
            if (!f.a(ua))
                requestBuilder.a("User-Agent", ua + " okhttp/3.4.1");

            // add the request headers
            if (headers != null) {
                Iterator<com.ss.android.http.legacy.b.e> iterator = headers.iterator();
                while (iterator.hasNext()) {
                    com.ss.android.http.legacy.b.e next = iterator.next();
                    requestBuilder.b(next.a(), next.b());
                }
            }

            // build the request
            final y request = requestBuilder.b();

            // create the call
            final e currentCall = client.a(request);
            // Kept in a variable outside the try so the finally block can pass it to
            // getHostAddress when no remote address header arrived.
            call = currentCall;

            // get the response
            aa response = currentCall.b();

            // get the remote address
            remoteIp = response.b("x-snssdk.remoteaddr");

            // if monitor is not null, check whether it was canceled
            if (monitor != null) {
                // When monitor.a() returns true right after the response arrives, the download
                // stops with false before the status is checked; the body is assigned only so the
                // finally block closes it.
                if (monitor.a()) {
                    body = response.h();
                    return ret;
                }
            }

            // get the http return code
            int returnCode = response.c();
            if (returnCode != HttpURLConnection.HTTP_OK) {
                // The reason text comes from a Reason-Phrase response header, so it is null when
                // the server sends no such header.
                String phrase = response.b("Reason-Phrase");
                com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException responseException;
                responseException = new com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException(returnCode, phrase);
                body = response.h();
                throw responseException;
            }

            // get the body
            body = response.h();

            // if body is null, just return
            if (body == null) {
                return ret;
            }

            // get the content length
            String len = response.b("Content-Length");
            long length = -1;
            if (len != null) {
                length = Long.parseLong(len);
            }

            // set the content length
            if ((contentLengthArr != null) && (contentLengthArr.length > 0)) {
                contentLengthArr[0] = 0;
                // Slot 0 is reset to 0 first, so a length above Integer.MAX_VALUE, e.g.
                // 3000000000, leaves 0, while a missing header (length -1) stores -1.
                if (length <= Integer.MAX_VALUE) {
                    contentLengthArr[0] = (int)length;
                }
            }

            // get the response stream.
            InputStream is = body.byteStream();
            String contentEncoding = response.b("Content-Encoding");
            // The gzip match ignores case here, and the stream is wrapped before c.a reads it, so
            // the file receives decoded bytes.
            if ((contentEncoding != null) && "gzip".equalsIgnoreCase(contentEncoding)) {
                is = new GZIPInputStream(is);
                if (c_2.a()) {
                    c_2.a(TAG, "get gzip response for file download");
                }
            }

            // write the stream to file.
            ret = c.a(is, length,  new com.bytedance.frameworks.baselib.network.http.e(){
                        @Override
                        public URI getURI() {
                            try {
                                if (request != null) {
                                    return request.a().b();
                                }
                            } catch (Exception e) {

                            }
                            return null;
                        }

                        @Override
                        public void abort() {
                            if (currentCall != null) {
                                currentCall.c();
                            }
                        }
                    },
                    aId, dir, name, extra, listener, expectMd5, monitor);

        }finally{
            // The header value wins; only when f.a(remoteIp) is true does it fall back to
            // getHostAddress(call). This runs in finally, so the array is filled even when an
            // exception is thrown.
            getRemoteIp(remoteIpArr, f.a(remoteIp)?getHostAddress(call):remoteIp);
            // close the response
            c.a(body);
        }

        // return the result
        return ret;
    }

    /**
     * Parameters are collected into a map in which entries with null or empty keys are dropped and
     * a repeated key keeps its last value; forStat and allowGzip are not read.
     */
    @Override
    public String doGet(int aId, String strUrl, List<b_2> params, boolean forStat,
                        com.ss.android.http.legacy.b.f inHeaders, boolean allowGzip, RequestContext inRequestContext) throws Throwable {

        // convert to map
        Map<String, String> paramsMap = new HashMap<String, String>();
        // set the params
        if (params != null) {
            for (b_2 param : params) {
                String key = param.b();
                String value = param.c();
                // The map goes to executeOkRequest as paramsMap, where each entry is passed to
                // reqBuilder.a(key, value), the same call used for User-Agent.
                if ((key != null) && (key.length() > 0)) {
                    paramsMap.put(key, value);
                }
            }
        }

        return executeRequest(strUrl, null, paramsMap, inHeaders, null, inRequestContext);
    }

    /**
     * Passing params and a null paramsMap makes executeRequestForGetPost build a form body, so
     * this goes out as a form POST.
     */
    @Override
    public String doPost(int aId, String strUrl, List<com.ss.android.http.legacy.b.e> params, boolean forStat,
                         IRequestHolder[] requestHolderArray, RequestContext inRequestContext) throws Throwable {
        return executeRequest(strUrl, params, null, null, requestHolderArray, inRequestContext);
    }

    /**
     * Runs the request with a fresh header map, copies selected response headers into inHeaders
     * when it is given, and decodes the body with the charset found in those headers.
     */
    private String executeRequest(String strUrl, List<com.ss.android.http.legacy.b.e> params,
                                  Map<String, String> paramsMap, com.ss.android.http.legacy.b.f inHeaders,
                                  IRequestHolder[] requestHolderArray, RequestContext inRequestContext) throws Throwable {
        // get the headers.
        Map<String, String> respHeadersMap = new HashMap<String, String>();
        byte[] bufBytes = executeRequestForGetPost(strUrl, params, paramsMap, respHeadersMap, requestHolderArray, inRequestContext);
        // write the headers if necessary.
        if (inHeaders != null) {
            Iterator<Map.Entry<String, String>> it = respHeadersMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                String headerName = pair.getKey();
                // Header names are compared ignoring case, and only ETag, Last-Modified and
                // Cache-Control are copied; others stay out of inHeaders.
                if (("ETag".equalsIgnoreCase(headerName)) ||
                        ("Last-Modified".equalsIgnoreCase(headerName)) ||
                        ("Cache-Control".equalsIgnoreCase(headerName))) {
                    String headerValue = pair.getValue();
                    com.ss.android.http.legacy.b.e header = new a(headerName, headerValue);
                    inHeaders.a(header);
                }
            }
        }
        return bytesToString(bufBytes, respHeadersMap);

    }

    /**
     * Derives a per-request client from the shared one so that timeouts set here do not change
     * sOkHttpClient, then builds a form body when params is non-null and hands everything to
     * executeOkRequest.
     */
    @Override
    public byte[] executeRequestForGetPost(String strUrl,List<com.ss.android.http.legacy.b.e> params,
                                           Map<String, String> paramsMap, Map<String,String> outHeader,
                                           IRequestHolder[] requestHolderArray, RequestContext inRequestContext) throws Throwable
    {

        // get the OkHttpClient builder.
        w.a okBuilder = buildOkHttpClient().x();
        // A timeout is applied only when it is above 0; for example connect 5000, read 0 and write
        // 0 sets just the connect timeout and keeps the shared client's read and write values.
        if (inRequestContext != null) {
            if ((inRequestContext.timeout_connect > 0) ||
                    (inRequestContext.timeout_read > 0) ||
                    (inRequestContext.timeout_write > 0)) {
                if (inRequestContext.timeout_connect > 0) {
                    okBuilder.a(inRequestContext.timeout_connect, TimeUnit.MILLISECONDS);
                }
                if (inRequestContext.timeout_write > 0) {
                    okBuilder.c(inRequestContext.timeout_write, TimeUnit.MILLISECONDS);
                }
                if (inRequestContext.timeout_read > 0) {
                    okBuilder.b(inRequestContext.timeout_read, TimeUnit.MILLISECONDS);
                }
            }
        }

        // POST requests turn the option off, GET requests turn it on.
        if (params != null) {
            // params being non-null is what marks a POST here; doGet passes null, so GET requests
            // take the other branch.
            okBuilder.a(false);
        } else {
            okBuilder.a(true);
        }

        // get the client.
        w client = okBuilder.c();

        // build the request
        y.a reqBuilder = new y.a().a(strUrl);

        // build the form body for POST request.
        p body = null;
        if (params != null) {
            // build the post data.
            p.a formbuilder = new p.a();
            Iterator<com.ss.android.http.legacy.b.e> iterator = params.iterator();
            while (iterator.hasNext()) {
                com.ss.android.http.legacy.b.e next = iterator.next();
                // Pairs for which f.a on the value returns true are left out of the form, while
                // their keys are not checked.
                if (!f.a(next.b()))
                    formbuilder.a(next.a(), next.b());
            }
            body = formbuilder.a();
        }

        return executeOkRequest(client, strUrl, reqBuilder, body, paramsMap, outHeader, requestHolderArray, inRequestContext);
    }

	/**
	 * Builds a multipart body from postParams and part and sends it through doPostInternal;
	 * postParams and part are iterated without null checks, so both must be non-null.
	 */
	@Override
	public String doPostEntity(int aId, String strUrl, List<com.ss.android.http.legacy.b.e> postParams,
			MultiPart part, IRequestHolder[] requestHolderArray,b_2... pairs) throws Throwable{

        // create the builder
        y.a reqBuilder = new y.a().a(strUrl);

        //build multipart body
        v.a builder = new v.a();
        //add common params first
        builder.a(v.e);
        // The common params are added before the multipart parts, so they appear first in the
        // body.
        Iterator<com.ss.android.http.legacy.b.e> iterator = postParams.iterator();
        while (iterator.hasNext()) {
            com.ss.android.http.legacy.b.e next = iterator.next();
            builder.a(next.a(), next.b());
        }
        //then add multipart params
        Set<MultiPart.Ipart> set = part.getmMultiPartSet();
        // Only StringPart, DataPart and FilePart are handled; any other Ipart type is skipped
        // without notice. Byte and file parts carry their file name and are created with a null
        // media type.
        for(MultiPart.Ipart ipart: set){
        	if(ipart instanceof MultiPart.StringPart){
				builder.a(ipart.getName(), (String)ipart.getValue());
        	}else if(ipart instanceof MultiPart.DataPart){
        	    MultiPart.DataPart dataPart = (MultiPart.DataPart)ipart;
                builder.a(dataPart.getName(), dataPart.getFileName(), z.create(null, (byte[])dataPart.getValue()));
            }else if(ipart instanceof MultiPart.FilePart){
        	    File file = (File)ipart.getValue();
				builder.a(ipart.getName(), file.getName(), z.create(null, file));
            }
        }
        
        z reqBody = builder.a();

        //add heads
        if (pairs != null) {
        	for (b_2 param : pairs) {
        		String key = param.b();
        		String value = param.c();
        		// Headers with empty keys are skipped, and values go through reqBuilder.b, unlike
        		// the a() call used for Content-Encoding and Content-Type elsewhere.
        		if(!TextUtils.isEmpty(key))
        			reqBuilder.b(key, value);
        	}
        }

        return doPostInternal(aId, strUrl, reqBuilder, reqBody, requestHolderArray);
    } 

	 
	
	@Override
	public String doPostWithEncoding(int aId, String strUrl,
			byte[] contentData, String contentEncoding, String contentType)
			throws Throwable {
		
        y.a reqBuilder = new y.a().a(strUrl);
        
        // set the content encoding.
        if (contentEncoding != null) {
            // An empty but non-null encoding is still set, whereas Content-Type below also
            // requires a non-empty string.
            reqBuilder.a("Content-Encoding", contentEncoding);
        }
		
        // set the content type.
        if (contentType != null && contentType.length() > 0) {
            reqBuilder.a("Content-Type", contentType);
        }
        
        String type = contentType;
        // The same content type string is used for the body's media type, so the header and the
        // body agree.
        z req_body = z.create(u_2.a(type), contentData);
        
        return doPostInternal(aId, strUrl, reqBuilder, req_body, null);
	}
 
	/**
	 * Shared POST path for the multipart and raw-body methods; it passes no paramsMap and no
	 * RequestContext, so these calls get no custom timeouts and no context updates.
	 */
	private String doPostInternal(int aId, String strUrl, y.a reqBuilder, z body, IRequestHolder[] requestHolderArray)throws Throwable{

        // get the OkHttpClient builder.
        w.a okBuilder = buildOkHttpClient().x();
        
        // turn the option off for POST.
        okBuilder.a(false);
        
        // get the client.
        w client = okBuilder.c();

        Map<String, String> outHeader = new HashMap<String, String>();
        // The headers collected here are used only to pick the charset in bytesToString.
        byte[] bufBytes = executeOkRequest(client, strUrl, reqBuilder, body, null, outHeader, requestHolderArray, null);
        
        return bytesToString(bufBytes, outHeader);     
	}

    /**
     * Executes one request and returns the body bytes, decoded from gzip when Content-Encoding is
     * exactly "gzip". Timing and the remote IP are gathered into an HttpRequestInfo and reported
     * to NetworkUtils on both success and failure, and any Exception is rethrown after reporting.
     */
    private byte[] executeOkRequest(w client, String strUrl,
                                    y.a reqBuilder, z body, Map<String, String> paramsMap,
                                    Map<String, String> outHeader, IRequestHolder[] requestHolderArray, RequestContext inRequestContext) throws Exception{

        byte[] bufBytes = new byte[0];
        // Returns an empty array, not null, so bytesToString then yields an empty string; no call
        // is made and nothing is reported.
        if(null == client || f.a(strUrl) || null == reqBuilder){
            return bufBytes;
        }
        // get the start time
        long ts1 = System.currentTimeMillis();

        // prepare the request info
        HttpRequestInfo requestInfo = new HttpRequestInfo();
        requestInfo.reqContext = inRequestContext;

        // get the start time
        requestInfo.requestStart = System.currentTimeMillis();

        y request;
        e call = null;
        ab respBody = null;
        String logId = null;

        try {

            // set the accept encoding to "gzip"
            reqBuilder.b("Accept-Encoding","gzip");

            // set the user agent
            String userAgent = NetworkUtils.getUserAgent();
            // When f.a(userAgent) is true no User-Agent is set by this method.
            if (!f.a(userAgent)) {
                reqBuilder.a("User-Agent", userAgent + " okhttp/3.4.1");
            }

            // set the headers
            if (paramsMap != null) {
                Set<Map.Entry<String, String>> set = paramsMap.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    // These entries are added after Accept-Encoding and User-Agent, so a paramsMap
                    // entry with the same name is added alongside those values through
                    // reqBuilder.a.
                    reqBuilder.a(entry.getKey(), entry.getValue());
                }
            }

            // set the body.
            if (body != null) {
                reqBuilder.a(body);
            }

            //create request & call
            request = reqBuilder.b();
            call = client.a(request);

            // set the request holder
            if ((requestHolderArray != null) && (requestHolderArray.length > 0)) {
                // The holder is stored before the call runs, so another thread can use
                // requestHolderArray[0].abort() to stop the pending request.
                request.e();
                requestHolderArray[0] = new RequestHolder(call);
            }

            // execute the call.
            aa response = call.b();

            // get the response back, set the time.
            requestInfo.responseBack = System.currentTimeMillis();
            // recycleCount comes from call.e().g() and stays at its default when e() returns null.
            if(null != call && call.e() != null) {
                requestInfo.recycleCount = call.e().g();
            }

            // get the log id
            logId = response.b("X-TT-LOGID");

            // set the return headers
            if (inRequestContext != null) {
                // Response headers are returned as a JSON object with upper-cased names only when
                // the caller asked for them through need_header.
                if (inRequestContext.need_header == true) {
                    inRequestContext.headers = tryGetHeaderJsonObj(response);
                }
            }

            // get the remote address and set it to request info.
            String actualRemoteIp = response.b("x-snssdk.remoteaddr");
            // Sets requestInfo.remoteIp only if the x-snssdk.remoteaddr header is present;
            // otherwise the catch block can still fill it from the exception message.
            getRequestInfo(actualRemoteIp, requestInfo);

            // handle the commands from server.
            if (NetworkUtils.getCommandListener() != null) {
            	// Every value of the header named by the command listener is passed to it in one
            	// list, and this happens before the status is checked, so error responses deliver
            	// commands too.
            	String key = NetworkUtils.getCommandListener().getHeaderKey();
            	if (!f.a(key)) {
            		List<String> commands = response.a(key);
            		if (commands != null && commands.size() > 0) {
            			NetworkUtils.getCommandListener().onCommandReceived(commands);
            		}
            	}
            }

            // get the return code
            int retCode = response.c();
            if (inRequestContext != null) {
            	// Status and remote IP are written before the status check, so the caller sees
            	// them even when a non-200 response ends in an exception.
            	inRequestContext.status = retCode;
                inRequestContext.remoteIp = requestInfo.remoteIp;
            }

            // get the response body
            respBody =  response.h();

            // get the response headers.
            try {
                // Header copying errors are ignored so that they cannot fail an otherwise good
                // response; a repeated header name keeps its last value in the map.
                if (outHeader != null) {
                    r headers = response.g();
                    int contentCount = headers.a();
                    for (int index = 0; index < contentCount; index++) {
                        outHeader.put(headers.a(index), headers.b(index));
                    }
                }
            } catch (Exception e) {

            }

            // if return code is not OK, just throw the exception.
            if (retCode != 200) {
                // The body is closed here and set to null so that the finally block does not close
                // it a second time.
                if (respBody != null){
                    c.a(respBody);
                    respBody = null;
                }
                String strReason = response.e();
                com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException responseException;
                responseException = new com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException(retCode, strReason);
                // This exception is thrown inside the try, so the catch below also handles it:
                // non-200 responses are reported through monitorApiError and then rethrown.
                throw responseException;
            }

            // if respbody is null, just return an empty byte array.
            if (respBody == null) {
                return bufBytes;
            }

            // read the body stream to byte array.
            bufBytes = respBody.bytes();

            // get the end time for read response.
            requestInfo.completeReadResponse = System.currentTimeMillis();

            // decode it if we use gzip
            String contentEncoding = response.b("Content-Encoding");
            boolean isGzip = "gzip".equals(contentEncoding);
            if (isGzip) {
                ByteArrayInputStream bIS = new ByteArrayInputStream(bufBytes);
                int[] resultSizeArray = new int[1];
                resultSizeArray[0] = 0;
                // c.a fills resultSizeArray[0] with the decoded length, and only that many bytes
                // are kept; if it reports 3000, the final array holds the first 3000 bytes of
                // tmpBytes.
                byte[] tmpBytes = c.a(isGzip, -1, bIS, resultSizeArray);
                bIS.close();
                // decode to final byte array
                bufBytes = new byte[resultSizeArray[0]];
                System.arraycopy(tmpBytes, 0, bufBytes, 0, resultSizeArray[0]);
            }

            // update the incr data if necessary
            String contentType = response.b("Content-Type");
            // The Content-Type check runs on the decoded bytes, so c.a receives the same array
            // whose length is checked here.
            if (c.a(contentType)) {
                c.a(bufBytes, bufBytes.length);
            }

            // update the end time, and report it to the monitor.
            long span = System.currentTimeMillis() - ts1;
            requestInfo.requestEnd = System.currentTimeMillis();
            // span and ts1 come from the time taken at method entry, before the request info was
            // set up, so they cover header building as well as the network call.
            NetworkUtils.monitorApiSample(span, ts1, request.a().toString(), logId, requestInfo);

        } catch (Exception e) {

            // set the remote ip if it was not set while the request was executed.
            if ((requestInfo != null) && (f.a(requestInfo.remoteIp))) {
                // The IP from the exception message is used only when no header supplied one, so a
                // value taken from the response is never overwritten.
                getRequestInfo(getHostAddress(e),  requestInfo);
            }

            // cancel the call.
            if (call != null) {
                call.c();
            }

            // set the remote ip
            if (inRequestContext != null) {
                // Copies whatever IP was found, possibly still none, so the caller's context
                // reflects this attempt even on failure.
                inRequestContext.remoteIp = requestInfo.remoteIp;
            }

            // update the end time, and report it to the monitor.
            long span = System.currentTimeMillis() - ts1;
            requestInfo.requestEnd = System.currentTimeMillis();
            // The error report uses the strUrl argument, while the success report uses the built
            // request's URL, and logId is null when the failure happened before the response
            // arrived.
            NetworkUtils.monitorApiError(span, ts1, strUrl, logId, requestInfo, e);

            // just throw it again.
            throw e;

        } finally {
            // close response.
            c.a(respBody);
        }
            // return the result
            return bufBytes;
    }

    /**
     * Returns null for null input; the charset comes from the Content-Type entry of the header
     * map, and UTF-8 is used when that entry is absent or names no charset.
     */
    private String bytesToString(byte[] respBodyBytes, Map<String, String> headers) throws Exception{
        if (respBodyBytes == null) {
            return null;
        }
        // get the charset of byte array if we need it.
        String contentType = headers.get("Content-Type");
        // The map is a HashMap, so only a key spelled exactly "Content-Type" is found.
        u_2 mediaType = null;
        if (contentType != null) {
            mediaType = u_2.a(contentType);
        }
        String charsetName = null;
        if ((mediaType != null) && (mediaType.c() != null)) {
            charsetName = mediaType.c().name();
        }
        // An unsupported charset name makes the String constructor throw, and that exception
        // propagates to the caller.
        if (charsetName == null) {
            charsetName = "UTF-8";
        }
        // build the final string
        return new String(respBodyBytes, charsetName);
    }

    
    /**
     * Header names are upper-cased, so a name that occurs twice keeps only its last value, because
     * put replaces the earlier entry.
     */
    public static JSONObject tryGetHeaderJsonObj(aa response) {
		JSONObject jsonObject =  new JSONObject();
		r map = response.g();
		for (int i = 0, size = map.a(); i < size; i++) {
			try{
			// A JSONException for one header is printed and skipped, and the loop continues with
			// the rest.
			jsonObject.put(map.a(i).toUpperCase(), map.b(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

    /**
     * Handed out through requestHolderArray so that a caller can abort an in-flight call; it holds
     * the call given to it and nothing else.
     */
    public static class RequestHolder implements IRequestHolder {
        e mCall;
        public RequestHolder(e call) {
            mCall = call;
        }

        /**
         * Calls c() on the wrapped call and does nothing when the holder was built with null.
         */
        @Override
        public void abort() {
            if (mCall != null) {
                mCall.c();
            }
        }
    }
}
