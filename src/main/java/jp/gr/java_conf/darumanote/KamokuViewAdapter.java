/*
 * Binds each KamokuRow of the list KamokuActivity owns to a row_kamoku holder and turns the holder
 * into an editor for that row. Tapping the name opens a dialog whose text is written back to the
 * row. The use/stop button flips the row's flag between "0" and "1". Pressing the sort button asks
 * the activity's ItemTouchHelper to start a drag, whose onMove reorders the same list.
 */
package jp.gr.java_conf.darumanote;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class KamokuViewAdapter extends RecyclerView.Adapter<KamokuViewHolder> {

    //------------------------------------------------------------------------------------------------
    // RecyclerViewをタッチの移動で並べ替えする処理
    //------------------------------------------------------------------------------------------------
    private final KamokuActivity m_Activity;
    /**
     * This is the same instance that KamokuActivity fills in createKamokuDataset, so edits made
     * here are what its UpdateKamoku call receives.
     */
    private final List<KamokuRow> m_lstKamokuRow;

    public KamokuViewAdapter(KamokuActivity activity, List<KamokuRow> lstKamokuRow) {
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
        holder.txtKamokuCd.setText(m_lstKamokuRow.get(position).getTxtKamokuCd());
        holder.txtKamokuName.setText(m_lstKamokuRow.get(position).getTxtKamokuName());
        holder.txtDeleteFlg.setText(m_lstKamokuRow.get(position).getTxtDeleteFlg());
        holder.txtSortOrder.setText(m_lstKamokuRow.get(position).getTxtSortOrder());

        // 表示文字列をセットします。
        String txtKamokuName = m_lstKamokuRow.get(position).getTxtKamokuName();
        String txtKamokuCd = m_lstKamokuRow.get(position).getTxtKamokuCd();
        String txtDeleteFlg = m_lstKamokuRow.get(position).getTxtDeleteFlg();
        holder.txtKamokuCd.setText(txtKamokuCd);
        holder.txtKamokuName.setText(txtKamokuName);
        holder.txtDeleteFlg.setText(txtDeleteFlg);

        // 廃止・使用の表示を設定します。
        holder.btnDeleteFlg.setText(m_Activity.getString(R.string.account_use));
        holder.btnDeleteFlg.setBackgroundResource(R.drawable.bg_button_base_c);
        holder.btnDeleteFlg.setTextColor(m_Activity.getResources().getColor(R.color.fr_button_base));

        if (txtDeleteFlg != null) {
            if (txtDeleteFlg.equals("1")) {
                holder.btnDeleteFlg.setText(m_Activity.getString(R.string.account_nouse));
                holder.btnDeleteFlg.setBackgroundResource(R.drawable.bg_button_unsel_c);
                holder.btnDeleteFlg.setTextColor(m_Activity.getResources().getColor(R.color.fr_button_unsel));
            }
        }

        // 勘定科目名を選択したときの処理
        holder.txtKamokuName.setOnClickListener(v -> {

            // 入力用のEditTextを作成
            EditText edittext = new EditText(m_Activity);
            // Names are limited to 20 characters on one line, and the dialog opens with the name
            // captured at bind time.
            int maxLength = 20;

            // 入力文字数を制限します。
            edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            edittext.setSingleLine(true);
            edittext.setText(txtKamokuName);

            //ダイアログの設定
            AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
            //ダイアログタイトル
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(m_Activity.getString(R.string.account_name));
            //EditTextのViewをセット
            builder.setView(edittext);
            builder.setPositiveButton(m_Activity.getString(R.string.ok), (dialog, whichButton) -> {
                //OKをおした時の編集後の文字列
                String inputString = edittext.getText().toString();
                // An empty entry is ignored, leaving the name unchanged.
                if (!inputString.equals("")) {
                    holder.txtKamokuName.setText(inputString);
                    // The holder's current position, since a drag after binding moves the row.
                    m_lstKamokuRow.get(holder.getAbsoluteAdapterPosition()).setTxtKamokuName(inputString);
                    // Rebinding every row refreshes the name captured for the next dialog.
                    notifyDataSetChanged();
                }
            });
            builder.setNegativeButton(m_Activity.getString(R.string.cancel), (dialog, whichButton) -> {
                //キャンセルを押したときの処理
            });
            builder.show();

        });

        // 廃止・使用ボタンを選択したときの処理
        holder.btnDeleteFlg.setOnClickListener(v -> {
            // Only the turn-off direction is checked, using the holder's displayed flag text. Any
            // text other than "0" goes back to "0".
            if (holder.txtDeleteFlg.getText().equals("0")) {

                // 「調整勘定科目」は廃止できません。
                if (txtKamokuCd != null) {
                    // Codes "3999" and "4999" cannot be stopped: a toast is shown and nothing
                    // changes. The code was captured at bind time, and onMove's range rebinding
                    // keeps it current after a drag.
                    if (txtKamokuCd.equals("3999") || txtKamokuCd.equals("4999")) {
                        Toast.makeText(m_Activity, m_Activity.getString(R.string.msg_cannot_adjustcd), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                holder.txtDeleteFlg.setText("1");
                m_lstKamokuRow.get(holder.getAbsoluteAdapterPosition()).setTxtDeleteFlg("1");
                holder.btnDeleteFlg.setText(m_Activity.getString(R.string.account_nouse));
                holder.btnDeleteFlg.setBackgroundResource(R.drawable.bg_button_unsel_c);
                holder.btnDeleteFlg.setTextColor(m_Activity.getResources().getColor(R.color.fr_button_unsel));
            } else {
                holder.txtDeleteFlg.setText("0");
                m_lstKamokuRow.get(holder.getAbsoluteAdapterPosition()).setTxtDeleteFlg("0");
                holder.btnDeleteFlg.setText(m_Activity.getString(R.string.account_use));
                holder.btnDeleteFlg.setBackgroundResource(R.drawable.bg_button_base_c);
                holder.btnDeleteFlg.setTextColor(m_Activity.getResources().getColor(R.color.fr_button_base));
            }
        });

        // 行の移動ボタンを選択したときの処理
        holder.btnSortTag.setOnTouchListener((v, motionEvent) -> {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press on the handle starts the drag at once, which is why KamokuActivity
                    // disables long-press dragging.
                    m_Activity.getItemTouchHelper().startDrag(holder);
                    break;
                case MotionEvent.ACTION_UP:
                    // Returning false leaves the event unconsumed, and the release is also
                    // reported as a click.
                    v.performClick();
                    break;
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return m_lstKamokuRow.size();
    }

}
