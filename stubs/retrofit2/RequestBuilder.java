/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): the request as a
 * RequestInterceptor sees it before it is sent. */
package retrofit2;

import java.util.ArrayList;
import java.util.List;

import retrofit2.client.Header;

public final class RequestBuilder {

    private String url;
    private final List<Header> headers = new ArrayList<>();

    RequestBuilder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.add(new Header(name, value));
    }

    List<Header> headers() {
        return headers;
    }
}
