/*
 * Adapts (code, label) pairs for a spinner: the closed view and the drop-down rows show only each
 * pair's label, each inflated from its own layout and reused through convertView when one is
 * passed in.
 */
package jp.gr.java_conf.darumanote;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 *
 *  家計簿 集計日リストスピナーアダプタークラス
 *
 */
public class StaDateListAdapter extends ArrayAdapter<Pair<String,String>>{
    /**
     * Used to get the LayoutInflater; the layout resource given to the constructor goes only to
     * the superclass, since both overrides inflate their own layouts.
     */
    private final Context m_context;

    public StaDateListAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        this.m_context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(m_context);

            convertView = inflater.inflate(R.layout.spinner_stadate_disp, parent,false);
        }

        TextView textView = convertView.findViewById(R.id.disp_text);
        // Only the label (second) is shown; the code (first) stays reachable through getItem for
        // whoever reads the selection.
        textView.setText(getItem(position).second);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(m_context);

            // The drop-down rows use a different layout and TextView id from the closed view, so
            // each method must only get back views it inflated itself.
            convertView = inflater.inflate(R.layout.spinner_stadate_list, parent,false);
        }

        TextView textView = convertView.findViewById(R.id.list_text);
        textView.setText(getItem(position).second);

        return convertView;
    }
}
