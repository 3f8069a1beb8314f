/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): a body written into a
 * request (a form or multipart part). */
package retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

public interface TypedOutput {

    String fileName();

    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
