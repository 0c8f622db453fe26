/*
 * Collects export filters on one screen, writes the records returned by AppCommon.GetExportRecord
 * to a file the user picks, and then offers that file to a share target. The date range, the three
 * switches, the account list and the memo text are held in fields that ExportDbToCsv reads only at
 * export time. The export button disables itself and opens the system create-document picker.
 * onActivityResult then writes the rows to the chosen URI, closes the stream, calls
 * SendExportFile, and re-enables the button whatever the outcome.
 */
package jp.gr.java_conf.darumanote;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * エクスポート画面
 */
public class ExportActivity extends AppCompatActivity
{
    // メンバ変数群
    private static final int REQUESTCODE_EXPORT = 1;

    private AppCommon m_objCommon = null;       // 共通クラス
    /**
     * Range start; null means no start bound, and the picker's clear button sets it back to null.
     */
    private Calendar m_Date1 = null;            // 集計開始日
    /**
     * Range end; it starts at today and can also be cleared to null.
     */
    private Calendar m_Date2 = null;            // 集計終了日
    private LinearLayout m_lytPanel = null;     // 日時パネル
    private SwitchCompat m_swtIsAll = null;     // 全期間スイッチ
    private SwitchCompat m_swtOut = null;       // 支出スイッチ
    private SwitchCompat m_swtIns = null;       // 収入スイッチ
    private SwitchCompat m_swtTrn = null;       // 移動スイッチ
    /**
     * The same list object that the account adapter displays and that GetExportRecord receives.
     */
    private List<KamokuRow> m_lstKamokuRow;     // 集計科目リスト
    private Button m_btnExport = null;          // エクスポートボタン
    private EditText m_txtMemo = null;          // メモテキストボックス

