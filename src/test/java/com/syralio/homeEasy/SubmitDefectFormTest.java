package com.syralio.homeEasy;

import static com.syralio.homeEasy.AppDriver.defect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.syralio.homeEasy.handover.HandoverCreateDefectForm;
import com.syralio.homeEasy.handover.HandoverMain;
import com.syralio.homeEasy.handover.HandoverSubmitDefectFormSuccessful;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import unnamed.DefectDatabase;
import unnamed.MyDefectReportFragment;
import unnamed.OwnerInfoDao;

@RunWith(RobolectricTestRunner.class)
public class SubmitDefectFormTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** From the list's "Tap to submit", opens the contact form on a new form id of the stub. */
    static HandoverCreateDefectForm openForm(HandoverMain main) {
        MyDefectReportFragment page = AppDriver.reportPage(main);
        page.submitButtonText.performClick();
        HandoverCreateDefectForm form = AppDriver.next(main, HandoverCreateDefectForm.class);
        AppDriver.waitUntil("the new form id", () -> form.defectForm.formId != 0);
        return form;
    }

    @Test
    public void pendingDefectsAreSubmittedWithTheContactForm() {
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1",
                defect("LOC01", "CAT01", "ITM01", "DEF02", "Mark on the wall"),
                defect("LOC02", "CAT03", "ITM05", "DEF06", ""));
        HandoverCreateDefectForm form = openForm(main);
        assertEquals(502, form.defectForm.formId);

        form.titleMrsOption.performClick();
        form.surnameInput.setText("Chan");
        form.contactNoInput.setText("91234567");
        form.doorPasscodeOption.performClick();
        form.doorPasscodeInput.setText("2468");
        form.tncCheckbox.performClick();
        form.findViewById(R.id.fill_handover_defect_form_submit).performClick();

        HandoverSubmitDefectFormSuccessful done = AppDriver.next(form, HandoverSubmitDefectFormSuccessful.class);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertTrue(form.isFinishing());
        assertEquals("Your defect report was submitted on " + today + ".",
                ((android.widget.TextView) done.findViewById(5003)).getText().toString());

        // On the stub: form 502 submitted with both defects and the contact details.
        Map<String, Object> sent = StubServer.forms("owner1").get(1);
        assertEquals(502L, sent.get("formId"));
        assertEquals(1, ((Number) sent.get("status")).intValue());
        List<?> defects = (List<?>) sent.get("defects");
        assertEquals(2, defects.size());
        assertEquals("Mark on the wall", ((Map<?, ?>) defects.get(0)).get("residentRemarks"));
        assertEquals("DEF06", ((Map<?, ?>) defects.get(1)).get("desc"));
        Map<?, ?> contact = (Map<?, ?>) sent.get("contact");
        assertEquals("2", contact.get("title"));
        assertEquals("Chan", contact.get("surname"));
        assertEquals("91234567", contact.get("mobileNum"));
        assertEquals("1", contact.get("keyType"));
        assertEquals("2468", contact.get("keyCode"));

        // On the phone: nothing pending, the owner details kept for this member and property.
        assertEquals(0, new DefectDatabase(done, 2).getDefects().size());
        OwnerInfoDao dao = new OwnerInfoDao(done, 2);
        Cursor c = dao.db.query("HoOwnerInfo", null, null, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Chan", c.getString(c.getColumnIndex("info_surname")));
        assertEquals("2468", c.getString(c.getColumnIndex("info_door_passcode")));
        assertEquals("P-0101", c.getString(c.getColumnIndex("property_id")));
        c.close();

        done.backButton2.performClick();
        HandoverMain back = AppDriver.next(done, HandoverMain.class);
        MyDefectReportFragment page = AppDriver.reportPage(back);
        assertEquals(2, page.defectForms.size());
        assertEquals(502, page.defectForms.get(1).formId);
        assertEquals(1, page.defectForms.get(1).status);
        assertEquals(0, page.submitContainer.getLayoutParams().height);
    }
}
