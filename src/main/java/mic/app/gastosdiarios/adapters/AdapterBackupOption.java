package mic.app.gastosdiarios.adapters;

import android.content.Context;

import java.util.List;

import mic.app.gastosdiarios.models.ModelImageText;

/**
 * The places a backup can be made in or searched in: icon and label, no stored choice.
 */
public class AdapterBackupOption extends AdapterImageText {

    public AdapterBackupOption(Context context, List<ModelImageText> list) {
        // Phone text size and no radio buttons, whatever the device or stored choice.
        super(context, false, list, false);
    }
}
