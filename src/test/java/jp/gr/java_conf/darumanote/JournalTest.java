/*
 * Robolectric tests drive the journal screens end to end. Each test builds MainActivity through
 * startMain, which also fills main and app, then presses views, reads toasts and dialogs, and
 * checks both the screen text and the AppCommon query results. A screen started by another is
 * built from the intent the starter recorded, and open keeps that intent in started. back then
 * hands the child's result code and intent to the parent under that same intent, so each child's
 * open must come before its back. post writes entries straight through InsertShiwake to set up
 * data, and clicks idle the main looper so posted UI work runs before the asserts.
 */
package jp.gr.java_conf.darumanote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Journal entries: register, edit, copy, delete, main screen, daily views, balance adjustment. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    private MainActivity main;
    private AppCommon app;
    /**
     * Intent of the child screen opened last; back replays results against it, and tests read its
     * RegistMode extra.
     */
    private Intent started;

    // ---------- user flows ----------

    @Test
    public void registerEachKindFromMainShowsInListTotalsAndCalendar() {
        startMain();
        // Turned on before any entry is made, so today's calendar cell can later show the daily
        // memo mark.
        app.setUseDailyMemo(true);
        RegistActivity reg = openRegist();
        // 12 × 3 = 36; the amount label shows the running result in currency form.
        type(reg, "12x3=");
        assertEquals(app.GetCurrencyString(36), text(reg, R.id.lblAmount));
        select(reg, R.id.cmbItem1, "4001");
        select(reg, R.id.cmbItem2, "1001");
        registToast(reg, R.string.msg_regist_shiwake);
        // A second register straight after a successful one is refused for lack of an amount, so a
        // successful register resets the amount to zero.
        registToast(reg, R.string.msg_no_amount);
        type(reg, "1234567890");
        // Ten digits go past the limit, so the display clamps at 999,999,999.
        assertEquals(app.GetCurrencyString(999999999), text(reg, R.id.lblAmount));
        // C discards the clamped amount so it is never registered; btnIns then switches to income
        // entry.
        type(reg, "C");
        // Income mode: left is the income account and right the account it lands in, listed
        // destination first as 'Bank account / Salary'.
        click(reg, R.id.btnIns);
        type(reg, "500");
        select(reg, R.id.cmbItem1, "3001");
        select(reg, R.id.cmbItem2, "1002");
        registToast(reg, R.string.msg_regist_shiwake);
        // Transfer mode moves 100 from the left account 1002 to the right one 1003, listed
        // destination first as 'E-money / Bank account'.
        click(reg, R.id.btnTrn);
        type(reg, "100");
        select(reg, R.id.cmbItem1, "1002");
        select(reg, R.id.cmbItem2, "1003");
        registToast(reg, R.string.msg_regist_shiwake);
        click(reg, R.id.btnMem);
        // Memo mode refuses to register while the note text is empty.
        registToast(reg, R.string.msg_no_note);
        ((EditText) reg.findViewById(R.id.txtMemo)).setText("call the bank");
        registToast(reg, R.string.msg_regist_shiwake);
        back(main, reg);

        // Bookkeeping mode shows the debit/credit spinners of lytInputMode2 in place of cmbItem1
        // and cmbItem2.
        app.setBookkeeping(true);
        reg = openRegist();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.lytInputMode2).getVisibility());
        select(reg, R.id.cmbItemB1, "4002");
        select(reg, R.id.cmbItemB2, "2001");
        type(reg, "70");
        registToast(reg, R.string.msg_regist_shiwake);
        back(main, reg);

        // Rows appear in registration order; the memo row shows the note title in place of
        // accounts and has no amount.
        assertEquals(Arrays.asList(
                "Food / Cash|" + app.GetCurrencyString(36) + "|",
                "Bank account / Salary|" + app.GetCurrencyString(500) + "|",
                "E-money / Bank account|" + app.GetCurrencyString(100) + "|",
                main.getString(R.string.note) + "||call the bank",
                "Daily goods / Credit card|" + app.GetCurrencyString(70) + "|"), rowTexts());
        // imgShiwake is visible on the memo row and gone on an expense row.
        assertEquals(View.VISIBLE, row(3).imgShiwake.getVisibility());
        assertEquals(View.GONE, row(0).imgShiwake.getVisibility());
        // Expected balances: cash 1001 is −36 from food, bank 1002 is +500 salary − 100 transfer =
        // 400, e-money 1003 is +100, and the credit card 2001 owes 70.
        String[][] totals = {{"4001", "36"}, {"4002", "70"}, {"3001", "500"}, {"1001", "-36"},
                {"1002", "400"}, {"1003", "100"}, {"2001", "70"}};
        for (String[] t : totals) {
            assertEquals(t[0], app.GetCurrencyString(Integer.parseInt(t[1])), totalText(t[0]));
        }
        // The first totals row is income minus expenses for the month: 500 − 36 − 70 = 394.
        assertEquals(app.GetCurrencyString(394), ((TextView) totalView(0).findViewById(R.id.txtAmount)).getText().toString());
        View cell = cell(Calendar.getInstance());
        // Today's calendar cell shows expenses 36 + 70 = 106 and income 500 as plain numbers,
        // without currency formatting.
        assertEquals("106", text(cell, R.id.txtAmount1));
        assertEquals("500", text(cell, R.id.txtAmount2));
        assertEquals(main.getString(R.string.dailymemo_mark), text(cell, R.id.txtMemoMark));
    }

    @Test
    public void editCopyAndDeleteFromMainList() {
        startMain();
        Calendar today = Calendar.getInstance();
        post(today, 1, "4001", "1001", 36, "lunch");
        // A tap on the date button returns main to today, and the list then holds the posted
        // entry.
        click(main, R.id.btnDate);
        row(0).itemView.performClick();
        RegistActivity reg = open(main, RegistActivity.class);
        // A row tap opens RegistActivity in mode 2, with the row's amount, memo and accounts
        // loaded.
        assertEquals(2, started.getIntExtra("RegistMode", 0));
        assertEquals(app.GetCurrencyString(36), text(reg, R.id.lblAmount));
        assertEquals("lunch", text(reg, R.id.txtMemo));
        assertEquals("4001", selected(reg, R.id.cmbItem1));
        assertEquals("1001", selected(reg, R.id.cmbItem2));
        type(reg, "40="); // the new amount replaces the loaded one, "=" included
        select(reg, R.id.cmbItem2, "1002");
        click(reg, R.id.btnRegist);
        // In edit mode register closes the screen, unlike new-entry mode, where it stayed open for
        // further entries.
        assertTrue(reg.isFinishing());
        back(main, reg);
        String row = "Food / Bank account|" + app.GetCurrencyString(40) + "|lunch";
        assertEquals(Collections.singletonList(row), rowTexts());

        // A long press asks whether to copy; the positive button opens RegistActivity in mode 3
        // with the entry preloaded.
        row(0).itemView.performLongClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        reg = open(main, RegistActivity.class);
        assertEquals(3, started.getIntExtra("RegistMode", 0));
        // The copy is moved one day back; its result intent carries that date as YYYYMMDD, and
        // main jumps to it.
        click(reg, R.id.btnPreDay);
        click(reg, R.id.btnRegist);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(app.GetDateString(yesterday), shadowOf(reg).getResultIntent().getStringExtra("YYYYMMDD"));
        back(main, reg);
        assertEquals(dateText(yesterday), text(main, R.id.btnDate));
        assertEquals(Collections.singletonList(row), rowTexts());
        // The original entry is still on today, so the copy was added rather than moved.
        assertEquals(1, app.GetShiwake(today).size());

        // Swipes in both directions ask for confirmation: negative keeps the row, positive deletes
        // it and shows a toast.
        ItemTouchHelper.Callback swipe = swipeCallback();
        swipe.onSwiped(row(0), ItemTouchHelper.LEFT);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, rowTexts().size());
        swipe.onSwiped(row(0), ItemTouchHelper.RIGHT);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.msg_delete_shiwake), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rowTexts().size());
        // Deleting the copy leaves the original on today untouched.
        assertEquals(0, app.GetShiwake(yesterday).size());
        assertEquals(1, app.GetShiwake(today).size());
    }

    @Test
    public void mainNavigatesDaysMonthsPickerCalendarAndSwipe() {
        startMain();
        Calendar day = Calendar.getInstance();
        // Short presses on the arrows step by one day, long presses by one month.
        click(main, R.id.btnPreDay);
        day.add(Calendar.DATE, -1);
        assertEquals(dateText(day), text(main, R.id.btnDate));
        click(main, R.id.btnNxtDay);
        click(main, R.id.btnNxtDay);
        day.add(Calendar.DATE, 2);
        assertEquals(dateText(day), text(main, R.id.btnDate));
        main.findViewById(R.id.btnNxtDay).performLongClick();
        day.add(Calendar.MONTH, 1);
        assertEquals(dateText(day), text(main, R.id.btnDate));
        main.findViewById(R.id.btnPreDay).performLongClick();
        main.findViewById(R.id.btnPreDay).performLongClick();
        day.add(Calendar.MONTH, -2);
        assertEquals(dateText(day), text(main, R.id.btnDate));
        // A tap on the date button jumps back to today, whatever date is shown.
        click(main, R.id.btnDate);
        assertEquals(dateText(Calendar.getInstance()), text(main, R.id.btnDate));

        main.findViewById(R.id.btnDate).performLongClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 29 February 2024 exists, so main shows exactly the picked day.
        picker.updateDate(2024, Calendar.FEBRUARY, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(dateText(date(2024, 2, 29)), text(main, R.id.btnDate));

        // The first tap on a cell only selects its date; a second tap on the already selected day
        // opens a new entry for that day in mode 1.
        View cell = cell(date(2024, 2, 10));
        assertEquals("10", text(cell, R.id.txtDate));
        cell.performClick();
        assertEquals(dateText(date(2024, 2, 10)), text(main, R.id.btnDate));
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        cell.performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("RegistMode", 0));
        // Opening a new entry from the grid also set the app's current date to the tapped day.
        assertEquals("20240210", app.GetDateString(app.GetCurDate()));

        // A right-to-left drag of 300 px over the cell moves the calendar on to the next month and
        // keeps day 10 selected.
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 50, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 50, 0));
        idle();
        assertEquals(dateText(date(2024, 3, 10)), text(main, R.id.btnDate));
        assertEquals("10", text(cell(date(2024, 3, 10)), R.id.txtDate));

        // imgRaiser folds the calendar panel away and shows imgLower, which brings it back along
        // with imgRaiser.
        click(main, R.id.imgRaiser);
        assertEquals(View.GONE, main.findViewById(R.id.lytCalendarPanel).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgLower).getVisibility());
        click(main, R.id.imgLower);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lytCalendarPanel).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgRaiser).getVisibility());
    }

    @Test
    public void totalsToggleGroupsShowBudgetAndOpenDailyDetail() {
        startMain();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        Calendar prev = (Calendar) first.clone();
        prev.add(Calendar.MONTH, -1);
        // Income of 5000 last month gives cash a carry-over; this month has one food expense of
        // 300 against a food budget of 1000.
        post(prev, 2, "3001", "1001", 5000, "pay");
        post(first, 1, "4001", "1001", 300, "lunch");
        app.SetYosan("4001", 1000);
        // Reloads main on today so the totals include the budget and both entries.
        click(main, R.id.btnDate);

        int count = totals().getCount();
        // A group header is matched by an empty code and the group digit, here the expense group
        // 4.
        int header = totalIndex("", "4");
        clickTotal(header);
        assertEquals(-1, totalIndex("4001", "4"));
        // Collapsing the header hides its account rows, ten of them by this count, and a second
        // tap restores the full list.
        assertEquals(count - 10, totals().getCount());
        clickTotal(header);
        assertEquals(count, totals().getCount());
        // The budget bar is visible only on an account with a budget set and invisible on the
        // rest.
        assertEquals(View.VISIBLE, totalView(totalIndex("4001", "4")).findViewById(R.id.barYosan).getVisibility());
        assertEquals(View.INVISIBLE, totalView(totalIndex("1001", "1")).findViewById(R.id.barYosan).getVisibility());

        // An asset total opens its daily detail: the first figure is titled carry-over and holds
        // last month's 5000, the second is this month's movement, −300.
        clickTotal(totalIndex("1001", "1"));
        DailyShiwakeActivity daily = open(main, DailyShiwakeActivity.class);
        assertEquals(main.getString(R.string.carryover), text(daily, R.id.lblTitle1));
        assertEquals(app.GetCurrencyString(5000), text(daily, R.id.lblAmount1));
        assertEquals(app.GetCurrencyString(-300), text(daily, R.id.lblAmount2));

        // For an expense account with a budget, the first figure is the budget, 1000, and the
        // second the month's spending, 300.
        clickTotal(totalIndex("4001", "4"));
        daily = open(main, DailyShiwakeActivity.class);
        assertEquals(main.getString(R.string.budget), text(daily, R.id.lblTitle1));
        assertEquals(app.GetCurrencyString(1000), text(daily, R.id.lblAmount1));
        assertEquals(app.GetCurrencyString(300), text(daily, R.id.lblAmount2));
        ListView list = daily.findViewById(R.id.lstShiwake);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the row selects its date, which back carries to main as the 1st of the month.
        View entry = clickListRow(list, 0);
        // The row names the other side of the entry, Cash, with its memo.
        assertEquals("Cash", text(entry, R.id.txtShiwake));
        assertEquals("lunch", text(entry, R.id.txtMemo));
        back(main, daily);
        assertEquals(dateText(first), text(main, R.id.btnDate));
    }

    @Test
    public void dailyMemoBarCountsAndScreenReturnsDate() {
        ((AppCommon) RuntimeEnvironment.getApplication()).setUseDailyMemo(true);
        startMain();
        Calendar today = Calendar.getInstance();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        Calendar prev = (Calendar) first.clone();
        prev.add(Calendar.DATE, -1);
        // Memos are mode 3 entries with the same account on both sides and amount 0; prev is the
        // last day of the previous month.
        post(first, 3, "1001", "1001", 0, "rent due");
        post(today, 3, "1001", "1001", 0, "call bank");
        post(today, 1, "4001", "1001", 10, "not a memo");
        post(prev, 3, "1001", "1001", 0, "last period");
        click(main, R.id.btnDate);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lytDailyMemo).getVisibility());
        // Only memos of the current month count: the 1st and today, not the previous month's memo
        // nor the expense whose memo text is set.
        assertEquals("2" + main.getString(R.string.dailymemo_counter), text(main, R.id.txtMemoCount));

        click(main, R.id.lytDailyMemo);
        DailyMemoActivity memo = open(main, DailyMemoActivity.class);
        ListView list = memo.findViewById(R.id.lstShiwake);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("call bank", text(list.getAdapter().getView(1, null, list), R.id.txtShiwake));
        // Tapping a memo row returns its date, so main ends on the 1st.
        assertEquals("rent due", text(clickListRow(list, 0), R.id.txtShiwake));
        back(main, memo);
        assertEquals(dateText(first), text(main, R.id.btnDate));
    }

    @Test
    public void adjustSetsBalancesInNormalAndInitialMode() {
        startMain();
        Calendar today = Calendar.getInstance();
        post(today, 2, "3001", "1001", 5000, "pay");
        click(main, R.id.btnSettings);
        SettingActivity setting = open(main, SettingActivity.class);
        click(setting, R.id.btnAdjust);
        AdjustActivity adjust = open(setting, AdjustActivity.class);
        // Registering while no balance has been changed is refused with a toast.
        click(adjust, R.id.btnRegist);
        assertEquals(main.getString(R.string.msg_no_adjust), ShadowToast.getTextOfLatestToast());

        AmountActivity amount = openAmount(adjust, "1001");
        // The calculator opens on the account's current balance, 5000 from the income posted
        // above.
        assertEquals(app.GetCurrencyString(5000), text(amount, R.id.lblAmount));
        type(amount, "-2000="); // an operator first carries on from the passed-in amount
        assertEquals(app.GetCurrencyString(3000), text(amount, R.id.lblAmount));
        // Digits after '=' start a new number instead of appending to 3000.
        type(amount, "3000");
        enterAmount(adjust, amount);
        assertEquals(app.GetCurrencyString(3000), text(adjustRow(adjust, "1001"), R.id.txtAmount));
        click(adjust, R.id.btnRegist);
        assertEquals(main.getString(R.string.msg_regist_adjust), ShadowToast.getTextOfLatestToast());
        assertTrue(adjust.isFinishing());
        // Normal mode posts the 2000 drop from 5000 to 3000 to account 4999 in this month.
        assertEquals("3000", adjustOld("1001"));
        assertEquals(2000, app.GetMonthAmount(today, "4999"));

        click(setting, R.id.btnAdjust);
        adjust = open(setting, AdjustActivity.class);
        amount = openAmount(adjust, "2001");
        type(amount, "12x100=");
        enterAmount(adjust, amount);
        ((SwitchCompat) adjust.findViewById(R.id.swtAdjustInitial)).setChecked(true);
        click(adjust, R.id.btnRegist);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.msg_regist_adjust), ShadowToast.getTextOfLatestToast());
        assertEquals("1200", adjustOld("2001"));
        // In initial mode the 1200 reaches neither 3999 nor 4999 this month, while the stored old
        // balance still reads 1200.
        assertEquals(0, app.GetMonthAmount(today, "3999"));
        assertEquals(2000, app.GetMonthAmount(today, "4999"));
        click(main, R.id.btnDate);
        assertEquals(app.GetCurrencyString(3000), totalText("1001"));
        assertEquals(app.GetCurrencyString(1200), totalText("2001"));
    }

    // ---------- rules ----------

    /** Each mode stores L/R so the edit screen selects the accounts the user chose. */
    @Test
    public void lrMappingRoundTripsThroughEditScreenForEveryMode() {
        startMain();
        // Each case is mode, left code, right code: expense 1, income 2, transfer 3, bookkeeping
        // 4. Each goes on its own March day, so edit reads only that case's entry.
        String[][] cases = {{"1", "4001", "1001"}, {"1", "2001", "1002"}, {"1", "4001", "2001"},
                {"2", "3001", "1002"}, {"3", "1001", "1003"}, {"3", "2001", "1003"}, {"4", "2001", "1001"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            Calendar day = date(2024, 3, i + 1);
            post(day, Integer.parseInt(c[0]), c[1], c[2], 100, "");
            // Only mode 4 entries are edited with bookkeeping on, which shows them on
            // cmbItemB1/B2; the others use cmbItem1/2.
            app.setBookkeeping(c[0].equals("4"));
            RegistActivity reg = edit(day);
            boolean book = c[0].equals("4");
            assertEquals(Arrays.toString(c), c[1], selected(reg, book ? R.id.cmbItemB1 : R.id.cmbItem1));
            assertEquals(Arrays.toString(c), c[2], selected(reg, book ? R.id.cmbItemB2 : R.id.cmbItem2));
        }
        // bookkeeping shows every stored entry as debit (left) / credit (right)
        app.setBookkeeping(true);
        // Day 4 holds the income 3001 into 1002, shown as debit 1002 and credit 3001.
        RegistActivity reg = edit(date(2024, 3, 4));
        assertEquals("1002", selected(reg, R.id.cmbItemB1));
        assertEquals("3001", selected(reg, R.id.cmbItemB2));
        // Day 5 holds the transfer from 1001 to 1003, shown as debit 1003 and credit 1001.
        reg = edit(date(2024, 3, 5));
        assertEquals("1003", selected(reg, R.id.cmbItemB1));
        assertEquals("1001", selected(reg, R.id.cmbItemB2));
        // a memo entry reopens as a memo: no calculator
        app.setBookkeeping(false);
        post(date(2024, 3, 20), 3, "1001", "1001", 0, "memo");
        reg = edit(date(2024, 3, 20));
        assertEquals(View.INVISIBLE, reg.findViewById(R.id.lytInput).getVisibility());
        assertEquals("memo", text(reg, R.id.txtMemo));
    }

    /** Balance signs per kind; soft-deleted entries leave every read. */
    @Test
    public void balanceSignsPerKindAndDeletedEntriesLeaveEveryRead() {
        startMain();
        Calendar day = date(2024, 3, 10);
        // Setup: February income of 1000 into cash; on 10 March a 300 food expense on card 2001,
        // 200 moved from the card to cash, 150 moved from cash to 1002, then an income and a memo
        // that are deleted below.
        post(date(2024, 2, 5), 2, "3001", "1001", 1000, "");
        post(day, 1, "4001", "2001", 300, "");
        post(day, 3, "2001", "1001", 200, "");
        post(day, 3, "1001", "1002", 150, "");
        post(day, 2, "3002", "1002", 999, "gone");
        post(day, 3, "1001", "1001", 0, "gone memo");
        // DeleteShiwake takes the three keys, after which the lookup by those keys returns
        // nothing.
        for (HashMap<String, String> row : app.GetShiwake(day)) {
            if (row.get("txtMemo").startsWith("gone")) {
                app.DeleteShiwake(Integer.parseInt(row.get("txtKey1")), Integer.parseInt(row.get("txtKey2")),
                        Integer.parseInt(row.get("txtKey3")));
                assertEquals(0, app.GetShiwake(Integer.parseInt(row.get("txtKey1")),
                        Integer.parseInt(row.get("txtKey2")), Integer.parseInt(row.get("txtKey3"))).size());
            }
        }
        assertEquals(3, app.GetShiwake(day).size());
        assertEquals(1000, app.GetPrevMonthAmount(day, "1001"));
        // Cash this month is +200 − 150 = 50; the card owes 300 + 200 = 500.
        assertEquals(50, app.GetMonthAmount(day, "1001"));
        assertEquals(500, app.GetMonthAmount(day, "2001"));
        assertEquals(300, app.GetMonthAmount(day, "4001"));
        assertEquals(150, app.GetMonthAmount(day, "1002"));
        assertEquals(0, app.GetMonthAmount(day, "3002"));
        Map<String, String> old = new HashMap<>();
        for (HashMap<String, String> row : app.GetAdjust(day)) old.put(row.get("txtKamokuCd"), row.get("txtOldAmount"));
        // The old adjust balances include the carry-over: 1000 + 50 = 1050.
        assertEquals("1050", old.get("1001"));
        assertEquals("500", old.get("2001"));
        assertEquals("150", old.get("1002"));
        Map<String, String> total = new HashMap<>();
        for (HashMap<String, String> row : app.GetTotaling(day)) total.put(row.get("txtKamokuCd"), row.get("txtAmountInt"));
        assertEquals("1050", total.get("1001"));
        assertEquals("500", total.get("2001"));
        assertEquals("0", total.get("3002"));
        // The first totals row is this month's income minus expenses, 0 − 300; February's 1000 is
        // not part of it.
        assertEquals("-300", app.GetTotaling(day).get(0).get("txtAmountInt"));
        List<String> cash = new ArrayList<>();
        for (HashMap<String, String> row : app.GetDailyShiwake(day, "1001")) cash.add(row.get("txtAmount"));
        // Cash's daily list shows the incoming 200 as positive and the outgoing 150 as negative.
        assertEquals(Arrays.asList(app.GetCurrencyString(200), app.GetCurrencyString(-150)), cash);
        assertEquals(1, app.GetDailyShiwake(day, "1002").size());
        assertEquals(0, app.GetDailyMemo(day).size());
        // The deleted memo was the only memo, so every memo read comes back empty.
        assertEquals(0, app.GetCalendarMemoCount(day));
        assertEquals(0, app.GetCalendarMemo(date(2024, 3, 1).getTime(), date(2024, 3, 31).getTime()).size());
        List<HashMap<String, String>> cal = app.GetCalendarAmount(date(2024, 3, 1).getTime(), date(2024, 3, 31).getTime());
        // One calendar day has amounts: expenses 300 and an empty income string, since no income
        // remains.
        assertEquals(1, cal.size());
        assertEquals("300", cal.get(0).get("txtAmount1"));
        assertEquals("", cal.get(0).get("txtAmount2"));
    }

    /** Each posting direction of AdjustActivity, in both modes, lands the balance on the entered value. */
    @Test
    public void adjustEveryDirectionReachesTheEnteredBalance() {
        startMain();
        // Each step is account, target balance, initial mode. Normal steps move 3999 or 4999: cash
        // 0→500 adds 500 to 3999, cash 900→100 adds 800 to 4999, card 0→700 adds 700 to 4999, card
        // 700→300 adds 400 to 3999. The initial-mode steps add nothing there.
        Object[][] steps = {{"1001", 500, false}, {"1001", 200, true}, {"1001", 900, true}, {"1001", 100, false},
                {"2001", 700, false}, {"2001", 300, false}, {"2001", 1000, true}, {"2001", 600, true}};
        for (Object[] s : steps) {
            // A fresh AdjustActivity per step starts from the balance the previous step left.
            AdjustActivity adjust = Robolectric.buildActivity(AdjustActivity.class).setup().get();
            AmountActivity amount = openAmount(adjust, (String) s[0]);
            // C clears the opening balance, so the typed digits become the whole amount.
            type(amount, "C" + s[1]);
            enterAmount(adjust, amount);
            ((SwitchCompat) adjust.findViewById(R.id.swtAdjustInitial)).setChecked((Boolean) s[2]);
            click(adjust, R.id.btnRegist);
            if ((Boolean) s[2]) answer(AlertDialog.BUTTON_POSITIVE);
            assertEquals(Arrays.toString(s), String.valueOf(s[1]), adjustOld((String) s[0]));
        }
        Calendar today = Calendar.getInstance();
        assertEquals(500 + 400, app.GetMonthAmount(today, "3999"));
        assertEquals(800 + 700, app.GetMonthAmount(today, "4999"));
    }

    /** The register calculator: clamps at 0 and 999,999,999, ignores division by zero, restarts after "=". */
    @Test
    public void registerCalculatorClampsAndRestarts() {
        startMain();
        RegistActivity reg = openRegist();
        // 5 − 8 would be negative and clamps to 0, which register then rejects.
        type(reg, "5-8=");
        assertEquals(app.GetCurrencyString(0), text(reg, R.id.lblAmount));
        registToast(reg, R.string.msg_no_amount);
        // 99999 × 99999 overflows the limit and clamps at 999,999,999.
        type(reg, "99999x99999=");
        assertEquals(app.GetCurrencyString(999999999), text(reg, R.id.lblAmount));
        // Division by zero is ignored, leaving 12 on the display.
        type(reg, "C12/0=");
        assertEquals(app.GetCurrencyString(12), text(reg, R.id.lblAmount));
        // Integer division: 10 / 3 shows 3.
        type(reg, "C10/3=");
        assertEquals(app.GetCurrencyString(3), text(reg, R.id.lblAmount));
        // After '=', a digit starts a fresh number: 7 + 1 = 8, not 37 + 1.
        type(reg, "7+1=");
        assertEquals(app.GetCurrencyString(8), text(reg, R.id.lblAmount));
        registToast(reg, R.string.msg_regist_shiwake);
        // The stored amount string matches the currency form of 8.
        assertEquals(app.GetCurrencyString(8), app.GetShiwake(Calendar.getInstance()).get(0).get("txtAmount"));
    }

    // ---------- helpers ----------

    private void startMain() {
        // setup runs create, start and resume, so the views are laid out when tests press them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (AppCommon) main.getApplication();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted UI updates land before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // Takes the next intent started by from, checks its target class and builds that activity
        // with it; the intent stays in started for back.
        started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    private RegistActivity openRegist() {
        click(main, R.id.btnRegist);
        return open(main, RegistActivity.class);
    }

    /** Hands the child's result back to the screen that started it. */
    private void back(Activity parent, Activity child) {
        // Depends on started, so it must follow the open of this same child.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private RegistActivity edit(Calendar day) {
        // Edits the day's first entry in mode 2, passing its three keys as extras.
        HashMap<String, String> row = app.GetShiwake(day).get(0);
        Intent intent = new Intent(app, RegistActivity.class).putExtra("RegistMode", 2)
                .putExtra("Key1", Integer.parseInt(row.get("txtKey1")))
                .putExtra("Key2", Integer.parseInt(row.get("txtKey2")))
                .putExtra("Key3", Integer.parseInt(row.get("txtKey3")));
        return Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
    }

    /** Presses calculator keys: digits, + - x / =, C. */
    private static void type(Activity a, String keys) {
        // digits[d] is the button for digit d; ops and opIds line up by index.
        int[] digits = {R.id.btnNumber0, R.id.btnNumber1, R.id.btnNumber2, R.id.btnNumber3, R.id.btnNumber4,
                R.id.btnNumber5, R.id.btnNumber6, R.id.btnNumber7, R.id.btnNumber8, R.id.btnNumber9};
        String ops = "+-x/=C";
        int[] opIds = {R.id.btnAdd, R.id.btnSubtract, R.id.btnMultiply, R.id.btnDivide, R.id.btnResult, R.id.btnClear};
        for (char ch : keys.toCharArray()) {
            // A character outside the digits and '+-x/=C' gives indexOf −1 and so an array index
            // exception.
            int id = Character.isDigit(ch) ? digits[ch - '0'] : opIds[ops.indexOf(ch)];
            a.findViewById(id).performClick();
        }
    }

    private static void registToast(RegistActivity reg, int msg) {
        click(reg, R.id.btnRegist);
        assertEquals(reg.getString(msg), ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    private static void select(Activity a, int spinnerId, String cd) {
        Spinner s = a.findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            // Spinner items are pairs of Kamoku and label; the first item whose code matches is
            // selected, and the test fails if none does.
            if (((Pair<Kamoku, String>) s.getItemAtPosition(i)).first.KAMOKU_CD.equals(cd)) {
                s.setSelection(i);
                return;
            }
        }
        fail("no account " + cd);
    }

    @SuppressWarnings("unchecked")
    private static String selected(Activity a, int spinnerId) {
        return ((Pair<Kamoku, String>) ((Spinner) a.findViewById(spinnerId)).getSelectedItem()).first.KAMOKU_CD;
    }

    private Kamoku kamoku(String cd) {
        // Looks up the account by code in the app's account list; an unknown code fails the test.
        for (Kamoku k : app.GetKamokuList()) if (k.KAMOKU_CD.equals(cd)) return k;
        throw new AssertionError("no account " + cd);
    }

    /** The same call RegistActivity makes on register. */
    private void post(Calendar day, int mode, String left, String right, int amount, String memo) {
        app.InsertShiwake(app.GetDateString(day), mode, kamoku(left), kamoku(right), amount, memo);
    }

    private static Calendar date(int y, int m, int d) {
        // Month is 1-based here; set leaves the time of day taken from now.
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d);
        return c;
    }

    private String dateText(Calendar c) {
        // The same two-line text main shows on its date button: year, then day and weekday.
        return app.GetYearYYYY(c) + "\n" + app.GetDayWeekString(c);
    }

    private static void answer(int button) {
        // Clicks a button of the newest AlertDialog, then idles so the work its handler posts
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** The main list's row at position i, scrolled into view. */
    private ShiwakeViewHolder row(int i) {
        RecyclerView rv = main.findViewById(R.id.lstShiwake);
        // Scrolls first so the holder exists; findViewHolderForAdapterPosition returns null for a
        // row not laid out.
        rv.scrollToPosition(i);
        idle();
        return (ShiwakeViewHolder) rv.findViewHolderForAdapterPosition(i);
    }

    private List<String> rowTexts() {
        List<String> list = new ArrayList<>();
        RecyclerView rv = main.findViewById(R.id.lstShiwake);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            ShiwakeViewHolder h = row(i);
            list.add(h.txtShiwake.getText() + "|" + h.txtAmount.getText() + "|" + h.txtMemo.getText());
        }
        return list;
    }

    private ItemTouchHelper.Callback swipeCallback() {
        RecyclerView rv = main.findViewById(R.id.lstShiwake);
        try {
            for (int i = 0; i < rv.getItemDecorationCount(); i++) {
                if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                    // The ItemTouchHelper is found among the list's item decorations, and its
                    // callback is read from the private field mCallback by reflection.
                    Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                    f.setAccessible(true);
                    return (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no ItemTouchHelper on lstShiwake");
    }

    private TotalingListView totals() {
        return main.findViewById(R.id.lstTotaling);
    }

    @SuppressWarnings("unchecked")
    private int totalIndex(String cd, String kbn) {
        Adapter a = totals().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Adapter items are maps; a group header matches an empty code. Returns −1 when no row
            // matches.
            Map<String, String> m = (Map<String, String>) a.getItem(i);
            if (cd.equals(m.get("txtKamokuCd")) && kbn.equals(m.get("txtKamokuKbn"))) return i;
        }
        return -1;
    }

    private View totalView(int i) {
        return totals().getAdapter().getView(i, null, totals());
    }

    private String totalText(String cd) {
        // Uses the code's first digit as its group, so '2001' looks in group '2'.
        return text(totalView(totalIndex(cd, cd.substring(0, 1))), R.id.txtAmount);
    }

    private void clickTotal(int i) {
        // Passes i as both the position and the id.
        totals().performItemClick(totalView(i), i, i);
        idle();
    }

    private static View clickListRow(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        list.performItemClick(v, i, i);
        return v;
    }

    /** The day's cell in main's calendar grid (six rows of seven from the Sunday before the 1st). */
    private View cell(Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DATE, 1);
        // Sunday-first grid: index = (weekday of the 1st − 1) + (day − 1). For 10 February 2024
        // the 1st is a Thursday (5), so 4 + 9 = 13: week 2, cell 6.
        int index = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DATE) - 1;
        int[] weeks = {R.id.lytWeek1, R.id.lytWeek2, R.id.lytWeek3, R.id.lytWeek4, R.id.lytWeek5, R.id.lytWeek6};
        return ((ViewGroup) main.findViewById(weeks[index / 7])).getChildAt(index % 7);
    }

    @SuppressWarnings("unchecked")
    private View adjustRow(AdjustActivity adjust, String cd) {
        ListView list = adjust.findViewById(R.id.lstAdjust);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adjust rows are maps keyed by txtKamokuCd; the view is built fresh so it can be
            // tapped.
            if (cd.equals(((Map<String, String>) list.getAdapter().getItem(i)).get("txtKamokuCd"))) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no adjust row " + cd);
    }

    /** Taps the row's amount, which opens the AmountActivity calculator. */
    private AmountActivity openAmount(AdjustActivity adjust, String cd) {
        adjustRow(adjust, cd).findViewById(R.id.txtAmount).performClick();
        return open(adjust, AmountActivity.class);
    }

    private void enterAmount(AdjustActivity adjust, AmountActivity amount) {
        // Registers the calculator value and hands it back to the adjust row.
        click(amount, R.id.btnRegist);
        back(adjust, amount);
    }

    private String adjustOld(String cd) {
        // Reads today's stored old balance; returns null when the account has no adjust row.
        for (HashMap<String, String> row : app.GetAdjust(Calendar.getInstance())) {
            if (row.get("txtKamokuCd").equals(cd)) return row.get("txtOldAmount");
        }
        return null;
    }
}
