package com.galtatra.lehuijiayou;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A direct call to the backend stand-in, to set up or read its state as another client would. */
final class Http {

    private Http() {
    }

    /** path with its query; form pairs make a POST; answers the envelope's data as JSON text. */
    static String call(String path, String token, String... form) {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:18080/" + path);
        if (token != null) request.header("Authorization", token);
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
            request.post(body.build());
        }
        try (Response reply = new OkHttpClient().newCall(request.build()).execute()) {
            JSONObject envelope = JSON.parseObject(reply.body().string());
            if (envelope.getIntValue("code") != 200) throw new IllegalStateException(envelope.getString("msg"));
            return envelope.getString("data");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
