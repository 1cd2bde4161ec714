/*
 * Fetches downloadable fonts from the Google Play services font provider, checking the provider
 * against the certificate array resource. requestFontAsync hands the result to a
 * FontRequestCallback on the given handler. fetchTypefaceSync blocks and returns a Typeface, or
 * null on any failure. Both build the provider query from the font path with FontQuery.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.R;

import java.io.IOException;
import java.io.InputStream;

public class FontDownloader {

	/**
	 * Builds the query string for a downloadable font request.
	 */
	static class FontQuery {

		private String name;
		private Integer weight = null;
		private Float width = null;
		private Float italic = null;
		private Boolean bestEffort = null;

		FontQuery(String name) {
			this.name = name;
		}

		/**
		 * With only a name the query is the bare name, e.g. "Lobster"; setting weight 700 would
		 * give "name=Lobster&weight=700".
		 */
		String build() {
			if (weight == null && width == null && italic == null && bestEffort == null) {
				return name;
			}

			StringBuilder builder = new StringBuilder();
			builder.append("name=").append(name);
			if (weight != null) {
				builder.append("&weight=").append(weight);
			}
			if (width != null) {
				builder.append("&width=").append(width);
			}
			if (italic != null) {
				builder.append("&italic=").append(italic);
			}
			if (bestEffort != null) {
				builder.append("&besteffort=").append(bestEffort);
			}
			return builder.toString();
		}
	}

	private static String lastQuery;

	public static void requestFontAsync(String path, Context context, Handler handler, FontsContractCompat.FontRequestCallback callback) {
		FontQuery fontQuery = new FontQuery(path);
		String query = fontQuery.build();
		Logger.debug("FontDownloader", "Requesting a font. Query: " + query);

		// last argument: array resource with the provider's certificates
		FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs);
		// The provider's answer reaches callback through handler, so the calling thread does not
		// wait.
		FontsContractCompat.requestFont(context, request, callback, handler);
	}

	public static Typeface fetchTypefaceSync(String path) {
		FontQuery fontQuery = new FontQuery(path);
		String query = fontQuery.build();
		FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs);
		Context applicationContext = AddTextApplication.getInstance();
		try {
			// fetchFonts is synchronous and blocks the calling thread until the provider answers.
			FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(applicationContext, null, request);
			// A failed request has no fonts to read.
			if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK || result.getFonts().length == 0) {
				return null;
			}
			final FontsContractCompat.FontInfo fontInfo = result.getFonts()[0];
			Uri fileUri = fontInfo.getUri();
			Logger.debug("FontDownloader", "uri=" + fileUri);
			ContentResolver contentResolver = applicationContext.getContentResolver();
			// The first font's stream only tests that its file can be opened, and is closed at once;
			// a null stream makes the method return null.
			InputStream ins = contentResolver.openInputStream(fileUri);
			if (ins == null) {
				return null;
			}
			ins.close();
			// The typeface is built from every font in the result, not only the first one opened
			// above.
			Typeface font = FontsContractCompat.buildTypeface(applicationContext, null, result.getFonts());
			return font;
		} catch (PackageManager.NameNotFoundException e) {
			ExceptionLogger.logException("requestDownloadSync.NameNotFound", e);
		} catch (IOException e) {
			ExceptionLogger.logException("requestDownloadSync.NameNotFound", e);
		}
		// Both exception paths log and fall through here, so callers see null for every failure.
		return null;
	}

}
