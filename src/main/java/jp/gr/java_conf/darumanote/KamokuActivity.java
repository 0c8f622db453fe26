/*
 * Lets the user edit the account list one category at a time. Each of the four category buttons
 * calls setModeDisplay, which first passes the current rows to m_objCommon.UpdateKamoku and
 * RefreshKamokuList, then rebuilds m_lstKamokuRow for the chosen code "1" to "4" and installs a
 * fresh KamokuViewAdapter over it. That single list is shared with the adapter, whose name edits
 * and flag toggles write into it, and with the ItemTouchHelper, whose onMove reorders it. The back
 * button and onBackPressed save it the same way before closing. The initialize button resets the
 * stored accounts instead and closes without saving the rows.
 */
package jp.gr.java_conf.darumanote;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class KamokuActivity extends AppCompatActivity {

	private AppCommon m_objCommon = null;
	private Button m_btnShisan = null;
	private Button m_btnFusai = null;
	private Button m_btnShueki = null;
	private Button m_btnHiyo = null;

	private RecyclerView m_lstKamoku = null;
	private KamokuViewAdapter m_adptKamoku;
	/**
	 * Created once in onCreate and never replaced. createKamokuDataset refills and returns this
	 * same instance, so the adapter, onMove and UpdateKamoku all work on one list.
	 */
	private List<KamokuRow> m_lstKamokuRow;

	private ItemTouchHelper m_TouchHelper;

	private String m_KAMOKU_KBN = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//----------------------------------------------
		// 基本情報の設定
		//----------------------------------------------
		try {
			// Applies the theme before setContentView inflates the layout. Any failure is ignored
			// and the screen opens without it.
			AppCommon globalVariable = (AppCommon)getApplication();
			globalVariable.initTheme(this);
		} catch(Exception ignored) {
		}

		setContentView(R.layout.activity_kamoku);

		m_objCommon = (AppCommon)getApplication();

		m_lstKamokuRow = new ArrayList<>();

		m_btnShisan = findViewById(R.id.btnShisan);
		m_btnFusai = findViewById(R.id.btnFusai);
		m_btnShueki = findViewById(R.id.btnShueki);
		m_btnHiyo = findViewById(R.id.btnHiyo);
		m_lstKamoku = findViewById(R.id.lstKamoku);

		// リストのレイアウトを設定（垂直方向の配置）
		LinearLayoutManager layoutManager = new LinearLayoutManager(KamokuActivity.this);
		m_lstKamoku.setHasFixedSize(true);
		m_lstKamoku.setLayoutManager(layoutManager);

		m_KAMOKU_KBN = "1";
		// If the first load throws, the activity closes and returns before any listener or the
		// touch helper is attached.
		try{
			setModeDisplay("1");
		} catch(Exception e) {
			KamokuActivity.this.finish();
			return;
		}

		// 「資」ボタンをタップ
		m_btnShisan.setOnClickListener(v -> {

			// Each category button repeats this pattern with its own code, and a failure while
			// switching closes the screen.
			m_KAMOKU_KBN = "1";
			try{
				setModeDisplay("1");
			} catch(Exception e) {
				KamokuActivity.this.finish();
			}
		});

		// 「負」ボタンをタップ
		m_btnFusai.setOnClickListener(v -> {

			m_KAMOKU_KBN = "2";
			try{
				setModeDisplay("2");
			} catch(Exception e) {
				KamokuActivity.this.finish();
			}
		});

		// 「収」ボタンをタップ
		m_btnShueki.setOnClickListener(v -> {

			m_KAMOKU_KBN = "3";
			try{
				setModeDisplay("3");
			} catch(Exception e) {
				KamokuActivity.this.finish();
			}
		});

		// 「費」ボタンをタップ
		m_btnHiyo.setOnClickListener(v -> {

			m_KAMOKU_KBN = "4";
			try{
				setModeDisplay("4");
			} catch(Exception e) {
				KamokuActivity.this.finish();
			}
		});

		//--------------------------------------------------------------------------------
		// ドラッグ＆ドロップの追加
		//--------------------------------------------------------------------------------
		ItemTouchHelper.Callback callback =
				new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0) {

					//--------------------------------------------------------------------------------
					// 対象リストを移動したときの処理
					//--------------------------------------------------------------------------------
					@Override
					public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir){
					}
					// Moves the dragged row within m_lstKamokuRow itself, so the new order is what
					// UpdateKamoku later receives. For example, dragging from 1 to 3 removes index
					// 1 and reinserts it at 3, which shifts the former rows 2 and 3 up by one. Any
					// exception returns false, which refuses the move.
					@Override
					public boolean onMove(
							RecyclerView recyclerView,
							RecyclerView.ViewHolder source,
							RecyclerView.ViewHolder target
					) {
						try {
							// 移動前の位置を取得します。
							int srcPos = source.getAbsoluteAdapterPosition();

							// 移動後の位置を取得します。
							int targetPos = target.getAbsoluteAdapterPosition();

							// 移動前の位置のアイテムを移動後の位置へ移します。
							m_lstKamokuRow.add(targetPos, m_lstKamokuRow.remove(srcPos));

							// アイテムの並び順を入れ替えます。
							m_adptKamoku.notifyItemMoved(srcPos, targetPos);
							// Rebinding the whole span, not only the two ends, refreshes every row
							// whose index shifted, because KamokuViewAdapter's listeners capture
							// the code and name at bind time. Example: moving from 1 to 3 rebinds
							// 3 rows starting at 1, and moving from 4 to 2 rebinds 3 rows starting
							// at 2.
							if (srcPos < targetPos) {
								// 下方向に移動する場合は変更のあった位置の範囲を更新します。
								m_adptKamoku.notifyItemRangeChanged(srcPos, targetPos - srcPos + 1);
							} else {
								// 上方向に移動する場合は変更のあった位置の範囲を更新します。
								m_adptKamoku.notifyItemRangeChanged(targetPos, srcPos - targetPos + 1);
							}

							return true;
						}
						catch(Exception e)
						{
							return false;
						}
					}

					// With long-press drag off and the swipe directions set to 0, a drag only
					// starts when KamokuViewAdapter calls startDrag after a touch on a row's sort
					// button.
					@Override
					public boolean isLongPressDragEnabled() {
						// getItemTouchHelperでドラック開始を行うため無効にしておきます。
						return false;
					}
				};
		m_TouchHelper = new ItemTouchHelper(callback);
		m_TouchHelper.attachToRecyclerView(m_lstKamoku);

		//--------------------------------------------------------------------------------
		// 初期化ボタン
		//--------------------------------------------------------------------------------
		Button btnInit = findViewById(R.id.btnInit);
		btnInit.setOnClickListener(v -> {

			// 勘定科目設定の初期化の確認を上げる。
			AlertDialog.Builder _builder = new AlertDialog.Builder(KamokuActivity.this);
			_builder.setTitle(getString(R.string.init));
			_builder.setMessage(getString(R.string.msg_confirm_init_kamoku));
			// Resets the stored accounts and closes the screen whether or not the reset succeeded.
			// Rows edited here are not passed to UpdateKamoku on this path.
			_builder.setPositiveButton(getString(R.string.ok), (_dialog, _which) -> {
				try {
					m_objCommon.InitializeKamoku();
					m_objCommon.RefreshKamokuList();
					Toast.makeText(KamokuActivity.this, getString(R.string.msg_init_kamoku), Toast.LENGTH_SHORT).show();
				}
				catch(Exception e) {
					Toast.makeText(KamokuActivity.this, getString(R.string.msg_failed_init_kamoku), Toast.LENGTH_SHORT).show();
				}
				finish();
			});
			_builder.setNegativeButton(getString(R.string.cancel), (_dialog, _which) -> {
			});
			_builder.create().show();
		});

		//--------------------------------------------------------------------------------
		// 戻るボタン
		//--------------------------------------------------------------------------------
		Button btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(v -> {

			// Saves the edited rows of the current category, then closes even when saving throws,
			// because the exception is swallowed.
			try {
				m_objCommon.UpdateKamoku(m_lstKamokuRow);
				m_objCommon.RefreshKamokuList();
			} catch(Exception ignored) {
			}
			KamokuActivity.this.finish();
		});

		//----------------------------------------------
		// AdMob 広告の表示
		//----------------------------------------------
		m_objCommon.showAdMob(this);
	}

	/**
	 * The system back action saves the rows through the same UpdateKamoku and RefreshKamokuList
	 * calls as the back button.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();

		try {
			m_objCommon.UpdateKamoku(m_lstKamokuRow);
			m_objCommon.RefreshKamokuList();
		} catch(Exception ignored) {
		}

		KamokuActivity.this.finish();
	}

	//--------------------------------------------------------------------------------
	// 項目資産・負債・収益・費用の表示
	//--------------------------------------------------------------------------------
	private void setModeDisplay(String kbn) {

		// 勘定科目
		m_objCommon.UpdateKamoku(m_lstKamokuRow);
		m_objCommon.RefreshKamokuList();

		// UpdateKamoku above receives the rows of the category being left before
		// createKamokuDataset clears and refills the list. In the reverse order, the edits would
		// never be passed on. On the first call the list is still empty. A new adapter is built
		// each time rather than notifying the old one.
		m_adptKamoku = new KamokuViewAdapter(KamokuActivity.this, createKamokuDataset(kbn));
		m_lstKamoku.setAdapter(m_adptKamoku);

		// Highlights only the pressed category button with the selected color and base background
		// and dims the other three. A code outside "1" to "4" changes no button.
		switch(kbn) {
			case "1":
				m_btnShisan.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_sel));
				m_btnFusai.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnShueki.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnHiyo.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnShisan.setBackgroundResource(R.drawable.bg_button_base);
				m_btnFusai.setBackgroundResource(R.drawable.bg_button_unsel);
				m_btnShueki.setBackgroundResource(R.drawable.bg_button_unsel);
				m_btnHiyo.setBackgroundResource(R.drawable.bg_button_unsel);
				break;

			case "2":
				m_btnShisan.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnFusai.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_sel));
				m_btnShueki.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnHiyo.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnShisan.setBackgroundResource(R.drawable.bg_button_unsel);
				m_btnFusai.setBackgroundResource(R.drawable.bg_button_base);
				m_btnShueki.setBackgroundResource(R.drawable.bg_button_unsel);
				m_btnHiyo.setBackgroundResource(R.drawable.bg_button_unsel);
				break;

			case "3":
				m_btnShisan.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnFusai.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnShueki.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_sel));
				m_btnHiyo.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnShisan.setBackgroundResource(R.drawable.bg_button_unsel);
				m_btnFusai.setBackgroundResource(R.drawable.bg_button_unsel);
				m_btnShueki.setBackgroundResource(R.drawable.bg_button_base);
				m_btnHiyo.setBackgroundResource(R.drawable.bg_button_unsel);
				break;

			case "4":
				m_btnShisan.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnFusai.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnShueki.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_unsel));
				m_btnHiyo.setTextColor(ContextCompat.getColor(KamokuActivity.this, R.color.fr_button_sel));
				m_btnShisan.setBackgroundResource(R.drawable.bg_button_unsel);
				m_btnFusai.setBackgroundResource(R.drawable.bg_button_unsel);
				m_btnShueki.setBackgroundResource(R.drawable.bg_button_unsel);
				m_btnHiyo.setBackgroundResource(R.drawable.bg_button_base);
				break;
		}

	}

	//--------------------------------------------------------------------------------
	// リストのデータ設定を実装
	//--------------------------------------------------------------------------------
	private List<KamokuRow> createKamokuDataset(String kbn) {

		// Clearing the shared instance, rather than making a new list, keeps m_lstKamokuRow and
		// the adapter pointing at the same rows.
		m_lstKamokuRow.clear();

		ArrayList<Kamoku> lstKamoku = m_objCommon.GetAllKamokuList();

		for (int i = 0; i < lstKamoku.size(); i++) {

			Kamoku obj = lstKamoku.get(i);
			// Keeps only accounts whose KAMOKU_KBN text equals kbn, in the order GetAllKamokuList
			// returns them.
			if (obj.KAMOKU_KBN.equals(kbn)) {
				KamokuRow item = new KamokuRow();

				item.setTxtKamokuCd(obj.KAMOKU_CD);
				item.setTxtKamokuName(obj.KAMOKU_NAME);
				// The int fields become text, e.g. DELETE_FLG 1 becomes "1", which is the form the
				// adapters compare against "0" and "1". A later drag changes the row's list
				// position but not its txtSortOrder text.
				item.setTxtDeleteFlg(String.valueOf(obj.DELETE_FLG));
				item.setTxtSortOrder(String.valueOf(obj.SORT_ORDER));

				m_lstKamokuRow.add(item);
			}
		}

		return m_lstKamokuRow;
	}

	//-------------------------------------------------------------------------
	// ItemTouchHelper を関数でKamokuViewAdapterに渡す
	//-------------------------------------------------------------------------
	public ItemTouchHelper getItemTouchHelper() {

		// KamokuViewAdapter calls this when a row's sort button is pressed. The field is set in
		// onCreate after the first setModeDisplay.
		return m_TouchHelper;
	}
}
