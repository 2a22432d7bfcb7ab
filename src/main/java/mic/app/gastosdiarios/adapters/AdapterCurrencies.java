/*
 * A BaseAdapter over a currency list, kept as passed and not copied. Each row puts the code and
 * the name into one text view, and recycled rows are reused.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelCurrency;

/**
 * Rows of the currency dialog, ISO code and name, in the order of the list.
 */
public class AdapterCurrencies extends BaseAdapter {

    private final Context context;
    private final List<ModelCurrency> list;

    public AdapterCurrencies(Context context, List<ModelCurrency> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The size is read from the list on every call, so the count follows whatever the list
        // holds at that moment.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes if items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; a recycled row is refilled
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_currency, parent, false);
        }
        ModelCurrency currency = list.get(position);
        TextView textIsoCode = convertView.findViewById(R.id.textIsoCode);
        // For example, code "EUR" and name "Euro" show as "EUR  Euro", with two spaces between
        // them.
        textIsoCode.setText(currency.getIsoCode() + "  " + currency.getName());
        return convertView;
    }
}
