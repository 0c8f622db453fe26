/*
 * Runs the screen for adding or modifying one record through m_objCommon. The record is made of a
 * date, a mode from 1 to 4, one item from each of two spinners, an amount built on an on-screen
 * calculator keypad, and a memo. onCreate checks the RegistMode extra, where 1 adds and 2 or 3
 * modify, and in modify modes loads the stored map. It then wires the listeners and calls
 * setModeDisplay, which refills both spinner adapters by KAMOKU_KBN for the current mode and
 * resets the calculator. The keypad listeners share m_iAmount, m_iResult, m_iPreOperator and two
 * flags with execCalc. Registration inserts through m_objCommon and closes the screen in the
 * modify modes.
 */
package jp.gr.java_conf.darumanote;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Every field is shared between onCreate's listener lambdas, execCalc and setModeDisplay; click
 * handlers run on the UI thread, so the calculator fields change strictly in the order the user
 * taps.
 */
public class RegistActivity extends AppCompatActivity {

    // AppCommon
    private AppCommon m_objCommon = null;

    // 画面部品
    private LinearLayout m_lytBase = null;
    /**
     * The one Calendar being edited: the date button, the previous and next day buttons and the
     * date picker all change it and then call UpdateDateText, and registration formats it with
     * GetDateString.
     */
    private Calendar m_CurDate = null;
    private Button m_btnDate = null;
    private Button m_btnOut = null;         // 支出
    private Button m_btnIns = null;         // 収入
    private Button m_btnTrn = null;         // 振替
    private Button m_btnBok = null;         // 複式
    private Button m_btnMem = null;         // メモ
    private TextView m_lblAdd = null;       // 加算モード
    private TextView m_lblSubtract = null;  // 減算モード
    private TextView m_lblMultiply = null;  // 乗算モード
    private TextView m_lblDivide = null;    // 除算モード
    private TextView m_lblAmount = null;    // 金額表示
    /**
     * The amount shown in m_lblAmount and saved on registration. The digit keys cap it at
     * 999,999,999, and setModeDisplay resets it to 0, or in the modify modes to the stored amount.
     */
    private int m_iAmount = 0;              // 入力済み金額
    private Spinner m_cmbItem1 = null;      // 左側勘定科目
    private Spinner m_cmbItem2 = null;      // 右側勘定科目
    private TextView m_lblCaption1 = null;
    private TextView m_lblCaption2 = null;
    private EditText m_txtMemo = null;      // メモ
    private LinearLayout m_lytCalc1 = null;
    private LinearLayout m_lytCalc2 = null;
    private LinearLayout m_lytCalc3 = null;
    private LinearLayout m_lytCalc4 = null;
    private LinearLayout m_lytCalc5 = null;
    private FrameLayout m_lytInput = null;


    // リストアダプタ
    private KamokuListAdapter m_adapter1;
    /**
     * Both adapters are created once in onCreate and cleared and refilled by setModeDisplay;
     * registration reads the Kamoku from the Pair at each spinner's selected position.
     */
    private KamokuListAdapter m_adapter2;

    // 演算用変数
    private int m_iPreOperator;         // 前回の計算モード
    /**
     * Together with m_isPushOperator this decides what a key does: a digit after an operator
     * replaces m_iAmount instead of appending to it, and an operator key computes only when a
     * digit has been entered since the previous operator.
     */
    private boolean m_isPushNumber;     // 前回数字ボタンを押した
    private boolean m_isPushOperator;   // 前回演算ボタンを押した
    /**
     * Running total of the keypad. The pending operator in m_iPreOperator, stored as a button view
     * id, is applied to this total and m_iAmount when the next operator key is pressed.
     */
    private int m_iResult = 0;          // 計算結果

    // 各種制御変数
    private int m_RegistMode = 0;   // 起動モード
    /**
     * The three keys select the stored record that GetShiwake loads and that DeleteShiwake removes
     * in mode 2; in RegistMode 1 they are not used.
     */
    private int m_Key1 = 0;         // キー情報1
    private int m_Key2 = 0;         // キー情報2
    private int m_Key3 = 0;         // キー情報3

    // 変更データ格納用
    private HashMap<String, String> m_ModifyShiwake = null;

    // 画面状態
    private int m_iMode = 0;
    /**
     * True while a memo-only record is being entered: the keypad is hidden, a zero amount is
     * accepted and the memo must not be empty. m_btnMem sets it, and so does a modified record
     * whose stored amount is "0".
     */
    private boolean m_isMemoMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // テーマ変更
        try {
            ((AppCommon)this.getApplication()).initTheme(this);
        } catch (Exception e) {
            // なにもしない
        }

        // コンテンツ設定
        setContentView(R.layout.activity_regist);

        // AppCommonを取得
        m_objCommon = ((AppCommon)this.getApplication());

        // 起動モードを設定（1:メイン画面、2:修正画面、3:ホーム画面経由の修正）
        Intent intent = this.getIntent();
        // A missing extra yields 0, which, like any value other than 1, 2 or 3, closes the screen
        // before any view is looked up.
        m_RegistMode = intent.getIntExtra("RegistMode", 0);
        if (m_RegistMode != 1
                && m_RegistMode != 2
                && m_RegistMode != 3) {
            finish();
            return;
        }

        // 各種キー情報を取得
        m_Key1 = intent.getIntExtra("Key1", 0);
        m_Key2 = intent.getIntExtra("Key2", 0);
        m_Key3 = intent.getIntExtra("Key3", 0);

