package com.google.android.gms.fonts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Stand-in for the Play-services downloadable-fonts provider (authority
 * "com.google.android.gms.fonts", package "com.google.android.gms"), which is part of the device.
 * It answers a font query with a font file of this machine: the .ttf/.otf files of the folder in
 * the system property "fonts.provider.dir" (default /usr/share/fonts/truetype/dejavu). A family
 * matches a file whose name without extension equals it, ignoring case and spaces
 * ("DejaVu Sans" finds DejaVuSans.ttf).
 */
public class FontsProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "file_id", "font_ttc_index",
            "font_variation_settings", "font_weight", "font_italic", "result_code"};

    /** The provider's fonts, sorted by name; a font's index is its file id. */
    public static File[] listFonts() {
        File[] files = new File(System.getProperty("fonts.provider.dir", "/usr/share/fonts/truetype/dejavu"))
                .listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        String lower = name.toLowerCase();
                        return lower.endsWith(".ttf") || lower.endsWith(".otf");
                    }
                });
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    /** The family name a font file is listed under: its name without extension. */
    public static String familyOf(File file) {
        return file.getName().substring(0, file.getName().lastIndexOf('.'));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The selection argument is the request's query: a family name, or "name=..&weight=.." of
     * which only the name is used. An unknown family gives one row with result code 1 (not found).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String name = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : "";
        if (name.startsWith("name=")) {
            name = name.substring(5).split("&")[0];
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        File[] fonts = listFonts();
        for (int i = 0; i < fonts.length; i++) {
            if (normalize(familyOf(fonts[i])).equals(normalize(name))) {
                cursor.addRow(new Object[]{i, i, 0, null, 400, 0, 0});
                return cursor;
            }
        }
        cursor.addRow(new Object[]{-1, -1, 0, null, 400, 0, 1});
        return cursor;
    }

    private static String normalize(String name) {
        return name.replace(" ", "").toLowerCase();
    }

    /** Opens "content://authority/file/<file id>" read-only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File[] fonts = listFonts();
        int id;
        try {
            id = Integer.parseInt(uri.getLastPathSegment());
        } catch (RuntimeException e) {
            throw new FileNotFoundException(uri.toString());
        }
        if (id < 0 || id >= fonts.length) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(fonts[id], ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
