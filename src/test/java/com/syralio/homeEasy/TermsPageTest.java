/*
 * Checks the terms link on the handover contact form. Its single clickable span opens a web popup
 * whose url extra and loaded page are AppConfig.tncUrl, with %s replaced by a language code taken
 * from DefectReportUtil.language at tap time. The popup's close view and the back key finish it
 * and leave the form open.
 */
package com.syralio.homeEasy;

import static com.syralio.homeEasy.AppDriver.defect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syralio.homeEasy.handover.HandoverCreateDefectForm;
import com.syralio.homeEasy.widget.PopupWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig;
import unnamed.AppLanguage;
import unnamed.DefectReportUtil;

@RunWith(RobolectricTestRunner.class)
public class TermsPageTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Taps the underlined words of the form's terms text; returns the terms page it opens. */
    static PopupWebView tapTerms(HandoverCreateDefectForm form) {
        Spanned text = (Spanned) form.tncText.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("terms and conditions", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The span's onClick is called directly with the text view, as a tap on those words would
        // call it.
        links[0].onClick(form.tncText);
        return AppDriver.next(form, PopupWebView.class);
    }

    static String loadedUrl(PopupWebView popup) {
        // The activity's content frame holds the popup's layout as its first child, and only that
        // layout's direct children are searched for the web view.
        ViewGroup layout = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView) {
                return shadowOf((WebView) layout.getChildAt(i)).getLastLoadedUrl();
            }
        }
        throw new AssertionError("no web view");
    }

    @Test
    public void theTermsWordsOpenTheTermsPageWhichCloseAndBackLeave() {
        HandoverCreateDefectForm form = SubmitDefectFormTest.openForm(
                AppDriver.loginToMain("owner1", "pass1", defect("LOC01", "CAT01", "ITM01", "DEF01", "")));

        PopupWebView popup = tapTerms(form);
        // With the default language the code is eng, and both the url extra and the page the web
        // view loaded must match.
        assertEquals(AppConfig.tncUrl.replace("%s", "eng"), popup.getIntent().getStringExtra("url"));
        assertEquals(AppConfig.tncUrl.replace("%s", "eng"), loadedUrl(popup));
        // The view with id 1700 closes only the popup.
        popup.findViewById(1700).performClick();
        assertTrue(popup.isFinishing());
        assertFalse(form.isFinishing());

        popup = tapTerms(form);
        // Volume keys are left to the system.
        assertFalse(popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(popup.isFinishing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theTermsPageFollowsTheAppLanguage() {
        HandoverCreateDefectForm form = SubmitDefectFormTest.openForm(
                AppDriver.loginToMain("owner1", "pass1", defect("LOC01", "CAT01", "ITM01", "DEF01", "")));
        // The language is read when the link is tapped, not when the form opened: AppLangZht gives
        // tch and AppLangZhs gives sch.
        DefectReportUtil.language = AppLanguage.AppLangZht;
        assertEquals(AppConfig.tncUrl.replace("%s", "tch"), tapTerms(form).getIntent().getStringExtra("url"));
        DefectReportUtil.language = AppLanguage.AppLangZhs;
        assertEquals(AppConfig.tncUrl.replace("%s", "sch"), tapTerms(form).getIntent().getStringExtra("url"));
    }
}
