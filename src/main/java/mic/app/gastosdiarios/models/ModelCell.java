/*
 * Represents one day cell of a calendar grid: the stored date, day number, income, expense and
 * balance, the Sunday, today and in-calendar flags, and the views of the inflated cell layout.
 * setCellView must run before setCellNormal, setCellSunday, setCellSelected, setCellUnused,
 * showIncome, showExpense or updateCellData, because those use the view and theme fields it
 * assigns. Data setters and clear change only stored values, and the screen changes only through
 * updateCellData and the background methods, so callers update both.
 */
package mic.app.gastosdiarios.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Theme;

public class ModelCell {

    /**
     * Fixed at construction; date starts as an empty string rather than null.
     */
    private final int id;

    // data
    private String date;
    private int day;
    private double income;
    private double expense;
    private double balance;

    // cell statuses
    private boolean isSunday = false;
    private boolean isToday = false;
    private boolean isCalendarDay = false;

    // cell layout
    private TextView textDay;
    private TextView textIncome;
    private TextView textExpense;
    private TextView textBalance;
    private LinearLayout layoutCell;

    private Theme theme;

    public ModelCell(int id) {
        date = "";
        this.id = id;
    }

    public double getBalance() {
        return balance;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public double getExpense() {
        return expense;
    }

    public int getId() {
        return id;
    }

    public double getIncome() {
        return income;
    }

    public LinearLayout getLayoutCell() {
        return layoutCell;
    }

    public boolean isCalendarDay() {
        return isCalendarDay;
    }

    public boolean isSunday() {
        return isSunday;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setCalendarDay(boolean calendarDay) {
        isCalendarDay = calendarDay;
    }

    public void setCellData(String date, int day, double income, double expense, double balance) {
        this.date = date;
        this.day = day;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    /**
     * Resets the stored data and flags but not the views, so a cleared cell keeps showing its old
     * text and background until updateCellData or setCellUnused is called.
     */
    public void clear(){
        date = "";
        day = 0;
        income = 0;
        expense = 0;
        balance = 0;
        isSunday = false;
        isToday = false;
        isCalendarDay = false;
    }

    /**
     * Restores the theme backgrounds and clickability that setCellUnused removes; setCellSunday
     * and setCellSelected change only the layout background, so the balance background stays as
     * the last normal or unused call left it.
     */
    public void setCellNormal(){
        textBalance.setBackgroundResource(theme.getCellBalanceResource());
        layoutCell.setBackgroundResource(theme.getCellNormalResource());
        layoutCell.setClickable(true);
    }

    public void setCellSunday(){
        layoutCell.setBackgroundResource(theme.getCellSundayResource());
    }

    public void setCellSelected(){
        layoutCell.setBackgroundResource(theme.getCellFocusedResource());
    }

    /**
     * Resource id 0 removes the background, and the cell stays non-clickable until setCellNormal
     * runs.
     */
    public void setCellUnused(){
        textBalance.setBackgroundResource(0);
        layoutCell.setBackgroundResource(0);
        layoutCell.setClickable(false);
    }

    // cell methods
    public void setCellView(Context context, ViewGroup layoutCellAll, View view){
        // Adds the view to the parent before looking up its children; the view must contain views
        // with these ids, or later calls on the fields fail.
        layoutCellAll.addView(view);

        textDay = view.findViewById(R.id.textDay);
        textIncome = view.findViewById(R.id.textIncome);
        textExpense = view.findViewById(R.id.textExpense);
        textBalance = view.findViewById(R.id.textBalance);
        textBalance.setClickable(false);

        // Each cell builds its own Theme from this context and view, and the background methods
        // read it later.
        theme = new Theme(context, view);

        layoutCell = view.findViewById(R.id.layoutCell);
        layoutCell.setClickable(true);
        textDay.setTextColor(theme.getCellSundayTextColor());
        textIncome.setTextColor(theme.getColorIncome());
        textExpense.setTextColor(theme.getColorExpense());
        textBalance.setTextColor(theme.getTextColor());
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSunday(boolean sunday) {
        isSunday = sunday;
    }

    public void setToday(boolean today) {
        isToday = today;
    }

    /**
     * Takes an Android View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void showExpense(int visibility) {
        textExpense.setVisibility(visibility);
    }

    public void showIncome(int visibility) {
        textIncome.setVisibility(visibility);
    }

    /**
     * Takes preformatted strings and does not read the stored income, expense or balance, so the
     * caller does the formatting.
     */
    public void updateCellData(String day, String income, String expense, String balance){
        textDay.setText(day);
        textIncome.setText(income);
        textExpense.setText(expense);
        textBalance.setText(balance);
    }
}
