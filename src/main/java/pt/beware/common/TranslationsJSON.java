/*
 * In-memory translations parsed from JSON, keyed by language code and then by translation key. It
 * can be saved into the database through Localization, optionally tagged with a connection, and
 * filtered beforehand by language or by key. getSomeTranslation answers from the map itself,
 * trying every language in turn until one has the key.
 */
package pt.beware.common;

import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TranslationsJSON extends HashMap<String, Map<String, String>> {

	public void store() {
		Localization.storeTranslations(this);
	}

	public void store(String connection) {
		Localization.storeTranslations(this, connection);
	}

	public static class TranslationsContainerJSON {
		public TranslationsJSON translations;
	}

	/**
	 * If no language has the key, the key itself is returned.
	 */
	public String getSomeTranslation(String key) {

		// An empty map has no languages to try, so the key itself is the answer.
		if (isEmpty()) return key;

		ArrayList<String> langs = new ArrayList<>(keySet());

		// Languages are tried in the order the list has after the moveToTop calls for "pt" and
		// then "en"; the remaining languages keep HashMap iteration order.
		CFListUtils.moveToTop(langs, "pt");
		CFListUtils.moveToTop(langs, "en");

		for (String language : langs) {
			String tr = getTranslation(key, language);
			if (tr != null) return tr;
		}

		return key;
	}

	public ArrayList<String> languagesForKey(String key) {
		ArrayList<String> langs = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> e : entrySet()) {
			if (e.getValue().containsKey(key)) {
				langs.add(e.getKey());
			}
		}
		return langs;
	}

	private String getTranslation(String key, final String language) {
		Map<String, String> languageMap = get(language);
		if (languageMap != null) {
			String s = languageMap.get(key);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Drops every language whose inner map lacks the key; removal goes through the iterator so
	 * that the map can shrink during the loop.
	 */
	public void retainLanguagesThatTranslateKey(String key) {
		final Iterator<Map.Entry<String, Map<String, String>>> it = entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry<String, Map<String, String>> entry = it.next();
			if (!entry.getValue().containsKey(key)) it.remove();
		}
	}

	public static void checkTranslations(String tag, Object source, TranslationsJSON translations) {
		if (translations == null || translations.isEmpty())
			Log.w(tag, "No Translations on JSON " + (source == null ? "" : "@ " + source.toString()));
	}

	public void retainLanguage(final String language) {
		HashSet<String> languages = new HashSet<>();
		languages.add(language);
		retainLanguages(languages);
	}

	public void retainLanguages(final Collection<String> languages) {
		if (languages == null) return;
		final Iterator<Map.Entry<String, Map<String, String>>> it = entrySet().iterator();
		while (it.hasNext()) {
			final String key = it.next().getKey();
			// A regional code also stays when its two-letter base is requested, e.g. retaining
			// "pt" keeps "pt" and "pt-br", but not "en-gb".
			if (!languages.contains(key) && !(key.length() > 2 && languages.contains(key.substring(0, 2)))) {
				it.remove();
			}
		}
	}
}
