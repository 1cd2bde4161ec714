/*
 * Sends the app's usage and ad events to Firebase Analytics through static methods, and keeps no
 * state between calls. Each logging call gets the FirebaseAnalytics instance from the
 * AddTextApplication singleton, so that application instance must exist before any call. Events
 * take one of two shapes. Some are a name with the caller's values appended after underscores,
 * sent with no parameters. Others are a fixed name with a Bundle of parameters. The nested
 * OverlayKind enum supplies the text labels that the overlay events put into their bundles.
 */
package unnamed;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solsavex.addtext.AddTextApplication;

import java.util.List;

public class AnalyticsEvents {

    /**
     * The ad unit and request id become part of the event name, so unit "home" with id "3" logs a
     * parameterless event named a_iAdRequest_home_3, and each distinct pair yields its own event
     * name.
     */
    public static void logAdRequest(String adUnit, String requestId) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_iAdRequest_" + adUnit + "_" + requestId, null);
    }
    /**
     * Uses the same naming scheme as logAdRequest, so passing the request's adUnit and requestId
     * gives the close event the same suffix.
     */
    public static void logAdClose(String adUnit, String requestId) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_iAdClose_" + adUnit + "_" + requestId, null);
    }
    public static void logAdClick(String adUnit, String requestId) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_iAdClick_" + adUnit + "_" + requestId, null);
    }

    public static void logAdView(String adUnit, String requestId) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_iAdView_" + adUnit + "_" + requestId, null);
    }

    /**
     * The error code is a third suffix, so unit "home", id "3" and code 2 log a_iAdFail_home_3_2;
     * a negative code keeps its minus sign in the name.
     */
    public static void logAdFail(String adUnit, String requestId, int errorCode) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_iAdFail_" + adUnit + "_" + requestId + "_" + errorCode, null);
    }

    /**
     * This is the only ad event with a parameter: time goes into the bundle as a long under
     * "time", while unit and id still go into the name. The unit of time is whatever the caller
     * passes.
     */
    public static void logAdSuccess(String adUnit, String requestId, long time) {
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_iAdSuccess_" + adUnit + "_" + requestId, bundle);
    }

    /**
     * The home and editor variants differ only in event name, and the background source is told
     * apart by the "action" value. So every background pick lands under a_select_background_home
     * or a_select_background_editor.
     */
    public static void logGalleryBackgroundHome() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Gallery");
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_select_background_home", bundle);
    }

    public static void logGalleryBackgroundEditor() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Gallery");
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_select_background_editor", bundle);
    }

    public static void logCameraBackgroundHome() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Camera");
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_select_background_home", bundle);
    }

    public static void logCameraBackgroundEditor() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Camera");
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_select_background_editor", bundle);
    }

    public static void logRecentPhotoBackgroundHome() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Recent Photo");
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_select_background_home", bundle);
    }

    public static void logRecentPhotoBackgroundEditor() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Recent Photo");
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_select_background_editor", bundle);
    }

    /**
     * The color int is sent as its signed decimal string, so opaque white, 0xFFFFFFFF, arrives as
     * "-1", and every opaque color arrives as a negative number.
     */
    public static void logBackgroundColorHome(int color) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Background Color");
        bundle.putString("color", String.valueOf(color));
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_select_background_home", bundle);
    }

    public static void logBackgroundColorEditor(int color) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Background Color");
        bundle.putString("color", String.valueOf(color));
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_select_background_editor", bundle);
    }

    /**
     * Only a home variant exists for the saved photo source.
     */
    public static void logSavedPhotoBackgroundHome() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Saved Photo");
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_select_background_home", bundle);
    }

    public static void logPredefinedDesignHome(String designName) {
        Bundle bundle = new Bundle();
        bundle.putString("name", designName);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_select_predefined_design_home", bundle);
    }

    /**
     * The name "select_content" with "content_type" and "item_id" matches the library's predefined
     * select-content event. This method and the next two differ only in the content_type value.
     */
    public static void logSelectTextContent(String contentId) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Text");
        bundle.putString("item_id", contentId);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("select_content", bundle);
    }

    public static void logSelectBitmapContent(String contentId) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Bitmap");
        bundle.putString("item_id", contentId);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("select_content", bundle);
    }

    public static void logSelectBackgroundContent(String contentId) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Background");
        bundle.putString("item_id", contentId);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("select_content", bundle);
    }

    /**
     * The name parameter joins the kind's label and the overlay name, so a sticker named "heart"
     * is sent as "Sticker - heart"; a null overlayType throws on toString().
     */
    public static void logOverlayTouchAdd(OverlayKind overlayType, String overlayName) {
        Bundle bundle = new Bundle();
        bundle.putString("name", overlayType.toString() + " - " + overlayName);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_touch_add_overlay", bundle);
    }

    /**
     * Sends only the kind's label, such as "Text", with no overlay name, under a different event
     * than logOverlayTouchAdd.
     */
    public static void logOverlayAction(OverlayKind overlayType) {
        Bundle bundle = new Bundle();
        bundle.putString("name", overlayType.toString());
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_added_overlay", bundle);
    }

    /**
     * The tap label becomes part of the event name rather than a parameter.
     */
    public static void logPreviewTap(String tapLabel) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_preview_tap_" + tapLabel, null);
    }

    /**
     * Sends one a_saved_overlays event per text or bitmap overlay, then one count event. A list
     * holding a text, a sticker bitmap and a photo bitmap gives three events named Text, Sticker
     * and Photo, then count 3. A null list sends nothing; an empty list sends only count 0.
     */
    public static void logSavedOverlays(List<OverlayItem> overlays) {
        if (overlays == null) {
            return;
        }

        // Elements that are neither TextOverlay nor BitmapOverlay, nulls included, send no
        // per-item event but are still counted by size() below.
        for (OverlayItem overlay : overlays) {
            if (overlay instanceof TextOverlay) {
                Bundle bundle = new Bundle();
                bundle.putString("name", OverlayKind.OVERLAY_TYPE_TEXT.toString());
                FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_saved_overlays", bundle);

            } else if (overlay instanceof BitmapOverlay) {
                Bundle bundle = new Bundle();
                // isSticker() decides the label: true gives "Sticker", false gives "Photo".
                bundle.putString("name", (((BitmapOverlay) overlay).isSticker()
                        ? OverlayKind.OVERLAY_TYPE_STICKER
                        : OverlayKind.OVERLAY_TYPE_PHOTO).toString());
                FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_saved_overlays", bundle);
            }
        }

        Bundle countBundle = new Bundle();
        countBundle.putInt("count", overlays.size());
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_saved_overlays_count", countBundle);
    }

    public static void logSavedImageInfo(boolean withBackground, String fontSource, String outputFormat, int compression) {
        Bundle bundle = new Bundle();
        bundle.putString("format", outputFormat);
        bundle.putInt("quality", compression);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_saved_image_info", bundle);
    }

    /**
     * The flag picks one of two fixed event names instead of being sent as a parameter.
     */
    public static void logImageTransparency(boolean show) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent(
                show ? "a_opened_img_transparency_YES" : "a_opened_img_transparency_NO", null);
    }

    /**
     * Each call sends two events: a shape event, then the exact dimensions.
     */
    public static void logImageDimensions(int w, int h) {
        // Equality is checked first, so 1080 x 1080 counts as square; otherwise 1920 x 1080 is
        // landscape and 1080 x 1920 is portrait.
        if (w == h) {
            FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_opened_img_dimen_square", null);
        } else if (w > h) {
            FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_opened_img_dimen_landscape", null);
        } else {
            FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_opened_img_dimen_portrait", null);
        }

        Bundle bundle = new Bundle();
        // The value reads like "1920 x 1080", width first.
        bundle.putString("dimensions", String.valueOf(w) + " x " + h);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_opened_img_dimen", bundle);
    }

    /**
     * A null overlay logs nothing. The length comes from getText(), not from the laid-out text.
     */
    public static void logTextInfo(TextOverlay textOverlay) {
        if (textOverlay == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("length", textOverlay.getText().length());
        bundle.putInt("line_count", textOverlay.getLineCount());
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_added_text_info", bundle);

        // The second, parameterless event follows the info event only when needsBitmapCache()
        // returns true.
        if (textOverlay.needsBitmapCache()) {
            FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_added_text_info_emoji", null);
        }
    }

    public static void logTextPaste(boolean fromSystem) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent(
                fromSystem ? "a_add_text_paste_system" : "a_add_text_paste_app", null);
    }

    public static void logTextFinishCase(String edited) {
        Bundle bundle = new Bundle();
        bundle.putString("name", edited);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_add_text_finish_case", bundle);
    }

    /**
     * The saved count goes out under "count"; logUserFontAdd uses the same key under a different
     * event name.
     */
    public static void logUserFontCount(int saved) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", saved);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_user_fonts", bundle);
    }

    /**
     * Seconds go under "time" and the result count under "count", so the bundle keys differ from
     * the argument names.
     */
    public static void logUserFontSearch(int seconds, int resultCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("time", seconds);
        bundle.putInt("count", resultCount);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_user_fonts_search", bundle);
    }

    public static void logUserFontAdd(int fontCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", fontCount);
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_user_fonts_add", bundle);
    }

    public static void logUserFontDelete() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_user_fonts_delete", null);
    }

    /**
     * Only the three listed handles send an event; any other Handle value falls through and logs
     * nothing. A null selected throws NullPointerException at the switch.
     */
    public static void logHandleAction(TransformHandler.Handle selected) {
        switch (selected) {
            case DELETE_ACTION:
                FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_overlay_action_delete", null);
                break;
            case EDIT_ACTION:
                FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_overlay_action_edit", null);
                break;
            case COPY_ACTION:
                FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_overlay_action_copy", null);
                break;
        }
    }

    public static void logBackgroundPin() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_background_pin", null);
    }

    public static void logBackgroundFitButton() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_background_fit_button", null);
    }

    public static void logHistoryUndo() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_history_undo", null);
    }

    public static void logHistoryRedo() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_history_redo", null);
    }

    public static void logHistoryPrivacy() {

        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_history_privacy", null);
    }

    public static void logProjectRestored() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_project_restored", null);
    }

    public static void logLastProjectOpen() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_last_project_open", null);
    }

    public static void logEditorRestoringProject() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_editorStateRestoringProject", null);
    }

    public static void logEditorRestoringBundle() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_editorStateRestoringBundle", null);
    }

    /**
     * The source string is appended to the event name, so each distinct source shows up as its own
     * event.
     */
    public static void logEditorBgRestoredSource(String source) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_editorBgRestoredSource_" + source, null);
    }

    public static void logEditorSystemBackToHome() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_editorSystemBackToHome", null);
    }

    public static void logEditorUpBtnToHome() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_editorUpBtnToHome", null);
    }

    public static void logFewVerifiedFontsError() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_errFewVerifiedExtraFonts", null);
    }

    public static void logRewardedVideoShow() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_rewardedVideoShow", null);
    }

    public static void logRewardedVideoSuccess() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_rewardedVideoSuccess", null);
    }

    public static void logRewardedVideoSuggested() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_rewardedVideoSuggested", null);
    }

    /**
     * Each text tool action (format, color, stroke, highlight) has a WithRng and a WithoutRng
     * method that send fixed, parameterless names; the caller chooses which of the pair applies.
     */
    public static void logTextFormatActionWithRng() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_textToolFormatActionWithRng", null);
    }

    public static void logTextFormatActionWithoutRng() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_textToolFormatActionWithoutRng", null);
    }

    public static void logTextColorActionWithRng() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_textToolColorActionWithRng", null);
    }

    public static void logTextColorActionWithoutRng() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_textToolColorActionWithoutRng", null);
    }

    public static void logTextStrokeActionWithRng() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_textToolStrokeActionWithRng", null);
    }

    public static void logTextStrokeActionWithoutRng() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_textToolStrokeActionWithoutRng", null);
    }

    public static void logTextHighlightActionWithRng() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_textToolHLightActionWithRng", null);
    }

    public static void logTextHighlightActionWithoutRng() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_textToolHLightActionWithoutRng", null);
    }

    public static void logGoogleFontsRequestOk() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_googleFontsRequestOk", null);
    }

    public static void logGoogleFontsRequestFailed() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_googleFontsRequestFailed", null);
    }

    public static void logGoogleFontSyncFallback() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_googleFontSyncDownloadFallback", null);
    }

    public static void logGoogleFontDownloadError() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_googleFontErrorDownloading", null);
    }

    /**
     * Both counts go into the name, so 2 fails and 3 retries end the event name with _2_3, and
     * each combination is a separate event.
     */
    public static void logGoogleFontCheckFail(int fails, int retries) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent(
                "a_googleFontCheckFail_" + fails + "_" + retries, null);
    }

    public static void logGoogleFontCheckFailNoNet() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_googleFontCheckFailNoNet", null);
    }

    public static void logGoogleFontCheckOk() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_googleFontCheckOk", null);
    }

    /**
     * Each rating dialog method sends its own fixed name with no parameters, one per outcome.
     */
    public static void logRateDialogShow() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_5StarRateDialogShow", null);
    }

    public static void logRateDialogYes() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_5StarRateDialogYes", null);
    }

    public static void logRateDialogNo() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_5StarRateDialogNo", null);

    }

    public static void logRateDialogCancel() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_5StarRateDialogCancel", null);

    }

    public static void logRateDialogNoSelectAll() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_5StarRateDialogNoSelectAll", null);
    }

    /**
     * One fixed event per font category choice, with no parameters.
     */
    public static void logFontCategoryCustom() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_fontCategorySelectCustom", null);
    }

    public static void logFontCategoryExtra() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_fontCategorySelectExtra", null);
    }

    public static void logFontCategoryStandard() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_fontCategorySelectStandard", null);
    }

    public static void logFontCategoryAll() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_fontCategorySelectAll", null);
    }

    /**
     * The id is appended after the e1_ prefix, with no parameters.
     */
    public static void logE1Event(String id) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("e1_" + id, null);
    }

    /**
     * The screen name travels in the event name, as a_screen_ followed by screenName, not as a
     * parameter.
     */
    public static void logScreenView(String screenName) {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_screen_" + screenName, null);
    }

    public static void logPreviewBackToEditor() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_previewSystemBackToEditor", null);
    }

    public static void logPreviewUpToEditor() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_previewUpBtnToEditor", null);
    }

    public static void logPreviewDone() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_previewDone", null);
    }

    public static void logTopBarHelp() {
        FirebaseAnalytics.getInstance(AddTextApplication.getInstance()).logEvent("a_top_bar_help", null);
    }

    /**
     * toString() returns the label, and every overlay event in this class sends that label. So
     * changing a label string changes the value sent, while renaming a constant does not.
     */
    public enum OverlayKind {
        OVERLAY_TYPE_TEXT("Text"),
        OVERLAY_TYPE_STICKER("Sticker"),
        OVERLAY_TYPE_PHOTO("Photo"),
        OVERLAY_TYPE_BACKGROUND("Background"),;

        private String label;

        OverlayKind(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
