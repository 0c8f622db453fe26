/*
 * Shows a list of daily memo rows for one period around a current date and hands the date of a
 * tapped row back to the calling screen. onCreate reads the starting date from the YYYYMMDD extra
 * into m_CurDate. Each button changes m_CurDate and then calls UpdateDateText and then
 * RefreshContents, which relabel the date button and reload the list from AppCommon.GetDailyMemo.
 * The period is a calendar month, or the closing period from GetClosingMonth when getStaDateEnable
 * is true. Any exception from RefreshContents closes the screen without setting a result.
 */
package jp.gr.java_conf.darumanote;

import android.app.Activity;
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
 * 日別メモ画面
 */
public class DailyMemoActivity extends AppCompatActivity
{
    // メンバ変数群
    private AppCommon m_objCommon = null;       // 共通クラス
    /**
     * Day being shown; its date part decides which period the button and list cover, and every
     * button either adjusts it in place or replaces it.
     */
    private Calendar m_CurDate = null;          // 現在日付
    private Button m_btnDate = null;            // 日付ボタン
    private ListView m_lstShiwake = null;       // 仕訳一覧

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

        // The theme step stays above this call because a theme applied to an activity only affects
        // views inflated after it.
        setContentView(R.layout.activity_daily_memo);

        // 共通クラス取得
        m_objCommon = (AppCommon)getApplication();

        // 画面オブジェクト取得
        m_btnDate = findViewById(R.id.btnDate);
        Button btnPreDay = findViewById(R.id.btnPreDay);
        Button btnNxtDay = findViewById(R.id.btnNxtDay);
        m_lstShiwake = findViewById(R.id.lstShiwake);

        // 遷移元からのデータ取得
        Intent objIntent = getIntent();
        // Expected as yyyyMMdd text, the format handed to GetCalendar below.
        String strYyyyMmDd = objIntent.getStringExtra("YYYYMMDD");

        // 現在日付取得
        Calendar objDate = m_objCommon.GetCalendar(strYyyyMmDd, "yyyyMMdd");
        // m_CurDate starts at the current moment and only year, month and day are copied over, so
        // the time of day stays that of now; if the copy throws, for example on a null objDate,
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
            // A tap jumps back to today by replacing the calendar object rather than adjusting it.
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

        // 過去日付ボタン押下時イベント
        btnPreDay.setOnClickListener(v ->
        {
            // With closing days on, moving back goes to the day before the current period's
            // STA_DATE, which lands in the preceding period; a period starting on the 25th steps
            // to the 24th, for example. With no period map, or on any exception, it falls back to
            // a plain one-month step.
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
                        // Calendar.add on MONTH clamps the day to the target month's length, so
                        // day 31 stepping into a 30-day month becomes day 30.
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
        });

        // 未来日付ボタン押下時イベント
        btnNxtDay.setOnClickListener(v ->
        {
            if (m_objCommon.getStaDateEnable())
            {
                try
                {
                    HashMap<String, String> mapData = m_objCommon.GetClosingMonth(m_CurDate);
                    if (mapData != null)
                    {
                        String strEndDate = mapData.get("END_DATE");
                        Calendar objTmpDate = m_objCommon.GetCalendar(strEndDate, "yyyyMMdd");
                        // Mirror of the back button: the day after END_DATE opens the next period,
                        // with the same one-month fallback.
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
        });

        // 仕訳一覧クリック時イベント
        m_lstShiwake.setOnItemClickListener((parent, view, position, id) ->
        {
            // 日付に何もない行のクリックは無視
            TextView txtYyyyyMmDd = view.findViewById(R.id.txtYYYYMMDD);
            final String YYYYMMDD = txtYyyyyMmDd.getText().toString();
            // Rows whose hidden date cell is empty do nothing and keep the screen open.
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
            // The first load runs only after every listener is attached; if it fails the screen
            // closes, and the return skips the back button and ad setup.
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
        // 仕訳リスト更新
        ArrayList<HashMap<String, String>> listData = m_objCommon.GetDailyMemo(m_CurDate);
        // Keys and view ids pair up by position; the row layout must keep txtYYYYMMDD because the
        // item click reads it.
        final SimpleAdapter adapter = new SimpleAdapter(
                this,
                listData,
                R.layout.row_daily_memo,
                new String[]{"txtYYYYMMDD", "txtDate", "txtShiwake"},
                new int[]{R.id.txtYYYYMMDD, R.id.txtDate, R.id.txtShiwake}
        );
        m_lstShiwake.setAdapter(adapter);
    }

    /**
     * 日付表示ボタンに、現在表示している日付を設定
     */
    private void UpdateDateText()
    {
        // Both bounds start from now and are moved to the first and last day of m_CurDate's month.
        // For a 30-day month, day 1 plus one month is day 1 of the next month, and minus one day
        // gives day 30.
        Calendar objStaDate = Calendar.getInstance();
        Calendar objEndDate = Calendar.getInstance();
        try
        {
            objStaDate.set(m_CurDate.get(Calendar.YEAR), m_CurDate.get(Calendar.MONTH), 1);
            objEndDate.set(m_CurDate.get(Calendar.YEAR), m_CurDate.get(Calendar.MONTH), 1);
            objEndDate.add(Calendar.MONTH, 1);
            objEndDate.add(Calendar.DATE, -1);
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
                    // In closing-day mode the bounds are replaced by the period map, but only when
                    // a map comes back.
                    String strStaDate = mapData.get("STA_DATE");
                    String strEndDate = mapData.get("END_DATE");

                    objStaDate = m_objCommon.GetCalendar(strStaDate, "yyyyMMdd");
                    objEndDate = m_objCommon.GetCalendar(strEndDate, "yyyyMMdd");
                }
            }
            catch (Exception ignored) {}
        }

        // The button reads the note label on one line, then the start's year, then the start and
        // end day strings.
        String strButtonText = getString(R.string.note) + "\n";
        strButtonText += m_objCommon.GetYearYYYY(objStaDate) + ", ";
        strButtonText += m_objCommon.GetDayWeekString(objStaDate) + " - ";
        strButtonText += m_objCommon.GetDayWeekString(objEndDate);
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
