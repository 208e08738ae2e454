package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.galtatra.lehuijiayou.module.base.bean.UserBean;
import com.galtatra.lehuijiayou.module.base.comm.UserHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in on 127.0.0.1:18080 (the app's
 * base_url), started fresh for each test; the app's static user cache and the stand-ins' test
 * answers are reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;
    protected Application app;
    /** Errors RxJava could not deliver (a crash in a subscriber): each fails the test. */
    private final List<Throwable> crashes = new ArrayList<>();

    /**
     * Every test gets a new backend on the app's fixed port and an empty static user, so no state
     * carries over between tests.
     */
    @Before
    public void startBackend() {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start(18080);
        user(null);
        PayTask.setTestResultStatus(null);
        UMShareAPI.setSignedInProfile(null);
        // Errors RxJava cannot deliver are collected instead of being thrown on another thread;
        // stopBackend fails the test on any.
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    @After
    public void stopBackend() {
        server.stop();
        // Reset comes before the assertion, so a failing test does not leave the handler installed
        // for the next one.
        RxJavaPlugins.reset();
        assertEquals("crashes", new ArrayList<Throwable>(), crashes);
    }

    protected static UserHelper users() {
        return UserHelper.Companion.getInstance();
    }

    protected static UserBean.User user() {
        return users().getUser();
    }

    protected static void user(UserBean.User user) {
        users().setUser(user);
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that a started intent names, as Android would. */
    protected Activity openStarted(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Runs the main looper while background requests finish, until the condition holds. */
    protected void await(String what, BooleanSupplier condition) {
        // Up to 8 s, polled every 20 ms. idle runs before each check, so results posted to the
        // main thread have been applied.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending requests finish when there is nothing in particular to wait for. */
    protected void settle() {
        // About 400 ms: 20 rounds of sleep, then idle.
        for (int i = 0; i < 20; i++) {
            sleep(20);
            idle();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the backend as the stored user would (a POST when form pairs are given); the reply's envelope. */
    protected JSONObject api(String path, String... form) {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path);
        // The token goes as the raw Authorization value, with no scheme prefix.
        if (user() != null && user().getToken() != null) {
            request.header("Authorization", user().getToken());
        }
        // form is name/value pairs; an odd count throws on the last name. With no pairs, the call
        // is a GET.
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            request.post(body.build());
        }
        try (Response reply = new OkHttpClient().newCall(request.build()).execute()) {
            return JSON.parseObject(reply.body().string());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The bytes the backend serves at url. */
    protected static byte[] download(String url) throws IOException {
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return reply.body().bytes();
        }
    }

    /** Logs a seeded user in through the backend and stores it as the app does after login. */
    protected UserBean.User signIn(String mobile) {
        UserBean bean = api("login", "mobile", mobile, "password", "123456").getObject("data", UserBean.class);
        // The login reply carries the token beside the user. It is copied onto the user, whose
        // token LaunchActivity checks.
        bean.getUser().setToken(bean.getToken());
        user(bean.getUser());
        return bean.getUser();
    }

    /** The seeded ordinary user (not an agent, not certified). */
    protected UserBean.User signIn() {
        return signIn("13800000002");
    }

    /** A private field of owner (or of its superclasses). */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // Walks up the hierarchy, because getDeclaredField sees only the class's own fields.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException next) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Load-more as the refresh layout's gesture starts it. */
    protected static void loadMore(SmartRefreshLayout layout) throws Exception {
        ((OnLoadMoreListener) field(layout, "mLoadMoreListener")).onLoadMore(layout);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The list's row views, after a layout pass tall enough for every row. */
    protected static List<View> rows(RecyclerView rv) {
        // An exact 1080x20000 pass lays out every row, not only those that would fit a screen, so
        // getChildAt reaches them all.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    protected static View row(RecyclerView rv, int i) {
        return rows(rv).get(i);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text the image's QR code holds, or null when it shows none. */
    protected static String qr(ImageView view) {
        // Returns null when no bitmap is set or when decoding finds no QR code.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (Exception none) {
            return null;
        }
    }

    /** Every visible text under root, for assertions on what a screen shows. */
    protected static List<String> texts(View root) {
        List<String> all = new ArrayList<>();
        // Hidden or invisible subtrees add nothing, so assertions see only what is shown.
        if (root.getVisibility() != View.VISIBLE) {
            return all;
        }
        // Buttons and EditTexts are TextViews, so their text is included too.
        if (root instanceof TextView) {
            all.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }
}
