package retrofit2;

/**
 * Callback with additional hooks for asynchronous requests.
 */
public interface ExpandCallback<T> extends Callback<T> {

  /** Called with the request builder before an asynchronous request. */
  public void onAsyncPreRequest(RequestBuilder builder);

  /** Successful HTTP response. */
  public void onAsyncResponse(Call<T> call, SsResponse<T> response);
}
