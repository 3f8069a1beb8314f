/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): a body read from a
 * response. */
package retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

public interface TypedInput {

    String mimeType();

    long length();

    InputStream in() throws IOException;
}
