/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): a response with its body
 * converted (null when the status is not a success). */
package retrofit2;

import java.util.List;

import retrofit2.client.Header;
import retrofit2.client.Response;

public final class SsResponse<T> {

    private final Response raw;
    private final T body;

    public SsResponse(Response raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    public Response raw() {
        return raw;
    }

    public int code() {
        return raw.getStatus();
    }

    public List<Header> headers() {
        return raw.getHeaders();
    }

    public boolean isSuccessful() {
        return raw.getStatus() >= 200 && raw.getStatus() < 300;
    }

    public T body() {
        return body;
    }
}
