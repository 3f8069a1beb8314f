package retrofit2;

/**
 * The REST endpoint for requests.
 */
public interface Endpoint {
  /** Name by which this endpoint is identified. */
  String getName();

  /** Full URL of the REST endpoint. */
  String getUrl();
}
