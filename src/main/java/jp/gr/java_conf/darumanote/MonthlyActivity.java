/*
 * Builds a scrollable table of monthly or yearly totals and lets the user open charts or a daily
 * list from it. onCreate sets up views, icons and pixel sizes, works out m_TargetMonth and then
 * calls createTable, which must come last because it reads all of these. createTable gets a list
 * of row maps from AppCommon. Row 0 becomes the header and every other row becomes a detail or
 * category row. Each row is split into one cell in a fixed left column and a scrolling row of
 * thirteen amount cells. getCellView builds each cell and stores its position in the view tag,
 * which the click handler parses to toggle the table type or start ChartActivity, PieChartActivity
 * or DailyShiwakeActivity.
 */
package jp.gr.java_conf.darumanote;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class MonthlyActivity extends AppCompatActivity {

	//========================================
	// テーブル種別
	//========================================
	private enum enmTableType{
		MONTHLY,		// 月計
		YEARLY			// 年計
	}

	//========================================
	// 行種別
	//========================================
	private enum enmRowType{
		HEADER,			// ヘッダ
		CATEGORY,		// カテゴリ
		DETAIL			// 明細
	}

	//========================================
	// セル列種別
	//========================================
	private enum enmCellType{
		KAMOKU,			// 科目
		MONTH,			// 月
		AMOUNT			// 金額
	}

	/**
	 * Percent of the screen width given to each cell; a 1080 px wide screen gives 1080 * 30 / 100
	 * = 324 px per cell.
	 */
	private final static int WIDTH_PER_SCREEN	= 30;
	private final static int ROW_HEIGHT_DP		= 22;
	private final static int CELL_PADDING_DP	= 2;
	/**
	 * Set from display density in onCreate before createTable runs, and read by getCellView for
	 * every cell.
	 */
	private int m_RowHeightPixel;
	private int m_CellPaddingPixel;
	/**
	 * Flipped when the user taps a column -1 cell whose KamokuKbn is "0". getCellView reads it to
	 * pick the header label, and the click handler reads it to choose what to open.
	 */
	private enmTableType m_CurTableType = enmTableType.MONTHLY;
	private AppCommon m_objCommon = null;
	/**
	 * Lets the global layout listener scroll to the right end only once; without it every later
	 * layout would jump back to the right.
	 */
	private boolean m_isFirstLayout = true;
	/**
	 * Row 0 holds the header labels and the other rows hold one entry each. The keys are
	 * txtKamokuKbn00, txtKamokuCd00, txtKamokuName00 and txtAmount00 to txtAmount12. The whole
	 * list is also passed to AppCommon.SetChartMonthly before a chart opens.
	 */
	private ArrayList<HashMap<String, String>> m_aryMonthly;
	private TableLayout m_lytHeaderFixedColumn;
	private TableLayout m_lytDetailFixedColumn;
	private TableLayout m_lytHeaderScrollable;
	private TableLayout m_lytDetailScrollable;
	/**
	 * The base month for all column offsets: day 1 of the current month, or the STA_DATE of the
	 * closing month when start dates are enabled.
	 */
	private Calendar m_TargetMonth;
	private Drawable m_imgPieChart = null;
	private Drawable m_imgBarChart = null;
	private Drawable m_imgSwitchMY = null;

	//----------------------------------------
	// onCreate
	//----------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		//------------------------------
		// テーマを反映
		//------------------------------
		try {
			((AppCommon)this.getApplication()).initTheme(MonthlyActivity.this);
		} catch (Exception e) { }

		setContentView(R.layout.activity_monthly);

		m_objCommon = (AppCommon)this.getApplication();
		m_lytHeaderFixedColumn	  = findViewById(R.id.lytHeaderFixedColumn);
		m_lytDetailFixedColumn	  = findViewById(R.id.lytDetailFixedColumn);
		m_lytHeaderScrollable	  = findViewById(R.id.lytHeaderScrollable);
		m_lytDetailScrollable	  = findViewById(R.id.lytDetailScrollable);
		HorizontalScrollView scrHeaderScrollable = findViewById(R.id.scrHeaderScrollable);
		HorizontalScrollView scrDetailScrollable = findViewById(R.id.scrDetailScrollable);

		//------------------------------
		// 画像をセット
		//------------------------------
		try {
			// The theme switch picks which icon set is used for the pie and bar chart images.
			if (!m_objCommon.getThemeSwitch()) {
				m_imgPieChart = ContextCompat.getDrawable(MonthlyActivity.this, R.drawable.ic_piechart1);
				m_imgBarChart = ContextCompat.getDrawable(MonthlyActivity.this, R.drawable.ic_barchart1);
			} else {
				m_imgPieChart = ContextCompat.getDrawable(MonthlyActivity.this, R.drawable.ic_piechart2);
				m_imgBarChart = ContextCompat.getDrawable(MonthlyActivity.this, R.drawable.ic_barchart2);
			}
			m_imgSwitchMY = ContextCompat.getDrawable(MonthlyActivity.this, R.drawable.ic_switchmy);

			float density = getResources().getDisplayMetrics().density;
			// setCompoundDrawables draws with the bounds already set on each drawable, so all
			// three are sized to 14 dp; density 2.5 gives 35 px.
			int iSize = Math.round(14 * density);
			m_imgPieChart.setBounds(0, 0, iSize, iSize);
			m_imgBarChart.setBounds(0, 0, iSize, iSize);
			m_imgSwitchMY.setBounds(0, 0, iSize, iSize);
		} catch (Exception e) { }

		//------------------------------
		// スクロールリンク
		//------------------------------
        try {
            // View.setOnScrollChangeListener exists only from API 23. On older devices the header
            // and detail rows scroll on their own.
            if (Build.VERSION.SDK_INT >= 23) { //---API23(Android6.0)以上
                //---ヘッダのスクロールでデータ部をスクロールさせるリスナー
                scrHeaderScrollable.setOnScrollChangeListener(
                        (view, scrollX, scrollY, oldX, oldY) -> scrDetailScrollable.setScrollX(scrollX));
                //---データ部のスクロールでヘッダをスクロールさせるリスナー
                scrDetailScrollable.setOnScrollChangeListener(
                        (view, scrollX, scrollY, oldX, oldY) -> scrHeaderScrollable.setScrollX(scrollX));
            }
        } catch (Exception e) { }

		//------------------------------
		// 行高とセルパディングを計算
		//------------------------------
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// The cast truncates; density 1.5 gives 33 px row height and 3 px padding.
		m_RowHeightPixel  = (int)(dm.density * ROW_HEIGHT_DP);
		m_CellPaddingPixel= (int)(dm.density * CELL_PADDING_DP);

		//------------------------------
		// 表示開始時に右端にスクロール
		//------------------------------
		m_isFirstLayout = true;
		// The listener stays registered and runs on every layout, so the flag limits it to the
		// first one. Columns are added from 12 down to 00, so scrolling right shows column 00.
		scrDetailScrollable.getViewTreeObserver()
				.addOnGlobalLayoutListener(() -> {
					if (m_isFirstLayout) {
						scrHeaderScrollable.fullScroll(View.FOCUS_RIGHT);
						scrDetailScrollable.fullScroll(View.FOCUS_RIGHT);
						m_isFirstLayout = false;
					}
				});

		//------------------------------
		// 指定月のテーブルを生成
		//------------------------------
		Calendar curDate = m_objCommon.GetCurDate();
		try {
			m_TargetMonth = Calendar.getInstance();
			// Day 1 of the current month is the default. If any later step throws, the value
			// already assigned is kept.
			m_TargetMonth.set(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH), 1);
			if (m_objCommon.getStaDateEnable()) {
				HashMap<String, String> MstMonthlyRow = m_objCommon.GetClosingMonth(curDate);
				if (MstMonthlyRow != null) {
					//---当月の開始日からとする
					String DateStr = Objects.requireNonNull(MstMonthlyRow.get("STA_DATE"));
					m_TargetMonth = m_objCommon.GetCalendar(DateStr, "yyyyMMdd");
				}
			}
		} catch (Exception ex) { }
		// Must come after the pixel sizes, icons and m_TargetMonth are set, because createTable
		// and getCellView read them.
		createTable(m_CurTableType);

		//------------------------------
		// 戻りボタン押下
		//------------------------------
		Button btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(view -> finish());

		//------------------------------
		// AdMob表示
		//------------------------------
		m_objCommon.showAdMob(MonthlyActivity.this);

	}

	//----------------------------------------
	// テーブルを生成
	//----------------------------------------
	private void createTable(enmTableType TableType){

		try {
			//------------------------------
			// 対象年月をセット
			//------------------------------
			Calendar curDate = Calendar.getInstance();
			// Builds a fresh Calendar with the same year, month and day; the time of day comes
			// from getInstance.
			curDate.set(m_TargetMonth.get(Calendar.YEAR), m_TargetMonth.get(Calendar.MONTH), m_TargetMonth.get(Calendar.DATE));

			//------------------------------
			// 月計・年計データを取得
			//------------------------------
			switch (TableType){
				case YEARLY:
					//---年計
					m_aryMonthly = m_objCommon.GetYearly(curDate);
					break;
				case MONTHLY:
				default:
					//---月計
					m_aryMonthly = m_objCommon.GetMonthly(curDate);
					break;
			}
		} catch (Exception ex) {
			// If fetching the data fails, the screen closes and the tables are left unchanged.
			finish();
			return;
		}

		//------------------------------
		// 各テーブルのView管理変数をクリア
		//------------------------------
		m_lytHeaderFixedColumn.removeAllViews();
		m_lytHeaderScrollable.removeAllViews();
		m_lytDetailFixedColumn.removeAllViews();
		m_lytDetailScrollable.removeAllViews();

		//------------------------------
		// 行
		//------------------------------
		TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Fixed-column cells go straight into their TableLayout, while the amount cells go into a
		// TableRow. Both get the same row height, so the left and right parts stay aligned.
		for (int iRow = 0; iRow < m_aryMonthly.size(); iRow++) {

			HashMap<String, String> rowMap = m_aryMonthly.get(iRow);
			TableRow tr = new TableRow(MonthlyActivity.this);
			tr.setLayoutParams(rowLayoutParams);

			String strKamokuKbn  = rowMap.get("txtKamokuKbn00");
			String strKamokuCd   = rowMap.get("txtKamokuCd00");
			String strKamokuName = rowMap.get("txtKamokuName00");

			TextView txt;
			if (iRow == 0) {
				//---ヘッダ行
				txt = getCellView(enmRowType.HEADER, enmCellType.KAMOKU, strKamokuKbn, strKamokuCd, strKamokuName, -1, strKamokuName);
				m_lytHeaderFixedColumn.addView(txt);
				// The loop counts down, so key txtAmount12 is the leftmost column and txtAmount00
				// the rightmost.
				for (int iCol = 12; iCol >= 0; iCol--) {
					String strColumnAmount = rowMap.get("txtAmount" + String.format(Locale.US, "%02d", iCol));
					txt = getCellView(enmRowType.HEADER, enmCellType.MONTH, strKamokuKbn, strKamokuCd, strKamokuName, iCol, strColumnAmount);
					tr.addView(txt);
				}
				m_lytHeaderScrollable.addView(tr);
			} else {
				//---データ行
				enmRowType RowType = enmRowType.DETAIL;
				// Only an empty, non-null code marks a category row; a null code stays DETAIL.
				if (strKamokuCd != null && strKamokuCd.equals("")) {
					RowType = enmRowType.CATEGORY;
				}
				txt = getCellView(RowType, enmCellType.KAMOKU, strKamokuKbn, strKamokuCd, strKamokuName, -1, strKamokuName);
				m_lytDetailFixedColumn.addView(txt);
				for (int iCol = 12; iCol >= 0; iCol--) {
					String strColumnAmount = rowMap.get("txtAmount" + String.format(Locale.US, "%02d", iCol));
					txt = getCellView(RowType, enmCellType.AMOUNT, strKamokuKbn, strKamokuCd, strKamokuName, iCol, strColumnAmount);
					tr.addView(txt);
				}
				m_lytDetailScrollable.addView(tr);
			}
		}
	}

	//----------------------------------------
	// TextViewを取得
	//----------------------------------------
	private TextView getCellView(enmRowType rowType, enmCellType cellType, String strKamokuKbn, String strKamokuCd, String strKamokuName, int iColumn, String strValue){

		int width = getResources().getDisplayMetrics().widthPixels;
		TextView txt = new TextView(MonthlyActivity.this);
		// The header's name cell ignores strValue and shows a label for the current table type, so
		// toggling relabels it.
		if (rowType == enmRowType.HEADER && cellType == enmCellType.KAMOKU) {
			//---ヘッダ行の科目
			if (m_CurTableType == enmTableType.MONTHLY) { txt.setText(getString(R.string.sum_monthly)); }
			else										{ txt.setText(getString(R.string.sum_yearly));	}
		} else {
			txt.setText(strValue);
		}
		// Packs the four fields the click handler needs, such as "1::Name:-1" for a category name
		// cell. A null field becomes the text "null".
		String strTag = strKamokuKbn + ":" + strKamokuCd + ":" + strKamokuName + ":" + iColumn;
		txt.setTag(strTag);
		txt.setWidth(width * WIDTH_PER_SCREEN / 100);
		txt.setMinHeight(0);
		txt.setMinimumHeight(0);
		txt.setPadding(m_CellPaddingPixel, 0, m_CellPaddingPixel, 0);
		txt.setHeight(m_RowHeightPixel);
		switch (rowType) {
			case HEADER:
				txt.setBackgroundResource(R.drawable.bg_button_base);
				txt.setTextColor(ContextCompat.getColor(MonthlyActivity.this, R.color.fr_button_base));
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.row_middle_text_size));
				break;
			case DETAIL:
				txt.setBackgroundResource(R.drawable.bg_monthly_base);
				txt.setTextColor(ContextCompat.getColor(MonthlyActivity.this, R.color.fr_base));
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.row_small_text_size));
				break;
			case CATEGORY:
				// Resolves a theme attribute to a color resource id, so the category text color
				// follows the active theme.
				TypedValue attribute = new TypedValue();
				getTheme().resolveAttribute(R.attr.fr_monthly_cur, attribute, true);
				txt.setBackgroundResource(R.drawable.bg_monthly_top);
				txt.setTextColor(ContextCompat.getColor(MonthlyActivity.this, attribute.resourceId));
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.row_middle_text_size));
				//---カテゴリ行は科目以外をタップ不可にする
				if (cellType != enmCellType.KAMOKU) {
					txt.setEnabled(false);
				}
				break;
		}
		txt.setSingleLine();

		switch (cellType) {
			case KAMOKU:
				// Category names get a leading space and month headers a trailing space, to keep
				// them off the cell edges.
				if (rowType == enmRowType.CATEGORY) {
					String strFullValue = " " + strValue;
					txt.setText(strFullValue);
				}
				txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				txt.setEllipsize(TextUtils.TruncateAt.END);
				break;
			case MONTH:
				String strFullValue = strValue + " ";
				txt.setText(strFullValue);
				txt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
				// Ellipsizing at the start keeps the right end of a long value visible.
				txt.setEllipsize(TextUtils.TruncateAt.START);
				break;
			case AMOUNT:
				txt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
				txt.setEllipsize(TextUtils.TruncateAt.START);
				break;
		}

		//------------------------------
		// 画像をセット
		//------------------------------
		try {
			// The switch icon marks the header name cell that toggles the table, the pie icon
			// marks month headers, and the bar icon marks category names.
			if (rowType == enmRowType.HEADER && cellType == enmCellType.KAMOKU) {
				if (m_imgSwitchMY != null) {
					txt.setCompoundDrawables(m_imgSwitchMY, null, null, null);
				}
			}
			if (rowType == enmRowType.HEADER && cellType == enmCellType.MONTH) {
				if (m_imgPieChart != null) {
					txt.setCompoundDrawables(null, null, m_imgPieChart, null);
				}
			}
			if (rowType == enmRowType.CATEGORY && cellType == enmCellType.KAMOKU) {
				if (m_imgBarChart != null) {
					txt.setCompoundDrawables(m_imgBarChart, null, null, null);
				}
			}
		} catch (Exception e) { }

		//------------------------------
		// タップ時の処理
		//------------------------------
		txt.setOnClickListener(v -> {
			try {
				// The tag fields are split on ":" and only columns -1 to 12 are accepted; anything
				// else, or a parse failure caught below, ignores the tap.
				String[] ary = v.getTag().toString().split(":");
				String _strKamokuKbn  = ary[0];
				String _strKamokuCd   = ary[1];
				String _strKamokuName = ary[2];
				int _iColumn = Integer.parseInt(ary[3]);
				if (_strKamokuKbn == null || _strKamokuCd == null || _iColumn < -1 || _iColumn > 12) {
					return;
				}
				// Column -1 is the name cell. A tap on it either rebuilds the table or opens the
				// bar chart, and nothing else runs.
				if (_iColumn == -1) {
					if (_strKamokuKbn.equals("0")) {
						//---合計をクリックなら、表示内容を切り替える
						if (m_CurTableType == enmTableType.MONTHLY) {
							m_CurTableType = enmTableType.YEARLY;
						} else {
							m_CurTableType = enmTableType.MONTHLY;
						}
						createTable(m_CurTableType);
					} else {
						//---それ以外は棒グラフを呼び出す
						m_objCommon.SetChartMonthly(m_aryMonthly);
						Intent in = new Intent(MonthlyActivity.this, ChartActivity.class);
						in.putExtra("KamokuKbn", _strKamokuKbn);
						in.putExtra("KamokuCd", _strKamokuCd);
						in.putExtra("KamokuName", _strKamokuName);
						startActivity(in);
					}
					return;
				}

				//------------------------------
				// 対象年月をセット
				//------------------------------
				Calendar targetMonth = Calendar.getInstance();
				// Finds the last day of the month that lies the column number back from the target
				// month M. Column 0 adds 1 month and goes back one day, giving the last day of M.
				// Column 2 adds -1 month, then goes back one day, giving the last day of M-2.
				try { //---列番号は当月からの遡り月数
					targetMonth.set(m_TargetMonth.get(Calendar.YEAR), m_TargetMonth.get(Calendar.MONTH), 1);
					targetMonth.add(Calendar.MONTH, 1 - _iColumn);
					targetMonth.add(Calendar.DAY_OF_MONTH, -1);
				} catch (Exception ex) {
				}

				//------------------------------
				// 開始日指定時対応
				//------------------------------
				if (m_objCommon.getStaDateEnable()) {
					try {
						// Uses the header label of the tapped column, with slashes removed, as the
						// closing-month key. If that row exists, its END_DATE replaces the
						// computed date.
						String keyCurMonth = m_aryMonthly.get(0).get("txtAmount" + String.format(Locale.US, "%02d", _iColumn));
						if (keyCurMonth != null) {
							keyCurMonth = keyCurMonth.replace("/", "");
							HashMap<String, String> MstMonthlyRow = m_objCommon.GetClosingMonthByKey(keyCurMonth);
							if (MstMonthlyRow != null) {
								//---当月の終了日までとする
								String DateStr = Objects.requireNonNull(MstMonthlyRow.get("END_DATE"));
								targetMonth = m_objCommon.GetCalendar(DateStr, "yyyyMMdd");
							}
						}
					} catch (Exception ex) { }
				}

				//------------------------------
				// 各画面を呼び出す
				//------------------------------
				if (_strKamokuKbn.equals("0")) {

					//---合計なら、円グラフを呼び出す
					m_objCommon.SetChartMonthly(m_aryMonthly);
					Intent in = new Intent(MonthlyActivity.this, PieChartActivity.class);
					if (m_CurTableType == enmTableType.MONTHLY) {
						in.putExtra("IsMonthly", 1);
					} else {
						in.putExtra("IsMonthly", 0);
					}
					in.putExtra("Offset", _iColumn);
					startActivity(in);

				} else if (m_CurTableType == enmTableType.MONTHLY && !_strKamokuCd.equals("")) {

					//---月計なら日別明細を呼び出す
					Intent in = new Intent(MonthlyActivity.this, DailyShiwakeActivity.class);
					in.putExtra("YYYYMMDD", m_objCommon.GetDateString(targetMonth));
					in.putExtra("KamokuCd", _strKamokuCd);
					in.putExtra("KamokuName", _strKamokuName);
					// The request code must match the case in onActivityResult.
					startActivityForResult(in, MainActivity.REQUESTCODE_DAILYSHIWAKE);

				}
			} catch (Exception ex) { }
		});
		return txt;
	}

	//----------------------------------------
	// onActivityResult
	//----------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent){
		super.onActivityResult(requestCode, resultCode, resultIntent);

		// Only the daily list result is handled. On RESULT_OK its YYYYMMDD is passed back to this
		// screen's caller and this screen closes; other results leave it open.
		switch (requestCode){
			//--------------------
			case MainActivity.REQUESTCODE_DAILYSHIWAKE:	//---日別明細
		//--------------------
				if (resultCode == RESULT_OK) {
					// With no result Intent there is no date to pass on, so this screen stays
					// open.
					if (resultIntent == null) {
						return;
					}
					String YYYYMMDD = resultIntent.getStringExtra("YYYYMMDD");

					//---呼び出し元に戻り値を返す
					Intent in = new Intent();
					in.putExtra("YYYYMMDD", YYYYMMDD);
					setResult(RESULT_OK, in);
					finish();
				}
				break;
		}
	}

	//----------------------------------------
	// onBackPressed
	//----------------------------------------
	@Override
	public void onBackPressed(){
		//--- 何もせずにActivity終了
		finish();
	}

}
