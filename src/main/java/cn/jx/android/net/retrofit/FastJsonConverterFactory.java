package cn.jx.android.net.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Response bodies go through FastJsonResponseBodyConverter. Request bodies and strings are left to
 * Retrofit's defaults (RequestBody parts as they are, @Field/@Query through toString).
 */
public class FastJsonConverterFactory extends Converter.Factory {

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Accepts every response type, so converter factories added after this one are never used
        // for response bodies.
        return new FastJsonResponseBodyConverter<>(type);
    }
}
