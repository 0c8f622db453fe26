/*
 * Shows, for one account code passed in, the entries from GetDailyShiwake and two amount lines,
 * and returns a tapped row's date to the calling screen. onCreate reads KamokuCd, KamokuName and
 * YYYYMMDD from the intent into fields, sets m_CurDate, and wires buttons that each change
 * m_CurDate and then call UpdateDateText and RefreshContents in that order. Short taps on the
 * arrows move one day, and long taps move a closing period or a month. A tap on the date button
 * returns to today, and a long tap opens a date picker. Any exception from RefreshContents closes
 * the screen.
 */
package jp.gr.java_conf.darumanote;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 科目別日別仕訳画面
 */
public class DailyShiwakeActivity extends AppCompatActivity
{
    // メンバ変数群
    private AppCommon m_objCommon = null;       // 共通クラス
    private Calendar m_CurDate = null;          // 現在日付
    /**
     * Its first character picks the first summary line in RefreshContents; if it is null,
     * startsWith throws there and the screen closes.
     */
    private String m_strKamokuCd = null;        // 表示している科目コード
    /**
     * Used as the first line of the date button text.
     */
    private String m_strKamokuName = null;      // 表示している科目名称
    private Button m_btnDate = null;            // 表示年月
    /**
     * Title and amount label pairs for the two summary lines.
     */
    private TextView m_lblTitle1 = null;        // 一行目見出し
    private TextView m_lblAmount1 = null;       // 一行目金額
    private TextView m_lblTitle2 = null;        // 二行目見出し
    private TextView m_lblAmount2 = null;       // 二行目金額
    private ListView m_lstShiwake = null;       // 仕訳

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

        setContentView(R.layout.activity_daily_shiwake);

        // 共通クラス取得
        m_objCommon = (AppCommon)getApplication();

        // 画面オブジェクト取得
        m_btnDate = findViewById(R.id.btnDate);
        Button btnPreDay = findViewById(R.id.btnPreDay);
        Button btnNxtDay = findViewById(R.id.btnNxtDay);
        m_lblTitle1 = findViewById(R.id.lblTitle1);
        m_lblAmount1 = findViewById(R.id.lblAmount1);
        m_lblTitle2 = findViewById(R.id.lblTitle2);
        m_lblAmount2 = findViewById(R.id.lblAmount2);
        m_lstShiwake = findViewById(R.id.lstShiwake);

        // 遷移元からのデータ取得
        Intent objIntent = getIntent();
        m_strKamokuCd = objIntent.getStringExtra("KamokuCd");
        m_strKamokuName = objIntent.getStringExtra("KamokuName");
        String strYyyyMmDd = objIntent.getStringExtra("YYYYMMDD");

        // 現在日付取得
        Calendar objDate = m_objCommon.GetCalendar(strYyyyMmDd, "yyyyMMdd");
        // Only year, month and day are copied; if that copy throws, for example on a null objDate,
        // the screen opens on today.
        m_CurDate = Calendar.getInstance();
        try
        {
            m_CurDate.set(objDate.get(Calendar.YEAR), objDate.get(Calendar.MONTH), objDate.get(Calendar.DAY_OF_MONTH));
        }
        catch (Exception ignored) {}
        UpdateDateText();

        // 日付ボタン押下時イベント
        m_btnDate.setOnClickListener(v ->
        {
            // A tap returns to today by replacing the calendar object.
            m_CurDate = Calendar.getInstance();
            UpdateDateText();
            try
            {
                RefreshContents();
            }
            catch (Exception ex)
            {
                finish();
            }
        });

        // 日付ボタンロングタップ時イベント
        m_btnDate.setOnLongClickListener(v ->
        {
            // The picker opens on the day currently shown.
            int nYear = m_CurDate.get(Calendar.YEAR);
            int nMonth = m_CurDate.get(Calendar.MONTH);
            int nDay = m_CurDate.get(Calendar.DAY_OF_MONTH);

            // クリックしたらデートピッカーダイアログを表示させる
            DatePickerDialog dpDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) ->
            {
                // DatePickerDialog months are zero-based like Calendar.MONTH, so the values go
                // straight into set.
                m_CurDate.set(year, monthOfYear, dayOfMonth);
                UpdateDateText();
                try
                {
                    RefreshContents();
                }
                catch (Exception ex)
                {
                    finish();
                }
            }, nYear, nMonth, nDay);
            dpDialog.show();

