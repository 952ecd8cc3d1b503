package com.velneza.android.deckheroes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
