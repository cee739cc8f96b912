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
	 * defaultStr is the key looked up. If no language has it, defaultStr itself is returned.
	 */
	public String getSomeTranslation(String defaultStr) {

		if (isEmpty()) return defaultStr;

		ArrayList<String> langs = new ArrayList<>(keySet());

		// Moving "pt" and then "en" is meant to try "en" first, then "pt", then the rest.
		CFListUtils.moveToTop(langs, "pt");
		CFListUtils.moveToTop(langs, "en");

		for (String l : langs) {
			String tr = getTranslation(defaultStr, l);
			if (tr != null) return tr;
		}

		return defaultStr;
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

	private String getTranslation(String defaultStr, final String l) {
		Map<String, String> languageMap = get(l);
		if (languageMap != null) {
			String s = languageMap.get(defaultStr);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Drops every language whose map lacks the key.
	 */
	public void retainLanguagesThatTranslateKey(String s) {
		final Iterator<Map.Entry<String, Map<String, String>>> it = entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry<String, Map<String, String>> entry = it.next();
			if (!entry.getValue().containsKey(s)) it.remove();
		}
	}

	/**
	 * Only logs. The map is never changed.
	 */
	public static void checkTranslations(String tag, Object o, TranslationsJSON r) {
		if (r == null || r.isEmpty())
			Log.w(tag, "No Translations on JSON " + (o == null ? "" : "@ " + o.toString()));
	}

	public void retainLanguage(final String pt) {
		HashSet<String> pt1 = new HashSet<>();
		pt1.add(pt);
		retainLanguages(pt1);
	}

	/**
	 * A null collection leaves the map untouched. Listing "pt" keeps "pt" and "pt-br", but listing
	 * "pt-br" does not keep "pt".
	 */
	public void retainLanguages(final Collection<String> pt) {
		if (pt == null) return;
		final Iterator<Map.Entry<String, Map<String, String>>> it = entrySet().iterator();
		while (it.hasNext()) {
			final String key = it.next().getKey();
			if (!pt.contains(key) && !(key.length() > 2 && pt.contains(key.substring(0, 2)))) {
				it.remove();
			}
		}
	}
}
