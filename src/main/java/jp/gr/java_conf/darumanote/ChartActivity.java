/*
 * Shows a bar chart of up to 13 monthly amounts for one account, chosen by the KamokuKbn and
 * KamokuCd intent extras, using the rows from AppCommon.GetChartMonthly. Each row is a map whose
 * keys iAmount12 down to iAmount00 hold the amounts. The first row supplies the axis labels from
 * the same keys. Column i is drawn at x = 12 - i, so iAmount12 appears leftmost. onCreate binds
 * the views and then calls displayChart. Any exception while the chart is built blanks the account
 * name label.
 */
package jp.gr.java_conf.darumanote;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChartActivity extends AppCompatActivity {
    private BarChart m_chtMonthly = null;

    private ArrayList<HashMap<String, String>> m_aryMonthly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so that the inflated layout picks up the theme. Any
        // failure falls back to the default theme.
        try {
            ((AppCommon)getApplication()).initTheme(this);
        } catch (Exception ignore) {
        }
        setContentView(R.layout.activity_chart);

        AppCommon objCommon = (AppCommon)getApplication();
        m_aryMonthly = objCommon.GetChartMonthly();
        if (m_aryMonthly == null) finish();

        Intent intent = getIntent();
        String sKamokuKbn = intent.getStringExtra("KamokuKbn");
        String sKamokuCd = intent.getStringExtra("KamokuCd");
        String sKamokuName = intent.getStringExtra("KamokuName");

        TextView lblKamokuName = findViewById(R.id.lblKamokuName);
        lblKamokuName.setText(sKamokuName);

        m_chtMonthly = findViewById(R.id.chtMonthly);
        // An empty list, which fails at get(0), or a non-numeric amount, which fails in
        // parseFloat, ends up here.
        try {
            displayChart(sKamokuKbn, sKamokuCd);
        } catch (Exception e) {
            lblKamokuName.setText("");
        }

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v->finish());

        objCommon.showAdMob(this);
    }

    private void displayChart(String sKamokuKbn, String sKamokuCd) {
        final ArrayList<BarEntry> entries = new ArrayList<>();
        final List<String> labels = new ArrayList<>();

        // Labels come from the first row's amount columns, not from the matched row.
        HashMap<String, String> first = m_aryMonthly.get(0);
        for (int i = 12; i >= 0; i--) {
            String sLabel = first.get("iAmount" + String.format(Locale.US,"%02d", i));
            // Column 0's label is used as it stands. For other columns, a value with exactly one
            // "/" keeps its second part, and a numeric part loses leading zeros: "A/07" becomes
            // "7". Other values are used unchanged.
            if (i != 0 && sLabel != null) {
                String[] buf = sLabel.split("/");
                if (buf.length == 2) {
                    sLabel = buf[1];

                    try {
                        sLabel = String.valueOf(Integer.parseInt(sLabel));
                    } catch (Exception ignore) {
                    }
                }
            }
            // Labels are added in the order i = 12 down to 0, so label index k matches x = k in
            // the entries below.
            labels.add(sLabel);
        }

        List<String> stackLabelList = new ArrayList<>();
        for (int iRow = 0; iRow < m_aryMonthly.size(); iRow++) {
            HashMap<String, String> rowMap = m_aryMonthly.get(iRow);

            String sKamokuKbn2 = rowMap.get("txtKamokuKbn00");
            String sKamokuCd2 = rowMap.get("txtKamokuCd00");
            String sKamokuName2 = rowMap.get("txtKamokuName00");

            // Rows for any other account are skipped, and so are rows missing either key.
            if (sKamokuKbn2 == null || !sKamokuKbn2.equals(sKamokuKbn)) continue;
            if (sKamokuCd2 == null || !sKamokuCd2.equals(sKamokuCd)) continue;

            for (int iTuki = 12; iTuki>= 0; iTuki--) {
                String sAmount = rowMap.get("iAmount" + String.format(Locale.US,"%02d", iTuki));
                // A missing amount skips that month only, which leaves a gap at its x position.
                if (sKamokuName2 == null || sAmount == null) continue;

                stackLabelList.add(sKamokuName2.trim());
                // For example, iTuki = 3 gives x = 9.
                entries.add(new BarEntry(12.0F - iTuki, Float.parseFloat(sAmount)));
            }
        }
        m_chtMonthly.clear();

        BarDataSet dataset = new BarDataSet(entries, "");
        dataset.setDrawIcons(false);
        dataset.setHighlightEnabled(false);
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.graph_bar, typedValue, true);
        // The single bar colour is resolved from the theme's graph_bar attribute.
        dataset.setColors(new int[] {ContextCompat.getColor(this, typedValue.resourceId)});
        String[] stackLabels = new String[stackLabelList.size()];
        stackLabelList.toArray(stackLabels);
        dataset.setStackLabels(stackLabels);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataset);

        BarData data = new BarData(dataSets);
        data.setDrawValues(false);

        m_chtMonthly.setData(data);

        m_chtMonthly.setDrawGridBackground(false);
        m_chtMonthly.setDescription(null);
        YAxis axisRight = m_chtMonthly.getAxisRight();
        axisRight.setDrawLabels(false);

        Legend legend = m_chtMonthly.getLegend();
        legend.setEnabled(false);

        String[] sL = new String[labels.size()];
        labels.toArray(sL);
        XAxis xAxis = m_chtMonthly.getXAxis();
        // The formatter shows labels[x] under each bar.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(sL));

        m_chtMonthly.setFitBars(true);

        m_chtMonthly.invalidate();
    }

    @Override
    public void onBackPressed() {
        // Ends the activity just as the Back button does.
        finish();
    }
}
