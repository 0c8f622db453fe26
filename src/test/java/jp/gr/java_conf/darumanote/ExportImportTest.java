/*
 * Walks the export and import screens the way a user reaches them, from the main screen through
 * settings to BackupActivity, and checks the files they write, read and share. Pickers are
 * answered by handing a file or content URI back as the activity result. The main looper is idled
 * after each step so posted work finishes before assertions. Entries are seeded straight into the
 * AppCommon application and read back by day through GetShiwake. The last two tests call
 * GetExportRecord and ImportRecord directly to pin the filtering, one-line-per-entry and
 * all-or-nothing rules the screens rest on.
 */
package jp.gr.java_conf.darumanote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Export, import and old-format export (settings -> BackupActivity), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    /**
     * Files made here are deleted after each test, so every test gets empty files of its own.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private AppCommon app;

    /**
     * A new MainActivity per test; its application, cast to AppCommon, is where entries are
     * inserted and read.
     */
    @Before
    public void startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (AppCommon) main.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Kamoku kamoku(String cd) {
        // Finds the account with this code in the app's list; a missing code fails the test with
        // the code as its message.
        for (Kamoku k : app.GetKamokuList()) if (k.KAMOKU_CD.equals(cd)) return k;
        throw new AssertionError(cd);
    }

    /** Settings button on main, then the export/import button on the settings screen. */
    private BackupActivity openBackup() {
        main.findViewById(R.id.btnSettings).performClick();
        // Robolectric only records started intents, so each next screen is built from the intent
        // the click produced.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.btnExportImport).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        // Checks the button really targets BackupActivity before building it from that same
        // intent.
        assertEquals(BackupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BackupActivity.class, intent).setup().get();
    }

    /** Answers the picker the activity has just started with the given file. */
    private static Intent answerPicker(Activity activity, String action, File file) {
        return answerPicker(activity, action, Uri.fromFile(file));
    }

    private static Intent answerPicker(Activity activity, String action, Uri uri) {
        // Takes the request the last for-result start left, checks its action and returns
        // RESULT_OK with the URI as data. It then idles so the activity has handled the result
        // before the caller looks.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return request;
    }

    /** Import button, the picker answered with the file, and the confirmation accepted. */
    private void importFile(BackupActivity backup, File file) {
        backup.findViewById(R.id.btnImport).performClick();
        answerPicker(backup, Intent.ACTION_OPEN_DOCUMENT, file);
        // The picker answer leads to a confirmation dialog, and only its positive button starts
        // the import.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(backup.getString(R.string.msg_confirm_import_shiwake), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private File file(String... lines) throws Exception {
        File f = tmp.newFile();
        // Lines are joined with LF and end with one, written as UTF-8, matching what lines() reads
        // back.
        Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static List<String> lines(File f) throws Exception {
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }

    private static void pickDate(Activity activity, int buttonId, int y, int m, int d) {
        activity.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2024, 1, 31 becomes updateDate(2024, 0, 31).
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> memosOn(int y, int m, int d) {
        List<String> memos = new ArrayList<>();
        // GregorianCalendar months are zero-based too; collects the txtMemo value of each entry
        // stored on that day, in the order GetShiwake returns them.
        for (HashMap<String, String> row : app.GetShiwake(new GregorianCalendar(y, m - 1, d))) memos.add(row.get("txtMemo"));
        return memos;
    }

    private static String line(String date, String kbn, String l, String lName, String r, String rName, String amount, String memo) {
        // Field order of one import/export line: date, kind, left code and name, right code and
        // name, amount, memo, separated by tabs.
        return String.join("\t", date, kbn, l, lName, r, rName, amount, memo);
    }

    // ---------------------------------------------------------- user flows

    @Test
    public void exportWritesMatchingLinesSharesFileAndImportsAgain() throws Exception {
        // Every memo meant to be exported starts with x; each other entry is set up to fail
        // exactly one filter.
        app.InsertShiwake("20240105", 1, kamoku("4001"), kamoku("1001"), 1000, "x lunch");
        app.InsertShiwake("20240110", 2, kamoku("3001"), kamoku("1002"), 250000, "x pay");
        app.InsertShiwake("20240112", 1, kamoku("4001"), kamoku("1001"), 200, "dinner");      // memo
        app.InsertShiwake("20240115", 3, kamoku("1001"), kamoku("1002"), 500, "x atm");       // transfer off
        app.InsertShiwake("20240120", 1, kamoku("4001"), kamoku("1003"), 300, "x e-money");   // account off
        app.InsertShiwake("20231231", 1, kamoku("4001"), kamoku("1001"), 700, "x before");    // before from
        app.InsertShiwake("20240201", 1, kamoku("4001"), kamoku("1001"), 800, "x after");     // after to

        BackupActivity backup = openBackup();
        backup.findViewById(R.id.btnExport).performClick();
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class,
                shadowOf(backup).getNextStartedActivity()).setup().get();
        // Clicking the all-period switch makes the date range apply, so the two dates picked next
        // bound the export to January 2024.
        export.findViewById(R.id.swtIsAll).performClick();
        pickDate(export, R.id.btnDate1, 2024, 1, 1);
        pickDate(export, R.id.btnDate2, 2024, 1, 31);
        // Clicking the transfer switch leaves out the kind-3 entry of January 15.
        export.findViewById(R.id.swtTrn).performClick();
        RecyclerView lst = export.findViewById(R.id.lstKamoku);
        TextView noExport = null;
        // Finds the list row for account 1003 by its code text; its button marks that account as
        // not exported, which drops the e-money entry.
        for (int i = 0; i < lst.getChildCount(); i++) {
            TextView cd = lst.getChildAt(i).findViewById(R.id.txtKamokuCd);
            if (cd.getText().toString().equals("1003")) noExport = lst.getChildAt(i).findViewById(R.id.btnDeleteFlg);
        }
        noExport.performClick();
        assertEquals(export.getString(R.string.account_noexp), noExport.getText().toString());
        ((EditText) export.findViewById(R.id.txtMemo)).setText("x");

        File out = tmp.newFile();
        export.findViewById(R.id.btnExport).performClick();
        answerPicker(export, Intent.ACTION_CREATE_DOCUMENT, out);

        // Only the two entries passing every filter remain; the kind-2 entry, inserted with 3001
        // then 1002, is written with 1002 on the left, and amounts are plain digits.
        assertEquals(Arrays.asList(
                line("20240105", "1", "4001", "Food", "1001", "Cash", "1000", "x lunch"),
                line("20240110", "2", "1002", "Bank account", "3001", "Salary", "250000", "x pay")), lines(out));
        // After writing, the activity shares the same file URI the save picker returned.
        Intent send = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(out), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // round trip: the exported file imports again into an emptied book
        app.EraseShiwake();
        importFile(backup, out);
        assertEquals(backup.getString(R.string.msg_import_shiwake), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("x lunch"), memosOn(2024, 1, 5));
        HashMap<String, String> pay = app.GetShiwake(new GregorianCalendar(2024, 0, 10)).get(0);
        // Read back, the kind-2 entry shows the two account names in the exported left/right
        // order, with the amount in currency format.
        assertEquals("Bank account / Salary", pay.get("txtShiwake"));
        assertEquals(app.GetCurrencyString(250000), pay.get("txtAmount"));
        // The transfer was left out of the file, so nothing is stored on January 15.
        assertTrue(memosOn(2024, 1, 15).isEmpty());
    }

    @Test
    public void importAddsEntriesOnTheirDaysAndRejectsSevenFieldLine() throws Exception {
        BackupActivity backup = openBackup();
        importFile(backup, file(
                line("20240301", "1", "4001", "Food", "1001", "Cash", "1200", "bread"),
                line("20240301", "2", "1002", "Bank account", "3001", "Salary", "300000", "march pay"),
                line("20240302", "3", "1002", "Bank account", "1001", "Cash", "5000", "")));
        assertEquals(backup.getString(R.string.msg_import_shiwake), ShadowToast.getTextOfLatestToast());
        // Both entries of March 1 come back in file order; the kind-3 line with an empty memo is
        // accepted too.
        assertEquals(Arrays.asList("bread", "march pay"), memosOn(2024, 3, 1));
        HashMap<String, String> atm = app.GetShiwake(new GregorianCalendar(2024, 2, 2)).get(0);
        assertEquals("Bank account / Cash", atm.get("txtShiwake"));
        assertEquals(app.GetCurrencyString(5000), atm.get("txtAmount"));
        // The import button is enabled again once the import is done.
        assertTrue(backup.findViewById(R.id.btnImport).isEnabled());

        // A line with only seven fields rejects the whole file: the unformat message shows and
        // even the valid first line is not stored.
        importFile(backup, file(
                line("20240303", "1", "4001", "Food", "1001", "Cash", "100", "ok"),
                String.join("\t", "20240303", "1", "4001", "Food", "1001", "Cash", "100")));
        assertEquals(backup.getString(R.string.msg_unformat_import), ShadowToast.getTextOfLatestToast());
        assertTrue(memosOn(2024, 3, 3).isEmpty());
    }

    @Test
    public void refusedImportSavesAndSharesErrorList() throws Exception {
        BackupActivity backup = openBackup();
        importFile(backup, file(
                line("20240401", "1", "4001", "Food", "1001", "Cash", "100", "good"),
                line("20240401", "1", "4777", "Nothing", "1001", "Cash", "100", "bad account"),
                line("20240431", "1", "4001", "Food", "1001", "Cash", "100", "bad date")));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(backup.getString(R.string.msg_failed_import_shiwake), shadowOf(refused).getMessage().toString());
        assertTrue(memosOn(2024, 4, 1).isEmpty());

        // Accepting the refusal dialog opens a save picker for the error list.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AtomicBoolean closed = new AtomicBoolean();
        // Overrides close() only to record that it was called; the written bytes stay readable
        // afterwards.
        ByteArrayOutputStream saved = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        Uri errors = Uri.parse("content://documents/daruma_imperr.csv"); // the document the save picker made
        // The shadow content resolver hands this stream to the activity when it opens the returned
        // URI for writing.
        shadowOf(backup.getContentResolver()).registerOutputStream(errors, saved);
        answerPicker(backup, Intent.ACTION_CREATE_DOCUMENT, errors);
        assertEquals(Arrays.asList(backup.getString(R.string.import_err_list_header),
                "2\t" + backup.getString(R.string.import_err_kamoku),
                "3\t" + backup.getString(R.string.import_err_date)),
                Arrays.asList(saved.toString(StandardCharsets.UTF_8).split("\n")));
        assertTrue(closed.get()); // complete before it is handed on
        Intent send = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(errors, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void oldFormatExportWritesDownloadFileAndSharesItThroughFileProvider() throws Exception {
        app.InsertShiwake("20240105", 1, kamoku("4001"), kamoku("1001"), 1000, "lunch");
        app.InsertShiwake("20240110", 2, kamoku("3001"), kamoku("1002"), 250000, "pay");

        // Marks external storage as mounted before the old-format export writes to the app's
        // external Downloads directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // a device with its storage in place
        BackupActivity backup = openBackup();
        backup.findViewById(R.id.btnExportOld).performClick();

        // Old-format lines follow a header and are comma-separated: date with slashes, left
        // account name, a slash, right name, amount, memo and 0; the kind-2 entry again has Bank
        // account first.
        File file = new File(backup.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "darumanote.txt");
        List<String> expected = Arrays.asList(backup.getString(R.string.export_old_file_header),
                "2024/01/05,Food,/,Cash,1000,lunch,0",
                "2024/01/10,Bank account,/,Salary,250000,pay,0");
        assertEquals(expected, lines(file));
        // The file is shared as a content URI under the app's provider authority rather than as a
        // file URI, and reading through it gives the same bytes.
        Intent send = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        assertEquals("jp.gr.java_conf.darumanote.provider", uri.getAuthority());
        try (InputStream in = backup.getContentResolver().openInputStream(uri)) {
            assertEquals(String.join("\n", expected) + "\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The button is enabled again once the export is done.
        assertTrue(backup.findViewById(R.id.btnExportOld).isEnabled());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void exportRecordFiltersAndKeepsOneLinePerEntry() {
        // Seeds memos holding a tab and a CRLF, a kind-4 entry, and dates in 2020, June 2024 and
        // 2030 so each end of the range can be tested.
        app.InsertShiwake("20200101", 1, kamoku("4001"), kamoku("1001"), 10, "tab\there");
        app.InsertShiwake("20240601", 4, kamoku("1001"), kamoku("4002"), 20, "line\r\nbreak");
        app.InsertShiwake("20300101", 2, kamoku("3001"), kamoku("1001"), 30, "later");
        List<KamokuRow> rows = new ArrayList<>();
        Calendar jun = new GregorianCalendar(2024, 5, 1);

        // from/to null is open; the all-period switch ignores both dates
        assertEquals(2, app.GetExportRecord(false, null, jun, true, true, true, rows, "").size());
        // With June 1 as the end and no start, the 2020 and June 1 entries match, so the end day
        // is included; from June 1 with no end, June 1 and 2030 match.
        assertEquals(2, app.GetExportRecord(false, jun, null, true, true, true, rows, "").size());
        assertEquals(3, app.GetExportRecord(true, jun, jun, true, true, true, rows, "").size());
        // mode-4 (double entry) rows follow no kind switch
        assertEquals(1, app.GetExportRecord(true, null, null, false, false, false, rows, "").size());

        // Every record has eight fields and none holds a tab, CR or LF, so each entry stays on one
        // line of the tab-separated file. With the memo filter set to tab, the kind-1 memo comes
        // back with its tab turned into a space.
        for (HashMap<String, String> rec : app.GetExportRecord(true, null, null, true, true, true, rows, "")) {
            assertEquals(8, rec.size());
            for (String v : rec.values()) {
                assertFalse(v, v.contains("\t") || v.contains("\n") || v.contains("\r"));
            }
        }
        assertEquals("tab here", app.GetExportRecord(false, null, null, true, false, false, rows, "tab").get(0).get("REMARK"));
    }

    @Test
    public void importRecordIsAllOrNothingWithOneBasedLines() {
        String[][] lines = {
                {"20240501", "1", "4001", "1200"},
                {"20240230", "1", "4001", "100"},   // no such day
                {"20240502", "5", "4001", "100"},   // no such kind
                {"20240503", "1", "4001", "-100"},  // not an amount
                {"20240504", "1", "4001", "1000000000"}, // past 9 digits
        };
        // Each row uses the same eight keys an export record has; names are left empty and every
        // right account is 1001.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (String[] l : lines) {
            HashMap<String, String> map = new HashMap<>();
            map.put("SHIWAKE_DATE", l[0]);
            map.put("SHIWAKE_KBN", l[1]);
            map.put("L_KAMOKU_CD", l[2]);
            map.put("L_KAMOKU_NAME", "");
            map.put("R_KAMOKU_CD", "1001");
            map.put("R_KAMOKU_NAME", "");
            map.put("AMOUNT", l[3]);
            map.put("REMARK", "r");
            rows.add(map);
        }
        // False with four errors and nothing stored: the valid first row is held back too.
        assertFalse(app.ImportRecord(rows));
        List<String> errors = new ArrayList<>();
        for (HashMap<String, String> e : app.GetImportErrors()) errors.add(e.get("ERROR_LINE") + " " + e.get("ERROR_MESSAGE"));
        assertEquals(Arrays.asList("2 " + app.getString(R.string.import_err_date), "3 " + app.getString(R.string.import_err_kbn),
                "4 " + app.getString(R.string.import_err_amount), "5 " + app.getString(R.string.import_err_amount)), errors);
        assertTrue(memosOn(2024, 5, 1).isEmpty());

        // a later good import clears the old error list
        assertTrue(app.ImportRecord(new ArrayList<>(rows.subList(0, 1))));
        // Importing only the valid row succeeds and stores its memo on May 1.
        assertTrue(app.GetImportErrors().isEmpty());
        assertEquals(Arrays.asList("r"), memosOn(2024, 5, 1));
    }
}
