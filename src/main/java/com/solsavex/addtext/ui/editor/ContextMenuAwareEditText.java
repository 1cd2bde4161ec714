/*
 * An edit text that tells one optional listener when paste is chosen from its text context menu,
 * after the base class has handled the item.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An {@link android.widget.EditText} that has a hook for context menu paste events
 */
public class ContextMenuAwareEditText extends AppCompatEditText {

    public ContextMenuAwareEditText(Context context) {
        super(context);
    }

    public ContextMenuAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuAwareEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface PasteListener {
        public void onPaste();
    }

    private PasteListener contextListener;

    public void setTextContextListener(PasteListener listener) {
        contextListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The base class handles the item first, so the pasted text is already in the field when
        // onPaste runs. The listener is told even if the base class returned false.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                notifyPaste();
                break;
        }
        return consumed;
    }

    private void notifyPaste() {
        if (contextListener != null) {
            contextListener.onPaste();
        }
    }
}
