/*
 * Runs the shared state of a household ledger app: stored settings, date and currency formatting,
 * every SQLite read and write for accounts, entries and closing months, and the text format for
 * swapping entries between devices. Entries are written with a debit side (L) and a credit side
 * (R), and every total is built by summing those two sides per account code, whose first digit
 * gives the category. Screens must call CreateDBHelper before any database method and
 * RefreshKamokuList before any name, list or budget lookup, because those read the in-memory
 * account list. Sharing turns each table into one line of URL-encoded fields. Received entries are
 * merged by their three-part key.
 */
package jp.gr.java_conf.darumanote;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The application object. It holds the settings, the date and currency helpers, all SQLite data
 * access and the Bluetooth exchange data that every screen shares.
 */
public class AppCommon extends Application {

	/**
	 * Name of the private SharedPreferences file that holds every setting and counter read below.
	 */
	private static final String PREF_NAME = "DARUMA_SHARED";
	/**
	 * Separates the entry table from the account table in a shared line. Its characters are
	 * percent-encoded inside fields, so it can only appear as this separator.
	 */
	private static final String SHARE_MARKER = "#!B#!";
	/**
	 * Lower bound for "from the beginning" ranges. It compares as a string against yyyyMMdd
	 * values, so it sorts before every real date.
	 */
	private static final String MIN_DATE = "00000000";

	// 初期の勘定科目: コードの先頭桁が科目区分
	private static final String[] DEFAULT_KAMOKU_CD = {
		"1001", "1002", "1003", "1999", "2001", "2002", "3001", "3002", "3003", "3999",
		"4001", "4002", "4003", "4004", "4005", "4006", "4007", "4008", "4009", "4999"};
	/**
	 * Parallel to DEFAULT_KAMOKU_CD: the same index gives the name resource for that code, so both
	 * arrays must keep the same length and order.
	 */
	private static final int[] DEFAULT_KAMOKU_NAME = {
		R.string.kamoku_1001, R.string.kamoku_1002, R.string.kamoku_1003, R.string.kamoku_1999,
		R.string.kamoku_2001, R.string.kamoku_2002, R.string.kamoku_3001, R.string.kamoku_3002,
		R.string.kamoku_3003, R.string.kamoku_3999, R.string.kamoku_4001, R.string.kamoku_4002,
		R.string.kamoku_4003, R.string.kamoku_4004, R.string.kamoku_4005, R.string.kamoku_4006,
		R.string.kamoku_4007, R.string.kamoku_4008, R.string.kamoku_4009, R.string.kamoku_4999};
	/**
	 * Codes that CreateAdjustKamoku re-adds. Each must also appear in DEFAULT_KAMOKU_CD or nothing
	 * is inserted for it.
	 */
	private static final String[] ADJUST_KAMOKU_CD = {"1999", "3999", "4999"};
	/**
	 * Category names indexed by category digit minus one, so category 3 reads index 2.
	 */
	private static final int[] KAMOKU_KBN_NAME = {
		R.string.kamoku_kbn1, R.string.kamoku_kbn2, R.string.kamoku_kbn3, R.string.kamoku_kbn4};
	/**
	 * Returned only as a copy by getLanguages.
	 */
	private static final String[] LANGUAGES = {"ja-JP-日本語", "en-US-English"};

	/**
	 * Assigned in onCreate. Every setting accessor reads it, so none works before onCreate has
	 * run.
	 */
	private SharedPreferences m_Pref;
	/**
	 * Null until CreateDBHelper runs. getDB dereferences it without a check.
	 */
	private PaSQLiteOpenHelper m_DBHelper;
	/**
	 * Supplies KEY3 so that entries made in the same millisecond still get different keys.
	 */
	private final Random m_Random = new Random();

	/**
	 * Set by initCurrency and used for every amount shown as money.
	 */
	private Currency m_Currency;
	/**
	 * Cached copy of the DispCalendar setting. It is refreshed only by initDispCalendar and
	 * setDispCalendar.
	 */
	private boolean m_DispCalendar;
	/**
	 * In memory only, so it resets to false each time the process starts.
	 */
	private boolean m_NeedNonPersonalizedAd = false;
	/**
	 * Shared current day across screens. Null means "today" to GetCurDate.
	 */
	private Calendar m_CurDate;
	/**
	 * Cache of MST_KAMOKU, filled by RefreshKamokuList. Lookups, names and budgets all read this
	 * list, not the table.
	 */
	private ArrayList<Kamoku> m_lstKamoku = new ArrayList<>();
	/**
	 * Category keys of collapsed groups on the totaling screen. Keys that are absent count as
	 * open.
	 */
	private final HashSet<String> m_TotalingClosed = new HashSet<>();
	/**
	 * Rows handed from one screen to the chart through SetChartMonthly. The reference is kept as
	 * given.
	 */
	private ArrayList<HashMap<String, String>> m_aryChartMonthly;
	/**
	 * Per-line messages from the last ImportRecord call. The list object stays the same and is
	 * only cleared.
	 */
	private final ArrayList<HashMap<String, String>> m_aryImportErrors = new ArrayList<>();

	@Override
	public void onCreate() {
		// The preference file must be opened before the two init calls below, because both read
		// m_Pref.
		super.onCreate();
		m_Pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		initCurrency();
		initDispCalendar();
	}

	//----------------------------------------
	// DB と勘定科目
	//----------------------------------------
	public void CreateDBHelper(Activity activity) {
		// Only the first call builds the helper. Later activities reuse it, so every screen shares
		// one open database.
		if (m_DBHelper == null) m_DBHelper = new PaSQLiteOpenHelper(activity);
	}

	/**
	 * Every database method goes through here and needs CreateDBHelper to have run first.
	 */
	private SQLiteDatabase getDB() {
		return m_DBHelper.getWritableDatabase();
	}

	/**
	 * Takes the database as an argument so that InitializeKamoku can run these inserts inside its
	 * own transaction.
	 */
	public void InsertKamoku(SQLiteDatabase db) {
		for (int i = 0; i < DEFAULT_KAMOKU_CD.length; i++) {
			db.insert("MST_KAMOKU", null, defaultKamokuValues(i));
		}
	}

	/**
	 * Builds the row for default account number i. The category is the first digit of the code,
	 * and categories 1 and 2 get LR_KBN "1" while 3 and 4 get "2". For example, index 7 is "3002",
	 * giving KAMOKU_KBN "3", LR_KBN "2" and SORT_ORDER 7.
	 */
	private ContentValues defaultKamokuValues(int i) {
		String cd = DEFAULT_KAMOKU_CD[i];
		String kbn = cd.substring(0, 1);
		ContentValues values = new ContentValues();
		values.put("KAMOKU_CD", cd);
		values.put("KAMOKU_NAME", getString(DEFAULT_KAMOKU_NAME[i]));
		values.put("KAMOKU_KBN", kbn);
		values.put("LR_KBN", kbn.equals("1") || kbn.equals("2") ? "1" : "2");
		// Budget starts at zero but is switched on, so GetYosan lists every default account.
		values.put("YOSAN_AMOUNT", 0);
		values.put("YOSAN_FLG", 1);
		values.put("SORT_ORDER", i);
		values.put("REMARK", "");
		// Marks the name as the built-in one, so RefreshKamokuList replaces it with the text for
		// the chosen language.
		values.put("DEFAULT_FLG", 1);
		values.put("DELETE_FLG", 0);
		return values;
	}

