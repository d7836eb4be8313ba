package com.quanotra.baselivewallpaper.model;

import android.content.Context;

import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.R;

/**
 * The effects a wallpaper can draw; the schema is the int that Config stores.
 */
public enum KindEffect {
	ZOOM(0, R.string.effect_zoom),
	FIREFLIES(Config.FIREFLY_EFFECT, R.string.effect_fireflies),
	PARALLAX(Config.PANNING_EFFECT, R.string.effect_parallax),
	RAIN(3, R.string.effect_rain),
	NONE(4, R.string.effect_none),
	PARALAX_RAIN(5, R.string.effect_parallax_rain),
	PARALAX_STAR(6, R.string.effect_parallax_star);

	private final int mSchema;
	private final int mNameRes;

	KindEffect(int schema, int nameRes) {
		mSchema = schema;
		mNameRes = nameRes;
	}

	public int getSchema() {
		return mSchema;
	}

	/**
	 * An int that no effect has means no effect.
	 */
	public static KindEffect fromInt(int schema) {
		for (KindEffect kind : values()) {
			if (kind.mSchema == schema) {
				return kind;
			}
		}
		return NONE;
	}

	public static String getEffectName(Context context, int schema) {
		return context.getString(fromInt(schema).mNameRes);
	}
}