        // 修正モード
        if (m_RegistMode == 2 || m_RegistMode == 3) {
            try {
                // The returned map supplies txtShiwakeKbn, txtAmount, txtMemo, txtLKamokuCd and
                // txtRKamokuCd to the code below and to setModeDisplay; an exception while loading
                // closes the screen.
                m_ModifyShiwake = m_objCommon.GetShiwake(m_Key1, m_Key2, m_Key3);
            } catch (Exception e) {
                finish();
                return;
            }
        }

        // 画面部品を取得
        this.m_lytBase = (LinearLayout)this.findViewById(R.id.lytBase);
        this.m_btnOut = (Button)this.findViewById(R.id.btnOut);
        this.m_btnIns = (Button)this.findViewById(R.id.btnIns);
        this.m_btnTrn = (Button)this.findViewById(R.id.btnTrn);
        this.m_btnBok = (Button)this.findViewById(R.id.btnBok);
        this.m_btnMem = (Button)this.findViewById(R.id.btnMem);
        this.m_lblAdd = (TextView)this.findViewById(R.id.lblAdd);
        this.m_lblSubtract = (TextView)this.findViewById(R.id.lblSubtract);
        this.m_lblMultiply = (TextView)this.findViewById(R.id.lblMultiply);
        this.m_lblDivide = (TextView)this.findViewById(R.id.lblDivide);
        this.m_lblAmount = (TextView)this.findViewById(R.id.lblAmount);
        this.m_lblCaption1 = (TextView)this.findViewById(R.id.lblCaption1);
        this.m_lblCaption2 = (TextView)this.findViewById(R.id.lblCaption2);
        this.m_txtMemo = (EditText)this.findViewById(R.id.txtMemo);
        this.m_lytCalc1 = (LinearLayout)this.findViewById(R.id.lytCalc1);
        this.m_lytCalc2 = (LinearLayout)this.findViewById(R.id.lytCalc2);
        this.m_lytCalc3 = (LinearLayout)this.findViewById(R.id.lytCalc3);
        this.m_lytCalc4 = (LinearLayout)this.findViewById(R.id.lytCalc4);
        this.m_lytCalc5 = (LinearLayout)this.findViewById(R.id.lytCalc5);
        this.m_lytInput = (FrameLayout)this.findViewById(R.id.lytInput);

        // Buttons kept only as locals are referenced solely by the listeners wired later in this
        // method.
        this.m_btnDate = (Button)this.findViewById(R.id.btnDate);            // 日付
        Button btnPreDay = (Button)this.findViewById(R.id.btnPreDay);        // 前日
        Button btnNxtDay = (Button)this.findViewById(R.id.btnNxtDay);        // 翌日
        Button btnRegist = (Button)this.findViewById(R.id.btnRegist);        // 登録
        Button btnNumber0 = (Button)this.findViewById(R.id.btnNumber0);
        Button btnNumber1 = (Button)this.findViewById(R.id.btnNumber1);
        Button btnNumber2 = (Button)this.findViewById(R.id.btnNumber2);
        Button btnNumber3 = (Button)this.findViewById(R.id.btnNumber3);
        Button btnNumber4 = (Button)this.findViewById(R.id.btnNumber4);
        Button btnNumber5 = (Button)this.findViewById(R.id.btnNumber5);
        Button btnNumber6 = (Button)this.findViewById(R.id.btnNumber6);
        Button btnNumber7 = (Button)this.findViewById(R.id.btnNumber7);
        Button btnNumber8 = (Button)this.findViewById(R.id.btnNumber8);
        Button btnNumber9 = (Button)this.findViewById(R.id.btnNumber9);
        Button btnAdd = (Button)this.findViewById(R.id.btnAdd);
        Button btnSubtract = (Button)this.findViewById(R.id.btnSubtract);
        Button btnMultiply = (Button)this.findViewById(R.id.btnMultiply);
        Button btnDivide = (Button)this.findViewById(R.id.btnDivide);
        Button btnClear = (Button)this.findViewById(R.id.btnClear);
        Button btnResult = (Button)this.findViewById(R.id.btnResult);
        LinearLayout lytShiwakeKbn = (LinearLayout)this.findViewById(R.id.lytShiwakeKbn);
        LinearLayout lytInputMode1 = (LinearLayout)this.findViewById(R.id.lytInputMode1);
        LinearLayout lytInputMode2 = (LinearLayout)this.findViewById(R.id.lytInputMode2);

        // 家計簿画面と複式簿記画面でコンボボックスが違うので取得先を振り分け
        if (this.m_objCommon.isBookkeeping()) {
            this.m_cmbItem1 = (Spinner)this.findViewById(R.id.cmbItemB1);         // 左側勘定科目
            this.m_cmbItem2 = (Spinner)this.findViewById(R.id.cmbItemB2);         // 右側勘定科目
            lytInputMode1.setVisibility(View.INVISIBLE);
            lytInputMode2.setVisibility(View.VISIBLE);
        } else {
            this.m_cmbItem1 = (Spinner)this.findViewById(R.id.cmbItem1);         // 左側勘定科目
            this.m_cmbItem2 = (Spinner)this.findViewById(R.id.cmbItem2);         // 右側勘定科目
            lytInputMode1.setVisibility(View.VISIBLE);
            lytInputMode2.setVisibility(View.INVISIBLE);
        }

