/*
 * Supplies SpinnerItem rows to a spinner. getView inflates or reuses a row layout and fills in the
 * title, icon, an optional footer and the enabled look, and it sets the view id to the item's id.
 * isEnabled makes disabled entries unselectable. The constructor points ArrayAdapter at the title
 * view, so rows that ArrayAdapter builds itself, such as dropdown rows, show only toString, which
 * is the title.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class TopMenuSpinnerAdapter extends ArrayAdapter<TopMenuSpinnerAdapter.SpinnerItem> {
    private Context context;

    public TopMenuSpinnerAdapter(Context context) {
        super(context, R.layout.drawing_top_menu_spinner_item, R.id.title);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // menu item view
        if (convertView == null)
        {
            // Passing parent with false uses its layout params without attaching the view, because
            // the spinner attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawing_top_menu_spinner_item, parent, false);
        }

        // item
        SpinnerItem item = getItem(position);
        TextView title = convertView.findViewById(R.id.title);
        TextView footerView = convertView.findViewById(R.id.title_footer);
        ImageView icon = convertView.findViewById(R.id.icon);
        title.setText(item.title);
        icon.setImageResource(item.iconResId);
        // The footer is hidden when absent, so a recycled row never shows the footer of the item
        // it showed before.
        if (item.footer != null)
        {
            footerView.setVisibility(View.VISIBLE);
            footerView.setText(item.footer);
        }
        else
        {
            footerView.setVisibility(View.GONE);
        }
        // Only the title is dimmed; whether the row can be picked depends on isEnabled.
        title.setEnabled(item.enabled);
        // Callers can tell which entry a view belongs to from getId.
        convertView.setId(item.id);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // AdapterView consults this per position, so disabled entries can't be clicked or
        // selected.
        SpinnerItem item = getItem(position);
        return item.enabled;
    }

    public static class SpinnerItem {
        private final int iconResId;
        private final String title;
        private final String footer;
        private final boolean enabled;
        private final int id;

        public SpinnerItem(int iconResId, String title, String footer, boolean enabled, int id) {
            this.iconResId = iconResId;
            this.title = title;
            this.footer = footer;
            this.enabled = enabled;
            this.id = id;
        }

        @Override
        public String toString() {
            return title;
        }
    }

}
