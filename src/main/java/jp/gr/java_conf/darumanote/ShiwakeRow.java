/*
 * Plain holder for one row shown by ShiwakeViewAdapter. It has six strings that are set through
 * setters and read back unchanged, with no validation, so any field stays null until set.
 */
package jp.gr.java_conf.darumanote;

public class ShiwakeRow {
    private String txtKey1;
    private String txtKey2;
    private String txtKey3;
    private String txtShiwake;
    /**
     * An empty amount makes the adapter show the image mark. A null amount leaves the mark hidden,
     * because the adapter's equals call throws and is caught.
     */
    private String txtAmount;
    private String txtMemo;

    public void setTxtKey1(String txtKey1) {
        this.txtKey1 = txtKey1;
    }

    public void setTxtKey2(String txtKey2) {
        this.txtKey2 = txtKey2;
    }

    public void setTxtKey3(String txtKey3) {
        this.txtKey3 = txtKey3;
    }

    public void setTxtShiwake(String txtShiwake) {
        this.txtShiwake = txtShiwake;
    }

    public void setTxtAmount(String txtAmount) {
        this.txtAmount = txtAmount;
    }

    public void setTxtMemo(String txtMemo) {
        this.txtMemo = txtMemo;
    }

    public String getTxtKey1() {
        return txtKey1;
    }

    public String getTxtKey2() {
        return txtKey2;
    }

    public String getTxtKey3() {
        return txtKey3;
    }

    public String getTxtShiwake() {
        return txtShiwake;
    }

    public String getTxtAmount() {
        return txtAmount;
    }

    public String getTxtMemo() {
        return txtMemo;
    }
}
