/*
 * Tests the Bluetooth share feature against Robolectric's Bluetooth shadows: the share button's
 * permission requests, a full client–server exchange, the reporting of a failed connection, and
 * the one-line text format together with its merge rules. The exchange runs real client and server
 * screens, whose worker threads talk through shadow sockets while the test reads and writes the
 * other end of each socket. Radio.listening is static state that the adapter shadow fills when the
 * server starts listening, and the test reads it to connect the peer. Because the client's line is
 * read before the database is switched to the server's state, each device sends the snapshot it
 * should.
 */
package jp.gr.java_conf.darumanote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

/**
 * Bluetooth share. Robolectric's Bluetooth shadows stand for the radio; both "devices" share
 * this process and its one database, so the test switches the database between the two devices'
 * states while the bytes travel between the real client and server threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareTest.Radio.class)
public class ShareTest {
    /**
     * The order matters, because assertArrayEquals compares this array position by position with
     * the permissions the activity requested.
     */
    private static final String[] BT = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
    /**
     * The test gets hold of the client thread's socket by asking the peer for a socket with this
     * UUID, so it has to equal the UUID the client code connects with.
     */
    private static final UUID SERVICE = UUID.fromString("ad38f401-526b-8a35-e421-c94da3b78083");

    /** The adapter shadow, which also lets the test reach the socket the server listens on. */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        /**
         * Holds the last server socket any test opened; it is static and is overwritten on each
         * listen, so after the server's button is clicked it refers to that server.
         */
        static BluetoothServerSocket listening;

        /**
         * Delegates to the normal shadow so listening works as usual, and only records the
         * returned socket on the way out.
         */
        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            return listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
        }
    }

    /**
     * All three fields are rebuilt in setUp before each test, so no test sees another's activity
     * or peer.
     */
    private MainActivity main;
    private AppCommon app;
    private BluetoothDevice peer;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (AppCommon) main.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched on and the peer becomes the only bonded device, which
        // startClient expects to find as item 0 of the device dialog.
        shadowOf(adapter).setEnabled(true);
        peer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
    }

    @Test
    public void shareButtonAsksPermissionsThenOpensServerOrClient() {
        app.setShareParent(true);
        main.findViewById(R.id.btnShare).performClick();
        // The first click is made without granted permissions, so the test expects a request for
        // exactly BT under the activity's request code instead of a share screen.
        assertArrayEquals(BT, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(MainActivity.REQUESTCODE_PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestCode);
        // the system's permission dialog, not a share screen
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // Nothing else was started after the permission dialog, so no share screen opened before
        // the user answered.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Permissions are granted in the shadow before the callback runs, so any check the
        // callback makes finds them granted.
        shadowOf(main.getApplication()).grantPermissions(BT);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        main.onRequestPermissionsResult(MainActivity.REQUESTCODE_PERMISSIONS, BT, granted);
        // With the share parent set to true, the granted result is expected to open the server
        // screen.
        assertEquals(BtServerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        app.setShareParent(false); // granted now: the button opens the screen at once
        main.findViewById(R.id.btnShare).performClick();
        // With the share parent set to false and permissions already held, a single click is
        // expected to open the client screen.
        assertEquals(BtClientActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void belowApi31BothLocationPermissionsAreAskedTogether() {
        // The real SDK level is saved so the finally block can put it back; SDK_INT is a static
        // field, and leaving it changed would affect later tests in this process.
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on API 30, which is below 31, so the click takes the older permission
        // branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            main.findViewById(R.id.btnShare).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 31 the test expects the coarse and the fine location permissions in one
        // request, in that order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    private Kamoku kamoku(String cd) {
        // A missing code throws an AssertionError carrying that code, which fails the test where
        // the lookup happens.
        for (Kamoku k : app.GetAllKamokuList()) if (k.KAMOKU_CD.equals(cd)) return k;
        throw new AssertionError(cd);
    }

    private void insert(String memo) {
        // Each entry is dated today, uses accounts 4001 and 1001 and 500 as its amount, so only
        // the memo tells entries apart in memos().
        app.InsertShiwake(app.GetDateString(Calendar.getInstance()), 1, kamoku("4001"), kamoku("1001"), 500, memo);
    }

    /** Memos of today's live entries, sorted. */
    private ArrayList<String> memos() {
        ArrayList<String> list = new ArrayList<>();
        for (HashMap<String, String> row : app.GetShiwake(Calendar.getInstance())) list.add(row.get("txtMemo"));
        // Sorting makes the result independent of insert and merge order; for example, toString
        // then gives "[client entry, server entry]".
        Collections.sort(list);
        return list;
    }

    private void rename(String cd, String name) {
        KamokuRow row = new KamokuRow();
        row.setTxtKamokuCd(cd);
        row.setTxtKamokuName(name);
        // The row is sent with delete flag "0", and the list is refreshed afterwards so that later
        // kamoku() lookups read the updated account list.
        row.setTxtDeleteFlg("0");
        app.UpdateKamoku(Collections.singletonList(row));
        app.RefreshKamokuList();
    }

    /** Runs the main looper until the worker thread's report reaches the screen. */
    private static void awaitMessage(Activity screen, int resId) throws InterruptedException {
        TextView label = screen.findViewById(R.id.lblMessage);
        View button = screen.findViewById(R.id.btnExecShare);
        // Polls up to 1000 rounds of 10 ms, about 10 seconds in all; each round idles the main
        // looper so that messages posted by the worker thread get handled, and the loop stops only
        // when the label matches and the button is enabled again.
        for (int i = 0; i < 1000 && !(label.getText().toString().equals(screen.getString(resId)) && button.isEnabled()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On a timeout these asserts fail and show the label that was actually reached.
        assertEquals(screen.getString(resId), label.getText().toString());
        assertTrue(button.isEnabled());
    }

    private static String readLine(BluetoothSocket socket) throws IOException {
        ShadowBluetoothSocket s = Shadow.extract(socket);
        // The sink holds the bytes the app wrote to the socket; readLine blocks until a newline
        // arrives, so the app's message has to end with one.
        return new BufferedReader(new InputStreamReader(s.getOutputStreamSink())).readLine();
    }

    private static void writeLine(BluetoothSocket socket, String line) throws IOException {
        // Bytes written to the feeder are what the app reads from the socket's input stream; the
        // newline ends the line for the app's reader, and the flush delivers it at once.
        OutputStream out = ((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder();
        out.write((line + "\n").getBytes());
        out.flush();
    }

    /** The client picks the paired device in its dialog; its thread connects and sends. */
    private BtClientActivity startClient() {
        BtClientActivity client = Robolectric.buildActivity(BtClientActivity.class).setup().get();
        client.findViewById(R.id.btnExecShare).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView devices = (ListView) shadowOf(dialog).getView();
        // The dialog item is expected to show the device name and its address on two lines.
        assertEquals(peer.getName() + "\n" + peer.getAddress(), devices.getAdapter().getItem(0));
        // Picking item 0 selects the bonded peer, after which the client thread connects and
        // sends.
        devices.performItemClick(null, 0, 0);
        return client;
    }

    @Test
    public void clientAndServerExchangeToTheUnion() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(BT);
        // The client device: its own entry, default accounts. Its thread sends its state as one line.
        insert("client entry");
        BtClientActivity client = startClient();
        BluetoothSocket clientSocket = peer.createRfcommSocketToServiceRecord(SERVICE); // the one the thread uses
        // Blocks until the client thread has written its line, so the client's snapshot is
        // captured before the database is switched to the server's state.
        String clientLine = readLine(clientSocket);

        // The server device: its own entry and a renamed account; its thread receives that line.
        app.EraseShiwake();
        insert("server entry");
        // This rename exists only on the server side, so seeing it later on the client proves that
        // accounts travel in the reply.
        rename("4001", "Groceries");
        BtServerActivity server = Robolectric.buildActivity(BtServerActivity.class).setup().get();
        // Clicking starts the server, which listens through the Radio shadow and so fills
        // Radio.listening.
        server.findViewById(R.id.btnExecShare).performClick();
        // Simulates the peer connecting and returns the server end of the socket, the one the
        // server thread reads from and writes to.
        BluetoothSocket serverSide = ((ShadowBluetoothServerSocket) Shadow.extract(Radio.listening)).deviceConnected(peer);
        writeLine(serverSide, clientLine);
        String reply = readLine(serverSide);
        awaitMessage(server, R.string.msg_done_share);
        assertEquals("[client entry, server entry]", memos().toString());

        // Back to the client device's own state; the server's reply goes to the waiting client thread.
        app.EraseShiwake();
        // The accounts are reset to their defaults as well, so the client state no longer holds
        // the server's rename.
        app.InitializeKamoku();
        app.ReflectRecvedShiwake(clientLine); // restores the client's snapshot, keys included
        app.RefreshKamokuList();
        assertEquals("[client entry]", memos().toString());
        // The client thread is still waiting on its socket; feeding it the server's reply lets it
        // finish the merge.
        writeLine(clientSocket, reply);
        awaitMessage(client, R.string.msg_done_share);
        assertEquals("[client entry, server entry]", memos().toString());
        assertEquals("Groceries", kamoku("4001").KAMOKU_NAME);
    }

    @Test
    public void failedConnectionIsReported() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(BT);
        // The socket is closed before the client thread uses it, so its connection attempt fails.
        peer.createRfcommSocketToServiceRecord(SERVICE).close(); // the peer cannot be reached
        BtClientActivity client = startClient();
        awaitMessage(client, R.string.msg_failed_connect);
        // After the failure the client screen stays open to show the message.
        assertFalse(client.isFinishing());
    }

    @Test
    public void awkwardTextSurvivesOnOneLine() throws Exception {
        // Holds separators, the split marker itself, a tab, a line feed, a carriage return,
        // percent, plus, a space and non-ASCII text, all of which must come back unchanged.
        String awkward = "a;b,c#!B#!d\te\nf\rg%h+i 日本";
        insert(awkward);
        rename("4001", awkward);
        String line = app.GetSendLine(true);
        // No line breaks are allowed, because the receiver reads a message with readLine, which
        // would cut it off at the first one.
        assertFalse(line.contains("\n") || line.contains("\r"));
        String[] parts = line.split("#!B#!"); // as the client splits the reply

        app.EraseShiwake();
        app.InitializeKamoku();
        app.ReflectRecvedShiwake(parts[0], true);
        app.ReflectRecvedKamoku(parts[1]);
        app.RefreshKamokuList();
        assertEquals("[" + awkward + "]", memos().toString());
        assertEquals(awkward, kamoku("4001").KAMOKU_NAME);
    }

    @Test
    public void mergeByKeysAndDeletionCarriesOver() throws Exception {
        insert("kept");
        insert("deleted later");
        // A snapshot taken while both entries are still live.
        String before = app.GetSendLine(true);
        app.ReflectRecvedShiwake(before); // the same rows again: no doubles
        assertEquals("[deleted later, kept]", memos().toString());

        for (HashMap<String, String> row : app.GetShiwake(Calendar.getInstance())) {
            if (row.get("txtMemo").equals("deleted later")) {
                // An entry is addressed by its three keys, taken here from the row that GetShiwake
                // returned.
                app.DeleteShiwake(Integer.parseInt(row.get("txtKey1")), Integer.parseInt(row.get("txtKey2")),
                        Integer.parseInt(row.get("txtKey3")));
            }
        }
        String after = app.GetSendLine(false); // the side that deleted
        app.EraseShiwake();
        // Both live copies arrive first and then the deleting side's line, which is expected to
        // remove the deleted entry.
        app.ReflectRecvedShiwake(before); // the other side, still holding both
        app.ReflectRecvedShiwake(after);
        assertEquals("[kept]", memos().toString());
        // The test expects the receiver to remember the deletion, so an older snapshot that still
        // has the row live does not restore it.
        app.ReflectRecvedShiwake(before); // a stale live copy does not bring it back
        assertEquals("[kept]", memos().toString());
    }
}
