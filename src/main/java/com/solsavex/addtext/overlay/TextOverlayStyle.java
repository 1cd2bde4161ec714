/*
 * Holds the full text styling state of one text overlay: alignment, four per-range binary style
 * helpers, font and color helpers, spacing, stroke, shadow, texture, gradient and a bend value,
 * with defaults set in the field initializers. copy() builds a fresh instance and overwrites each
 * field, duplicating helpers through their own copy(). writeToParcel and readFromParcel write and
 * read fields by position with no tags, so both must keep the same order. The CREATOR rebuilds
 * instances through the parcel constructor. equals, hashCode and toString look only at
 * hasGradient.
 */
package com.solsavex.addtext.overlay;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout.Alignment;

import com.solsavex.common.util.NoProGuard;

import unnamed.DensityUtils;
import unnamed.EditorToolType;
import unnamed.StringUtils;

public class TextOverlayStyle implements Parcelable, NoProGuard
{
	public static final int DEFAULT_STROKE_WIDTH_PERCENT = 25;
	/**
	 * Both shadow offsets default to 16 dp converted with DensityUtils when the class loads, so
	 * the stored offsets are pixel values for the running device.
	 */
	public static final float DEFAULT_SHADOW_OFFSET_X = DensityUtils.dpToPx(16.0F);
	public static final float DEFAULT_SHADOW_OFFSET_Y = DensityUtils.dpToPx(16.0F);
	/**
	 * Alpha 191 of 255 gives black at about 75% opacity.
	 */
	public static final int DEFAULT_SHADOW_OPACITY_COLOR = Color.argb(191, 0, 0, 0);
	public static final int DEFAULT_SHADOW_BLUR_PERCENT = 25;

	/**
	 * Gradient directions as angles in degrees. invertGradientDegree pairs 270 with 90 and 180
	 * with 0. isGradientHorizontal treats only 270 and 90 as horizontal.
	 */
	public static final int GRADIENT_DEGREE_LEFT_TO_RIGHT = 270;
	public static final int GRADIENT_DEGREE_RIGHT_TO_LEFT = 90;
	public static final int GRADIENT_DEGREE_TOP_TO_BOTTOM = 180;
	public static final int GRADIENT_DEGREE_BOTTOM_TO_TOP = 0;

	/**
	 * transient only affects Java serialization; writeToParcel still writes this field, and copy()
	 * carries it over.
	 */
	private transient EditorToolType currentTool = EditorToolType.FORMAT;
	private Align paintAlign = Align.LEFT;
	private Alignment layoutAlign = Alignment.ALIGN_NORMAL;
	/**
	 * These four helpers are handled in the same order by copy(), writeToParcel and
	 * readFromParcel.
	 */
	private RangeBinaryStyleHelper italic = new RangeBinaryStyleHelper();
	private RangeBinaryStyleHelper bold = new RangeBinaryStyleHelper();
	private RangeBinaryStyleHelper underline = new RangeBinaryStyleHelper();
	private RangeBinaryStyleHelper strikethrough = new RangeBinaryStyleHelper();

	private RangeFontInfoHelper fontInfo = new RangeFontInfoHelper();
	private int fillStrokeWidthPercent = 0;
	private RangeColorHelper fillColor = new RangeColorHelper();
	private RangeColorHelper highlightColor = new RangeColorHelper();
	private int letterSpace = 0;
	private int lineSpace = 0;

	private RangeColorHelper strokeColor = new RangeColorHelper();
	/**
	 * hasStroke() depends only on strokeColor having ranges, so this width has no effect on that
	 * check.
	 */
	private int strokeWidthPercent = DEFAULT_STROKE_WIDTH_PERCENT;

	/**
	 * Defaults to false, so the shadow values below have defaults but hasShadow() reports false
	 * until setHasShadow(true).
	 */
	private boolean hasShadow;
	private float shadowOffsetX = DEFAULT_SHADOW_OFFSET_X;
	private float shadowOffsetY = DEFAULT_SHADOW_OFFSET_Y;
	private int shadowColor = DEFAULT_SHADOW_OPACITY_COLOR;
	private int shadowBlurPercent = DEFAULT_SHADOW_BLUR_PERCENT;

