/*
 * Shows a "Select part of text" tooltip above an anchor view at most twice per id, and tracks
 * "new" badges per category. Both use one private preferences file named "EditorTooltips". Each
 * id's show count is stored under id + "_selectionRangeTooltipInt". Dismissing or tapping the
 * tooltip writes 3 there, which stops any further showing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.solsavex.addtext.R;
import com.solsavex.common.ui.TooltipView;

public class EditorTooltipHelper {

    public static void hideTooltips() {
        TooltipView.hideAll();
    }

    public static void showSelectionRangeTooltip(Activity activity, View anchorView, String id) {
        SharedPreferences prefs = activity.getSharedPreferences("EditorTooltips", Context.MODE_PRIVATE);
        String tooltipKey = id + "_selectionRangeTooltipInt";

        // Count 0 shows the tooltip and stores 1, and count 1 shows it and stores 2. Count 2, or
        // the suppressed value 3, returns before any view is built.
        int shownCount = prefs.getInt(tooltipKey, 0);
        if (shownCount >= 2) return; // show max 2 times

        // Show tooltip
        ViewGroup rootView = activity.findViewById(R.id.fragment_parent);
        TooltipView tv = new TooltipView(activity, null, rootView, true);
        tv.setTitle("Select part of text");
        tv.setAnchorView(anchorView);
        tv.setTooltipPosition(TooltipView.POSITION_ABOVE);
        tv.setArrowPosition(TooltipView.ARROW_CENTER);
        tv.setTooltipTextBackgroundColor(ActivityCompat.getColor(activity, R.color.tooltip_background));
        tv.setTooltipTextColor(Color.WHITE);
        tv.show(3000);
        // A tap hides every tooltip and writes 3 under the same key. Because the tap comes after
        // the increment below has been saved, it overwrites that count.
        tv.setOnClickListener(v -> {
            suppressSelectionRangeTooltip(activity, tooltipKey);
        });

        // Save that tip was shown
        prefs.edit().putInt(tooltipKey, shownCount + 1).apply();
    }

    public static void dismissSelectionRangeTooltip(Activity activity, String id) {
        String key = id + "_selectionRangeTooltipInt";
        suppressSelectionRangeTooltip(activity, key);
    }

    private static void suppressSelectionRangeTooltip(Activity activity, String key) {
        hideTooltips();
        SharedPreferences prefs = activity.getSharedPreferences("EditorTooltips", Context.MODE_PRIVATE);
        prefs.edit().putInt(key, 3).apply();
    }

    public static boolean isNewBadgeVisible(Context context, String categoryId) {
        SharedPreferences prefs = context.getSharedPreferences("EditorTooltips", Context.MODE_PRIVATE);
        // A category that was never cleared has no stored flag, so the default true keeps its
        // badge visible.
        return prefs.getBoolean("newBadge_" + categoryId, true);
    }

    public static void clearNewBadge(Context context, String categoryId) {
        SharedPreferences prefs = context.getSharedPreferences("EditorTooltips", Context.MODE_PRIVATE);
        // Once cleared, the flag stays false. The clear time is kept beside it under
        // "newBadgeTime_" + categoryId.
        prefs.edit().putBoolean("newBadge_" + categoryId, false).apply();
        prefs.edit().putLong("newBadgeTime_" + categoryId, System.currentTimeMillis()).apply();
    }
}
