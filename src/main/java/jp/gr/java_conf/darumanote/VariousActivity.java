/*
 * Settings screen: two spinners for language and currency and a row of switches, each writing its
 * value straight into the application object as soon as it changes. onCreate applies the theme
 * before inflating the layout, fills both spinners and preselects the stored values, then attaches
 * the listeners. Changing the language or the theme switch finishes the activity and starts its
 * own intent again without animation, so the screen is rebuilt under the new setting. The spinner
 * listeners drop the selection callbacks caused by the initial setup, using the spinner's
 * focusable state and, for language, an init flag.
 */
package jp.gr.java_conf.darumanote;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VariousActivity extends AppCompatActivity {
    /**
     * Application object that holds every setting read and written on this screen.
     */
    private AppCommon m_objCommon = null ;          // 共通処理

    private Spinner m_cmbLanguageCd = null ;        // 言語選択

    /**
     * Items are (code, display name) pairs; the code is what gets stored as the setting.
     */
    private LanguageListAdapter m_AdapterLanguageCd ;    // 言語リスト

    private Spinner m_cmbCurrencyCd = null ;        // 通貨選択

    private CurrencyListAdapter m_AdapterCurrencyCd ;    // 通貨リスト

    /**
     * Makes the language listener skip one callback; it starts true and is set true again just
     * before the stored language is preselected.
     */
    private boolean m_isInitLanguage = true ;       // 言語初期化フラグ

    /**
     * OnCreateイベント処理
     *
     * @param savedInstanceState    前回起動時に 状態データ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //外観の設定
        try {
            // The theme must be applied before setContentView so the layout is inflated with it;
            // if this fails, the default theme stays.
            AppCommon objApp = (AppCommon)getApplication();
            objApp.initTheme(this);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_various);

        // 共通処理クラス
        m_objCommon = (AppCommon)this.getApplication();

        // 言語選択
        m_cmbLanguageCd = findViewById(R.id.cmbLanguageCd) ;

        // 通貨選択
        m_cmbCurrencyCd = findViewById(R.id.cmbCurrencyCd) ;

        // 言語リストを表示
        setLanguageList();

        // 通貨リストを表示
        setCurrencyList();

        // 言語選択イベント
        m_cmbLanguageCd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {

                // 初回の画面表示時の呼び出しは無視
                if(!m_cmbLanguageCd.isFocusable()){
                    m_cmbLanguageCd.setFocusable(true);
                    return;
                }

                // Since the flag starts true and is only cleared here, the first callback past the
                // focus guard is always skipped once, whether or not a stored language matched.
                if(m_isInitLanguage){
                    m_isInitLanguage = false;
                    return;
                }

                Pair<String, String> pair = m_AdapterLanguageCd.getItem(position);
                String languageCd = pair.first;

                AppCommon objApp = (AppCommon)getApplication();
                // The code is stored first, then applied to the base context, so the restarted
                // activity comes up in the new language.
                objApp.setLanguage(languageCd);
                objApp.initLanguage(getBaseContext());

                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Finishing and starting the same intent recreates the screen; the no-animation
                // flag hides the swap.
                finish();
                startActivity(intent);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });

        // 通貨選択イベント
        m_cmbCurrencyCd.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {

                // 初回の画面表示時の呼び出しは無視
                if( ! m_cmbCurrencyCd.isFocusable()){
                    m_cmbCurrencyCd.setFocusable(true);
                    return;
                }

                Pair<String, String> pair = m_AdapterCurrencyCd.getItem(position);
                String currencyCd = pair.first;

                AppCommon objApp = (AppCommon)getApplication();
                // Stores the currency code (the pair's first value), not the display text.
                objApp.setCurrency(currencyCd);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });

        // 記帳モードの切替
        SwitchCompat swtBookkeeping = findViewById(R.id.swtBookkeeping);
        // Each switch gets its stored value before its listener is attached, so this setChecked
        // does not write the setting back.
        swtBookkeeping.setChecked(m_objCommon.isBookkeeping());
        swtBookkeeping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppCommon objApp = (AppCommon)getApplication();
                objApp.setBookkeeping(checked);
            }
        });

        //残高表示の可否を切替
        SwitchCompat swtHideBalance = findViewById(R.id.swtHideBalance);
        swtHideBalance.setChecked(m_objCommon.isHideBalance());
        swtHideBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppCommon objApp = (AppCommon)getApplication();
                objApp.setHideBalance(checked);
            }
        });

        // 家計簿共有設定の切替
        SwitchCompat swtShareParent = findViewById(R.id.swtShareParent);
        swtShareParent.setChecked(m_objCommon.isShareParent());
        swtShareParent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppCommon objApp = (AppCommon)getApplication();
                objApp.setShareParent(checked);
            }
        });

        // [ルール設定]家計簿集計表示の切替
        SwitchCompat swtChangeHSummary = findViewById(R.id.swtChangeHSummary);
        swtChangeHSummary.setChecked(m_objCommon.isHSummary());
        swtChangeHSummary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppCommon objApp = (AppCommon)getApplication();
                objApp.setHSummary(checked);
            }
        });

        // 日報入力でのカレンダー表示
        SwitchCompat swtDispCalendar = findViewById(R.id.swtDispCalendar);
        swtDispCalendar.setChecked(m_objCommon.isDispCalendar());
        swtDispCalendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppCommon objApp = (AppCommon)getApplication();
                objApp.setDispCalendar(checked);
            }
        });

        // [日報画面]日報で「日々メモ」を使うかのスイッチ
        SwitchCompat swtUseDailyMemo = findViewById(R.id.swtUseDailyMemo);
        swtUseDailyMemo.setChecked(m_objCommon.isUseDailyMemo());
        swtUseDailyMemo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppCommon objApp = (AppCommon)getApplication();
                objApp.setUseDailyMemo(checked);
            }
        });

        // 外観スイッチ
        SwitchCompat swtChangeTheme = findViewById(R.id.swtChangeTheme);
        swtChangeTheme.setChecked(m_objCommon.getThemeSwitch());
        swtChangeTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppCommon objApp = (AppCommon)getApplication();
                // The screen is restarted after storing the switch so the initTheme call in
                // onCreate picks up the new theme.
                objApp.setThemeSwitch(checked);
                
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(intent);
            }
        });

        // ライセンス
        TextView lblLicense = findViewById(R.id.lblLicenseContent) ;
        lblLicense.setLinksClickable(true);
        // The link in the notice is only tappable because LinkMovementMethod is set on the view
        // below.
        lblLicense.setText(Html.fromHtml("\"MP Android Chart\" is used for graph drawing.<br>" +
                "The \"MP Android Chart\" is licensed under the<br>" +
                "<a href=\"http://www.apache.org/licenses/LICENSE-2.0\">Apache License, Version 2.0.</a><br>" +
                "<br>" +
                "This software includes the work that is<br>" +
                "distributed in the Apache License 2.0.")) ;
        lblLicense.setMovementMethod(LinkMovementMethod.getInstance()) ;

        // 戻るボタン
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every setting is saved the moment it changes, so leaving needs no save step.
                finish();
            }
        });

        // 広告表示
        m_objCommon.showAdMob(this);

    }

    /**
     * 言語リストの表示
     */
    private void setLanguageList() {
        // Any failure in here is swallowed, leaving the spinner filled only up to that point, or
        // not filled at all.
        try {
            String languageCd = m_objCommon.getLanguageCd();

            m_AdapterLanguageCd = new LanguageListAdapter(this, android.R.layout.simple_spinner_item);
            m_AdapterLanguageCd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Entries are split on "-": the first two parts form the code and the third is the
            // display name, for example "en-US-English" gives ("en-US", "English"). An entry with
            // fewer than three parts throws and is skipped, and parts after the third are dropped.
            String[] languages = m_objCommon.getLanguages();
            String language;
            for (int i = 0, len = languages.length; i < len; i++) {
                language = languages[i];

                try {
                    String[] languageArr = language.split("-");
                    language = languageArr[0] + "-" + languageArr[1];
                    String languageName = languageArr[2];

                    m_AdapterLanguageCd.add(new Pair<String, String>(language, languageName));
                } catch (Exception ignored) {
                }
            }

            m_cmbLanguageCd.setAdapter(m_AdapterLanguageCd);

            // Linear search for the stored code; if none matches, no selection is set and the
            // spinner shows its first item without saving it.
            for (int i = 0, len = m_AdapterLanguageCd.getCount(); i < len; i++) {
                Pair<String, String> pair = m_AdapterLanguageCd.getItem(i);

                if (pair.first.equals(languageCd)) {
                    // Set again right before setSelection so the callback this selection causes is
                    // dropped by the listener.
                    m_isInitLanguage = true;
                    m_cmbLanguageCd.setSelection(i);
                    break;
                }
            }

        } catch (Exception ignored) {
        }

    }

    /**
     * 通貨リストの表示
     */
    private void setCurrencyList() {
        try {
            // Read before the list is built; if it is null, the comparison below throws, the outer
            // catch swallows it and no item is preselected, though the adapter is already set.
            Currency currency = m_objCommon.getCurrency();

            m_AdapterCurrencyCd = new CurrencyListAdapter(this, android.R.layout.simple_spinner_item);
            m_AdapterCurrencyCd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // From API 19 on, every available currency is listed, in the Set's iteration order,
            // labelled like "USD ($) US Dollar"; the symbol and name follow the default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Set<java.util.Currency> currencies = java.util.Currency.getAvailableCurrencies();
                for (java.util.Currency c : currencies) {
                    try {
                        String name = c.getCurrencyCode() + " (" + c.getSymbol() + ") " + c.getDisplayName();
                        m_AdapterCurrencyCd.add(new Pair<String, String>(c.getCurrencyCode(), name));
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // Older devices build the list from the currency of each installed locale; locales
                // without a country or currency throw and are skipped.
                List<String> isoCodeList = new ArrayList<String>();

                for (Locale locale : Locale.getAvailableLocales()) {
                    try {
                        String isoCode = java.util.Currency.getInstance(locale).getCurrencyCode();

                        // contains keeps each code once, even when many locales share a currency.
                        if (!isoCodeList.contains(isoCode)) {
                            isoCodeList.add(isoCode);
                        }
                    } catch (Exception ignored) {
                    }

                    // Sorting keeps the code list in alphabetical order, so the older branch shows
                    // currencies sorted by code.
                    Collections.sort(isoCodeList);
                }

                for (String isoCode : isoCodeList) {
                    try {
                        java.util.Currency c = Currency.getInstance(isoCode);
                        // This branch labels entries only as code and symbol, without the display
                        // name.
                        String name = c.getCurrencyCode() + " (" + c.getSymbol() + ")";

                        m_AdapterCurrencyCd.add(new Pair<String, String>(c.getCurrencyCode(), name));
                    } catch (Exception ignored) {
                    }
                }
            }

            m_cmbCurrencyCd.setAdapter(m_AdapterCurrencyCd);

            for (int i = 0, len = m_AdapterCurrencyCd.getCount(); i < len; i++) {
                Pair<String, String> pair = m_AdapterCurrencyCd.getItem(i);

                if (pair.first.equals(currency.getCurrencyCode())) {
                    // The currency listener has no init flag; its focus guard drops the callback
                    // this selection causes.
                    m_cmbCurrencyCd.setSelection(i);
                    break;
                }
            }

        } catch (Exception ignored) {
        }

    }

    /**
     * 戻るキーの押下
     */
    @Override
    public void onBackPressed() {
        // As with the back button, settings are already stored, so the key only closes the screen.
        finish();
    }
}