	/**
	 * May stay null; writeString and readString carry a null String across the parcel.
	 */
	private boolean hasTexture;
	private String textureImagePath;

	private boolean hasGradient;
	private float gradientDegree = GRADIENT_DEGREE_LEFT_TO_RIGHT;
	private int gradientStartColor = Color.WHITE;
	private int gradientEndColor = Color.BLACK;
	
	/**
	 * Starts at 50 and is stored and parcelled as a plain int with no range check in this class.
	 */
	private int bendProgress = 50;

	public TextOverlayStyle()
	{

	}

	/**
	 * Field initializers run first, then readFromParcel overwrites every field from data laid out
	 * by writeToParcel.
	 */
	public TextOverlayStyle(Parcel parcel)
	{
		this.readFromParcel(parcel);
	}

	/**
	 * Scalars and enums are assigned directly, and each helper is duplicated through its own
	 * copy(). textureImagePath shares the same String, which is immutable. A new field must be
	 * added here, in writeToParcel and in readFromParcel.
	 */
	public TextOverlayStyle copy()
	{
		
		TextOverlayStyle newStyle = new TextOverlayStyle();

		newStyle.currentTool = this.currentTool;
		newStyle.paintAlign = this.paintAlign;
		newStyle.layoutAlign = this.layoutAlign;

		newStyle.italic = this.italic.copy();
		newStyle.bold = this.bold.copy();
		newStyle.underline = this.underline.copy();
		newStyle.strikethrough = this.strikethrough.copy();

		newStyle.fillStrokeWidthPercent = this.fillStrokeWidthPercent;
		newStyle.fontInfo = this.fontInfo.copy();
		newStyle.fillColor = this.fillColor.copy();
		newStyle.highlightColor = this.highlightColor.copy();
		newStyle.letterSpace = this.letterSpace;
		newStyle.lineSpace = this.lineSpace;

		newStyle.strokeColor = this.strokeColor.copy();
		newStyle.strokeWidthPercent = this.strokeWidthPercent;

		newStyle.hasShadow = this.hasShadow;
		newStyle.shadowOffsetX = this.shadowOffsetX;
		newStyle.shadowOffsetY = this.shadowOffsetY;
		newStyle.shadowColor = this.shadowColor;
		newStyle.shadowBlurPercent = this.shadowBlurPercent;

		newStyle.hasTexture = this.hasTexture;
		newStyle.textureImagePath = this.textureImagePath;

		newStyle.hasGradient = this.hasGradient;
		newStyle.gradientDegree = this.gradientDegree;
		newStyle.gradientStartColor = this.gradientStartColor;
		newStyle.gradientEndColor = this.gradientEndColor;
		
		newStyle.bendProgress = this.bendProgress;

		return newStyle;
	}

	public EditorToolType getCurrentTool()
	{
		return currentTool;
	}

	public void setCurrentTool(EditorToolType currentTool)
	{
		this.currentTool = currentTool;
	}

	public Align getPaintAlign()
	{
		return paintAlign;
	}

	public void setPaintAlign(Align paintAlign)
	{
		this.paintAlign = paintAlign;
	}

	public Alignment getLayoutAlign()
	{
		return layoutAlign;
	}

	public void setLayoutAlign(Alignment layoutAlign)
	{
		this.layoutAlign = layoutAlign;
	}
	
	public RangeBinaryStyleHelper getItalic()
	{
		return this.italic;
	}
	
	public void setItalic(RangeBinaryStyleHelper italic)
	{
		this.italic = italic;
	}

	public RangeBinaryStyleHelper getBold()
	{
		return this.bold;
	}
	
	public void setBold(RangeBinaryStyleHelper bold)
	{
		this.bold = bold;
	}

