/*
 * Settings screen for a monthly closing-day scheme: a switch turns the scheme on and shows or
 * hides a panel, and four spinners choose the closing day (1–31), the holiday shift (none,
 * previous, next), whether a period is labelled with the current or the previous month, and a
 * starting month. Every switch and spinner change is written straight into the shared AppCommon
 * object. The values read in onCreate are kept so that doCancel can write them back when the user
 * leaves with Back. Register instead calls doRegist. When the switch is on, doRegist builds one
 * closing period per month from 2010 to 2032 using a fixed holiday list and passes the rows to
 * UpdateMonthTable.
 */
package jp.gr.java_conf.darumanote;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ClosingDayActivity extends AppCompatActivity {

    /**
     * Snapshot of the settings, taken in onCreate and the set...List methods before any listener
     * is attached. doCancel restores exactly these five values, because the listeners store each
     * change at once.
     */
    private int m_Init_MonthlyStaDate;          // 月初区分の初期値
    private int m_Init_StaDate;                 // 月次処理日の初期値
    private int m_Init_HolidayAdjust;           // 営業日区分の初期値
    private int m_Init_StaMonth;                // 初期開始月の初期値
    private boolean m_Init_StaDateEnable;       // Daruma Notes オリジナルの請求月管理有無の初期値

    // 共通処理用クラスインスタンス
    private AppCommon m_objCommon = null;

    // SwitchCompat コントロールクラスインスタンス
    private SwitchCompat m_swtStaDateEnable = null;

    // LinearLayout コントロールクラスインスタンス
    private LinearLayout m_lytPanel = null;

    // Spinner コントロールクラスインスタンス
    private Spinner m_cmbStaDate = null;
    private Spinner m_cmbHolidayAdjust = null;
    private Spinner m_cmbMonthlyStaDate = null;
    private Spinner m_cmbStaMonth = null;

    // Spinner 用のリストアダプタクラスインスタンス
    private StaDateListAdapter m_AdapterStaDate = null;
    /**
     * Each adapter holds Pair items: first is the stored value as a decimal string and second is
     * the label shown. The listeners turn first back into an int with Integer.parseInt. The
     * set...List methods find the initial position by comparing first with String.valueOf of the
     * stored int.
     */
    private StaDateListAdapter m_AdapterHolidayAdjust = null;
    private StaDateListAdapter m_AdapterMonthlyStaDate = null;
    private StaDateListAdapter m_AdapterStaMonth = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // テーマ適用
        try {
            // The theme is applied before setContentView so the inflated views pick it up. Any
            // exception here, such as a failed cast, is ignored and the screen opens with its
            // default theme.
            AppCommon app = (AppCommon)this.getApplication();
            app.initTheme(this);
        } catch (Exception ignored) {}

        // レイアウトの設定(XML)
        setContentView(R.layout.activity_closing_day);

        // 共通処理クラスのインスタンス取得
        m_objCommon = (AppCommon)this.getApplication();

        // SwitchCompat コントロールクラスのインスタンス生成
        m_swtStaDateEnable = findViewById(R.id.swtStaDateEnable);

        // 初期値の取得
        m_Init_StaDateEnable = m_objCommon.getStaDateEnable();

        // SwitchCompat コントロールの設定
        m_swtStaDateEnable.setChecked(m_Init_StaDateEnable);

        // LinearLayout コントロールのクラスインスタンス生成
        m_lytPanel = findViewById(R.id.lytPanel);
        // m_lytPanel must be assigned before this call, because changeDisplay only touches that
        // field. The panel starts visible or invisible to match the stored switch value.
        changeDisplay(m_Init_StaDateEnable);

        // Spinner コントロールクラスのインスタンス生成
        m_cmbStaDate = findViewById(R.id.cmbStaDate);
        m_cmbHolidayAdjust = findViewById(R.id.cmbHolidayAdjust);
        m_cmbMonthlyStaDate = findViewById(R.id.cmbMonthlyStaDate);
        m_cmbStaMonth = findViewById(R.id.cmbStaMonth);

        // Spinner リスト(月次処理日)
        setStaDateList();

        // Spinner リスト(営業日区分)
        setHolidayAdjustList();

        // Spinner リスト(月初区分)
        setMonthlyStaDateList();

        // Spinner リスト(初期開始月)
        setStaMonthList();

        // SwitchCompat コントロールのイベントリスナ
        m_swtStaDateEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The flag is stored at once rather than on Register, so leaving through Back relies
            // on doCancel to write m_Init_StaDateEnable back.
            m_objCommon.setStaDateEnable(isChecked);
            changeDisplay(isChecked);
        });

        // Spinner コントロールのイベントリスナ
        m_cmbStaDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // 一度はスルー
                if (!m_cmbStaDate.isFocusable()) {
                    // A Spinner also reports its initial selection through onItemSelected, not
                    // only the user's picks. The first callback is skipped only when the spinner
                    // is not focusable at that point. This line makes it focusable, so every later
                    // selection is stored. Without the skip, the initial position would be stored
                    // as if chosen. If no item matched the stored value, that would overwrite it
                    // with the first item.
                    m_cmbStaDate.setFocusable(true);
                    return;
                }
                // position indexes the adapter, so item.first is the day as text: position 14
                // gives "15" and then setStaDate(15).
                Pair<String, String> item = m_AdapterStaDate.getItem(position);
                m_objCommon.setStaDate(Integer.parseInt(item.first));
            }
            @Override
            public void onNothingSelected(AdapterView parent) {;}
        });

        // Spinner コントロールのイベントリスナ
        m_cmbHolidayAdjust.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // 一度はスルー
                if (!m_cmbHolidayAdjust.isFocusable()) {
                    m_cmbHolidayAdjust.setFocusable(true);
                    return;
                }
                // The keys "0", "-1" and "1" parse to 0, -1 and 1, the HolidayAdjust value that
                // doRegist later passes to getAdjustedStaDate.
                Pair<String, String> item = m_AdapterHolidayAdjust.getItem(position);
                m_objCommon.setHolidayAdjust(Integer.parseInt(item.first));
            }
            @Override
            public void onNothingSelected(AdapterView parent) {;}
        });

        // Spinner コントロールのイベントリスナ
        m_cmbMonthlyStaDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // 一度はスルー
                if (!m_cmbMonthlyStaDate.isFocusable()) {
                    m_cmbMonthlyStaDate.setFocusable(true);
                    return;
                }
                // The value is 0 or 1, read back in doRegist to pick which month labels each
                // period.
                Pair<String, String> item = m_AdapterMonthlyStaDate.getItem(position);
                m_objCommon.setMonthlyStaDate(Integer.parseInt(item.first));
            }
            @Override
            public void onNothingSelected(AdapterView parent) {;}
        });

        // Spinner コントロールのイベントリスナ
        m_cmbStaMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // 一度はスルー
                if (!m_cmbStaMonth.isFocusable()) {
                    m_cmbStaMonth.setFocusable(true);
                    return;
                }
                // Positions 0–11 give months 1–12.
                Pair<String, String> item = m_AdapterStaMonth.getItem(position);
                m_objCommon.setStaMonth(Integer.parseInt(item.first));
            }
            @Override
            public void onNothingSelected(AdapterView parent) {;}
        });

        // 「登録」ボタン押下時のイベント設定
        Button btnRegist = findViewById(R.id.btnRegist);
        // Register does not restore the initial values, so spinner changes already stored stay.
        // doRegist runs to completion before finish, and on failure it turns the scheme off.
        btnRegist.setOnClickListener(v -> {
            // 請求月に追加する
            doRegist();
            // アクティビティを終了
            finish();
        });

        // 「戻る」ボタン押下時のイベント設定
        Button btnBack = findViewById(R.id.btnBack);
        // The Back button and the system back key (onBackPressed) both undo the live-stored
        // changes through doCancel.
        btnBack.setOnClickListener(v -> {
            // 設定変更をキャンセル
            doCancel();
            // アクティビティを終了
            finish();
        });

        // 広告表示
        m_objCommon.showAdMob(this);
    }

    // ************************
    // 画面表示有無
    // ************************
    private void changeDisplay(boolean isEnable) {
        // INVISIBLE hides the panel but keeps its space in the layout, unlike GONE, so the
        // controls around it do not shift when the switch is toggled.
        if (isEnable) {
            m_lytPanel.setVisibility(View.VISIBLE);
        } else {
            m_lytPanel.setVisibility(View.INVISIBLE);
        }
    }

    // ************************
    // Spinner リスト(月次処理日)
    // ************************
    private void setStaDateList() {

        // Spinner リストアダプタのインスタンス作成
        m_AdapterStaDate = new StaDateListAdapter(ClosingDayActivity.this, android.R.layout.simple_spinner_item);
        m_AdapterStaDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Spinner リストを作成
        for (int i = 1; i <= 31; i++) {
            // Items run from "1" to "31", with labels such as "31 " plus the unit string. Days
            // 29–31 do not exist in every month; doRegist handles that by falling back to the
            // month's last day.
            m_AdapterStaDate.add(new Pair<>(String.valueOf(i), i + " " + getString(R.string.stadate_unit)));
        }

        // Spinner にリストアダプタの情報をセット
        m_cmbStaDate.setAdapter(m_AdapterStaDate);

        // 選択位置を取得して選択を行う
        m_Init_StaDate = m_objCommon.getStaDate();
        // Positions are matched by string comparison of first. If the stored day has no item (for
        // example 0), no selection is made and the spinner stays on its first item. The skip in
        // the listener keeps that item from being stored.
        for (int i = 0; i < m_AdapterStaDate.getCount(); i++){
            Pair<String, String> item = m_AdapterStaDate.getItem(i);
            if (item.first.equals(String.valueOf(m_Init_StaDate))) {
                m_cmbStaDate.setSelection(i);
                break;
            }
        }
    }

    // ************************
    // Spinner リスト(営業日区分)
    // ************************
    private void setHolidayAdjustList() {

        // Spinner リストアダプタのインスタンス作成
        m_AdapterHolidayAdjust = new StaDateListAdapter(ClosingDayActivity.this, android.R.layout.simple_spinner_item);
        m_AdapterHolidayAdjust.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Spinner リストを作成
        m_AdapterHolidayAdjust.add(new Pair<>("0",  getString(R.string.holiday_move_none)));
        // The keys -1, 0 and 1 are the values stored by setHolidayAdjust and passed unchanged as
        // HolidayAdjust to getAdjustedStaDate.
        m_AdapterHolidayAdjust.add(new Pair<>("-1", getString(R.string.holiday_move_prev)));
        m_AdapterHolidayAdjust.add(new Pair<>("1",  getString(R.string.holiday_move_next)));

        // Spinner にリストアダプタの情報をセット
        m_cmbHolidayAdjust.setAdapter(m_AdapterHolidayAdjust);

        // 選択位置を取得して選択を行う
        m_Init_HolidayAdjust = m_objCommon.getHolidayAdjust();
        // Same lookup as in setStaDateList. String.valueOf(-1) gives "-1", so negative values
        // match their key.
        for (int i = 0; i < m_AdapterHolidayAdjust.getCount(); i++){
            Pair<String, String> item = m_AdapterHolidayAdjust.getItem(i);
            if (item.first.equals(String.valueOf(m_Init_HolidayAdjust))) {
                m_cmbHolidayAdjust.setSelection(i);
                break;
            }
        }
    }

    // ************************
    // Spinner リスト(月初区分)
    // ************************
    private void setMonthlyStaDateList() {

        // Spinner リストアダプタのインスタンス作成
        m_AdapterMonthlyStaDate = new StaDateListAdapter(ClosingDayActivity.this, android.R.layout.simple_spinner_item);
        m_AdapterMonthlyStaDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Spinner リストを作成
        m_AdapterMonthlyStaDate.add(new Pair<>("0",  getString(R.string.monthly_curr)));
        // With 0, doRegist labels a period with the month before the one it ends in; with 1, it
        // uses that month itself. For a closing day of 25 and no shift, the period ending 24 March
        // 2021 gets 202102 with 0 and 202103 with 1.
        m_AdapterMonthlyStaDate.add(new Pair<>("1",  getString(R.string.monthly_next)));

        // Spinner にリストアダプタの情報をセット
        m_cmbMonthlyStaDate.setAdapter(m_AdapterMonthlyStaDate);

        // 選択位置を取得して選択を行う
        m_Init_MonthlyStaDate = m_objCommon.getMonthlyStaDate();
        for (int i = 0; i < m_AdapterMonthlyStaDate.getCount(); i++){
            Pair<String, String> item = m_AdapterMonthlyStaDate.getItem(i);
            if (item.first.equals(String.valueOf(m_Init_MonthlyStaDate))) {
                m_cmbMonthlyStaDate.setSelection(i);
                break;
            }
        }
    }

    // ************************
    // Spinner リスト(初期開始月)
    // ************************
    private void setStaMonthList() {

        // Spinner リストアダプタのインスタンス作成
        m_AdapterStaMonth = new StaDateListAdapter(ClosingDayActivity.this, android.R.layout.simple_spinner_item);
        m_AdapterStaMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Spinner リストを作成
        for (int i = 1; i <= 12; i++) {
            // Items run from "1" to "12", with the month unit appended to the label.
            m_AdapterStaMonth.add(new Pair<>(String.valueOf(i), i + " " + getString(R.string.stamonth_unit)));
        }

        // Spinner にリストアダプタの情報をセット
        m_cmbStaMonth.setAdapter(m_AdapterStaMonth);

        // 選択位置を取得して選択を行う
        m_Init_StaMonth = m_objCommon.getStaMonth();
        for (int i = 0; i < m_AdapterStaMonth.getCount(); i++){
            Pair<String, String> item = m_AdapterStaMonth.getItem(i);
            if (item.first.equals(String.valueOf(m_Init_StaMonth))) {
                m_cmbStaMonth.setSelection(i);
                break;
            }
        }
    }

    // ************************
    // 登録
    // ************************
    private void doRegist() {
        // Any exception while building or saving the rows, including one from UpdateMonthTable, is
        // caught below and switches the scheme off. When the switch is off, nothing is built or
        // saved.
        try {
            // Daruma Notes オリジナルの請求月対応
            if (m_swtStaDateEnable.isChecked()) {
                // 休日リストの作成
                List<String> Holidays = getHolidayList();
                // 言語コード
                boolean isJapanese = m_objCommon.getLanguageCd().equals(Locale.JAPANESE.getLanguage()+ "-" + Locale.JAPAN.getCountry());
                // 月次処理日
                int StaDate = m_objCommon.getStaDate();
                // 営業日区分
                int HolidayAdjust = m_objCommon.getHolidayAdjust();
                // 対象月初区分
                int MonthlyStaDate = m_objCommon.getMonthlyStaDate();

                // ArrayList インスタンスの作成
                ArrayList<HashMap<String, String>> data = new ArrayList<>();
                // Each row maps CLOSE_MONTH (year plus two-digit month) plus STA_DATE and
                // END_DATE, the latter two in GetDateString's format.
                HashMap<String, String> row;

                // 調整後の処理日
                Calendar StaCalendar2;
                // An empty StartDate marks the first month, January 2010, which only sets the next
                // start and adds no row. The loops cover 23 years, or 276 months, so data ends
                // with 275 rows, for loop months February 2010 to December 2032.
                String StartDate = "";
                // EndDate is one day before the adjusted closing date. The calendar is then moved
                // forward a day again, so the next StartDate is the adjusted closing date itself
                // and consecutive periods meet with no gap or overlap. Example, for closing day 25
                // with no shift needed: January gives start 25 Jan, and February gives end 24 Feb
                // and next start 25 Feb.
                String EndDate;
                // closeMonth is the year followed by the two-digit month: 2021 and 3 give
                // "202103".
                String closeMonth;

                // Calendar クラスのインスタンス取得
                Calendar calendar1 = Calendar.getInstance();

                // 2010年～2032年分を処理
                for (int i = 2010; i <= 2032; i++) {
                    // 1月～12月を処理
                    for (int j = 1; j <= 12; j++) {
                        // (i, j) の N日を取得
                        calendar1.set(i, j - 1, StaDate);
                        // 取得日が存在するかチェック
                        if (calendar1.get(Calendar.DATE) != StaDate) {
                            // 存在しない場合は月末日を取得
                            int y = i;
                            // Calendar is lenient, so day 31 in a 30-day month rolls over:
                            // set(2021, 3, 31) for April becomes 1 May, and DATE reads 1, not 31.
                            int m = j;
                            // m is still the 1-based month, so when used as Calendar's 0-based
                            // month it points at the following month. For December that is month 0
                            // of the next year.
                            if (j == 12) {
                                y = i + 1;
                                m = 0;
                            }
                            // Day 1 of the following month minus one day is the last day of month
                            // j. For April 2021 this gives 30 April; for February 2021 with day 30
                            // it gives 28 February.
                            calendar1.set(y, m, 1);
                            calendar1.add(Calendar.DATE, -1);
                        }
                        // 選択日が営業日でない場合は、直前か直後に移動する
                        StaCalendar2 = m_objCommon.getAdjustedStaDate(calendar1, HolidayAdjust, isJapanese, Holidays);
                        // 請求月の終了日を取得
                        StaCalendar2.add(Calendar.DATE, -1);
                        // 文字列による取得
                        EndDate = m_objCommon.GetDateString(StaCalendar2);
                        // 初回時以外
                        if (!StartDate.equals("")) {
                            // 初月の対応
                            int m = j;
                            // y and m pick the label month: the loop month itself with
                            // MonthlyStaDate 1, and the month before it with 0.
                            int y = i;
                            // 本月の場合
                            if (MonthlyStaDate == 0) {
                                // 前月を対象月とする
                                m = m - 1;
                                // With 0, January's period is labelled December of the previous
                                // year: i=2021, j=1 gives "202012".
                                if (m == 0) {
                                    m = 12;
                                    // 1月は前年12月分
                                    y = i - 1;
                                }
                            }
                            // Locale.US keeps the padded month in ASCII digits whatever the device
                            // locale, so the label is always six digits, such as "202109".
                            closeMonth = y + String.format(Locale.US, "%02d", m);
                            // ArrayList に追加
                            row = new HashMap<>();
                            // These three keys are what UpdateMonthTable receives for each period.
                            // STA_DATE comes from the previous iteration, so the rows depend on
                            // the loops running in date order.
                            row.put("CLOSE_MONTH", closeMonth);
                            row.put("STA_DATE", StartDate);
                            row.put("END_DATE", EndDate);
                            data.add(row);
                        }
                        // 終了日の1日後
                        StaCalendar2.add(Calendar.DATE, 1);
                        // 次回の開始日
                        StartDate = m_objCommon.GetDateString(StaCalendar2);
                    }
                }

                // 作成したデータをテーブルに登録
                m_objCommon.UpdateMonthTable(data);
            }
        } catch (Exception e) {
            // エラー時は、請求月管理を無効にする
            m_objCommon.setStaDateEnable(false);
        }
    }

    // ************************
    // キャンセル
    // ************************
    private void doCancel() {
        // Restores the five values captured at creation. One catch covers all the setters, so if
        // one throws, the ones after it are not restored.
        try {
            // 設定値を初期値にリセット
            m_objCommon.setStaDateEnable(m_Init_StaDateEnable);
            m_objCommon.setStaDate(m_Init_StaDate);
            m_objCommon.setHolidayAdjust(m_Init_HolidayAdjust);
            m_objCommon.setMonthlyStaDate(m_Init_MonthlyStaDate);
            m_objCommon.setStaMonth(m_Init_StaMonth);
        } catch (Exception ignored) {}
    }

    // ************************
    // 休日リスト
    // ************************
    private List<String> getHolidayList() {
        // Dates are eight-digit year-month-day strings for 2021 to 2032 only, so periods from 2010
        // to 2020 are computed without any listed holiday. A new list is built on each doRegist
        // call.
        List<String> holiday = new ArrayList<>();
        // 2021年
        holiday.add("20210101"); // 元日
        holiday.add("20210111"); // 成人の日
        holiday.add("20210211"); // 建国記念の日
        holiday.add("20210223"); // 天皇誕生日
        holiday.add("20210320"); // 春分の日
        holiday.add("20210429"); // 昭和の日
        holiday.add("20210503"); // 憲法記念日
        holiday.add("20210504"); // みどりの日
        holiday.add("20210505"); // こどもの日
        holiday.add("20210722"); // 海の日
        holiday.add("20210723"); // スポーツの日
        holiday.add("20210808"); // 山の日
        holiday.add("20210809"); // 振替休日
        holiday.add("20210920"); // 敬老の日
        holiday.add("20210923"); // 秋分の日
        holiday.add("20211103"); // 文化の日
        holiday.add("20211123"); // 勤労感謝の日
        // 2022年
        holiday.add("20220101"); // 元日
        holiday.add("20220110"); // 成人の日
        holiday.add("20220211"); // 建国記念の日
        holiday.add("20220223"); // 天皇誕生日
        holiday.add("20220321"); // 春分の日
        holiday.add("20220429"); // 昭和の日
        holiday.add("20220503"); // 憲法記念日
        holiday.add("20220504"); // みどりの日
        holiday.add("20220505"); // こどもの日
        holiday.add("20220718"); // 海の日
        holiday.add("20220811"); // 山の日
        holiday.add("20220919"); // 敬老の日
        holiday.add("20220923"); // 秋分の日
        holiday.add("20221010"); // スポーツの日
        holiday.add("20221103"); // 文化の日
        holiday.add("20221123"); // 勤労感謝の日
        // 2023年
        holiday.add("20230101"); // 元日
        holiday.add("20230102"); // 休日
        holiday.add("20230109"); // 成人の日
        holiday.add("20230211"); // 建国記念の日
        holiday.add("20230223"); // 天皇誕生日
        holiday.add("20230321"); // 春分の日
        holiday.add("20230429"); // 昭和の日
        holiday.add("20230503"); // 憲法記念日
        holiday.add("20230504"); // みどりの日
        holiday.add("20230505"); // こどもの日
        holiday.add("20230717"); // 海の日
        holiday.add("20230811"); // 山の日
        holiday.add("20230918"); // 敬老の日
        holiday.add("20230923"); // 秋分の日
        holiday.add("20231009"); // スポーツの日
        holiday.add("20231103"); // 文化の日
        holiday.add("20231123"); // 勤労感謝の日
        // 2024年
        holiday.add("20240101"); // 元日
        holiday.add("20240108"); // 成人の日
        holiday.add("20240211"); // 建国記念の日
        holiday.add("20240212"); // 振替休日
        holiday.add("20240223"); // 天皇誕生日
        holiday.add("20240320"); // 春分の日
        holiday.add("20240429"); // 昭和の日
        holiday.add("20240503"); // 憲法記念日
        holiday.add("20240504"); // みどりの日
        holiday.add("20240505"); // こどもの日
        holiday.add("20240506"); // 振替休日
        holiday.add("20240715"); // 海の日
        holiday.add("20240811"); // 山の日
        holiday.add("20240812"); // 振替休日
        holiday.add("20240916"); // 敬老の日
        holiday.add("20240922"); // 秋分の日
        holiday.add("20240923"); // 振替休日
        holiday.add("20241014"); // スポーツの日
        holiday.add("20241103"); // 文化の日
        holiday.add("20241104"); // 振替休日
        holiday.add("20241123"); // 勤労感謝の日
        // 2025年
        holiday.add("20250101"); // 元日
        holiday.add("20250113"); // 成人の日
        holiday.add("20250211"); // 建国記念の日
        holiday.add("20250223"); // 天皇誕生日
        holiday.add("20250224"); // 振替休日
        holiday.add("20250320"); // 春分の日
        holiday.add("20250429"); // 昭和の日
        holiday.add("20250503"); // 憲法記念日
        holiday.add("20250504"); // みどりの日
        holiday.add("20250505"); // こどもの日
        holiday.add("20250506"); // 振替休日
        holiday.add("20250721"); // 海の日
        holiday.add("20250811"); // 山の日
        holiday.add("20250915"); // 敬老の日
        holiday.add("20250923"); // 秋分の日
        holiday.add("20251013"); // スポーツの日
        holiday.add("20251103"); // 文化の日
        holiday.add("20251123"); // 勤労感謝の日
        holiday.add("20251124"); // 振替休日
        // 2026年
        holiday.add("20260101"); // 元日
        holiday.add("20260112"); // 成人の日
        holiday.add("20260211"); // 建国記念の日
        holiday.add("20260223"); // 天皇誕生日
        holiday.add("20260320"); // 春分の日
        holiday.add("20260429"); // 昭和の日
        holiday.add("20260503"); // 憲法記念日
        holiday.add("20260504"); // みどりの日
        holiday.add("20260505"); // こどもの日
        holiday.add("20260506"); // 振替休日
        holiday.add("20260720"); // 海の日
        holiday.add("20260811"); // 山の日
        holiday.add("20260921"); // 敬老の日
        holiday.add("20260922"); // 国民の休日
        holiday.add("20260923"); // 秋分の日
        holiday.add("20261012"); // スポーツの日
        holiday.add("20261103"); // 文化の日
        holiday.add("20261123"); // 勤労感謝の日
        // 2027年
        holiday.add("20270101"); // 元日
        holiday.add("20270111"); // 成人の日
        holiday.add("20270211"); // 建国記念の日
        holiday.add("20270223"); // 天皇誕生日
        holiday.add("20270321"); // 春分の日
        holiday.add("20270322"); // 振替休日
        holiday.add("20270429"); // 昭和の日
        holiday.add("20270503"); // 憲法記念日
        holiday.add("20270504"); // みどりの日
        holiday.add("20270505"); // こどもの日
        holiday.add("20270719"); // 海の日
        holiday.add("20270811"); // 山の日
        holiday.add("20270920"); // 敬老の日
        holiday.add("20270923"); // 秋分の日
        holiday.add("20271011"); // スポーツの日
        holiday.add("20271103"); // 文化の日
        holiday.add("20271123"); // 勤労感謝の日
        // 2028年
        holiday.add("20280101"); // 元日
        holiday.add("20280110"); // 成人の日
        holiday.add("20280211"); // 建国記念の日
        holiday.add("20280223"); // 天皇誕生日
        holiday.add("20280320"); // 春分の日
        holiday.add("20280429"); // 昭和の日
        holiday.add("20280503"); // 憲法記念日
        holiday.add("20280504"); // みどりの日
        holiday.add("20280505"); // こどもの日
        holiday.add("20280717"); // 海の日
        holiday.add("20280811"); // 山の日
        holiday.add("20280918"); // 敬老の日
        holiday.add("20280922"); // 秋分の日
        holiday.add("20281009"); // スポーツの日
        holiday.add("20281103"); // 文化の日
        holiday.add("20281123"); // 勤労感謝の日
        // 2029年
        holiday.add("20290101"); // 元日
        holiday.add("20290108"); // 成人の日
        holiday.add("20290211"); // 建国記念の日
        holiday.add("20290212"); // 振替休日
        holiday.add("20290223"); // 天皇誕生日
        holiday.add("20290320"); // 春分の日
        holiday.add("20290429"); // 昭和の日
        holiday.add("20290430"); // 振替休日
        holiday.add("20290503"); // 憲法記念日
        holiday.add("20290504"); // みどりの日
        holiday.add("20290505"); // こどもの日
        holiday.add("20290716"); // 海の日
        holiday.add("20290811"); // 山の日
        holiday.add("20290917"); // 敬老の日
        holiday.add("20290923"); // 秋分の日
        holiday.add("20290924"); // 振替休日
        holiday.add("20291008"); // スポーツの日
        holiday.add("20291103"); // 文化の日
        holiday.add("20291123"); // 勤労感謝の日
        // 2030年
        holiday.add("20300101"); // 元日
        holiday.add("20300114"); // 成人の日
        holiday.add("20300211"); // 建国記念の日
        holiday.add("20300223"); // 天皇誕生日
        holiday.add("20300320"); // 春分の日
        holiday.add("20300429"); // 昭和の日
        holiday.add("20300503"); // 憲法記念日
        holiday.add("20300504"); // みどりの日
        holiday.add("20300505"); // こどもの日
        holiday.add("20300506"); // 振替休日
        holiday.add("20300715"); // 海の日
        holiday.add("20300811"); // 山の日
        holiday.add("20300812"); // 振替休日
        holiday.add("20300916"); // 敬老の日
        holiday.add("20300923"); // 秋分の日
        holiday.add("20301014"); // スポーツの日
        holiday.add("20301103"); // 文化の日
        holiday.add("20301104"); // 振替休日
        holiday.add("20301123"); // 勤労感謝の日
        // 2031年
        holiday.add("20310101"); // 元日
        holiday.add("20310113"); // 成人の日
        holiday.add("20310211"); // 建国記念の日
        holiday.add("20310223"); // 天皇誕生日
        holiday.add("20310224"); // 振替休日
        holiday.add("20310321"); // 春分の日
        holiday.add("20310429"); // 昭和の日
        holiday.add("20310503"); // 憲法記念日
        holiday.add("20310504"); // みどりの日
        holiday.add("20310505"); // こどもの日
        holiday.add("20310506"); // 振替休日
        holiday.add("20310721"); // 海の日
        holiday.add("20310811"); // 山の日
        holiday.add("20310915"); // 敬老の日
        holiday.add("20310923"); // 秋分の日
        holiday.add("20311013"); // スポーツの日
        holiday.add("20311103"); // 文化の日
        holiday.add("20311123"); // 勤労感謝の日
        holiday.add("20311124"); // 振替休日
        // 2032年
        holiday.add("20320101"); // 元日
        holiday.add("20320112"); // 成人の日
        holiday.add("20320211"); // 建国記念の日
        holiday.add("20320223"); // 天皇誕生日
        holiday.add("20320320"); // 春分の日
        holiday.add("20320429"); // 昭和の日
        holiday.add("20320503"); // 憲法記念日
        holiday.add("20320504"); // みどりの日
        holiday.add("20320505"); // こどもの日
        holiday.add("20320719"); // 海の日
        holiday.add("20320811"); // 山の日
        holiday.add("20320920"); // 敬老の日
        holiday.add("20320921"); // 国民の休日
        holiday.add("20320922"); // 秋分の日
        holiday.add("20321011"); // スポーツの日
        holiday.add("20321103"); // 文化の日
        holiday.add("20321123"); // 勤労感謝の日
        return holiday;
    }

    // ************************
    // Android 戻るキーの処理
    // ************************
    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the Back button, rolling the live-stored
        // settings back through doCancel.
        super.onBackPressed();
        // 設定変更をキャンセル
        doCancel();
        // アクティビティを終了
        finish();
    }
}
