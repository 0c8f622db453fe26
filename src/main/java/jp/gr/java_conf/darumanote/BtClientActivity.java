/*
 * Hosts the client side of a Bluetooth data exchange: it lists paired devices, lets the user pick
 * one in a dialog, and passes that entry to BtShareClient. BtShareClient runs the exchange on its
 * own thread and reports back through SuccessExchange, FailedExchange and putMessage. After a
 * device is picked, the exchange button stays disabled and the progress bar visible until one of
 * those callbacks runs or the dialog is cancelled. onResume asks the client to turn Bluetooth on
 * and onPause cancels any connection; an exception in either, or any non-OK activity result such
 * as declining the enable request, closes the screen.
 */
package jp.gr.java_conf.darumanote;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BtClientActivity extends AppCompatActivity {

    // ======================================================
    // メンバ変数の定義
    // ======================================================
    private Button m_btnExecShare;		// 連携実行
    private TextView m_lblMessage;      // 動作状況を示すメッセージ
    private ProgressBar m_barLoading;   // プログレスバー
    /**
     * Filled once by the BtShareClient constructor with "name\naddress" entries, so devices paired
     * later appear only after the screen is created again.
     */
    private ArrayAdapter<String> m_Servers;
    private BtShareClient m_ShareClient;


    /**
     * 処理の定義
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((AppCommon)getApplication()).initTheme(this);
        } catch (Exception ex) { } //例外は無視
        setContentView(R.layout.activity_bt_client);

        //Bluetoothクライアント機能の初期化
        try {
            m_Servers = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            // If the constructor throws, for example when the device has no Bluetooth adapter,
            // m_ShareClient stays null; the call in onResume then throws and the screen finishes.
            m_ShareClient = new BtShareClient(BtClientActivity.this, m_Servers);
        } catch (Exception ex) { }

        //各種コントロールの取得
        m_barLoading = findViewById(R.id.barLoading);

        //連携実行ボタンのクリックイベント
        m_btnExecShare = findViewById(R.id.btnExecShare);
        m_btnExecShare.setOnClickListener(view -> {
        	//Bluetooth機能が使用可能かチェック
			if (BluetoothAdapter.getDefaultAdapter() == null) {
                Toast.makeText(BtClientActivity.this, getString(R.string.msg_disabled_bt), Toast.LENGTH_SHORT).show();
			} else {
                //ボタンの一時無効化処理
                m_btnExecShare.setEnabled(false);
                m_lblMessage.setText("");

                //ペアリング済のデバイス一覧を表示
                ListView objDeviceList = new ListView(BtClientActivity.this);
                AlertDialog objDialog = new AlertDialog.Builder(BtClientActivity.this).
                        setTitle(getString(R.string.connect_device)).
                        setPositiveButton(android.R.string.cancel, (dialogInterface, i) -> {
							m_barLoading.setVisibility(View.INVISIBLE);
							m_btnExecShare.setEnabled(true);
						}).
                        setView(objDeviceList).create();

                objDeviceList.setAdapter(m_Servers);
                objDeviceList.setScrollingCacheEnabled(false);
                objDeviceList.setOnItemClickListener((adapterView, view1, i, l) -> {
                    // dismiss does not trigger the cancel listener, so the progress bar and
                    // disabled button remain until the client thread calls back.
                    objDialog.dismiss();

                    //選択したアイテムを取得
                    String selectedItem = m_Servers.getItem(i);
                    m_barLoading.setVisibility(View.VISIBLE);
                    // The full "name\naddress" entry is passed on, and StartClient extracts the
                    // address from it.
                    m_ShareClient.StartClient(selectedItem);
                });

                // Back press or an outside tap cancels the dialog and undoes the disabled state
                // without starting a connection.
                objDialog.setOnCancelListener(objDialogInter -> {
                    m_barLoading.setVisibility(View.INVISIBLE);
                    m_btnExecShare.setEnabled(true);
                });

                objDialog.show();
            }
        });

        //メッセージ欄の初期化
        m_lblMessage = findViewById(R.id.lblMessage);
        m_lblMessage.setText(getString(R.string.msg_bt_pairing));

        //「戻る」ボタンのクリックイベント
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view -> finish());

        //広告の表示（AdMob）
        ((AppCommon)getApplication()).showAdMob(this);
    }


    /**
     * Posted through runOnUiThread by the client thread after the received data has been applied,
     * which is why the application's list is refreshed here.
     */
    public void SuccessExchange() {
        putMessage(R.string.msg_done_share);
        m_barLoading.setVisibility(View.INVISIBLE);
        m_btnExecShare.setEnabled(true);
        ((AppCommon)getApplication()).RefreshKamokuList();
    }


    /**
     * Called after the thread has already posted the message that explains the failure.
     */
    public void FailedExchange() {
        m_barLoading.setVisibility(View.INVISIBLE);
        m_btnExecShare.setEnabled(true);
    }


    /**
     * Any result other than OK closes the screen, and the only request started from here is the
     * enable-Bluetooth request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        //Bluetoothをオンにするか選択後の処理（オンにしなければ次へ進めない）
        if (resultCode != Activity.RESULT_OK) finish();
    }


    /**
     * Also runs when the enable request's screen returns; EnableBluetooth starts a request only
     * while Bluetooth is off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            m_ShareClient.EnableBluetooth();
        } catch (Exception ex) {
            finish();
        }
    }


    /**
     * Closing the socket makes a blocking connect or read in the client thread throw, so the
     * thread then posts its failure callbacks.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            m_ShareClient.CancelConnection();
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
        // Looks up the string resource and replaces the whole status text.
        m_lblMessage.setText(getString(nResId));
    }
}
