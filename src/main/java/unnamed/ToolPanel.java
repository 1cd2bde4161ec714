/*
 * Drives the background tool strip in the editor. It is a horizontal list of EditTool buttons:
 * tools with a layout get a lazily inflated panel cached in toolViews, and FLIP_ROTATE, CROP,
 * RESIZE and SQUARE_FIT open a fragment or dialog instead. The public replace and apply methods,
 * the resize listener and both panel listeners each swap the editor state's background. Each then
 * reports the old and new background file paths to the project manager. The photos panel lists
 * images through a loader, and the color panel sets the background from a palette.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import java.util.HashMap;
import java.util.Map;

public class ToolPanel {

    EditorActivity activity;
    View panel;
    ViewGroup panelContainer;
    RecyclerView toolList;

    private ToolAdapter toolAdapter;
    private ImagePathLoader loaderCallbacks;

    /**
     * Inflated panels keyed by tool. ensureToolView fills it, so each panel is inflated and wired
     * at most once.
     */
    protected Map<EditTool, View> toolViews = new HashMap<>();

    public ToolPanel(EditorActivity activity) {
        this.activity = activity;

        initViews();
    }

    private void initViews() {
        panel = activity.findViewById(R.id.toolPanel);
        panelContainer = panel.findViewById(R.id.toolPanelContainer);

        toolList = panel.findViewById(R.id.toolList);
        toolList.setLayoutManager(new SpeedScrollLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        toolAdapter = new ToolAdapter();
        toolAdapter.addItems(EditTool.values());
        toolAdapter.setListener(new ListActionListener() {
            @Override
            public void onAction(int position, ListActionType action, Object... params) {
                onToolClicked(position);
            }
        });

        toolList.setAdapter(toolAdapter);
    }

    public void show() {
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the ordinal as the list position, which works because the adapter was filled with
     * EditTool.values() in order.
     */
    public void selectTool(EditTool tool) {
        onToolClicked(tool.ordinal());
    }

    /**
     * Also hides the selected tool's panel and clears the selection. A selected tool with a layout
     * always has a cached view, since onToolClicked creates it before selecting. Tools without a
     * layout keep their selection.
     */
    public void hide() {
        panel.setVisibility(View.GONE);

        EditTool selectedTool = toolAdapter.getSelectedItem();
        if (selectedTool != null && selectedTool.hasLayout()) {
            View toolView = toolViews.get(selectedTool);
            toolView.setVisibility(View.GONE);
            toolAdapter.clearSelection();
        }
    }

    /**
     * Unlike the overlay panel, a repeated tap keeps the panel open instead of toggling it, and
     * analytics is logged on every tap.
     */
    void onToolClicked(int position) {
        final EditTool tool = toolAdapter.getItem(position);

        if (tool.hasLayout()) {
            ensureToolView(tool);
            selectPosition(position);
            showToolView(tool);
        } else {
            selectPosition(position);
            openToolScreen(tool);
        }

        AnalyticsEvents.logSelectBackgroundContent(tool.name());
    }

    private void selectPosition(int position) {
        toolAdapter.selectOnly(position);
        ScrollUtils.scrollToPositionSmoothly(toolList, position);
    }

    private void showToolView(EditTool tool) {
        View toolView = toolViews.get(tool);
        if (toolView == null) {
            return;
        }

        hideAllToolViews();
        toolView.setVisibility(View.VISIBLE);
    }

    private void hideAllToolViews() {
        for (View v : toolViews.values()) {
            v.setVisibility(View.GONE);
        }
    }

    private void ensureToolView(EditTool tool) {
        if (!toolViews.containsKey(tool)) {
            // Only the first call for a tool inflates and wires its panel; later calls reuse the
            // cached view.
            final View view = tool.inflateLayout(panelContainer);
            toolViews.put(tool, view);
            onToolViewCreated(tool, view);
        }
    }

    /**
     * Only PHOTOS and COLOR need wiring; any other tool's view is used as inflated.
     */
    protected void onToolViewCreated(EditTool tool, View view) {
        switch (tool) {
            case PHOTOS:
                setupPhotosView(view);
                break;
            case COLOR:
                setupColorView(view);
                break;
            default:
        }
    }

    private void openToolScreen(EditTool tool) {
        switch (tool) {
            case FLIP_ROTATE:
                openFlipRotateFragment();
                break;
            case CROP:
                openCropFragment();
                break;
            case RESIZE:
                openResizeDialog();
                break;
            case SQUARE_FIT:
                openSquareFitFragment();
                break;
        }
    }

    /**
     * Passes false where OverlayToolPanel passes true, and uses a background-specific tag. The
     * fragment is stacked over the editor with a back-stack entry so Back removes it.
     */
    private void openCropFragment() {
        CropFragment frag = CropFragment.newInstance(false);
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.containerEditorActivity, frag, "tag_cropFragBackground");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The old path must be read before setBackgroundBitmap, because the background source changes
     * with it. The same read, set and report sequence is repeated in the resize, square-fit,
     * flip-rotate and color handlers.
     */
    public void replaceBitmap(Bitmap bm) {
        String oldBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
        activity.getEditorState().setBackgroundBitmap(bm);
        String newBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
        activity.getProjectManager().onBackgroundBitmapChanged(oldBitmap, newBitmap);
    }

    private void openResizeDialog() {
        ResizeDialog dialog = new ResizeDialog();
        dialog.setListener(new ResizeDialog.OnResizeListener() {
            @Override
            public void onResize(Bitmap bm) {
                String oldBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
                activity.getEditorState().setBackgroundBitmap(bm);
                String newBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
                activity.getProjectManager().onBackgroundBitmapChanged(oldBitmap, newBitmap);
            }
        });
        dialog.show(activity.getFragmentManager(), "tag_resizeFrag");
    }

    private void openSquareFitFragment() {
        ImageFitFragment frag = new ImageFitFragment();
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.containerEditorActivity, frag, "tag_squareFitFragBackground");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void applySquareFit(Bitmap bitmap) {
        String oldBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
        activity.getEditorState().setBackgroundBitmap(bitmap);
        String newBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
        activity.getProjectManager().onBackgroundBitmapChanged(oldBitmap, newBitmap);

        // The badge key is the plain enum name, without the prefix EditorTool.getKey adds for
        // overlay tools.
        EditorTooltipHelper.clearNewBadge(activity, EditTool.SQUARE_FIT.name());
    }

    private void openFlipRotateFragment() {
        FlipRotateFragment frag = new FlipRotateFragment();
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.containerEditorActivity, frag, "tag_flipRotateFragBackground");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void applyFlipRotate(Bitmap bitmap) {
        String oldBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
        activity.getEditorState().setBackgroundBitmap(bitmap);
        String newBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
        activity.getProjectManager().onBackgroundBitmapChanged(oldBitmap, newBitmap);

        EditorTooltipHelper.clearNewBadge(activity, EditTool.FLIP_ROTATE.name());
    }

    private void setupColorView(View view) {
        // The color layout's root is itself the RecyclerView, hence the cast.
        final RecyclerView recyclerView = (RecyclerView) view;

        ColorAdapter adapter = new ColorAdapter(R.array.color_palette, R.layout.row_background_color);
        adapter.setListener(new ListActionListener() {
            @Override
            public void onAction(int position, ListActionType action, Object... params) {
                // The palette listener passes the chosen color as params[0].
                int color = (int) params[0];

                AnalyticsEvents.logBackgroundColorEditor(color);

                String oldBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
                activity.getEditorState().setBackgroundColor(color);
                String newBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
                activity.getProjectManager().onBackgroundBitmapChanged(oldBitmap, newBitmap);

                ScrollUtils.scrollToPositionSmoothly(recyclerView, position);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new SpeedScrollLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    private void setupPhotosView(View view) {
        View cameraButton = view.findViewById(R.id.backgroundPhotoCamera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pick(activity, 1);
            }
        });

        final RecyclerView recyclerView = view.findViewById(R.id.photoList);
        recyclerView.setLayoutManager(new SpeedScrollLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        final ImageAdapter adapter = new ImageAdapter();
        adapter.setListener(new ListActionListener() {
            @Override
            public void onAction(int position, ListActionType action, Object... params) {
                AnalyticsEvents.logRecentPhotoBackgroundEditor();

                final String oldBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
                // The old path is captured before loading starts, and the new one is read only in
                // the completion callback, once the new background is in place.
                activity.getEditorState().loadBackgroundFromPath((String) params[0], false, new Completion() {
                    @Override
                    public void onComplete() {
                        String newBitmap = activity.getEditorState().getBackgroundSource().getFilePath();
                        activity.getProjectManager().onBackgroundBitmapChanged(oldBitmap, newBitmap);
                    }
                });

                // Scrolling runs right away and does not wait for the load to finish.
                ScrollUtils.scrollToPositionSmoothly(recyclerView, position);
            }
        });

        // The loader fills the adapter with image paths under loader id 1. The callbacks are kept
        // so getLoaderCallbacks can expose them.
        loaderCallbacks = new ImagePathLoader(activity, adapter);
        activity.getLoaderManager().initLoader(1, null, loaderCallbacks);

        recyclerView.setAdapter(adapter);
    }

    public ImagePathLoader getLoaderCallbacks() {
        return loaderCallbacks;
    }
}
