package com.bratetix.player.resources;

import com.wbez.app.R;

/**
 * Attribute arrays read by the custom views, in the attribute order aapt gives them.
 */
public final class StyleableAttributes {

    /**
     * The R.styleable index constants are positions in these arrays, so each array must stay the
     * one aapt generates.
     */
    public static final int[] PlayerView = R.styleable.PlayerView;

    public static final int[] PlayButton = R.styleable.PlayButton;

    public static final int[] PlayPause = R.styleable.PlayPause;

    public static final int[] CpmFont = R.styleable.CpmFont;

    public static final int[] RibbonContainer = R.styleable.RibbonContainer;

    public static final int[] EqualizerView = R.styleable.EqualizerView;

    /**
     * Constants only; the class is never instantiated.
     */
    private StyleableAttributes() {
    }
}
