/*
 * Spinner adapter over pairs of strings that shows only the second string of each pair. The first
 * string is kept in the item but not read here. The closed spinner uses spinner_language_disp and
 * the open list uses spinner_language_list, and both reuse convertView when one is passed.
 */
package jp.gr.java_conf.darumanote;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class LanguageListAdapter extends ArrayAdapter<Pair<String, String>> {

	// Spinner用のアダプタクラス
	private final Context m_context;

	public LanguageListAdapter(Context context, int textViewResourceId) {
		// The id passed to ArrayAdapter is not used to build views, because both methods inflate
		// their own layouts.
		super(context, textViewResourceId);
		m_context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {

			// ビューの生成
			LayoutInflater inflater = LayoutInflater.from(m_context);
			view = inflater.inflate(R.layout.spinner_language_disp, parent, false);
		}

		// データの設定
		TextView textView = view.findViewById(R.id.disp_text);
		Pair<String, String> item = getItem(position);
		textView.setText(item.second);

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {

			// ビューの生成
			LayoutInflater inflater = LayoutInflater.from(m_context);
			view = inflater.inflate(R.layout.spinner_language_list, parent, false);
		}

		// データの設定
		TextView textView = view.findViewById(R.id.list_text);
		Pair<String, String> item = getItem(position);
		textView.setText(item.second);

		return view;
	}

}