    /**
     * onCreate処理
     * @param savedInstanceState インスタンス
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            ((AppCommon)getApplication()).initTheme(this);
        }
        catch (Exception ignored) {}

        setContentView(R.layout.activity_export);

        // 共通クラス取得
        m_objCommon = (AppCommon)getApplication();

        // 画面オブジェクト取得
        m_lytPanel = findViewById(R.id.lytPanel);

        // 全期間スイッチ
        m_swtIsAll = findViewById(R.id.swtIsAll);
        // The listener is registered before setChecked below, so if the layout leaves the switch
        // off, switching it on here also runs changeDisplay and hides the date panel.
        m_swtIsAll.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            // 表示切替
            changeDisplay(isChecked);
        });
        m_swtIsAll.setChecked(true);

        // 集計開始日ボタン押下時
        m_Date1 = null;
        final Button btnDate1 = findViewById(R.id.btnDate1);
        btnDate1.setOnClickListener(v ->
        {
            // With no date chosen, the picker opens on today.
            int nYear, nMonth, nDay;
            if (m_Date1 == null)
            {
                nYear = Calendar.getInstance().get(Calendar.YEAR);
                nMonth = Calendar.getInstance().get(Calendar.MONTH);
                nDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            }
            else
            {
                nYear = m_Date1.get(Calendar.YEAR);
                nMonth = m_Date1.get(Calendar.MONTH);
                nDay = m_Date1.get(Calendar.DAY_OF_MONTH);
            }

            // クリックしたらデートピッカーダイアログを表示させる
            DatePickerDialog dpDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) ->
            {
                // The calendar is created again here because the clear button may have set the
                // field to null.
                if (m_Date1 == null)
                {
                    m_Date1 = Calendar.getInstance();
                }
                m_Date1.set(year, monthOfYear, dayOfMonth);
                UpdateDateText(btnDate1, m_Date1);
            }, nYear, nMonth, nDay);
            // The neutral button clears the bound and blanks the button label.
            dpDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear), (dialog, which) ->
            {
                m_Date1 = null;
                UpdateDateText(btnDate1, null);
            });
            dpDialog.show();
        });
        // The label starts blank because m_Date1 is null until a day is picked.
        UpdateDateText(btnDate1, m_Date1);

        // 集計終了日ボタン押下時
        m_Date2 = Calendar.getInstance();
        final Button btnDate2 = findViewById(R.id.btnDate2);
        btnDate2.setOnClickListener(v ->
        {
            int nYear, nMonth, nDay;
            if (m_Date2 == null)
            {
                nYear = Calendar.getInstance().get(Calendar.YEAR);
                nMonth = Calendar.getInstance().get(Calendar.MONTH);
                nDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            }
            else
            {
                nYear = m_Date2.get(Calendar.YEAR);
                nMonth = m_Date2.get(Calendar.MONTH);
                nDay = m_Date2.get(Calendar.DAY_OF_MONTH);
            }

            // クリックしたらデートピッカーダイアログを表示させる
            DatePickerDialog dpDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) ->
            {
                if (m_Date2 == null)
                {
                    m_Date2 = Calendar.getInstance();
                }
                m_Date2.set(year, monthOfYear, dayOfMonth);
                UpdateDateText(btnDate2, m_Date2);
            }, nYear, nMonth, nDay);
            dpDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear), (dialog, which) ->
            {
                m_Date2 = null;
                UpdateDateText(btnDate2, null);
            });
            dpDialog.show();
        });
        // The end label starts out showing today's date.
        UpdateDateText(btnDate2, m_Date2);

        // スイッチ
        m_swtOut = findViewById(R.id.swtOut);
        // All three switches start on; their states are read only when the export runs.
        m_swtOut.setChecked(true);
        m_swtIns = findViewById(R.id.swtIns);
        m_swtIns.setChecked(true);
        m_swtTrn = findViewById(R.id.swtTrn);
        m_swtTrn.setChecked(true);

        // 科目リスト表示
        m_lstKamokuRow = new ArrayList<>();
        // createKamokuDataset fills m_lstKamokuRow and returns that same list, so the adapter is
        // given the object later passed to GetExportRecord.
        ExportKamokuAdapter adapter = new ExportKamokuAdapter(this, createKamokuDataset());
        RecyclerView kamokuRecyclerView = findViewById(R.id.lstKamoku);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        kamokuRecyclerView.setHasFixedSize(true);
        kamokuRecyclerView.setLayoutManager(layoutManager);
        // A new LinearLayoutManager is vertical by default, so the dividers go between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, new LinearLayoutManager(this).getOrientation());
        kamokuRecyclerView.addItemDecoration(dividerItemDecoration);
        kamokuRecyclerView.setAdapter(adapter);

        // メモテキストボックス
        m_txtMemo = findViewById(R.id.txtMemo);

        // エクスポートボタン
        m_btnExport = findViewById(R.id.btnExport);
        m_btnExport.setOnClickListener(view -> {
            // The button stays disabled until onActivityResult re-enables it, which stops a second
            // picker from opening while one is pending.
            m_btnExport.setEnabled(false);

            // SAFの起動
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/csv");
            // This is only the suggested file name; the user may change it in the picker.
            intent.putExtra(Intent.EXTRA_TITLE, "daruma_export.csv");
            startActivityForResult(intent, REQUESTCODE_EXPORT);
        });

        // 戻るボタン押下時
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());

        // AdMob表示
        m_objCommon.showAdMob(this);
    }

    /* region changeDisplay */
    /**
     * 表示切替
     * @param isChecked 全期間スイッチの状態
     */
    private void changeDisplay(boolean isChecked)
    {
        if (isChecked)
        {
            // INVISIBLE rather than GONE keeps the panel's space, so views below it do not shift
            // when the switch toggles.
            m_swtIsAll.setTextColor(ContextCompat.getColor(this, R.color.fr_base));
            m_lytPanel.setVisibility(View.INVISIBLE);
        }
        else
        {
            m_swtIsAll.setTextColor(ContextCompat.getColor(this, R.color.fr_base_disabled));
            m_lytPanel.setVisibility(View.VISIBLE);
        }
    }
    /* endregion */

    /* region UpdateDateText */
    /**
     * ボタンの表示日付変更
     * @param btn 表示させるボタン
     * @param date 日付
     */
    private void UpdateDateText(Button btn, Calendar date)
    {
        // A null date means no bound and shows as an empty label.
        if (date == null)
        {
            btn.setText("");
        }
        else
        {
            // The label shows the year on one line and the day string on the next.
            String strButtonText = m_objCommon.GetYearYYYY(date) + "\n";
            strButtonText += m_objCommon.GetDayWeekString(date);
            btn.setText(strButtonText);
        }
    }
    /* endregion */

