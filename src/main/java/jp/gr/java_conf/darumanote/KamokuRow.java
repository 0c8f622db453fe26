/*
 * Holds one account as the text values a list row shows: code, name, a flag that KamokuActivity
 * fills with "0" or "1" from DELETE_FLG, and the sort order. The adapters write edits into these
 * fields, and KamokuActivity passes the rows to UpdateKamoku.
 */
package jp.gr.java_conf.darumanote;

public class KamokuRow {

    private String txtKamokuCd;
    private String txtKamokuName;
    private String txtDeleteFlg;
    private String txtSortOrder;

    public void setTxtKamokuCd(String text) {
        this.txtKamokuCd = text;
    }
    public void setTxtKamokuName(String text) {
        this.txtKamokuName = text;
    }
    public void setTxtDeleteFlg(String text) {
        this.txtDeleteFlg = text;
    }
    public void setTxtSortOrder(String text) {
        this.txtSortOrder = text;
    }

    public String getTxtKamokuCd() {
        return this.txtKamokuCd;
    }
    public String getTxtKamokuName() {
        return this.txtKamokuName;
    }
    public String getTxtDeleteFlg() {
        return this.txtDeleteFlg;
    }
    public String getTxtSortOrder() {
        return this.txtSortOrder;
    }
}
