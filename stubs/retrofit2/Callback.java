/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): the answer of an enqueued
 * call. */
package retrofit2;

public interface Callback<T> {

    void onResponse(Call<T> call, SsResponse<T> response);

    void onFailure(Call<T> call, Throwable t);
}