            // Returning true consumes the long press, so the plain click listener does not also
            // fire and reset the day to today.
            return true;
        });

        // 過去日付ボタン押下時イベント
        btnPreDay.setOnClickListener(v ->
        {
            // A short tap steps one day; Calendar.add rolls over month and year ends, so stepping
            // back from day 1 lands on the previous month's last day.
            m_CurDate.add(Calendar.DATE, -1);
            UpdateDateText();
            try
            {
                RefreshContents();
            }
            catch (Exception ex)
            {
                finish();
            }
        });

        // 未来日付ボタン押下時イベント
        btnNxtDay.setOnClickListener(v ->
        {
            m_CurDate.add(Calendar.DATE, 1);
            UpdateDateText();
            try
            {
                RefreshContents();
            }
            catch (Exception ex)
            {
                finish();
            }
        });

        // 過去ボタンロングタップ時イベント
        btnPreDay.setOnLongClickListener(v ->
        {
            // A long tap back jumps to the day before the current closing period's STA_DATE,
            // landing in the previous period. With no period map, on an exception, or with closing
            // days off, it steps back one month instead, and Calendar clamps the day to the
            // shorter month's length.
            if (m_objCommon.getStaDateEnable())
            {
                try
                {
                    HashMap<String, String> mapData = m_objCommon.GetClosingMonth(m_CurDate);
                    if (mapData != null)
                    {
                        String strStaDate = mapData.get("STA_DATE");
                        Calendar objTmpDate = m_objCommon.GetCalendar(strStaDate, "yyyyMMdd");
                        objTmpDate.add(Calendar.DATE, -1);

                        m_CurDate.set(objTmpDate.get(Calendar.YEAR), objTmpDate.get(Calendar.MONTH), objTmpDate.get(Calendar.DAY_OF_MONTH));
                    }
                    else
                    {
                        m_CurDate.add(Calendar.MONTH, -1);
                    }
                }
                catch (Exception ex)
                {
                    m_CurDate.add(Calendar.MONTH, -1);
                }
            }
            else
            {
                m_CurDate.add(Calendar.MONTH, -1);
            }

            UpdateDateText();
            try
            {
                RefreshContents();
            }
            catch (Exception ex)
            {
                finish();
            }

            return true;
        });

        // 未来ボタンロングタップ時イベント
        btnNxtDay.setOnLongClickListener(v ->
        {
            // A long tap forward is the mirror: the day after END_DATE opens the next period, with
            // the same one-month fallback.
            if (m_objCommon.getStaDateEnable())
            {
                try
                {
                    HashMap<String, String> mapData = m_objCommon.GetClosingMonth(m_CurDate);
                    if (mapData != null)
                    {
                        String strEndDate = mapData.get("END_DATE");
                        Calendar objTmpDate = m_objCommon.GetCalendar(strEndDate, "yyyyMMdd");
                        objTmpDate.add(Calendar.DATE, 1);

                        m_CurDate.set(objTmpDate.get(Calendar.YEAR), objTmpDate.get(Calendar.MONTH), objTmpDate.get(Calendar.DAY_OF_MONTH));
                    }
                    else
                    {
                        m_CurDate.add(Calendar.MONTH, 1);
                    }
                }
                catch (Exception ex)
                {
                    m_CurDate.add(Calendar.MONTH, 1);
                }
            }
            else
            {
                m_CurDate.add(Calendar.MONTH, 1);
            }

            UpdateDateText();
            try
            {
                RefreshContents();
            }
            catch (Exception ex)
            {
                finish();
            }

            return true;
        });

        // 仕訳一覧クリック時イベント
        m_lstShiwake.setOnItemClickListener((parent, view, position, id) ->
        {
            // 日付に何もない行のクリックは無視
            TextView txtYyyyyMmDd = view.findViewById(R.id.txtYYYYMMDD);
            final String YYYYMMDD = txtYyyyyMmDd.getText().toString();
            // Rows with an empty hidden date cell are ignored; otherwise the date goes back to the
            // caller with RESULT_OK.
            if (YYYYMMDD.equals("")) return;

            // 呼び出し元画面へ戻る
            Intent intent = new Intent();

            // 呼び出し元画面へのデータ送信
            intent.putExtra("YYYYMMDD", YYYYMMDD);

            // 呼び出し元画面の"onActivityResult()"を呼び出す
            setResult(Activity.RESULT_OK, intent);

            // 自分画面を閉じる
            finish();
        });

        // 画面コンテンツ読み込み
        try
        {
            // The first load runs after all listeners are attached; on failure the screen closes,
            // and the return skips the back button and ad setup.
            RefreshContents();
        }
        catch (Exception ex)
        {
            finish();
            return;
        }

        // 戻るボタン押下時
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());

        // AdMob表示
        m_objCommon.showAdMob(this);
    }

    /**
     * 画面コンテンツ読み込み
     */
    public void RefreshContents()
    {
        // 一行目の表示
        // 科目コード1,2：繰越金額
        // 科目コード3,4：予算金額
        if (m_strKamokuCd.startsWith("1") || m_strKamokuCd.startsWith("2"))
        {
            // 繰越金額取得・表示
            int nPrevMonthAmount = m_objCommon.GetPrevMonthAmount(m_CurDate, m_strKamokuCd);
            // Codes starting with 1 or 2 show the carry-over amount from GetPrevMonthAmount for
            // m_CurDate's period.
            m_lblTitle1.setText(getString(R.string.carryover));
            m_lblAmount1.setText(m_objCommon.GetCurrencyString(nPrevMonthAmount));
        }
        else if (m_strKamokuCd.startsWith("3") || m_strKamokuCd.startsWith("4"))
        {
            // 予算金額取得・表示
            m_lblTitle1.setText(getString(R.string.budget));
            // A budget of zero is shown as a dash rather than as a formatted zero amount.
            int nBudgetAmount = m_objCommon.GetYosanAmount(m_strKamokuCd);
            if (nBudgetAmount == 0)
            {
                m_lblAmount1.setText("-");
            }
            else
            {
                m_lblAmount1.setText(m_objCommon.GetCurrencyString(nBudgetAmount));
            }
        }

        // 当月金額表示
        int nMonthAmount = m_objCommon.GetMonthAmount(m_CurDate, m_strKamokuCd);
        // The second line is always filled; for codes starting with any character other than 1 to
        // 4, neither branch above runs and the first line keeps its previous text.
        m_lblTitle2.setText(getString(R.string.thismonth));
        m_lblAmount2.setText(m_objCommon.GetCurrencyString(nMonthAmount));

        // 仕訳リスト更新
        ArrayList<HashMap<String, String>> listData = m_objCommon.GetDailyShiwake(m_CurDate, m_strKamokuCd);
        // Keys pair with view ids by position; the row layout must keep txtYYYYMMDD for the item
        // click.
        final SimpleAdapter adapter = new SimpleAdapter(
                this,
                listData,
                R.layout.row_daily_shiwake,
                new String[]{"txtYYYYMMDD", "txtDate", "txtShiwake", "txtAmount", "txtMemo"},
                new int[]{R.id.txtYYYYMMDD, R.id.txtDate, R.id.txtShiwake, R.id.txtAmount, R.id.txtMemo}
        );
        m_lstShiwake.setAdapter(adapter);
    }

    /**
     * 日付表示ボタンに、現在表示している日付を設定
     */
    private void UpdateDateText()
    {
        // The range start is day 1 of m_CurDate's month, or the STA_DATE of its closing period
        // when closing days are on and a map comes back.
        Calendar objStaDate = Calendar.getInstance();
        try
        {
            objStaDate.set(m_CurDate.get(Calendar.YEAR), m_CurDate.get(Calendar.MONTH), 1);
        }
        catch (Exception ignored) {}

        // 締め日対応（日／月）
        if (m_objCommon.getStaDateEnable())
        {
            try
            {
                HashMap<String, String> mapData = m_objCommon.GetClosingMonth(m_CurDate);
                if (mapData != null)
                {
                    String strStaDate = mapData.get("STA_DATE");

                    objStaDate = m_objCommon.GetCalendar(strStaDate, "yyyyMMdd");
                }
            }
            catch (Exception ignored) {}
        }

        // Unlike the memo screen, the range ends at m_CurDate itself, so the button reads the
        // account name, the year, and then the period start to the shown day.
        String strButtonText = m_strKamokuName + "\n";
        strButtonText += m_objCommon.GetYearYYYY(objStaDate) + ", ";
        strButtonText += m_objCommon.GetDayWeekString(objStaDate) + " - ";
        strButtonText += m_objCommon.GetDayWeekString(m_CurDate);
        m_btnDate.setText(strButtonText);
    }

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
