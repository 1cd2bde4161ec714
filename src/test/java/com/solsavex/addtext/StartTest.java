/*
 * Starts the app under Robolectric through the shared AppDriver helper and checks its two first
 * steps. The home screen binds one template per entry of the colour array and shows its ninth
 * preview. Tapping a colour template opens the editor on that colour.
 */
package com.solsavex.addtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsToHomeWithItsSectionsBound() {
        HomeActivity home = AppDriver.startHome();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AddTextApplication);
        RecyclerView templates = home.findViewById(R.id.templateList);
        assertEquals(home.getResources().getIntArray(R.array.material_bg_colors).length,
                templates.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.preview9).getVisibility());
    }

    @Test
    public void colourTemplateOpensTheEditorOnThatColour() {
        EditorActivity editor = AppDriver.openEditorOnTemplate(1);
        int colour = editor.getResources().getIntArray(R.array.material_bg_colors)[1];
        // The template position given to the driver is also the index into the colour array, so
        // this ties list order to array order; pixel (3, 3) samples the background's interior.
        assertEquals(colour, editor.getEditorState().getBackgroundBitmap().getPixel(3, 3));
    }
}
