/*
 * Looks up the child views of one row_kamoku item once, when the holder is created, so
 * ExportKamokuAdapter and KamokuViewAdapter can set them on every bind without searching again.
 * Both adapters inflate that same layout and rely on each of these ids being present in it.
 */
package jp.gr.java_conf.darumanote;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

//--------------------------------------------------------------------------------
// リストに表示する１レコードのビュー
//--------------------------------------------------------------------------------
public class KamokuViewHolder extends RecyclerView.ViewHolder {

    public TextView txtKamokuCd;
    public TextView txtKamokuName;
    public TextView txtDeleteFlg;
    public Button btnDeleteFlg;
    public TextView txtSortOrder;
    public SortButton btnSortTag;

    public KamokuViewHolder(View itemView) {
        super(itemView);
        txtKamokuCd = itemView.findViewById(R.id.txtKamokuCd);
        txtKamokuName = itemView.findViewById(R.id.txtKamokuName);
        txtDeleteFlg = itemView.findViewById(R.id.txtDeleteFlg);
        btnDeleteFlg = itemView.findViewById(R.id.btnDeleteFlg);
        txtSortOrder = itemView.findViewById(R.id.txtSortOrder);
        btnSortTag = itemView.findViewById(R.id.btnSortTag);
    }
}
