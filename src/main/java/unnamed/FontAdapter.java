/*
 * Selectable list of font rows that previews each font and lets the user delete user fonts. The
 * first item's category decides whether the list holds Google fonts. That switches previews to
 * FontCache loading and blocks selection until a preview has its typeface. A click selects the row
 * and reports it to the listener. A long click toggles the delete icon, and confirming the delete
 * removes the row and deletes the file through FontUtils. Once the list is empty, the
 * ToolbarController is asked to show the font list again.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.font.FontPreviewView;

import java.util.List;

public class FontAdapter extends SelectableListAdapter<FontDescriptor, FontAdapter.FontViewHolder> {

    ToolbarController callback;
    /**
     * Passed to each non-Google preview along with its typeface; it stays null until
     * setFallbackFont is called.
     */
    private String fallbackFont = null;


    public FontAdapter(ToolbarController callback) {
        this.callback = callback;
    }

    public void setFallbackFont(String fallbackFont) {
        this.fallbackFont = fallbackFont;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The selection is kept by position, so a new list starts with none.
     */
    @Override
    public void setItems(List<FontDescriptor> list) {
        clearSelection();
        super.setItems(list);
    }

    @Override
    public FontViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.font_list_item, parent, false);
        final FontViewHolder holder = new FontViewHolder(view);

        view.setOnClickListener(clickView -> {
            // A row being removed or not yet laid out after a change has no adapter position.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (isGoogleFontList()) {
                FontPreviewView preview = clickView.findViewById(R.id.font_item_preview);
                if (preview.getTypeface() == null) {
                    // google fonts load asynchronously: don't select until the typeface is there
                    return;
                }
            }
            selectOnly(holder.getAdapterPosition());
            if (listener != null) {
                listener.onAction(holder.getAdapterPosition(), ListActionType.ITEM);
            }
        });

        holder.deleteIcon.setOnClickListener(iconView -> showDeleteConfirmation(iconView, holder));

        view.setOnLongClickListener(clickView -> {
            // Every branch returns true, so the long press is consumed and no click follows it.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return true;
            }
            FontDescriptor fontDescriptor = getItem(holder.getAdapterPosition());
            if (!fontDescriptor.isUserFont()) {
                return true;
            }
            // Toggles the icon, so a second long press hides it again; onBindViewHolder hides it
            // again when the row is rebound.
            holder.deleteIcon.setVisibility(holder.deleteIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        });
        return holder;

    }

    @Override
    public void onBindViewHolder(final FontViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // A recycled holder may still show the icon from an earlier row, so each bind hides it.
        holder.deleteIcon.setVisibility(View.GONE);
        FontDescriptor font = getItem(position);
        if (isGoogleFontList()) {
            // The last argument is a callback that removes this font's row from the list;
            // FontCache decides when to run it.
            FontCache.getInstance().loadInto(font.getFamilyName(), holder.preview,
                    () -> removeItem(font));
        } else {
            holder.preview.setTypeface(FontUtils.loadTypeface(font), fallbackFont);
        }
    }

    private boolean isGoogleFontList() {
        // Only item 0 is checked, so a mixed list is treated by its first entry; an empty list
        // counts as not Google.
        return getItemCount() > 0 && getItem(0).isGoogleFont();
    }

    private void showDeleteConfirmation(View view, final FontViewHolder holder) {
        FontDescriptor font = getItem(holder.getAdapterPosition());
        // Takes the text after the last slash, e.g. "/fonts/Foo.ttf" gives "Foo.ttf"; with no
        // slash, lastIndexOf gives -1 and the whole path is used.
        String fontFileName = font.getPath().substring(font.getPath().lastIndexOf("/") + 1);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
        alertDialog.setTitle("Warning");
        alertDialog.setMessage("Are you sure you want to delete font " + fontFileName + " ?");
        alertDialog.setPositiveButton(R.string.text_delete_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes the row before deleting the file, keeping the selection on the font it
                // was on. Once the last font is gone, the callback is asked to show the font list
                // again with null arguments.
                FontDescriptor selected = getSelectedItem();
                removeItem(font);
                selectOnly(indexOf(selected));
                FontUtils.deleteFont(font);
                if (isEmpty()) {
                    callback.showFontList(null, null);
                }
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.show();
        // The icon is hidden as soon as the dialog opens, whether or not the user confirms.
        holder.deleteIcon.setVisibility(View.GONE);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        FontPreviewView preview;
        ImageView deleteIcon;

        /**
         * Looks up the preview and the delete icon once per inflated row, so each bind reuses
         * them.
         */
        FontViewHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.font_item_preview);
            deleteIcon = view.findViewById(R.id.font_item_delete_icon);
        }
    }
}
