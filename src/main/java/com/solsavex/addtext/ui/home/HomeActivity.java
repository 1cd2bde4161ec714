/*
 * Home screen that routes each user choice into the editor with a gallery or camera photo, a
 * background color, a text preset or the saved project, and lists recently shared pictures.
 * onCreate passes a callback to PermissionHelper that clears the tmp dir on a fresh start and
 * calls initScreen; onRequestPermissionsResult also calls initScreen once request 100 is granted.
 * initScreen wires the views, ads and billing, and creates the billingHelper, removeAdsView and
 * adView fields that the billing callbacks and onResume use later. The saved-project shortcut goes
 * through InterstitialPreloader under the key "home_editor", which onCreate resumes after a
 * restore and onDestroy cancels.
 */
package com.solsavex.addtext.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.EditorActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.AnalyticsEvents;
import unnamed.BillingHelper;
import unnamed.BitmapLoader;
import unnamed.CacheMemoryConfig;
import unnamed.CameraPathHelper;
import unnamed.CachePaths;
import unnamed.ColorAdapter;
import unnamed.ErrorDialogs;
import unnamed.ExceptionLogger;
import unnamed.GoogleFontsLoader;
import unnamed.ImageAdapter;
import unnamed.ImagePathLoader;
import unnamed.ImagePicker;
import unnamed.InterstitialPreloader;
import unnamed.InterstitialPreloader.PendingAction;
import unnamed.ListActionListener;
import unnamed.ListActionType;
import unnamed.PermissionHelper;
import unnamed.ProjectStateStore;
import unnamed.ShareHelper;
import unnamed.StringUtils;
import unnamed.TextOverlay;
import unnamed.TextPresets;

public class HomeActivity extends AppCompatActivity
{
    /**
     * Kept so onDestroy can cancel the loader's work.
     */
    private ImagePathLoader projectLoader;
    private BillingHelper billingHelper;
    private View removeAdsView;
    private AdView adView;
    /**
     * True only when initScreen found the user ad-free and hid the ads; onAdsRestored calls
     * showAds only in that case, so ads already shown at startup are not requested again.
     */
    private boolean adsLoaded;

    /**
     * Starts this activity, clearing the activities above it, and finishes the calling activity.
     * 
     * @param callingActivity the activity that is used to start the next activity
     */
    public static void start(Activity callingActivity)
    {
        Intent startIntent = new Intent(callingActivity, HomeActivity.class);
        // With CLEAR_TOP, an existing HomeActivity in the task has the activities above it removed
        // instead of getting a second copy on top, and finish() then drops the caller.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callingActivity.startActivity(startIntent);
        callingActivity.finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate and setContentView, so the layout inflated below can use
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_home);

        // Request code 100 must match the check in onRequestPermissionsResult. The tmp dir is
        // cleared only on a fresh start, so files copied there survive a restore.
        PermissionHelper.requestWriteStoragePermission(this, getString(R.string.permission_write_explanation),
                                                       100, new Runnable()
                                                       {
                                                           @Override public void run()
                                                           {
                                                               if (savedInstanceState == null)
                                                               {
                                                                   CachePaths.clearTmp();
                                                               }
                                                               initScreen();
                                                           }
                                                       });

