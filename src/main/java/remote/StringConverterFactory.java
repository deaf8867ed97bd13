/*
 * Retrofit converter factory that returns a response body as a String when the declared type is
 * exactly String.
 */
package remote;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                    Retrofit retrofit) {
        // Only an exact String.class type matches; any other type gets null.
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // ResponseBody.string() reads the whole body into memory and decodes it with
                    // the charset from the Content-Type header.
                    return value.string();
                }
            };
        }
        // Let another converter handle other types.
        return null;
    }
}
