package mic.app.gastosdiarios.models;

/**
 * One row of table_currencies.
 */
public class ModelCurrency {

    private final String isoCode;
    private final String name;
    private final String symbol;
    private final boolean isSelected;

    public ModelCurrency(String isoCode, String name, String symbol, boolean isSelected) {
        this.isoCode = isoCode;
        this.name = name;
        this.symbol = symbol;
        this.isSelected = isSelected;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
