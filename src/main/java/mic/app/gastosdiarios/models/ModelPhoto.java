/*
 * Names a photo, with an optional Uri. Both constructors set gallery to false and no member
 * changes it, so isFromGallery returns false for every instance.
 */
package mic.app.gastosdiarios.models;

import android.net.Uri;

public class ModelPhoto {

    private String name;
    private boolean gallery;
    private Uri uri;

    public ModelPhoto(String name) {
        gallery = false;
        this.name = name;
    }

    public ModelPhoto(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
        gallery = false;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isFromGallery() {
        return gallery;
    }

    public void setName(String name) {
        this.name = name;
    }

}
