package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelImageText;

/**
 * Rows of an icon and a label (literal text or a string resource). With showChecked each row also
 * shows whether it is the stored choice.
 */
public class AdapterImageText extends ArrayAdapter<ModelImageText> {

    private final boolean isTablet;
    private final boolean showChecked;

    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> list, boolean showChecked) {
        super(context, 0, list);
        this.isTablet = isTablet;
        this.showChecked = showChecked;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_image_text, parent, false);

        ModelImageText item = getItem(position);
        ImageView image = view.findViewById(R.id.imageRow);
        TextView text = view.findViewById(R.id.textRow);
        RadioButton radio = view.findViewById(R.id.radioRow);

        // Every item needs a valid icon resource id.
        image.setImageResource(item.getResource());
        // Text given as a string takes the place of the resource id.
        if (item.getText() != null) text.setText(item.getText());
        else text.setText(item.getString());
        // Size in sp: 22 on tablets, 18 otherwise.
        text.setTextSize(isTablet ? 22 : 18);

        // The checked state is set even when the radio is hidden, so a recycled row never keeps an
        // old check.
        radio.setVisibility(showChecked ? View.VISIBLE : View.GONE);
        radio.setChecked(item.isChecked());
        return view;
    }
}
