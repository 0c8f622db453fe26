/*
 * Shows a list of KamokuRow items in the shared row_kamoku layout, with one toggle button per row
 * that marks the row for export or not. Binding reads the row's flag text and picks the button
 * label and colors. A click flips both the flag text view and the row's txtDeleteFlg between "0"
 * and "1", so the list passed to the constructor itself holds the choice.
 */
package jp.gr.java_conf.darumanote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ExportKamokuAdapter extends RecyclerView.Adapter<KamokuViewHolder> {

    private final ExportActivity m_Activity;
    private final List<KamokuRow> m_lstKamokuRow;

    public ExportKamokuAdapter(ExportActivity activity, List<KamokuRow> lstKamokuRow) {
        m_Activity = activity;
        m_lstKamokuRow = lstKamokuRow;
    }

    @Override
    public KamokuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_kamoku, parent, false);
        return new KamokuViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(KamokuViewHolder holder, int position) {

        // 表示データを取得します。
        String txtKamokuCd = m_lstKamokuRow.get(position).getTxtKamokuCd();
        // Each bind sets every view explicitly, because a recycled holder still shows the previous
        // row's values.
        String txtKamokuName = m_lstKamokuRow.get(position).getTxtKamokuName();
        String txtDeleteFlg = m_lstKamokuRow.get(position).getTxtDeleteFlg();
        String txtSortOrder = m_lstKamokuRow.get(position).getTxtSortOrder();

        // セルをセットします。
        holder.txtKamokuCd.setText(txtKamokuCd);
        holder.txtKamokuName.setText(txtKamokuName);
        holder.txtKamokuName.setBackground(null);    // ← これで枠の表示を非表示に変更します。
        holder.txtDeleteFlg.setText(txtDeleteFlg);
        holder.txtSortOrder.setText(txtSortOrder);
        // The drag handle is hidden, so rows cannot be reordered on this screen.
        holder.btnSortTag.setVisibility(View.GONE);
        // The default look is the export state. Only the exact text "1" switches to the not-export
        // look below, so null or any other value shows as export.
        holder.btnDeleteFlg.setText(m_Activity.getString(R.string.account_exp));
        holder.btnDeleteFlg.setBackgroundResource(R.drawable.bg_button_base_c);
        holder.btnDeleteFlg.setTextColor(m_Activity.getResources().getColor(R.color.fr_button_base));

        if (txtDeleteFlg != null) {
            if (txtDeleteFlg.equals("1")) {
                holder.btnDeleteFlg.setText(m_Activity.getString(R.string.account_noexp));
                holder.btnDeleteFlg.setBackgroundResource(R.drawable.bg_button_unsel_c);
                holder.btnDeleteFlg.setTextColor(m_Activity.getResources().getColor(R.color.fr_button_unsel));
            }
        }

        // ボタン動作の追加
        holder.btnDeleteFlg.setOnClickListener(v -> {
            // The decision reads the flag text shown in the holder, not the row object. Any text
            // other than "0" is treated as set and flips to "0".
            if (holder.txtDeleteFlg.getText().equals("0")) {
                holder.txtDeleteFlg.setText("1");
                m_lstKamokuRow.get(position).setTxtDeleteFlg("1");
                holder.btnDeleteFlg.setText(m_Activity.getString(R.string.account_noexp));
                holder.btnDeleteFlg.setBackgroundResource(R.drawable.bg_button_unsel_c);
                holder.btnDeleteFlg.setTextColor(m_Activity.getResources().getColor(R.color.fr_button_unsel));
            } else {
                holder.txtDeleteFlg.setText("0");
                m_lstKamokuRow.get(position).setTxtDeleteFlg("0");
                holder.btnDeleteFlg.setText(m_Activity.getString(R.string.account_exp));
                holder.btnDeleteFlg.setBackgroundResource(R.drawable.bg_button_base_c);
                holder.btnDeleteFlg.setTextColor(m_Activity.getResources().getColor(R.color.fr_button_base));
            }
        });

    }

    @Override
    public int getItemCount() {
        return m_lstKamokuRow.size();
    }

}