    /* region createKamokuDataset */
    /**
     * 科目データセット作成
     * @return リスト
     */
    private List<KamokuRow> createKamokuDataset()
    {
        // Clearing first keeps repeated calls from doubling the list.
        m_lstKamokuRow.clear();

        // 科目リスト取得
        ArrayList<Kamoku> lstKamoku = m_objCommon.GetAllKamokuList();
        for (int i=0; i<lstKamoku.size(); i++)
        {
            final Kamoku kamoku = lstKamoku.get(i);
            // Only accounts with DELETE_FLG 0 are listed, in the order GetAllKamokuList returns
            // them.
            if (kamoku.DELETE_FLG == 0)
            {
                // 科目表示リスト
                KamokuRow objRow = new KamokuRow();
                objRow.setTxtKamokuCd(kamoku.KAMOKU_CD);                 // 科目コード
                objRow.setTxtKamokuName(kamoku.KAMOKU_NAME);             // 科目名
                objRow.setTxtDeleteFlg(String.valueOf(kamoku.DELETE_FLG));      // 削除フラグ
                objRow.setTxtSortOrder(String.valueOf(kamoku.SORT_ORDER));      // 表示順

                m_lstKamokuRow.add(objRow);
            }
        }

        return m_lstKamokuRow;
    }
    /* endregion */

    /* region onActivityResult */
    /**
     * 保存先ファイル作成画面からの戻り
     * @param requestCode リクエスト
     * @param resultCode リザルト
     * @param resultData リザルトデータ
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Other request codes and cancelled pickers skip the write but still reach the re-enable
        // at the end.
        if (requestCode == REQUESTCODE_EXPORT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    // ファイルを選択
                    if (resultData != null)
                    {
                        // getData holds the URI of the document the user created in the picker.
                        Uri uri = resultData.getData();
                        if (uri != null)
                        {
                            // openOutputStream may return null, in which case nothing is written.
                            OutputStream out = getContentResolver().openOutputStream(uri);
                            if (out != null)
                            {
                                // ファイルをCSVにエクスポート
                                try
                                {
                                    ExportDbToCsv(out);
                                }
                                finally
                                {
                                    // The finally block closes the stream even if writing throws;
                                    // the exception then passes on to the outer catch.
                                    out.close();
                                }
                            }

                            // 保存したファイルを送信画面で共有
                            SendExportFile(uri);
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any exception while opening, writing, closing or sharing ends here with a
                    // short failure toast.
                    Toast.makeText(ExportActivity.this , getString(R.string.msg_failed_export), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Runs on every return to this method, whether or not the export succeeded.
        m_btnExport.setEnabled(true);
    }
    /* endregion */

    /* region ExportDbToCsv */
    /**
     * CSVエクスポート処理
     * @param out アウトストリーム
     */
    private void ExportDbToCsv(OutputStream out) throws IOException
    {
        // エクスポートレコード取得
        ArrayList<HashMap<String, String>> lstExportRecord = m_objCommon.GetExportRecord(
            m_swtIsAll.isChecked(),
            m_Date1,
            m_Date2,
            m_swtOut.isChecked(),
            m_swtIns.isChecked(),
            m_swtTrn.isChecked(),
            m_lstKamokuRow,
            m_txtMemo.getText().toString()
        );

        // ファイルに書き込み
        for (int i=0; i<lstExportRecord.size(); i++)
        {
            // Fields are tab-separated despite the .csv name and text/csv type; GetExportRecord has
            // already turned tabs and line breaks in REMARK into spaces, so each record stays one
            // row. A missing key is written as the text "null". getBytes uses the platform default
            // charset.
            out.write((
                lstExportRecord.get(i).get("SHIWAKE_DATE") + "\t" +
                lstExportRecord.get(i).get("SHIWAKE_KBN") + "\t" +
                lstExportRecord.get(i).get("L_KAMOKU_CD") + "\t" +
                lstExportRecord.get(i).get("L_KAMOKU_NAME") + "\t" +
                lstExportRecord.get(i).get("R_KAMOKU_CD") + "\t" +
                lstExportRecord.get(i).get("R_KAMOKU_NAME") + "\t" +
                lstExportRecord.get(i).get("AMOUNT") + "\t" +
                lstExportRecord.get(i).get("REMARK") + "\n"
            ).getBytes());
        }
    }
    /* endregion */

    /* region SendExportFile */
    /**
     * メール送信
     * @param uri URI
     */
    private void SendExportFile(Uri uri)
    {
        // メール送信
        Intent intent = new Intent();
        // The share intent carries the created document's URI as EXTRA_STREAM, with a preset
        // subject and body.
        intent.setAction(Intent.ACTION_SEND);
        String[] mailto = {""};
        intent.putExtra(Intent.EXTRA_EMAIL, mailto);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_export_mail_title));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_export_mail_body));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant flags pass access to the URI on to whichever app receives the share.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // startActivity throws if no app handles ACTION_SEND; that exception reaches the catch in
        // onActivityResult.
        startActivity(intent);
    }
    /* endregion */

    /**
     * 物理バックボタンタップ時
     */
    @Override
    public void onBackPressed()
    {
        // 親画面に戻る
        finish();
    }
}
