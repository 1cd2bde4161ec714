/*
 * Defines the editor's tools, each with a title string and an icon resource, and for some a
 * sub-tool layout that inflateLayout attaches, hidden, to a given parent. hasNewBadge flags two of
 * the tools, and only while a helper still reports their badge as visible.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavex.addtext.AddTextApplication;

public enum EditTool
{
	COLOR(R.string.edit_tool_color, R.drawable.ic_color_white_24dp, R.layout.layout_sub_tool_colors),
	PHOTOS(R.string.edit_tool_bg, R.drawable.ic_wall_white_24dp, R.layout.layout_sub_tool_backgrounds),
	CROP(R.string.edit_tool_crop, R.drawable.ic_crop_white_24dp),
	RESIZE(R.string.edit_tool_resize, R.drawable.ic_image_aspect_ratio_white_24dp),
	FLIP_ROTATE(R.string.edit_tool_flip_rotate, R.drawable.ic_three_d_rotation_white_24dp),
	SQUARE_FIT(R.string.edit_tool_square_fit, R.drawable.ic_fitted_white_24dp);
	
	int titleRes;
	int iconRes;
	/**
	 * -1 means no sub-tool layout. Only COLOR and PHOTOS use the three-argument constructor, so
	 * only those two make hasLayout return true.
	 */
	private int layoutRes = -1;

	private EditTool(int titleRes, int iconRes) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
	}

	private EditTool(int titleRes, int iconRes, int layoutRes) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.layoutRes = layoutRes;
	}

	public boolean hasLayout() {
		return layoutRes != -1;
	}

	public boolean hasNewBadge() {
		// The helper is asked by the constant's name() string, for example "SQUARE_FIT".
		return (this == SQUARE_FIT || this == FLIP_ROTATE)
				&& EditorTooltipHelper.isNewBadgeVisible(AddTextApplication.getInstance(), name());
	}

	public View inflateLayout(ViewGroup parent) {
		if (layoutRes == -1) {
			return null;
		}
		// The view is inflated with attachToRoot false, added to the parent explicitly and set to
		// GONE, so the caller has to make it visible; tools without a layout return null instead.
		View tool = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		parent.addView(tool);
		tool.setVisibility(View.GONE);
		return tool;
	}
}
