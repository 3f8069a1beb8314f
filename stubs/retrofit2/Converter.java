/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): turns a response body into
 * the type a service method returns. */
package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.mime.TypedInput;

public interface Converter<F, T> {

    T convert(F value) throws IOException;

    abstract class Factory {
        /** A converter for this type, or null when this factory does not take it. */
        public Converter<TypedInput, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return null;
        }
    }
}
