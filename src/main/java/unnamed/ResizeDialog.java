/*
 * Dialog for entering a new width and height for the background image, starting from its current
 * size. When keep-ratio is checked, typing in the focused field rewrites the other field in
 * proportion. The widthFocused flag decides which watcher rescales, so the programmatic update to
 * the other field does not bounce back. Done checks the numbers against the pixel limit and zero,
 * then resizes the background bitmap and passes it to the listener. A label shows the two numbers
 * as a reduced ratio.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavex.addtext.ui.editor.EditorActivity;

public class ResizeDialog extends DialogFragment {
	private OnResizeListener listener;
	/**
	 * Starts true, and the two focus listeners flip it, so only the watcher of the field being
	 * typed in rescales the other one.
	 */
	private boolean widthFocused = true;

	public void setListener(OnResizeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.layout_dialog_resize, container, false);
		return root;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		final EditorActivity activity = (EditorActivity) getActivity();
		// A dialog re-created by the system has lost the opener's listener; the tool panel's
		// replaceBitmap does the same job.
		if (listener == null) {
			listener = new OnResizeListener() {
				@Override
				public void onResize(Bitmap bitmap) {
					activity.getToolHub().getMenu().replaceBitmap(bitmap);
				}
			};
		}
		final EditText widthEdit = view.findViewById(R.id.resize_edit_width);
		final EditText heightEdit = view.findViewById(R.id.resize_edit_height);
		final int originalWidth = activity.getEditorState().getBackgroundSource().getWidth();
		final int originalHeight = activity.getEditorState().getBackgroundSource().getHeight();
		// These fields are filled before any watcher is attached, so these two setText calls
		// trigger no rescaling.
		widthEdit.setText(String.valueOf(originalWidth));
		heightEdit.setText(String.valueOf(originalHeight));

		final CheckBox keepRatio = view.findViewById(R.id.resize_edit_keep_ratio);
		final TextView ratioLabel = view.findViewById(R.id.resize_edit_ratio);

		widthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				widthFocused = hasFocus;
			}
		});
		widthEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(widthFocused) {
					if (!keepRatio.isChecked() || s.toString().equals("") || originalWidth <= 0) {

					} else {
						// Example: a 4000 × 3000 background gives a ratio of 0.75, so typing 1000
						// into the width sets the height to round(750) = 750. That setText fires
						// the height watcher, but widthFocused is true, so it only refreshes the
						// label.
						float ratio = (float) originalHeight / originalWidth;
						int newHeight = Math.round(Integer.parseInt(s.toString()) * ratio);
						heightEdit.setText(String.valueOf(newHeight));
					}
				}
				updateRatioLabel(ratioLabel, widthEdit, heightEdit);
			}
		});

		heightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				widthFocused = !hasFocus;
			}
		});
		heightEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!widthFocused) {
					if (!keepRatio.isChecked() || s.toString().equals("") || originalHeight <= 0) {

					} else {
						// Example: for 4000 × 3000 the ratio is about 1.333, so a height of 600
						// gives a width of round(799.99…) = 800.
						float ratio = (float) originalWidth / originalHeight;
						int newWidth = Math.round(Integer.parseInt(s.toString()) * ratio);
						widthEdit.setText(String.valueOf(newWidth));
					}
				}
				updateRatioLabel(ratioLabel, widthEdit, heightEdit);
			}
		});

		view.findViewById(R.id.dialog_resize_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String widthString, heightString;
				if ((heightString = heightEdit.getText().toString()).equals("")
						|| (widthString = widthEdit.getText().toString()).equals("")) {
					return;
				}
				int width = Integer.parseInt(widthString);
				int height = Integer.parseInt(heightString);
				// The getCacheBytes value is compared here with a pixel count. The product is
				// taken as a long so that, for example, 50000 × 50000 = 2,500,000,000, which is
				// beyond int range, does not wrap.
				int maxPixels = CacheMemoryConfig.memoryLevel.getCacheBytes();
				long pixels = (long) width * height;
				if (pixels > maxPixels) {
					Dimensions dim = BitmapLoader.fitToMaxPixels(new Dimensions(width, height), maxPixels);
					// The message shows maxPixels divided by 1024 × 1024 in integer arithmetic,
					// followed by the size that fitToMaxPixels returns for the entered numbers.
					// The dialog stays open.
					ToastHelper.makeText(getString(R.string.warning_max_image_size_bounds, Math.round(maxPixels / (1024 * 1024)))
							+ " (" + dim.width + "x" + dim.height + ")", activity, Toast.LENGTH_LONG).show();
					return;
				}
				if (width == 0 || height == 0) {
					ToastHelper.makeText("Width and Height must be > 0", activity, Toast.LENGTH_LONG).show();
					return;
				}
				// An unchanged size just closes the dialog; otherwise the current background
				// bitmap is resized and handed to the listener.
				if (width != originalWidth || height != originalHeight) {
					if (pixels > maxPixels) {
					} else if (listener != null) {
						listener.onResize(BitmapLoader.resize(
								((EditorActivity) getActivity()).getEditorState().getBackgroundBitmap(), width, height));
					}
				}
				DensityUtils.hideKeyboard(v);
				dismiss();
			}
		});

		view.findViewById(R.id.dialog_resize_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DensityUtils.hideKeyboard(v);
				dismiss();
			}
		});

		updateRatioLabel(ratioLabel, widthEdit, heightEdit);
	}

	private void updateRatioLabel(TextView ratioLabel, EditText edtWidth, EditText edtHeight) {
		int w, h;
		try {
			w = Integer.parseInt(edtWidth.getText().toString());
			h = Integer.parseInt(edtHeight.getText().toString());
		} catch (NumberFormatException e) {
			// An empty or non-numeric field clears the label instead of showing a ratio.
			ratioLabel.setText("");
			return;
		}
		ratioLabel.setText(ratioText(w, h));
	}

	private String ratioText(int w, int h) {
		// Returning early when either side is zero also keeps the gcd from being 0, which would
		// happen for 0 and 0. Example: 1920 × 1080 has a gcd of 120 and shows "16 : 9".
		if (w == 0 || h == 0) {
			return "0 : 0";
		}
		int gcd = gcd(w, h);
		return w / gcd + " : " + h / gcd;
	}

	/**
	 * Euclid's algorithm, done recursively: gcd(1920,1080) → gcd(1080,840) → gcd(840,240) →
	 * gcd(240,120) → gcd(120,0) = 120.
	 */
	private int gcd(int a, int b) {
		if (b == 0) {
			return a;
		}
		return gcd(b, a % b);
	}

	public interface OnResizeListener {
		void onResize(Bitmap bitmap);
	}
}
