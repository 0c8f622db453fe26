/*
 * Looks up the seven child views of a row_shiwake row once, when the holder is created. It exposes
 * them as public fields that ShiwakeViewAdapter fills in onBindViewHolder, so binding needs no
 * view search.
 */
package jp.gr.java_conf.darumanote;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ShiwakeViewHolder extends RecyclerView.ViewHolder
{
    public TextView txtKey1;
    public TextView txtKey2;
    public TextView txtKey3;
    public ImageView imgShiwake;
    public TextView txtShiwake;
    public TextView txtAmount;
    public TextView txtMemo;


    public ShiwakeViewHolder(View view)
    {
        super(view);
        txtKey1     = view.findViewById(R.id.txtKey1);
        txtKey2    = view.findViewById(R.id.txtKey2);
        txtKey3    = view.findViewById(R.id.txtKey3);
        imgShiwake  = view.findViewById(R.id.imgShiwake);
        txtShiwake  = view.findViewById(R.id.txtShiwake);
        txtAmount  = view.findViewById(R.id.txtAmount);
        txtMemo     = view.findViewById(R.id.txtMemo);
    }

}
