/*
 * Reads the sticker drawable ids from a resource array, shows them in a four-column grid through
 * ImageGridAdapter, and ends with the tapped id as the activity result. Callers start it with
 * startForResult and read the "drawableResId_key" extra in onActivityResult under the same request
 * code.
 */
package com.solsavex.addtext.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solsavex.addtext.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageGridAdapter;
import unnamed.ListActionListener;
import unnamed.ListActionType;

/**
 * A grid of the app's sticker drawables (R.array.stickers). A tap returns RESULT_OK with the
 * drawable's resource id in the "drawableResId_key" extra.
 */
public class StickerPickerActivity extends AppCompatActivity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, StickerPickerActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_picker);

        // An entry that is not a resource reference yields the default 0, and the TypedArray must
        // be recycled once the ids have been copied out.
        TypedArray stickers = getResources().obtainTypedArray(R.array.stickers);
        List<Integer> drawableIds = new ArrayList<>();
        for (int i = 0; i < stickers.length(); i++) {
            drawableIds.add(stickers.getResourceId(i, 0));
        }
        stickers.recycle();

        final ImageGridAdapter adapter = new ImageGridAdapter();
        // Set before the grid creates its rows: ImageGridAdapter reads the listener then.
        adapter.setListener(new ListActionListener() {
            @Override
            public void onAction(int index, ListActionType actionType, Object... additionalParams) {
                // An action without an adapter position is ignored, so getItem is never called
                // with -1 and no result is set.
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // The items are the Integer ids passed to setItems below, so the cast holds and
                // the extra is stored as an int.
                setResult(RESULT_OK, new Intent().putExtra("drawableResId_key", (Integer) adapter.getItem(index)));
                finish();
            }
        });
        adapter.setItems(drawableIds);

        RecyclerView grid = findViewById(R.id.sticker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(adapter);
    }
}
