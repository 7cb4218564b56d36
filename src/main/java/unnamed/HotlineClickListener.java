/*
 * Shows a list dialog of two fixed phone numbers when a view is clicked, and hands the tapped
 * number, with the host's context, to DefectReportUtil.dial.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class HotlineClickListener implements View.OnClickListener {

	public final HostScreen host;

	public HotlineClickListener(HostScreen host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {

		final String numbers[] = new String[] { "55500001", "55500002" };

		AlertDialog.Builder builder = new AlertDialog.Builder(
				host.requireContext());
		builder.setItems(numbers, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's index, matching the order of the numbers array.
				String number = numbers[which];
				DefectReportUtil.dial(host.requireContext(), number);
			}
		});
		builder.show();
	}
}
