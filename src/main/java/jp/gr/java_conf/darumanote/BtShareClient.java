/*
 * Runs the client side of the exchange. The constructor fills the caller's list with bonded
 * devices as "name\naddress", and StartClient extracts the address and starts a ClientThread. That
 * thread connects over RFCOMM with a fixed service UUID, sends the local records as one
 * newline-terminated line, waits for one reply line, and applies its two parts through the
 * application object. Every UI update from the thread goes through runOnUiThread on the owning
 * activity. CancelConnection closes the current thread's socket and forgets the thread.
 */
package jp.gr.java_conf.darumanote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ArrayAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

public class BtShareClient {
	private final BtClientActivity m_Activity;
	private final AppCommon m_objCommon;
	/**
	 * Null on devices without Bluetooth; the constructor's loop then throws, and the activity
	 * catches that.
	 */
	private final BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * RFCOMM connects only when this UUID matches the service record the server side listens on.
	 */
	private final UUID m_Uuid = UUID.fromString("ad38f401-526b-8a35-e421-c94da3b78083");
	private ClientThread m_ClientThread;

	public BtShareClient(BtClientActivity activity, ArrayAdapter<String> objServerList) {
		m_Activity = activity;
		m_objCommon = (AppCommon)activity.getApplication();

		//ペアリング済のデバイス一覧を取得
		for (BluetoothDevice device : m_BluetoothAdapter.getBondedDevices()) {
			// The newline separator is what StartClient relies on to recover the address.
			String strDeviceName = device.getName() + "\n" + device.getAddress();
			objServerList.add(strDeviceName);
		}
	}

	public void EnableBluetooth() {
		//Bluetoothがoffの場合にはonを促す
		if (!m_BluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The result comes back to BtClientActivity.onActivityResult, which finishes the
			// screen on any non-OK result.
			m_Activity.startActivityForResult(enableBtIntent, 1);
		}
	}

	public void CancelConnection() {
		if (m_ClientThread != null) {
			m_ClientThread.CloseSocket();
			m_ClientThread = null;
		}
	}

	public void StartClient(String strSelectedItem) {
		//デバイス名の"\n"以降の文字列（=BTアドレス）を取得
		int nIndex = strSelectedItem.indexOf("\n");
		if (nIndex != -1) {
			strSelectedItem = strSelectedItem.substring(nIndex + 1);
		}

		//別スレッドのクライアントスレッドを生成してBluetooth連携準備を開始
		m_ClientThread = new ClientThread(m_objCommon, strSelectedItem);
		m_ClientThread.start();
	}

	private class ClientThread extends Thread {
		private final AppCommon m_objCommon;
		private BluetoothSocket m_Socket;

		private ClientThread(AppCommon objCommon, String strBtAddress) {
			m_objCommon = objCommon;
			BluetoothDevice device = m_BluetoothAdapter.getRemoteDevice(strBtAddress);
			try {
				// An exception leaves m_Socket null, so connect in run throws and is handled as a
				// connection failure.
				m_Socket = device.createRfcommSocketToServiceRecord(m_Uuid);
			} catch (Exception ex) { }
		}

		@Override
		public void run() {
			//サーバーとの接続
			try {
				// Blocks until connected or failed; CancelConnection closing the socket also ends
				// it here.
				m_Socket.connect();
			} catch (Exception ex) {
				m_Activity.runOnUiThread(() -> m_Activity.putMessage(R.string.msg_failed_connect));
				m_Activity.runOnUiThread(m_Activity::FailedExchange);
				CloseSocket();
				return;
			}

			//サーバーへの仕訳と科目データの送信
			try {
				m_Activity.runOnUiThread(() -> m_Activity.putMessage(R.string.msg_sending));
				// The whole local data set is built as one string before anything is written.
				String strSendRecords = m_objCommon.GetSendLine(false);
				sendMessageToServer(strSendRecords);
			} catch (Exception ex) {
				m_Activity.runOnUiThread(() -> m_Activity.putMessage(R.string.msg_failed_sending));
				m_Activity.runOnUiThread(m_Activity::FailedExchange);
				CloseSocket();
				return;
			}

			//仕訳と科目データの受信を待つ
			try {
				waitMessageFromServer();
			} catch (Exception ex) {
				m_Activity.runOnUiThread(() -> m_Activity.putMessage(R.string.msg_failed_receiving));
				m_Activity.runOnUiThread(m_Activity::FailedExchange);
			}
			// The exchange is over either way.
			CloseSocket();
		}

		private void CloseSocket() {
			try {
				m_Socket.close();
			} catch (Exception ignored) { }
		}

		private void waitMessageFromServer() throws Exception {
			//サーバーからの受信待機および処理
			BufferedReader buffer = new BufferedReader(new InputStreamReader(m_Socket.getInputStream()));
			// Blocks until a newline or the socket closes, so the server must end its reply with a
			// newline.
			String strLine = buffer.readLine();
			if (strLine != null) {
				//受信したmsgの処理（仕訳・科目の反映）
				m_Activity.runOnUiThread(() -> m_Activity.putMessage(R.string.msg_receiving));
				// For a reply "S#!B#!K" the split gives ["S", "K"]; the separator has no regex
				// metacharacters, so it matches literally. Both parts are applied on this
				// background thread, and SuccessExchange is posted only after both are done.
				String strRecords[] = strLine.split("#!B#!");
				m_objCommon.ReflectRecvedShiwake(strRecords[0], true);
				m_objCommon.ReflectRecvedKamoku(strRecords[1]);
				m_Activity.runOnUiThread(m_Activity::SuccessExchange);
			} else {
				// The server closed without a reply.
				throw new Exception();
			}
		}

		private void sendMessageToServer(String msg) throws Exception {
			//クライアントからサーバーに対する送信処理（最後は必ず改行を付ける）
			OutputStream os = m_Socket.getOutputStream();
			// Encodes with the platform default charset; the trailing newline ends the server's
			// line read, so the message itself must not contain a newline.
			os.write(msg.getBytes());
			os.write("\n".getBytes());
		}
	}
}
