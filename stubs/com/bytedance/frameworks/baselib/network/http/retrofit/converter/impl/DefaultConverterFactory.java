/* Stand-in for the TTNet base library's default converter (not served): hands a body on as it
 * came (TypedInput) or as text (String). */
package com.bytedance.frameworks.baselib.network.http.retrofit.converter.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.mime.TypedInput;

public final class DefaultConverterFactory extends Converter.Factory {

    public static DefaultConverterFactory create() {
        return new DefaultConverterFactory();
    }

    @Override
    public Converter<TypedInput, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == TypedInput.class) {
            return new Converter<TypedInput, TypedInput>() {
                @Override
                public TypedInput convert(TypedInput value) {
                    return value;
                }
            };
        }
        if (type == String.class) {
            return new Converter<TypedInput, String>() {
                @Override
                public String convert(TypedInput value) throws IOException {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = value.in()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    return out.toString("UTF-8");
                }
            };
        }
        return null;
    }
}
