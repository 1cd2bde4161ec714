/*
 * Shows each font File as a row with its file name; tapping a row toggles that position's
 * selection in SelectableListAdapter, and AddFontsDialogFragment later reads those selected
 * positions to decide which files to copy.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsavex.addtext.R;

import java.io.File;

public class FontListAdapter extends SelectableListAdapter<File, FontListAdapter.FontViewHolder> {

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fonts, parent, false);
        final FontViewHolder holder = new FontViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so it stays
                // correct after the list changes.
                toggleSelection(holder.getAdapterPosition());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        // The base class binds first; this override then only sets the row's text to the file's
        // name.
        super.onBindViewHolder(holder, position);

        File file = getItem(position);
        holder.nameView.setText(file.getName());
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        FontViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
        }
    }
}
