/*
 * Carries one row for export, built by several constructors that each fill a different subset of
 * period, date, time, account, category, concept, detail and amounts; anything a constructor skips
 * stays null or 0. getDate and getTime both rebuild a java.util.Date from the date and time
 * strings, so they work only on rows whose constructor set both.
 */
package mic.app.gastosdiarios.models;

import java.util.Calendar;
import java.util.Date;

public class ModelExport{

    private int period;
    private String date;
    private String time;

    private String account;
    private String category;
    private String concept;
    private String detail;

    private double amount;
    private double income;
    private double expense;
    private double balance;

    public ModelExport(int period, String date, String time, String account, String category, String detail, double income, double expense) {
        this.period = period;
        this.date = date;
        this.time = time;
        this.account = account;
        this.category = category;
        this.detail = detail;
        this.income = income;
        this.expense = expense;
        // Also copies income into amount and expense into balance, so getAmount and getBalance
        // return those values for rows built this way.
        amount = income;
        balance = expense;
    }

    public ModelExport(int period, String concept, double amount) {
        this.period = period;
        this.concept = concept;
        this.amount = amount;
    }

    public ModelExport(String concept, String category, double amount) {
        this.concept = concept;
        this.category = category;
        this.amount = amount;
    }

    public ModelExport(int period, String date, String time, double income, double expense) {
        this.period = period;
        this.date = date;
        this.time = time;
        this.income = income;
        this.expense = expense;
    }

    public ModelExport(int period, String concept, double income, double expense, String detail){
        this.period = period;
        this.concept = concept;
        this.income = income;
        this.expense = expense;
        // The concept is reused as the date string and time stays null, so getDate cannot be used
        // on rows built this way.
        date = concept;
        this.detail = detail;
    }

    public ModelExport(int period, double income, double expense, double balance) {
        this.period = period;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    public String getAccount() {
        return account;
    }

    public double getAmount() {
        return amount;
    }

    public double getBalance() {
        return balance;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Reads fixed positions: day, month and year at 0–2, 3–5 and 6–10 of date, hours and minutes
     * at 0–2 and 3–5 of time, and a lowercase "am" or "pm" at 6–8. For example "07:30 pm" becomes
     * 19:30, "12:15 am" becomes 00:15 and "12:40 pm" stays 12:40. Non-digits throw
     * NumberFormatException, and shorter strings throw StringIndexOutOfBoundsException.
     */
    public Date getDate(){
        int day = Integer.parseInt(date.substring(0, 2));
        // Calendar months are zero-based, so "03" becomes 2.
        int month = Integer.parseInt(date.substring(3, 5)) - 1;
        int year = Integer.parseInt(date.substring(6, 10));
        int hours = Integer.parseInt(time.substring(0, 2));
        int minutes = Integer.parseInt(time.substring(3, 5));

        if (time.substring(6, 8).equals("pm") && hours != 12){
            hours +=12;
        } else if (time.substring(6, 8).equals("am") && hours == 12){
            hours = 0;
        }

        Calendar c = Calendar.getInstance();
        // Seconds are set to 0, but milliseconds keep the value from the current time taken by
        // Calendar.getInstance.
        c.set(year, month, day, hours, minutes, 0);
        return c.getTime();
    }

    public String getConcept() {
        return concept;
    }

    public String getDetail(){
        return detail;
    }

    public double getExpense() {
        return expense;
    }

    public double getIncome() {
        return income;
    }

    public int getPeriod() {
        return period;
    }

    /**
     * Returns the same full date-and-time value as getDate.
     */
    public Date getTime(){
        return getDate();
    }

}
