/*
 * Budget screen listing each account's budget amount, either for revenue ("3") or expense ("4")
 * accounts, switched with two buttons. setModeDisplay loads the list for the chosen kind, builds a
 * new adapter, highlights the chosen button and recomputes the totals. Tapping an amount in a row
 * opens the amount screen through YosanViewAdapter. Its result comes back to onActivityResult,
 * which saves the amount, updates that row in memory and refreshes the totals. The mode is kept in
 * the saved instance state, and leaving the screen refreshes the account list.
 */
package jp.gr.java_conf.darumanote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class YosanActivity extends AppCompatActivity {
    private AppCommon m_objCommon = null ;              // 共通処理

    private Button m_btnShueki = null ;                 // 収益
    private Button m_btnHiyo = null ;                   // 費用

    private TextView m_lblAmount1 = null ;              // 収益総合計
    private TextView m_lblAmount2 = null ;              // 費用総合計
    private TextView m_lblAmount3 = null ;              // 差引総合計

    /**
     * Only "3" or "4" are given the button highlighting; it picks which account kind the list
     * shows.
     */
    private String m_KAMOKU_KBN = "4" ;                 // 勘定科目区分 3:収益、4:費用

    /**
     * Same list object the adapter reads, so edits made in onActivityResult show after
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> m_aryYosan;      // 予算データリスト
    private YosanViewAdapter m_adptYosan ;                      // 予算ビューアダプター

    /**
     * OnCreateイベント処理
     *
     * @param savedInstanceState    前回起動時に 状態データ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //外観の設定
        try {
            AppCommon objApp = (AppCommon)getApplication();
            objApp.initTheme(this);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_yosan);

        // 共通処理クラス
        m_objCommon = (AppCommon)this.getApplication();

        // 収益
        m_btnShueki = findViewById(R.id.btnShueki);

        // 費用
        m_btnHiyo = findViewById(R.id.btnHiyo);

        // 収益総合計
        m_lblAmount1 = findViewById(R.id.lblAmount1);

        // 費用総合計
        m_lblAmount2 = findViewById(R.id.lblAmount2);

        // 差引総合計
        m_lblAmount3 = findViewById(R.id.lblAmount3);

        // 予算額の画面表示(費用)、再生成時は前回のモード
        m_KAMOKU_KBN = savedInstanceState == null ? "4" : savedInstanceState.getString("KAMOKU_KBN", "4");
        try {
            // If the first list cannot be loaded, the screen closes at once instead of showing an
            // empty list.
            setModeDisplay(m_KAMOKU_KBN);
        } catch (Exception e) {
            finish();       // 画面終了
            return;
        }

        // 収益ボタン押下
        m_btnShueki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 予算額の画面表示(収益)
                m_KAMOKU_KBN = "3";
                try {
                    setModeDisplay(m_KAMOKU_KBN);
                } catch (Exception e) {
                    finish();       // 画面終了
                }
            }
        });

        // 費用ボタン押下
        m_btnHiyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 予算額の画面表示(費用)
                m_KAMOKU_KBN = "4";
                try {
                    setModeDisplay(m_KAMOKU_KBN);
                } catch (Exception e) {
                    finish();       // 画面終了
                }
            }
        });

        // 「戻る」ボタンクリック
        Button btnReturn = findViewById(R.id.btnBack);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // 勘定科目一覧更新
                    m_objCommon.RefreshKamokuList();
                } catch (Exception ignored) {
                }

                // 画面を終了します。
                finish();
            }
        });

        // 広告表示
        m_objCommon.showAdMob(this);

    }

    /**
     * Keeps the mode, so a result from the amount screen indexes the same list after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putString("KAMOKU_KBN", m_KAMOKU_KBN);
    }

    /**
     * 予算額の画面表示(収益、費用)
     *
     * @param p_KAMOKU_KBN  勘定科目区分
     */
    private void setModeDisplay(String p_KAMOKU_KBN) {
        // 予算データリスト
        ListView lstYosan = findViewById(R.id.lstYosan);

        // Each map must hold the keys listed in the adapter setup below; the row's amount key is
        // looked up again in onActivityResult.
        m_aryYosan = m_objCommon.GetYosan(p_KAMOKU_KBN);

        // レイアウトのXMLファイルから各リストアイテムへの対応設定
        m_adptYosan = new YosanViewAdapter(this, m_aryYosan,
                R.layout.row_yosan,
                new String[]{"txtKamokuKbn", "txtKamokuCd", "txtKamokuName", "txtNewAmount", "txtAmount"},
                new int[]{
                        R.id.txtKamokuKbn,
                        R.id.txtKamokuCd,
                        R.id.txtKamokuName,
                        R.id.txtNewAmount,
                        R.id.txtAmount,
                }
        );

        // ListViewにアダプタ（YosanViewAdapter）をセット
        lstYosan.setAdapter(m_adptYosan);

        // 選択されたモード色の表示
        switch (p_KAMOKU_KBN) {
            case "3":
                m_btnShueki.setTextColor(ContextCompat.getColor(this, R.color.fr_button_sel));
                m_btnHiyo.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                m_btnShueki.setBackgroundResource(R.drawable.bg_button_base);
                m_btnHiyo.setBackgroundResource(R.drawable.bg_button_unsel);
                break;
            case "4":
                m_btnShueki.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                m_btnHiyo.setTextColor(ContextCompat.getColor(this, R.color.fr_button_sel));
                m_btnShueki.setBackgroundResource(R.drawable.bg_button_unsel);
                m_btnHiyo.setBackgroundResource(R.drawable.bg_button_base);
                break;
        }

        // 合計金額の自動表示
        setTotal();
    }

    /**
     * 合計金額の自動表示
     */
    private void setTotal() {
        // 収益総合計
        int intAmount1 = m_objCommon.GetYosanTotal("3");
        m_lblAmount1.setText("") ;
        if(intAmount1 != 0) {
            m_lblAmount1.setText(m_objCommon.GetCurrencyString(intAmount1));
        }

        // 費用総合計
        int intAmount2 = m_objCommon.GetYosanTotal("4");
        m_lblAmount2.setText("") ;
        if(intAmount2 != 0){
            m_lblAmount2.setText(m_objCommon.GetCurrencyString(intAmount2));
        }

        // 差引総合計
        m_lblAmount3.setText("") ;
        if(intAmount1 != 0 && intAmount2 != 0) {
            m_lblAmount3.setText(m_objCommon.GetSignedCurrencyString(intAmount1 - intAmount2));
        }
    }

    /**
     * リストビューからの戻り値を処理
     *
     * @param requestCode   リクエストコード
     * @param resultCode    リザルトコード
     * @param data          アクティビティから渡された値
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int intPosition;                // 選択された行番号
        String strKamokuCd;             // 勘定科目コード
        int intAmount;                  // 金額

        // 正常終了だった場合
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }

            // 入力行の行番号
            intPosition = data.getIntExtra("Position", -1);
            // 金額
            intAmount = data.getIntExtra("Amount", 0);

            if (intPosition >= 0) {
                // 勘定科目コード
                strKamokuCd = m_aryYosan.get(intPosition).get("txtKamokuCd");

                // 予算データへの書き込み処理
                m_objCommon.SetYosan(strKamokuCd, intAmount);

                // txtNewAmount keeps the plain integer that the next edit starts from, and
                // txtAmount keeps the formatted text that is displayed.
                m_aryYosan.get(intPosition).put("txtNewAmount", Integer.toString(intAmount));
                m_aryYosan.get(intPosition).put("txtAmount", m_objCommon.GetCurrencyString(intAmount));
                m_adptYosan.notifyDataSetChanged();

                // 合計金額の自動表示
                setTotal();
            }
        }
    }

    /**
     * 戻るキーが押下時の処理
     */
    @Override
    public void onBackPressed() {

        // As with the back button, the account list is refreshed on leaving, and any failure there
        // is ignored.
        super.onBackPressed();

        try {
            // 勘定科目一覧更新
            m_objCommon.RefreshKamokuList();
        } catch (Exception ignored) {
        }
        // 画面を終了します。
        finish();
    }
}
