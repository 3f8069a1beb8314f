/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): a string body, sent as
 * UTF-8 plain text (a form or multipart part). */
package retrofit2.mime;

import java.nio.charset.Charset;

public class TypedString extends TypedByteArray {

    public TypedString(String string) {
        super("text/plain; charset=UTF-8", string.getBytes(Charset.forName("UTF-8")));
    }
}
