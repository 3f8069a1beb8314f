package retrofit2;

import retrofit2.client.Request;

/**
 * Intercept every response in order to add additional process.
 */
public interface ResponseInterceptor {
  /** Called for every response. Handle the expand information with provided {@link retrofit2.client.Request} . */
  void intercept(Request request, SsResponse response) throws Throwable;
}
