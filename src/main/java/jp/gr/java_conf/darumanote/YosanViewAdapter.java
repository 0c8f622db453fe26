/*
 * A SimpleAdapter that binds each budget row itself from the shared list of maps, using a
 * ViewHolder cached on the row's tag. Each row's amount text opens AmountActivity with that row's
 * plain amount and position, started for result on YosanActivity with request code 1. The result
 * then lands in YosanActivity.onActivityResult. The superclass gets the same key and id arrays,
 * but getView does all the binding here.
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

/**
 *
 *  家計簿 予算画面上のリスト表示用アダプタクラス
 *
 */
public class YosanViewAdapter extends SimpleAdapter {

    /**
     * Holds the caller's own list reference, so changes the activity makes to the maps show once
     * it calls notifyDataSetChanged.
     */
    private final ArrayList<HashMap<String, String>> m_aryYosan;
    private final YosanActivity m_Activity;
    private final LayoutInflater m_inflater;

    /**
     * There is no field for txtKamokuKbn, so that view in row_yosan is never filled here.
     */
    public static class ViewHolder {
        TextView txtKamokuCd;       // 勘定科目コード
        TextView txtKamokuName;     // 勘定科目名
        TextView txtNewAmount;      // 変更後金額テキスト
        TextView txtAmount;         // 金額テキスト
    }

    public YosanViewAdapter(final YosanActivity p_Activity,
                            ArrayList<HashMap<String, String>> objYosan,
                            final int p_id, String[] p_lblID, final int[] p_fldID) {
        super(p_Activity, objYosan, p_id, p_lblID, p_fldID);

        m_Activity = p_Activity;        // YosanActivityを指す
        m_inflater = (LayoutInflater) m_Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        m_aryYosan = objYosan ;            // YosanActivity呼び出し時のArrayList
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = m_inflater.inflate(R.layout.row_yosan, parent, false);
            holder = new ViewHolder();

            holder.txtKamokuCd = convertView.findViewById(R.id.txtKamokuCd);
            holder.txtKamokuName = convertView.findViewById(R.id.txtKamokuName);
            holder.txtNewAmount = convertView.findViewById(R.id.txtNewAmount);
            holder.txtAmount = convertView.findViewById(R.id.txtAmount);

            // Reused rows are expected to carry this holder, so every convertView must come from
            // this method.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String strKamokuCd = m_aryYosan.get(position).get("txtKamokuCd");       // 勘定科目コード
        String strKamokuName = m_aryYosan.get(position).get("txtKamokuName");   // 勘定科目名
        String strNewAmount = m_aryYosan.get(position).get("txtNewAmount");     // 変更後金額
        String strAmount = m_aryYosan.get(position).get("txtAmount");           // 表示金額

        holder.txtKamokuCd.setText(strKamokuCd);
        holder.txtKamokuName.setText(strKamokuName);
        holder.txtNewAmount.setText(strNewAmount);
        holder.txtAmount.setText(strAmount);

        // The position is stored on the view, and the listener is replaced on every bind, so a
        // recycled row opens the row it currently shows.
        holder.txtAmount.setTag(position);

        // 金額選択画面に遷移
        holder.txtAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int intLinePosition = (int) holder.txtAmount.getTag();

                int intAmount = 0;      // 金額
                // The plain amount from txtNewAmount is used; null or non-numeric text gives 0,
                // for example "1200" gives 1200 and "" gives 0.
                if (strNewAmount != null) {
                    try {
                        intAmount = Integer.parseInt(strNewAmount);
                    } catch (Exception e) {
                        intAmount = 0;
                    }
                }

                // 金額選択画面に遷移
                Intent intent = new Intent(m_Activity, AmountActivity.class);

                // 確定ボタン押下時の返値有り
                intent.putExtra("Amount", intAmount);
                intent.putExtra("Position", intLinePosition);
                // YosanActivity.onActivityResult does not check this request code; it reads only
                // the result code and the extras.
                m_Activity.startActivityForResult(intent, 1);
            }
        });

        return convertView;
    }

}
