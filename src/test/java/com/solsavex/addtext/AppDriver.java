package com.solsavex.addtext;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Base64;

import com.google.android.gms.fonts.FontsProvider;
import com.googleapis.webfonts.WebFontsServer;

import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app from its start as a user would: the tests' way in. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Grants the storage permission, as a user answering the prompt would, and opens the launcher screen. */
    public static HomeActivity startHome() {
        return startHomeController().get();
    }

    /** As startHome, with the controller that takes the screen through its later lifecycle steps. */
    public static ActivityController<HomeActivity> startHomeController() {
        setUpDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Each test gets new storage folders, while the app's storage root and the FileProvider's roots are kept in
     * static fields for the JVM's life: forget them, as a new process would (before and after a test that shares
     * a file or checks stored paths).
     */
    public static void forgetStoragePaths() {
        try {
            java.lang.reflect.Field root = unnamed.CachePaths.class.getDeclaredField("root");
            root.setAccessible(true);
            root.set(null, null);
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets up what a phone holds: the public picture folders inside the external storage; the Play-services font
     * provider, as its stand-in: the package "com.google.android.gms", signed with the dev certificate the app's
     * font requests name, and the provider under authority "com.google.android.gms.fonts"; and the Google Fonts
     * catalogue stand-in, started once for the JVM, which sets "webfonts.url".
     */
    public static void setUpDevice() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        if (System.getProperty("webfonts.url") == null) {
            try {
                WebFontsServer.start();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        String[] certs = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.com_google_android_gms_fonts_certs_dev);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = "com.google.android.gms";
        provider.name = FontsProvider.class.getName();
        PackageInfo gms = new PackageInfo();
        gms.packageName = provider.packageName;
        gms.signatures = new Signature[]{new Signature(Base64.decode(certs[0], Base64.DEFAULT))};
        gms.providers = new ProviderInfo[]{provider};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        Robolectric.buildContentProvider(FontsProvider.class).create(provider);
    }

    /** Starts the activity that the given one asked to start last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return followController(from, type).get();
    }

    /** As follow, with the controller that takes the activity through its later lifecycle steps. */
    public static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> activity = Robolectric.buildActivity(type, next).setup();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** From the start, taps the colour template at the position and returns the editor it opens. */
    public static EditorActivity openEditorOnTemplate(int position) {
        return openEditorControllerOnTemplate(position).get();
    }

    /** As openEditorOnTemplate, with the controller that can recreate the editor. */
    public static ActivityController<EditorActivity> openEditorControllerOnTemplate(int position) {
        HomeActivity home = startHome();
        android.support.v7.widget.RecyclerView templates = home.findViewById(R.id.templateList);
        templates.getChildAt(position).findViewById(R.id.swatch).performClick();
        return followController(home, EditorActivity.class);
    }

    /** Taps the view with the id and lets the main looper run what it posted. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper and background tasks run until the condition holds (at most 10 s). */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.call()) throw new AssertionError("timed out");
    }

    /** Waits until the project the app stores in the background is written whole; returns it. */
    public static String storedProject() throws Exception {
        java.io.File file = new java.io.File(unnamed.CachePaths.getProjFilePath());
        await(() -> file.exists() && unnamed.FileUtils.readText(file).trim().endsWith("}"));
        return unnamed.FileUtils.readText(file).trim();
    }
}