        // リストアダプター生成
        m_adapter1 = new KamokuListAdapter(this, android.R.layout.simple_spinner_item);
        m_adapter2 = new KamokuListAdapter(this, android.R.layout.simple_spinner_item);
        m_adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 表示日付を現在日付で初期化する
        Calendar objNowDate = this.m_objCommon.GetCurDate();
        // A fresh Calendar starts at the current date and time of day.
        this.m_CurDate = Calendar.getInstance();
        try {
            // Only year, month and day are copied from GetCurDate, so the time of day stays at
            // now. In RegistMode 3 nothing is copied, and the date stays today.
            if (m_RegistMode != 3) {
                this.m_CurDate.set(objNowDate.get(Calendar.YEAR), objNowDate.get(Calendar.MONTH), objNowDate.get(Calendar.DAY_OF_MONTH));
            }
        } catch (Exception e) {
            // なにもしない
        }
        // The date button shows the initial date before any listener can change it.
        UpdateDateText();

        // 各種モード設定
        if (this.m_RegistMode == 1) {     // メイン画面
            // Adding starts in mode 1 with every mode button enabled.
            this.m_iMode = 1;                                   // 支出モード
            btnPreDay.setEnabled(true);
            btnNxtDay.setEnabled(true);
            this.m_btnDate.setEnabled(true);
            this.m_btnOut.setEnabled(true);
            this.m_btnIns.setEnabled(true);
            this.m_btnTrn.setEnabled(true);
            this.m_btnBok.setEnabled(true);
            this.m_btnMem.setEnabled(true);
        } else if (this.m_RegistMode == 2
                || this.m_RegistMode == 3) {   // 修正画面
            // 修正データが存在しない場合は強制終了
            String txtShiwakeKbn = this.m_ModifyShiwake.get("txtShiwakeKbn");
            String txtAmount = this.m_ModifyShiwake.get("txtAmount");
            if (txtShiwakeKbn == null) {
                finish();
                return;
            }

            // 表示モード設定
            this.m_iMode = Integer.parseInt(txtShiwakeKbn);

            // メモのみか否かを設定
            if (txtAmount != null && txtAmount.equals("0")) {
                // A stored amount of exactly "0" marks a memo-only record. This matches records
                // made with m_btnMem, which are saved in mode 3 with amount 0 because the keypad
                // is hidden.
                m_isMemoMode = true;
            }

            // メモを設定
            this.m_txtMemo.setText(this.m_ModifyShiwake.get("txtMemo"));

            // コントロールを変更
            btnPreDay.setEnabled(true);
            btnNxtDay.setEnabled(true);
            this.m_btnDate.setEnabled(true);
            // Disabled mode buttons never fire, so in the modify modes setModeDisplay runs only
            // once, from onCreate, and the loaded mode cannot be switched.
            this.m_btnOut.setEnabled(false);
            this.m_btnIns.setEnabled(false);
            this.m_btnTrn.setEnabled(false);
            this.m_btnBok.setEnabled(false);
            this.m_btnMem.setEnabled(false);
        }
        // Default button visibility; the bookkeeping branch below overrides it.
        this.m_btnOut.setVisibility(View.VISIBLE);
        this.m_btnIns.setVisibility(View.VISIBLE);
        this.m_btnTrn.setVisibility(View.VISIBLE);
        this.m_btnBok.setVisibility(View.GONE);
        this.m_btnMem.setVisibility(View.GONE);

        // 複式簿記の場合は家計簿用のボタンを非表示にする
        if (this.m_objCommon.isBookkeeping()) {
            // This overrides any mode loaded from a modified record, so bookkeeping always starts
            // in mode 4, where both spinners list every item.
            this.m_iMode = 4;                               // 初期モードを複式モードとする
            this.m_btnOut.setVisibility(View.GONE);
            this.m_btnIns.setVisibility(View.GONE);
            this.m_btnTrn.setVisibility(View.GONE);

            if (this.m_objCommon.isUseDailyMemo()) {
                this.m_btnBok.setVisibility(View.VISIBLE);
                this.m_btnMem.setVisibility(View.VISIBLE);
                lytShiwakeKbn.setVisibility(View.VISIBLE);
            } else {
                lytShiwakeKbn.setVisibility(View.GONE);
            }
        } else {
            if (this.m_objCommon.isUseDailyMemo()) {
                this.m_btnMem.setVisibility(View.VISIBLE);
            }
        }

        // モード表示用初期化
        setModeDisplay(this.m_iMode);

        // 日付リスナを定義
        this.m_btnDate.setOnClickListener(view -> {
            // 画面全体にフォーカスを移す
            this.m_lytBase.requestFocus();

            // 現在日付を表示
            this.m_CurDate = Calendar.getInstance();
            // A tap resets to today including the current time; the long press below picks a date
            // instead.
            UpdateDateText();
        });
        // Returning true consumes the long press, so the click listener above does not also reset
        // the date.
        this.m_btnDate.setOnLongClickListener(view -> {
            // 画面全体にフォーカスを移す
            this.m_lytBase.requestFocus();

            // カレンダを表示する
            final DatePickerDialog dpg = new DatePickerDialog(RegistActivity.this, (view1, year, monthOfYear, dayOfMonth) -> {
                // 選択後の現在日付を表示
                m_CurDate.set(year, monthOfYear, dayOfMonth);
                UpdateDateText();
            }, m_CurDate.get(Calendar.YEAR), m_CurDate.get(Calendar.MONTH), m_CurDate.get(Calendar.DAY_OF_MONTH));
            dpg.show();
            return true;
        });