	public RangeBinaryStyleHelper getUnderline()
	{
		return underline;
	}
	
	public void setUnderline(RangeBinaryStyleHelper underline)
	{
		this.underline = underline;
	}

	public RangeBinaryStyleHelper getStrikethrough()
	{
		return strikethrough;
	}
	
	public void setStrikethrough(RangeBinaryStyleHelper strikethrough)
	{
		this.strikethrough = strikethrough;
	}

	public int getFillStrokeWidthPercent()
	{
		return fillStrokeWidthPercent;
	}

	public void setFillStrokeWidthPercent(int fillStrokeWidthPercent)
	{
		this.fillStrokeWidthPercent = fillStrokeWidthPercent;
	}

	public RangeFontInfoHelper getFontInfo()
	{
		return fontInfo;
	}

	public void setFontInfo(RangeFontInfoHelper fontInfo)
	{
		this.fontInfo = fontInfo;
	}

	public RangeColorHelper getFillColor()
	{
		return fillColor;
	}

	public void setFillColor(RangeColorHelper fillColor)
	{
		this.fillColor = fillColor;
	}

	public RangeColorHelper getHighlightColor()
	{
		return highlightColor;
	}

	public void setHighlightColor(RangeColorHelper highlightColor)
	{
		this.highlightColor = highlightColor;
	}

	/**
	 * The result comes from highlightColor's ranges as judged by StringUtils.isEmpty, not from a
	 * separate flag.
	 */
	public boolean hasHighlight()
	{
		return !StringUtils.isEmpty(this.highlightColor.getRanges());
	}

	public int getLetterSpace()
	{
		return this.letterSpace;
	}

	public void setLetterSpace(int letterSpace)
	{
		this.letterSpace = letterSpace;
	}

	public int getLineSpace()
	{
		return this.lineSpace;
	}

	public void setLineSpace(int lineSpace)
	{
		this.lineSpace = lineSpace;
	}

	public RangeColorHelper getStrokeColor()
	{
		return strokeColor;
	}

	public void setStrokeColor(RangeColorHelper strokeColor)
	{
		this.strokeColor = strokeColor;
	}
	
	/**
	 * As with hasHighlight, the result comes from strokeColor's ranges; strokeWidthPercent plays
	 * no part.
	 */
	public boolean hasStroke()
	{
		return !StringUtils.isEmpty(strokeColor.getRanges());
	}

	public int getStrokeWidthPercent()
	{
		return strokeWidthPercent;
	}

	public void setStrokeWidthPercent(int strokeWidthPercent)
	{
		this.strokeWidthPercent = strokeWidthPercent;
	}

	public boolean hasShadow()
	{
		return hasShadow;
	}

	public void setHasShadow(boolean hasShadow)
	{
		this.hasShadow = hasShadow;
	}

	public int getShadowBlurPercent()
	{
		return shadowBlurPercent;
	}

	public void setShadowBlurPercent(int shadowBlurPercent)
	{
		this.shadowBlurPercent = shadowBlurPercent;
	}

	public void setShadowOffsetX(float shadowOffsetX)
	{
		this.shadowOffsetX = shadowOffsetX;
	}

	public void setShadowOffsetY(float shadowOffsetY)
	{
		this.shadowOffsetY = shadowOffsetY;
	}

	public float getShadowOffsetX()
	{
		return this.shadowOffsetX;
	}

	public float getShadowOffsetY()
	{
		return this.shadowOffsetY;
	}

	public int getShadowColor()
	{
		return shadowColor;
	}

	public void setShadowColor(int shadowColor)
	{
		this.shadowColor = shadowColor;
	}

	public boolean hasTexture()
	{
		return this.hasTexture;
	}

	public void setHasTexture(boolean hasTexture)
	{
		this.hasTexture = hasTexture;
	}

	public void setTextureImagePath(String path)
	{
		this.textureImagePath = path;
	}

