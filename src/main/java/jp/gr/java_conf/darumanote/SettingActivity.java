/*
 * Settings menu: each button opens another screen, a web page, a mail draft or the store page, and
 * the erase button asks twice before calling EraseShiwake. onCreate records the current language
 * code and theme switch from the application object. onResume compares them with fresh values and,
 * if either changed while another screen was in front, restarts this activity with its own intent
 * so it reappears in the new language or theme.
 */
package jp.gr.java_conf.darumanote;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**************************************************************************
 * 設定画面
 */
public class SettingActivity extends AppCompatActivity {
	private AppCommon m_objCommon 	= null;		// 独自クラス	
	/**
	 * This and m_ThemeSwitch are snapshots that onResume compares against current settings;
	 * onResume updates them before restarting.
	 */
	private String    m_strCurLanguageCd = "";	// 言語コード
	private boolean   m_ThemeSwitch = false;	// テーマ変更



	/**************************************************************************
	 * 						Activity events
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			((AppCommon)getApplication()).initTheme(this);
		} catch(Exception ignore) {
		}
		setContentView(R.layout.activity_setting);

		// record to instance field
		m_objCommon = (AppCommon)getApplication();
		// Captured after the theme is applied, so the first onResume after creation sees no change
		// and does not restart.
		m_strCurLanguageCd = m_objCommon.getLanguageCd();
		m_ThemeSwitch = m_objCommon.getThemeSwitch();

		// コントロール格納
		Button btnAdjust  = findViewById(R.id.btnAdjust);
		Button btnKamoku  = findViewById(R.id.btnKamoku);
		Button btnYosan   = findViewById(R.id.btnYosan);
		Button btnStartDt = findViewById(R.id.btnStaDate);
		Button btnVarious = findViewById(R.id.btnVarious);
		Button btnErase   = findViewById(R.id.btnErase);
		Button btnExportImport = findViewById(R.id.btnExportImport);
		Button btnHelp    = findViewById(R.id.btnHelp);
		Button btnContactUs = findViewById(R.id.btnContactUs);
		Button btnReview  = findViewById(R.id.btnReview);
		Button btnPolicy  = findViewById(R.id.btnPolicy);


		//////////////////////////////////////////////////////////////////////////////////
		// 1.仕訳訂正
		btnAdjust.setOnClickListener(view -> {
			Intent intent = new Intent(SettingActivity.this, AdjustActivity.class);
			startActivity(intent);
		});


		//////////////////////////////////////////////////////////////////////////////////
		// 2.科目入力へ
		btnKamoku.setOnClickListener(view -> {
			Intent intent = new Intent(SettingActivity.this, KamokuActivity.class);
			startActivity(intent);
		});


		//////////////////////////////////////////////////////////////////////////////////
		// 3.予算入力へ
		btnYosan.setOnClickListener(view -> {
			Intent intent = new Intent(SettingActivity.this, YosanActivity.class);
			startActivity(intent);
		});


		//////////////////////////////////////////////////////////////////////////////////
		// 4.開始日設定へ
		btnStartDt.setOnClickListener(view -> {
			Intent intent = new Intent(SettingActivity.this, ClosingDayActivity.class);
			startActivity(intent);
		});


		//////////////////////////////////////////////////////////////////////////////////
		// 5.その他の設定へ
		btnVarious.setOnClickListener(view -> {
			Intent intent = new Intent(SettingActivity.this, VariousActivity.class);
			startActivity(intent);
		});


		//////////////////////////////////////////////////////////////////////////////////
		// 6.消去
		btnErase.setOnClickListener(view -> {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SettingActivity.this);
			alertBuilder.setTitle(getString(R.string.erase));
			alertBuilder.setMessage(getString(R.string.msg_confirm_erase_shiwake));
			// Erasing needs two OK taps. This handler only opens the second dialog, and
			// EraseShiwake runs from that dialog's OK.
			alertBuilder.setPositiveButton(getString(R.string.ok),(dialog, which) -> {
				// 2度目
				AlertDialog.Builder alertBuilder2 = new AlertDialog.Builder(SettingActivity.this);
				alertBuilder2.setTitle(getString(R.string.erase));
				alertBuilder2.setMessage(getString(R.string.msg_confirm_erase_shiwake2));
				alertBuilder2.setPositiveButton(getString(R.string.ok), (dialog1, which1) -> {
					// Success is reported only when EraseShiwake returns without throwing. Any
					// exception shows the failure toast instead.
					try {
						m_objCommon.EraseShiwake();
						Toast.makeText(SettingActivity.this,getString(R.string.msg_erase_shiwake), Toast.LENGTH_SHORT).show();
					} catch (Exception ignore) {
						Toast.makeText(SettingActivity.this,getString(R.string.msg_failed_erase_shiwake), Toast.LENGTH_SHORT).show();
					}
				});
				// Cancel in either dialog just dismisses it, and nothing is erased.
				alertBuilder2.setNegativeButton(getString(R.string.cancel),(dialog12, which12) -> {
				});
				AlertDialog alertDialog2 = alertBuilder2.create();
				alertDialog2.show();
			});
			alertBuilder.setNegativeButton(getString(R.string.cancel),(dialog, which) -> {
			});
			AlertDialog alertDialog = alertBuilder.create();
			alertDialog.show();
		});


		//////////////////////////////////////////////////////////////////////////////////
		// 7.エクスポート/インポート
		btnExportImport.setOnClickListener(view -> {
			// API19以上で起動可能
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(SettingActivity.this, BackupActivity.class);
				startActivity(intent);
			}
		});


		//////////////////////////////////////////////////////////////////////////////////
		// 8.ヘルプ
		btnHelp.setOnClickListener(view -> {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The Japanese language-country code opens the Japanese help page; any other code
			// opens the English one.
			if(m_objCommon.getLanguageCd().equals(Locale.JAPANESE.getLanguage() + "-" + Locale.JAPAN.getCountry())) {
				intent.setData(Uri.parse("https://app-support.example/help"));
			}
			else {
				intent.setData(Uri.parse("https://app-support.example/help-en"));
			}
			startActivity(intent);
		});

		
		//////////////////////////////////////////////////////////////////////////////////
		// 9.お問い合わせ
		btnContactUs.setOnClickListener(v -> {
			// Stays "unknown" if the package lookup fails.
			String strAppVer    = "unknown";
			String crLf 		= "\n";

			// バージョン番号を取得
			try {
				String pkg=getPackageName();
				PackageInfo packageInfo = getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
				strAppVer    = packageInfo.versionName;
				// Version name with the version code in parentheses, for example "1.4(14)".
				strAppVer    += "(" +  packageInfo.versionCode + ")";
			} catch(Exception ignore) {
			}

			// 本文を作成
			String strBody = crLf + crLf + crLf;
			strBody += "App Ver.: " + strAppVer + crLf;
			strBody += "Model: " + android.os.Build.MODEL + crLf;
			strBody += "OS Ver.: " + android.os.Build.VERSION.SDK_INT;


			// Intent
			Intent mailintent = new Intent();
			mailintent.setAction(Intent.ACTION_SEND);
			// EXTRA_EMAIL takes an array of addresses. ACTION_SEND with text/plain lets any app
			// that accepts plain text handle the draft.
			mailintent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@app-support.example"});
			mailintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_contact_mail_title));
			mailintent.putExtra(Intent.EXTRA_TEXT, strBody);
			mailintent.setType("text/plain");
			startActivity(mailintent);
		});	

		
		//////////////////////////////////////////////////////////////////////////////////
		// 10.レビューへ
		btnReview.setOnClickListener(view -> showReviewDisplay());
		

		//////////////////////////////////////////////////////////////////////////////////
		// 11.プライバシーポリシーへ
		btnPolicy.setOnClickListener(view -> {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Same language test as the help button: the Japanese policy page or the English one.
			if(m_objCommon.getLanguageCd().equals(Locale.JAPANESE.getLanguage() + "-" + Locale.JAPAN.getCountry())) {
				intent.setData(Uri.parse("https://app-support.example/privacy-policy"));
			}
			else {
				intent.setData(Uri.parse("https://app-support.example/privacy-policy-en"));
			}
			startActivity(intent);
		});


		//////////////////////////////////////////////////////////////////////////////////
		Button btnBack  = findViewById(R.id.btnBack);				// BACK
		btnBack.setOnClickListener(view -> {
			finish();
		});
		
		m_objCommon.showAdMob(this);
	}


	//////////////////////////////////////////////////////////////////////////////////
	private void showReviewDisplay() {

		m_objCommon.setRegisterCount(-1);

		String pkg = "";
		try {
			pkg = getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			try {
				// The market: URI is tried first. If startActivity throws, for example because no
				// store app handles it, the same intent is retried with the store's web page; a
				// failure there too is swallowed by the outer catch.
				intent.setData(Uri.parse("market://details?id=" + pkg));
				startActivity(intent);
			} catch (Exception ignored) {
				intent.setData(
						Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
				startActivity(intent);
			}
		} catch (Exception ignore) {
		}
	}


	//////////////////////////////////////////////////////////////////////////////////
	@Override public void onBackPressed() {
		// Back just closes this screen.
		finish();
	}


	//////////////////////////////////////////////////////////////////////////////////
	@Override protected void onResume() {
		super.onResume();
		boolean boolLangChanged = false;
		
		// locale
		String strLanguageCd = m_objCommon.getLanguageCd();			// 言語コード
		// A language change made on another screen restarts this activity with its original intent
		// and no animation, so its texts reload.
		if(!strLanguageCd.equals(m_strCurLanguageCd)) {
			boolLangChanged = true;
			m_strCurLanguageCd = strLanguageCd;
			Intent intent = this.getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			this.finish();
			this.startActivity(intent);
		}


		// theme
		boolean ThemeSwitch = m_objCommon.getThemeSwitch();	// テーマ変更
		// The theme is only checked when the language did not change, so at most one restart
		// happens per resume. The restart re-runs onCreate, which applies the new theme.
		if(!boolLangChanged && ThemeSwitch != m_ThemeSwitch) {
			m_ThemeSwitch = ThemeSwitch;
			Intent intent = this.getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);	// アニメーション無効化
			this.finish();
			this.startActivity(intent);
		}
	}
}
