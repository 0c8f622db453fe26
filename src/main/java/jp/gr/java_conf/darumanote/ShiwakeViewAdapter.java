/*
 * Feeds a list of ShiwakeRow objects to a RecyclerView, one row_shiwake view per item. Click and
 * long-click listeners are attached once per holder when it is created. They look up the holder's
 * position at click time and then call onItemClick and onItemLongClick, which are empty here, so
 * clicks do nothing unless a subclass overrides them.
 */
package jp.gr.java_conf.darumanote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ShiwakeViewAdapter extends RecyclerView.Adapter<ShiwakeViewHolder>
{
    private final List<ShiwakeRow> m_lstShiwakeRow;

    public ShiwakeViewAdapter(
            List<ShiwakeRow> lstShiwakeRow)
    {
        // Stores the caller's list as given; getItemCount reads its size each time.
        m_lstShiwakeRow = lstShiwakeRow;
    }

    @Override public ShiwakeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_shiwake, parent, false);
        ShiwakeViewHolder holder = new ShiwakeViewHolder(view);
        // The position is read when the click happens, not at bind time. It can be NO_POSITION
        // (-1) while the holder is being removed.
        holder.itemView.setOnClickListener(v -> onItemClick(v, holder.getAbsoluteAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            onItemLongClick(v, holder.getAbsoluteAdapterPosition());
            // Returning true marks the long press as handled, so no ordinary click follows it.
            return true;
        });
        return holder;
    }


    @Override public void onBindViewHolder(ShiwakeViewHolder holder, int position)
    {
        // マッピング
        holder.txtKey1.setText(m_lstShiwakeRow.get(position).getTxtKey1());     // key1
        holder.txtKey2.setText(m_lstShiwakeRow.get(position).getTxtKey2());     // key2
        holder.txtKey3.setText(m_lstShiwakeRow.get(position).getTxtKey3());     // key3
        holder.txtShiwake.setText(m_lstShiwakeRow.get(position).getTxtShiwake());   // 仕訳科目
        holder.txtAmount.setText(m_lstShiwakeRow.get(position).getTxtAmount()); // 金額
        holder.txtMemo.setText(m_lstShiwakeRow.get(position).getTxtMemo());     // メモ

        // 金額が空白のときはマークを表示
        try {
            // The mark is reset to hidden first, because a recycled view may still show it from an
            // earlier row.
            holder.imgShiwake.setVisibility(View.GONE);
            if (m_lstShiwakeRow.get(position).getTxtAmount().equals("")) {
                holder.imgShiwake.setVisibility(View.VISIBLE);
            }
        } catch(Exception ignore) {
        }
    }

    @Override public int getItemCount()
    {
        return m_lstShiwakeRow.size();
    }

    public void onItemClick(View view, int position) {
    }

    public void onItemLongClick(View view, int position) {
    }

}
