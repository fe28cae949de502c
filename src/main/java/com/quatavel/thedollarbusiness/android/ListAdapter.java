/*
 * Adapter that draws question and answer pairs, each held as a map, as rows with "Question:" and
 * "TDB Response:" labels. Every row reports itself disabled, so rows do not respond to taps.
 * getItem and getItemId both return the position rather than the map.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quatavel.thedollarbusiness.android.textview.MyRegularTextView;

import java.util.List;
import java.util.Map;

public class ListAdapter extends BaseAdapter {

	private Activity activity;
	private List<Map<String, String>> optionsArrayList;
	private LayoutInflater inflater = null;

	public ListAdapter(Activity a,
			List<Map<String, String>> activityQuestions) {

		activity = a;
		optionsArrayList = activityQuestions;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean isEnabled(int position) {
		// Returns false for every position, which disables selection and clicks on all rows.
		return false;

	}

	@Override
	public int getCount() {
		return optionsArrayList.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Reuses the recycled row when one is given and inflates a new one only when convertView
		// is null.
		if (convertView == null)
			vi = inflater.inflate(R.layout.questions_list_row, null);

		MyRegularTextView mQuestionTextView = (MyRegularTextView) vi
				.findViewById(R.id.textViewQuestion);
		MyRegularTextView mAnswerTextView = (MyRegularTextView) vi
				.findViewById(R.id.textViewAnswer);


		Map<String, String> map = optionsArrayList.get(position);

		// A null map leaves a recycled row showing its previous text.
		if (map != null) {

			mQuestionTextView.setText("Question: "+map.get("question"));
			mAnswerTextView.setText("TDB Response: "+map.get("answer"));

		}

		return vi;
	}

}
