/*
 * Pairs a category name with either an image resource id or an icon string, plus a checked flag,
 * the only field that can change after construction.
 */
package mic.app.gastosdiarios.models;

public class ModelCategoryIcon {

    private final String category;
    private final String icon;
    private final int imageResource;

    private boolean isChecked;

    public ModelCategoryIcon(String category, int imageResource, boolean isChecked){
        this.category = category;
        this.imageResource = imageResource;
        this.isChecked = isChecked;
        // The resource-based constructors set icon to an empty string, not null, so getIcon never
        // returns null for them.
        icon = "";
    }

    public ModelCategoryIcon(String category, int imageResource){
        this.category = category;
        this.imageResource = imageResource;
        isChecked = false;
        icon = "";
    }

    public ModelCategoryIcon(String category, String icon) {
        this.category = category;
        this.icon = icon;
        isChecked = false;
        // In the icon-string form imageResource is always 0.
        imageResource = 0;
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    public int getImageResource(){
        return imageResource;
    }

    public boolean isChecked(){
        return isChecked;
    }

    public void setChecked(boolean checked){
        isChecked = checked;
    }

}
