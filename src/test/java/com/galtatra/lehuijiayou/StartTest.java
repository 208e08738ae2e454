/*
 * Checks the launcher's routing: with no user signed in it starts the login screen, and after
 * signIn the same launcher starts the main screen.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;

import com.galtatra.lehuijiayou.module.launch.LaunchActivity;
import com.galtatra.lehuijiayou.module.main.ui.MainActivity;
import com.galtatra.lehuijiayou.module.user.ui.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensLoginWithoutUserAndMainWithOne() throws Exception {
        open(LaunchActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn();
        open(LaunchActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
