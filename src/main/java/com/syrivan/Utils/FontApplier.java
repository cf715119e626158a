package com.syrivan.Utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets one font from the assets on every TextView of a view tree. Buttons and edit fields are
 * TextViews too, so they get the font as well; icon views (FontView) keep their icon font.
 */
public final class FontApplier {

    /**
     * Loaded fonts by asset path. Loading a font is costly, and adapters create an applier for
     * every new row, so each path is read from the assets only once per process.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private final Typeface typeface;

    /**
     * A path that is not in the assets leaves the applier without a font, and applyFonts then
     * changes nothing.
     */
    public FontApplier(AssetManager assets, String fontAssetPath) {
        this.typeface = loadTypeface(assets, fontAssetPath);
    }

    private static Typeface loadTypeface(AssetManager assets, String path) {
        if (assets == null || path == null || path.isEmpty()) {
            return null;
        }
        synchronized (typefaces) {
            Typeface cached = typefaces.get(path);
            if (cached == null) {
                try {
                    cached = Typeface.createFromAsset(assets, path);
                    typefaces.put(path, cached);
                } catch (RuntimeException e) {
                    // createFromAsset throws when the asset is missing or is not a font.
                    return null;
                }
            }
            return cached;
        }
    }

    /**
     * Walks the whole tree under group, nested groups included.
     */
    public void applyFonts(ViewGroup group) {
        if (group == null || typeface == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyFonts((ViewGroup) child);
            } else if (child instanceof FontView) {
                // FontView draws icons with its own icon font; replacing it would break them.
                continue;
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