	public String getTextureImagePath()
	{
		return this.textureImagePath;
	}

	public boolean hasGradient()
	{
		return hasGradient;
	}

	public void setHasGradient(boolean gradientEnabled)
	{
		this.hasGradient = gradientEnabled;
	}

	public float getGradientDegree()
	{
		return gradientDegree;
	}

	/**
	 * Exact float comparison works because 270 and 90 are whole numbers that a float holds
	 * exactly. Any other angle, such as 45, counts as not horizontal.
	 */
	public boolean isGradientHorizontal()
	{
		return this.gradientDegree == TextOverlayStyle.GRADIENT_DEGREE_LEFT_TO_RIGHT || this.gradientDegree == TextOverlayStyle.GRADIENT_DEGREE_RIGHT_TO_LEFT;
	}

	/**
	 * Returns the opposite direction without changing gradientDegree; for example, 180 (top to
	 * bottom) gives 0. An angle outside the four constants, such as 45, falls back to 270 (left to
	 * right).
	 */
	public float invertGradientDegree()
	{
		if (this.gradientDegree == TextOverlayStyle.GRADIENT_DEGREE_LEFT_TO_RIGHT)
			return TextOverlayStyle.GRADIENT_DEGREE_RIGHT_TO_LEFT;
		else if (this.gradientDegree == TextOverlayStyle.GRADIENT_DEGREE_RIGHT_TO_LEFT)
			return TextOverlayStyle.GRADIENT_DEGREE_LEFT_TO_RIGHT;
		else if (this.gradientDegree == TextOverlayStyle.GRADIENT_DEGREE_TOP_TO_BOTTOM)
			return TextOverlayStyle.GRADIENT_DEGREE_BOTTOM_TO_TOP;
		else if (this.gradientDegree == TextOverlayStyle.GRADIENT_DEGREE_BOTTOM_TO_TOP)
			return TextOverlayStyle.GRADIENT_DEGREE_TOP_TO_BOTTOM;
		else
			return TextOverlayStyle.GRADIENT_DEGREE_LEFT_TO_RIGHT;
	}

	public void setGradientDegree(float gradientDegree)
	{
		this.gradientDegree = gradientDegree;
	}

	public int getGradientStartColor()
	{
		return gradientStartColor;
	}

	public void setGradientStartColor(int color)
	{
		this.gradientStartColor = color;
	}

	public int getGradientEndColor()
	{
		return gradientEndColor;
	}

	public void setGradientEndColor(int color)
	{
		this.gradientEndColor = color;
	}
	
	public int getBendProgress()
	{
		return bendProgress;
	}
	
