/*
 * Supplies the preferences file name and the key strings used with SharedPreference, so every
 * reader and writer of a setting uses the same literal. The values are private constants reached
 * only through static getters.
 */
package com.cyveria.data;

public class SharedPreferenceKeys {

    /**
     * Lookups match these strings exactly, so changing the file name or a key makes values saved
     * under the old string unreachable.
     */
    private static final String PREF_NAME = "MyPref";
    private static final String ADDRESS_KEY = "address";
    private static final String USER_ID_KEY = "user_id";
    private static final String UNIQUE_ID_KEY = "unique_id";
    private static final String MOBILE_NUMBER_KEY = "mobile_number";
    private static final String DISPLAY_NAME_KEY = "display_name";
    private static final String ACCOUNT_VERIFICATION = "account_verification";
    private static final String FAVORITES_ITEMS_COUNT = "favorites_items_count";
    private static final String UPDATE_FAVORITES_REQUIRED_FEEDS = "update_favorites_required_feeds";
    private static final String UPDATE_FAVORITES_REQUIRED_NUCOS = "update_favorites_required_nucos";
    private static final String UPDATE_FAVORITES_REQUIRED_HAIR = "update_favorites_required_hair";
    private static final String UPDATE_FAVORITES_REQUIRED_ABC = "update_favorites_required_abc";
    private static final String UPDATE_FAVORITES_REQUIRED_PERFECT = "update_favorites_required_perfect";
    private static final String UPDATE_FAVORITES_REQUIRED_CONFORTEX = "update_favorites_required_confortex";

    /**
     * SharedPreference passes this name on every read and every write.
     */
    public static String getPrefName() {
        return PREF_NAME;
    }

    /**
     * Keys for account and profile values; SharedPreference stores the value under each one as a
     * string.
     */
    public static String getAddressKey() {
        return ADDRESS_KEY;
    }

    public static String getUserIDKey() {
        return USER_ID_KEY;
    }

    public static String getUniqueIDKey() {
        return UNIQUE_ID_KEY;
    }

    public static String getMobileNumberKey() {
        return MOBILE_NUMBER_KEY;
    }

    public static String getDisplayNameKey() {
        return DISPLAY_NAME_KEY;
    }

    public static String getAccountVerificationKey() {
        return ACCOUNT_VERIFICATION;
    }

    /**
     * Key under which a favorites count can be saved; through SharedPreference the count is kept
     * as a string.
     */
    public static String getFavoritesItemsCountKey() {
        return FAVORITES_ITEMS_COUNT;
    }

    /**
     * Six separate keys, one for each tab name, so the value stored for one tab is independent of
     * the others.
     */
    public static String getUpdateFavoritesRequiredInFeedsTabKey() {
        return UPDATE_FAVORITES_REQUIRED_FEEDS;
    }

    public static String getUpdateFavoritesRequiredInNucosTabKey() {
        return UPDATE_FAVORITES_REQUIRED_NUCOS;
    }

    public static String getUpdateFavoritesRequiredInHairTabKey() {
        return UPDATE_FAVORITES_REQUIRED_HAIR;
    }

    public static String getUpdateFavoritesRequiredInAbcTabKey() {
        return UPDATE_FAVORITES_REQUIRED_ABC;
    }

    public static String getUpdateFavoritesRequiredInPerfectTabKey() {
        return UPDATE_FAVORITES_REQUIRED_PERFECT;
    }

    public static String getUpdateFavoritesRequiredInConfortexTabKey() {
        return UPDATE_FAVORITES_REQUIRED_CONFORTEX;
    }
}
