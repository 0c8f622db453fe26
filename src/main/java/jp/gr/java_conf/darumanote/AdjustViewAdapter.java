/*
 * Draws each adjustment row from the list shared with AdjustActivity and makes the amount cell
 * open AmountActivity for that row. The tapped row's position travels there and back as an intent
 * extra, and AdjustActivity.onActivityResult updates the row map in place.
 */
package jp.gr.java_conf.darumanote;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdjustViewAdapter extends SimpleAdapter {

    private final LayoutInflater                    m_inflater;
    private final AdjustActivity                    m_Activity;
    private final ArrayList<HashMap<String, String>> m_aryAdjust;

    public AdjustViewAdapter(AdjustActivity activity, ArrayList<HashMap<String, String>> data, int resource, String[] from, int[] to) {
        super(activity, data, resource, from, to);
        m_Activity = activity;
        m_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The activity's own list is kept, not a copy, so edits made there appear on the next
        // redraw.
        m_aryAdjust = data;
    }

    /**
     * Caches the row's TextViews so a recycled row skips the findViewById lookups. Because getView
     * is overridden, the from/to mapping passed to the superclass is not used to fill these views.
     */
    public static class ViewHolder {
        TextView txtKamokuCd;
        TextView txtKamokuName;
        TextView txtOldAmount;
        TextView txtNewAmount;
        TextView txtAmount;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated only when no recycled view is supplied; otherwise the cached
        // holder is reused.
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.row_adjust, parent, false);
            holder = new ViewHolder();
            holder.txtKamokuCd   = convertView.findViewById(R.id.txtKamokuCd);
            holder.txtKamokuName = convertView.findViewById(R.id.txtKamokuName);
            holder.txtOldAmount = convertView.findViewById(R.id.txtOldAmount);
            holder.txtNewAmount = convertView.findViewById(R.id.txtNewAmount);
            holder.txtAmount    = convertView.findViewById(R.id.txtAmount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String sOldAmount;
        String sNewAmount;

        String txtKamokuCd   = m_aryAdjust.get(position).get("txtKamokuCd");
        String txtKamokuName = m_aryAdjust.get(position).get("txtKamokuName");
        sOldAmount = m_aryAdjust.get(position).get("txtOldAmount");
        sNewAmount = m_aryAdjust.get(position).get("txtNewAmount");
        String sAmount = m_aryAdjust.get(position).get("txtAmount");

        holder.txtKamokuCd.setText(txtKamokuCd);
        holder.txtKamokuName.setText(txtKamokuName);
        holder.txtOldAmount.setText(sOldAmount);
        holder.txtNewAmount.setText(sNewAmount);
        holder.txtAmount.setText(sAmount);
        // The position tag is refreshed on every bind, so a recycled view reports the row it
        // currently shows and not the one it was first created for.
        holder.txtAmount.setTag(position);
        holder.txtAmount.setOnClickListener(v -> {
            int intPosition = (Integer) holder.txtAmount.getTag();
            int iAmount = 0;
            try {
                // The new amount bound for this row is sent to AmountActivity; a null or
                // unparsable value sends 0.
                if (sNewAmount != null) {
                    iAmount = Integer.parseInt(sNewAmount);
                }
            } catch (Exception ignored) {
            }
            Intent intent = new Intent(m_Activity, AmountActivity.class);
            intent.putExtra("Amount", iAmount);
            intent.putExtra("Position", intPosition);
            // Request code 1 is not checked by AdjustActivity, which reads only the extras.
            m_Activity.startActivityForResult(intent, 1);
        });

        return convertView;
    }
}
