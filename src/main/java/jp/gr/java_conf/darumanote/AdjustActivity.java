/*
 * Lets the user correct the stored amounts for a chosen date and records each change through
 * AppCommon. RefreshContents loads the rows for m_CurDate from GetAdjust and shows them through
 * AdjustViewAdapter. Tapping a row's amount opens AmountActivity, and onActivityResult writes the
 * returned value back into that same row map. Registering compares each row's new amount with its
 * old one and passes the difference to InsertShiwake. Changing the date reloads the list, so any
 * edits not yet registered are dropped.
 */
package jp.gr.java_conf.darumanote;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AdjustActivity extends AppCompatActivity {

    private AppCommon               m_objCommon     = null;
    private Calendar                m_CurDate       = null;
    private Button                  m_btnDate       = null;
    private Button                  m_btnRegist     = null;
    private SwitchCompat            m_swtAdjustInitial = null;
    private ArrayList<HashMap<String, String>> m_aryAdjust;
    private AdjustViewAdapter       m_adptAdjust;

    /**
     * m_objCommon must be assigned before UpdateDateText runs, because that method formats the
     * date through it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout uses it; if it fails,
        // the screen still opens with the default theme.
        try {
            ((AppCommon) getApplication()).initTheme(this);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_adjust);

        m_objCommon = (AppCommon) getApplication();

        m_btnDate       = findViewById(R.id.btnDate);
        Button btnPreDay = findViewById(R.id.btnPreDay);
        Button btnNxtDay = findViewById(R.id.btnNxtDay);
        m_btnRegist     = findViewById(R.id.btnRegist);
        m_swtAdjustInitial = findViewById(R.id.swtAdjustInitial);

        m_CurDate = Calendar.getInstance();
        UpdateDateText();

        // A plain tap jumps back to today, while a long tap lets the user pick any date.
        m_btnDate.setOnClickListener(v -> {
            m_CurDate = Calendar.getInstance();
            UpdateDateText();
            try {
                RefreshContents();
            } catch (Exception err) {
                finish();
            }
        });
        m_btnDate.setOnLongClickListener(v -> {
            DatePickerDialog dlgDate = new DatePickerDialog(AdjustActivity.this, (view, year, month, dayOfMonth) -> {
                // DatePickerDialog reports a zero-based month, the same as Calendar, so the values
                // are stored without adjustment.
                m_CurDate.set(year, month, dayOfMonth);
                UpdateDateText();
                try {
                    RefreshContents();
                } catch (Exception err) {
                    finish();
                }
            }, m_CurDate.get(Calendar.YEAR), m_CurDate.get(Calendar.MONTH), m_CurDate.get(Calendar.DATE));
            dlgDate.show();
            // Returning true consumes the long click, so the plain click handler does not also
            // reset the date to today.
            return true;
        });
        btnPreDay.setOnClickListener(v -> {
            // Calendar.add carries across month and year ends, so one day back from March 1 lands
            // on the last day of February.
            m_CurDate.add(Calendar.DATE, -1);
            UpdateDateText();
            try {
                RefreshContents();
            } catch (Exception err) {
                finish();
            }
        });
        btnNxtDay.setOnClickListener(v -> {
            m_CurDate.add(Calendar.DATE, 1);
            UpdateDateText();
            try {
                RefreshContents();
            } catch (Exception err) {
                finish();
            }
        });

        // With the switch on, a confirmation dialog runs execAdjust(true) only on OK; Cancel
        // leaves everything unchanged.
        m_btnRegist.setOnClickListener(v -> {
            if (m_swtAdjustInitial.isChecked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AdjustActivity.this);
                builder.setTitle(getString(R.string.adjust));
                builder.setMessage(getString(R.string.msg_confirm_adjust_initial));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> execAdjust(true));
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                });
                AlertDialog dlg = builder.create();
                dlg.show();
            } else {
                execAdjust(false);
            }
        });

        // If the first load throws, the activity closes and returns before the back button and ad
        // are set up.
        try {
            RefreshContents();
        } catch (Exception err) {
            finish();
            return;
        }

        Button btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(v -> finish());

        m_objCommon.showAdMob(this);
    }

    /**
     * The button is disabled while recording so a second tap cannot record the same differences
     * twice. It is enabled again only when nothing was recorded or an exception escaped.
     */
    private void execAdjust(boolean isAdjustInitial) {
        try {
            m_btnRegist.setEnabled(false);
            if (UpdateAdjust(isAdjustInitial)) {
                Toast.makeText(AdjustActivity.this, getString(R.string.msg_regist_adjust), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                m_btnRegist.setEnabled(true);
                Toast.makeText(AdjustActivity.this, getString(R.string.msg_no_adjust), Toast.LENGTH_LONG).show();
            }
        } catch (Exception err) {
            m_btnRegist.setEnabled(true);
            Toast.makeText(AdjustActivity.this, getString(R.string.msg_no_adjust), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the amount chosen in AmountActivity and stores it in the row at "Position", both as
     * the raw "txtNewAmount" and as the formatted "txtAmount". The adapter holds the same list
     * object, so notifyDataSetChanged shows the change. For example, Amount 1500 at Position 2
     * sets row 2 to "1500". The request code is not checked, and a missing intent or a position of
     * -1 changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            int iPosition = data.getIntExtra("Position", -1);
            int iAmount   = data.getIntExtra("Amount", 0);
            if (iPosition >= 0) {
                m_aryAdjust.get(iPosition).put("txtNewAmount", Integer.toString(iAmount));
                m_aryAdjust.get(iPosition).put("txtAmount", m_objCommon.GetCurrencyString(iAmount));
                m_adptAdjust.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true only if at least one InsertShiwake call finished without throwing. Rows with a
     * missing key, or whose new and old strings are equal, are skipped. An exception in one row is
     * swallowed so the remaining rows are still processed.
     */
    private boolean UpdateAdjust(boolean isAdjustInitial) {
        boolean   isUpdateOK = false;

        Kamoku kamokuPay, kamokuDst;

        for (int intIdx = 0; intIdx < m_aryAdjust.size(); intIdx++) {
            HashMap<String, String> map = m_aryAdjust.get(intIdx);
            String sKamokuKbn = map.get("txtKamokuKbn");
            String sKamokuCd  = map.get("txtKamokuCd");
            String sOldAmount = map.get("txtOldAmount");
            String sNewAmount = map.get("txtNewAmount");

            if (sKamokuKbn != null && sKamokuCd != null && sNewAmount != null && sOldAmount != null) {
                if (!sNewAmount.equals(sOldAmount)) {
                    try {
                        // The date string is built from m_CurDate, so every row is recorded on the
                        // date shown on the button.
                        String sDate = m_objCommon.GetDateString(m_CurDate);
                        // The difference decides the direction. For example, old 1000 and new 1500
                        // give +500, while old 1000 and new 700 give -300. A negative difference
                        // is made positive before recording, and an exact zero records nothing.
                        int iAmount  = Integer.parseInt(sNewAmount) - Integer.parseInt(sOldAmount);
                        kamokuPay    = new Kamoku();
                        kamokuDst    = new Kamoku();
                        kamokuDst.KAMOKU_KBN = sKamokuKbn;
                        kamokuDst.KAMOKU_CD  = sKamokuCd;
                        // A txtKamokuKbn other than "1" or "2" matches no case, so that row
                        // records nothing and does not set isUpdateOK.
                        switch (sKamokuKbn) {
                            case "1":
                                if (iAmount > 0) {
                                    if (isAdjustInitial) {
                                        kamokuPay.KAMOKU_KBN = "1";
                                        kamokuPay.KAMOKU_CD  = "1999";
                                        kamokuDst.LR_KBN = "L";
                                        m_objCommon.InsertShiwake(sDate, 3, kamokuPay, kamokuDst, iAmount, getString(R.string.adjust));
                                    } else {
                                        kamokuPay.KAMOKU_KBN = "3";
                                        kamokuPay.KAMOKU_CD  = "3999";
                                        m_objCommon.InsertShiwake(sDate, 2, kamokuPay, kamokuDst, iAmount, getString(R.string.adjust));
                                    }
                                    isUpdateOK = true;
                                }
                                // For a negative difference with isAdjustInitial set, kamokuDst
                                // and kamokuPay are passed in swapped order compared with the
                                // positive branch.
                                if (iAmount < 0) {
                                    iAmount = iAmount * (-1);
                                    if (isAdjustInitial) {
                                        kamokuPay.KAMOKU_KBN = "1";
                                        kamokuPay.KAMOKU_CD  = "1999";
                                        kamokuPay.LR_KBN = "L";
                                        m_objCommon.InsertShiwake(sDate, 3, kamokuDst, kamokuPay, iAmount, getString(R.string.adjust));
                                    } else {
                                        kamokuPay.KAMOKU_KBN = "4";
                                        kamokuPay.KAMOKU_CD  = "4999";
                                        m_objCommon.InsertShiwake(sDate, 1, kamokuPay, kamokuDst, iAmount, getString(R.string.adjust));
                                    }
                                    isUpdateOK = true;
                                }
                                break;
                            case "2":
                                if (iAmount > 0) {
                                    if (isAdjustInitial) {
                                        kamokuPay.KAMOKU_KBN = "1";
                                        kamokuPay.KAMOKU_CD  = "1999";
                                        kamokuDst.LR_KBN = "R";
                                        m_objCommon.InsertShiwake(sDate, 3, kamokuPay, kamokuDst, iAmount, getString(R.string.adjust));
                                    } else {
                                        kamokuPay.KAMOKU_KBN = "4";
                                        kamokuPay.KAMOKU_CD  = "4999";
                                        m_objCommon.InsertShiwake(sDate, 1, kamokuPay, kamokuDst, iAmount, getString(R.string.adjust));
                                    }
                                    isUpdateOK = true;
                                }
                                if (iAmount < 0) {
                                    iAmount = iAmount * (-1);
                                    if (isAdjustInitial) {
                                        kamokuPay.KAMOKU_KBN = "1";
                                        kamokuPay.KAMOKU_CD  = "1999";
                                        m_objCommon.InsertShiwake(sDate, 1, kamokuDst, kamokuPay, iAmount, getString(R.string.adjust));
                                    } else {
                                        kamokuPay.KAMOKU_KBN = "3";
                                        kamokuPay.KAMOKU_CD  = "3999";
                                        m_objCommon.InsertShiwake(sDate, 2, kamokuPay, kamokuDst, iAmount, getString(R.string.adjust));
                                    }
                                    isUpdateOK = true;
                                }
                                break;
                        }
                    } catch (Exception err) {
                    }
                }
            }
        }

        return isUpdateOK;
    }

    /**
     * Builds a new list and a new adapter on every call, replacing m_aryAdjust, so positions
     * returned later refer to this fresh list.
     */
    public void RefreshContents() {
        ListView lstAdjust = findViewById(R.id.lstAdjust);
        m_aryAdjust = m_objCommon.GetAdjust(m_CurDate);
        m_adptAdjust = new AdjustViewAdapter(
                this,
                m_aryAdjust,
                R.layout.row_adjust,
                new String[]{"txtKamokuKbn", "txtKamokuCd", "txtKamokuName", "txtOldAmount", "txtNewAmount", "txtAmount"},
                new int[]{R.id.txtKamokuKbn, R.id.txtKamokuCd, R.id.txtKamokuName, R.id.txtOldAmount, R.id.txtNewAmount, R.id.txtAmount});
        lstAdjust.setAdapter(m_adptAdjust);
    }

    /**
     * The weekday-formatted date is inserted into the dateadjust string resource through
     * String.format.
     */
    private void UpdateDateText() {
        String sDate = m_objCommon.GetFullWeekString(m_CurDate);
        String sDateSet = String.format(getString(R.string.dateadjust), sDate);
        m_btnDate.setText(sDateSet);
    }

    /**
     * Closes without setting a result and without recording any changes made in the list.
     */
    public void onBackPressed() {
        finish();
    }
}