        // 前日リスナを定義
        btnPreDay.setOnClickListener(v -> {
            // 画面全体にフォーカスを移す
            m_lytBase.requestFocus();

            // Calendar.add carries across month and year boundaries; for example March 1 minus one
            // day gives the last day of February.
            m_CurDate.add(Calendar.DAY_OF_MONTH, -1);
            UpdateDateText();
        });

        // 翌日リスナを定義
        btnNxtDay.setOnClickListener(v -> {
            // 画面全体にフォーカスを移す
            m_lytBase.requestFocus();

            m_CurDate.add(Calendar.DAY_OF_MONTH, 1);
            UpdateDateText();
        });

        // 各種モードのリスナを定義
        this.m_btnOut.setOnClickListener(view -> {
            // Each mode button sets m_iMode, clears memo mode and calls setModeDisplay, which also
            // discards the amount typed so far and resets the calculator.
            m_lytBase.requestFocus();

            // 表示モード設定
            m_iMode = 1;

            // メモモードを無効化
            m_isMemoMode = false;

            // モード表示変更
            setModeDisplay(m_iMode);
        });
        this.m_btnIns.setOnClickListener(view -> {
            m_lytBase.requestFocus();

            // 表示モード設定
            m_iMode = 2;

            // メモモードを無効化
            m_isMemoMode = false;

            // モード表示変更
            setModeDisplay(m_iMode);
        });
        this.m_btnTrn.setOnClickListener(view -> {
            m_lytBase.requestFocus();

            // 表示モード設定
            m_iMode = 3;

            // メモモードを無効化
            m_isMemoMode = false;

            // モード表示変更
            setModeDisplay(m_iMode);
        });
        this.m_btnBok.setOnClickListener(view -> {
            m_lytBase.requestFocus();

            // 表示モード設定
            m_iMode = 4;

            // メモモードを無効化
            m_isMemoMode = false;

            // モード表示変更
            setModeDisplay(m_iMode);
        });
        // Memo records use mode 3's spinner lists. setModeDisplay then hides the keypad, and in
        // RegistMode 1 it leaves m_iAmount at 0, which is the amount saved.
        this.m_btnMem.setOnClickListener(view -> {
            m_lytBase.requestFocus();

            // 振替モードへ移行
            m_iMode = 3;

            // メモモードを有効化
            m_isMemoMode = true;

            // モード表示変更
            setModeDisplay(m_iMode);
        });

        // 数値キーリスナを定義
        final Button.OnClickListener listener = view -> {
            // 画面全体にフォーカスを移す
            m_lytBase.requestFocus();

            // The digit comes from the button's label, so each digit key's text must parse as an
            // integer.
            Button btn = (Button)view;
            // Right after an operator, and at the start, where setModeDisplay sets both flags, the
            // digit begins a new operand.
            if (m_isPushOperator) {
                m_iAmount = Integer.parseInt(btn.getText().toString());
                m_lblAmount.setText(m_objCommon.GetCurrencyString(m_iAmount));

                // 等号押下後に初めて入力した数値なら計算結果をクリアする
                if (m_iPreOperator == R.id.btnResult) {
                    // After "=", the next digit starts a new calculation: the pending operator
                    // becomes add on a zero total, so the next operator key yields just the new
                    // number.
                    m_iPreOperator = R.id.btnAdd;
                    m_iResult = 0;
                }
            } else {
                // Appending works by string concatenation: amount 12 and key 3 give "123"; amount
                // 0 and key 5 give "05", which parses to 5.
                String strAmount = "" + m_iAmount + btn.getText().toString();
                // Nine digits keep the value within int range. A tenth digit, for example
                // 123456789 followed by 1, gives length 10 and pins the amount at 999,999,999.
                if (strAmount.length() <= 9) {
                    m_iAmount = Integer.parseInt(strAmount);
                } else {
                    m_iAmount = 999999999;
                }
                m_lblAmount.setText(m_objCommon.GetCurrencyString(m_iAmount));
            }
            m_isPushNumber = true;
            m_isPushOperator = false;
        };
        btnNumber0.setOnClickListener(listener);
        btnNumber1.setOnClickListener(listener);
        btnNumber2.setOnClickListener(listener);
        btnNumber3.setOnClickListener(listener);
        btnNumber4.setOnClickListener(listener);
        btnNumber5.setOnClickListener(listener);
        btnNumber6.setOnClickListener(listener);
        btnNumber7.setOnClickListener(listener);
        btnNumber8.setOnClickListener(listener);
        btnNumber9.setOnClickListener(listener);

