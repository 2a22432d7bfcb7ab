/*
 * Holds one account entry in one of two forms: a name with an image resource and a selection flag,
 * or a total with a currency ISO code and symbol. Each constructor leaves the other form's fields
 * at Java defaults (null, 0, false).
 */
package mic.app.gastosdiarios.models;

public class ModelAccounts{

    private String account;
    private String isoCode;
    private String symbol;

    private double total;
    private int resource;
    private boolean isSelected;

    public ModelAccounts(String account, int resource, boolean isSelected){
        this.account = account;
        this.resource = resource;
        this.isSelected = isSelected;
    }

    /**
     * Leaves account null, resource 0 and isSelected false; setters can fill those later, but
     * isoCode and symbol have no setters and keep what is passed here.
     */
    public ModelAccounts(double total, String isoCode, String symbol) {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.total = total;
    }

    public String getAccount(){
        return account;
    }

    public String getIsoCode(){
        return isoCode;
    }

    public int getResource(){
        return resource;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getTotal() {
        return total;
    }

    public boolean isSelected(){
        return isSelected;
    }

    public void setAccount(String account){
        this.account = account;
    }

    public void setResource(int resource){
       this.resource = resource;
    }

    public void setSelected(boolean selected){
        isSelected = selected;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
