/*
 * Checks the main screen's two tabs and its recreation. The report tab (button and tag 100) and
 * the info tab (101) take each other's place in the fragment manager. Each is a ContentFragment
 * whose page field holds the real page. Switching also moves the selection and changes the title
 * bar buttons. After recreation a single fragment must hold the resumed report page.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.syralio.homeEasy.handover.HandoverMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ContentFragment;
import unnamed.HostScreen;
import unnamed.MyDefectReportFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void tappingATabShowsItsPageInPlaceOfTheOther() {
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1");
        // The report tab's fragment is added only after login, hence the wait.
        AppDriver.waitUntil("the report tab", () -> main.getSupportFragmentManager().findFragmentByTag("100") != null);
        assertTrue(main.findViewById(100).isSelected());
        assertEquals("My Defect Report", main.defectReportLabel.getText().toString());
        ContentFragment report = (ContentFragment) main.getSupportFragmentManager().findFragmentByTag("100");
        assertTrue(report.page instanceof MyDefectReportFragment);

        main.findViewById(101).performClick();
        AppDriver.waitUntil("the info tab", () -> main.getSupportFragmentManager().findFragmentByTag("101") != null);
        // The report fragment is removed, not merely hidden, once the info tab shows.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("100"));
        ContentFragment info = (ContentFragment) main.getSupportFragmentManager().findFragmentByTag("101");
        assertTrue(info.page instanceof HostScreen);
        assertTrue(info.page.isResumed());
        assertTrue(main.findViewById(101).isSelected());
        // On the info tab the setting button shows and the back button does not.
        assertEquals(View.VISIBLE, main.settingButton.getVisibility());
        assertTrue(main.backButton.getVisibility() != View.VISIBLE);
    }

    @Test
    public void theMainScreenInPortraitRecreatedFromItsSavedStateShowsTheReportList() throws Exception {
        ActivityController<HandoverMain> controller = AppDriver.loginController(false);
        HandoverMain main = controller.get();
        // The activity's declared orientation is portrait, read back through the package manager.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                main.getPackageManager().getActivityInfo(main.getComponentName(), 0).screenOrientation);
        AppDriver.reportPage(main);

        // recreate runs a full save and restore. The restored screen must not add a second
        // fragment beside the restored one, hence exactly one below.
        controller.recreate();
        MyDefectReportFragment page = DefectReportListTest.report(controller.get());
        assertTrue(page.isResumed());
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
