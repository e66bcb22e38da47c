package app.ui.callbacks;

/**
 * Supported UI languages; switches over it also keep a default that falls back to English text.
 */
public enum Language {
    De,  // German
    En,  // English
    Es,  // Spanish
    Fr,  // French
    Ru   // Russian
}
