/*
 * Draws a pie chart and a ranked list of expense items for one month or year, plus income, expense
 * and balance totals, from the summary rows the application object supplies. onCreate reads the
 * monthly/yearly flag and the starting column offset from the intent, and every offset change then
 * calls UpdateTitleText and displayChart together. displayChart rebuilds both entry lists from
 * m_aryMonthly for the column chosen by m_iCurOffset and sorts them the same way. It feeds one
 * list to the chart and the other to the ListView, and both index the getColors palette by
 * position, so a row's swatch matches its slice.
 */
package jp.gr.java_conf.darumanote;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class PieChartActivity extends AppCompatActivity {
	/**
	 * Share below which a slice keeps its size but loses its label. With a total of 10000, an item
	 * of 400 (0.04) is drawn unlabelled, while 500 (exactly 0.05) keeps its name.
	 */
	private static final float  MIN_RATE    = (float)0.05;      // グラフ表示する最小の割合

	private AppCommon			 m_objCommon			= null;
	private PieChart             m_chtPieChart			= null;	// 円グラフ
	private ListView             m_lstPieChart			= null;	// 円グラフのリスト
	/**
	 * Chart entries: the same amounts as m_aryListEntry, but names of items under MIN_RATE are
	 * blanked. Cleared and refilled on each displayChart.
	 */
	private final    ArrayList<PieEntry>                 m_aryEntry		    = new ArrayList<>();		// 円グラフに表示するArrayList(その他を含む）
	/**
	 * List entries with full names, kept in the same descending order as m_aryEntry so list row i
	 * and slice i share a color.
	 */
	private final    ArrayList<PieEntry>				     m_aryListEntry  	 = new ArrayList<>();		// 本項目のArrayList
	private final    ArrayList<HashMap<String, String>>  m_aryPieChart	     = new ArrayList<>();		// リストに表示するArrayList
	/**
	 * 1 formats the title as year and month, and any other value as a year only. Defaults to 1
	 * when the intent has no extra.
	 */
	private int                  m_iIsMonthly;									// 月別か年別か
	/**
	 * Column suffix 00 to 12 used to build keys such as "iAmount03". The previous button raises it
	 * and the next button lowers it, always within 0..12.
	 */
	private int                  m_iCurOffset;									// 表示する年月
	private Button               m_btnMonth			= null;						// 年月表示
	private TextView             m_lblIncomeAmount	= null;						// 収入の合計表示
	private TextView             m_lblExpensAmount	= null;						// 支出の合計表示
	private TextView             m_lblIncExpAmount	= null;						// 収支の合計表示
	/**
	 * Summary rows from GetChartMonthly. Each row carries txtKamokuKbn00, txtKamokuCd00,
	 * txtKamokuName00 and one iAmountNN per offset, and row 0's txtAmountNN serves as the period
	 * label.
	 */
	private ArrayList<HashMap<String, String>>  m_aryMonthly     = null;		// 集計


	////////////////////////////////////////////////////////////////////////////////////////////////
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the inflated layout picks it up. A failure
		// leaves the default theme.
		try {
			((AppCommon)getApplication()).initTheme(this);
		} catch(Exception ignored ) {
		}
		setContentView(R.layout.activity_pie_chart);

		// 独自クラス
		m_objCommon = (AppCommon)getApplication();
		m_aryMonthly = m_objCommon.GetChartMonthly();
		// With no summary the screen closes at once, and the return keeps the rest of onCreate
		// from touching the null list.
		if(m_aryMonthly == null) {					// レコードがあるかどうか
			this.finish();
			return;
		}


		m_btnMonth     = (Button)findViewById(R.id.btnMonth);
		Button btnPreMonth = findViewById(R.id.btnPreMonth);
		Button btnNxtMonth = findViewById(R.id.btnNxtMonth);
		m_chtPieChart = (PieChart) findViewById(R.id.chtPieChart);
		m_lstPieChart = (ListView) findViewById(R.id.lstPieChart);
		m_lblIncomeAmount = (TextView) findViewById(R.id.lblIncomeAmount);
		m_lblExpensAmount = (TextView) findViewById(R.id.lblExpensAmount);
		m_lblIncExpAmount = (TextView) findViewById(R.id.lblIncExpAmount);

		// 表示状態
		Intent intent = this.getIntent();
		m_iIsMonthly = intent.getIntExtra("IsMonthly", 1);
		m_iCurOffset = intent.getIntExtra("Offset", 0);

		// グラフ表示
		UpdateTitleText();
		displayChart();


		m_btnMonth.setOnClickListener(view -> {
			// Returns to offset 0. Both calls run each time so the title and chart stay on the
			// same column.
			m_iCurOffset = 0;
			UpdateTitleText();
			displayChart();
		});

		// 前の月（年）
		btnPreMonth.setOnClickListener(view -> {
			// At 12 the click does nothing visible: the offset stays 12 and nothing is redrawn, so
			// 12 is the furthest column reachable.
			if(m_iCurOffset + 1 > 12) {
				m_iCurOffset = 12;
			}
			else {
				m_iCurOffset++;
				UpdateTitleText();
				displayChart();
			}
		});

		// 来月（来年）
		btnNxtMonth.setOnClickListener(view -> {
			// At 0 the click is ignored, so the offset never goes negative and never builds a key
			// like "iAmount-1".
			if(m_iCurOffset - 1 < 0) {
				m_iCurOffset = 0;
			}
			else {
				m_iCurOffset--;
				UpdateTitleText();
				displayChart();
			}
		});

		Button btnBack     = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(view -> finish());

		m_objCommon.showAdMob(this);
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	private void UpdateTitleText() {
		String  l_strDate;
		// タイトルの更新
		l_strDate = m_aryMonthly.get(0).get("txtAmount" + String.format(Locale.US, "%02d", m_iCurOffset));
		// The label is reformatted only for the Japanese language-country code; everywhere else it
		// is shown as stored.
		if(m_objCommon.getLanguageCd().equals(Locale.JAPANESE.getLanguage() + "-" + Locale.JAPAN.getCountry())) {
			try {
				if (m_iIsMonthly == 1) {
					String[] date = l_strDate.split("/");
					// Monthly labels are split on "/" into year and month. parseInt drops a
					// leading zero, so a month part "05" shows as 5 on a new line under the year.
					// A label without "/" or with a non-numeric month throws here, and the raw
					// label is kept.
					l_strDate = date[0] + "年\n" + Integer.parseInt(date[1]) + "月";
				} else {
					l_strDate = l_strDate + "年";
				}
			} catch(Exception ignore) {
			}
		}
		m_btnMonth.setText(l_strDate);
	}


	/**************************************************************************
	 * 円グラフを表示
	 */
	private void displayChart() {
		int		l_iAmount = 0;
		int     l_iTotal = 0;
		int     l_iIncome = 0;
		String  l_txtKamokuKbn;
		String  l_txtKamokuCd;
		String  l_txtKamokuName;

		try {
			// Both entry lists and the chart are emptied first, because the same lists are reused
			// for every offset.
			m_aryEntry.clear();
			m_aryListEntry.clear();
			m_chtPieChart.clear();

			for(int i = 0 ; i < m_aryMonthly.size() ; i++) {
				// 収入のとき
				HashMap<String,String> l_hashChart = m_aryMonthly.get(i);
				l_txtKamokuKbn  = l_hashChart.get("txtKamokuKbn00");
				l_txtKamokuCd   = l_hashChart.get("txtKamokuCd00");
				l_txtKamokuName = l_hashChart.get("txtKamokuName00").trim();
				if(l_txtKamokuKbn.equals("3")) {
					// The income row with an empty subject code gives the income total. Income
					// rows that have a code are not charted.
					if(l_txtKamokuCd.equals("")) {
						l_iIncome = Integer.parseInt(l_hashChart.get("iAmount" + String.format(Locale.US, "%02d", m_iCurOffset)));
					}
				}

				// 支出のとき
				if(l_txtKamokuKbn.equals("4")) {
					l_iAmount = Integer.parseInt(l_hashChart.get("iAmount" + String.format(Locale.US, "%02d", m_iCurOffset)));
					// An expense row with an empty subject code is the expense total used for
					// shares and the centre text. Every other expense row becomes a slice and a
					// list line.
					if(l_txtKamokuCd.equals("")) {
						l_iTotal = l_iAmount;
					}
					else {
						// 円グラフ表示用
						m_aryListEntry.add(new PieEntry((float) l_iAmount, l_txtKamokuName));
						// The share test only works once the total is known. If a detail row comes
						// before the total row in m_aryMonthly, l_iTotal is still 0 and that row
						// keeps its label whatever its size.
						if (l_iTotal != 0 && (float) l_iAmount / l_iTotal < MIN_RATE) {
							l_txtKamokuName = "";
						}
						m_aryEntry.add(new PieEntry((float) l_iAmount, l_txtKamokuName));
					}
				}
			}

			// array sort
			Collections.sort(m_aryListEntry, new PieEntryComparator());
			Collections.sort(m_aryEntry    , new PieEntryComparator());


			// Dataをセット
			PieDataSet dataSet = new PieDataSet(m_aryEntry, "");
			PieData    data    = new PieData(dataSet);
			m_chtPieChart.setData(data);

			m_chtPieChart.setExtraOffsets(0, 0,0,0);
			m_chtPieChart.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_base));

			m_chtPieChart.getDescription().setEnabled(false);

			// font size
			Resources resources = getResources();
			// Converts the pixel dimension to dp for the chart setters; for example, 32px at
			// density 2.0 gives 16. The cast truncates.
			int iTextSize = (int)(resources.getDimension(R.dimen.base_text_size) / resources.getDisplayMetrics().density);
			int iColor = ContextCompat.getColor(this, R.color.fr_base);

			// 中央の文字
			String l_strCenterText = m_objCommon.GetCurrencyString(l_iTotal);
			m_chtPieChart.setHoleRadius(40);
			m_chtPieChart.setTransparentCircleRadius(40);
			m_chtPieChart.setHoleColor(ContextCompat.getColor(this, R.color.bg_base));
			m_chtPieChart.setCenterText(l_strCenterText);
			m_chtPieChart.setCenterTextSize(iTextSize);
			m_chtPieChart.setCenterTextColor(iColor);

			// Entryのラベル
			m_chtPieChart.setEntryLabelTextSize(iTextSize);
			m_chtPieChart.setEntryLabelColor(iColor);

			// Values are not drawn on slices, so the formatter below only takes effect if value
			// drawing is turned on.
			dataSet.setDrawValues(false);
			dataSet.setValueTextSize(iTextSize);
			dataSet.setValueTextColor(iColor);
			dataSet.setValueFormatter(new ValueFormatter() {
				@Override public String getFormattedValue(float value) {
					return m_objCommon.GetCurrencyString((int)value);

				}
			});

			// 色
			dataSet.setColors(getColors());

			// 凡例を消去
			m_chtPieChart.getLegend().setEnabled(false);

			// グラフ再描画
			m_chtPieChart.notifyDataSetChanged();
			m_chtPieChart.invalidate();


			// LIST VIEW
			m_aryPieChart.clear();
			for(int i = 0 ; i < m_aryListEntry.size() ; i++) {
				PieEntry entry = m_aryListEntry.get(i);
				HashMap<String,String> clsRecord = new HashMap<>();

				clsRecord.put("txtKamokuName",entry.getLabel());								// 科目名
				clsRecord.put("txtAmount",m_objCommon.GetCurrencyString((int)entry.getValue()));// 金額
				String l_strRate = "0.0";
				// The share stays "0.0" when there is no total row, which avoids dividing by zero.
				// For example, 2500 of 10000 gives "25.0%".
				if(l_iTotal != 0) {
					l_strRate = String.format(Locale.US, "%.1f", (double) entry.getValue() / l_iTotal * 100);	// 割合
				}
				clsRecord.put("txtPercent",l_strRate + "%");		// 割合

				// 集計リストに追加する
				m_aryPieChart.add(clsRecord);
			}

			///////////////////////////////////////////////////////////////////////////////////////////
			// 集計リストを表示する
			SimpleAdapter adapter = new SimpleAdapter(
					this, m_aryPieChart, R.layout.row_piechart,
					new String[]{"txtKamokuName", "txtAmount", "txtPercent"}, // KEY
					new int[]{R.id.txtKamokuName, R.id.txtAmount, R.id.txtPercent}) // ID(VIEW)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					View colorView = v.findViewById(R.id.viwColor);
					// The color is taken by row position, so it matches the chart slice; beyond 22
					// items the colors repeat, as the chart's do.
					int[] colors = getColors();
					colorView.setBackgroundColor(colors[position % colors.length]);
					return v;
				}
			};
			m_lstPieChart.setAdapter(adapter);


			m_lblIncomeAmount.setText(m_objCommon.GetCurrencyString(l_iIncome));
			m_lblExpensAmount.setText(m_objCommon.GetCurrencyString(l_iTotal));
			// Balance is income minus the expense total; for example, 300000 - 180000 shows a
			// signed 120000.
			m_lblIncExpAmount.setText(m_objCommon.GetSignedCurrencyString(l_iIncome - l_iTotal));
		}
		catch(Exception ignore) {

		}
	}


	/**
	 * カラーアレイ
	 */
	private int[] getColors() {
		// Builds a fresh 22-color array from resources on every call. The chart cycles through it
		// in slice order.
		int[] colors =  {
				ContextCompat.getColor(this, R.color.pie_chart01),
				ContextCompat.getColor(this, R.color.pie_chart02),
				ContextCompat.getColor(this, R.color.pie_chart03),
				ContextCompat.getColor(this, R.color.pie_chart04),
				ContextCompat.getColor(this, R.color.pie_chart05),
				ContextCompat.getColor(this, R.color.pie_chart06),
				ContextCompat.getColor(this, R.color.pie_chart07),
				ContextCompat.getColor(this, R.color.pie_chart08),
				ContextCompat.getColor(this, R.color.pie_chart09),
				ContextCompat.getColor(this, R.color.pie_chart10),
				ContextCompat.getColor(this, R.color.pie_chart11),
				ContextCompat.getColor(this, R.color.pie_chart12),
				ContextCompat.getColor(this, R.color.pie_chart13),
				ContextCompat.getColor(this, R.color.pie_chart14),
				ContextCompat.getColor(this, R.color.pie_chart15),
				ContextCompat.getColor(this, R.color.pie_chart16),
				ContextCompat.getColor(this, R.color.pie_chart17),
				ContextCompat.getColor(this, R.color.pie_chart18),
				ContextCompat.getColor(this, R.color.pie_chart19),
				ContextCompat.getColor(this, R.color.pie_chart20),
				ContextCompat.getColor(this, R.color.pie_chart21),
				ContextCompat.getColor(this, R.color.pie_chart22)};
		return colors;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	@Override public void onBackPressed() {
		// Back simply closes this screen.
		finish();
	}

	/**
	 * Orders entries by value, largest first, so 300 comes before 100. Equal values compare as 0.
	 */
	private static class PieEntryComparator implements Comparator<PieEntry> {
		@Override
		public int compare(PieEntry lhs, PieEntry rhs) {
			if (lhs.getValue() < rhs.getValue()) {
				return 1;
			} else if (lhs.getValue() > rhs.getValue()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