        // 四則演算キーリスナを定義
        final Button.OnClickListener listener_calc = view -> {
            // 画面全体にフォーカスを移す
            m_lytBase.requestFocus();

            // btnResult also uses this listener. It matches none of the four ids below, so after
            // "=" no operator label is highlighted.
            Button btn = (Button)view;

            // 全ての計算モードを未選択状態に戻す
            m_lblAdd.setText("");
            m_lblSubtract.setText("");
            m_lblMultiply.setText("");
            m_lblDivide.setText("");

            // 選択状態にする
            if (btn.getId() == R.id.btnAdd) {
                m_lblAdd.setText(btn.getText());
            } else if (btn.getId() == R.id.btnSubtract) {
                m_lblSubtract.setText(btn.getText());
            } else if (btn.getId() == R.id.btnMultiply) {
                m_lblMultiply.setText(btn.getText());
            } else if (btn.getId() == R.id.btnDivide) {
                m_lblDivide.setText(btn.getText());
            }

            // 前回の結果＋今回入力分を結果に保存
            if (m_iPreOperator != R.id.btnResult) {
                // Without a digit since the last operator, a second operator only replaces the
                // pending one: "5 + × 3 =" gives 5 × 3 = 15. Right after "=", no computation
                // happens here, but the total carries on: "5 + 3 =" gives 8, then "× 2 =" computes
                // execCalc(multiply, 8, 2) = 16.
                if (m_isPushNumber) {
                    m_iResult = execCalc(m_iPreOperator, m_iResult, m_iAmount);
                    if (m_iResult < 0) {
                        m_iResult = 0;
                    }
                    // Registration saves m_iAmount, so after any operator key the total is what
                    // gets saved; after a further digit the new operand is saved instead.
                    m_iAmount = m_iResult;
                    m_lblAmount.setText(this.m_objCommon.GetCurrencyString(m_iAmount));
                }
            }

            // 今回の演算モードを保存する
            m_iPreOperator = btn.getId();

            m_isPushNumber = false;
            m_isPushOperator = true;
        };
        btnAdd.setOnClickListener(listener_calc);
        btnSubtract.setOnClickListener(listener_calc);
        btnMultiply.setOnClickListener(listener_calc);
        btnDivide.setOnClickListener(listener_calc);
        // As the pending operator, btnResult makes the next operator key skip computing, and it
        // makes the next digit reset the total.
        btnResult.setOnClickListener(listener_calc);
        // Clear returns the keypad to its start state: add is pending on a zero total, and the
        // next digit is treated as a new operand.
        btnClear.setOnClickListener(view -> {
            // 画面全体にフォーカスを移す
            m_lytBase.requestFocus();

            // 入力済み金額をゼロクリア
            m_iAmount = 0;
            m_lblAmount.setText(m_objCommon.GetCurrencyString(m_iAmount));

            // 全ての計算モードを未選択状態に戻す
            m_lblAdd.setText("");
            m_lblSubtract.setText("");
            m_lblMultiply.setText("");
            m_lblDivide.setText("");

            // 計算結果をクリアする
            m_iResult = 0;
            m_iPreOperator = R.id.btnAdd;
            m_isPushNumber = false;
            m_isPushOperator = true;
        });

