/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): what runs a request; the
 * Retrofit asks its Provider for one per call. */
package retrofit2.client;

import java.io.IOException;

public interface Client {

    Response execute(Request request) throws IOException;

    interface Provider {
        Client get();
    }
}
