/*
 * Runs the backup screen's three actions: opening the export screen, importing a tab-separated
 * text file chosen in the system document picker, and writing the older comma-separated format to
 * app-specific external storage and passing it to a send intent. An import goes from the picker
 * result to a confirmation dialog, then ImportDbFromCsv parses every line into a map and hands the
 * whole list to the application object. If that object rejects the list, a second picker lets the
 * user save the import error list, which onActivityResult writes and then shares. The import and
 * old-export buttons are disabled while their flow runs; onActivityResult or the end of the
 * old-export handler turns them back on.
 */
package jp.gr.java_conf.darumanote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class BackupActivity extends AppCompatActivity {

	// ======================================================
	// 定数の定義
	// ======================================================
	private static final int REQUESTCODE_IMPORT = 2;  // LOAD
	/**
	 * Kept distinct from REQUESTCODE_IMPORT because both pickers report to the same
	 * onActivityResult, and the code is the only way to tell the import result from the error-list
	 * save result.
	 */
	private static final int REQUESTCODE_IMPERR = 3;  // SAVE(エラーリスト)


	// ======================================================
	// メンバ変数の定義
	// ======================================================
	private Button m_btnExport;					// 持ち出しボタン
	private Button m_btnImport;					// 取り込みボタン
	private Button m_btnExportOld;				// 旧Darumanote形式で持ち出し
	/**
	 * Set in onCreate from getApplication(), then used by import, error-list output and the old
	 * export for all data access.
	 */
	private AppCommon m_objCommon = null;		// 独自関数呼び出し用


	/**
	 * 処理の定義
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, and any exception it throws is swallowed so the screen still
		// opens.
		try  {
			((AppCommon)getApplication()).initTheme(this);
		} catch (Exception ex) { } //例外は無視
		setContentView(R.layout.activity_backup);

		// 独自関数呼び出し用
		m_objCommon = (AppCommon)getApplication();

		//各種コントロールの取得
		m_btnExport = findViewById(R.id.btnExport);
		m_btnImport = findViewById(R.id.btnImport);
		m_btnExportOld = findViewById(R.id.btnExportOld);

		// 持ち出しボタンのクリックイベント
		m_btnExport.setOnClickListener(view -> {
			// Export is handled by another screen and returns no result, so the buttons are not
			// disabled here.
			Intent intent = new Intent(BackupActivity.this, ExportActivity.class);
			startActivity(intent);
		});

		// 取り込みボタンのクリックイベント
		m_btnImport.setOnClickListener(view -> {
            //連打を防ぐ
            m_btnExport.setEnabled(false);
            // The buttons come back on in onActivityResult, whose reset runs for every result
            // code, so a cancelled picker also restores them.
            m_btnImport.setEnabled(false);
            m_btnExportOld.setEnabled(false);

            //ファイルを選択させる（取り込み）
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/*");
            startActivityForResult(intent, REQUESTCODE_IMPORT);
        });

        // 旧Darumanote形式で持ち出しボタンのクリックイベント
        m_btnExportOld.setOnClickListener(view -> {
            //連打を防ぐ
            m_btnExport.setEnabled(false);
            // This handler works synchronously on the UI thread and re-enables the buttons at its
            // end, so they stay disabled only while the file is written and the send intent is
            // started.
            m_btnImport.setEnabled(false);
            m_btnExportOld.setEnabled(false);

            //テキストを出力してメーラーから送信
            File objFile = ExportOldDbToCsv();
            // A null result covers unmounted storage, a failed file creation, and any exception
            // during writing.
            if (objFile == null) {
            	Toast.makeText(this, getString(R.string.msg_failed_export_old), Toast.LENGTH_SHORT).show();
			} else {
                try {
                    // The authority must match a FileProvider declared as the package name plus
                    // ".provider"; otherwise getUriForFile throws and the catch below shows the
                    // failure toast.
                    Uri mailUri = FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".provider", objFile);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_export_old_mail_title));
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_export_old_mail_body));
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_STREAM, mailUri);
                    // The grant flags let the receiving mail app open the content URI, which would
                    // otherwise be private to this app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(this, getString(R.string.msg_failed_export_old), Toast.LENGTH_SHORT).show();
                }
            }

            //ボタン戻し
            m_btnExport.setEnabled(true);
            m_btnImport.setEnabled(true);
            m_btnExportOld.setEnabled(true);
        });

		//「戻る」ボタンのクリックイベント
		Button btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(view -> finish());

		//広告の表示（AdMob）
		((AppCommon)getApplication()).showAdMob(this);
	}


	/**
	 * 他の画面からの復帰
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		//ファイルの選択ダイアログ結果処理（取り込み）
		if (requestCode == REQUESTCODE_IMPORT && resultCode == Activity.RESULT_OK && resultData != null) {
			try {
				Uri fileUri = null;
				if (resultData.getData() != null) {
					fileUri = resultData.getData();
					// The stream stays open until the user answers the dialog; on Cancel it is
					// never read. It is closed when the dialog goes away.
					InputStream objStream = getContentResolver().openInputStream(fileUri);
					// If openInputStream returns null, no dialog appears and the call only
					// re-enables the buttons.
					if (objStream != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.import_data));
						builder.setMessage(getString(R.string.msg_confirm_import_shiwake));
						builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            try {
                                // The import runs on the UI thread inside the dialog callback, and
                                // ImportDbFromCsv catches its own exceptions, so this catch is
                                // only an extra guard.
                                ImportDbFromCsv(objStream);
                            } catch (Exception ex) {
                                Toast.makeText(this, getString(R.string.msg_unformat_import), Toast.LENGTH_SHORT).show();
                            }
                        });
						builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> { });
						builder.setOnDismissListener(dialog -> {
							try {
								objStream.close();
							} catch (Exception ignored) { }
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			} catch (Exception ex) {
				Toast.makeText(this, getString(R.string.msg_unformat_import), Toast.LENGTH_SHORT).show();
			}
		}

		//エラーデータの保存先
		try {
			// This is reached only after OutputErrorList's save picker returns, which follows a
			// failed ImportRecord.
			if (requestCode == REQUESTCODE_IMPERR && resultCode == Activity.RESULT_OK && resultData != null && resultData.getData() != null) {
				//ファイル名を含むURIを取得し、OutputStreamを作成する
				Uri fileUri = resultData.getData();
				OutputStream objStream = getContentResolver().openOutputStream(fileUri);
				if (objStream != null) {
					// The error list is written and closed before the send intent so the attached URI
					// already holds the data.
					OutputErrorListToCsv(objStream);
					objStream.close();
				}
				// The URI chosen in the save picker is the attachment given to the send intent.
				SendErrorList(fileUri);
			}
		} catch (Exception ex) {
			// A failure to open the stream, write, close, or start the send intent all show the
			// same toast.
			Toast.makeText(this, getString(R.string.msg_failed_export), Toast.LENGTH_SHORT).show();
		}

		//ボタン戻し
		m_btnExport.setEnabled(true);
		m_btnImport.setEnabled(true);
		m_btnExportOld.setEnabled(true);
	}


	/**
	 * 取り込み実行
	 */
	private void ImportDbFromCsv(InputStream objStream) {
		// Reads the stream as UTF-8 and builds the full record list before anything reaches the
		// database, so one bad line rejects the whole file and nothing is saved.
		try {
			//ファイルの読み込み準備
			InputStreamReader objStreamReader = new InputStreamReader(objStream, StandardCharsets.UTF_8);
			BufferedReader objBufReader = new BufferedReader(objStreamReader);

			//1行ずつテーブルに保存するレコードに変換してリストに行ごと追加していく
			ArrayList<HashMap<String,String>> arrImport = new ArrayList<>();
			String line;
			// An empty file gives an empty list, which is still passed to ImportRecord.
			while ((line = objBufReader.readLine()) != null) {
				//1行読み込み
				String[] lineData = line.split("\t", -1);
				// A blank line splits into one empty field, so it fails this check too and aborts
				// the import with the format toast.
				if (lineData.length != 8) throw new Exception();

				//1レコード作成
				HashMap<String, String> map = new HashMap<>();
				// Field positions 0 to 7 map in order to these eight keys, which is the column
				// order the input file must use.
				map.put("SHIWAKE_DATE", lineData[0]);
				map.put("SHIWAKE_KBN", lineData[1]);
				map.put("L_KAMOKU_CD", lineData[2]);
				map.put("L_KAMOKU_NAME", lineData[3]);
				map.put("R_KAMOKU_CD", lineData[4]);
				map.put("R_KAMOKU_NAME", lineData[5]);
				map.put("AMOUNT", lineData[6]);
				map.put("REMARK", lineData[7]);
				arrImport.add(map);
			}

			//DB読み込み処理
			if (m_objCommon.ImportRecord(arrImport)) {
				//取り込み成功
				Toast.makeText(this, getString(R.string.msg_import_shiwake), Toast.LENGTH_SHORT).show();
			} else {
				//取り込み失敗
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.notice));
				builder.setMessage(getString(R.string.msg_failed_import_shiwake));
				// Both the OK button and cancelling the dialog open the save picker, so either way
				// of closing it leads to the error-list flow.
				builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> OutputErrorList());
				builder.setOnCancelListener(dialog -> OutputErrorList());
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} catch (Exception ex) {
			// A line with the wrong field count, a read error, or any other exception ends up
			// here, and the toast is the only feedback.
			Toast.makeText(this, getString(R.string.msg_unformat_import), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * The chosen location comes back to onActivityResult under REQUESTCODE_IMPERR, where the list
	 * is written and shared.
	 */
	private void OutputErrorList() {
		//ファイルの選択ダイアログ（エラーリスト保存）
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/csv");
		// The title is only the suggested file name, and the user can change it in the picker.
		intent.putExtra(Intent.EXTRA_TITLE,"daruma_imperr.csv");
		startActivityForResult(intent, REQUESTCODE_IMPERR);
	}


	/**
	 * Writes a header line and then one ERROR_LINE tab ERROR_MESSAGE line per error, with bytes in
	 * the platform default charset; the caller closes the stream.
	 */
	private void OutputErrorListToCsv(OutputStream objStream) throws IOException {
		// The errors are read from the application object when the user saves, after the failed
		// ImportRecord call in this flow.
		ArrayList<HashMap<String, String>> arrErrInfo = m_objCommon.GetImportErrors();
		objStream.write((getString(R.string.import_err_list_header) + "\n").getBytes());

		for (int i=0; i < arrErrInfo.size(); i++) {
			String strRecord = arrErrInfo.get(i).get("ERROR_LINE") + "\t" + arrErrInfo.get(i).get("ERROR_MESSAGE") + "\n";
			objStream.write(strRecord.getBytes());
		}
	}


	/**
	 * The file was already written and closed by onActivityResult, so the attachment is complete
	 * when the mail app reads it.
	 */
	private void SendErrorList(Uri fileUri) {
		//テキストを出力してメーラーから送信
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_import_errlist_title));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_import_errlist_body));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(intent);
	}

	/**
	 * 旧Darumanote形式での持ち出し
	 */
	private File ExportOldDbToCsv() {
		//アプリ外ストレージ使用不可の場合
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;

		//ファイルの準備、作成
		PrintWriter objtPrintWriter = null;
		// The file always has the same name in the app-specific Downloads directory, so each
		// export replaces the previous one.
		try {
			File objFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "darumanote.txt");
			if (!objFile.exists()) {
				// createNewFile is called only when the file is missing, and a false result stops
				// the export with null.
				if (!objFile.createNewFile()) return null;
			}

			//出力ファイル名[外部（アプリ固有）ストレージ]
			objtPrintWriter = new PrintWriter(new FileWriter(objFile));
			ArrayList<HashMap<String, String>> arrShiwake = m_objCommon.GetExportOldShiwake();

			//ヘッダー行を出力
			objtPrintWriter.println(getString(R.string.export_old_file_header));

			//データを出力
			for (int i=0; i < arrShiwake.size(); i++) {
				// Each line holds seven comma-joined values with no quoting, and any missing key
				// is written as the text "null" by string concatenation.
				String strRecord = arrShiwake.get(i).get("SHIWAKE_DATE") + ","
						+ arrShiwake.get(i).get("L_KAMOKU_NAME") + ","
						+ arrShiwake.get(i).get("LR_SEPARATOR") + ","
						+ arrShiwake.get(i).get("R_KAMOKU_NAME") + ","
						+ arrShiwake.get(i).get("AMOUNT") + ","
						+ arrShiwake.get(i).get("REMARK") + ","
						+ arrShiwake.get(i).get("DELETE_FLG");

				objtPrintWriter.println(strRecord);
			}

			// The finally block closes the writer after this return value is computed, which
			// flushes the data before the caller builds the URI.
			return objFile;
		} catch (Exception ex) {
			return null;
		} finally {
			if (objtPrintWriter != null) objtPrintWriter.close();
		}
	}
}
