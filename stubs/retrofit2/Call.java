/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): one call of a service
 * method: run now (execute) or on the Retrofit's executor with the answer on the main thread
 * (enqueue). */
package retrofit2;

import java.io.IOException;

public interface Call<T> {

    SsResponse<T> execute() throws IOException;

    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();
}