        // 勘定項目設定完了
        btnRegist.setOnClickListener(v -> {
            // ０円取引はメモ以外登録しない
            if (!m_isMemoMode && m_iAmount == 0) {
                // Outside memo mode a zero amount is refused, for example right after Clear or a
                // mode switch. In memo mode 0 is the expected amount, because the keypad is
                // hidden.
                Toast toast = Toast.makeText(RegistActivity.this,
                        RegistActivity.this.getString(R.string.msg_no_amount),
                        Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // メモモードで、メモがない場合は何もしない
            if (m_isMemoMode) {
                // Only a completely empty memo is rejected; text made only of spaces passes this
                // check.
                if (m_txtMemo.getText().toString().equals("")) {
                    Toast toast = Toast.makeText(RegistActivity.this,
                            RegistActivity.this.getString(R.string.msg_no_note),
                            Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
            }

            // Doubleタップ対策
            btnRegist.setEnabled(false);

            // 選択された項目でオブジェクトを生成し、DBに追加する
            Kamoku objLeftKamoku;
            Kamoku objRightKamoku;
            // The saved date is m_CurDate exactly as shown on the date button.
            String strDate = m_objCommon.GetDateString(m_CurDate);
            Pair<Kamoku, String> pair1;
            Pair<Kamoku, String> pair2;
            // If either item lookup throws, the button is re-enabled and nothing is saved or
            // deleted.
            try {
                pair1 = m_adapter1.getItem(m_cmbItem1.getSelectedItemPosition());
                pair2 = m_adapter2.getItem(m_cmbItem2.getSelectedItemPosition());
            } catch (Exception e) {
                // Re-enabling here and after a successful save keeps the button usable for the
                // next entry.
                btnRegist.setEnabled(true);
                return;
            }

            objLeftKamoku = pair1.first;
            objRightKamoku = pair2.first;

            // 修正完了時は旧データを削除
            if (m_RegistMode == 2) {
                // In mode 2 a modification is a delete of the record keyed by m_Key1 to m_Key3
                // followed by the insert below of the edited values: the date string, the current
                // mode, the Kamoku from each spinner, the amount and the memo text.
                m_objCommon.DeleteShiwake(m_Key1, m_Key2, m_Key3);
            }

            // 勘定科目設定を行う
            m_objCommon.InsertShiwake(strDate, m_iMode, objLeftKamoku, objRightKamoku, m_iAmount, m_txtMemo.getText().toString());

            // End Message
            Toast toast = Toast.makeText(RegistActivity.this,
                    RegistActivity.this.getString(R.string.msg_regist_shiwake),
                    Toast.LENGTH_SHORT);
            toast.show();

            // 画面を再表示する
            m_iAmount = 0;
            // Only the amount, memo and calculator state are reset. The date, mode and spinner
            // selections stay for the next entry in RegistMode 1.
            m_lblAmount.setText(m_objCommon.GetCurrencyString(m_iAmount));

            m_txtMemo.setText("");
            m_iResult = 0;
            m_iPreOperator = R.id.btnAdd;
            m_isPushNumber = false;
            m_isPushOperator = true;

            btnRegist.setEnabled(true);

            // 修正画面を経由した場合は、終了する
            if (m_RegistMode == 2 || m_RegistMode == 3) {
                // ホーム画面経由の修正の場合は復帰時の根拠になる情報を設定
                if (m_RegistMode == 3) {
                    // Mode 3 hands the saved date back to the caller as the "YYYYMMDD" extra; mode
                    // 2 finishes without setting a result.
                    Intent intent_resultdata = new Intent();
                    intent_resultdata.putExtra("YYYYMMDD", m_objCommon.GetDateString(m_CurDate));
                    setResult(RESULT_OK, intent_resultdata);
                }
                finish();
            }
        });

        // 戻るボタンを定義
        Button btnBack = (Button)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view -> finish());

        // 広告を表示する
        this.m_objCommon.showAdMob(RegistActivity.this);
    }

    /**
     * Touches that no child view consumes pull focus to m_lytBase, for example away from the memo
     * field; returning true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 画面全体にフォーカスを移す
        m_lytBase.requestFocus();
        return true;
    }

    /**
     * Applies iPreOperator to iResult and iAmount and clamps the result to 0..999,999,999. Any
     * other id, including btnResult, returns iResult unchanged apart from the clamp. With both
     * operands within the keypad cap, a sum is at most 1,999,999,998, which still fits in an int
     * before the clamp.
     */
    private int execCalc(int iPreOperator, int iResult, int iAmount) {
        int result;
        // Starting from iResult means an unmatched operator leaves the total as it was. For
        // multiply, 100,000 × 100,000 gives 10,000,000,000 in long, which is capped to 999,999,999
        // before the int cast.
        result = iResult;

        if (iPreOperator == R.id.btnAdd) {
            result += iAmount;
        } else
        if (iPreOperator == R.id.btnSubtract) {
            // For example, 3 − 5 gives −2, which is clamped to 0 below.
            result -= iAmount;
        } else
        if (iPreOperator == R.id.btnMultiply) {
            // 桁あふれを避けるため long で計算して上限で抑える
            result = (int) Math.min((long) result * iAmount, 999999999L);
        } else
        if (iPreOperator == R.id.btnDivide) {
            // Integer division truncates, so 7 / 2 gives 3; a zero divisor leaves the total
            // unchanged.
            if (iAmount != 0) {
                try {
                    result /= iAmount;
                } catch (Exception e) {
                    // なにもしない
                }
            }
        }

        // 金額はマイナスにはしない
        if (result < 0) {
            result = 0;
        }

        // 金額は999,999,999円までとする
        if (result > 999999999) {
            result = 999999999;
        }

        return result;
    }

    /**
     * Rebuilds the screen for iMode. It first shows the keypad so that leaving memo mode restores
     * it, then resets the amount and calculator and refills both adapters from GetKamokuList. In
     * the modify modes it restores the stored selections, and it then colors the mode buttons.
     * Memo mode finally overrides the colors and hides the keypad again.
     */
    private void setModeDisplay(int iMode) {
        // 画面部品の表示化
        this.m_lytCalc1.setVisibility(View.VISIBLE);
        this.m_lytCalc2.setVisibility(View.VISIBLE);
        this.m_lytCalc3.setVisibility(View.VISIBLE);
        this.m_lytCalc4.setVisibility(View.VISIBLE);
        this.m_lytCalc5.setVisibility(View.VISIBLE);
        this.m_lytInput.setVisibility(View.VISIBLE);

        // 金額を初期化
        m_iAmount = 0;

        // 変数初期化
        String txtLKamokuCd = "";
        String txtRKamokuCd = "";

        // 修正モードの場合は前回データで初期化
        if (m_RegistMode == 2 || m_RegistMode == 3) {
            // In the modify modes the stored amount and both stored codes are reloaded on every
            // call. A code missing from the map stays null; the mode 3 branches below check for
            // that.
            String txtAmount = this.m_ModifyShiwake.get("txtAmount");
            if (txtAmount != null) {
                m_iAmount = Integer.parseInt(txtAmount);
            }
            txtLKamokuCd = this.m_ModifyShiwake.get("txtLKamokuCd");
            txtRKamokuCd = this.m_ModifyShiwake.get("txtRKamokuCd");
        }

        m_lblAmount.setText(m_objCommon.GetCurrencyString(m_iAmount));
        m_lblAdd.setText("");
        m_lblSubtract.setText("");
        m_lblMultiply.setText("");
        m_lblDivide.setText("");
        // The loaded amount counts as entered, so an operator pressed first continues from it and
        // a number typed first replaces it.
        this.m_iResult = 0;
        m_iPreOperator = R.id.btnAdd;
        m_isPushNumber = true;
        m_isPushOperator = true;

        // リスト初期化
        m_adapter1.clear();
        // Both lists are cleared before refilling, so a mode switch never keeps items from the
        // previous mode.
        m_adapter2.clear();

        // 勘定項目リスト取得
        ArrayList<Kamoku> objKamoku = m_objCommon.GetKamokuList();

        // 勘定科目リストを画面に表示
        for (int i = 0; i < objKamoku.size(); i++) {
            // Left list by mode: mode 1 takes KBN "4", and then "2" in the next loop; mode 2 takes
            // "3"; mode 3 takes "1" and "2"; mode 4 takes every item. Items keep the order of
            // GetKamokuList.
            Kamoku obj = objKamoku.get(i);
            switch (iMode) {
                case 1:
                    // 左：支出
                    if (obj.KAMOKU_KBN.equals("4")) {
                        m_adapter1.add(new Pair<>(obj, obj.KAMOKU_NAME));
                    }
                    break;
                case 2:
                    // 左：収入
                    if (obj.KAMOKU_KBN.equals("3")) {
                        m_adapter1.add(new Pair<>(obj, obj.KAMOKU_NAME));
                    }
                    break;
                case 3:
                    // 左：振替
                    if (obj.KAMOKU_KBN.equals("1") || obj.KAMOKU_KBN.equals("2")) {
                        m_adapter1.add(new Pair<>(obj, obj.KAMOKU_NAME));
                    }
                    break;
                case 4:
                    // 左：複式
                    m_adapter1.add(new Pair<>(obj, obj.KAMOKU_NAME));
                    break;
            }
        }
        // 支出モードでは区分2の科目も左側のリストに追加する
        for (int i = 0; i < objKamoku.size(); i++) {
            // This second pass puts all of mode 1's KBN "2" items after its "4" items instead of
            // interleaving them.
            Kamoku obj = objKamoku.get(i);

            // 支出モード以外の場合は無視する
            if (iMode != 1) {
                continue;
            }

            if (obj.KAMOKU_KBN.equals("2")) {
                m_adapter1.add(new Pair<>(obj, obj.KAMOKU_NAME));
            }
        }

        // Right list by mode: mode 1 takes KBN "1" and "2"; modes 2 and 3 take only "1"; mode 4
        // takes every item.
        for (int i = 0; i < objKamoku.size(); i++) {
            Kamoku obj = objKamoku.get(i);
            switch (iMode) {
                case 1:
                    // 右：支出
                    if (obj.KAMOKU_KBN.equals("1") || obj.KAMOKU_KBN.equals("2")) {
                        m_adapter2.add(new Pair<>(obj, obj.KAMOKU_NAME));
                    }
                    break;
                case 2:
                case 3:
                    // 右：収入・振替
                    if (obj.KAMOKU_KBN.equals("1")) {
                        m_adapter2.add(new Pair<>(obj, obj.KAMOKU_NAME));
                    }
                    break;
                case 4:
                    // 右：複式
                    m_adapter2.add(new Pair<>(obj, obj.KAMOKU_NAME));
                    break;
            }
        }

        // コンボボックスの表示初期化
        m_cmbItem1.setAdapter(m_adapter1);
        // Stored selections are restored only after setAdapter, so the positions refer to the
        // newly filled lists.
        m_cmbItem2.setAdapter(m_adapter2);

        // 修正モードの場合は科目コンボボックス情報を修正する
        if (m_RegistMode == 2 || m_RegistMode == 3) {
            // 左側科目コンボボックス設定
            for (int i = 0; i < m_adapter1.getCount(); i++) {
                // Each loop checks every position and calls setSelection on every match, so with
                // duplicate codes the last match wins; with no match the spinner keeps its default
                // selection.
                switch (iMode) {
                    case 1:
                        // 支出：左の科目コードを突き合わせ
                        if (m_adapter1.getItem(i).first.KAMOKU_CD.equals(txtLKamokuCd)) {
                            this.m_cmbItem1.setSelection(i);
                        }
                        break;
                    case 2:
                        // 収入：右の科目コードを突き合わせ
                        if (m_adapter1.getItem(i).first.KAMOKU_CD.equals(txtRKamokuCd)) {
                            // In mode 2 the first spinner is matched against the stored right code
                            // and the second against the stored left code, so the two spinners
                            // show the stored pair reversed.
                            this.m_cmbItem1.setSelection(i);
                        }
                        break;
                    case 3:
                        // 振替：左の科目コードの先頭で突き合わせ先を切り替える
                        if (txtLKamokuCd == null) {
                            // Inside the switch this continue applies to the for loop; a null left
                            // code skips every position and leaves the default selections.
                            continue;
                        }

                        // In mode 3 the pair is swapped only when the stored left code begins with
                        // "1" or "4": the first spinner then gets the right code. Otherwise it
                        // gets the left code.
                        if (txtLKamokuCd.startsWith("1") || txtLKamokuCd.startsWith("4")) {
                            if (m_adapter1.getItem(i).first.KAMOKU_CD.equals(txtRKamokuCd)) {
                                this.m_cmbItem1.setSelection(i);
                            }
                        } else {
                            if (m_adapter1.getItem(i).first.KAMOKU_CD.equals(txtLKamokuCd)) {
                                this.m_cmbItem1.setSelection(i);
                            }
                        }
                        break;
                    case 4:
                        // 複式：左の科目コードを無条件に設定
                        if (m_adapter1.getItem(i).first.KAMOKU_CD.equals(txtLKamokuCd)) {
                            this.m_cmbItem1.setSelection(i);
                        }
                        break;
                }
            }

            // 右側科目コンボボックス設定
            for (int i = 0; i < m_adapter2.getCount(); i++) {
                switch (iMode) {
                    case 1:
                        // 支出：右の科目コードを突き合わせ
                        if (m_adapter2.getItem(i).first.KAMOKU_CD.equals(txtRKamokuCd)) {
                            this.m_cmbItem2.setSelection(i);
                        }
                        break;
                    case 2:
                        // 収入：左の科目コードを突き合わせ
                        if (m_adapter2.getItem(i).first.KAMOKU_CD.equals(txtLKamokuCd)) {
                            this.m_cmbItem2.setSelection(i);
                        }
                        break;
                    case 3:
                        // 振替：左の科目コードの先頭で突き合わせ先を切り替える
                        if (txtLKamokuCd == null) {
                            continue;
                        }

                        // This mirrors the first spinner's rule, so the two spinners always
                        // receive opposite stored codes.
                        if (txtLKamokuCd.startsWith("1") || txtLKamokuCd.startsWith("4")) {
                            if (m_adapter2.getItem(i).first.KAMOKU_CD.equals(txtLKamokuCd)) {
                                this.m_cmbItem2.setSelection(i);
                            }
                        } else {
                            if (m_adapter2.getItem(i).first.KAMOKU_CD.equals(txtRKamokuCd)) {
                                this.m_cmbItem2.setSelection(i);
                            }
                        }
                        break;
                    case 4:
                        // 複式：右の科目コードを無条件に設定
                        if (m_adapter2.getItem(i).first.KAMOKU_CD.equals(txtRKamokuCd)) {
                            this.m_cmbItem2.setSelection(i);
                        }
                        break;
                }
            }
        }

        // Only the selected mode's button gets the fr_button_sel text color and the bg_button_base
        // background. Case 4 sets no captions.
        switch (iMode) {
            case 1:
                // Out
                this.m_btnOut.setTextColor(ContextCompat.getColor(this, R.color.fr_button_sel));
                this.m_btnIns.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnTrn.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnBok.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnMem.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));

                this.m_btnOut.setBackgroundResource(R.drawable.bg_button_base);
                this.m_btnIns.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnTrn.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnBok.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnMem.setBackgroundResource(R.drawable.bg_button_unsel);

                this.m_lblCaption1.setText(this.getString(R.string.src_expenses));
                this.m_lblCaption2.setText(this.getString(R.string.dst_expenses));
                break;
            case 2:
                // In
                this.m_btnOut.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnIns.setTextColor(ContextCompat.getColor(this, R.color.fr_button_sel));
                this.m_btnTrn.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnBok.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnMem.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));

