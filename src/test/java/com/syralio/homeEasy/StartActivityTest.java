/*
 * Checks under Robolectric, with the stub server rule running, that a start with no saved login
 * ends on the login screen with its two hinted fields and its login button.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.syralio.homeEasy.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void withNoSavedLoginTheAppStartsOnTheLoginScreen() {
        LoginActivity login = AppDriver.startToLogin();
        assertNotNull(LoginActivity.usernameInput);
        assertNotNull(LoginActivity.passwordInput);
        // The two inputs are static fields of LoginActivity, while the button is read from the
        // returned instance.
        assertEquals("Login ID", LoginActivity.usernameInput.getHint().toString());
        assertEquals("Password", LoginActivity.passwordInput.getHint().toString());
        assertNotNull(login.loginButton);
    }
}
