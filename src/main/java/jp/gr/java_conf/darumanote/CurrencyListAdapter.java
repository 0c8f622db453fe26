/*
 * Spinner adapter for (value, label) pairs that shows only the label. getView inflates
 * spinner_currency_disp for the closed spinner, and getDropDownView inflates spinner_currency_list
 * for each open row.
 */
package jp.gr.java_conf.darumanote;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CurrencyListAdapter extends ArrayAdapter<Pair<String, String>> {

    /**
     * The context is kept only to obtain a LayoutInflater in both view methods.
     */
    private final Context m_context;

    public CurrencyListAdapter(Context context, int resourceId) {
        super(context, resourceId);
        m_context = context;
    }

    // 選択前表示
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is reused when the list recycles a row; only null triggers inflation. Each
        // layout must therefore contain the TextView id looked up below.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(m_context).inflate(R.layout.spinner_currency_disp, parent, false);
        }

        TextView textView = view.findViewById(R.id.disp_text);
        Pair<String, String> item = getItem(position);
        // Only second, the display text, is shown; first stays in the item for callers.
        textView.setText(item.second);

        return view;
    }

    // 選択時表示(ドロップダウンリスト)
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(m_context).inflate(R.layout.spinner_currency_list, parent, false);
        }

        TextView textView = view.findViewById(R.id.list_text);
        Pair<String, String> item = getItem(position);
        textView.setText(item.second);

        return view;
    }

}
