/*
 * Walks the certification screen. It submits with no images, then, for each of the two card slots,
 * answers a gallery pick with a generated PNG, waits for the upload, and compares what the server
 * stored. A final submit must set the user's approve flag and open the tips screen.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.galtatra.lehuijiayou.module.home.ui.CertificaActivity;
import com.galtatra.lehuijiayou.module.home.ui.TipsActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class CertificationTest extends AppTest {

    /**
     * Random pixels barely compress, so the 400-pixel image (about 480 KB of raw pixels) goes over
     * 200 KB while the 40-pixel one (about 4.8 KB) stays well under. Seeding with side makes each
     * image the same on every run.
     */
    private File image(String name, int side) throws Exception {
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(side);
        for (int x = 0; x < side; x++) for (int y = 0; y < side; y++) img.setRGB(x, y, random.nextInt());
        File file = new File(app.getFilesDir(), name);
        ImageIO.write(img, "png", file);
        return file;
    }

    @Test
    public void picksCompressesUploadsAndSubmitsTheTwoRequiredCertificates() throws Exception {
        signIn();
        // Storage permission is granted up front, so a click on a slot is expected to start the
        // gallery pick directly.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        CertificaActivity page = open(CertificaActivity.class);
        page.findViewById(R.id.btn_login_sure).performClick();
        assertEquals("请上传驾驶证", toast());

        int[] slots = {R.id.iv_jsz, R.id.iv_xsz};
        int[] sides = {40, 400};
        for (int i = 0; i < 2; i++) {
            File file = image("card" + i + ".png", sides[i]);
            byte[] bytes = Files.readAllBytes(file.toPath());
            View slot = page.findViewById(slots[i]);
            slot.performClick();
            ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
            // Returns the file's URI as the pick result, the way the gallery would.
            shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // The slot's tag holds the server path of the uploaded file once the upload has
            // finished.
            await("upload " + i, () -> String.valueOf(slot.getTag()).startsWith("files/upload-"));
            byte[] upload = download(server.baseUrl() + slot.getTag());
            assertTrue(file.exists());
            // A file over 200 KB must arrive compressed to under half its size, while a smaller
            // one must arrive byte for byte. Either way, the original file must remain.
            if (bytes.length > 200 * 1024) assertTrue(upload.length < bytes.length / 2);
            else assertArrayEquals(bytes, upload);
        }

        page.findViewById(R.id.btn_login_sure).performClick();
        // After submitting, approve becomes 1 both on the in-memory user and on the server, and
        // the tips screen opens with tag "1".
        await("submitted", () -> user().getApprove() == 1);
        Intent tips = nextStarted();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals("1", tips.getStringExtra("tag"));
        assertEquals(1, api("userInfo").getJSONObject("data").getIntValue("approve"));
    }
}
