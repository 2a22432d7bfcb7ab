/*
 * Pairs a drawable resource id with either a string resource id or literal text, plus a checked
 * flag, the only field that can change after construction.
 */
package mic.app.gastosdiarios.models;

public class ModelImageText{

    private int string;
    private final int resource;

    private String text;
    private boolean isChecked;

    public ModelImageText(int resource, int string){
        // The argument order is resource first, then the string id; text stays null here, while
        // the text constructors leave string at 0.
        this.string = string;
        this.resource = resource;
        isChecked = false;
    }

    public ModelImageText(String text, int resource, boolean isChecked){
        this.text = text;
        this.resource = resource;
        this.isChecked = isChecked;
    }

    public ModelImageText(String text, int resource) {
        this.text = text;
        this.resource = resource;
        isChecked = false;
    }

    public int getResource(){
        return resource;
    }

    public int getString(){
        return string;
    }

    public String getText(){
        return text;
    }

    public boolean isChecked(){
        return isChecked;
    }

    public void setChecked(boolean checked){
        isChecked = checked;
    }

}
