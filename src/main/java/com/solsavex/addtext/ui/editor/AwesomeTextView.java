/*
 * A text view that passes each selection change to one optional listener and can select all of its
 * text on request. It refuses cut and paste from the text context menu, while the other menu
 * actions go to the base class.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;

/**
 * An {@link AppCompatTextView} that raises selection events
 */
public class AwesomeTextView extends AppCompatTextView {

    public AwesomeTextView(Context context) {
        super(context);
    }

    public AwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AwesomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Selects inside getText() when it is Spannable, otherwise inside the editable text. When
     * neither applies, nothing is selected.
     */
    public void selectAllText() {
        if (getText() instanceof Spannable) {
            Selection.selectAll((Spannable) getText());
        } else if (getEditableText() != null) {
            Selection.selectAll(getEditableText());
        }
    }

    public interface TextSelectionListener {
        public void onTextSelectionChanged(int selStart, int selEnd);
    }

    private TextSelectionListener textSelectionListener;

    public void setTextSelectionListener(TextSelectionListener listener) {
        this.textSelectionListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Runs after the base class has handled the change. With no listener set, the event goes
        // no further.
        if (textSelectionListener != null) {
            textSelectionListener.onTextSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // disable paste and cut
        switch (id) {
            // Returning false reports the item as not handled and skips the base handling, so cut
            // and paste change nothing.
            case android.R.id.cut:
            case android.R.id.paste:
                return false;
            default:
                return super.onTextContextMenuItem(id);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
