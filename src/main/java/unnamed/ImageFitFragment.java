/*
 * Lets the user fit the editor's background image onto a solid-color square and hands the composed
 * bitmap back to the hosting editor activity. onViewCreated loads the image into the
 * SquareFitEditorView, restores the chosen color or defaults it, and paints that color onto a
 * reused 1024×1024 backing bitmap. It then wires up the palette, the seek bars, the nudge buttons
 * and the close, reset and done buttons. Seek bars and editor stay in step both ways: user drags
 * send deltas into the editor, and the editor's transformation listener writes its progress back
 * into the bars. The chosen color and the change flag survive recreation through the
 * saved-instance bundle.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.editor.tools.SquareFitEditorView;
import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageFitFragment extends Fragment {


    /**
     * Crop shapes the editor can apply; toString returns the label, such as "1:1" or "original",
     * rather than the constant's name.
     */
    public enum AspectRatio {

        SQUARE("1:1"), RECT("4:3"), SCREEN_SIZE("screen_size"), ORIGIN_SIZE("original");

        private final String label;

        AspectRatio(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public enum BackgroundType {
        IMAGE, COLOR, BACKGROUND
    }

    /**
     * Backing bitmap that every color choice repaints in place; applyColor creates it on first use
     * together with canvas and reuses it afterwards.
     */
    private Bitmap backgroundBitmap;
    /**
     * Set when the user picks a different palette color, and carried across recreation through the
     * bundle.
     */
    private boolean hasChanges;
    private SquareFitEditorView editorView;
    private Canvas canvas;
    /**
     * onViewCreated overwrites this with the saved value or black before applyColor first reads
     * it, so the white initializer never reaches the screen.
     */
    private int color = Color.WHITE;

    /**
     * Crop type passed to the editor on every recolor; nothing in this class changes it from
     * SQUARE.
     */
    private AspectRatio ratio = AspectRatio.SQUARE;

    public ImageFitFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_fit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity's editor state supplies the source image; the host must be an
        // EditorActivity or this cast throws ClassCastException.
        Bitmap img = ((EditorActivity) getActivity()).getEditorState().getBackgroundBitmap();
        editorView = view.findViewById(R.id.editor);
        editorView.setImage(img);

        // A fresh start defaults to black; a recreated fragment reuses the color and the change
        // flag written by onSaveInstanceState.
        if(savedInstanceState != null){
            color = savedInstanceState.getInt("color");
            hasChanges = savedInstanceState.getBoolean("hasChanges");
        } else {
            color = Color.BLACK;
        }

        // This must come after editorView is assigned, because applyColor pushes the background
        // bitmap into the editor.
        applyColor(color);
        // Square sources get an initial scale of 0.8; other shapes keep the editor's default
        // scale.
        if (img.getWidth() == img.getHeight()) {
            editorView.setInitialScale(0.8f);
        }

        setupPalette(view);
        setupSeekBars(view);

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        view.findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.resetImage(true);
                editorView.invalidate();
            }
        });

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });
    }

    private void setupSeekBars(View view) {
        final SeekBar scaleSeekBar = view.findViewById(R.id.scale_seekBar);
        // The bar starts at the editor's current scale progress, so the listener's first delta is
        // measured from the same point the editor holds.
        scaleSeekBar.setProgress(editorView.getScaleProgress());
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress from the previous callback; a drag from 40 to 45 sends +5 to the editor.
            // Starts at the bar's value so the first drag is measured from there.
            int lastProgress = scaleSeekBar.getProgress();


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the editor; programmatic setProgress calls from the
                // buttons and the transformation listener still update lastProgress below. For
                // example, if the plus button moves the bar from 40 to 41, a later drag to 43
                // sends +2 rather than +3.
                if (fromUser) {
                    editorView.setScaleProgress(progress - lastProgress);
                }
                lastProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        view.findViewById(R.id.plus_scale_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is stepped by one unit first and its resulting progress is copied
                // back; that setProgress fires onProgressChanged with fromUser false, so no second
                // step is sent.
                editorView.setScaleProgress(1.0f);
                scaleSeekBar.setProgress(editorView.getScaleProgress());
            }
        });

        view.findViewById(R.id.minus_scale_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.setScaleProgress(-1.0f);
                scaleSeekBar.setProgress(editorView.getScaleProgress());
            }
        });


        final SeekBar rotateSeekBar = view.findViewById(R.id.rotate_seekBar);
        rotateSeekBar.setProgress(editorView.getRotateProgress());
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = editorView.getRotateProgress();


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // At either end of the bar the delta is measured against the editor's own
                    // rotation progress instead of lastProgress, so the editor lands exactly on
                    // max or 0. With max 100 and the editor at 97, reaching the end sends +3.
                    if (seekBar.getProgress() == seekBar.getMax()) {
                        editorView.setRotateProgress(seekBar.getMax() - editorView.getRotateProgress());
                    } else if (seekBar.getProgress() == 0) {
                        editorView.setRotateProgress(0 - editorView.getRotateProgress());
                    } else {
                        editorView.setRotateProgress((progress - lastProgress));
                    }
                }
                lastProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        view.findViewById(R.id.rotate_btn_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.setRotateProgress(1.0f);
                rotateSeekBar.setProgress(editorView.getRotateProgress());
            }
        });

        view.findViewById(R.id.rotate_btn_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.setRotateProgress(-1.0f);
                rotateSeekBar.setProgress(editorView.getRotateProgress());
            }
        });

        // Gesture-driven scale or rotation changes in the editor come back here; setting the bars
        // programmatically keeps their lastProgress current without feeding a delta back.
        editorView.setTransformationListener(new SquareFitEditorView.TransformationListener() {
            @Override
            public void onScaleChanged() {
                scaleSeekBar.setProgress(editorView.getScaleProgress());
            }

            @Override
            public void onRotationChanged() {
                rotateSeekBar.setProgress(editorView.getRotateProgress());
            }
        });

        // Each nudge button pans by 2 dp converted to pixels and truncated to a whole pixel.
        final int offset = (int) DensityUtils.dpToPx(2.0f);


        view.findViewById(R.id.move_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.panBy(offset, 0.0f);
            }
        });

        view.findViewById(R.id.move_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.panBy(0.0f, -offset);
            }
        });

        view.findViewById(R.id.move_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.panBy(-offset, 0.0f);
            }
        });

        view.findViewById(R.id.move_down_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.panBy(0.0f, offset);
            }
        });
    }


    /**
     * Fills the horizontal color list once Palette has analysed the background bitmap
     * asynchronously. The resulting order is black, white, the extracted swatches, then the
     * resource's dark colors. The layout manager is set immediately, so the list is configured
     * even when the bitmap is null, in which case no adapter is attached.
     */
    private void setupPalette(View view) {
        final EditorActivity activity = (EditorActivity) getActivity();

        final RecyclerView paletteList = view.findViewById(R.id.palette_list);

        Bitmap bitmap = ((EditorActivity) getActivity()).getEditorState().getBackgroundBitmap();

        if (bitmap != null) {
            Palette.from(bitmap)
                    .generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette pallete) {
                            int[] defaults = {Color.BLACK, Color.WHITE};
                            int[] paletteColors = extractColors(pallete);
                            int[] darkColors = AddTextApplication.getInstance().getResources().getIntArray(R.array.dark_colors);

                            // All three sources go into one array; with 2 defaults, 4 surviving
                            // swatches and 10 dark colors it holds 16 entries, with the swatches
                            // at positions 2 to 5.
                            int[] colors = new int[defaults.length + paletteColors.length + darkColors.length];
                            int n = 0;
                            for (int i = 0; i < defaults.length; i++) {
                                colors[n++] = defaults[i];
                            }
                            for (int i = 0; i < paletteColors.length; i++) {
                                colors[n++] = paletteColors[i];
                            }
                            for (int i = 0; i < darkColors.length; i++) {
                                colors[n++] = darkColors[i];
                            }


                            ColorAdapter adapter = new ColorAdapter(colors, R.layout.row_background_color);
                            adapter.setListener(new ListActionListener() {
                                @Override
                                public void onAction(int position, ListActionType type, Object... data) {
                                    // The adapter passes the tapped color as the first data
                                    // element; tapping the current color again returns early, so
                                    // hasChanges and the scroll position stay as they are.
                                    int clr = (int) data[0];
                                    if (color == clr) {
                                        return;
                                    }

                                    color = clr;
                                    applyColor(color);
                                    hasChanges = true;
                                    ScrollUtils.scrollToPositionSmoothly(paletteList, position);
                                }
                            });
                            paletteList.setAdapter(adapter);

                        }

                        // Asks for six swatch colors with -1 as the fallback for any missing
                        // swatch, then drops every -1 and 0 entry, so the result holds between
                        // zero and six colors. As a packed ARGB int, -1 is opaque white, so a real
                        // white swatch is dropped too; white is already among the defaults.
                        private int[] extractColors(Palette pallete) {
                            List<Integer> swatches = new ArrayList<>(6);
                            swatches.add(pallete.getMutedColor(-1));
                            swatches.add(pallete.getVibrantColor(-1));
                            swatches.add(pallete.getDarkMutedColor(-1));
                            swatches.add(pallete.getDarkVibrantColor(-1));
                            swatches.add(pallete.getLightMutedColor(-1));
                            swatches.add(pallete.getLightVibrantColor(-1));

                            // Removal goes through the iterator because calling list.remove inside
                            // a for-each loop would throw ConcurrentModificationException.
                            Iterator<Integer> iterator = swatches.iterator();
                            while (iterator.hasNext()) {
                                int c = iterator.next();
                                if (c == -1 || c == 0) {
                                    iterator.remove();
                                }
                            }

                            int[] colors = new int[swatches.size()];

                            for (int i = 0; i < swatches.size(); i++) {
                                colors[i] = swatches.get(i);
                            }
                            return colors;
                        }
                    });
        }
        paletteList.setLayoutManager(new SpeedScrollLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * recyclePreview runs before the result bitmap is requested and again after it has been handed
     * off. A null result leaves the fragment open and sends nothing to the activity.
     */
    private void saveResult() {
        onBeforeChange();
        resetEditor();
        Bitmap result = editorView.getResultBitmap();
        if (result != null) {
            onAfterChange();
            saveAndClose(result);
            resetEditor();
        } else {
            onAfterChange();
        }
    }

    /**
     * drawColor fills every pixel of the backing bitmap, so the previous color leaves nothing
     * behind, and the same Bitmap instance goes to the editor each time at a fixed 1024×1024 size,
     * whatever the image's size. Blur mode is switched off and the crop type is reapplied on every
     * call.
     */
    private void applyColor(int color) {
        onBeforeChange();

        // Both fields start null, so the first call allocates them; later calls only repaint.
        if (backgroundBitmap == null || canvas == null) {
            backgroundBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(backgroundBitmap);
        }
        canvas.drawColor(color);

        editorView.setBackgroundImage(backgroundBitmap);
        editorView.setBlurMode(false);
        editorView.invalidate();
        editorView.setCropType(ratio, false, false);
        onAfterChange();
    }


    private void onBeforeChange() {
    }


    private void onAfterChange() {
    }


    @Override
    public void onDetach() {
        super.onDetach();
        onAfterChange();
    }


    private void resetEditor() {
        if (editorView != null) {
            editorView.recyclePreview();
        }
    }


    /**
     * These keys must match the ones onViewCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("color", color);
        outState.putBoolean("hasChanges", hasChanges);
    }

    /**
     * Hands the result to the activity's tool hub menu, then removes this fragment and pops the
     * back stack; both fragment operations are asynchronous.
     */
    private void saveAndClose(Bitmap result) {
        EditorActivity activity = (EditorActivity) getActivity();
        activity.getToolHub().getMenu().applySquareFit(result);

        FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.popBackStack();
    }

    /**
     * Performs the same removal as saveAndClose but applies nothing to the activity.
     */
    private void close() {
        final EditorActivity activity = (EditorActivity) getActivity();
        FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.popBackStack();
    }
}
