/*
 * Keeps one current UI language and serves translated strings for it from LocalizationEntry rows
 * in the local database. Language selection goes through setLanguage, setCorrectLanguage or init
 * down to setLanguageCode, which records the lowercased code, resolves its Locale and reloads
 * STRINGS_CACHE from the database. If no database helper exists yet, the requested language is
 * parked in sFutureLanguage, and init applies it later. The t, tf, ttf and tOtherLangs variants
 * all read through STRINGS_CACHE first and query the database only on a miss. Batch storage and
 * per-connection deletion manage the translation rows themselves.
 */
package pt.beware.common;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renleren.common.BaseDatabase;
import com.renleren.common.CFApp;
import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.LocalizationUtils;
import com.renleren.common.utils.Log;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static-only holder; the private constructor blocks instantiation, and all state lives in the
 * static fields below.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class Localization {

	private static final String KEY_LANGUAGE = "LANGUAGE";
	// Holds key-to-translation pairs for the current language, plus entries keyed "lang=>key" for
	// lookups in any other language; missing keys are cached with their fallback, so repeated
	// misses skip the database.
	private static final Map<String, String> STRINGS_CACHE = new HashMap<>();
    private static SharedPreferences s_preferences;
    private static String sDefaultLanguage;
    private static String sCurrentLang;
    private static Locale sCurrentLocale;
    // A language requested before the database helper existed; init consumes and clears it.
    private static String sFutureLanguage;
    private static LocalizationUtils.Lang sLang;
    private static final String TAG = Localization.class.getSimpleName();

	private Localization() {
	}

    public static void setDefaultLanguage(String language) {
        sDefaultLanguage = language;
    }

	private static RuntimeExceptionDao<LocalizationEntry, String> getLocalizationDao() {
		return BaseDatabase.getRTDao(LocalizationEntry.class);
	}

    // Call once the database is available: a parked request wins over the saved preference, and
    // setLanguage also persists it.
    public static void init() {
        if (sFutureLanguage != null) {
            setLanguage(sFutureLanguage);
            sFutureLanguage = null;
        } else {
            setLanguageCode(getLanguageCode());
        }
    }

    public static String getLanguageCode() {
        // Returns the saved code, or sDefaultLanguage when none was stored; both can be null, in
        // which case setLanguageCode only logs.
        return getUserPreferences().getString(KEY_LANGUAGE, sDefaultLanguage);
    }

    private static void clearLanguagePreference() {
        getUserPreferences().edit().remove(KEY_LANGUAGE).apply();
    }

    private static SharedPreferences getUserPreferences() {
        if (s_preferences == null)
            s_preferences = CFApp.getUserPreferences("LangPrefs");
        return s_preferences;
    }

    /**
	 * Stores the Language into the preferences and sets the language.
	 *
	 * @param language The language to be used
	 */
	public static void setLanguage(String language) {

        // Without a helper, nothing is stored in preferences yet; only the request is remembered.
        if (BaseDatabase.tryGetHelper() == null) {
            sFutureLanguage = language;
            return;
        }

        // The requested code is normalised to a language actually present in the table before
        // being saved, e.g. "PT" becomes the stored "pt".
        String code = fixCode(language);
        Log.i(TAG, "Setting Language to " + code);

        Log.put(TAG, "Language", code);
		getUserPreferences().edit().putString(KEY_LANGUAGE, code).apply();
		setLanguageCode(code);
	}

	// Resets every piece of language state including the saved preference, so the next
	// getCurrentLanguage finds nothing unless a default is set again.
	public static void clearCurrentLanguage() {
		clearCache();
		clearLanguagePreference();
		sDefaultLanguage = null;
        sCurrentLang = null;
        sCurrentLocale = null;
        sFutureLanguage = null;
		sLang = null;
	}

	// Unlike setLanguage, the code is stored as given, without fixCode, and the cache is dropped
	// before setLanguageCode runs.
	public static void setCorrectLanguage(String language) {
		if(BaseDatabase.getHelper() == null) {
			sFutureLanguage = language;
		} else {
			clearCache();
			getUserPreferences().edit().putString(KEY_LANGUAGE, language).apply();
			setLanguageCode(language);
		}
	}

	// Scans one row per distinct lang: an exact case-insensitive match wins immediately; otherwise
	// the first lang that starts with the request is used, e.g. "pt" with only "pt-br" stored
	// gives "pt-br". Unmatched or failed queries return the input unchanged.
	private static String fixCode(String language) {
		RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
		String bestMatch = null;
		try {
			//noinspection UnnecessaryLocalVariable
			final QueryBuilder<LocalizationEntry, String> queryBuilder = dao.queryBuilder().groupBy("lang");
			for (LocalizationEntry e : queryBuilder.query()) {
				if (e.lang.equalsIgnoreCase(language)) return e.lang;
				if (bestMatch == null && e.lang.startsWith(language)) bestMatch = e.lang;
			}
		} catch (SQLException e) {
			Log.e(TAG, "Exception", e);
		}
		if (bestMatch == null) {
			Log.w(TAG, "Could not match Lang " + language);
			return language;
		}
		return bestMatch;
	}

	// Applies a language for lookups without writing it to preferences, so the next init or
	// getLanguageCode still sees the saved one.
	public static void setTemporaryLanguageCode(String lang) {
		setLanguageCode(fixCode(lang));
	}

    private static void setLanguageCode(String language) {
        if (language == null) {
            Log.w(TAG, "setLanguageCode(null) does nothing…");
            return;
        }

        if (BaseDatabase.tryGetHelper() == null) {
            sFutureLanguage = language;
            return;
        }

        // Comparison and storage use the lowercased code, but setSystemLanguage receives the
        // original spelling.
        String code = language.toLowerCase();
        Log.i(TAG, "Setting Language Code: " + code);
        // Re-selecting the current language is a no-op and keeps the existing cache.
        if (!code.equals(sCurrentLang)) {
            LocalizationUtils.setSystemLanguage(language);
            // Clearing sLang makes getCurrentLang rebuild its Lang for the new code.
            sLang = null;
            sCurrentLang = code;
            sCurrentLocale = LocalizationUtils.getLocale(code);
            clearCache();
            fillCache();
        }
    }

    // Lazily applies the saved preference on first use; the result can still be null when no
    // preference, no default, or no database helper exists.
    public static String getCurrentLanguage() {
        if (sCurrentLang == null) {
            final String languageCode = getLanguageCode();
            if (languageCode != null) setLanguageCode(languageCode);
        }
        return sCurrentLang;
    }

    public static Locale getCurrentLocale() {
        if (sCurrentLocale == null) {
            final String language = getCurrentLanguage();
            if (language != null) {
                sCurrentLocale = LocalizationUtils.getLocale(language);
            }
        }
        return sCurrentLocale;
    }

    // Built on demand from the current code and reused until the language changes.
    public static LocalizationUtils.Lang getCurrentLang() {
		if (sLang == null) {
			final String language = getCurrentLanguage();
			if (language != null) {
				sLang = new LocalizationUtils.Lang(language);
			}
		}
		return sLang;
	}

	/**
	 * @return The list of languages for which there are translations of the key in the DB. (EN-US, FR-FR, FR-CA)
	 */
	public static List<String> languagesForKey(String key) {
		final RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
		List<String> ret = new ArrayList<>();
		try {
			// One row per stored language of that key, so a key present in "pt" and "pt-br" yields
			// both codes.
			for (LocalizationEntry entry : dao.queryForEq("key", key)) {
				ret.add(entry.lang);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception @ languagesForKey", e);
			return new ArrayList<>();
		}
		return ret;
	}

	private static void clearCache() {
		Log.v(TAG, "Clearing language cache.");
		STRINGS_CACHE.clear();
	}

	// Replaces the whole cache with the current language's rows, including base-language rows
	// added by getTranslationsBD.
	private static void fillCache() {
		if (sCurrentLang == null) return;
		Log.v(TAG, "Will cache localization strings for " + sCurrentLang);
		final List<LocalizationEntry> entries = getTranslationsBD();
		// Only this refill is done under the map's lock.
		synchronized (STRINGS_CACHE) {
			STRINGS_CACHE.clear();
			for (final LocalizationEntry entry : entries) {
				STRINGS_CACHE.put(entry.key, entry.translation);
			}
		}
		Log.v(TAG, "Cached " + STRINGS_CACHE.size() + " strings : " + sCurrentLang);
	}

	// Returns the current language's rows; for a five-character code it also adds the base
	// language's rows whose keys are missing. E.g. "fr-ca" gets every fr-ca row plus the "fr" rows
	// with other keys.
	private static List<LocalizationEntry> getTranslationsBD() {
		if (sCurrentLang == null) {
			return Collections.emptyList();
		}

		RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
		try {
			final QueryBuilder<LocalizationEntry, String> langQueryBuilder = dao.queryBuilder();
			langQueryBuilder.where().eq(LocalizationEntry.LANG, sCurrentLang);

			List<LocalizationEntry> list = langQueryBuilder.query();

			if (sCurrentLang.length() == 5) {
				final QueryBuilder<LocalizationEntry, String> q = dao.queryBuilder();
				q.where().eq(LocalizationEntry.LANG, sCurrentLang.substring(0, 2)).and()
						.notIn(LocalizationEntry.KEY, langQueryBuilder.selectColumns(LocalizationEntry.KEY));
				list.addAll(q.query());
			}
			return list;
		} catch (SQLException e) {
			Log.e(TAG, "Exception @ setCache", e);
			return Collections.emptyList();
		}
	}

	// Builds a fresh map each call, bypassing and leaving STRINGS_CACHE untouched.
	public static Map<String, String> translations() {
		Map<String, String> map = new HashMap<>();
		final List<LocalizationEntry> entries = getTranslationsBD();
		for (final LocalizationEntry entry : entries) {
			map.put(entry.key, entry.translation);
		}
		return map;
	}

	public static String translate(String key, String lang, String fallback,
	                               boolean noEnFallback) {
		// A null key is logged with a stack trace and yields an empty string rather than a lookup.
		if (key == null) {
			Log.w(TAG, "", new RuntimeException("key is null"));
			return "";
		}

        // An empty cache means no fill has happened since the last clear, so it is reloaded before
        // the lookup.
        if (sCurrentLang != null && STRINGS_CACHE.isEmpty()) {
            fillCache();
        }

		// CodeUtils.equals is used so that a null lang can match a null current language.
		if (CodeUtils.equals(lang, sCurrentLang)) {
			String s = STRINGS_CACHE.get(key);
			if (s == null) {
				// 2 A STRING WASN'T FOUND
				if (!noEnFallback && sCurrentLang != null && lang.equals(sCurrentLang) && !STRINGS_CACHE.isEmpty()) {
					// ES, FR, PT, etc. DO NOTHING
				} else {
					s = getTranslation(key, lang, fallback);
				}
				if (s == null) {
					// The miss is cached with the fallback, or with "" when none was given, so the
					// next call returns it straight from the map.
					if (fallback == null) fallback = "";
					STRINGS_CACHE.put(key, fallback);
					Log.v(TAG, "Translation " + lang + ":" + key + " wasn't found. Returning key/fallback.");
					return fallback;
				}
			}
			return s;
		} else {
			// Other-language results share the same map under a prefixed key, e.g. lang "en" and
			// key "ok" become "en=>ok"; they are dropped with it whenever the cache is cleared.
			final String cacheKey = lang + "=>" + key;
			String s = STRINGS_CACHE.get(cacheKey);
			if (s != null) return s;
			// not in cache, get from DB (will return key or fallback if not found)
			s = getTranslation(key, lang, fallback);
			STRINGS_CACHE.put(cacheKey, s);
			return s;
		}
	}


	// Tries an id prefix match for key and lang first; failing that, it takes the first row with
	// that key in any language. Only if both miss does it return fallback, or the key itself; a
	// query error returns the key.
	private static String getTranslation(String key, String lang, String fallback) {
		if (lang == null) Log.w(TAG, "Please set the current Language!");
		try {
			Log.v(TAG, "Hitting the DB for the translation of '" + key + "' to " + lang);

			final RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
			final QueryBuilder<LocalizationEntry, String> q = dao.queryBuilder();
			// Ids are key_lang or key_lang_connection, so the pattern "key_lang%" matches rows of
			// every connection, and also longer codes such as "pt-br" when lang is "pt".
			q.where().like("id", LocalizationEntry.makeSearchId(key, lang));
			LocalizationEntry entry = q.queryForFirst();

			if (entry == null) {
				final QueryBuilder<LocalizationEntry, String> q2 = dao.queryBuilder();
				q2.where().eq(LocalizationEntry.KEY, key);
				entry = q2.queryForFirst();
			}

			if (entry != null) {
				Log.v(TAG, "Found " + entry.id);
				return entry.translation;
			} else {
				return fallback != null ? fallback : key;
			}
		} catch (SQLException e) {
			Log.e(TAG, "" + e.getMessage(), e);
			return key;
		}
	}

	// Tries each language in the given order and returns the first hit; unlike the other overload
	// there is no any-language lookup by key alone.
	private static String getTranslation(String key, String fallback, String... langs) {
		try {
			Log.v(TAG, "Hitting the DB for the translation of '" + key + "' to " + Arrays.toString(langs));
			final RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();

			LocalizationEntry entry;
			final QueryBuilder<LocalizationEntry, String> q = dao.queryBuilder();
			for (String lang : langs) {
				q.where().like("id", LocalizationEntry.makeSearchId(key, lang));
				entry = q.queryForFirst();
				if (entry != null) {
					Log.v(TAG, "Found " + entry.id);
					return entry.translation;
				}
			}

			return fallback != null ? fallback : key;
		} catch (SQLException e) {
			Log.e(TAG, "" + e.getMessage(), e);
			return key;
		}
	}

	static void storeTranslations(final Map<String, Map<String, String>> translationMap) {
		storeTranslations(translationMap, null);
	}

	// All rows are written in one ORMLite batch; "en-gb" is stored as "en" and language codes are
	// lowercased, so later lookups by lowercased code find them.
	public static void storeTranslations(final Map<String, Map<String, String>> translationMap, final String connection) {

		final RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();

		//noinspection ConstantConditions
		dao.callBatchTasks(() -> {
			int i = 0;
			for (Map.Entry<String, Map<String, String>> langEntry : translationMap.entrySet()) {
				final String lang = langEntry.getKey().toLowerCase();
				String storedLang = lang.equals("en-gb") ? "en" : lang;

				Log.d(TAG, "Storing translations for lang: " + storedLang);
				for (Map.Entry<String, String> translationEntry : langEntry.getValue().entrySet()) {
					// Adds up the counts returned by store for the closing log line only.
					i += new LocalizationEntry(translationEntry.getKey(), storedLang, translationEntry.getValue(), connection)
							.store(dao);
				}
			}
			Log.v(TAG, i + " localized texts entered for connection " + connection);
			return null;
		});

		// The cache is dropped after the batch if any language received new rows.
		if (!translationMap.isEmpty()) {
			STRINGS_CACHE.clear();
		}
	}

	public static boolean hasTranslations() {
		return !isEmpty();
	}

	public static boolean isEmpty() {
		// True when the table has no rows at all, whatever the language or connection.
		return getLocalizationDao().countOf() == 0;
	}

	public static boolean hasTranslationsForConnection(final String connection) {
		Log.d(TAG, "DELETING " + connection);
		final QueryBuilder<LocalizationEntry, String> dao = getLocalizationDao().queryBuilder();
		try {
			dao.where().eq("connection", connection);
			// Limiting to one row makes the count 0 or 1, enough for the yes/no answer.
			dao.limit(1L);
			return dao.countOf() > 0;
		} catch (SQLException e) {
			Log.e(TAG, "" + e.getMessage(), e);
			return false;
		}
	}

	public static void deleteTranslationsForConnection(final String connection) {
		Log.d(TAG, "DELETING " + connection);
		final DeleteBuilder<LocalizationEntry, String> dao = getLocalizationDao().deleteBuilder();
		try {
			dao.where().eq("connection", connection);
			dao.delete();
		} catch (SQLException e) {
			Log.e(TAG, "" + e.getMessage(), e);
		}
	}

	// Deletes rows whose connection is any value in the list, in a single statement.
	public static void deleteTranslationsForConnection(final List<String> connection) {
		Log.d(TAG, "DELETING " + connection);
		final DeleteBuilder<LocalizationEntry, String> dao = getLocalizationDao().deleteBuilder();
		try {
			dao.where().in("connection", connection);
			dao.delete();
		} catch (SQLException e) {
			Log.e(TAG, "" + e.getMessage(), e);
		}
	}

	@Deprecated
	public static void t(ViewGroup container, int... viewIds) {
		for (int tvId : viewIds) {
			TextView tv = ((TextView) container.findViewById(tvId));
			if (tv != null) {
				tv.setText(t(String.valueOf(tv.getText())));
			}
		}
	}

	@Deprecated
	public static void t(TextView... textViews) {
		if (textViews == null) return;
		for (TextView t : textViews) {
			if (t != null) {
				t.setText(t(String.valueOf(t.getText())));
			}
		}
	}


	@Deprecated public static String t(String s) {
		return translate(s, sCurrentLang, null, false);
	}

	public static String t(String s, String lang) {
		return translate(s, lang, null, false);
	}

	/**
	 * Fallback Translation. Tries to find a translation for the given key, and if that fails returns the key itself.
	 */
	public static String tf(String key) {
		// Without a current language, no lookup happens and the key is returned as is.
		if (sCurrentLang != null) return translate(key, sCurrentLang, key, false);
		else return key;
	}

	/** tf(key), or tfEN(key) if that returns the key itself */
	public static String translateOrEnFallback(String key) {
		// A result equal to the key is treated as untranslated, so English is tried next.
		final String tf = tf(key);
		if (tf.equals(key)) {
			return tfEN(key);
		} else {
			return tf;
		}
	}

	public static String tfEN(String key) {
		// Passing noEnFallback=true forces a database lookup on a cache miss even when English is
		// the current language.
		return translate(key, "en", key, true);
	}

	/**
	 * If the key can't be found in the current language will try its base language or EN instead
	 */
	public static String tOtherLangs(String s) {
		// Order of attempts: cache, then the current language, its two-letter base for codes of
		// five or more characters, "en", and "" through the varargs lookup. The result is cached
		// under the bare key, so a key found in another language is later served as if it were the
		// current one.
		String tr = null;

		if (sCurrentLang != null) {
			if (STRINGS_CACHE.isEmpty()) fillCache();
			tr = STRINGS_CACHE.get(s);

			if (tr != null) {
				return tr;
			}

			if (sCurrentLang.length() >= 5) {
				tr = getTranslation(s, null, sCurrentLang, sCurrentLang.substring(0, 2), "en", "");
			} else {
				tr = getTranslation(s, null, sCurrentLang, "en", "");
			}
		}
		// Also reached when no language is set; without a fallback the varargs lookup ends with
		// the key itself.
		if (tr == null) {
			tr = getTranslation(s, null, "en", "");
		}
		STRINGS_CACHE.put(s, tr);
		return tr;
	}

	 /**
	 * If the string isn't translated in the current language will check other languages.
	 * @param s The String to translate
	 * @param fallback The fallback string
	 * @return Translated string, the fallback or the key; null if no language is set.
	 */
	public static String tOtherLangs(String s, String fallback) {
		// Same order as the one-argument version, but without an English retry when no language is
		// set, so tr stays null and that null is cached and returned.
		String tr = null;

		if (sCurrentLang != null) {
			if (STRINGS_CACHE.isEmpty()) fillCache();
			tr = STRINGS_CACHE.get(s);

			if (tr != null) {
				return tr;
			}

			if (sCurrentLang.length() >= 5) {
				tr = getTranslation(s, fallback, sCurrentLang, sCurrentLang.substring(0, 2), "en", "");
			} else {
				tr = getTranslation(s, fallback, sCurrentLang, "en", "");
			}
		}
		STRINGS_CACHE.put(s, tr);
		return tr;
	}

	/**
	 * Returns the translation if something is found.<br />
	 * If no translation is found, returns the given fallback String.
	 */
	public static String tf(final String key, final String fallback) {
		if (sCurrentLang != null) {
			return translate(key, sCurrentLang, fallback, false);
		} else return fallback;
	}

	// The fallback is itself treated as a key and translated, falling back to its own text.
	public static String ttf(final String translationKey, final String fallback) {
		String translation = tOrNull(translationKey);
		return translation != null ? translation : tf(fallback);
	}

	public static String ttf(String key, String otherLanguageFallback, String generalFallback) {
		String translation = tOrNull(key);
		if (translation == null) {
			return tf(otherLanguageFallback, generalFallback);
		}

		return translation;
	}

	public static String tOrNull(String key) {
		// Passing "" as fallback lets stripToNull turn both a miss and a blank translation into
		// null.
		return key == null ? null : StringUtils.stripToNull(translate(key, sCurrentLang, "", false));
	}

	public static String anyTranslation(String key){
		// Falls back to English when no language is set; noEnFallback=true makes a miss query the
		// database, whose key-only step accepts a row in any language.
		return translate(key, StringUtils.defaultString(sCurrentLang, "en"), null, true);
	}

	// Implemented by objects that own translations, so their rows can be deleted together by
	// connection.
	public interface Connection {
		String getTranslationConnection();
	}

	public static void deleteByConnection(Collection<? extends Connection> collection) {
		ArrayList<String> list = new ArrayList<>();
		for (Connection s : collection) {
			list.add(s.getTranslationConnection());
		}
		deleteTranslationsForConnection(list);
	}

	// Adds rows without clearing the cache, overwriting keys already present with this
	// connection's text.
	public static void cacheConnection(final String mConnection) {
		for (final LocalizationEntry entry : Localization.getTranslationsForConnection(mConnection)) {
			STRINGS_CACHE.put(entry.key, entry.translation);
		}
	}

	private static List<LocalizationEntry> getTranslationsForConnection(final String connection) {
		try {
			final QueryBuilder<LocalizationEntry, String> langQueryBuilder;
			langQueryBuilder = getLocalizationDao().queryBuilder();
			// Restricted to the current language; with sCurrentLang null the equality matches no
			// rows.
			langQueryBuilder.where().eq(LocalizationEntry.CONNECTION_CN, connection).and().eq(LocalizationEntry.LANG, sCurrentLang);
			return langQueryBuilder.query();
		} catch (SQLException e) {
			Log.e(TAG, "" + e.getMessage(), e);
			return Collections.emptyList();
		}

	}



}
