/*
 * Screen listing the user's defect reports grouped by form, with a chart widget, a status and
 * keyword filter, a submit bar and a button that opens HandoverCreateDefect. onCreateView builds
 * the whole view tree in code, and onStart fills the widgets' layouts and texts on a later UI
 * turn. onResume starts a ReportLoadTask and onPause cancels it, both through one static task
 * field. When the data is ready, onDataReady calls reloadList, which rebuilds the adapter's
 * sections from defectForms using the filter's current state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.HandoverCreateDefect;
import com.syralio.homeEasy.handover.object.HandoverDefectFormJson;
import com.syralio.homeEasy.handover.object.HandoverDefectJson;
import com.syralio.homeEasy.handover.widget.FilterWidget;
import com.syralio.homeEasy.handover.widget.MyDefectReportWidget;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class MyDefectReportFragment extends BaseFragment implements ReportPageCallbacks, DefectLookUpCallback {
	public MyDefectReportWidget reportWidget;
	public RelativeLayout rootLayout;
	public FilterWidget filterWidget;
	public RelativeLayout submitContainer;
	public TextView submitButtonText;
	public TextView submitDescText;
	public RelativeLayout progressLayout;
	public TextView headerText;
	public DefectSectionAdapter adapter;
	public RecyclerView recyclerView;
	public ArrayList<HandoverDefectFormJson> defectForms;

	/**
	 * Static, so one task slot is shared by every instance: a task started by any instance blocks
	 * a new start in onResume until onPause clears the slot.
	 */
	public static AsyncTask reloadTask;

	public MyDefectReportFragment(TabBarHandler.TabId id) {
		super(id, R.id.myTabReport);
	}

	@Override
	public void onPause() {
		Log.i("MyDefectReportFragment", "onPause");
		if (reloadTask != null){
			// Cancelling with interrupt and then clearing the slot lets the next onResume start a
			// fresh load.
			reloadTask.cancel(true);
			reloadTask = null;
		}
		super.onPause();

	}

	@Override
	public void onResume() {
		Log.d("MyDefectReportFragment", "onResume of Fragment");
		super.onResume();
		Context context = getContext();
		// Start the load task unless one is already running
		if (reloadTask == null){
			String sessionId = DefectReportUtil.sessionId;
			// The thread-pool executor lets the load run beside other AsyncTasks instead of
			// queueing behind them on the default serial executor.
			reloadTask = new ReportLoadTask(context, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sessionId);
		}
	}

	@Override
	public void onStart() {
		Log.d("MyDefectReportFragment", "onStart of Fragment");
		super.onStart();

		if (rootLayout != null){
			// Posting to rootLayout defers the work to a later turn of the UI thread's message
			// queue rather than running it inside onStart.
			rootLayout.post(new Runnable() {
				@Override
				public void run() {
					// getString throws IllegalStateException once the fragment is detached from
					// its context; the catch drops the whole update in that case.
					try{
						if (reportWidget != null){
							reportWidget.buildLayout();
						}

						if (filterWidget != null){
							filterWidget.buildLayout();
						}

						submitButtonText.setText(getString(R.string.tap_to_submit));
						submitDescText.setText(getString(R.string.submit_desc));
						headerText.setText(getString(R.string.create_defect_report) + " > ");
					}catch(IllegalStateException ise){
					}
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is created, and none of the view fields are assigned.
		if (container == null) return null;

		Log.d("MyDefectReportFragment", "onCreateView");
		final Context context = getContext();
		// Create Report Page Layout
		rootLayout = new RelativeLayout(getContext());
		rootLayout.setId(R.id.defectReportRootLayout);
		rootLayout.setBackgroundColor(Color.WHITE);

		// Create Widgets
		reportWidget = new MyDefectReportWidget(context, rootLayout, 0, 0);
		reportWidget.setId(R.id.reportChartWidget);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootLayout.addView(reportWidget, layoutParams);

		// Filter
		filterWidget = new FilterWidget(context, this, rootLayout);
		filterWidget.setId(R.id.reportFilterWidget);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW, reportWidget.getId());
		rootLayout.addView(filterWidget, layoutParams);

		// Submit Layout
		submitContainer = new RelativeLayout(context);
		submitContainer.setId(R.id.submitContainer);
		submitContainer.setBackgroundColor(0xfffff282);
		// Zero height: the submit bar starts out taking no space, so the list and spinner placed
		// above it reach down to the bottom edge.
		RelativeLayout.LayoutParams scL = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth, 0);
		scL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(submitContainer, scL);

		// [Button] Tap to Submit
		submitButtonText = DefectReportUtil.createTextView(getContext(), "",
				AppConfig.largeTextSize, Color.WHITE, Typeface.BOLD);
		submitButtonText.setId(R.id.submitButtonText);
		submitButtonText.setBackgroundResource(R.drawable.round_border_btn);
		submitButtonText.setGravity(Gravity.CENTER);
		// The button is screenWidth minus four large margins wide and is shifted two margins in,
		// which centres it: with screenWidth 1080 and largeMargin 20 it is 1000 wide at x 40,
		// leaving 40 on the right.
		RelativeLayout.LayoutParams stL = new RelativeLayout.LayoutParams(
				DefectReportUtil.screenWidth - ((Base)getContext()).largeMargin*4, ((Base)getContext()).titleButtonSize);
		stL.leftMargin = ((Base)getContext()).largeMargin * 2;
		stL.bottomMargin = ((Base)getContext()).margin;
		stL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		submitContainer.addView(submitButtonText, stL);

		// Submit description
		final Bitmap note = DefectReportUtil.getCachedBitmap(context, R.drawable.ico_note_submit);
		int noteWidth = DefectReportUtil.toPxWidth640(note.getWidth());
		final int noteHeight = DefectReportUtil.getScaledHeight(note, noteWidth);
		submitDescText = DefectReportUtil.createTextView(getContext(), "",
				AppConfig.smallTextSize, 0xfff0292b, 0);
		submitDescText.setId(R.id.submitDescText);
		submitDescText.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams sdL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sdL.addRule(RelativeLayout.CENTER_HORIZONTAL);
		sdL.addRule(RelativeLayout.ABOVE, R.id.submitButtonText);
		sdL.bottomMargin = ((Base)getContext()).margin;
		submitContainer.addView(submitDescText, sdL);
		ImageView noteIcon = new ImageView(context);
		noteIcon.setImageBitmap(note);
		noteIcon.setId(R.id.submitIco);
		RelativeLayout.LayoutParams noteP = new RelativeLayout.LayoutParams(noteWidth, noteHeight);
		noteP.addRule(RelativeLayout.ABOVE, R.id.submitButtonText);
		// The icon sits left of the description and above the button, so icon and text read as one
		// centred line with the icon first.
		noteP.addRule(RelativeLayout.LEFT_OF, R.id.submitDescText);
		noteP.rightMargin = ((Base)getContext()).margin / 2;
		noteP.bottomMargin = ((Base)getContext()).margin;
		submitContainer.addView(noteIcon, noteP);

		// Defect Row List
		adapter = new DefectSectionAdapter();
		recyclerView = new RecyclerView(context);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());

		recyclerView.setLayoutManager(llm);

		recyclerView.setAdapter(adapter);
		RelativeLayout.LayoutParams listParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
		// The list fills the band between the filter widget and the submit bar.
		listParams.addRule(RelativeLayout.BELOW, filterWidget.getId());
		listParams.addRule(RelativeLayout.ABOVE, submitContainer.getId());
		listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootLayout.addView(recyclerView, listParams);

		progressLayout = new RelativeLayout(context);
		ProgressBar spinner = new ProgressBar(context);
		RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressLayout.addView(spinner, spinnerParams);

		RelativeLayout.LayoutParams spinnerLLParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The spinner layer takes exactly the same band as the list and is added after it, so it
		// draws on top of the rows.
		spinnerLLParams.addRule(RelativeLayout.BELOW, filterWidget.getId());
		spinnerLLParams.addRule(RelativeLayout.ABOVE, submitContainer.getId());
		spinnerLLParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootLayout.addView(progressLayout, spinnerLLParams);


		final Bitmap addButton = BitmapUtils.loadRawBitmap(context, R.drawable.btn_create_defect);
		// The bitmap width is scaled by 0.75 before toPxWidth750, and btnH is derived from that
		// width; btnH is also the height of the header text row.
		int btnW = DefectReportUtil.toPxWidth750(addButton.getWidth() * 0.75f);
		int btnH = DefectReportUtil.getScaledHeight(addButton, btnW);
		final ImageButton btnCreateDefect = new ImageButton(context);
		btnCreateDefect.setBackground(new BitmapDrawable(getResources(), addButton));
		btnCreateDefect.setId(R.id.btnCreateNewDefect);
		btnCreateDefect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// create defect
				Intent intent = new Intent(context, HandoverCreateDefect.class);
				// CLEAR_TOP: if a HandoverCreateDefect is already in the task, the activities
				// above it are closed instead of a new one being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		RelativeLayout.LayoutParams btnP = new RelativeLayout.LayoutParams(
				btnW, btnH);
		// With no vertical rule the button sits at the top of the root layout, against its right
		// edge.
		btnP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnP.rightMargin = ((Base)getContext()).margin;
		rootLayout.addView(btnCreateDefect, btnP);

		headerText = DefectReportUtil.createTextView(getContext(), "",
				AppConfig.smallTextSize, 0xffacacac, 0);
		headerText.setGravity(Gravity.CENTER_VERTICAL);
		// Starts invisible; onStart sets its text but not its visibility.
		headerText.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams hP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, btnH);
		hP.addRule(RelativeLayout.ABOVE, R.id.submitContainer);
		hP.addRule(RelativeLayout.LEFT_OF, R.id.btnCreateNewDefect);
		hP.rightMargin = ((Base)getContext()).largeMargin;
		rootLayout.addView(headerText, hP);

		return rootLayout;
	}


	public void reloadList(){

		// The keyword is read once per rebuild and lowercased for each match; a blank keyword
		// matches every defect.
		String keyword = filterWidget.searchEditText.getText().toString();
		Log.d("MyDefectReportFragment", "reloadList...");
		// With no forms loaded the method returns without touching the adapter, so rows from the
		// previous build stay on screen.
		if (defectForms != null && defectForms.size() > 0){
			// Rebuild all sections from scratch
			adapter.sections.clear();
			adapter.sectionViewTypeNumbers.clear();
			adapter.sectionAdapters.clear();
			adapter.viewTypeCount = 0;
			for (HandoverDefectFormJson defectForm : defectForms){
				// Form status 0 marks the whole section as pending submission.
				boolean pendingSubmission = (defectForm.status == 0);

				if (defectForm.defectList.size() > 0){
					// Filter by status and keyword
					ArrayList<HandoverDefectJson> tempList = new ArrayList<HandoverDefectJson>();
					for (HandoverDefectJson h : defectForm.defectList){
						// The two filter buttons select disjoint status sets (outstanding is
						// anything but 5 and 6, completed is 5 or 6). With both on, each defect is
						// still added once; with both off, none is added.
						if (filterWidget.outstandingButton.getTag().equals(true)){
							if (h.status != 5 && h.status != 6
								&& (BitmapUtils.isBlank(keyword) || h.matchesLocation(getContext(), keyword.toLowerCase()) || h.matchesType(getContext(), keyword.toLowerCase()))){
								tempList.add(h);
							}
						}

						if (filterWidget.completedButton.getTag().equals(true)){
							if ((h.status == 5 || h.status == 6)
									&&(BitmapUtils.isBlank(keyword) || h.matchesLocation(getContext(), keyword.toLowerCase()) || h.matchesType(getContext(), keyword.toLowerCase()))){
								tempList.add(h);
							}
						}
					}

					// Add to List
					if (tempList.size() > 0){
						HandoverBatchSection section = new HandoverBatchSection(getContext(),
								pendingSubmission, defectForm, tempList, this);
						// Append the section under a random tag
						String tag = UUID.randomUUID().toString();
						// index equals the current size, so the section is appended. The tag is
						// fresh, so the branch below is not expected to run; if it did, it would
						// move the existing tag to the end. For example, with the old tag at 1 of
						// 3 keys, removing it leaves 2 keys and lowers index from 3 to 2.
						int index = adapter.sections.size();
						IndexedMap sections = adapter.sections;
						if (index < 0 || index > sections.keys.size()) {
							throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + sections.keys.size());
						}
						Map map = sections.map;
						if (map.containsKey(tag)) {
							map.remove(tag);
							int oldIndex = sections.keys.indexOf(tag);
							sections.keys.remove(oldIndex);
							if (oldIndex < index) {
								index--;
							}
						}
						sections.keys.add(index, tag);
						map.put(tag, section);
						// Each section reserves a block of VIEW_TYPE_QTY view type numbers
						// starting at the running count: with a block of 3, the first section gets
						// 0, the second 3 and the third 6.
						adapter.sectionViewTypeNumbers.put(tag, adapter.viewTypeCount);
						adapter.viewTypeCount += DefectSectionAdapter.VIEW_TYPE_QTY;
						// Map.put returns the previous value, so a non-null result means this
						// section object was already registered.
						if (adapter.sectionAdapters.put(section, new SectionAdapter(adapter, section)) != null) {
							throw new IllegalArgumentException("This adapter already contains this Section");
						}
					}
				}
			}

			// notifyDataSetChanged must run on the UI thread, so it is posted there even when
			// reloadList is already called from it.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void refresh() {
		filterWidget.refreshButtons();
	}

	/**
	 * The lookup table the rows read their names from is loaded (DefectLookUpTask, started by
	 * ReportLoadTask once it has set defectForms): the list is built again on the UI thread.
	 */
	@Override
	public void onDataReady() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// reloadList reads the filter widget and the context, so it is skipped if the
					// fragment was removed before the posted run.
					if (isAdded()) {
						reloadList();
					}
				}
			});
		}
	}

	/**
	 * ReportLoadTask got no list from the server.
	 */
	@Override
	public void onDataError() {
		// requireContext throws IllegalStateException if the fragment is no longer attached when
		// the error arrives.
		DefectReportUtil.createErrorDialog(requireContext(), R.string.error, R.string.msg_internet_error, R.string.ok).show();
	}
}
