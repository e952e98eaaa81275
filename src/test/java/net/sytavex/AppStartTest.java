package net.sytavex;

import android.app.Activity;
import android.content.Intent;

import net.sytavex.account.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, also the README's start command: the backend stand-in, the host pointed at it,
 * the launcher, the splash's end, then a screenshot and the texts of the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void startLandsOnSignInWhenNobodyIsSignedIn() throws Exception {
        AppTests.backend();
        Intent next = AppTests.launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        List<String> texts = AppTests.screenshot(screen, "start");
        System.out.println("Screen " + screen.getClass().getSimpleName() + ": " + texts);
        assertTrue(texts.contains("登录"));
    }
}
