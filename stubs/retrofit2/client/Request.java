/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): one HTTP request: method,
 * URL, headers and body. */
package retrofit2.client;

import java.util.Collections;
import java.util.List;

import retrofit2.mime.TypedOutput;

public final class Request {

    private final String method;
    private final String url;
    private final List<Header> headers;
    private final TypedOutput body;
    private final Object extraInfo;

    public Request(String method, String url, List<Header> headers, TypedOutput body, Object extraInfo) {
        this.method = method;
        this.url = url;
        this.headers = headers == null ? Collections.<Header>emptyList() : Collections.unmodifiableList(headers);
        this.body = body;
        this.extraInfo = extraInfo;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public TypedOutput getBody() {
        return body;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }
}
