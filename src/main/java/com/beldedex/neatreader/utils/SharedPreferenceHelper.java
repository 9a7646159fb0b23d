/*
 * Persists app state in one SharedPreferences store, using the injected Gson to turn objects into
 * JSON strings and back. The state covers the login session, membership, reader settings, book
 * categories, sort and category choices, permission and dialog flags, the device id and the
 * language and server indices. Getters read prefs each time they are called. Every write goes
 * through apply except saveUserInfo, which uses commit. clearUserData drops session and category
 * data but keeps the device id, reader settings, terms, intro flag and selected category option,
 * so readers such as getSelectedCategory must cope with options that point at categories that are
 * gone.
 */
package com.beldedex.neatreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.reader.util.DeviceInfo2;
import app.reader.util.DeviceUtils;

import com.google.gson.Gson;
import com.beldedex.neatreader.model.CategoryNode;
import com.beldedex.neatreader.model.CurReadBook;
import com.beldedex.neatreader.model.JsonListHelper;
import com.beldedex.neatreader.model.SelectedCategory;
import com.beldedex.neatreader.model.UserProfileResponse;
import com.beldedex.neatreader.r2.nrshared.models.BookFont;
import com.beldedex.neatreader.r2.nrshared.models.BookSettings;
import com.beldedex.neatreader.r2.nrshared.models.Language;

import data.BookSettingsData;
import sale.SalePromotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no cached values of its own, so callers that share the same SharedPreferences see each
 * other's writes through these getters.
 */
public class SharedPreferenceHelper {
    private final static String IS_LOGIN = "IS_LOGIN";
    private final static String TOKEN = "USER_TOKEN";
    private final static String USER_AVATAR = "AVATAR";
    private final static String USER_NAME = "USER_NAME";
    private final static String USER_NICK_NAME = "NICK_NAME";
    private final static String USER_MEMBERSHIP = "MEMBERSHIP";
    private final static String MEMBER_EXP = "MEMBER_EXP";
    private final static String USER_SETTING = "USER_SETTINGS";
    private final static String USER_SALE_INFO = "USER_PROMOTION";
    private final static String USER_BOOK_CATEGORY = "BOOK_CATEGORY";
    private final static String CATEGORY_UPDATE_TIME = "CATEGORY_UPDATE_TIME";
    /**
     * Value that getDeviceId returns when nothing is stored; saveDeviceIdIfAbsent compares against
     * it to decide whether an id must be generated.
     */
    public final static String DEFAULT_DEVICE_ID = "device_id";
    private final static String DEVICE_ID = "DEVICE_ID";
    private final static String USER_SELECTED_CATEGORY_OPTION = "SELECTED_CATEGORY_OPTION";
    private final static String USER_SORT_OPTIONS = "SORT_OPTIONS";

    private final static String USER_TERMS = "USER_TERMS";
    private final static String PDF_DIALOG_DISPLAY = "PDF_DIALOG_DISPLAY";

    private final static String SERVER = "APP_SERVER";

    private final static String READ_WRITE_PERMANENTLY_DENIED = "READ_WRITE_PERMANENTLY_DENIED";
    private final static String POST_NOTIFICATION_PERMANENTLY_DENIED = "POST_NOTIFICATION_PERMANENTLY_DENIED";

    private final static String INTRO_COMPLETE = "INTRO_COMPLETE";

    private final static String CURRENT_READ_BOOK = "CURRENT_READ_BOOK";
    private final static String LOGIN_TYPE = "LOGIN_TYPE";

    private final static String NEW_VERSION = "NEW_VERSION";
    private final static String VERSION_DESCRIPTION= "VERSION_DESCRIPTION";

    /**
     * Literal text treated like a missing value by isNotNullString, so a stored JSON "null" is not
     * parsed as settings.
     */
    private static final String NULL_STR = "null";


    /**
     * Every key in this class lives in this one store, so two helpers built on the same prefs read
     * and write the same values.
     */
    private final SharedPreferences prefs;
    /**
     * Used for every object and array stored as JSON here, including the category list and sort
     * flags.
     */
    private final Gson gson;

    public SharedPreferenceHelper(SharedPreferences prefs, Gson gson) {
        this.prefs = prefs;
        this.gson = gson;
    }

