/*
 * Value object naming a font by its category plus either a path or a family name, with factories
 * for asset and Google fonts. Equality and hashing cover all three fields and allow nulls. Equal
 * descriptors therefore share one entry when used as map keys, as in the FontUtils typeface cache.
 * The same three fields travel through a Parcel in a fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class FontDescriptor implements Parcelable {
    private String path;
    private String category;
    private String familyName;

    /*
    Construction section
     */
    public FontDescriptor(Parcel source) {
        readFromParcel(source);
    }

    public FontDescriptor() {}

    /**
     * Field-by-field duplicate; FontUtils stores a copy as its cache key, so later setter calls on
     * the caller's descriptor cannot move a key already in the map.
     */
    public FontDescriptor copy() {
        FontDescriptor descriptor = new FontDescriptor();
        descriptor.category = category;
        descriptor.path = path;
        descriptor.familyName = familyName;
        return descriptor;
    }

    public static FontDescriptor createAssetsFont(String path) {
        FontDescriptor font = new FontDescriptor();
        font.setCategory("assets_fonts");
        font.setPath(path);
        return font;
    }

    public static FontDescriptor createGoogleFont(String familyName) {
        FontDescriptor font = new FontDescriptor();
        font.setCategory("google_fonts");
        font.setFamilyName(familyName);
        return font;
    }

    /*
    Getters and setters section
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String type) {
        this.category = type;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * Categories are compared as exact strings; user_fonts is assigned by
     * FontUtils.getCustomFonts, not by a factory here.
     */
    public boolean isUserFont() {
        return "user_fonts".equals(category);
    }

    public boolean isGoogleFont() {
        return "google_fonts".equals(category);
    }

    /*
    Android parcelable methods section
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order path, category, familyName must match readFromParcel, which reads the
        // same three strings back in sequence.
        dest.writeString(path);
        dest.writeString(category);
        dest.writeString(familyName);
    }

    private void readFromParcel(Parcel source) {
        path = source.readString();
        category = source.readString();
        familyName = source.readString();
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combine using 0 for null fields, matching the null handling in
        // equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        result = prime * result + ((category == null) ? 0 : category.hashCode());
        result = prime * result + ((familyName == null) ? 0 : familyName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof FontDescriptor)) return false;
        FontDescriptor other = (FontDescriptor) obj;
        // Each field pair matches when both are null or both hold equal strings.
        if (path == null) {
            if (other.path != null) return false;
        } else if (!path.equals(other.path)) return false;
        if (category == null) {
            if (other.category != null) return false;
        } else if (!category.equals(other.category)) return false;
        if (familyName == null) {
            if (other.familyName != null) return false;
        } else if (!familyName.equals(other.familyName)) return false;
        return true;
    }

    /**
     * Rebuilds descriptors through the Parcel constructor, which defers to readFromParcel.
     */
    public static final Parcelable.Creator<FontDescriptor> CREATOR = new Creator<FontDescriptor>() {
        @Override
        public FontDescriptor createFromParcel(Parcel source) {
            return new FontDescriptor(source);
        }

        @Override
        public FontDescriptor[] newArray(int size) {
            return new FontDescriptor[size];
        }
    };

    @Override
    public String toString() {
        return "[fontPath=" + path + ", fontCategory=" + category + ", fontFamilyName=" + familyName + ", hash=" + hashCode() + "]";
    }
}
