package mic.app.gastosdiarios.activities;

/**
 * Save action of a page of ActivityAddRecords; each page registers its own through
 * setSaveIncome / setSaveExpense / setSaveTransfer.
 */
public interface OnSaveListener {
    /**
     * Runs the registered page's save; takes and returns nothing.
     */
    void save();
}
