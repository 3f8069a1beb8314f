/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): one HTTP response: status,
 * headers and body. */
package retrofit2.client;

import java.util.List;

import retrofit2.mime.TypedInput;

public final class Response {

    private final int status;
    private final List<Header> headers;
    private final TypedInput body;

    public Response(int status, List<Header> headers, TypedInput body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public TypedInput getBody() {
        return body;
    }
}