	/**
	 * Resets the account table to the defaults. Entries in TRN_SHIWAKE are untouched, and the
	 * cache keeps its old contents until RefreshKamokuList runs.
	 */
	public void InitializeKamoku() {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			// Delete and re-insert share one transaction, so an exception between them rolls back
			// to the old accounts instead of leaving an empty table.
			db.delete("MST_KAMOKU", null, null);
			InsertKamoku(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds back each ADJUST_KAMOKU_CD account that is missing, copying its default values,
	 * including SORT_ORDER from its place in the defaults (index 3 for "1999").
	 */
	public void CreateAdjustKamoku() {
		SQLiteDatabase db = getDB();
		for (int i = 0; i < DEFAULT_KAMOKU_CD.length; i++) {
			for (String cd : ADJUST_KAMOKU_CD) {
				if (cd.equals(DEFAULT_KAMOKU_CD[i])) {
					// With CONFLICT_IGNORE, a row that conflicts with an existing one is skipped,
					// so a name or budget the user changed is kept.
					db.insertWithOnConflict("MST_KAMOKU", null, defaultKamokuValues(i), SQLiteDatabase.CONFLICT_IGNORE);
				}
			}
		}
	}

	/**
	 * Rebuilds the cache from the table, ordered by category and then SORT_ORDER. This order is
	 * the one every list built from the cache follows.
	 */
	public void RefreshKamokuList() {
		ArrayList<Kamoku> list = new ArrayList<>();
		Resources res = getLanguageResources();
		try (Cursor c = getDB().rawQuery("SELECT KAMOKU_CD, KAMOKU_NAME, KAMOKU_KBN, LR_KBN, DELETE_FLG, DEFAULT_FLG, "
				+ "YOSAN_FLG, YOSAN_AMOUNT, SORT_ORDER, REMARK FROM MST_KAMOKU ORDER BY KAMOKU_KBN, SORT_ORDER", null)) {
			while (c.moveToNext()) {
				Kamoku k = new Kamoku();
				k.KAMOKU_CD = c.getString(0);
				k.KAMOKU_NAME = c.getString(1);
				k.KAMOKU_KBN = c.getString(2);
				k.LR_KBN = c.getString(3);
				k.DELETE_FLG = c.getInt(4);
				k.DEFAULT_FLG = c.getInt(5);
				k.YOSAN_FLG = c.getInt(6);
				k.YOSAN_AMOUNT = c.getInt(7);
				k.SORT_ORDER = c.getInt(8);
				k.REMARK = c.getString(9);
				// システム固有の名前は表示言語で表示する
				for (int i = 0; i < DEFAULT_KAMOKU_CD.length; i++) {
					if (k.DEFAULT_FLG == 1 && DEFAULT_KAMOKU_CD[i].equals(k.KAMOKU_CD)) {
						k.KAMOKU_NAME = res.getString(DEFAULT_KAMOKU_NAME[i]);
					}
				}
				list.add(k);
			}
		}
		// The new list is swapped in only after the cursor has been read in full, so a failed
		// query leaves the previous cache in place.
		m_lstKamoku = list;
	}

	/**
	 * Accounts shown for picking and totaling: deleted ones are dropped, and so is "1999" even
	 * when it is not deleted. The list is new but holds the same Kamoku objects as the cache.
	 */
	public ArrayList<Kamoku> GetKamokuList() {
		ArrayList<Kamoku> list = new ArrayList<>();
		for (Kamoku k : m_lstKamoku) {
			if (k.DELETE_FLG == 0 && !k.KAMOKU_CD.equals("1999")) list.add(k);
		}
		return list;
	}

	/**
	 * Unlike GetKamokuList, this keeps deleted accounts and "1999".
	 */
	public ArrayList<Kamoku> GetAllKamokuList() {
		return new ArrayList<>(m_lstKamoku);
	}

	/**
	 * Linear search of the cache. Returns null for an unknown code, and for every code if
	 * RefreshKamokuList has not run.
	 */
	private Kamoku getKamoku(String cd) {
		for (Kamoku k : m_lstKamoku) {
			if (k.KAMOKU_CD.equals(cd)) return k;
		}
		return null;
	}

	/**
	 * Falls back to the code itself, so entries that refer to an account missing from the cache
	 * still show something.
	 */
	private String getKamokuName(String cd) {
		Kamoku k = getKamoku(cd);
		return k == null ? cd : k.KAMOKU_NAME;
	}

	/**
	 * Saves the account-editing list. Its order becomes SORT_ORDER (first row 0), and the cache is
	 * not updated here, so callers must refresh it to see the changes.
	 */
	public void UpdateKamoku(List<KamokuRow> rows) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			for (int i = 0; i < rows.size(); i++) {
				KamokuRow row = rows.get(i);
				ContentValues values = new ContentValues();
				values.put("DELETE_FLG", "1".equals(row.getTxtDeleteFlg()) ? 1 : 0);
				// 並び順はリストの位置
				values.put("SORT_ORDER", i);
				// The typed name is compared with the cached name, which for default accounts is
				// the translated text. Only a real edit is stored, and it clears DEFAULT_FLG so
				// that later language switches no longer replace the name.
				if (!row.getTxtKamokuName().equals(getKamokuName(row.getTxtKamokuCd()))) {
					values.put("KAMOKU_NAME", row.getTxtKamokuName());
					values.put("DEFAULT_FLG", 0);
				}
				// Rows are matched by code, so a code missing from the table updates nothing and
				// raises no error.
				db.update("MST_KAMOKU", values, "KAMOKU_CD = ?", new String[]{row.getTxtKamokuCd()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	//----------------------------------------
	// 日付
	//----------------------------------------
	public String GetDateString(Calendar cal) {
		return GetDateStringFromDate(cal.getTime());
	}

	public String GetDateStringFromDate(Date date) {
		// Locale.US keeps the digits ASCII. The resulting fixed eight-digit form is what makes the
		// string comparisons and BETWEEN ranges on dates work.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
	}

	/**
	 * Parses str with pattern and returns null on any failure, including a null string.
	 */
	public Calendar GetCalendar(String str, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Non-lenient parsing rejects out-of-range parts such as month 13 instead of rolling
			// them into the next year. The parse can still accept extra trailing text, which is
			// why ImportRecord also checks the length.
			format.setLenient(false);
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(str));
			return cal;
		} catch (Exception e) {
			return null;
		}
	}

	private boolean isJapanese() {
		// True when the stored or device language code starts with "ja".
		return getLanguageCd().startsWith(Locale.JAPANESE.getLanguage());
	}

	/**
	 * Picks the Japanese pattern for a Japanese language setting and otherwise the other pattern.
	 * The locale is built from the part of the code before the first "-", so "en-US" gives "en"
	 * month and weekday names.
	 */
	private String formatDate(Calendar cal, String jaPattern, String pattern) {
		Locale locale = new Locale(getLanguageCd().split("-")[0]);
		return new SimpleDateFormat(isJapanese() ? jaPattern : pattern, locale).format(cal.getTime());
	}

	public String GetYearYYYY(Calendar cal) {
		return formatDate(cal, "yyyy年", "yyyy");
	}

	public String GetDayWeekString(Calendar cal) {
		return formatDate(cal, "M月d日(E)", "EEE, MMM d");
	}

	public String GetFullWeekString(Calendar cal) {
		return formatDate(cal, "yyyy年M月d日(E)", "EEE, MMM d, yyyy");
	}

	public int GetDayOfWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public void SetCurDate(Calendar cal) {
		// Stores a clone so that later changes by the caller to their Calendar do not move the
		// shared date.
		m_CurDate = (Calendar) cal.clone();
	}

	public Calendar GetCurDate() {
		// Returns a clone as well, so callers can add days to the result freely. With no date set,
		// the current time is returned.
		return m_CurDate == null ? Calendar.getInstance() : (Calendar) m_CurDate.clone();
	}

	//----------------------------------------
	// 通貨
	//----------------------------------------
	public void initCurrency() {
		// An empty code means no currency has been chosen, and the device locale's currency is
		// used.
		String code = m_Pref.getString("CurrencyCd", "");
		try {
			m_Currency = code.equals("") ? Currency.getInstance(Locale.getDefault()) : Currency.getInstance(code);
		} catch (Exception e) {
			// Catches an invalid stored code or a default locale with no currency, falling back to
			// the currency of Locale.JAPAN.
			m_Currency = Currency.getInstance(Locale.JAPAN);
		}
	}

	public Currency getCurrency() {
		return m_Currency;
	}

	public void setCurrency(String code) {
		// Written first and then re-read through initCurrency, so m_Currency follows the same
		// fallback rules as at startup.
		m_Pref.edit().putString("CurrencyCd", code).apply();
		initCurrency();
	}

	public String GetCurrencyString(int amount) {
		// Symbol placement and grouping come from the device locale, while the currency comes from
		// the setting. A USD amount of 1500 in an en_US locale, for example, prints as "$1,500".
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
		format.setCurrency(m_Currency);
		// 金額は通貨の整数単位
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(0);
		return format.format(amount);
	}

	/**
	 * Only positive amounts get "+". Zero has no sign, and negatives get whatever minus form the
	 * currency formatter produces.
	 */
	public String GetSignedCurrencyString(int amount) {
		return (amount > 0 ? "+" : "") + GetCurrencyString(amount);
	}

	//----------------------------------------
	// 仕訳の登録・削除
	//----------------------------------------
	public void InsertShiwake(String date, int mode, Kamoku left, Kamoku right, int amount, String memo) {
		// 借方(L)と貸方(R)への割り当て
		boolean isSwap;
		// Chooses which account goes to the debit (L) columns. Mode 2 always reverses the two
		// arguments, modes other than 2 and 3 keep them, and mode 3 first looks at the accounts'
		// LR_KBN values for "L" or "R".
		if (mode == 2) {
			isSwap = true;
		} else if (mode == 3) {
			// An explicit side on either account decides first. Only when neither has "L" or "R"
			// does the category of the right account decide, with assets and expenses (1 or 4)
			// sent to the debit side.
			if ("L".equals(left.LR_KBN) || "R".equals(right.LR_KBN)) isSwap = false;
			else if ("R".equals(left.LR_KBN) || "L".equals(right.LR_KBN)) isSwap = true;
			else isSwap = right.KAMOKU_KBN.equals("1") || right.KAMOKU_KBN.equals("4");
		} else {
			isSwap = false;
		}
		// The mode is stored as SHIWAKE_KBN. insertOrThrow turns a failed insert into an exception
		// instead of a -1 result.
		getDB().insertOrThrow("TRN_SHIWAKE", null, shiwakeValues(date, String.valueOf(mode),
				isSwap ? right : left, isSwap ? left : right, amount, memo));
	}

	/**
	 * Builds a complete TRN_SHIWAKE row with a new key from the current time, shared by
	 * InsertShiwake and ImportRecord.
	 */
	private ContentValues shiwakeValues(String date, String kbn, Kamoku l, Kamoku r, int amount, String memo) {
		Calendar now = Calendar.getInstance();
		ContentValues values = new ContentValues();
		// キーは端末間で重複しない値
		values.put("KEY1", Integer.parseInt(GetDateString(now)));
		// HHmmssSSS is at most 235959999, which fits in an int. Together with the yyyyMMdd KEY1
		// and the random KEY3, it forms the key that sharing matches entries on.
		values.put("KEY2", Integer.parseInt(new SimpleDateFormat("HHmmssSSS", Locale.US).format(now.getTime())));
		values.put("KEY3", m_Random.nextInt(Integer.MAX_VALUE));
		values.put("SHIWAKE_DATE", date);
		values.put("SHIWAKE_KBN", kbn);
		values.put("FURIKAE_KBN", "0");
		values.put("L_KAMOKU_CD", l.KAMOKU_CD);
		values.put("L_KAMOKU_KBN", l.KAMOKU_KBN);
		// Both sides carry the same amount. Readers use L_AMOUNT as the entry's amount, and an
		// amount of 0 marks a memo-only entry.
		values.put("L_AMOUNT", amount);
		values.put("R_KAMOKU_CD", r.KAMOKU_CD);
		values.put("R_KAMOKU_KBN", r.KAMOKU_KBN);
		values.put("R_AMOUNT", amount);
		values.put("REMARK", memo);
		values.put("DELETE_FLG", 0);
		// New local rows carry INSERT_FLG 1. Received rows and a parent's merge reset the flag to
		// 0.
		values.put("INSERT_FLG", 1);
		values.put("UPDATE_FLG", 0);
		return values;
	}

	/**
	 * Logical delete: the row stays with DELETE_FLG 1, so the deletion is still sent when entries
	 * are shared. Every read here filters on DELETE_FLG = 0.
	 */
	public void DeleteShiwake(int key1, int key2, int key3) {
		ContentValues values = new ContentValues();
		values.put("DELETE_FLG", 1);
		values.put("UPDATE_FLG", 1);
		getDB().update("TRN_SHIWAKE", values, "KEY1 = ? AND KEY2 = ? AND KEY3 = ?",
				new String[]{String.valueOf(key1), String.valueOf(key2), String.valueOf(key3)});
	}

	/**
	 * Physical delete of every entry, including logically deleted ones, so no deletion is left to
	 * send afterwards.
	 */
	public void EraseShiwake() {
		getDB().delete("TRN_SHIWAKE", null, null);
	}

	//----------------------------------------
	// 仕訳の参照
	//----------------------------------------
	private static final String SHIWAKE_COLUMNS = "SELECT KEY1, KEY2, KEY3, SHIWAKE_DATE, SHIWAKE_KBN, L_KAMOKU_CD, "
			+ "R_KAMOKU_CD, L_AMOUNT, REMARK FROM TRN_SHIWAKE WHERE DELETE_FLG = 0 ";

	/**
	 * Runs the shared entry SELECT. The where text must start with "AND" because the base query
	 * already ends in a condition. Values come back as strings, with L_AMOUNT under the key
	 * "AMOUNT".
	 */
	private ArrayList<HashMap<String, String>> queryShiwake(String where, String... args) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		try (Cursor c = getDB().rawQuery(SHIWAKE_COLUMNS + where, args)) {
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<>();
				map.put("KEY1", c.getString(0));
				map.put("KEY2", c.getString(1));
				map.put("KEY3", c.getString(2));
				map.put("SHIWAKE_DATE", c.getString(3));
				map.put("SHIWAKE_KBN", c.getString(4));
				map.put("L_KAMOKU_CD", c.getString(5));
				map.put("R_KAMOKU_CD", c.getString(6));
				map.put("AMOUNT", c.getString(7));
				// A null REMARK becomes "", so callers can call contains and replaceAll on it
				// without a check.
				map.put("REMARK", c.getString(8) == null ? "" : c.getString(8));
				list.add(map);
			}
		}
		return list;
	}

	public ArrayList<HashMap<String, String>> GetShiwake(Calendar day) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		// Ordering by rowid lists a day's entries in the order they were inserted.
		for (HashMap<String, String> row : queryShiwake("AND SHIWAKE_DATE = ? ORDER BY rowid", GetDateString(day))) {
			HashMap<String, String> map = new HashMap<>();
			map.put("txtKey1", row.get("KEY1"));
			map.put("txtKey2", row.get("KEY2"));
			map.put("txtKey3", row.get("KEY3"));
			// Amount "0" is a memo: it shows the word for note instead of the accounts and leaves
			// the amount blank.
			boolean isMemo = row.get("AMOUNT").equals("0");
			map.put("txtShiwake", isMemo ? getString(R.string.note)
					: getKamokuName(row.get("L_KAMOKU_CD")) + " / " + getKamokuName(row.get("R_KAMOKU_CD")));
			map.put("txtAmount", isMemo ? "" : GetCurrencyString(Integer.parseInt(row.get("AMOUNT"))));
			map.put("txtMemo", row.get("REMARK"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Returns an empty map when no live entry has the key. If several matched, the last row would
	 * overwrite the earlier ones.
	 */
	public HashMap<String, String> GetShiwake(int key1, int key2, int key3) {
		HashMap<String, String> map = new HashMap<>();
		for (HashMap<String, String> row : queryShiwake("AND KEY1 = ? AND KEY2 = ? AND KEY3 = ?",
				String.valueOf(key1), String.valueOf(key2), String.valueOf(key3))) {
			map.put("txtShiwakeKbn", row.get("SHIWAKE_KBN"));
			map.put("txtAmount", row.get("AMOUNT"));
			map.put("txtMemo", row.get("REMARK"));
			map.put("txtLKamokuCd", row.get("L_KAMOKU_CD"));
			map.put("txtRKamokuCd", row.get("R_KAMOKU_CD"));
		}
		return map;
	}

	/**
	 * The period of a day: its closing-month row when closing periods are enabled and one exists,
	 * otherwise its calendar month. Returns the start and end dates as yyyyMMdd.
	 */
	private String[] getPeriod(Calendar day) {
		if (getStaDateEnable()) {
			HashMap<String, String> row = GetClosingMonth(day);
			if (row != null) return new String[]{row.get("STA_DATE"), row.get("END_DATE")};
		}
		// Calendar-month fallback: from the 1st to getActualMaximum, so February ends on the 29th
		// in a leap year.
		Calendar sta = (Calendar) day.clone();
		sta.set(Calendar.DATE, 1);
		Calendar end = (Calendar) day.clone();
		end.set(Calendar.DATE, day.getActualMaximum(Calendar.DATE));
		return new String[]{GetDateString(sta), GetDateString(end)};
	}

	/**
	 * The day before date, for example the last day of the previous month when a period starts on
	 * the 1st.
	 */
	private String getPrevDate(String date) {
		Calendar cal = GetCalendar(date, "yyyyMMdd");
		cal.add(Calendar.DATE, -1);
		return GetDateString(cal);
	}

	/**
	 * Amounts per account between two dates (inclusive). Assets and expenses count debits minus
	 * credits; liabilities and income count credits minus debits.
	 */
	private HashMap<String, Integer> getAmounts(String from, String to) {
		HashMap<String, Integer> map = new HashMap<>();
		// The debit sums (L) and credit sums (R) are queried separately and added into one map per
		// account code. The column name is built from this fixed array, not from input.
		String[] sides = {"L", "R"};
		for (String side : sides) {
			try (Cursor c = getDB().rawQuery("SELECT " + side + "_KAMOKU_CD, SUM(" + side + "_AMOUNT) FROM TRN_SHIWAKE "
					+ "WHERE DELETE_FLG = 0 AND SHIWAKE_DATE BETWEEN ? AND ? GROUP BY " + side + "_KAMOKU_CD",
					new String[]{from, to})) {
				while (c.moveToNext()) {
					String cd = c.getString(0);
					// Expense account "4001" debited 1000 and credited 200 gives +1000 from the L
					// pass and -200 from the R pass, a total of 800.
					boolean isDebitNormal = cd.startsWith("1") || cd.startsWith("4");
					int amount = side.equals("L") == isDebitNormal ? c.getInt(1) : -c.getInt(1);
					Integer old = map.get(cd);
					map.put(cd, (old == null ? 0 : old) + amount);
				}
			}
		}
		return map;
	}

	/**
	 * Accounts with no entries in the range read as 0.
	 */
	private int getAmount(HashMap<String, Integer> amounts, String cd) {
		Integer amount = amounts.get(cd);
		return amount == null ? 0 : amount;
	}

	/**
	 * Balance carried into the period: everything from MIN_DATE up to the day before the start of
	 * the period that contains day.
	 */
	public int GetPrevMonthAmount(Calendar day, String cd) {
		return getAmount(getAmounts(MIN_DATE, getPrevDate(getPeriod(day)[0])), cd);
	}

	/**
	 * Period-to-date amount, from the period start through day itself.
	 */
	public int GetMonthAmount(Calendar day, String cd) {
		return getAmount(getAmounts(getPeriod(day)[0], GetDateString(day)), cd);
	}

	public ArrayList<HashMap<String, String>> GetDailyShiwake(Calendar day, String cd) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		// 期間の開始日から表示日まで
		for (HashMap<String, String> row : queryShiwake("AND SHIWAKE_DATE BETWEEN ? AND ? AND (L_KAMOKU_CD = ? OR R_KAMOKU_CD = ?) "
				+ "ORDER BY SHIWAKE_DATE, rowid", getPeriod(day)[0], GetDateString(day), cd, cd)) {
			// The account can be on either side. The row shows the other side's account name, and
			// the sign follows getAmounts: cash "1001" on the credit side of a 500 entry shows
			// -500.
			boolean isLeft = row.get("L_KAMOKU_CD").equals(cd);
			boolean isDebitNormal = cd.startsWith("1") || cd.startsWith("4");
			int amount = Integer.parseInt(row.get("AMOUNT"));
			HashMap<String, String> map = new HashMap<>();
			map.put("txtYYYYMMDD", row.get("SHIWAKE_DATE"));
			map.put("txtDate", GetDayWeekString(GetCalendar(row.get("SHIWAKE_DATE"), "yyyyMMdd")));
			map.put("txtShiwake", getKamokuName(row.get(isLeft ? "R_KAMOKU_CD" : "L_KAMOKU_CD")));
			map.put("txtAmount", GetCurrencyString(isLeft == isDebitNormal ? amount : -amount));
			map.put("txtMemo", row.get("REMARK"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Covers the whole period of day, including days after it. Only memo entries (amount 0) are
	 * included, and their remark is shown as the text.
	 */
	public ArrayList<HashMap<String, String>> GetDailyMemo(Calendar day) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		String[] period = getPeriod(day);
		for (HashMap<String, String> row : queryShiwake("AND L_AMOUNT = 0 AND SHIWAKE_DATE BETWEEN ? AND ? ORDER BY SHIWAKE_DATE, rowid",
				period[0], period[1])) {
			HashMap<String, String> map = new HashMap<>();
			map.put("txtYYYYMMDD", row.get("SHIWAKE_DATE"));
			map.put("txtDate", GetDayWeekString(GetCalendar(row.get("SHIWAKE_DATE"), "yyyyMMdd")));
			map.put("txtShiwake", row.get("REMARK"));
			list.add(map);
		}
		return list;
	}

	/**
	 * One row per date that has entries between from and to. Dates with nothing are left out, and
	 * the caller matches rows by txtYYYYMMDD.
	 */
	public ArrayList<HashMap<String, String>> GetCalendarAmount(Date from, Date to) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		NumberFormat format = NumberFormat.getIntegerInstance();
		// 金額1は支出、金額2は収入
		try (Cursor c = getDB().rawQuery("SELECT SHIWAKE_DATE, "
				+ "SUM(CASE WHEN L_KAMOKU_KBN = '4' THEN L_AMOUNT ELSE 0 END) - SUM(CASE WHEN R_KAMOKU_KBN = '4' THEN R_AMOUNT ELSE 0 END), "
				+ "SUM(CASE WHEN R_KAMOKU_KBN = '3' THEN R_AMOUNT ELSE 0 END) - SUM(CASE WHEN L_KAMOKU_KBN = '3' THEN L_AMOUNT ELSE 0 END) "
				+ "FROM TRN_SHIWAKE WHERE DELETE_FLG = 0 AND SHIWAKE_DATE BETWEEN ? AND ? GROUP BY SHIWAKE_DATE",
				new String[]{GetDateStringFromDate(from), GetDateStringFromDate(to)})) {
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<>();
				map.put("txtYYYYMMDD", c.getString(0));
				// A zero net amount becomes an empty string, so calendar cells stay blank instead
				// of showing 0.
				map.put("txtAmount1", c.getInt(1) == 0 ? "" : format.format(c.getInt(1)));
				map.put("txtAmount2", c.getInt(2) == 0 ? "" : format.format(c.getInt(2)));
				list.add(map);
			}
		}
		return list;
	}

	public ArrayList<HashMap<String, String>> GetCalendarMemo(Date from, Date to) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		try (Cursor c = getDB().rawQuery("SELECT SHIWAKE_DATE, COUNT(*) FROM TRN_SHIWAKE WHERE DELETE_FLG = 0 AND L_AMOUNT = 0 "
				+ "AND SHIWAKE_DATE BETWEEN ? AND ? GROUP BY SHIWAKE_DATE",
				new String[]{GetDateStringFromDate(from), GetDateStringFromDate(to)})) {
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<>();
				map.put("txtYYYYMMDD", c.getString(0));
				map.put("txtMemoCount", c.getString(1));
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Counts the memos of the whole period containing day, not of that single day.
	 */
	public int GetCalendarMemoCount(Calendar day) {
		return GetDailyMemo(day).size();
	}

	//----------------------------------------
	// 集計
	//----------------------------------------
	public ArrayList<HashMap<String, String>> GetTotaling(Calendar day) {
		// Returns an overall income-minus-expense row, then for each category a header row
		// followed by its accounts. Asset and liability accounts show their balance since
		// MIN_DATE, while income and expense accounts show the period-to-date amount.
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		String date = GetDateString(day);
		HashMap<String, Integer> balances = getAmounts(MIN_DATE, date);
		HashMap<String, Integer> amounts = getAmounts(getPeriod(day)[0], date);
		Resources res = getLanguageResources();
		// 区分なしの見出し: 期間の収支
		int income = 0;
		int expense = 0;
		// The overall figure sums the full cache, so deleted accounts and "1999" count here even
		// though they get no row below.
		for (Kamoku k : m_lstKamoku) {
			if (k.KAMOKU_KBN.equals("3")) income += getAmount(amounts, k.KAMOKU_CD);
			if (k.KAMOKU_KBN.equals("4")) expense += getAmount(amounts, k.KAMOKU_CD);
		}
		list.add(totalingRow("", "", res.getString(R.string.income_expense), income - expense));
		for (int kbn = 1; kbn <= 4; kbn++) {
			// 残高を表示しない設定では資産・負債を除く
			if (kbn <= 2 && isHideBalance()) continue;
			String strKbn = String.valueOf(kbn);
			// The header is added before its accounts and gets its total afterwards. The list
			// holds the same map, so the later put calls show in the result.
			HashMap<String, String> header = totalingRow("", strKbn, res.getString(KAMOKU_KBN_NAME[kbn - 1]), 0);
			list.add(header);
			int total = 0;
			for (Kamoku k : GetKamokuList()) {
				if (!k.KAMOKU_KBN.equals(strKbn)) continue;
				int amount = getAmount(kbn <= 2 ? balances : amounts, k.KAMOKU_CD);
				total += amount;
				list.add(totalingRow(k.KAMOKU_CD, strKbn, k.KAMOKU_NAME, amount));
			}
			// Header totals cover only accounts from GetKamokuList, so they can differ from the
			// overall income and expense figure.
			header.put("txtAmount", GetCurrencyString(total));
			header.put("txtAmountInt", String.valueOf(total));
		}
		return list;
	}

	/**
	 * Header rows have an empty code, which lets a screen tell them apart from account rows.
	 */
	private HashMap<String, String> totalingRow(String cd, String kbn, String name, int amount) {
		HashMap<String, String> map = new HashMap<>();
		map.put("txtKamokuCd", cd);
		map.put("txtKamokuKbn", kbn);
		map.put("txtKamokuName", name);
		map.put("txtAmount", GetCurrencyString(amount));
		map.put("txtAmountInt", String.valueOf(amount));
		return map;
	}

	public boolean isTotalingOpen(String kbn) {
		return !m_TotalingClosed.contains(kbn);
	}

	public void toggleTotalingOpen(String kbn) {
		// Toggles the key: remove returns false when the key was absent, and then it is added. The
		// state lives only in memory.
		if (!m_TotalingClosed.remove(kbn)) m_TotalingClosed.add(kbn);
	}

	/**
	 * Balances up to day for assets and liabilities. Old and new amounts start equal, so the
	 * editing screen can compare them to find the changed accounts.
	 */
	public ArrayList<HashMap<String, String>> GetAdjust(Calendar day) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		HashMap<String, Integer> balances = getAmounts(MIN_DATE, GetDateString(day));
		for (Kamoku k : GetKamokuList()) {
			if (!k.KAMOKU_KBN.equals("1") && !k.KAMOKU_KBN.equals("2")) continue;
			int amount = getAmount(balances, k.KAMOKU_CD);
			HashMap<String, String> map = new HashMap<>();
			map.put("txtKamokuKbn", k.KAMOKU_KBN);
			map.put("txtKamokuCd", k.KAMOKU_CD);
			map.put("txtKamokuName", k.KAMOKU_NAME);
			map.put("txtOldAmount", Integer.toString(amount));
			map.put("txtNewAmount", Integer.toString(amount));
			map.put("txtAmount", GetCurrencyString(amount));
			list.add(map);
		}
		return list;
	}

	//----------------------------------------
	// 月計・年計
	//----------------------------------------
	public ArrayList<HashMap<String, String>> GetMonthly(Calendar target) {
		ArrayList<String[]> periods = new ArrayList<>();
		ArrayList<String[]> closing = new ArrayList<>();
		if (getStaDateEnable()) {
			try (Cursor c = getDB().rawQuery("SELECT CLOSE_MONTH, STA_DATE, END_DATE FROM TRN_MONTH WHERE STA_DATE <= ? "
					+ "ORDER BY STA_DATE DESC LIMIT 13", new String[]{GetDateString(target)})) {
				while (c.moveToNext()) {
					// A six-character CLOSE_MONTH becomes its first four characters, a "/", then
					// the rest, to match the "yyyy/MM" labels of calendar months.
					closing.add(new String[]{c.getString(0).substring(0, 4) + "/" + c.getString(0).substring(4), c.getString(1), c.getString(2)});
				}
			}
		}
		for (int n = 0; n <= 12; n++) {
			if (n < closing.size()) {
				periods.add(closing.get(n));
				continue;
			}
			// Calendar months are counted back n months from target's month, not from the oldest
			// closing month, so slot n always means n months before target.
			Calendar sta = (Calendar) target.clone();
			sta.set(Calendar.DATE, 1);
			sta.add(Calendar.MONTH, -n);
			Calendar end = (Calendar) sta.clone();
			end.set(Calendar.DATE, sta.getActualMaximum(Calendar.DATE));
			periods.add(new String[]{new SimpleDateFormat("yyyy/MM", Locale.US).format(sta.getTime()),
					GetDateString(sta), GetDateString(end)});
		}
		return getTable(periods);
	}

	public ArrayList<HashMap<String, String>> GetYearly(Calendar target) {
		ArrayList<String[]> periods = new ArrayList<>();
		// 年の開始月は初期開始月
		int year = target.get(Calendar.YEAR);
		// A date before the start month belongs to the previous year's period. With start month 4
		// and target in month 2, the first period starts in month 4 of the year before.
		if (target.get(Calendar.MONTH) + 1 < getStaMonth()) year--;
		for (int n = 0; n <= 12; n++) {
			Calendar sta = Calendar.getInstance();
			// clear() zeroes the time fields so that only the set date counts.
			sta.clear();
			sta.set(year - n, getStaMonth() - 1, 1);
			Calendar end = (Calendar) sta.clone();
			// One year minus one day: a start on the 1st of month 4 ends on the last day of month
			// 3 of the next year.
			end.add(Calendar.YEAR, 1);
			end.add(Calendar.DATE, -1);
			periods.add(new String[]{String.valueOf(year - n), GetDateString(sta), GetDateString(end)});
		}
		return getTable(periods);
	}

	/**
	 * Builds the table rows: the header with the period labels, then for income and expense a
	 * category row followed by its accounts. Each row has a display text and a raw integer per
	 * period.
	 */
	private ArrayList<HashMap<String, String>> getTable(ArrayList<String[]> periods) {
		// Every period is summed once up front, and the account loop below reads these maps by
		// index.
		ArrayList<HashMap<String, Integer>> amounts = new ArrayList<>();
		for (String[] period : periods) amounts.add(getAmounts(period[1], period[2]));
		NumberFormat format = NumberFormat.getIntegerInstance();
		Resources res = getLanguageResources();
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		HashMap<String, String> header = tableRow("0", "", "");
		for (int n = 0; n < periods.size(); n++) {
			String key = String.format(Locale.US, "%02d", n);
			header.put("txtAmount" + key, periods.get(n)[0]);
			// For the header, the raw key holds the label as well, since that row has no numbers.
			header.put("iAmount" + key, periods.get(n)[0]);
		}
		list.add(header);
		// Only income (3) and expense (4) appear. Each category row total is the sum of its listed
		// accounts for the same period.
		for (int kbn = 3; kbn <= 4; kbn++) {
			String strKbn = String.valueOf(kbn);
			HashMap<String, String> category = tableRow(strKbn, "", res.getString(KAMOKU_KBN_NAME[kbn - 1]));
			list.add(category);
			int[] totals = new int[periods.size()];
			for (Kamoku k : GetKamokuList()) {
				if (!k.KAMOKU_KBN.equals(strKbn)) continue;
				HashMap<String, String> row = tableRow(strKbn, k.KAMOKU_CD, k.KAMOKU_NAME);
				for (int n = 0; n < periods.size(); n++) {
					int amount = getAmount(amounts.get(n), k.KAMOKU_CD);
					totals[n] += amount;
					putTableAmount(row, n, amount, format);
				}
				list.add(row);
			}
			for (int n = 0; n < periods.size(); n++) putTableAmount(category, n, totals[n], format);
		}
		return list;
	}

	private HashMap<String, String> tableRow(String kbn, String cd, String name) {
		HashMap<String, String> map = new HashMap<>();
		map.put("txtKamokuKbn00", kbn);
		map.put("txtKamokuCd00", cd);
		map.put("txtKamokuName00", name);
		return map;
	}

	/**
	 * The two-digit suffix makes period 5 "txtAmount05" and "iAmount05", the same keys that the
	 * header uses.
	 */
	private void putTableAmount(HashMap<String, String> row, int n, int amount, NumberFormat format) {
		String key = String.format(Locale.US, "%02d", n);
		row.put("txtAmount" + key, format.format(amount));
		row.put("iAmount" + key, String.valueOf(amount));
	}

	public void SetChartMonthly(ArrayList<HashMap<String, String>> rows) {
		m_aryChartMonthly = rows;
	}

	public ArrayList<HashMap<String, String>> GetChartMonthly() {
		return m_aryChartMonthly;
	}

	//----------------------------------------
	// 予算
	//----------------------------------------
	public ArrayList<HashMap<String, String>> GetYosan(String kbn) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		for (Kamoku k : GetKamokuList()) {
			// Only accounts of category kbn whose budget is switched on.
			if (!k.KAMOKU_KBN.equals(kbn) || k.YOSAN_FLG != 1) continue;
			HashMap<String, String> map = new HashMap<>();
			map.put("txtKamokuKbn", k.KAMOKU_KBN);
			map.put("txtKamokuCd", k.KAMOKU_CD);
			map.put("txtKamokuName", k.KAMOKU_NAME);
			map.put("txtNewAmount", String.valueOf(k.YOSAN_AMOUNT));
			map.put("txtAmount", GetCurrencyString(k.YOSAN_AMOUNT));
			list.add(map);
		}
		return list;
	}

	/**
	 * Writes the table and the cached account together, so budget readers see the new amount
	 * without a refresh.
	 */
	public void SetYosan(String cd, int amount) {
		ContentValues values = new ContentValues();
		values.put("YOSAN_AMOUNT", amount);
		getDB().update("MST_KAMOKU", values, "KAMOKU_CD = ?", new String[]{cd});
		Kamoku k = getKamoku(cd);
		if (k != null) k.YOSAN_AMOUNT = amount;
	}

	/**
	 * Sums the raw txtNewAmount strings, so the total covers the same accounts that GetYosan
	 * lists.
	 */
	public int GetYosanTotal(String kbn) {
		int total = 0;
		for (HashMap<String, String> row : GetYosan(kbn)) total += Integer.parseInt(row.get("txtNewAmount"));
		return total;
	}

	public int GetYosanAmount(String cd) {
		Kamoku k = getKamoku(cd);
		return k == null ? 0 : k.YOSAN_AMOUNT;
	}

	//----------------------------------------
	// 請求月
	//----------------------------------------
	public boolean getStaDateEnable() {
		return m_Pref.getBoolean("StaDateEnable", false);
	}

	public void setStaDateEnable(boolean value) {
		m_Pref.edit().putBoolean("StaDateEnable", value).apply();
	}

	public int getStaDate() {
		return m_Pref.getInt("StaDate", 1);
	}

	public void setStaDate(int value) {
		m_Pref.edit().putInt("StaDate", value).apply();
	}

	public int getHolidayAdjust() {
		return m_Pref.getInt("HolidayAdjust", 0);
	}

	public void setHolidayAdjust(int value) {
		m_Pref.edit().putInt("HolidayAdjust", value).apply();
	}

	public int getMonthlyStaDate() {
		return m_Pref.getInt("MonthlyStaDate", 0);
	}

	public void setMonthlyStaDate(int value) {
		m_Pref.edit().putInt("MonthlyStaDate", value).apply();
	}

	public int getStaMonth() {
		return m_Pref.getInt("StaMonth", 1);
	}

	public void setStaMonth(int value) {
		m_Pref.edit().putInt("StaMonth", value).apply();
	}

	/**
	 * Returns only the first matching row as a map, or null when nothing matches.
	 */
	private HashMap<String, String> queryClosingMonth(String where, String... args) {
		try (Cursor c = getDB().rawQuery("SELECT CLOSE_MONTH, STA_DATE, END_DATE FROM TRN_MONTH WHERE " + where, args)) {
			if (!c.moveToFirst()) return null;
			HashMap<String, String> map = new HashMap<>();
			map.put("CLOSE_MONTH", c.getString(0));
			map.put("STA_DATE", c.getString(1));
			map.put("END_DATE", c.getString(2));
			return map;
		}
	}

	/**
	 * Finds the closing month whose range contains day. The comparison works on strings because
	 * every date is stored as fixed-width yyyyMMdd.
	 */
	public HashMap<String, String> GetClosingMonth(Calendar day) {
		String date = GetDateString(day);
		return queryClosingMonth("STA_DATE <= ? AND END_DATE >= ?", date, date);
	}

	public HashMap<String, String> GetClosingMonthByKey(String key) {
		return queryClosingMonth("CLOSE_MONTH = ?", key);
	}

	/**
	 * Replaces every closing month with rows. insertOrThrow inside the transaction means one bad
	 * row rolls back the whole set, and the old table stays.
	 */
	public void UpdateMonthTable(ArrayList<HashMap<String, String>> rows) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			db.delete("TRN_MONTH", null, null);
			for (HashMap<String, String> row : rows) {
				ContentValues values = new ContentValues();
				values.put("CLOSE_MONTH", row.get("CLOSE_MONTH"));
				values.put("STA_DATE", row.get("STA_DATE"));
				values.put("END_DATE", row.get("END_DATE"));
				db.insertOrThrow("TRN_MONTH", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Moves day by shift days, one step at a time, until it lands on a weekday that is not in
	 * holidays. A Saturday with shift +1 becomes Monday, and with shift -1 it becomes Friday.
	 */
	public Calendar getAdjustedStaDate(Calendar day, int shift, boolean isJapanese, List<String> holidays) {
		Calendar cal = (Calendar) day.clone();
		if (shift == 0) return cal;
		// 土日と(日本語では)祝日を営業日までずらす
		while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				|| (isJapanese && holidays.contains(GetDateString(cal)))) {
			cal.add(Calendar.DATE, shift);
		}
		return cal;
	}

	//----------------------------------------
	// 設定
	//----------------------------------------
	public String getLanguageCd() {
		String code = m_Pref.getString("LanguageCd", "");
		// With no stored choice, the code is built from the device locale as language, then "-",
		// then country.
		return code.equals("") ? Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry() : code;
	}

	public void setLanguage(String code) {
		m_Pref.edit().putString("LanguageCd", code).apply();
	}

	public String[] getLanguages() {
		// Returns a copy, so callers cannot change the shared static array.
		return LANGUAGES.clone();
	}

	public void initLanguage(Context base) {
		// Keeps the device country and takes the language from the setting. This also changes the
		// JVM default Locale, which the currency formatting reads.
		Locale locale = new Locale(getLanguageCd().split("-")[0], Locale.getDefault().getCountry());
		Locale.setDefault(locale);
		Configuration config = base.getResources().getConfiguration();
		config.setLocale(locale);
		base.getResources().updateConfiguration(config, base.getResources().getDisplayMetrics());
	}

	/**
	 * Resources in the selected language, for the texts that AppCommon itself builds.
	 */
	private Resources getLanguageResources() {
		// Works on a copy of the configuration, so the application's own resources keep their
		// locale.
		Configuration config = new Configuration(getResources().getConfiguration());
		config.setLocale(new Locale(getLanguageCd().split("-")[0]));
		return createConfigurationContext(config).getResources();
	}

	public boolean getThemeSwitch() {
		return m_Pref.getBoolean("ThemeSwitch", false);
	}

	public void setThemeSwitch(boolean value) {
		m_Pref.edit().putBoolean("ThemeSwitch", value).apply();
	}

	public void initTheme(Activity activity) {
		// A theme set on an activity applies only to views inflated after this call.
		activity.setTheme(getThemeSwitch() ? R.style.AppTheme2 : R.style.AppTheme);
	}

	public boolean isBookkeeping() {
		return m_Pref.getBoolean("Bookkeeping", false);
	}

	public void setBookkeeping(boolean value) {
		m_Pref.edit().putBoolean("Bookkeeping", value).apply();
	}

	public boolean isHideBalance() {
		return m_Pref.getBoolean("HideBalance", false);
	}

	public void setHideBalance(boolean value) {
		m_Pref.edit().putBoolean("HideBalance", value).apply();
	}

	public boolean isShareParent() {
		return m_Pref.getBoolean("ShareParent", false);
	}

	public void setShareParent(boolean value) {
		m_Pref.edit().putBoolean("ShareParent", value).apply();
	}

	public boolean isHSummary() {
		return m_Pref.getBoolean("HSummary", false);
	}

	public void setHSummary(boolean value) {
		m_Pref.edit().putBoolean("HSummary", value).apply();
	}

	/**
	 * Reloads the cached flag from the setting. The default is true, so the calendar is shown
	 * until it is turned off.
	 */
	public void initDispCalendar() {
		m_DispCalendar = m_Pref.getBoolean("DispCalendar", true);
	}

	public boolean isDispCalendar() {
		return m_DispCalendar;
	}

	public void setDispCalendar(boolean value) {
		// Updates both the stored setting and the cache, so isDispCalendar reflects the change at
		// once.
		m_Pref.edit().putBoolean("DispCalendar", value).apply();
		m_DispCalendar = value;
	}

	public boolean isUseDailyMemo() {
		return m_Pref.getBoolean("UseDailyMemo", false);
	}

	public void setUseDailyMemo(boolean value) {
		m_Pref.edit().putBoolean("UseDailyMemo", value).apply();
	}

	public int getDisplayHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	//----------------------------------------
	// 広告と登録回数
	//----------------------------------------
	public void setNeedNonPersonalizedAd(boolean value) {
		m_NeedNonPersonalizedAd = value;
	}

	/**
	 * Replaces whatever is in the activity's adView container with a new banner and starts loading
	 * it.
	 */
	public void showAdMob(Activity activity) {
		try {
			FrameLayout container = activity.findViewById(R.id.adView);
			AdView adView = new AdView(activity);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.ad_unit_id));
			container.removeAllViews();
			container.addView(adView);
			AdRequest.Builder builder = new AdRequest.Builder();
			if (m_NeedNonPersonalizedAd) {
				Bundle extras = new Bundle();
				// The "npa" extra set to "1" asks AdMob for non-personalized ads.
				extras.putString("npa", "1");
				builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			}
			adView.loadAd(builder.build());
		} catch (Exception e) { }
	}

	public boolean isFirstRegister() {
		// 初回だけ true を返し、以後は回数を数える
		if (m_Pref.getInt("RegisterCount", 0) != 0) return false;
		setRegisterCount(1);
		return true;
	}

	/**
	 * Returns the new count, or a negative count unchanged.
	 */
	public int addRegisterCount() {
		int count = m_Pref.getInt("RegisterCount", 0);
		// -1 はレビュー依頼をしない状態
		if (count < 0) return count;
		setRegisterCount(count + 1);
		return count + 1;
	}

	public void setRegisterCount(int count) {
		m_Pref.edit().putInt("RegisterCount", count).apply();
	}

	//----------------------------------------
	// エクスポート・インポート
	//----------------------------------------
	public ArrayList<HashMap<String, String>> GetExportRecord(boolean isAll, Calendar from, Calendar to, boolean isOut,
			boolean isIns, boolean isTrn, List<KamokuRow> kamoku, String memo) {
		HashSet<String> excluded = new HashSet<>();
		for (KamokuRow row : kamoku) {
			if ("1".equals(row.getTxtDeleteFlg())) excluded.add(row.getTxtKamokuCd());
		}
		// MIN_DATE and "99999999" bracket every yyyyMMdd value, so an open end covers all stored
		// dates.
		String sta = isAll || from == null ? MIN_DATE : GetDateString(from);
		String end = isAll || to == null ? "99999999" : GetDateString(to);
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		for (HashMap<String, String> row : queryShiwake("AND SHIWAKE_DATE BETWEEN ? AND ? ORDER BY SHIWAKE_DATE, rowid", sta, end)) {
			String kbn = row.get("SHIWAKE_KBN");
			if ((kbn.equals("1") && !isOut) || (kbn.equals("2") && !isIns) || (kbn.equals("3") && !isTrn)) continue;
			if (excluded.contains(row.get("L_KAMOKU_CD")) || excluded.contains(row.get("R_KAMOKU_CD"))) continue;
			if (!row.get("REMARK").contains(memo)) continue;
			HashMap<String, String> map = new HashMap<>();
			map.put("SHIWAKE_DATE", row.get("SHIWAKE_DATE"));
			map.put("SHIWAKE_KBN", kbn);
			map.put("L_KAMOKU_CD", row.get("L_KAMOKU_CD"));
			map.put("L_KAMOKU_NAME", getKamokuName(row.get("L_KAMOKU_CD")));
			map.put("R_KAMOKU_CD", row.get("R_KAMOKU_CD"));
			map.put("R_KAMOKU_NAME", getKamokuName(row.get("R_KAMOKU_CD")));
			map.put("AMOUNT", row.get("AMOUNT"));
			// タブと改行は行を壊すため空白にする
			map.put("REMARK", row.get("REMARK").replaceAll("[\\t\\r\\n]", " "));
			list.add(map);
		}
		return list;
	}

	/**
	 * Checks every row first and inserts only if all are valid, so one bad line stops the whole
	 * import. On failure, the 1-based line numbers and messages are kept for GetImportErrors.
	 */
	public boolean ImportRecord(ArrayList<HashMap<String, String>> rows) {
		m_aryImportErrors.clear();
		ArrayList<ContentValues> records = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			HashMap<String, String> row = rows.get(i);
			Kamoku left = getKamoku(row.get("L_KAMOKU_CD"));
			Kamoku right = getKamoku(row.get("R_KAMOKU_CD"));
			String error = null;
			// A null date gives null here, so the length check is skipped. The length check
			// catches strings that parse but carry extra text.
			if (GetCalendar(row.get("SHIWAKE_DATE"), "yyyyMMdd") == null || row.get("SHIWAKE_DATE").length() != 8) {
				error = getString(R.string.import_err_date);
			} else if (!row.get("SHIWAKE_KBN").matches("[1-4]")) {
				error = getString(R.string.import_err_kbn);
			} else if (left == null || right == null) {
				error = getString(R.string.import_err_kamoku);
			} else if (!row.get("AMOUNT").matches("[0-9]{1,9}")) {
				error = getString(R.string.import_err_amount);
			}
			if (error != null) {
				HashMap<String, String> map = new HashMap<>();
				map.put("ERROR_LINE", String.valueOf(i + 1));
				map.put("ERROR_MESSAGE", error);
				m_aryImportErrors.add(map);
				continue;
			}
			// Accounts go to the L and R columns exactly as given, without the swap that
			// InsertShiwake does. Each row gets a new key from the import time.
			records.add(shiwakeValues(row.get("SHIWAKE_DATE"), row.get("SHIWAKE_KBN"), left, right,
					Integer.parseInt(row.get("AMOUNT")), row.get("REMARK")));
		}
		// 誤りが一つでもあれば何も取り込まない
		if (!m_aryImportErrors.isEmpty()) return false;
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			// All the inserts share one transaction, so an exception in any of them leaves no
			// imported rows.
			for (ContentValues values : records) db.insertOrThrow("TRN_SHIWAKE", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Returns the live list, which the next ImportRecord call clears.
	 */
	public ArrayList<HashMap<String, String>> GetImportErrors() {
		return m_aryImportErrors;
	}

	/**
	 * Older export format: it includes logically deleted rows with their DELETE_FLG, and dates get
	 * slashes added.
	 */
	public ArrayList<HashMap<String, String>> GetExportOldShiwake() {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		try (Cursor c = getDB().rawQuery("SELECT SHIWAKE_DATE, L_KAMOKU_CD, R_KAMOKU_CD, L_AMOUNT, REMARK, DELETE_FLG "
				+ "FROM TRN_SHIWAKE ORDER BY SHIWAKE_DATE, rowid", null)) {
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<>();
				String date = c.getString(0);
				map.put("SHIWAKE_DATE", date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6));
				// Commas in names and remarks become spaces so that each value stays in its own
				// comma-separated column.
				map.put("L_KAMOKU_NAME", getKamokuName(c.getString(1)).replace(",", " "));
				map.put("LR_SEPARATOR", "/");
				map.put("R_KAMOKU_NAME", getKamokuName(c.getString(2)).replace(",", " "));
				map.put("AMOUNT", c.getString(3));
				map.put("REMARK", (c.getString(4) == null ? "" : c.getString(4)).replaceAll("[,\\r\\n]", " "));
				map.put("DELETE_FLG", c.getString(5));
				list.add(map);
			}
		}
		return list;
	}

	//----------------------------------------
	// Bluetooth 共有
	//----------------------------------------
	private static final String[] SHARE_SHIWAKE_COLUMNS = {"KEY1", "KEY2", "KEY3", "SHIWAKE_DATE", "SHIWAKE_KBN", "FURIKAE_KBN",
			"L_KAMOKU_CD", "L_KAMOKU_KBN", "L_AMOUNT", "R_KAMOKU_CD", "R_KAMOKU_KBN", "R_AMOUNT", "REMARK", "DELETE_FLG"};
	private static final String[] SHARE_KAMOKU_COLUMNS = {"KAMOKU_CD", "KAMOKU_NAME", "KAMOKU_KBN", "LR_KBN", "YOSAN_AMOUNT",
			"YOSAN_FLG", "SORT_ORDER", "REMARK", "DEFAULT_FLG", "DELETE_FLG"};

	/**
	 * One table as one line: records separated by ";" and fields by ",", each field URL-encoded so
	 * that no separator, marker or line break can occur inside it.
	 */
	private String encodeTable(String table, String[] columns) throws Exception {
		// An empty table gives "". Fields follow the order of columns, which decodeTable relies
		// on.
		StringBuilder sb = new StringBuilder();
		try (Cursor c = getDB().query(table, columns, null, null, null, null, null)) {
			while (c.moveToNext()) {
				if (sb.length() > 0) sb.append(';');
				for (int i = 0; i < columns.length; i++) {
					if (i > 0) sb.append(',');
					sb.append(URLEncoder.encode(c.isNull(i) ? "" : c.getString(i), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses encodeTable into one ContentValues per record, with every value stored as a string.
	 * A null field sent as "" comes back as "".
	 */
	private ArrayList<ContentValues> decodeTable(String part, String[] columns) throws Exception {
		ArrayList<ContentValues> list = new ArrayList<>();
		// An empty part splits into a single "" record, which is skipped, so no rows come out.
		for (String record : part.split(";")) {
			if (record.equals("")) continue;
			// The -1 limit keeps trailing empty fields. Otherwise a record ending in an empty
			// value would be short, and reading fields[i] would throw.
			String[] fields = record.split(",", -1);
			ContentValues values = new ContentValues();
			for (int i = 0; i < columns.length; i++) values.put(columns[i], URLDecoder.decode(fields[i], "UTF-8"));
			list.add(values);
		}
		return list;
	}

	/**
	 * The entry table always comes first. The marker and account table follow only in the parent's
	 * reply.
	 */
	public String GetSendLine(boolean isReplyFromParent) throws Exception {
		String line = encodeTable("TRN_SHIWAKE", SHARE_SHIWAKE_COLUMNS);
		// 親の返信には科目を付ける
		if (isReplyFromParent) line += SHARE_MARKER + encodeTable("MST_KAMOKU", SHARE_KAMOKU_COLUMNS);
		return line;
	}

	public void ReflectRecvedShiwake(String line) throws Exception {
		// Only the entry part is applied, and everything from the marker on is ignored. The local
		// change flags are left alone.
		int marker = line.indexOf(SHARE_MARKER);
		ReflectRecvedShiwake(marker < 0 ? line : line.substring(0, marker), false);
	}

	/**
	 * Merges received entries by their keys: a new entry is added, and a deletion on either side
	 * deletes it on both. With isFromParent the parent's merged state has been applied, so the
	 * local change flags are cleared.
	 */
	public void ReflectRecvedShiwake(String part, boolean isFromParent) throws Exception {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			for (ContentValues values : decodeTable(part, SHARE_SHIWAKE_COLUMNS)) {
				String[] keys = {values.getAsString("KEY1"), values.getAsString("KEY2"), values.getAsString("KEY3")};
				// Rows copied from the other device count as neither new nor changed here.
				values.put("INSERT_FLG", 0);
				values.put("UPDATE_FLG", 0);
				// insertWithOnConflict returns -1 when the key already exists. Only a received
				// deletion is then applied, so a received live copy never undoes a local deletion.
				if (db.insertWithOnConflict("TRN_SHIWAKE", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1
						&& values.getAsString("DELETE_FLG").equals("1")) {
					ContentValues deleted = new ContentValues();
					deleted.put("DELETE_FLG", 1);
					// Only DELETE_FLG is set, and UPDATE_FLG keeps its local value.
					db.update("TRN_SHIWAKE", deleted, "KEY1 = ? AND KEY2 = ? AND KEY3 = ?", keys);
				}
			}
			if (isFromParent) {
				ContentValues flags = new ContentValues();
				flags.put("INSERT_FLG", 0);
				flags.put("UPDATE_FLG", 0);
				db.update("TRN_SHIWAKE", flags, null, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void ReflectRecvedKamoku(String part) throws Exception {
		// Decoded before the transaction, so a malformed part throws before anything is deleted.
		ArrayList<ContentValues> records = decodeTable(part, SHARE_KAMOKU_COLUMNS);
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			// 科目は親の内容に置き換える
			db.delete("MST_KAMOKU", null, null);
			// The table becomes a copy of the received accounts. The cache keeps the old list
			// until RefreshKamokuList runs.
			for (ContentValues values : records) db.insertOrThrow("MST_KAMOKU", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
