/*
 * Enumerates the photo-overlay editing tools, each pairing a title string, an icon and a layout
 * resource, where -1 means the tool has no inline panel. createView inflates that layout into a
 * given parent, attaches it hidden and returns it, or returns null for a tool without a layout.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavex.addtext.AddTextApplication;

public enum EditorTool {
    CROP(R.string.Common_Crop, R.drawable.editor_ic_crop, -1),
    POSITION(R.string.Editor_Tooltip_Position, R.drawable.editor_ic_position, R.layout.overlay_tool_position),
    STYLING(R.string.Editor_Tooltip_Styling, R.drawable.editor_ic_styling, R.layout.overlay_tool_styling),
    PERSPECTIVE(R.string.Editor_Tooltip_Perspective, R.drawable.editor_ic_perspective, R.layout.overlay_tool_perspective);

    /**
     * Package-private so ToolListAdapter can read them directly for the button label and its top
     * icon.
     */
    int titleRes;
    int iconRes;
    private int layoutRes;

    EditorTool(int titleResId, int iconResId, int layoutResId) {
        this.titleRes = titleResId;
        this.iconRes = iconResId;
        this.layoutRes = layoutResId;
    }

    public boolean hasLayout() {
        // -1 is the value given to CROP, so CROP is the only tool here without a layout.
        return layoutRes != -1;
    }

    public boolean hasNewBadge() {
        // Only POSITION can ever show the badge; its visibility is looked up under the key from
        // getKey, which is "BitmapOverlayTool_POSITION".
        return (this == POSITION)
                && EditorTooltipHelper.isNewBadgeVisible(AddTextApplication.getInstance(),
                                                         getKey());

    }

    public String getKey() {
        return "BitmapOverlayTool_" + name();
    }

    public View createView(ViewGroup parent) {
        if (layoutRes == -1) {
            return null;
        }

        // Inflating with attachToRoot false uses the parent's layout params, and the view is then
        // added explicitly.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutRes,
                                     parent,
                                     false);
        // The view is added before it is hidden, so the caller gets it already in the hierarchy
        // and only has to make it visible.
        parent.addView(view);
        view.setVisibility(View.GONE);

        return view;
    }
}
