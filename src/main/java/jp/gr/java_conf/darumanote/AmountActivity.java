/*
 * Works as a simple calculator that starts from a passed-in amount and returns the final figure.
 * The number, operator and clear listeners share m_iAmount, m_iResult, m_iPreOperator and two
 * flags. Operations chain left to right with no precedence, each applied when the next operator is
 * pressed. Every result stays between 0 and 999999999. Regist sends back the displayed amount
 * along with the unchanged "Position" so the caller can update the right row.
 */
package jp.gr.java_conf.darumanote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AmountActivity extends AppCompatActivity {

    private AppCommon             m_objCommon    = null;

    private TextView              m_lblAdd       = null;
    private TextView              m_lblSubtract  = null;
    private TextView              m_lblMultiply  = null;
    private TextView              m_lblDivide    = null;
    private TextView              m_lblAmount    = null;
    private int                   m_iAmount      = 0;		                    //ユーザー入力値
    private int                   m_iResult      = 0;		                    //計算結果
    private boolean               m_isPushNumber;	                            //数字ボタンが押されたか
    private boolean               m_isPushOperator;	                        //演算子ボタンが押されたか
    private int                   m_iPreOperator;	                            //一つ前の演算子

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ((AppCommon) getApplication()).initTheme(this);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_amount);

        m_objCommon = (AppCommon) getApplication();

        m_lblAdd        = findViewById(R.id.lblAdd);
        m_lblSubtract   = findViewById(R.id.lblSubtract);
        m_lblMultiply   = findViewById(R.id.lblMultiply);
        m_lblDivide     = findViewById(R.id.lblDivide);
        m_lblAmount     = findViewById(R.id.lblAmount);
        Button btnRegist   = findViewById(R.id.btnRegist);
        Button btnNumber0  = findViewById(R.id.btnNumber0);
        Button btnNumber1  = findViewById(R.id.btnNumber1);
        Button btnNumber2  = findViewById(R.id.btnNumber2);
        Button btnNumber3  = findViewById(R.id.btnNumber3);
        Button btnNumber4  = findViewById(R.id.btnNumber4);
        Button btnNumber5  = findViewById(R.id.btnNumber5);
        Button btnNumber6  = findViewById(R.id.btnNumber6);
        Button btnNumber7  = findViewById(R.id.btnNumber7);
        Button btnNumber8  = findViewById(R.id.btnNumber8);
        Button btnNumber9   = findViewById(R.id.btnNumber9);
        Button btnAdd       = findViewById(R.id.btnAdd);
        Button btnSubtract  = findViewById(R.id.btnSubtract);
        Button btnMultiply  = findViewById(R.id.btnMultiply);
        Button btnDivide    = findViewById(R.id.btnDivide);
        Button btnClear     = findViewById(R.id.btnClear);
        Button btnResult    = findViewById(R.id.btnResult);

        Intent intent = getIntent();
        int iAmount   = intent.getIntExtra("Amount",   0);
        // The position is not used here and is passed back as it came.
        final int iPosition = intent.getIntExtra("Position", 0);
        m_iAmount = iAmount;
        m_lblAmount.setText(m_objCommon.GetCurrencyString(iAmount));
        m_lblAdd.setText("");
        m_lblSubtract.setText("");
        m_lblMultiply.setText("");
        m_lblDivide.setText("");
        m_iResult   = 0;
        m_iPreOperator = R.id.btnAdd;
        // The passed-in amount counts as entered, so the pending "+" on a result of 0 makes the
        // first operator give that amount back.
        m_isPushNumber = true;
        // Starting as if an operator was pressed makes the first digit replace the passed-in
        // amount.
        m_isPushOperator = true;

        // The first digit after an operator starts a new number. After "=", a digit also resets
        // the pending operator to "+" and the result to 0, so a fresh calculation begins.
        // Otherwise the digit is appended as text, for example 12 and "3" giving 123, or 0 and "5"
        // giving "05", which parses as 5.
        View.OnClickListener listenerNumber = v -> {
            int     iValue;
            String  sValue;

            Button btnNumber = (Button)v;

            if (m_isPushOperator) {
                sValue = btnNumber.getText().toString();
                iValue = Integer.parseInt(sValue);
                m_iAmount = iValue;
                m_lblAmount.setText(m_objCommon.GetCurrencyString(iValue));
                if (m_iPreOperator == R.id.btnResult) {
                    m_iPreOperator = R.id.btnAdd;
                    m_iResult      = 0;
                }
            } else {
                sValue = m_iAmount + btnNumber.getText().toString();
                // Nine digits always fit in an int. Appending a tenth digit, as in 123456789
                // followed by "0", caps the value at 999999999.
                if (sValue.length() <= 9) {
                    m_iAmount = Integer.parseInt(sValue);
                } else {
                    m_iAmount = 999999999;
                }
                m_lblAmount.setText(m_objCommon.GetCurrencyString(m_iAmount));
            }
            m_isPushNumber = true;
            m_isPushOperator = false;
        };

        // Shows only the pressed operator's label; "=" matches none, so all four are cleared. The
        // pending operator is applied only if a number was entered since the last operator and
        // that operator was not "=". For 5 + 3 ×: "+" gives 0+5=5, then "×" gives 5+3=8. Pressing
        // two operators in a row only changes the pending one.
        View.OnClickListener listenerOperator = v -> {
            Button btnOperator = (Button)v;

            m_lblAdd.setText("");
            m_lblSubtract.setText("");
            m_lblMultiply.setText("");
            m_lblDivide.setText("");

            if (btnOperator.getId() == R.id.btnAdd) {
                m_lblAdd.setText(btnOperator.getText());
            } else if (btnOperator.getId() == R.id.btnSubtract) {
                m_lblSubtract.setText(btnOperator.getText());
            } else if (btnOperator.getId() == R.id.btnMultiply) {
                m_lblMultiply.setText(btnOperator.getText());
            } else if (btnOperator.getId() == R.id.btnDivide) {
                m_lblDivide.setText(btnOperator.getText());
            }

            if (m_iPreOperator != R.id.btnResult) {
                if (m_isPushNumber) {
                    m_iResult = execCalc(m_iPreOperator, m_iResult, m_iAmount);
                    if (m_iResult < 0) {
                        m_iResult = 0;
                    }
                    // The result becomes the current amount, so Regist returns it, and pressing an
                    // operator after "=" continues from it.
                    m_iAmount = m_iResult;
                    m_lblAmount.setText(m_objCommon.GetCurrencyString(m_iResult));
                }
            }
            m_iPreOperator = btnOperator.getId();
            m_isPushNumber = false;
            m_isPushOperator = true;
        };

        // Unlike the initial state, m_isPushNumber is false here, so an operator pressed right
        // after Clear computes nothing.
        View.OnClickListener listenerClear = v -> {
            m_iAmount = 0;
            m_lblAmount.setText(m_objCommon.GetCurrencyString(0));

            m_lblAdd.setText("");
            m_lblSubtract.setText("");
            m_lblMultiply.setText("");
            m_lblDivide.setText("");
            m_iResult      = 0;
            m_iPreOperator = R.id.btnAdd;
            m_isPushNumber = false;
            m_isPushOperator = true;
        };

        btnNumber0.setOnClickListener(listenerNumber);
        btnNumber1.setOnClickListener(listenerNumber);
        btnNumber2.setOnClickListener(listenerNumber);
        btnNumber3.setOnClickListener(listenerNumber);
        btnNumber4.setOnClickListener(listenerNumber);
        btnNumber5.setOnClickListener(listenerNumber);
        btnNumber6.setOnClickListener(listenerNumber);
        btnNumber7.setOnClickListener(listenerNumber);
        btnNumber8.setOnClickListener(listenerNumber);
        btnNumber9.setOnClickListener(listenerNumber);
        btnAdd.setOnClickListener(listenerOperator);
        btnSubtract.setOnClickListener(listenerOperator);
        btnMultiply.setOnClickListener(listenerOperator);
        btnDivide.setOnClickListener(listenerOperator);
        btnResult.setOnClickListener(listenerOperator);
        btnClear.setOnClickListener(listenerClear);

        // Returns m_iAmount, the value on display. Digits typed after an operator but not yet
        // combined by "=" are returned as typed, not as a computed result. Disabling the button
        // stops a second tap from finishing twice.
        btnRegist.setOnClickListener(v -> {
            btnRegist.setEnabled(false);
            Intent intentRegist = new Intent();
            intentRegist.putExtra("Amount", m_iAmount);
            intentRegist.putExtra("Position", iPosition);
            setResult(AppCompatActivity.RESULT_OK, intentRegist);
            finish();
        });

        Button btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(v -> finish());

        m_objCommon.showAdMob(this);
    }

    /**
     * An operator that is none of the four, such as "=", leaves the left value unchanged. Addition
     * cannot overflow, because 999999999 + 999999999 = 1999999998 is within the int range, and the
     * sum is then capped. Division truncates, so 7 / 2 gives 3, and dividing by 0 leaves the left
     * value. Every result is then clamped to 0..999999999.
     */
    private int execCalc(int iOpe, int iLeft, int iRight) {
        int iResult = iLeft;
        if (iOpe == R.id.btnAdd) {
            iResult = iLeft + iRight;
        } else if (iOpe == R.id.btnSubtract) {
            iResult = iLeft - iRight;
        } else if (iOpe == R.id.btnMultiply) {
            //オーバーフローを避けるため long で計算して範囲内に収める
            iResult = (int) Math.max(0L, Math.min((long) iLeft * iRight, 999999999L));
        } else if (iOpe == R.id.btnDivide) {
            if (iRight != 0) {
                try {
                    iResult = iLeft / iRight;
                } catch (Exception err) {
                    return iResult;    //計算できない場合は左辺の値を返す
                }
            }
        }
        if (iResult < 0) {
            iResult = 0;
        }
        if (iResult > 999999999) {
            iResult = 999999999;
        }
        return iResult;
    }

    /**
     * No result is set, so the caller receives RESULT_CANCELED and its onActivityResult changes
     * nothing.
     */
    public void onBackPressed() {
        finish();
    }
}
