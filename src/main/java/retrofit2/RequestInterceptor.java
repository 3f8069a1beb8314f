package retrofit2;

/**
 * Intercept every request before it is executed in order to add additional data.
 */
public interface RequestInterceptor {
  /** Called for every request. Add the expand information with provided {@link RequestBuilder}. */
  void intercept(RequestBuilder request);

  /** A {@link RequestInterceptor} which does nothing. */
  RequestInterceptor NONE = new RequestInterceptor() {
    // Leaves the builder unchanged; usable wherever no interceptor is configured.
    @Override public void intercept(RequestBuilder request) {
    }
  };
}