        if (savedInstanceState != null)
        {
            // run a pending editor action left over from before the restore
            if (InterstitialPreloader.getInstance()
                                     .getPendingAction("home_editor") != null)
            {
                // A new task bound to this instance is run, so performAction starts the editor
                // from the live activity.
                new EditorPreviewTask().run();
            }
        }
    }

    @Override protected void onRestart()
    {
        super.onRestart();

        setupEditorButton();
        refreshRecentFiles();
    }

    @Override protected void onResume()
    {
        super.onResume();

        // Purchases are queried again on each resume, but only when the helper reports state 0;
        // until initScreen has run the helper is null and nothing happens.
        if (billingHelper != null
                && billingHelper.getState() == 0)
        {
            billingHelper.queryPurchases();
        }
    }

    /**
     * Needs the views from setContentView. billingHelper is created only at the end, so the
     * remove-ads click and onResume rely on this method having run.
     */
    void initScreen()
    {
        setupEditorButton();
        setupProjectList();
        setupTemplateList();
        refreshRecentFiles();

        // predefined design previews
        bindPreview(R.id.preview1, TextPresets.helloPreset());
        bindPreview(R.id.preview2, TextPresets.bestFriendsPreset());
        bindPreview(R.id.preview3, TextPresets.happyBirthdayPreset());
        bindPreview(R.id.preview4, TextPresets.loveYouPreset());
        bindPreview(R.id.preview5, TextPresets.enjoyPreset());
        bindPreview(R.id.preview6, TextPresets.thankYouPreset());
        bindPreview(R.id.preview7, TextPresets.welcomePreset());
        bindPreview(R.id.preview8, TextPresets.greetingsFromPreset());
        bindPreview(R.id.preview9, TextPresets.goodLuckPreset());

        // setup gallery button
        {
            findViewById(R.id.galleryButton).setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // Request code 1 is the gallery case in onActivityResult.
                    ImagePicker.pick(HomeActivity.this, 1);
                }
            });
        }

        // setup remove ad button and admob
        {
            removeAdsView = findViewById(R.id.removeAdButton);
            removeAdsView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    billingHelper.launchPurchase(HomeActivity.this, "ad_remover");
                }
            });

            adView = findViewById(R.id.adView);
            // Ad-free users get both the remove-ads button and the ad view hidden; everyone else
            // sees both, and an ad is requested.
            if (!BillingHelper.isAdFree())
            {
                showAds();
                adsLoaded = false;
            }
            else
            {
                hideAds();
                adsLoaded = true;
            }
        }

        // Runs after removeAdsView and adView are assigned, because its callbacks call showAds and
        // hideAds, which use them.
        initBilling();

        GoogleFontsLoader.fetchAllFonts();
        AnalyticsEvents.logScreenView("Home");
    }

    private void initBilling()
    {
        billingHelper = new BillingHelper(this, new BillingHelper.Listener()
        {
            @Override public void onAdsRestored()
            {
                if (adsLoaded)
                {
                    showAds();
                }
            }

            // Called when the ad remover becomes active, so both ad views are hidden without
            // restarting.
            @Override public void onAdsRemoved()
            {
                hideAds();
            }
        });
    }

    private void hideAds()
    {
        removeAdsView.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);
    }

    private void showAds()
    {
        removeAdsView.setVisibility(View.VISIBLE);

        adView.setVisibility(View.VISIBLE);
        // Each call builds a new AdRequest and loads it into the same AdView.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setupEditorButton()
    {
        final View editorButton = findViewById(R.id.editButton);
        // Checked again on each onRestart, so a project saved in the editor makes the button
        // appear when the user comes back.
        if (ProjectStateStore.stateFileExists())
        {
            editorButton.setVisibility(View.VISIBLE);
            editorButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    AnalyticsEvents.logLastProjectOpen();
                    // The editor is not started directly: the task is scheduled under
                    // "home_editor", the same key that getKey, the restore check in onCreate and
                    // onDestroy's cancel use.
                    InterstitialPreloader.getInstance().schedule("home_editor",
                            AddTextApplication.getInstance(), new EditorPreviewTask());
                }
            });
        }
        else
        {
            editorButton.setVisibility(View.GONE);
        }
    }

    private void setupProjectList()
    {
        final RecyclerView projectList = findViewById(R.id.recentProjectList);
        projectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        ImageAdapter projects = new ImageAdapter();
        projects.setListener(new ListActionListener()
        {
            @Override public void onAction(int position, ListActionType action, Object... args)
            {
                // args[0] is the picked image path, passed to the editor as the background.
                EditorActivity.startWithBackgroundPath(HomeActivity.this, (String) args[0]);
                AnalyticsEvents.logRecentPhotoBackgroundHome();
            }
        });

        projectLoader = new ImagePathLoader(this, projects);
        // Loader id 0; ImagePathLoader fills the projects adapter, which is attached to the list
        // right after.
        getLoaderManager().initLoader(0, null, projectLoader);
        projectList.setAdapter(projects);
    }

    private void setupTemplateList()
    {
        RecyclerView templateList = findViewById(R.id.templateList);
        templateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        ColorAdapter templates = new ColorAdapter(R.array.material_bg_colors, R.layout.item_color);
        templates.setListener(new ListActionListener()
        {
            @Override public void onAction(int position, ListActionType action, Object... args)
            {
                // The color adapter passes the chosen color as an Integer in args[0], built from
                // R.array.material_bg_colors.
                int backgroundColor = (Integer) args[0];

                EditorActivity.startWithBackgroundColor(HomeActivity.this, backgroundColor);
                AnalyticsEvents.logBackgroundColorHome(backgroundColor);
            }
        });
        templateList.setAdapter(templates);
    }

    private void refreshRecentFiles()
    {
        final View recentFiles = findViewById(R.id.recentPicturesWrapper);

        File picturesDir = new File(CachePaths.getSharedPicturesPath());
        // The whole recent-pictures section is hidden when the shared pictures dir is missing, is
        // not a directory, or its listing is empty.
        if (!(picturesDir.exists() && picturesDir.isDirectory()))
        {
            recentFiles.setVisibility(View.GONE);
            return;
        }

        File[] imageFiles = picturesDir.listFiles();
        if (StringUtils.isEmpty(imageFiles))
        {
            recentFiles.setVisibility(View.GONE);
            return;
        }

        recentFiles.setVisibility(View.VISIBLE);

        RecyclerView recentFileList = findViewById(R.id.recentPicturesList);
        recentFileList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        ImageAdapter recentPictures = new ImageAdapter();

        // sorts most recently modified files first.
        Arrays.sort(imageFiles, new Comparator<File>()
        {
            @Override public int compare(File lhs, File rhs)
            {
                // Descending order by modification time: for files modified at 100 and 200,
                // compare returns 1, so the file at 200 comes first; equal times return 0.
                return compareByModified(lhs, rhs);
            }

            public int compareByModified(File lhs, File rhs)
            {
                return lhs.lastModified() < rhs.lastModified() ?
                       1 : (lhs.lastModified() == rhs.lastModified() ? 0 : -1);
            }
        });

        for (File file : imageFiles)
        {
            // Items are added without notifying, and the adapter is notified once after the loop.
            recentPictures.addItemWithoutNotify(file.getAbsolutePath());
        }
        recentPictures.notifyDataSetChanged();

        recentPictures.setListener(new ListActionListener()
        {
            @Override public void onAction(int position, ListActionType action, Object... args)
            {
                AnalyticsEvents.logSavedPhotoBackgroundHome();
                // Shares the tapped file's path, using the authority from CacheMemoryConfig and
                // the share_recent_photo title.
                ShareHelper.share((String) args[0],
                                  HomeActivity.this, CacheMemoryConfig.getAuthority()
                        , getString(R.string.share_recent_photo));
            }
        });
        recentFileList.setAdapter(recentPictures);
    }

    private void bindPreview(int viewId, TextOverlay textOverlay)
    {
        // Final copy so the anonymous click listener can capture the preset.
        final TextOverlay preset = textOverlay;
        DesignPreviewView previewView = findViewById(viewId);
        previewView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                EditorActivity.startWithTextOverlay(HomeActivity.this, preset);
                // The analytics label is the preset's text with a "Design - " prefix.
                AnalyticsEvents.logPredefinedDesignHome("Design - " + preset.getText());
            }
        });
        // DesignPreviewView draws the preset once it has a size; if set before layout, the preset
        // is projected on the first size change.
        previewView.setTextOverlay(textOverlay);
    }

    @Override protected void onDestroy()
    {
        if (billingHelper != null)
        {
            // Billing is released before super.onDestroy; the loader and any pending editor task
            // are cancelled after it, so nothing starts the editor from a destroyed activity.
            billingHelper.release();
        }
        super.onDestroy();

        if (projectLoader != null)
        {
            projectLoader.cancelLoad();
        }

        InterstitialPreloader.getInstance().cancel("home_editor");
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            case 1: // result from gallery
            {
                // The picked image is copied into the tmp dir, which onCreate clears on a fresh
                // start; a null path means the copy failed.
                String selectedImagePath = BitmapLoader.copyResultToDir(this, data, CachePaths.getTmpDir());
                if (selectedImagePath == null)
                {
                    // The user sees the corrupted-file dialog, and the failure is logged with the
                    // returned Intent.
                    ErrorDialogs.showCorruptedFileDialog(this, requestCode);

                    ExceptionLogger.logException("HomeActivity.onActivityResult() - selectedImagePath is null - " +
                            "selectedImagePath=" + selectedImagePath + " data=" + data);
                    return;
                }
                EditorActivity.startWithBackgroundPath(this, selectedImagePath);
                AnalyticsEvents.logGalleryBackgroundHome();
            }
            break;
            case ImagePicker.CAMERA_REQUEST_CODE: // result from camera
            {
                String selectedImagePath = CameraPathHelper.readCameraImage(this, data);
                // A null path means the photo could not be read; readCameraImage has told the user.
                if (selectedImagePath == null)
                {
                    return;
                }
                EditorActivity.startWithBackgroundPath(this, selectedImagePath);
                AnalyticsEvents.logCameraBackgroundHome();
            }
            break;
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions
            , int[] grantResults)
    {
        // Only request 100 from onCreate is handled; other codes are ignored.
        if (requestCode == 100)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                initScreen();
            }
            else
            {
                // A denial shows the explanation, and OK asks again with code 100, so the screen
                // stays empty until the permission is granted.
                new AlertDialog.Builder(this).setTitle("Info")
                        .setMessage(getString(R.string.permission_write_explanation))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override public void onClick(DialogInterface dialog, int which)
                            {
                                ActivityCompat.requestPermissions(HomeActivity.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        100);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Opens the saved project once InterstitialPreloader runs it; the preloader checks
     * isActivityAlive and matches it by getKey.
     */
    class EditorPreviewTask extends PendingAction
    {
        /**
         * Private, so only this activity creates the task, both when the editor button is clicked
         * and when restoring.
         */
        private EditorPreviewTask()
        {
        }

        @Override protected boolean isActivityAlive()
        {
            // Reports the host as alive only while it is not finishing.
            return getHostActivity() != null && !getHostActivity().isFinishing();
        }

        @Override protected void performAction()
        {
            EditorActivity.startFromProject(HomeActivity.this);
        }

        @Override protected Activity getHostActivity()
        {
            return HomeActivity.this;
        }

        @Override protected String getKey()
        {
            return "home_editor";
        }
    }
}
