package com.solsavex.addtext;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app from its start as a user would: the tests' way in. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Grants the storage permission, as a user answering the prompt would, and opens the launcher screen. */
    public static HomeActivity startHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Starts the activity that the given one asked to start last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** From the start, taps the colour template at the position and returns the editor it opens. */
    public static EditorActivity openEditorOnTemplate(int position) {
        HomeActivity home = startHome();
        android.support.v7.widget.RecyclerView templates = home.findViewById(R.id.templateList);
        templates.getChildAt(position).findViewById(R.id.swatch).performClick();
        return follow(home, EditorActivity.class);
    }

    /** Taps the view with the id and lets the main looper run what it posted. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
