/*
 * Checks how network responses and failures become what the user sees, at three levels: a full
 * screen flow against the test server, the JSON envelope converter on its own, and subscriber
 * error mapping on its own. Recorder captures what an APISubscriber is handed, so mapped() can
 * render any Throwable as "code:message" for one-line assertions. convert() runs a raw JSON body
 * through FastJsonResponseBodyConverter for a chosen target type. The LiveSubscriber cases that
 * only toast run before signIn(); the case that redirects to login runs after it.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.EditText;

import cn.jx.android.net.APISubscriber;
import cn.jx.android.net.LiveSubscriber;
import cn.jx.android.net.exception.ServerException;
import cn.jx.android.net.okhttp.cache.CacheResult;
import cn.jx.android.net.retrofit.FastJsonResponseBodyConverter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galtatra.lehuijiayou.module.base.bean.UserBean;
import com.galtatra.lehuijiayou.module.home.bean.Banner;
import com.galtatra.lehuijiayou.module.me.ui.WTFKActivity;
import com.galtatra.lehuijiayou.module.user.ui.LoginActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import retrofit2.HttpException;
import retrofit2.Response;

public class ErrorsTest extends AppTest {

    /**
     * Only the three-argument onError is overridden, so calling the inherited onError(Throwable)
     * runs the superclass mapping and ends here with the mapped code and message; code stays null
     * if that callback is never reached.
     */
    private static class Recorder extends APISubscriber<Object> {
        Integer code;
        String msg;
        Object next;
        boolean complete;

        @Override
        public void onNext(Object o) {
            next = o;
        }

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public void onError(int errorCode, String errorMsg, Throwable th) {
            code = errorCode;
            msg = errorMsg;
        }
    }

    /**
     * For example, new SocketTimeoutException() comes back as "6002:6002 网络连接超时"; a code that was
     * never set prints as "null".
     */
    private static String mapped(Throwable t) {
        Recorder r = new Recorder();
        r.onError(t);
        return r.code + ":" + r.msg;
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Type type, String json) throws IOException {
        // Wraps the JSON text in an application/json ResponseBody and converts it as Retrofit
        // would. The cast is unchecked, so a wrong T only fails where the caller assigns the
        // result.
        return (T) new FastJsonResponseBodyConverter<>(type).convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void expiredTokenGoesToLoginAndErrorsShowTheirMessages() throws Exception {
        signIn();
        // A token the server does not accept makes the next authenticated request fail with the
        // login-required error.
        user().setToken("expired");
        WTFKActivity feedback = open(WTFKActivity.class);
        ((EditText) feedback.findViewById(R.id.edt_yjfk)).setText("加油站找不到");
        ((EditText) feedback.findViewById(R.id.edt_lxfs)).setText("13800000002");
        feedback.findViewById(R.id.btn_login_sure).performClick();
        // The toast ("please log in first") appears before the login intent can be read, so the
        // test waits for it first.
        await("login redirect", () -> "请先登录".equals(toast()));
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent clears the task, the stored token is removed, and the feedback screen
        // itself is not finished by the redirect.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(user().getToken());
        assertFalse(feedback.isFinishing());

        LoginActivity screen = (LoginActivity) openStarted(login);
        ((EditText) screen.findViewById(R.id.edt_login_account)).setText("13800000002");
        ((EditText) screen.findViewById(R.id.edt_login_pwd)).setText("000000");
        screen.findViewById(R.id.ll_login_protocol).performClick();
        screen.findViewById(R.id.btn_login_sure).performClick();
        await("server error", () -> "手机号或密码错误".equals(toast()));
        // Stopping the server turns the same click into a connection failure, which maps to code
        // 6004 and its message.
        server.stop();
        screen.findViewById(R.id.btn_login_sure).performClick();
        await("network error", () -> "6004 网络连接异常".equals(toast()));
        assertFalse(screen.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void envelopeGivesDataOrServerException() throws Exception {
        // Data that is a plain string comes back as is; object data asked for as String comes back
        // as its JSON text, which the next lines parse again.
        assertEquals("abc", convert(String.class, "{\"code\":200,\"msg\":\"ok\",\"data\":\"abc\"}"));
        String article = convert(String.class, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"title\":\"关于\"}}");
        assertEquals("关于", JSON.parseObject(article).getString("title"));
        UserBean bean = convert(UserBean.class, "{\"code\":200,\"data\":{\"user\":{\"mobile\":\"13800000002\"},\"token\":\"tk\"}}");
        assertEquals("tk", bean.getToken());
        assertEquals("13800000002", bean.getUser().getMobile());
        List<Banner> banners = convert(new TypeReference<List<Banner>>() {}.getType(),
                "{\"code\":200,\"data\":[{\"id\":\"1\",\"title\":\"a\"},{\"id\":\"2\"}]}");
        assertEquals(2, banners.size());
        assertEquals("a", banners.get(0).getTitle());
        // Any code other than 200 throws ServerException carrying the envelope's code and msg
        // instead of returning data.
        try {
            convert(UserBean.class, "{\"code\":400,\"msg\":\"手机号或密码错误\",\"data\":\"\"}");
            fail("no ServerException");
        } catch (ServerException e) {
            assertEquals(400, e.code);
            assertEquals("手机号或密码错误", e.msg);
        }
        // A body with no code field is parsed directly as the target type, with no envelope
        // unwrapping.
        UserBean bare = convert(UserBean.class, "{\"user\":{\"mobile\":\"13800000002\"},\"token\":\"tk\"}");
        assertEquals("tk", bare.getToken());
        // A CacheResult target wraps the parsed body, with isCache false because it came from the
        // network.
        CacheResult<UserBean> cached = convert(new TypeReference<CacheResult<UserBean>>() {}.getType(), "{\"token\":\"tk\"}");
        assertFalse(cached.isCache);
        assertEquals("tk", cached.data.getToken());
    }

    @Test
    public void subscriberMapsErrorsAndLiveSubscriberRedirectsOnlyOnLoginCode() throws Exception {
        // An HTTP 500 keeps its status as the code, with "500 网络异常" as the message.
        assertEquals("500:500 网络异常", mapped(new HttpException(Response.error(500, ResponseBody.create(null, "")))));
        // Code 1003 drops the server's msg and uses a fixed message that starts with a space.
        assertEquals("1003: 鉴权失败", mapped(new ServerException(1003, "token过期", "")));
        // Code 1001 with an empty msg stays empty after the colon.
        assertEquals("1001:", mapped(new ServerException(1001, "", "")));
        assertEquals("400:验证码错误", mapped(new ServerException(400, "验证码错误", "")));
        // A ConnectException as the cause and an IOException whose text reports a failed address
        // lookup both map to 6004; a plain IOException falls through to 6006.
        assertEquals("6004:6004 网络连接异常", mapped(new RuntimeException(new ConnectException("refused"))));
        assertEquals("6004:6004 网络连接异常", mapped(new IOException("android_getaddrinfo failed: EAI_NODATA")));
        assertEquals("6002:6002 网络连接超时", mapped(new SocketTimeoutException()));
        assertEquals("6003:6003 未知主机异常", mapped(new UnknownHostException()));
        assertEquals("6006:6006 数据处理异常", mapped(new IOException()));
        assertEquals("11001:11001 数据处理异常", mapped(new NullPointerException()));
        assertEquals("11002:11002 数据处理异常", mapped(new IndexOutOfBoundsException()));
        assertEquals("1000:1000 未知异常", mapped(new IllegalStateException()));

        LoginActivity owner = open(LoginActivity.class);
        Recorder quiet = new Recorder();
        // With false as the first argument, the error reaches the wrapped subscriber unchanged and
        // no toast is shown.
        new LiveSubscriber<>(false, owner, quiet).onError(new ServerException(400, "请先登录", ""));
        assertEquals("400:请先登录", quiet.code + ":" + quiet.msg);
        assertEquals(0, ShadowToast.shownToastCount());
        Recorder other = new Recorder();
        // The default LiveSubscriber shows msg as a toast and still passes the error on; nothing
        // is started here because no user is signed in.
        new LiveSubscriber<>(owner, other).onError(new ServerException(10001, "token无效", ""));
        assertEquals("10001:token无效", other.code + ":" + other.msg);
        assertEquals("token无效", toast());
        assertNull(nextStarted());

        // The activity is stopped, so onNext and onComplete are held back and delivered only when
        // it starts and resumes again.
        ActivityController<LoginActivity> stopped = Robolectric.buildActivity(LoginActivity.class).setup().pause().stop();
        Recorder late = new Recorder();
        LiveSubscriber<Object> live = new LiveSubscriber<>(stopped.get(), late);
        live.onNext("data");
        live.onComplete();
        assertNull(late.next);
        stopped.start().resume();
        assertEquals("data", late.next);
        assertTrue(late.complete);

        signIn();
        Recorder redirected = new Recorder();
        // Once signed in, code 10001 with this message goes to login instead: the wrapped onError
        // is not called, the message is toasted, and the token is cleared.
        new LiveSubscriber<>(owner, redirected).onError(new ServerException(10001, "请先登录", ""));
        assertNull(redirected.code);
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(user().getToken());
    }
}
