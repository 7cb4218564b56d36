/*
 * Checks the info tab after login. It shows the contact name and number from the stub server. The
 * call button starts a view intent on a tel: URI of that number. The hotline button lists numbers,
 * and picking one starts the same kind of intent for it.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.syralio.homeEasy.handover.HandoverMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ContentFragment;
import unnamed.HostScreen;

@RunWith(RobolectricTestRunner.class)
public class InfoContactTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void theInfoTabShowsTheLoginsContactAndDialsItOrAChosenHotline() {
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1");
        main.findViewById(101).performClick();
        AppDriver.waitUntil("the info page", () -> main.getSupportFragmentManager().findFragmentByTag("101") != null);
        // The tab's fragment is a ContentFragment wrapper. The page itself sits in its page field.
        HostScreen info = (HostScreen) ((ContentFragment) main.getSupportFragmentManager().findFragmentByTag("101")).page;
        assertEquals("Customer Service Centre", info.nameText.getText().toString());
        assertEquals("21234567", info.callButton.getText().toString());

        info.callButton.performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:21234567", call.getDataString());

        // The hotline numbers are offered as the items of a plain alert dialog.
        info.hotlineButton.performClick();
        AlertDialog hotlines = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"55500001", "55500002"}, shadowOf(hotlines).getItems());
        // Index 1 picks the second hotline, so its number is the one dialled.
        shadowOf(hotlines).clickOnItem(1);
        assertEquals("tel:55500002", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
