/*
 * Exercises the profile screen's avatar upload, nickname edit and gender choice. Each result is
 * checked on screen and in the backend's userInfo reply, which profile() reads. For the avatar,
 * the pick intent is answered with a cached copy of an image downloaded from the stub server. The
 * stored avatar URL must then lie under files/upload-, and its bytes must equal the picked image.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galtatra.lehuijiayou.module.me.ui.UserInfoActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ProfileTest extends AppTest {

    private JSONObject profile() {
        return api("userInfo").getJSONObject("data");
    }

    @Test
    public void avatarUploadNicknameAndGender() throws Exception {
        signIn();
        // Granted up front so that clicking the avatar leads straight to the ACTION_PICK request
        // checked below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity activity = open(UserInfoActivity.class);
        TextView gender = activity.findViewById(R.id.tv_xb);
        assertEquals("女", gender.getText().toString());

        activity.findViewById(R.id.iv_head).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] image = download(server.baseUrl() + "files/ad-1.png");
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), image);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await("avatar", () -> user().getAvatar().startsWith(server.baseUrl() + "files/upload-"));
        assertEquals(user().getAvatar(), profile().getString("avatar"));
        assertArrayEquals(image, download(user().getAvatar()));

        EditText name = activity.findViewById(R.id.edt_name);
        View confirm = activity.findViewById(R.id.tv_toolbar_right);
        // An empty name is refused locally with a toast. A name of only spaces reaches the server,
        // which refuses it, and the field goes back to the stored nickname 李车主.
        name.setText("");
        confirm.performClick();
        assertEquals("请输入昵称", toast());
        name.setText("  ");
        confirm.performClick();
        await("refused", () -> "昵称不能为空".equals(toast()));
        assertEquals("李车主", name.getText().toString());
        name.setText("李师傅");
        // The confirm button stays visible while the name has changed and hides once the rename
        // succeeds.
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        await("renamed", () -> confirm.getVisibility() == View.GONE);
        assertEquals("李师傅", profile().getString("nickname"));

        // Picking nan in the gender dialog must show 男 and store gender 1 on the backend.
        activity.findViewById(R.id.fl_setting_yhfk).performClick();
        alert().findViewById(R.id.nan).performClick();
        await("gender", () -> "男".equals(gender.getText().toString()));
        assertEquals(1, profile().getIntValue("gender"));
    }
}
