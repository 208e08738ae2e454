/*
 * Retrofit converter that reads a JSON envelope, checks its status field against a success code
 * and deserializes the payload field with fastjson into the requested type. Key names and the
 * success code come from one static ResultKey that setResultKeyFactory must install before any
 * convert call.
 */
package cn.jx.android.net.retrofit;

import cn.jx.android.net.exception.ServerException;
import cn.jx.android.net.okhttp.cache.CacheResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * json -> bean
 */
public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private static final String TAG = "FastJsonResponseBodyConverter";
    private static ResultKey mResultKey ;

    private final Type mType;


    public FastJsonResponseBodyConverter(Type type) {
        this.mType = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        if(value == null){
            return null;
        }
        String response = value.string();
        try {
            //1.状态码处理模块
            JSONObject jsonObject = new JSONObject(response);
            // A missing data or status key throws JSONException, which leads to parsing the whole
            // response instead.
            String data = jsonObject.getString(mResultKey.data_key);
            int code = jsonObject.getInt(mResultKey.state_key);
            if (code != mResultKey.STATE_SUCCESS) {
                // A non-success status becomes a ServerException carrying the code, the message
                // (empty if absent, via optString) and the raw payload.
                throw new ServerException(code, jsonObject.optString(mResultKey.msg_key), data);
            }

            if(mType == String.class){
                return (T)data;
            }

            return parse(data);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closes the body on every path, including when a ServerException is thrown.
            value.close();
        }
        // Reached only after a JSONException; the full response is parsed the same way.
        return parse(response);
    }

    /** Parses json as mType, or as its payload wrapped in a CacheResult when that is the type asked for. */
    private T parse(String json) {
        if (!isCacheResult()) {
            // isCacheResult is true when mType is not a CacheResult, so this branch handles
            // CacheResult<X>: the payload is parsed as X and wrapped with false as the first
            // argument.
            return (T) new CacheResult<>(false, JSON.parseObject(json, ((ParameterizedType)mType).getActualTypeArguments()[0]));
        }else {
            return JSON.parseObject(json, mType, ParserConfig.getGlobalInstance(), JSON.DEFAULT_PARSER_FEATURE);
        }
    }

    /**
     * 判断是否不是缓存类型
     */
    private boolean isCacheResult() {
        // E.g. List<Foo> or a plain class gives true, while CacheResult<Foo> gives false.
        if (!(mType instanceof ParameterizedType) || ((ParameterizedType) mType).getRawType() != CacheResult.class) {
            return true;
        }
        return false;
    }

    public static void setResultKeyFactory(ResultKey.Factory factory){
        mResultKey = factory.crteat();
    }
}
