/*
 * Server side of the Bluetooth exchange: the exchange button starts BtShareServer, which reports
 * back through SuccessExchange, FailedExchange and both putMessage overloads. Lifecycle handling
 * matches the client screen: Bluetooth is requested in onResume, the connection is cancelled in
 * onPause, and failures or a non-OK result close the screen. Unlike the client screen, success
 * here does not refresh the application's list.
 */
package jp.gr.java_conf.darumanote;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BtServerActivity extends AppCompatActivity {
	// ======================================================
	// メンバ変数の定義
	// ======================================================
	private Button m_btnExecShare;		// 連携実行
	private TextView m_lblMessage;      // 動作状況を示すメッセージ
	private ProgressBar m_barLoading;   // プログレスバー
	/**
	 * Stays null if its constructor throws; the call in onResume then throws and the screen
	 * finishes.
	 */
	private BtShareServer m_ShareServer;


	/**
	 * 処理の定義
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try  {
			((AppCommon)getApplication()).initTheme(this);
		} catch (Exception ex) { } //例外は無視
		setContentView(R.layout.activity_bt_server);

		//Bluetoothサーバー機能の初期化
		try {
			m_ShareServer = new BtShareServer(BtServerActivity.this);
		} catch (Exception ex) { }

		//各種コントロールの取得
		m_barLoading = findViewById(R.id.barLoading);

		//連携実行ボタンのクリックイベント
		m_btnExecShare = findViewById(R.id.btnExecShare);
		m_btnExecShare.setOnClickListener(view -> {
			//Bluetooth機能が使用可能かチェック
			if (BluetoothAdapter.getDefaultAdapter() == null) {
                Toast.makeText(BtServerActivity.this, getString(R.string.msg_disabled_bt), Toast.LENGTH_SHORT).show();
			} else {
                //ボタンの一時無効化処理
                m_btnExecShare.setEnabled(false);
                m_lblMessage.setText("");
                // The button stays disabled and the bar visible until SuccessExchange or
                // FailedExchange restores them.
                m_barLoading.setVisibility(View.VISIBLE);

                //Bluetooth連携タスクを開始する
                m_ShareServer.StartServer();
            }
        });

		//メッセージ欄の初期化（無メッセージ）
		m_lblMessage = findViewById(R.id.lblMessage);
		m_lblMessage.setText("");

		//「戻る」ボタンのクリックイベント
		Button btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(view -> finish());

		//広告の表示（AdMob）
		((AppCommon)getApplication()).showAdMob(this);
	}


	/**
	 * Only resets the UI; nothing else is refreshed after receiving.
	 */
	public void SuccessExchange() {
		putMessage(R.string.msg_done_share);
		m_barLoading.setVisibility(View.INVISIBLE);
		m_btnExecShare.setEnabled(true);
	}


	public void FailedExchange() {
		m_barLoading.setVisibility(View.INVISIBLE);
		m_btnExecShare.setEnabled(true);
	}


	/**
	 * Any non-OK result, such as declining the enable request, closes the screen because the
	 * exchange cannot continue.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		//Bluetoothをオンにするか選択後の処理（オンにしなければ次へ進めない）
		if (resultCode != Activity.RESULT_OK) finish();
	}


	@Override
	protected void onResume() {
		super.onResume();
		try {
            // Starts a request only while Bluetooth is off, and an exception here closes the
            // screen.
            m_ShareServer.EnableBluetooth();
		} catch (Exception ex) {
			finish();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
        try {
            // Runs whenever the screen is paused, including when the enable-request screen comes
            // to the front.
            m_ShareServer.CancelConnection();
        } catch (Exception ex) {
            finish();
        }
	}


	/**
	 * 戻る操作で画面を閉じる
	 */
	@Override
	public void onBackPressed() {
		finish();
	}


	/**
	 * 動作状況の文字列を表示する
	 */
	public void putMessage(int nResId) {
		m_lblMessage.setText(getString(nResId));
	}


	/**
	 * Takes a message that is already built, unlike the resource-id overload.
	 */
	public void putMessage(String strMessage) {
		m_lblMessage.setText(strMessage);
	}
}