    /**
     * True only for a non-null string other than the literal "null"; an empty string still passes.
     */
    private boolean isNotNullString(String str) {
        return str != null && !str.equals(NULL_STR);
    }

    /**
     * Maps the stored membership code: 1 gives "premium", 2 gives "trail", and any other value,
     * including the unset default 0, gives "free".
     */
    public String getMembershipName() {
        int membership = getMembership();
        String name;
        switch (membership) {
            default:
                name = "free";
                break;
            case 1:
                name = "premium";
                break;
            case 2:
                name = "trail";
                break;
        }

        return name;
    }


    /**
     * Boxed Long that is 0 when no expiry was ever saved.
     */
    public Long getMemberExp() {
        return prefs.getLong(MEMBER_EXP, 0L);
    }
    public int getMembership() {
        return prefs.getInt(USER_MEMBERSHIP, 0);
    }



    public void clearCurrentReadBook() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(CURRENT_READ_BOOK);
        editor.apply();
    }

    /**
     * Stores the book as one JSON string under a single key, so a new call replaces the previous
     * book entirely.
     */
    public void saveCurrentReadBook(String bookUid, String bookGuid, boolean isLocal, int bookAcquire) {
        CurReadBook curReadBook = new CurReadBook(bookUid, bookGuid, isLocal, bookAcquire);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CURRENT_READ_BOOK, gson.toJson(curReadBook));
        editor.apply();
    }



    public void setPdfDialogDisplay(boolean bool) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PDF_DIALOG_DISPLAY, bool);
        editor.apply();
    }

    public boolean isPdfDialogDisplay() {
        // Defaults to true, so the dialog counts as shown until setPdfDialogDisplay(false) is
        // called.
        return prefs.getBoolean(PDF_DIALOG_DISPLAY, true);
    }

    public boolean isPostNotificationPermanentlyDenied() {
        return prefs.getBoolean(POST_NOTIFICATION_PERMANENTLY_DENIED, false);
    }

    public void setPostNotificationPermanentlyDenied(boolean denied) {
        prefs.edit().putBoolean(POST_NOTIFICATION_PERMANENTLY_DENIED, denied).apply();
    }

    public boolean isReadWritePermanentlyDenied() {
        return prefs.getBoolean(READ_WRITE_PERMANENTLY_DENIED, false);
    }

    public void setReadWritePermanentlyDenied(boolean permanentlyDenied) {
        prefs.edit().putBoolean(READ_WRITE_PERMANENTLY_DENIED, permanentlyDenied).apply();
    }

    /**
     * Unlike saveUserInfo, this leaves avatar, login type and membership expiry untouched, so
     * those keep whatever values were stored before.
     */
    public void saveLoginInfo(String account, String nickName, String token, int memberType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_NAME, account);
        editor.putString(USER_NICK_NAME, nickName);
        editor.putString(TOKEN, token);
        editor.putBoolean(IS_LOGIN, true);
        editor.putInt(USER_MEMBERSHIP, memberType);
        editor.apply();
    }

    /**
     * Expects at least two entries in the order [language, server], the same order
     * getAppLanguageAndServer returns; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void saveAppLanguageAndServer(int[] value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_LANGUAGE", value[0]);
        editor.putInt(SERVER, value[1]);
        editor.apply();
    }

    /**
     * A null promotion is written as null, which SharedPreferences treats as removing the key, so
     * getSalePromotion then returns null.
     */
    public void saveSalePromotion(SalePromotion salePromotion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_SALE_INFO, salePromotion != null ? gson.toJson(salePromotion) : null);
        editor.apply();
    }

    /**
     * Serialization is delegated to BookSettings; parseBookSettings later recognises this format
     * by the "volumePageSwitch" text in the JSON.
     */
    public void saveBookSettings(BookSettings settings) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_SETTING, BookSettings.Companion.toJson(settings, gson));
        editor.apply();
    }

    /**
     * Only the version code and description are stored, both as strings; getNewVersion reads the
     * code back.
     */
    public void saveNewVersion(boolean forceUpdate, String versionCode, String versionDescription) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NEW_VERSION, versionCode);
        editor.putString(VERSION_DESCRIPTION, versionDescription);
        editor.apply();
    }

    /**
     * Generates an id only while getDeviceId still returns the default, so once stored the id
     * stays the same; clearUserData does not remove it.
     */
    public void saveDeviceIdIfAbsent() {
        if (getDeviceId().equals(SharedPreferenceHelper.DEFAULT_DEVICE_ID)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(DEVICE_ID, DeviceInfo2.INSTANCE.createDeviceId());
            editor.apply();
        }
    }
    public void setIntroComplete() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(INTRO_COMPLETE, true);
        editor.apply();
    }

    public boolean isIntroComplete() {
        return prefs.getBoolean(INTRO_COMPLETE, false);
    }

    // 存储分类json
    public void saveBookCategory(String json, long updateTime) {
        // Raw JSON and its timestamp are written in one edit so they stay paired;
        // getBookCategoryList parses the JSON on each read.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_BOOK_CATEGORY, json);
        editor.putLong(CATEGORY_UPDATE_TIME, updateTime);
        editor.apply();
        LogUtils.INSTANCE.log("分类信息测试, set", "最新分类信息" + json);
    }

    /**
     * Accepts a category guid or the special values "ALL_BOOK" and "UN_CATEGORY", which
     * getSelectedCategory handles separately.
     */
    public void setSelectedCategoryOption(String categoryGuid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_SELECTED_CATEGORY_OPTION, categoryGuid);
        editor.apply();
    }

    /**
     * The string must be a JSON boolean array, because getSortOptions parses it as boolean[].
     */
    public void setSortOptions(String sortJson) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_SORT_OPTIONS, sortJson);
        editor.apply();
    }

    /**
     * Uses commit rather than apply, so the whole session is on disk before the method returns.
     */
    public void saveUserInfo(String userId, String token, String avatar, String nick, int memberType, int loginType, long memberExp) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_NAME, userId);
        editor.putString(TOKEN, token);
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(USER_AVATAR, avatar);
        editor.putString(USER_NICK_NAME, nick);

        editor.putInt(USER_MEMBERSHIP, memberType);
        editor.putInt(LOGIN_TYPE, loginType);
        editor.putLong(MEMBER_EXP, memberExp);
        editor.commit();
    }

    /**
     * Token and login flag are left as they are; membership is stored as the derived 0/1/2 code
     * from getMembershipType. A null response throws NullPointerException there.
     */
    public void updateUserInfo(UserProfileResponse userProfileResponse) {
        int memberType = getMembershipType(userProfileResponse);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_AVATAR, userProfileResponse.getAvatar());
        editor.putString(USER_NICK_NAME, userProfileResponse.getNickName());
        editor.putInt(USER_MEMBERSHIP, memberType);
        editor.putLong(MEMBER_EXP, userProfileResponse.getMembershipExpireTime());
        editor.apply();
    }

    public void agreeUserTerms() {
        prefs.edit().putBoolean(USER_TERMS, true).apply();
    }

    public boolean isUserTermsAccepted() {
        return prefs.getBoolean(USER_TERMS, false);
    }

    /**
     * IS_LOGIN is set to false and LOGIN_TYPE to -1 rather than removed. The selected category
     * option survives while the categories are removed, so the next getSelectedCategory finds no
     * match and resets to "ALL_BOOK".
     */
    public void clearUserData() {
        LogUtils.INSTANCE.log("token测试", "clearUserData: ");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_LOGIN, false);
        editor.remove(TOKEN);
        editor.remove(USER_NAME);
        editor.remove(USER_NICK_NAME);
        editor.remove(USER_AVATAR);

        editor.remove(USER_MEMBERSHIP);
        editor.remove(MEMBER_EXP);
        editor.remove(USER_BOOK_CATEGORY);
        editor.remove(CATEGORY_UPDATE_TIME);
        editor.remove(USER_SORT_OPTIONS);
        editor.putInt(LOGIN_TYPE, -1);
        editor.remove(USER_SALE_INFO);

        editor.apply();
    }

    public boolean isChineseLanguage() {
        // Language index 0 counts as Chinese; the unset default -1 gives false.
        return prefs.getInt("APP_LANGUAGE", -1) == 0;
    }

    public boolean isInternationalServer() {
        // Only the international server index, 111, counts; an unset value (-1) never does.
        return prefs.getInt(SERVER, -1) == 111;
    }

    /**
     * Three paths: missing or "null" text gives defaults, JSON containing "volumePageSwitch" is
     * the current format, and anything else is read as the older BookSettingsData layout.
     */
    public BookSettings parseBookSettings(Context context, String str) {
        if (isNotNullString(str)) {
            if (str.contains("volumePageSwitch")) {
                BookSettings bookSettings = BookSettings.Companion.fromJson(str, gson);
                // Older current-format data kept one fontFamily string; it is moved into a
                // per-language map.
                if (bookSettings.getFontFamilyMap() == null) {
                    Map<String, String> map = new HashMap<>();
                    // 数据迁移 fontFamily -> fontFamilyMap
                    String fontFamily = bookSettings.getFontFamily();
                    // The DEFAULT and YAHEI fonts are dropped. A built-in name such as
                    // HEITI_JIAN's value goes under "zh", and any other font goes under "en".
                    if (fontFamily != null && !fontFamily.equals(BookFont.DEFAULT.getValue())
                            && !fontFamily.equals(BookFont.YAHEI.getValue())) {
                        if (builtinFontNames.contains(fontFamily)) {
                            map.put("zh", fontFamily);
                        } else {
                            map.put("en", fontFamily);
                        }
                    }
                    // Clearing fontFamily leaves the map as the only place the font is kept once
                    // these settings are saved again.
                    bookSettings.setFontFamily(null);
                    bookSettings.setFontFamilyMap(map);
                } else {
                    // Removes every map entry whose key is neither the Language.CHINA nor the
                    // Language.ENGLISH value.
                    Iterator<Map.Entry<String, String>> it = bookSettings.getFontFamilyMap().entrySet().iterator();

                    while(it.hasNext()) {
                        Map.Entry<String, String> next = it.next();
                        if (!next.getKey().equals(Language.CHINA.getValue()) && !next.getKey().equals(Language.ENGLISH.getValue())) {
                            it.remove();
                        }
                    }
                }
                return bookSettings;
            } else {
                // 旧数据适配
                BookSettingsData data = BookSettingsData.Companion.fromJson(str, gson);
                // Only these six fields carry over from the legacy layout; everything else takes
                // the Builder defaults.
                return new BookSettings.Builder()
                        .withReaderMode(data.getReaderMode())
                        .withColorTheme(data.getColorTheme())
                        .withLineHeight(data.getLineHeight())
                        .withFontSize(data.getFontSize())
                        .withDayModeLight(data.getDayModeLight())
                        .withNightModeLight(data.getNightModeLight())
                        .build();
            }
        }
        // Treats brightness as a value out of 255 and scales it to a percentage, truncating: 128
        // gives 128 / 255 × 100 = 50.19, then 50.
        int lightLevel = (int) ((float) DeviceUtils.INSTANCE.getScreenBrightness(context, false) / 255.0F * 100.0F);
        return new BookSettings.Builder().withDayModeLight(lightLevel).build();
    }

    /**
     * Font values that migrate under the "zh" key in parseBookSettings; filled once when the class
     * loads.
     */
    private static final HashSet<String> builtinFontNames = new HashSet<String>() {
        {
            this.add(BookFont.HEITI_JIAN.getValue());
            this.add(BookFont.FANGSONG_JIAN.getValue());
            this.add(BookFont.SHUSONG_JIAN.getValue());
            this.add(BookFont.KAITI_JIAN.getValue());
        }
    };

    /**
     * Membership type 1 with trial 1 gives 2, type 1 with trial 0 gives 1, and every other
     * combination gives 0, matching the codes getMembershipName reads.
     */
    public int getMembershipType(UserProfileResponse userProfileResponse) {
        if (userProfileResponse.getMembershipType() == 1 && userProfileResponse.getTrial() == 1) {
            return 2;
        }
        else if (userProfileResponse.getMembershipType() == 1 && userProfileResponse.getTrial() == 0) {
            return 1;
        }
        else {
            return 0;
        }
    }

    public String getBookCategory() {
        return prefs.getString(USER_BOOK_CATEGORY, null);
    }
    public long getCategoryUpdateTime() {
        return prefs.getLong(CATEGORY_UPDATE_TIME, 0L);
    }

    public String getDeviceId() {
        return prefs.getString(DEVICE_ID, SharedPreferenceHelper.DEFAULT_DEVICE_ID);
    }

    public String getSelectedCategoryOption(Context context) {
        // Falls back to "ALL_BOOK" when no option was saved, the same default getSelectedCategory
        // uses.
        return prefs.getString(USER_SELECTED_CATEGORY_OPTION, "ALL_BOOK");
    }

    public SelectedCategory getSelectedCategory(Context context) {
        // "ALL_BOOK" returns before the category JSON is parsed at all.
        String cachedSelectedOption = prefs.getString(USER_SELECTED_CATEGORY_OPTION, "ALL_BOOK");
        if (cachedSelectedOption.equals("ALL_BOOK")) {
            return SelectedCategory.Companion.createAllBook(context);
        }
        List<CategoryNode> categoryList = getBookCategoryList();
        if (cachedSelectedOption.equals("UN_CATEGORY")) {
            // Collects the guids of books in any category, skipping categories whose set is null,
            // so duplicates across categories count once.
            Set<String> bookNosInCategory = new HashSet<>();
            for (CategoryNode node : categoryList) {
                if (node.getBookGuidSet() != null) {
                    bookNosInCategory.addAll(node.getBookGuidSet());
                }
            }
            return SelectedCategory.Companion.createUnCategory(context, bookNosInCategory);
        }
        // The list index i is passed along as the category's position.
        for (int i = 0; i < categoryList.size(); i++) {
            CategoryNode category = categoryList.get(i);
            if (category.getGuid().equals(cachedSelectedOption)) {
                return SelectedCategory.Companion.create(context, cachedSelectedOption, category.getName(), category.getColor(), i, category.getBookGuidSet());
            }
        }
        // A guid that matches no stored category is replaced on disk, so later calls take the
        // quick "ALL_BOOK" path.
        setSelectedCategoryOption("ALL_BOOK");
        return SelectedCategory.Companion.createAllBook(context);
    }

    public String getUserToken() {
        return prefs.getString(TOKEN, null);
    }

    public String getUserName() {
        return prefs.getString(USER_NAME, null);
    }

    /** The newest version the server announced, or null. */
    public String getNewVersion() {
        return prefs.getString(NEW_VERSION, null);
    }

    public String getNickName() {
        // Defaults to an empty string, unlike the other profile getters, which return null.
        return prefs.getString(USER_NICK_NAME, "");
    }

    public String getAvatar() {
        return prefs.getString(USER_AVATAR, null);
    }

    public SalePromotion getSalePromotion() {
        String saleInfo = prefs.getString(USER_SALE_INFO, null);
        if (saleInfo != null) {
            // Absent key returns null; otherwise the stored JSON is parsed back into a
            // SalePromotion.
            return gson.fromJson(saleInfo, SalePromotion.class);
        }
        return null;
    }

    public List<CategoryNode> getBookCategoryList() {
        // A missing key and the literal "null" both give a new empty list; only other text reaches
        // the parser.
        String json = prefs.getString(USER_BOOK_CATEGORY, null);
        LogUtils.INSTANCE.log("分类信息测试, get", "最新分类信息" + json);
        if (json != null) {
            if (json.equals("null")) {
                return new ArrayList<>();
            }
            return JsonListHelper.JsonListHelperCompanion.parseList(json, gson);
        }

        return new ArrayList<>();
    }

    public BookSettings getBookSettings(Context context) {
        String setting = prefs.getString(USER_SETTING, null);
        return parseBookSettings(context, setting);
    }

    public boolean[] getSortOptions() {
        String sortJson = prefs.getString(USER_SORT_OPTIONS, null);
        if (sortJson != null) {
            return gson.fromJson(sortJson, boolean[].class);
        }
        // When nothing is saved, the first of four flags is true and the others false; a saved
        // array is returned at whatever length was stored.
        return new boolean[]{true, false, false, false};
    }

    // app语言、服务
    public int[] getAppLanguageAndServer() {
        // Each index is -1 when unset, which isChineseLanguage and isInternationalServer both
        // treat as false.
        int languageIndex = prefs.getInt("APP_LANGUAGE", -1);
        int serverIndex = prefs.getInt(SERVER, -1);
        isIntroComplete();
        return new int[]{languageIndex, serverIndex};
    }
}
