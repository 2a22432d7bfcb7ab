/*
 * A settings-list entry that is either a header (index and title only) or an item with icon, title
 * and details, all stored as ints; isHeader records which constructor made it.
 */
package mic.app.gastosdiarios.models;

public class ModelSettings {

    private int icon;
    private final int title;
    private int details;

    private final int index;
    private final boolean isHeader;

    public ModelSettings(int index, int title) {
        this.index = index;
        this.title = title;
        // Headers leave icon and details at 0.
        isHeader = true;
    }

    public ModelSettings(int index, int icon, int title, int details) {
        this.index = index;
        this.icon = icon;
        this.title = title;
        this.details = details;
        isHeader = false;
    }

    public int getDetails() {
        return details;
    }

    public int getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public int getTitle() {
        return title;
    }

    public boolean isHeader() {
        return isHeader;
    }

}
