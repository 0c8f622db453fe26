/*
 * Robolectric tests of the monthly and yearly table, its pie and bar charts, and closing-day
 * periods. Each test starts main on a chosen date through its date picker, posts entries straight
 * into AppCommon, then opens screens through the intents each screen records, building the child
 * with follow. Results go back through receiveResult, so a date picked in a detail screen travels
 * up through the monthly table to main. The last tests call AppCommon's period and table builders
 * directly to check the keys, labels and sums they return.
 */
package jp.gr.java_conf.darumanote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Monthly/yearly table, pie and bar charts, and closing periods. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyTest {

    /**
     * Kept so the closing-day test can pause and resume main after changing settings.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private AppCommon app;
    /**
     * Intent of the screen opened last by follow; tests read its extras.
     */
    private Intent started;

    /** Starts the app and picks a day on main's date picker (long press on the date button). */
    private void startMainOn(int y, int m, int d) {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        app = (AppCommon) main.getApplication();
        // A long press on the date button opens the picker; the 1-based month m is converted for
        // updateDate.
        main.findViewById(R.id.btnDate).performLongClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Kamoku kamoku(String cd) {
        for (Kamoku k : app.GetKamokuList()) if (k.KAMOKU_CD.equals(cd)) return k;
        throw new AssertionError(cd);
    }

    /** Expense (mode 1, paid from cash) or income (mode 2, into cash) entry. */
    private void post(String date, String cd, int amount) {
        // Codes beginning with 3 are income accounts, posted as mode 2; all others are posted as
        // expenses, mode 1, with cash 1001 on the other side.
        int mode = cd.startsWith("3") ? 2 : 1;
        app.InsertShiwake(date, mode, kamoku(cd), kamoku("1001"), amount, "");
    }

    private static String num(int n) {
        // Integer with default-locale grouping, for comparing table cells.
        return NumberFormat.getIntegerInstance().format(n);
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    private MonthlyActivity openMonthly() {
        main.findViewById(R.id.btnMonthly).performClick();
        return follow(main, MonthlyActivity.class);
    }

    /** Row index in the detail table whose subject cell shows this text (trimmed). */
    private static int rowOf(MonthlyActivity a, String name) {
        TableLayout fixed = a.findViewById(R.id.lytDetailFixedColumn);
        for (int i = 0; i < fixed.getChildCount(); i++) {
            // Subject cells are padded, so their text is trimmed before matching.
            if (((TextView) fixed.getChildAt(i)).getText().toString().trim().equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    /** The cell of column col (0 = target period, 12 = oldest); columns run 12..0 left to right. */
    private static TextView cell(MonthlyActivity a, int tableId, int row, int col) {
        TableRow tr = (TableRow) ((TableLayout) a.findViewById(tableId)).getChildAt(row);
        // Child 12 − col: column 0 is the last child and column 12 the first.
        return (TextView) tr.getChildAt(12 - col);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Main on 10 March 2024 with food, daily goods and salary entries over three months. */
    private void seed() {
        // Data: March has food 1000, daily goods 3000 and salary 5000; February has food 2000;
        // December 2023 has daily goods 500.
        startMainOn(2024, 3, 10);
        post("20240305", "4001", 1000);
        post("20240307", "4002", 3000);
        post("20240210", "4001", 2000);
        post("20231220", "4002", 500);
        post("20240301", "3001", 5000);
    }

    @Test
    public void monthlyTableColumnsToggleAndAmountCellReturnsDateToMain() {
        seed();

        MonthlyActivity monthly = openMonthly();
        Intent monthlyIntent = started;
        TextView subject = (TextView) ((TableLayout) monthly.findViewById(R.id.lytHeaderFixedColumn)).getChildAt(0);
        assertEquals(monthly.getString(R.string.sum_monthly), text(subject));
        assertEquals("2024/03", text(cell(monthly, R.id.lytHeaderScrollable, 0, 0)).trim());
        // Column 3 is three months back from March: December 2023.
        assertEquals("2023/12", text(cell(monthly, R.id.lytHeaderScrollable, 0, 3)).trim());
        int food = rowOf(monthly, monthly.getString(R.string.kamoku_4001));
        int expenses = rowOf(monthly, monthly.getString(R.string.kamoku_kbn4));
        int salary = rowOf(monthly, monthly.getString(R.string.kamoku_3001));
        assertEquals(num(1000), text(cell(monthly, R.id.lytDetailScrollable, food, 0)));
        assertEquals(num(2000), text(cell(monthly, R.id.lytDetailScrollable, food, 1)));
        assertEquals(num(0), text(cell(monthly, R.id.lytDetailScrollable, food, 3)));
        assertEquals(num(5000), text(cell(monthly, R.id.lytDetailScrollable, salary, 0)));
        // The expense category row sums its accounts: March 1000 + 3000 = 4000.
        assertEquals(num(4000), text(cell(monthly, R.id.lytDetailScrollable, expenses, 0)));
        assertEquals(num(2000), text(cell(monthly, R.id.lytDetailScrollable, expenses, 1)));
        assertEquals(num(500), text(cell(monthly, R.id.lytDetailScrollable, expenses, 3)));

        // Header subject cell: yearly, then back to monthly.
        subject.performClick();
        // The header is rebuilt on each toggle, so the subject cell is fetched again.
        subject = (TextView) ((TableLayout) monthly.findViewById(R.id.lytHeaderFixedColumn)).getChildAt(0);
        assertEquals(monthly.getString(R.string.sum_yearly), text(subject));
        assertEquals("2024", text(cell(monthly, R.id.lytHeaderScrollable, 0, 0)).trim());
        // Year 2024 so far: food 1000 + 2000 = 3000, expenses 1000 + 3000 + 2000 = 6000; 2023
        // holds only the 500.
        assertEquals(num(3000), text(cell(monthly, R.id.lytDetailScrollable, food, 0)));
        assertEquals(num(6000), text(cell(monthly, R.id.lytDetailScrollable, expenses, 0)));
        assertEquals(num(500), text(cell(monthly, R.id.lytDetailScrollable, expenses, 1)));
        subject.performClick();
        assertEquals(num(2000), text(cell(monthly, R.id.lytDetailScrollable, food, 1)));

        // February's food amount opens the daily detail on the month end; its row returns the date.
        cell(monthly, R.id.lytDetailScrollable, food, 1).performClick();
        Intent dailyIntent = shadowOf(monthly).getNextStartedActivityForResult().intent;
        // A month cell passes that month's last day, 29 February in 2024, and the account code.
        assertEquals("20240229", dailyIntent.getStringExtra("YYYYMMDD"));
        assertEquals("4001", dailyIntent.getStringExtra("KamokuCd"));
        DailyShiwakeActivity daily = Robolectric.buildActivity(DailyShiwakeActivity.class, dailyIntent).setup().get();
        ListView list = daily.findViewById(R.id.lstShiwake);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the entry sets the daily screen's result to carry that entry's date.
        shadowOf(list).performItemClick(0);
        shadowOf(monthly).receiveResult(dailyIntent, Activity.RESULT_OK, shadowOf(daily).getResultIntent());
        // Receiving that result closes the monthly screen, whose own result then moves main to 10
        // February.
        assertTrue(monthly.isFinishing());
        shadowOf(main).receiveResult(monthlyIntent, shadowOf(monthly).getResultCode(), shadowOf(monthly).getResultIntent());
        Calendar feb10 = app.GetCalendar("20240210", "yyyyMMdd");
        assertEquals(app.GetYearYYYY(feb10) + "\n" + app.GetDayWeekString(feb10), text(main.findViewById(R.id.btnDate)));
        // Main now lists the one entry on 10 February.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.lstShiwake)).getAdapter().getItemCount());
    }

    private static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list).findViewById(id));
    }

    @Test
    public void pieChartFromMonthHeaderShowsExpenseBreakdownAndChangesPeriod() {
        seed();
        MonthlyActivity monthly = openMonthly();
        // Tapping a month header opens the pie chart for that month with IsMonthly 1.
        cell(monthly, R.id.lytHeaderScrollable, 0, 0).performClick();
        PieChartActivity pie = follow(monthly, PieChartActivity.class);
        assertEquals(1, started.getIntExtra("IsMonthly", -1));
        PieChart chart = pie.findViewById(R.id.chtPieChart);
        ListView list = pie.findViewById(R.id.lstPieChart);

        assertEquals("2024/03", text(pie.findViewById(R.id.btnMonth)));
        // Slices run largest first, with a zero-amount account still included: 3000, 1000, 0.
        List<PieEntry> slices = chart.getData().getDataSet().getEntries();
        assertEquals(3000f, slices.get(0).getValue(), 0f);
        assertEquals(pie.getString(R.string.kamoku_4002), slices.get(0).getLabel());
        assertEquals(1000f, slices.get(1).getValue(), 0f);
        assertEquals(0f, slices.get(2).getValue(), 0f);
        assertEquals(pie.getString(R.string.kamoku_4002), rowText(list, 0, R.id.txtKamokuName));
        assertEquals(app.GetCurrencyString(3000), rowText(list, 0, R.id.txtAmount));
        // Shares of the 4000 expense total: 3000 / 4000 = 75.0%, 1000 / 4000 = 25.0%.
        assertEquals("75.0%", rowText(list, 0, R.id.txtPercent));
        assertEquals("25.0%", rowText(list, 1, R.id.txtPercent));
        assertEquals(app.GetCurrencyString(5000), text(pie.findViewById(R.id.lblIncomeAmount)));
        assertEquals(app.GetCurrencyString(4000), text(pie.findViewById(R.id.lblExpensAmount)));
        // Income minus expense, 5000 − 4000, shown with a sign.
        assertEquals(app.GetSignedCurrencyString(1000), text(pie.findViewById(R.id.lblIncExpAmount)));

        // February holds only food 2000, so 100.0%, no income and a balance of −2000.
        pie.findViewById(R.id.btnPreMonth).performClick();
        assertEquals("2024/02", text(pie.findViewById(R.id.btnMonth)));
        slices = chart.getData().getDataSet().getEntries();
        assertEquals(2000f, slices.get(0).getValue(), 0f);
        assertEquals(pie.getString(R.string.kamoku_4001), rowText(list, 0, R.id.txtKamokuName));
        assertEquals("100.0%", rowText(list, 0, R.id.txtPercent));
        assertEquals(app.GetCurrencyString(0), text(pie.findViewById(R.id.lblIncomeAmount)));
        assertEquals(app.GetSignedCurrencyString(-2000), text(pie.findViewById(R.id.lblIncExpAmount)));

        pie.findViewById(R.id.btnNxtMonth).performClick();
        assertEquals("2024/03", text(pie.findViewById(R.id.btnMonth)));
        assertEquals(app.GetCurrencyString(4000), text(pie.findViewById(R.id.lblExpensAmount)));

        // restored without the monthly table (a new process), the screen closes instead of crashing
        app.SetChartMonthly(null);
        assertTrue(Robolectric.buildActivity(PieChartActivity.class).setup().get().isFinishing());
    }

    /** Bar heights by x (0 = oldest period, 12 = target period). */
    private static float[] bars(ChartActivity a) {
        List<BarEntry> entries = ((BarChart) a.findViewById(R.id.chtMonthly)).getData().getDataSets().get(0).getEntries();
        // There are always 13 bars, and x is used as the slot index, 12 being the target month.
        assertEquals(13, entries.size());
        float[] y = new float[13];
        for (BarEntry e : entries) y[(int) e.getX()] = e.getY();
        return y;
    }

    @Test
    public void barChartFromAccountAndCategoryNameCells() {
        seed();
        MonthlyActivity monthly = openMonthly();
        TableLayout names = monthly.findViewById(R.id.lytDetailFixedColumn);
        names.getChildAt(rowOf(monthly, monthly.getString(R.string.kamoku_4001))).performClick();
        ChartActivity chart = follow(monthly, ChartActivity.class);
        assertEquals(monthly.getString(R.string.kamoku_4001), text(chart.findViewById(R.id.lblKamokuName)));
        float[] y = bars(chart);
        assertEquals(1000f, y[12], 0f);
        assertEquals(2000f, y[11], 0f);
        assertEquals(0f, y[9], 0f);
        BarChart bar = chart.findViewById(R.id.chtMonthly);
        // The target month is labelled yyyy/MM; the slot before it shows just the month number, 2.
        assertEquals("2024/03", bar.getXAxis().getValueFormatter().getFormattedValue(12f));
        assertEquals("2", bar.getXAxis().getValueFormatter().getFormattedValue(11f));

        names.getChildAt(rowOf(monthly, monthly.getString(R.string.kamoku_kbn4))).performClick();
        chart = follow(monthly, ChartActivity.class);
        // A category name row passes an empty account code, and the bars sum the whole category:
        // 4000, 2000, 500.
        assertEquals("", started.getStringExtra("KamokuCd"));
        y = bars(chart);
        assertEquals(4000f, y[12], 0f);
        assertEquals(2000f, y[11], 0f);
        assertEquals(500f, y[9], 0f);
    }

    private Calendar cal(String yyyyMMdd) {
        return app.GetCalendar(yyyyMMdd, "yyyyMMdd");
    }

    private static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private static String firstCalendarDay(MainActivity a) {
        ViewGroup week1 = a.findViewById(R.id.lytCalendar).findViewById(R.id.lytWeek1);
        // Date text of the grid's first cell, the Sunday that opens week 1.
        return text(week1.getChildAt(0).findViewById(R.id.txtDate));
    }

    @Test
    public void closingDayPeriodsAreFollowedByMainDailyMemoAndMonthly() {
        // Entries fall before, inside and after the 25 April – 26 May closing period set below.
        startMainOn(2024, 5, 26);
        post("20240426", "4001", 1000);
        post("20240510", "4001", 500);
        post("20240527", "4001", 2000);
        for (String d : new String[]{"20240426", "20240427", "20240527"}) {
            // Three memos: two inside 25 April – 26 May, one on 27 May in the next period.
            app.InsertShiwake(d, 3, kamoku("1001"), kamoku("1001"), 0, "memo " + d);
        }
        assertEquals("28", firstCalendarDay(main));   // calendar month: May 2024 starts on a Wednesday

        main.findViewById(R.id.btnSettings).performClick();
        SettingActivity settings = follow(main, SettingActivity.class);
        settings.findViewById(R.id.btnStaDate).performClick();
        ClosingDayActivity closing = follow(settings, ClosingDayActivity.class);
        ((SwitchCompat) closing.findViewById(R.id.swtStaDateEnable)).performClick();
        // Position 24 of the day spinner is day 25.
        select(closing, R.id.cmbStaDate, 24);        // processing day 25
        select(closing, R.id.cmbHolidayAdjust, 2);   // weekend -> next business day
        closing.findViewById(R.id.btnRegist).performClick();
        assertTrue(closing.isFinishing());
        // Register stores the settings and closes the screen.
        assertTrue(app.getStaDateEnable());
        // 25 May 2024 is a Saturday, so the period boundary moves to Monday 27 May.
        HashMap<String, String> period = app.GetClosingMonth(cal("20240526"));
        assertEquals("202404", period.get("CLOSE_MONTH"));
        assertEquals("20240425", period.get("STA_DATE"));
        assertEquals("20240526", period.get("END_DATE"));
        assertEquals("20240527", app.GetClosingMonth(cal("20240527")).get("STA_DATE"));

        // Back on main: the grid starts with the week of 25 April, the memo bar counts the period.
        mainController.pause().resume();
        idle();
        // Sunday 21 April starts the week holding 25 April, the period's first day.
        assertEquals("21", firstCalendarDay(main));
        // The memos of 26 and 27 April count; the one on 27 May belongs to the next period.
        assertEquals("2" + main.getString(R.string.dailymemo_counter),
                text(main.findViewById(R.id.lytDailyMemo).findViewById(R.id.txtMemoCount)));
        main.findViewById(R.id.lytDailyMemo).performClick();
        DailyMemoActivity memo = follow(main, DailyMemoActivity.class);
        assertEquals(2, ((ListView) memo.findViewById(R.id.lstShiwake)).getAdapter().getCount());

        // Monthly table: column 00 is the period 2024/04 (25 April - 26 May).
        MonthlyActivity monthly = openMonthly();
        assertEquals("2024/04", text(cell(monthly, R.id.lytHeaderScrollable, 0, 0)).trim());
        int food = rowOf(monthly, monthly.getString(R.string.kamoku_4001));
        // Period 2024/04 food: 1000 on 26 April + 500 on 10 May; the 2000 on 27 May falls in the
        // next period.
        assertEquals(num(1500), text(cell(monthly, R.id.lytDetailScrollable, food, 0)));
        assertEquals(num(0), text(cell(monthly, R.id.lytDetailScrollable, food, 1)));   // 25 March - 24 April
        cell(monthly, R.id.lytDetailScrollable, food, 0).performClick();
        Intent dailyIntent = shadowOf(monthly).getNextStartedActivityForResult().intent;
        // The period cell passes the period's last day rather than the calendar month end.
        assertEquals("20240526", dailyIntent.getStringExtra("YYYYMMDD"));
        DailyShiwakeActivity daily = Robolectric.buildActivity(DailyShiwakeActivity.class, dailyIntent).setup().get();
        assertEquals(app.GetCurrencyString(1500), text(daily.findViewById(R.id.lblAmount2)));
        assertEquals(2, ((ListView) daily.findViewById(R.id.lstShiwake)).getAdapter().getCount());

        // Back restores the settings found when the screen opened.
        settings.findViewById(R.id.btnStaDate).performClick();
        closing = follow(settings, ClosingDayActivity.class);
        ((SwitchCompat) closing.findViewById(R.id.swtStaDateEnable)).performClick();
        // Position 9 is day 10; changes reach the app at once, before any register.
        select(closing, R.id.cmbStaDate, 9);
        assertEquals(10, app.getStaDate());
        assertFalse(app.getStaDateEnable());
        // btnBack puts back the settings found on opening: enabled, day 25 and holiday adjust 1,
        // the value stored for spinner position 2.
        closing.findViewById(R.id.btnBack).performClick();
        assertTrue(app.getStaDateEnable());
        assertEquals(25, app.getStaDate());
        assertEquals(1, app.getHolidayAdjust());
    }

    private String adjusted(String day, int shift, boolean isJapanese) {
        // Holiday list: Friday 3 and Monday 6 May 2024, consulted only when isJapanese is true.
        return app.GetDateString(app.getAdjustedStaDate(cal(day), shift, isJapanese, Arrays.asList("20240503", "20240506")));
    }

    private static HashMap<String, String> period(String month, String sta, String end) {
        HashMap<String, String> row = new HashMap<>();
        row.put("CLOSE_MONTH", month);
        row.put("STA_DATE", sta);
        row.put("END_DATE", end);
        return row;
    }

    @Test
    public void processingDayShiftAndClosingMonthLookups() {
        startMainOn(2024, 5, 1);
        // Saturday 25 May 2024: forward to Monday, back to Friday, or kept.
        assertEquals("20240527", adjusted("20240525", 1, false));
        assertEquals("20240524", adjusted("20240525", -1, false));
        assertEquals("20240525", adjusted("20240525", 0, false));
        // Listed holidays (Fri 3 and Mon 6 May) count only in Japanese.
        assertEquals("20240507", adjusted("20240503", 1, true));
        assertEquals("20240502", adjusted("20240506", -1, true));
        assertEquals("20240503", adjusted("20240503", 1, false));
        Calendar sat = cal("20240525");
        // The returned Calendar is moved back a day, yet sat still reads 25 May, so the result
        // must be a separate instance.
        app.getAdjustedStaDate(sat, 1, false, new ArrayList<>()).add(Calendar.DATE, -1);
        assertEquals("20240525", app.GetDateString(sat));

        // Lookups by date return the period whose range holds it; lookups by key use the yyyyMM
        // close month.
        app.UpdateMonthTable(new ArrayList<>(Arrays.asList(period("202403", "20240325", "20240424"),
                period("202404", "20240425", "20240526"))));
        assertEquals("20240526", app.GetClosingMonthByKey("202404").get("END_DATE"));
        assertEquals("202404", app.GetClosingMonth(cal("20240526")).get("CLOSE_MONTH"));
        assertEquals("202403", app.GetClosingMonth(cal("20240424")).get("CLOSE_MONTH"));
        // A date after every period, or a key in another format, yields null.
        assertNull(app.GetClosingMonth(cal("20240527")));
        assertNull(app.GetClosingMonthByKey("2024/04"));
        // Registering again replaces the whole table.
        app.UpdateMonthTable(new ArrayList<>(Arrays.asList(period("202404", "20240410", "20240509"))));
        // The earlier 202403 period is gone, and 26 April now falls in the new 10 April period.
        assertNull(app.GetClosingMonthByKey("202403"));
        assertEquals("20240410", app.GetClosingMonth(cal("20240426")).get("STA_DATE"));
    }

    private static Map<String, String> rowOf(List<HashMap<String, String>> table, String kbn, String cd) {
        for (HashMap<String, String> row : table) {
            // Rows are matched by the category and account code of column 00; an empty code marks
            // a category total.
            if (kbn.equals(row.get("txtKamokuKbn00")) && cd.equals(row.get("txtKamokuCd00"))) return row;
        }
        throw new AssertionError(kbn + ":" + cd);
    }

    @Test
    public void monthlyAndYearlyLabelsWithStartMonth() {
        startMainOn(2024, 5, 1);
        post("20230401", "4001", 100);
        post("20240331", "4001", 200);
        post("20240401", "4001", 400);
        // From here the year starts in April.
        app.setStaMonth(4);
        // Before April the year is the one that began last April; labels are "yyyy".
        ArrayList<HashMap<String, String>> yearly = app.GetYearly(cal("20240315"));
        // Row 0 is the header, category 0, holding the year labels.
        assertEquals("0", yearly.get(0).get("txtKamokuKbn00"));
        assertEquals("2023", yearly.get(0).get("txtAmount00"));
        assertEquals("2022", yearly.get(0).get("iAmount01"));
        // The year from April 2023: 100 on 1 April 2023 + 200 on 31 March 2024 = 300.
        assertEquals("300", rowOf(yearly, "4", "4001").get("iAmount00"));
        yearly = app.GetYearly(cal("20240401"));
        assertEquals("2024", yearly.get(0).get("txtAmount00"));
        assertEquals("400", rowOf(yearly, "4", "4001").get("iAmount00"));
        // From 1 April 2024 the current year holds 400 and the year before 300.
        assertEquals("300", rowOf(yearly, "4", "4001").get("iAmount01"));
        // Monthly labels are "yyyy/MM", 13 months back, whatever the start month.
        ArrayList<HashMap<String, String>> monthly = app.GetMonthly(cal("20240401"));
        assertEquals("2024/04", monthly.get(0).get("txtAmount00"));
        // Column 04 is four months back from April: December 2023.
        assertEquals("2023/12", monthly.get(0).get("iAmount04"));
        assertEquals("2023/04", monthly.get(0).get("txtAmount12"));
        assertEquals("100", rowOf(monthly, "4", "4001").get("iAmount12"));
        // 100 on 1 April 2023 sits twelve months back, 200 on 31 March 2024 one month back.
        assertEquals("200", rowOf(monthly, "4", "4001").get("iAmount01"));
        // Empty codes give category totals: expenses 400 in April, income 0.
        assertEquals("400", rowOf(monthly, "4", "").get("iAmount00"));
        assertEquals("0", rowOf(monthly, "3", "").get("iAmount00"));
    }
}
