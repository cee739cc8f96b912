/*
 * Maps a media category such as audios or gallery to a list of file names or URLs, and is
 * serialized to and from JSON with Gson. Entries not starting with "http" become full URLs by
 * prefixing the multimedia base URL from RouteCore. getFirst picks the first entry of a category,
 * translates non-network audio names and passes the result through Utils.machinify. getFirstFile
 * and getFirstUrl turn that entry into a local file or a URL.
 */
package pt.beware.RouteCore;

import android.webkit.URLUtil;

import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.Log;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pt.beware.common.Localization;

public class Multimedia extends HashMap<String, ArrayList<String>> implements Serializable {

	public static final String kAUDIOS = "audios";
	static final String kGALLERY = "gallery";
	static final String image_exts = "jpg|jpeg|gif|bmp|png";
	static final String audio_exts = "mp3";
	static final String video_exts = "mp4";
	private static final String TAG = Multimedia.class.getSimpleName();

	private static String wrapWithBaseUrl(String url) {
		if (url == null) return null;

		// Any string starting with "http", https included, is returned as is; "a.jpg" becomes the
		// base URL followed by "a.jpg".
		if (url.startsWith("http")) return url;
		return RouteCore.getCore().getAnyBaseMultimediaUrl()  + url;
	}

	public void addAudioUrls(List<String> audiosList) {
		append(kAUDIOS, audiosList);
	}

	public void addGalleryUrls(List<String> galleryList) {
		append(kGALLERY, galleryList);
	}

	private ArrayList<String> wrapWithBaseUrl(ArrayList<String> in) {
		if (in == null) return new ArrayList<>();
		return CFListUtils.map(in, Multimedia::wrapWithBaseUrl);
	}

	String getFirstGalleryUrl() { return CFListUtils.first(getGalleryUrls()); }

	private ArrayList<String> cachedGalleryUrls = null;

	/**
	 * Built on the first call and reused afterwards; a missing gallery entry yields an empty list
	 * rather than null.
	 */
	public ArrayList<String> getGalleryUrls() {
		if (cachedGalleryUrls == null) cachedGalleryUrls = getUrls(kGALLERY);
		return cachedGalleryUrls;
	}

	private ArrayList<String> getUrls(String field) {
		return wrapWithBaseUrl(get(field));
	}

	private static Multimedia FromJSON(String json) { return new Gson().fromJson(json, Multimedia.class); }

	static Multimedia createMultimediaObject(String multimediaString) {
		// A null, empty or literal "null" string, and any JSON that Gson fails to parse, all give
		// an empty Multimedia instead of an error.
		if (multimediaString == null || multimediaString.isEmpty() || "null".equals(multimediaString)) return new Multimedia();

		try {
			return FromJSON(multimediaString);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage(), e);
			return new Multimedia();
		}

	}

	private String getFirst(String field) {
		ArrayList<String> strings = get(field);

		if (strings == null || strings.isEmpty()) return null;

		String name = strings.get(0);

		if (name == null) return null;

		// Only audio names that aren't network URLs are treated as localization keys; other
		// categories and network audio URLs are used unchanged.
		if (kAUDIOS.equals(field) && !URLUtil.isNetworkUrl(name)) {
			name = Localization.t(name);
		}

		name = Utils.machinify(name);

		return name;
	}

	File getFirstFile(String s) {
		String first = getFirst(s);
		return first == null ? null : Utils.getFullPath(first);
	}

	public String getFirstUrl(String field) {
		String first = getFirst(field);
		return first == null ? null : wrapWithBaseUrl(first);
	}

    public String toJson() {
		return new Gson().toJson(this);
    }

	private void append(String field, List<String> list) {
		ArrayList<String> existing = get(field);
		// Creates the category list on first use and then appends; the passed list must not be
		// null, because addAll would throw.
		if (existing == null) {
			existing = new ArrayList<>();
			put(field, existing);
		}
		existing.addAll(list);
	}

	public interface Contains {

		Multimedia getMultimedia();

	}

	public enum Type {
		IMAGE, AUDIO, VIDEO;

		@Override
		public String toString() {
			// Returns the category's extensions joined by "|" rather than the constant's name.
			switch (this) {
			case IMAGE:
				return image_exts;
			case AUDIO:
				return audio_exts;
			case VIDEO:
				return video_exts;
			}
			throw new UnsupportedOperationException("uh?");
		}
	}
}
