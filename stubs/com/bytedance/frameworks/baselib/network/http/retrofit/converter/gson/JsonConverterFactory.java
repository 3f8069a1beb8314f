/* Stand-in for the TTNet base library's JSON converter (not served): reads a response body into
 * the method's type with Gson. */
package com.bytedance.frameworks.baselib.network.http.retrofit.converter.gson;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.mime.TypedInput;

public final class JsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    private JsonConverterFactory(Gson gson) {
        this.gson = gson == null ? new Gson() : gson;
    }

    public static JsonConverterFactory create() {
        return new JsonConverterFactory(null);
    }

    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    @Override
    public Converter<TypedInput, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<TypedInput, Object>() {
            @Override
            public Object convert(TypedInput value) throws IOException {
                try (Reader reader = new InputStreamReader(value.in(), "UTF-8")) {
                    return gson.fromJson(reader, type);
                }
            }
        };
    }
}
