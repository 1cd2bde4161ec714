/*
 * Lists the option tools for a text overlay, each pairing a title string, an icon and an options
 * layout resource. Callers use hasLayout and inflateInto to build each tool's options view, which
 * starts hidden, and getPrefKey names the preference behind the tool's new badge.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavex.addtext.AddTextApplication;

// Tools of a text overlay.
public enum EditorToolType {
    FORMAT(R.string.tool_name_format, R.drawable.tool_icon_format, R.layout.options_text_format),
    COLOR(R.string.tool_name_color, R.drawable.tool_icon_color, R.layout.options_text_color),
    STROKE(R.string.tool_name_outline, R.drawable.tool_icon_outline, R.layout.options_text_stroke),
    HIGHLIGHT(R.string.tool_name_highlight, R.drawable.tool_icon_highlight, R.layout.options_text_marker),
    SPACING(R.string.tool_name_spacing, R.drawable.tool_icon_spacing, R.layout.options_text_leading),
    POSITION(R.string.tool_name_position, R.drawable.tool_icon_position, R.layout.options_text_position),
    PERSPECTIVE(R.string.tool_name_perspective, R.drawable.tool_icon_3d, R.layout.options_text_perspective),
    BEND(R.string.tool_name_bend, R.drawable.tool_icon_bend, R.layout.options_text_arch),
    SHADOW(R.string.tool_name_shadow, R.drawable.tool_icon_shadow, R.layout.options_text_shadow),
    GRADIENT(R.string.tool_name_gradient, R.drawable.tool_icon_gradient, R.layout.options_text_gradient),
    TEXTURE(R.string.tool_name_texture, R.drawable.tool_icon_texture, R.layout.options_text_texture),
    STYLING(R.string.tool_name_styling, R.drawable.tool_icon_styling, R.layout.options_text_styling),
    /**
     * BRUSH has -1 in place of a layout, so it has no options view.
     */
    BRUSH(R.string.tool_name_brush, R.drawable.tool_icon_brush, -1);

    // Tool name title.
    int titleRes;
    // Tool button icon.
    int iconRes;
    // Tool configurations layout.
    private int layoutRes;

    EditorToolType(int titleRes, int iconRes, int layoutRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.layoutRes = layoutRes;
    }

    public boolean hasLayout() {
        // Among the current constants, only BRUSH returns false.
        return layoutRes != -1;
    }

    // Whether the new badge is visible for this tool (brush and position only).
    public boolean hasNewBadge() {
        // Both branches run the same check, so BRUSH and POSITION ask isNewBadgeVisible with their
        // own key, and every other tool returns false without reading preferences.
        return (this == BRUSH && EditorTooltipHelper.isNewBadgeVisible(AddTextApplication.getInstance(), getPrefKey()))
                || (this == POSITION && EditorTooltipHelper.isNewBadgeVisible(AddTextApplication.getInstance(), getPrefKey()));
    }

    public String getPrefKey() {
        // Example: BRUSH gives "TextOverlayTool_BRUSH", so renaming a constant changes its key.
        return "TextOverlayTool_" + this.name();
    }

    public View inflateInto(ViewGroup parent) {
        // Inflated with attachToRoot false and then added by hand, so the returned view is the
        // tool's own layout and not parent. Call this only when hasLayout is true, since -1 is not
        // a layout resource.
        View layout = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        parent.addView(layout);
        // Starts hidden; showing the right tool's view is up to the caller.
        layout.setVisibility(View.GONE);
        return layout;
    }

}
