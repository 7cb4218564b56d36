package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.activity.LoginActivity;

import java.lang.ref.WeakReference;

/**
 * The title bar's setting button: a list of the three languages and log out. A language is
 * saved, made the locale, sent to the server with UpdateLangTask, and the page's texts and the
 * shown report page are refreshed. Log out clears the session and opens the login page.
 */
public class SettingClickListener implements View.OnClickListener {

    public final Base base;

    public SettingClickListener(Base base) {
        this.base = base;
    }

    @Override
    public void onClick(View v) {
        // The rows are indexed by position: 0 to 2 are AppLanguage's En, Zht and Zhs, 3 logs out.
        final AppLanguage[] languages = new AppLanguage[] { AppLanguage.AppLangEn, AppLanguage.AppLangZht, AppLanguage.AppLangZhs };
        CharSequence[] items = new CharSequence[] { base.getText(R.string.lang_en), base.getText(R.string.lang_zht),
                base.getText(R.string.lang_zhs), base.getText(R.string.logout) };

        AlertDialog.Builder builder = new AlertDialog.Builder(base);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < languages.length) {
                    DefectReportUtil.language = languages[which];
                    DefectReportUtil.saveLang(base, languages[which]);
                    DefectReportUtil.updateLocale(base);
                    new UpdateLangTask(base).execute();
                    base.refreshContent();
                    // The report page draws its rows again, with the names of the new language.
                    for (WeakReference<Fragment> ref : FragmentHelper.fragments) {
                        Fragment fragment = ref.get();
                        if (fragment instanceof ContentFragment && ((ContentFragment) fragment).page instanceof ReportPageCallbacks
                                && ((ContentFragment) fragment).page.isResumed()) {
                            ((ReportPageCallbacks) ((ContentFragment) fragment).page).refresh();
                        }
                    }
                } else {
                    Base.clearSession(base);
                    Intent intent = new Intent(base, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    base.startActivity(intent);
                    base.finish();
                }
            }
        });
        builder.setNegativeButton(base.getText(R.string.cancel), null);
        builder.show();
    }
}