	public void setBendProgress(int bendProgress)
	{
		this.bendProgress = bendProgress;
	}
	
	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags apply.
		return 0;
	}

	/**
	 * Every value written here is read back by readFromParcel in the same position. Booleans go
	 * out as 1 or 0 ints.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Enums are stored as ordinals, so reordering the constants of these enums changes how
		// parcelled data is read. A null enum field would throw NullPointerException on ordinal().
		out.writeInt(this.currentTool.ordinal());
		out.writeInt(this.paintAlign.ordinal());
		out.writeInt(this.layoutAlign.ordinal());

		out.writeParcelable(this.italic, flags);
		out.writeParcelable(this.bold, flags);
		out.writeParcelable(this.underline, flags);
		out.writeParcelable(this.strikethrough, flags);

		out.writeInt(this.fillStrokeWidthPercent);
		out.writeParcelable(this.fontInfo, flags);
		out.writeParcelable(this.fillColor, flags);
		out.writeParcelable(this.highlightColor, flags);
		out.writeInt(this.letterSpace);
		out.writeInt(this.lineSpace);

		out.writeParcelable(this.strokeColor, flags);
		out.writeInt(this.strokeWidthPercent);

		out.writeInt(this.hasShadow ? 1 : 0);
		out.writeFloat(this.shadowOffsetX);
		out.writeFloat(this.shadowOffsetY);
		out.writeInt(this.shadowColor);
		out.writeInt(this.shadowBlurPercent);

		out.writeInt(this.hasTexture ? 1 : 0);
		// The texture path sits between the hasTexture flag and the gradient fields;
		// readFromParcel reads it back at the same point.
		out.writeString(this.textureImagePath);

		out.writeInt(this.hasGradient ? 1 : 0);
		out.writeFloat(this.gradientDegree);
		out.writeInt(this.gradientStartColor);
		out.writeInt(this.gradientEndColor);
		
		out.writeInt(this.bendProgress);
	}

	private void readFromParcel(Parcel in)
	{
		// values()[index] throws ArrayIndexOutOfBoundsException if the stored ordinal is not a
		// valid index for the current enum.
		this.currentTool = EditorToolType.values()[in.readInt()];
		this.paintAlign = Align.values()[in.readInt()];
		this.layoutAlign = Alignment.values()[in.readInt()];

		// Each helper's own class loader is passed so the Parcel can locate that Parcelable class
		// when it unpacks it.
		this.italic = in.readParcelable(RangeBinaryStyleHelper.class.getClassLoader());
		this.bold = in.readParcelable(RangeBinaryStyleHelper.class.getClassLoader());
		this.underline = in.readParcelable(RangeBinaryStyleHelper.class.getClassLoader());
		this.strikethrough = in.readParcelable(RangeBinaryStyleHelper.class.getClassLoader());

		this.fillStrokeWidthPercent = in.readInt();
		this.fontInfo = in.readParcelable(RangeFontInfoHelper.class.getClassLoader());
		this.fillColor = in.readParcelable(RangeColorHelper.class.getClassLoader());
		this.highlightColor = in.readParcelable(RangeColorHelper.class.getClassLoader());
		this.letterSpace = in.readInt();
		this.lineSpace = in.readInt();

		this.strokeColor = in.readParcelable(RangeColorHelper.class.getClassLoader());
		this.strokeWidthPercent = in.readInt();

		// Only 1 reads as true; any other stored int gives false.
		this.hasShadow = in.readInt() == 1;
		this.shadowOffsetX = in.readFloat();
		this.shadowOffsetY = in.readFloat();
		this.shadowColor = in.readInt();
		this.shadowBlurPercent = in.readInt();

		this.hasTexture = in.readInt() == 1;
		this.textureImagePath = in.readString();

		this.hasGradient = in.readInt() == 1;
		this.gradientDegree = in.readFloat();
		this.gradientStartColor = in.readInt();
		this.gradientEndColor = in.readInt();
		
		// bendProgress is the last value written, so it must also be the last value read.
		this.bendProgress = in.readInt();
	}

	/**
	 * Hashes only hasGradient, which keeps it consistent with equals: 31*1+1231 = 1262 when true
	 * and 31*1+1237 = 1268 when false.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.hasGradient ? 1231 : 1237);
		return result;
	}
	
	/**
	 * Compares only hasGradient, so two styles that differ in every other field but share that
	 * flag compare equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TextOverlayStyle))
			return false;
		TextOverlayStyle other = (TextOverlayStyle) obj;
		if (this.hasGradient != other.hasGradient)
			return false;
		return true;
	}
	
	@Override
	public String toString()
	{
		// Reports only the gradient flag.
		return "TextOverlayStyle [hasGradient=" + this.hasGradient + "]";
	}

	/**
	 * Android uses this creator to rebuild instances and arrays from a Parcel. createFromParcel
	 * goes through the parcel constructor.
	 */
	public static final Parcelable.Creator<TextOverlayStyle> CREATOR = new Parcelable.Creator<TextOverlayStyle>()
	{
		public TextOverlayStyle createFromParcel(Parcel parcel)
		{
			return new TextOverlayStyle(parcel);
		}

		public TextOverlayStyle[] newArray(int size)
		{
			return new TextOverlayStyle[size];
		}
	};
}
