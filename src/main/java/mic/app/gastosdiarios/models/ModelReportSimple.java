/*
 * One row of a single-amount report list (concept, label, date, sign, amount, optional detail,
 * account and currency code) or an ad slot carrying an AdView. The final isAd flag, set by the
 * constructor, separates the two. getIndex returns one text field of the row, chosen by the column
 * name stored through setIndex, with concept as the default.
 */
package mic.app.gastosdiarios.models;

import com.google.android.gms.ads.AdView;

public class ModelReportSimple {

    private final boolean isAd;
    private AdView adView;

    private String indexColumn;
    private String account;
    private String date;
    private String concept;
    private String label;
    private String sign;
    private String detail;
    private String isoCode;
    private double amount;

    public ModelReportSimple(String concept, String label, String date, String sign, double amount, String detail, String account, String isoCode) {
        this.label = label;
        this.date = date;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        this.detail = detail;
        this.account = account;
        this.isoCode = isoCode;
        indexColumn = "concept";
        isAd = false;
    }

    public ModelReportSimple(AdView adView, String date) {
        isAd = true;
        this.adView = adView;
        this.date = date;
        // Ad rows have no concept, so getIndex returns null for them unless setIndex selects
        // "date".
        indexColumn = "";
    }

    public ModelReportSimple(String concept, String label, String date, String sign, double amount) {
        this.label = label;
        this.date = date;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        // The short form sets detail to an empty string but leaves account and isoCode null.
        detail = "";
        indexColumn = "concept";
        isAd = false;
    }

    public String getAccount() {
        return account;
    }

    public AdView getAdView() {
        return adView;
    }

    public double getAmount() {
        return amount;
    }

    public String getConcept() {
        return concept;
    }

    public String getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getLabel() {
        return label;
    }

    public String getSign() {
        return sign;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setIndex(String indexColumn) {
        this.indexColumn = indexColumn;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Compares the column name case-sensitively with "label", "date" and "concept", and an unknown
     * name such as "amount" returns concept. For example, after setIndex("date") the row returns
     * its date string.
     */
    public String getIndex() {
        String column = concept;

        if (indexColumn.equals("label")){
            column = label;
        }
        if (indexColumn.equals("date")) {
            column = date;
        }
        if (indexColumn.equals("concept")) {
            column = concept;
        }
        return column;
    }
}
