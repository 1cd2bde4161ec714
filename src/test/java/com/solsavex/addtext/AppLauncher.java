package com.solsavex.addtext;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsavex.addtext.ui.editor.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (mvn -B test -Dtest=AppLauncher): sets up what the device would hold,
 * grants the storage permission as a user would, starts the launcher activity through the application
 * class, prints the visible views and writes target/screenshots/home.png; then taps the first colour
 * template and shows the editor it opens the same way (editor.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity home = AppDriver.startHome();
        System.out.println("Google Fonts catalogue stand-in: " + System.getProperty("webfonts.url") + ", "
                + com.google.android.gms.fonts.FontsProvider.listFonts().length + " families");
        show(home, "home");

        // A tap on the first colour template opens the editor on that colour.
        RecyclerView templates = home.findViewById(R.id.templateList);
        templates.getChildAt(0).findViewById(R.id.swatch).performClick();
        show(AppDriver.follow(home, EditorActivity.class), "editor");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started: " + activity.getClass().getName() + ", screen written to " + out);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
