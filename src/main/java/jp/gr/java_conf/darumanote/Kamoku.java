package jp.gr.java_conf.darumanote;

public class Kamoku {
	/**
	 * All codes are kept as strings. Screens compare KAMOKU_KBN with "1" to "4" using equals.
	 */
	public String KAMOKU_CD;		// ＣＤ

	public String KAMOKU_NAME;		// 勘定科目名

	public String KAMOKU_KBN;		// 科目区分
									// 1:資産
									// 2:負債
									// 3:収益
									// 4:費用

	public String LR_KBN;			// 貸借対照表または損益計算書の一覧表に表示
									// 1:貸借対照表
									// 2:損益計算書
									// 3:借方
									// 4:貸方

	public int DELETE_FLG;			// 廃止フラグ
	public int DEFAULT_FLG;			// システム固有の名前フラグ
	public int YOSAN_FLG;			// 予算対象フラグ
	public int YOSAN_AMOUNT;		// 下二桁、四捨五入して千円単位
	public int SORT_ORDER;			// 行順

	public String REMARK;			// 予備
}
