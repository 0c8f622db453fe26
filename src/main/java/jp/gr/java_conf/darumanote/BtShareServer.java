/*
 * Runs the receiving side of a Bluetooth exchange: it listens on an RFCOMM server socket, accepts
 * one client on a background thread, reads one newline-terminated line, and passes it to
 * AppCommon.ReflectRecvedShiwake. It then writes AppCommon.GetSendLine(true) back as one line.
 * StartServer builds a ServerThread, whose constructor opens the listening socket and sets the
 * shared m_isFailedServerSocket flag on failure, and then starts it only if that flag stayed
 * false. Each step reports progress or failure to BtServerActivity through runOnUiThread, since
 * the thread cannot touch views directly.
 */
package jp.gr.java_conf.darumanote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

public class BtShareServer {
    private BtServerActivity m_Activity = null;

    private ServerThread m_ServerThread; // サーバースレッド

    private final BluetoothAdapter m_BluetoothAdapter =
            BluetoothAdapter.getDefaultAdapter(); // Bluetoothアダプタ

    /**
     * The service record is registered under this UUID, so a connecting RFCOMM client has to look
     * up the same value.
     */
    private final UUID m_Uuid = UUID.fromString("ad38f401-526b-8a35-e421-c94da3b78083"); // UUID

    /**
     * Written by the ServerThread constructor and read by StartServer straight after that
     * constructor returns.
     */
    private boolean m_isFailedServerSocket = false;

    private final AppCommon m_objCommon;

    public BtShareServer(BtServerActivity Parent) {
        m_Activity = Parent;

        m_objCommon = (AppCommon)Parent.getApplication();
    }

    // Bluetoothが無効なら有効化を要求します。
    public void EnableBluetooth() {
        // If the adapter is already on, nothing is requested.
        if (!m_BluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            m_Activity.startActivityForResult(enableBtIntent, 1);
        }
    }

    /**
     * Closing the listening socket makes a pending accept() in run throw, so the thread exits
     * through its failure branch and reports FailedExchange.
     */
    public void CancelConnection() {
        if (m_ServerThread != null) {
            m_ServerThread.CloseSocket();
            m_ServerThread = null;
        }
    }

    public void StartServer() {
        if (m_ServerThread != null) {
            // Closes the previous thread's sockets so its blocking accept() ends before a new
            // listener is opened.
            m_ServerThread.CloseSocket();
        }

        // Reset first: the constructor only ever sets the flag to true, so a failure from an
        // earlier attempt would otherwise block every later start.
        m_isFailedServerSocket = false;
        m_ServerThread = new ServerThread(m_objCommon);
        if (m_isFailedServerSocket) {
            m_Activity.FailedExchange();
        } else {
            m_ServerThread.start();
        }
    }

    private class ServerThread extends Thread {
        private final AppCommon m_objCommon;
        private BluetoothServerSocket m_ServerSocket;
        private BluetoothSocket m_Socket;

        private ServerThread(AppCommon objCommon) {
            m_objCommon = objCommon;
            try {
                m_ServerSocket =
                        m_BluetoothAdapter.listenUsingRfcommWithServiceRecord(m_Activity.getPackageName(),
                                m_Uuid);
            } catch (Exception error) {
                m_isFailedServerSocket = true;
                // The "1:" prefix marks a failure while opening the socket, and "2:" marks a
                // failure in accept.
                m_Activity.runOnUiThread(()->m_Activity.putMessage("1:" + error.toString() + "\n" + error.getMessage()));
            }
        }

        public void run() {
            try {
                m_Activity.runOnUiThread(()-> Toast.makeText(m_Activity, m_Activity.getString(R.string.msg_wait_share), Toast.LENGTH_LONG).show());
                // Blocks until a client connects or the socket is closed.
                m_Socket = m_ServerSocket.accept();
            } catch (Exception error) {
                m_Activity.runOnUiThread(()->m_Activity.putMessage("2:" + error.toString() + "\n" + error.getMessage()));
                m_Activity.runOnUiThread(m_Activity::FailedExchange);
                CloseSocket();
                return;
            }

            try {
                // Failures after a line arrives are reported and handled inside
                // waitMessageFromClient. Only a missing line, or an error from getInputStream or
                // readLine, reaches this catch.
                waitMessageFromClient();
            } catch (Exception error) {
                m_Activity.runOnUiThread(()->m_Activity.putMessage(R.string.msg_failed_receiving));
                m_Activity.runOnUiThread(m_Activity::FailedExchange);
            }
        }

        /**
         * Closes the listening socket and the accepted connected socket, if any.
         */
        private void CloseSocket() {
            try {
                m_ServerSocket.close();
            } catch (Exception ignore) {
            }
            try {
                if (m_Socket != null) m_Socket.close();
            } catch (Exception ignore) {
            }
        }

        private void waitMessageFromClient() throws Exception {
            BufferedReader in = new BufferedReader(new
                    InputStreamReader(m_Socket.getInputStream()));
            String line;
            // Only one line is read. The client's data has to fit on a single newline-terminated
            // line.
            line = in.readLine();
            // A null line means the client closed without sending; it is reported as a failure.
            if (line != null) {

                try {
                    m_Activity.runOnUiThread(()->m_Activity.putMessage(R.string.msg_receiving));
                    m_objCommon.ReflectRecvedShiwake(line);
                } catch (Exception error) {
                    m_Activity.runOnUiThread(()->m_Activity.putMessage(R.string.msg_failed_receiving));
                    m_Activity.runOnUiThread(m_Activity::FailedExchange);
                    CloseSocket();
                    return;
                }

                try {
                    m_Activity.runOnUiThread(()->m_Activity.putMessage(R.string.msg_sending));
                    sendMessageToClient(m_objCommon.GetSendLine(true));
                    // Success is reported only after both the received line has been applied and
                    // the reply has been written.
                    m_Activity.runOnUiThread(m_Activity::SuccessExchange);
                } catch (Exception error) {
                    m_Activity.runOnUiThread(()->m_Activity.putMessage(R.string.msg_failed_sending));
                    m_Activity.runOnUiThread(m_Activity::FailedExchange);
                    CloseSocket();
                    return;
                }
            } else {
                // Thrown so that run's catch reports the failed exchange.
                throw new Exception();
            }
        }

        private void sendMessageToClient(String sMsg) throws Exception {
            OutputStream Stream = m_Socket.getOutputStream();
            // getBytes uses the platform default charset. The trailing newline lets the client
            // read the reply with a single readLine.
            Stream.write(sMsg.getBytes());
            Stream.write("\n".getBytes());
        }
    }
}
