/*
 * Drives the settings screen end to end against the test server. A 1 MiB file in the image cache
 * is shown and then cleared. The version check starts the update service, whose download is
 * offered for install and must match the served APK. Logout returns to login and drops the push
 * alias and the user's token. The steps share one signed-in session and the single settings
 * activity held in a field, so they must run in this order.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtatra.lehuijiayou.module.base.service.UpdateAppService;
import com.galtatra.lehuijiayou.module.me.ui.SettingActivity;
import com.galtatra.lehuijiayou.module.push.PushManager;
import com.galtatra.lehuijiayou.module.user.ui.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    /**
     * Set once the activity is opened; label reads from it, so label must not be called before
     * that.
     */
    private SettingActivity settings;

    /**
     * Waits for a showing alert whose message text equals the given one, so a dialog left from an
     * earlier step cannot be confirmed by mistake, then presses its positive button and settles.
     */
    private void confirm(String message) {
        await(message, () -> alert() != null && alert().isShowing()
                && message.equals(((TextView) alert().findViewById(android.R.id.message)).getText().toString()));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private String label(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void cacheVersionUpdateAndLogout() throws Exception {
        signIn();
        PushManager.getInstance().bindPushDevice("13800000002");
        Glide.tearDown(); // Glide's singleton outlives a test and would clear an earlier test's cache folder
        File cache = Glide.getPhotoCacheDir(app);
        // 1024 * 1024 bytes is exactly one MiB, which the screen is expected to show as "1.00MB".
        Files.write(new File(cache, "cached.0").toPath(), new byte[1024 * 1024]);
        settings = open(SettingActivity.class);
        assertEquals("1.00MB", label(R.id.tv_setting_des_cache));
        assertEquals("V1.0.0", label(R.id.tv_setting_des_checkVersion));
        assertEquals("13800000002", label(R.id.tv_bdsj));

        settings.findViewById(R.id.fl_setting_cleanCache).performClick();
        confirm("是否需要清理缓存?");
        // Clearing may finish after the click returns, so the label is awaited rather than
        // asserted at once.
        await("cache cleared", () -> "0.00MB".equals(label(R.id.tv_setting_des_cache)));

        settings.findViewById(R.id.fl_setting_checkVersion).performClick();
        confirm("有新版本是否更新？");
        // Robolectric only records started services, so the test takes the recorded intent and
        // creates and starts the service itself with it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) means no flags and start id 1.
        UpdateAppService updater = Robolectric.buildService(UpdateAppService.class, service).create().startCommand(0, 1).get();
        await("install offered", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must get exactly the bytes the server serves for the APK, written as
        // update.apk in the service's external files folder.
        byte[] apk = download(server.baseUrl() + "files/lehuijiayou-1.1.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(new File(updater.getExternalFilesDir(null), "update.apk").toPath()));

        // Checks that the alias is stored before logout, so the null asserted after it proves
        // logout removed it.
        assertEquals("13800000002", app.getSharedPreferences("jx_preference", 0).getString("push_alias", null));
        settings.findViewById(R.id.btn_setting_loginOut).performClick();
        confirm("确认退出");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout both starts the login screen and finishes the settings screen.
        assertTrue(settings.isFinishing());
        assertNull(app.getSharedPreferences("jx_preference", 0).getString("push_alias", null));
        assertNull(user().getToken());
    }
}
