/*
 * Stands in for Retrofit's LoganSquare converter (com.github.aurae.retrofit2:converter-logansquare),
 * which no served repository has: reads response bodies and writes request bodies through LoganSquare.
 */
package com.github.aurae.retrofit2;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class LoganSquareConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public static LoganSquareConverterFactory create() {
        return new LoganSquareConverterFactory();
    }

    private LoganSquareConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    return parse(value.byteStream(), type);
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                return RequestBody.create(MEDIA_TYPE, serialize(value, type));
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static Object parse(InputStream in, Type type) throws IOException {
        if (type instanceof Class) {
            return LoganSquare.parse(in, (Class<Object>) type);
        }
        ParameterizedType parameterized = (ParameterizedType) type;
        Class<?> raw = (Class<?>) parameterized.getRawType();
        Type[] arguments = parameterized.getActualTypeArguments();
        if (List.class.isAssignableFrom(raw)) {
            return LoganSquare.parseList(in, (Class<Object>) arguments[0]);
        }
        if (Map.class.isAssignableFrom(raw)) {
            return LoganSquare.parseMap(in, (Class<Object>) arguments[1]);
        }
        return LoganSquare.parse(in, (com.bluelinelabs.logansquare.ParameterizedType<Object>) logansquareType(type));
    }

    @SuppressWarnings("unchecked")
    private static String serialize(Object value, Type type) throws IOException {
        if (type instanceof Class) {
            return LoganSquare.serialize(value);
        }
        ParameterizedType parameterized = (ParameterizedType) type;
        Class<?> raw = (Class<?>) parameterized.getRawType();
        Type[] arguments = parameterized.getActualTypeArguments();
        if (List.class.isAssignableFrom(raw)) {
            return LoganSquare.serialize((List<Object>) value, (Class<Object>) arguments[0]);
        }
        if (Map.class.isAssignableFrom(raw)) {
            return LoganSquare.serialize((Map<String, Object>) value, (Class<Object>) arguments[1]);
        }
        return LoganSquare.serialize(value, (com.bluelinelabs.logansquare.ParameterizedType<Object>) logansquareType(type));
    }

    /**
     * LoganSquare builds a ParameterizedType from a reflected Type only inside its own package, so
     * its concrete subclass is reached by reflection.
     */
    private static com.bluelinelabs.logansquare.ParameterizedType<?> logansquareType(Type type) throws IOException {
        try {
            Constructor<?> constructor = Class.forName(
                    "com.bluelinelabs.logansquare.ParameterizedType$ConcreteParameterizedType")
                    .getDeclaredConstructor(Type.class);
            constructor.setAccessible(true);
            return (com.bluelinelabs.logansquare.ParameterizedType<?>) constructor.newInstance(type);
        } catch (ReflectiveOperationException e) {
            throw new IOException("No LoganSquare type for " + type, e);
        }
    }
}
