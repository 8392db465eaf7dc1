/*
 * The languages the SDK speaks. The engine names a language by its index in LANGS (setLanguage /
 * getLanguage); the SDK keeps it as the locale string (Res.lang), e.g. "en_US".
 */
package com.xd.intl.common.base;

public class Lang {
    private static final String[] LANGS = {
            "zh_CN", "zh_TW", "en_US", "th_TH", "id_ID", "ko_KR", "ja_JP", "de_DE",
            "fr_FR", "pt_PT", "es_ES", "tr_TR", "ru_RU", "vi_VN"
    };
    public static final String DEFAULT_LANG = "en_US";

    /** The engine's index of a locale string; an unknown locale gives the default's index. */
    public static int getLangType(String lang) {
        for (int i = 0; i < LANGS.length; i++) {
            if (LANGS[i].equals(lang)) {
                return i;
            }
        }
        return getLangType(DEFAULT_LANG);
    }

    /** The locale string of an engine index; an unknown index gives the default. */
    public static String getLang(int langType) {
        if (langType < 0 || langType >= LANGS.length) {
            return DEFAULT_LANG;
        }
        return LANGS[langType];
    }

    /** The locale in web form: "zh_CN" gives "zh-CN". */
    public static String langToSimpleLocal(String lang) {
        if (lang == null) {
            return DEFAULT_LANG.replace('_', '-');
        }
        return lang.replace('_', '-');
    }
}
