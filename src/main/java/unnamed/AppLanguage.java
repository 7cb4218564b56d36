package unnamed;

/**
 * The app's languages. Saved as the ordinal: AppLangNil (0) means "not saved yet".
 */
public enum AppLanguage {
    AppLangNil, AppLangEn, AppLangZht, AppLangZhs
}
