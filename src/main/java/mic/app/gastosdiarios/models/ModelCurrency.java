/*
 * Immutable pair of a currency's ISO code and display name, both fixed in the constructor.
 */
package mic.app.gastosdiarios.models;

/**
 * One row of table_currencies.
 */
public class ModelCurrency {

    private final String isoCode;
    private final String name;

    public ModelCurrency(String isoCode, String name) {
        this.isoCode = isoCode;
        this.name = name;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }
}
