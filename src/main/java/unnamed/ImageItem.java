/*
 * Pairs a bitmap and its backing file path with a record of where the image came from, so the
 * whole item can travel through a Parcel. create takes a bitmap and a source, gives the item a
 * fresh path under the background cache directory and then calls saveAsync. fromPath and fromFile
 * instead point the item at an existing file and read it. ImageSource holds a type plus a path, a
 * url and a color, written to and read from a parcel in one fixed order.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.UUID;

public class ImageItem extends FileBackedBitmap {
	private ImageSource source;

	protected ImageItem() {
	}

	protected ImageItem(Parcel in) {
		super(in);
		// The source is read after the superclass fields, matching writeToParcel, which writes it
		// after super.writeToParcel; the two orders must stay in step.
		source = in.readParcelable(ImageSource.class.getClassLoader());
	}

	public static ImageItem create(Bitmap bitmap, ImageSource source) {
		ImageItem item = new ImageItem();
		item.bitmap = bitmap;
		// A random UUID gives each created item its own path. The directory string and the UUID
		// are joined with no separator added here, so any separator has to come from getBgDir.
		item.filePath = CachePaths.getBgDir() + UUID.randomUUID();
		item.source = source;
		// All three fields are set before saveAsync is called, so it runs with the bitmap and path
		// already in place.
		item.saveAsync();
		return item;
	}

	/**
	 * Neither fromPath nor fromFile sets a source, so it stays null. fromFile uses loadBitmap and
	 * can throw IOException; fromPath logs a failed read and returns a deferred item instead.
	 */
	public static ImageItem fromPath(String path) {
		ImageItem item = new ImageItem();
		item.filePath = path;
		try {
			item.bitmap = BitmapLoader.loadBitmap(path);
		} catch (IOException e) {
			ExceptionLogger.logException("ImageItem.fromPath()", e);
		}
		return item;
	}

	public static ImageItem fromFile(String path) throws IOException {
		ImageItem item = new ImageItem();
		item.filePath = path;
		item.bitmap = BitmapLoader.loadBitmap(path);
		return item;
	}

	public ImageSource getSource() {
		return source;
	}

	/**
	 * True when the bitmap could not be read from its file (missing, recycled or empty), so the
	 * item has to be rebuilt from its source.
	 */
	public boolean isDeferred() {
		return getBitmap() == null || isEmpty();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(source, flags);
	}

	enum SourceType {
		PATH,
		URL,
		COLOR,
		BITMAP
	}

	public static class ImageSource implements Parcelable {
		private SourceType type;

		private String path;
		private String url;
		private int color;

		public ImageSource(SourceType type) {
			this.type = type;
		}

		protected ImageSource(Parcel in) {
			// The type travels as its ordinal, so reordering or inserting SourceType constants
			// changes what already written parcels decode to. The field order here must match
			// writeToParcel.
			type = SourceType.values()[in.readInt()];
			path = in.readString();
			url = in.readString();
			color = in.readInt();
		}

		public SourceType getType() {
			return type;
		}

		public ImageSource setPath(String path) {
			this.path = path;
			return this;
		}

		public String getPath() {
			return path;
		}

		public ImageSource setUrl(String url) {
			this.url = url;
			return this;
		}

		public String getUrl() {
			return url;
		}

		public ImageSource setColor(int color) {
			this.color = color;
			return this;
		}

		public int getColor() {
			return color;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// A null type passed to the constructor makes this call throw NullPointerException.
			dest.writeInt(type.ordinal());
			dest.writeString(path);
			dest.writeString(url);
			dest.writeInt(color);
		}

		public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
			@Override
			public ImageSource createFromParcel(Parcel in) {
				return new ImageSource(in);
			}

			@Override
			public ImageSource[] newArray(int size) {
				return new ImageSource[size];
			}
		};
	}

	/**
	 * createFromParcel and newArray simply forward to the create and createArray helpers.
	 */
	public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>()
	{

		public ImageItem create(Parcel in) {
			return new ImageItem(in);
		}

		public ImageItem[] createArray(int n) {
			return new ImageItem[n];
		}

		@Override
		public ImageItem createFromParcel(Parcel source) {
			return create(source);
		}

		@Override
		public ImageItem[] newArray(int size) {
			return createArray(size);
		}
	};
}
