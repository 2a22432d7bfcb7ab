/*
 * One row of a report list with income and expense columns, or an ad slot holding an AdView. The
 * final isAd flag, set by the constructor, tells the two apart. getIndex returns the text of the
 * column named through setIndex, and falls back to the title.
 */
package mic.app.gastosdiarios.models;

import com.google.android.gms.ads.AdView;

public class ModelReportDouble {

    private final boolean isAd;

    private AdView adView;
    private String indexColumn;
    private String title;
    private String date;
    private String label;
    private double income;
    private double expense;

    public ModelReportDouble(String title, String label, String date, double income, double expense) {
        this.title = title;
        this.label = label;
        this.date = date;
        this.income = income;
        this.expense = expense;
        indexColumn = "title";
        isAd = false;
    }

    public ModelReportDouble(AdView adView, String date) {
        isAd = true;
        this.adView = adView;
        this.date = date;
        // Ad rows get an empty index column, so getIndex returns title, which is null for them.
        indexColumn = "";
    }

    public AdView getAdView() {
        return adView;
    }

    public String getDate() {
        return date;
    }

    public double getExpense() {
        return expense;
    }

    public double getIncome() {
        return income;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setIndex(String indexColumn) {
        this.indexColumn = indexColumn;
    }

    /**
     * Compares indexColumn case-sensitively with "label", "date" and "title", and any other value,
     * such as "" or "Label", returns title. After setIndex(null) the first equals call throws
     * NullPointerException.
     */
    public String getIndex() {
        String column = title;

        if (indexColumn.equals("label")){
            column = label;
        }
        if (indexColumn.equals("date")) {
            column = date;
        }
        if (indexColumn.equals("title")) {
            column = title;
        }
        return column;
    }
}
