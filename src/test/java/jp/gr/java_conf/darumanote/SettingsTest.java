/*
 * Robolectric tests that drive the settings menu and the screens it opens through real clicks,
 * then check what the shared AppCommon application object holds afterwards. Each test builds
 * MainActivity and follows each click by reading the started intent and building the target
 * activity from that same intent, so every screen runs with the extras the app itself sent.
 * Dialogs and toasts are read back through ShadowAlertDialog and ShadowToast. idle() advances the
 * main looper so that posted work and list layout finish before a view is inspected. Accounts,
 * budgets, currency and switches live in AppCommon for the whole test, which is how a change made
 * on one screen is checked on another.
 */
package jp.gr.java_conf.darumanote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Settings menu, accounts, budgets, various settings and erase. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs the main looper forward 100 ms so that queued work, such as adapter updates and
     * RecyclerView layout passes, completes; the view lookups in these tests depend on it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The next screen the activity started, checked and opened. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each call returns the following one; if
        // the click started nothing, the next line throws on the null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the captured intent carries its extras over; setup() takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.btnSettings).performClick();
        return follow(main, SettingActivity.class);
    }

    /**
     * Two hops: main's settings button, then the given button on SettingActivity, with the started
     * class asserted at each hop.
     */
    private static <T extends Activity> T openFromSettings(MainActivity main, int button, Class<T> cls) {
        SettingActivity settings = openSettings(main);
        settings.findViewById(button).performClick();
        return follow(settings, cls);
    }

    private static void clickDialog(int which) {
        // Clicks a button, such as DialogInterface.BUTTON_POSITIVE, on the most recently shown
        // dialog, then idles so the click handler's effects are in place before any assert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private static KamokuViewHolder row(RecyclerView rv, int position) {
        // Idling first matters: findViewHolderForAdapterPosition returns null for a position that
        // is not laid out yet, and callers would then get null back.
        idle();
        return (KamokuViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    private static List<Kamoku> accounts(AppCommon app, String kbn) {
        List<Kamoku> list = new ArrayList<>();
        // Keeps the list's order and also includes abolished accounts, which the asserts on
        // DELETE_FLG rely on. Tests pass "3" for income, "4" for expense and "1" for the account
        // paired with expense.
        for (Kamoku k : app.GetAllKamokuList()) if (k.KAMOKU_KBN.equals(kbn)) list.add(k);
        return list;
    }

    private static List<String> codes(List<Kamoku> list) {
        List<String> codes = new ArrayList<>();
        for (Kamoku k : list) codes.add(k.KAMOKU_CD);
        return codes;
    }

    private static String ja(AppCommon app, int id) {
        // The copied configuration leaves the app's own locale alone; only the derived context
        // reads Japanese resources, so expected texts do not depend on the locale the test runs
        // in.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(Locale.JAPAN);
        return app.createConfigurationContext(config).getString(id);
    }

    /** Main paused under a sub-screen and then resumed, as happens when the user comes back. */
    private static Intent resumeAndRestart(ActivityController<MainActivity> main) {
        // The full stop-and-restart cycle lets MainActivity react to settings changed while it was
        // hidden: it is expected to finish itself and start a fresh MainActivity, whose intent is
        // returned.
        main.pause().stop().restart().start().resume();
        assertTrue(main.get().isFinishing());
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void settingsMenuOpensEachScreenAndHandsLinksToTheSystem() {
        MainActivity main = startMain();
        SettingActivity settings = openSettings(main);
        // The two arrays are parallel: button i must start screens[i].
        int[] buttons = {R.id.btnAdjust, R.id.btnKamoku, R.id.btnYosan, R.id.btnStaDate, R.id.btnVarious,
                R.id.btnExportImport};
        Class<?>[] screens = {AdjustActivity.class, KamokuActivity.class, YosanActivity.class,
                ClosingDayActivity.class, VariousActivity.class, BackupActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            // asSubclass is needed because a Class<?> element cannot bind follow's type parameter.
            follow(settings, screens[i].asSubclass(Activity.class));
        }

        settings.findViewById(R.id.btnHelp).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        settings.findViewById(R.id.btnPolicy).performClick();
        Intent policy = shadowOf(settings).getNextStartedActivity();
        for (Intent link : new Intent[]{help, policy}) {
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https", link.getData().getScheme());
        }
        // Both links are https views, but they must lead to different pages.
        assertNotEquals(help.getData(), policy.getData());

        settings.findViewById(R.id.btnReview).performClick();
        Intent review = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), review.getDataString());
        // Once the store link has been opened, addRegisterCount is expected to answer -1.
        assertEquals(-1, ((AppCommon) settings.getApplication()).addRegisterCount());

        settings.findViewById(R.id.btnContactUs).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Exactly one recipient is required; its address is not checked.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertEquals(settings.getString(R.string.msg_contact_mail_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void accountsAreRenamedAbolishedReorderedAndInitialized() throws Exception {
        MainActivity main = startMain();
        AppCommon app = (AppCommon) main.getApplication();
        KamokuActivity screen = openFromSettings(main, R.id.btnKamoku, KamokuActivity.class);
        RecyclerView rv = screen.findViewById(R.id.lstKamoku);

        // income tab: the adjustment account 3999 is refused
        screen.findViewById(R.id.btnShueki).performClick();
        // On the income tab, row 3 holds 3999. Trying to abolish it shows a refusal toast, and its
        // flag text stays "0".
        KamokuViewHolder adjust = row(rv, 3);
        assertEquals("3999", adjust.txtKamokuCd.getText().toString());
        adjust.btnDeleteFlg.performClick();
        assertEquals(screen.getString(R.string.msg_cannot_adjustcd), ShadowToast.getTextOfLatestToast());
        assertEquals("0", adjust.txtDeleteFlg.getText().toString());

        // expense tab: rename 4001, abolish 4002, abolish and re-enable 4003, drag 4005 to the top
        screen.findViewById(R.id.btnHiyo).performClick();
        // Tapping a name opens a dialog whose view is an EditText; positive saves the typed name
        // for 4001.
        row(rv, 0).txtKamokuName.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Groceries");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Row 1 (4002) is tapped once and stays abolished; row 2 (4003) is tapped twice and is
        // back in use, as the button labels below show.
        row(rv, 1).btnDeleteFlg.performClick();
        row(rv, 2).btnDeleteFlg.performClick();
        row(rv, 2).btnDeleteFlg.performClick();
        assertEquals(screen.getString(R.string.account_nouse), row(rv, 1).btnDeleteFlg.getText().toString());
        assertEquals(screen.getString(R.string.account_use), row(rv, 2).btnDeleteFlg.getText().toString());
        // ItemTouchHelper keeps its callback in the private field mCallback. Reflection reaches it
        // so that onMove can be called directly instead of simulating a touch drag.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(screen.getItemTouchHelper());
        KamokuViewHolder moved = row(rv, 4), shifted = row(rv, 3); // 4005, and 4004 that the drag moves down
        // Moving position 4 to 0 shifts rows 0 to 3 down by one; onMove has to return true for the
        // move to be accepted.
        assertTrue(drag.onMove(rv, moved, row(rv, 0)));
        // tapped before the list is laid out again, the rows still act on their own accounts
        shifted.btnDeleteFlg.performClick();
        // The stale holder of 4005 is renamed, while shifted (4004) was abolished by the tap
        // above; the stored list shows both edits landed on the right codes.
        moved.txtKamokuName.performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Rent");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        rv.scrollToPosition(0);
        assertEquals("4005", row(rv, 0).txtKamokuCd.getText().toString());
        // The stored order and flags below are read only after back is pressed and the screen is
        // finishing.
        screen.findViewById(R.id.btnBack).performClick();
        assertTrue(screen.isFinishing());

        List<Kamoku> expense = accounts(app, "4");
        // 4005 moves to the front and the rest keep their old relative order, with 4999 still
        // last.
        assertEquals(List.of("4005", "4001", "4002", "4003", "4004", "4006", "4007", "4008", "4009", "4999"),
                codes(expense));
        assertEquals("Rent", expense.get(0).KAMOKU_NAME);
        assertEquals("Groceries", expense.get(1).KAMOKU_NAME);
        // Index 2 is 4002 (abolished), index 3 is 4003 (re-enabled) and index 4 is 4004, abolished
        // through the stale row.
        assertEquals(1, expense.get(2).DELETE_FLG);
        assertEquals(0, expense.get(3).DELETE_FLG);
        assertEquals(1, expense.get(4).DELETE_FLG);

        // the register screen's expense spinner follows
        main.findViewById(R.id.btnRegist).performClick();
        RegistActivity regist = follow(main, RegistActivity.class);
        Spinner item1 = regist.findViewById(R.id.cmbItem1);
        List<String> names = new ArrayList<>();
        // Spinner items are Pairs holding the code first and the display name second.
        for (int i = 0; i < item1.getAdapter().getCount(); i++) {
            names.add(((Pair<?, ?>) item1.getAdapter().getItem(i)).second.toString());
        }
        // 4003 keeps its default resource name because only 4001 and 4005 were renamed; abolished
        // 4002 must not be offered.
        assertEquals(List.of("Rent", "Groceries", main.getString(R.string.kamoku_4003)),
                names.subList(0, 3));
        assertFalse(names.contains(main.getString(R.string.kamoku_4002)));

        // initialize, confirmed, restores the default accounts
        screen = openFromSettings(main, R.id.btnKamoku, KamokuActivity.class);
        // Initialize asks for confirmation. After positive, a toast appears, the screen closes,
        // and 4001 is first again with its default name, while 4002 at index 1 is back in use.
        screen.findViewById(R.id.btnInit).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.msg_init_kamoku), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        expense = accounts(app, "4");
        assertEquals("4001", expense.get(0).KAMOKU_CD);
        assertEquals(main.getString(R.string.kamoku_4001), expense.get(0).KAMOKU_NAME);
        assertEquals(0, expense.get(1).DELETE_FLG);
    }

    /** Taps the first budget row, keys the amount in AmountActivity and hands it back. */
    private static void keyBudget(YosanActivity screen, int... digits) {
        // Only the first visible row is tapped. In the test below that is 4001 on the expense tab
        // and 3001 after switching to income.
        ListView list = screen.findViewById(R.id.lstYosan);
        idle();
        list.getChildAt(0).findViewById(R.id.txtAmount).performClick();
        // The amount row starts AmountActivity for a result; its request intent is reused to build
        // that screen.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        AmountActivity amount = Robolectric.buildActivity(AmountActivity.class, request.intent).setup().get();
        int[] keys = {R.id.btnNumber0, R.id.btnNumber1, R.id.btnNumber2, R.id.btnNumber3, R.id.btnNumber4,
                R.id.btnNumber5, R.id.btnNumber6, R.id.btnNumber7, R.id.btnNumber8, R.id.btnNumber9};
        // Digits index into keys, so (5, 0, 0, 0, 0) keys 50000.
        for (int d : digits) amount.findViewById(keys[d]).performClick();
        amount.findViewById(R.id.btnRegist).performClick();
        assertTrue(amount.isFinishing());
        // Delivers AmountActivity's result code and intent back to YosanActivity, as the system
        // would when it finishes.
        shadowOf(screen).receiveResult(request.intent, shadowOf(amount).getResultCode(),
                shadowOf(amount).getResultIntent());
        idle();
    }

    @Test
    public void budgetsAreKeyedStoredAndTotalled() {
        MainActivity main = startMain();
        AppCommon app = (AppCommon) main.getApplication();
        YosanActivity screen = openFromSettings(main, R.id.btnYosan, YosanActivity.class);
        TextView income = screen.findViewById(R.id.lblAmount1);
        TextView expense = screen.findViewById(R.id.lblAmount2);
        TextView diff = screen.findViewById(R.id.lblAmount3);

        keyBudget(screen, 5, 0, 0, 0, 0);
        ListView list = screen.findViewById(R.id.lstYosan);
        assertEquals(app.GetCurrencyString(50000),
                ((TextView) list.getChildAt(0).findViewById(R.id.txtAmount)).getText().toString());
        assertEquals(app.GetCurrencyString(50000), expense.getText().toString());
        // With no income budget yet, the income and difference labels stay blank rather than
        // showing zero.
        assertEquals("", income.getText().toString());
        assertEquals("", diff.getText().toString());

        screen.findViewById(R.id.btnShueki).performClick();
        keyBudget(screen, 3, 0, 0, 0, 0, 0);
        assertEquals(app.GetCurrencyString(300000), income.getText().toString());
        // Difference is income minus expense: 300000 - 50000 = 250000, shown with a leading plus.
        assertEquals("+" + app.GetCurrencyString(250000), diff.getText().toString());

        screen.findViewById(R.id.btnBack).performClick();
        assertEquals(50000, app.GetYosanAmount("4001"));
        assertEquals(300000, app.GetYosanAmount("3001"));
        // The expense total is 50000 because 4001 is the only expense account with a budget.
        assertEquals(50000, app.GetYosanTotal("4"));

        // revenue mode outlives the screen being recreated while the amount screen is open
        ActivityController<YosanActivity> again = Robolectric.buildActivity(YosanActivity.class).setup();
        again.get().findViewById(R.id.btnShueki).performClick();
        idle();
        ((ListView) again.get().findViewById(R.id.lstYosan)).getChildAt(0).findViewById(R.id.txtAmount).performClick();
        int requestCode = shadowOf(again.get()).getNextStartedActivityForResult().requestCode;
        // The screen is recreated between the request and its result. The result for position 0
        // must still go to 3001, not 4001, so the income tab choice has to survive recreation.
        again.recreate();
        shadowOf(again.get()).callOnActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra("Position", 0).putExtra("Amount", 7000));
        assertEquals(7000, app.GetYosanAmount("3001"));
        assertEquals(50000, app.GetYosanAmount("4001"));
    }

    @Test
    public void languageCurrencyAndThemeChangesReachMain() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        AppCommon app = (AppCommon) main.getApplication();
        TypedValue before = new TypedValue();
        // Captures the colour the current theme gives bg_totaling_top, to compare after the theme
        // switch.
        main.getTheme().resolveAttribute(R.attr.bg_totaling_top, before, true);
        VariousActivity various = openFromSettings(main, R.id.btnVarious, VariousActivity.class);

        Spinner currency = various.findViewById(R.id.cmbCurrencyCd);
        currency.setSelection(indexOf(currency, "EUR"));
        idle();
        assertEquals("EUR", app.getCurrency().getCurrencyCode());
        assertTrue(app.GetCurrencyString(1000).contains("€"));

        // Toggling the theme finishes VariousActivity and starts it again; follow opens the new
        // copy so the test can continue on it.
        various.<View>findViewById(R.id.swtChangeTheme).performClick();
        assertTrue(app.getThemeSwitch());
        assertTrue(various.isFinishing());
        various = follow(various, VariousActivity.class);

        Spinner language = various.findViewById(R.id.cmbLanguageCd);
        // A language change restarts the screen the same way, and the new copy shows its switch
        // label in Japanese.
        language.setSelection(indexOf(language, "ja-JP"));
        idle();
        assertEquals("ja-JP", app.getLanguageCd());
        assertTrue(various.isFinishing());
        various = follow(various, VariousActivity.class);
        assertEquals(ja(app, R.string.sw_theme),
                ((TextView) various.findViewById(R.id.swtChangeTheme)).getText().toString());

        // The restarted MainActivity shows Japanese labels and resolves bg_totaling_top to the
        // theme2 colour instead of the earlier value.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, resumeAndRestart(mainController))
                .setup().get();
        assertEquals(ja(app, R.string.settings),
                ((TextView) restarted.findViewById(R.id.btnSettings)).getText().toString());
        TypedValue after = new TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.bg_totaling_top, after, true);
        assertNotEquals(before.data, after.data);
        assertEquals(restarted.getColor(R.color.theme2_totaling_top_bg), after.data);
    }

    /**
     * Finds a spinner entry by the code held in each Pair's first element; an unknown code fails
     * the test with that code as its message.
     */
    private static int indexOf(Spinner spinner, String code) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((Pair<?, ?>) spinner.getAdapter().getItem(i)).first.equals(code)) return i;
        }
        throw new AssertionError(code);
    }

    @Test
    public void variousSwitchesAreStoredAndTakeEffect() {
        MainActivity main = startMain();
        AppCommon app = (AppCommon) main.getApplication();
        VariousActivity various = openFromSettings(main, R.id.btnVarious, VariousActivity.class);
        int[] switches = {R.id.swtBookkeeping, R.id.swtHideBalance, R.id.swtShareParent, R.id.swtChangeHSummary,
                R.id.swtDispCalendar, R.id.swtUseDailyMemo};
        // Each switch is clicked once from its default. Afterwards five getters read true and
        // isDispCalendar reads false, so one click turns calendar display off.
        for (int id : switches) various.findViewById(id).performClick();
        assertTrue(app.isBookkeeping() && app.isHideBalance() && app.isShareParent() && app.isHSummary()
                && app.isUseDailyMemo());
        assertFalse(app.isDispCalendar());

        // A new MainActivity reads the stored switches, so its layout reflects them.
        main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.lytCalendarPanel).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lytDailyMemo).getVisibility());
        ListView totals = main.findViewById(R.id.lstTotaling);
        Set<Object> kbns = new HashSet<>();
        for (int i = 0; i < totals.getAdapter().getCount(); i++) {
            // Totaling rows are HashMaps keyed by view names, with txtKamokuKbn holding each row's
            // account kind.
            kbns.add(((HashMap<?, ?>) totals.getAdapter().getItem(i)).get("txtKamokuKbn"));
        }
        assertTrue(kbns.contains("4") && !kbns.contains("1") && !kbns.contains("2"));
        // The width is fixed at 480, and AT_MOST 100000 leaves the list's own height cap in force.
        // The expected height is display height * 7 / 11, multiplied first, so 1100 px gives 700.
        totals.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        assertEquals(app.getDisplayHeight(main) * 7 / 11, totals.getMeasuredHeight());
        // With both Bluetooth permissions granted, the share button is expected to start
        // BtServerActivity directly.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        main.findViewById(R.id.btnShare).performClick();
        assertEquals(BtServerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnRegist).performClick();
        RegistActivity regist = follow(main, RegistActivity.class);
        // The register screen opens in input mode 2, with the mode 1 layout invisible.
        assertEquals(View.VISIBLE, regist.findViewById(R.id.lytInputMode2).getVisibility());
        assertEquals(View.INVISIBLE, regist.findViewById(R.id.lytInputMode1).getVisibility());
    }

    @Test
    public void eraseAfterTwoConfirmationsLeavesNoEntries() {
        MainActivity main = startMain();
        AppCommon app = (AppCommon) main.getApplication();
        Calendar today = Calendar.getInstance();
        List<Kamoku> list = app.GetKamokuList();
        Kamoku expense = null;
        Kamoku cash = null;
        for (Kamoku k : list) {
            // Picks the first expense account and the first kind "1" account as the two sides of
            // one entry.
            if (expense == null && k.KAMOKU_KBN.equals("4")) expense = k;
            if (cash == null && k.KAMOKU_KBN.equals("1")) cash = k;
        }
        // One entry of 1200 dated today, so GetShiwake(today) has exactly one row before erasing.
        app.InsertShiwake(app.GetDateString(today), 1, expense, cash, 1200, "lunch");
        assertEquals(1, app.GetShiwake(today).size());

        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.btnErase).performClick();
        // The first confirmation only leads to a second dialog; erasing happens after the second
        // positive click.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.msg_confirm_erase_shiwake2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.msg_erase_shiwake), ShadowToast.getTextOfLatestToast());
        assertTrue(app.GetShiwake(today).isEmpty());
    }

    @Test
    public void updateKamokuOrdersByPositionPerKbnAndKeepsDefaultNamesLocalized() {
        AppCommon app = (AppCommon) startMain().getApplication();
        List<String> expenseOrder = codes(accounts(app, "4"));
        List<KamokuRow> rows = new ArrayList<>();
        for (Kamoku k : accounts(app, "3")) {
            KamokuRow row = new KamokuRow();
            row.setTxtKamokuCd(k.KAMOKU_CD);
            // Only 3001 gets a new name; the other rows keep theirs so they stay default accounts.
            row.setTxtKamokuName(k.KAMOKU_CD.equals("3001") ? "Wages" : k.KAMOKU_NAME);
            row.setTxtDeleteFlg("0");
            row.setTxtSortOrder(String.valueOf(k.SORT_ORDER));
            rows.add(row);
        }
        // The rows keep their old SORT_ORDER text, yet the result follows list position: reversed
        // input gives 3999, 3003, 3002, 3001.
        Collections.reverse(rows);
        app.UpdateKamoku(rows);
        // An empty list updates nothing, so the expense order captured above must be unchanged.
        app.UpdateKamoku(new ArrayList<>());
        // After switching to Japanese and refreshing, renamed 3001 keeps "Wages" with DEFAULT_FLG
        // 0. Untouched 3002 keeps DEFAULT_FLG 1 and shows its Japanese default name.
        app.setLanguage("ja-JP");
        app.RefreshKamokuList();

        List<Kamoku> income = accounts(app, "3");
        assertEquals(List.of("3999", "3003", "3002", "3001"), codes(income));
        assertEquals(expenseOrder, codes(accounts(app, "4")));
        assertEquals("Wages", income.get(3).KAMOKU_NAME);
        assertEquals(0, income.get(3).DEFAULT_FLG);
        assertEquals(ja(app, R.string.kamoku_3002), income.get(2).KAMOKU_NAME);
        assertEquals(1, income.get(2).DEFAULT_FLG);
        assertEquals(ja(app, R.string.kamoku_4001), accounts(app, "4").get(0).KAMOKU_NAME);
    }

    @Test
    public void signedCurrencyAndCalendarParsingHandleEdges() {
        AppCommon app = (AppCommon) startMain().getApplication();
        // Positive amounts get a leading plus; negatives keep the minus without a plus, and zero
        // gets no sign added.
        assertEquals("+" + app.GetCurrencyString(50000), app.GetSignedCurrencyString(50000));
        assertTrue(app.GetSignedCurrencyString(-50000).startsWith("-"));
        assertFalse(app.GetSignedCurrencyString(-50000).contains("+"));
        assertFalse(app.GetSignedCurrencyString(0).contains("+"));

        // Null input, a string not in the given pattern, and 29 February of a non-leap year all
        // give null; the leap-year date parses to 29 February 2024.
        assertNull(app.GetCalendar(null, "yyyyMMdd"));
        assertNull(app.GetCalendar("2024-02-01", "yyyyMMdd"));
        assertNull(app.GetCalendar("20230229", "yyyyMMdd"));
        Calendar leap = app.GetCalendar("20240229", "yyyyMMdd");
        assertEquals(2024, leap.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, leap.get(Calendar.MONTH));
        assertEquals(29, leap.get(Calendar.DATE));
    }
}