                this.m_btnOut.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnIns.setBackgroundResource(R.drawable.bg_button_base);
                this.m_btnTrn.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnBok.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnMem.setBackgroundResource(R.drawable.bg_button_unsel);

                this.m_lblCaption1.setText(this.getString(R.string.src_income));
                this.m_lblCaption2.setText(this.getString(R.string.dst_income));
                break;
            case 3:
                // Trn
                this.m_btnOut.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnIns.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnTrn.setTextColor(ContextCompat.getColor(this, R.color.fr_button_sel));
                this.m_btnBok.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnMem.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));

                this.m_btnOut.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnIns.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnTrn.setBackgroundResource(R.drawable.bg_button_base);
                this.m_btnBok.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnMem.setBackgroundResource(R.drawable.bg_button_unsel);

                this.m_lblCaption1.setText(this.getString(R.string.src_transfer));
                this.m_lblCaption2.setText(this.getString(R.string.dst_transfer));
                break;
            case 4:
                // Bok
                this.m_btnOut.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnIns.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnTrn.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
                this.m_btnBok.setTextColor(ContextCompat.getColor(this, R.color.fr_button_sel));
                this.m_btnMem.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));

                this.m_btnOut.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnIns.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnTrn.setBackgroundResource(R.drawable.bg_button_unsel);
                this.m_btnBok.setBackgroundResource(R.drawable.bg_button_base);
                this.m_btnMem.setBackgroundResource(R.drawable.bg_button_unsel);
                break;
        }

        // メモの項目名を標準化
        this.m_txtMemo.setHint(this.getString(R.string.memo));

        // メモモードの場合は各種ボタンの表示状態を変更する
        if (m_isMemoMode) {
            // Memo mode is applied after the mode switch, so its colors override the mode 3
            // highlight. The hint set just above is reset on every call, so leaving memo mode
            // restores the memo hint.
            this.m_btnOut.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
            this.m_btnIns.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
            this.m_btnTrn.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
            this.m_btnBok.setTextColor(ContextCompat.getColor(this, R.color.fr_button_unsel));
            this.m_btnMem.setTextColor(ContextCompat.getColor(this, R.color.fr_button_sel));

            this.m_btnOut.setBackgroundResource(R.drawable.bg_button_unsel);
            this.m_btnIns.setBackgroundResource(R.drawable.bg_button_unsel);
            this.m_btnTrn.setBackgroundResource(R.drawable.bg_button_unsel);
            this.m_btnBok.setBackgroundResource(R.drawable.bg_button_unsel);
            this.m_btnMem.setBackgroundResource(R.drawable.bg_button_base);

            // 計算用ボタンを表示しない
            this.m_lytCalc1.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the layout space, so the screen does not reflow when memo mode is
            // toggled.
            this.m_lytCalc2.setVisibility(View.INVISIBLE);
            this.m_lytCalc3.setVisibility(View.INVISIBLE);
            this.m_lytCalc4.setVisibility(View.INVISIBLE);
            this.m_lytCalc5.setVisibility(View.INVISIBLE);
            this.m_lytInput.setVisibility(View.INVISIBLE);

            // メモ項目名をノート用に変更
            this.m_txtMemo.setHint(this.getString(R.string.note));
        }
    }

    // 日付文字列更新
    private void UpdateDateText() {
        // 表示する日付文字列を生成
        String strDate = this.m_objCommon.GetFullWeekString(m_CurDate);

        // 日付ボタンテキスト更新
        this.m_btnDate.setText(strDate);
    }

    @Override
    public void onBackPressed() {
        // Back closes without setResult, so a RegistMode 3 caller receives no date, as with
        // btnBack.
        finish();
    }
}
