/*
 * Turns a JSON object into the matching overlay project-data subclass. The subclass is chosen by
 * the string in its "t" field.
 */
package com.solsavex.addtext.ui.editor.project;

import android.graphics.Matrix;

import com.solsavex.addtext.overlay.AbstractOverlayProjData;
import com.solsavex.addtext.overlay.BitmapOverlayProjData;
import com.solsavex.addtext.overlay.OverlayType;
import com.solsavex.addtext.overlay.TextOverlayProjData;
import com.solsavex.addtext.overlay.VectorDrawableOverlayProjData;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import unnamed.MatrixTypeAdapter;

public class OverlayProjDataDeserializer implements JsonDeserializer<AbstractOverlayProjData> {
	/**
	 * The concrete subclasses are parsed with this instance rather than the passed context, so any
	 * Matrix fields go through MatrixTypeAdapter.
	 */
	private final Gson gson = new GsonBuilder().registerTypeAdapter(Matrix.class, new MatrixTypeAdapter()).create();
	@Override
	public AbstractOverlayProjData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return parseOverlayProjData(json, typeOfT, context);
	}
	
	public AbstractOverlayProjData parseOverlayProjData(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// JsonObject.get returns null for a missing key, so an object without "t" fails here with
		// a NullPointerException rather than returning null.
		OverlayType type = OverlayType.getOverlayType(json.getAsJsonObject().get("t").getAsString());
		
		if (type != null) {
			switch (type) {
				case TEXT:
					return gson.fromJson(json, TextOverlayProjData.class);
				case BITMAP:
					return gson.fromJson(json, BitmapOverlayProjData.class);
				case VECTOR:
					return gson.fromJson(json, VectorDrawableOverlayProjData.class);
			}
		}
		
		// Reached when the tag maps to no OverlayType, or to one that has no case above.
		return null;
	}
}
