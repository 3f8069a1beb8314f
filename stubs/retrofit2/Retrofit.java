/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): turns an annotated
 * service interface into calls. A call builds the request from the method's annotations (GET/POST
 * path or @Url; @Query/@QueryMap; @FormUrlEncoded @Field/@FieldMap; @Multipart @PartMap;
 * @HeaderList; @ExtraInfo), lets the RequestInterceptor see it, runs it on a Client from the
 * Provider, converts a successful body with the first converter factory that takes the type, and
 * shows the answer to the ResponseInterceptor. Enqueued calls run on the httpExecutor and answer on
 * the main thread. */
package retrofit2;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import retrofit2.client.Client;
import retrofit2.client.Header;
import retrofit2.client.Request;
import retrofit2.client.Response;
import retrofit2.http.ExtraInfo;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderList;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.mime.TypedByteArray;
import retrofit2.mime.TypedInput;
import retrofit2.mime.TypedOutput;

public final class Retrofit {

    private final String endpoint;
    private final Client.Provider clientProvider;
    private final RequestInterceptor requestInterceptor;
    private final ResponseInterceptor responseInterceptor;
    private final Executor httpExecutor;
    private final List<Converter.Factory> converterFactories;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Retrofit(Builder b) {
        endpoint = b.endpoint;
        clientProvider = b.clientProvider;
        requestInterceptor = b.requestInterceptor == null ? RequestInterceptor.NONE : b.requestInterceptor;
        responseInterceptor = b.responseInterceptor;
        httpExecutor = b.httpExecutor;
        converterFactories = new ArrayList<>(b.converterFactories);
    }

    public String endpoint() {
        return endpoint;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return new ServiceCall<Object>(method, args == null ? new Object[0] : args);
            }
        });
    }

    private Converter<TypedInput, ?> converterFor(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<TypedInput, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("No converter for " + type);
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** name=value pairs of a query or a form, a list or array value as one pair per element. */
    private static void addPair(StringBuilder sb, String name, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Iterable || value instanceof Object[]) {
            for (Object each : value instanceof Iterable ? (Iterable<?>) value : Arrays.asList((Object[]) value)) {
                addPair(sb, name, each);
            }
            return;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(encode(name)).append('=').append(encode(value));
    }

    private final class ServiceCall<T> implements Call<T> {
        private final Method method;
        private final Object[] args;
        private volatile boolean canceled;
        private boolean executed;

        ServiceCall(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        private Request buildRequest() throws IOException {
            String httpMethod = "GET";
            String path = "";
            GET get = method.getAnnotation(GET.class);
            POST post = method.getAnnotation(POST.class);
            if (post != null) {
                httpMethod = "POST";
                path = post.value();
            } else if (get != null) {
                path = get.value();
            }
            String url = null;
            StringBuilder query = new StringBuilder();
            StringBuilder form = new StringBuilder();
            List<Header> headers = new ArrayList<>();
            Map<?, ?> parts = null;
            Object extra = null;
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < args.length; i++) {
                for (Annotation a : annotations[i]) {
                    Object value = args[i];
                    if (a instanceof Url) {
                        url = String.valueOf(value);
                    } else if (a instanceof Query) {
                        addPair(query, ((Query) a).value(), value);
                    } else if (a instanceof QueryMap && value != null) {
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                            addPair(query, String.valueOf(e.getKey()), e.getValue());
                        }
                    } else if (a instanceof Field) {
                        addPair(form, ((Field) a).value(), value);
                    } else if (a instanceof FieldMap && value != null) {
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                            addPair(form, String.valueOf(e.getKey()), e.getValue());
                        }
                    } else if (a instanceof PartMap) {
                        parts = (Map<?, ?>) value;
                    } else if (a instanceof HeaderList && value != null) {
                        for (Object h : (List<?>) value) {
                            headers.add((Header) h);
                        }
                    } else if (a instanceof ExtraInfo) {
                        extra = value;
                    }
                }
            }
            if (url == null) {
                url = endpoint.endsWith("/") && path.startsWith("/") ? endpoint + path.substring(1) : endpoint + path;
            }
            if (query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            RequestBuilder builder = new RequestBuilder(url);
            for (Header h : headers) {
                builder.addHeader(h.getName(), h.getValue());
            }
            requestInterceptor.intercept(builder);
            TypedOutput body = null;
            if (method.isAnnotationPresent(FormUrlEncoded.class)) {
                body = new TypedByteArray("application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
            } else if (method.isAnnotationPresent(Multipart.class)) {
                body = multipart(parts);
            } else if ("POST".equals(httpMethod)) {
                body = new TypedByteArray("application/x-www-form-urlencoded; charset=UTF-8", new byte[0]);
            }
            return new Request(httpMethod, builder.getUrl(), builder.headers(), body, extra);
        }

        @SuppressWarnings("unchecked")
        @Override
        public SsResponse<T> execute() throws IOException {
            synchronized (this) {
                if (executed) {
                    throw new IllegalStateException("Already executed.");
                }
                executed = true;
            }
            if (canceled) {
                throw new IOException("Canceled");
            }
            Request request = buildRequest();
            Response raw = clientProvider.get().execute(request);
            T body = null;
            if (raw.getStatus() >= 200 && raw.getStatus() < 300 && raw.getBody() != null) {
                Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                body = (T) converterFor(type, method.getAnnotations()).convert(raw.getBody());
            }
            SsResponse<T> response = new SsResponse<>(raw, body);
            if (responseInterceptor != null) {
                try {
                    responseInterceptor.intercept(request, response);
                } catch (IOException | RuntimeException e) {
                    throw e;
                } catch (Throwable t) {
                    throw new IOException(t);
                }
            }
            return response;
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            httpExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final SsResponse<T> response = execute();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(ServiceCall.this, response);
                            }
                        });
                    } catch (final Throwable t) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(ServiceCall.this, t);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }
    }

    /** A multipart/form-data body: one part per map entry, a TypedOutput as it is, else as text. */
    private static TypedOutput multipart(Map<?, ?> parts) throws IOException {
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (parts != null) {
            for (Map.Entry<?, ?> e : parts.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                TypedOutput part = e.getValue() instanceof TypedOutput ? (TypedOutput) e.getValue()
                        : new TypedByteArray("text/plain; charset=UTF-8", String.valueOf(e.getValue()).getBytes("UTF-8"));
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
                if (part.fileName() != null) {
                    head.append("; filename=\"").append(part.fileName()).append('"');
                }
                head.append("\r\nContent-Type: ").append(part.mimeType()).append("\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                part.writeTo(out);
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return new TypedByteArray("multipart/form-data; boundary=" + boundary, out.toByteArray());
    }

    public static final class Builder {
        private String endpoint;
        private Client.Provider clientProvider;
        private RequestInterceptor requestInterceptor;
        private ResponseInterceptor responseInterceptor;
        private Executor httpExecutor;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();

        public Builder setEndpoint(String url) {
            endpoint = url;
            return this;
        }

        public Builder client(Client.Provider provider) {
            clientProvider = provider;
            return this;
        }

        public Builder requestInterceptor(RequestInterceptor interceptor) {
            requestInterceptor = interceptor;
            return this;
        }

        public Builder responseInterceptor(ResponseInterceptor interceptor) {
            responseInterceptor = interceptor;
            return this;
        }

        public Builder httpExecutor(Executor executor) {
            httpExecutor = executor;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Retrofit build() {
            if (endpoint == null || clientProvider == null || httpExecutor == null) {
                throw new IllegalStateException("Endpoint, client and executor are required.");
            }
            return new Retrofit(this);
        }
    }
}
