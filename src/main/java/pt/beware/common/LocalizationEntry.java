/*
 * One stored translation: a trimmed key, a language code, its text and an optional connection that
 * groups rows by source. The id joins key, language and connection, so the same key can be stored
 * once per language and connection.
 */
package pt.beware.common;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LocalizationEntry.TABLE_NAME)
public class LocalizationEntry extends BaseSync<LocalizationEntry, String> {

	public static final String TABLE_NAME = "LocalizationEntry";
	public static final String CONNECTION_CN = "connection";

	public static final String LANG = "lang";
	public static final String KEY = "key";

	/**
	 * Built by makeId, e.g. key "ok", lang "pt" and connection "c1" give "ok_pt_c1"; a null
	 * connection gives "ok_pt".
	 */
	@DatabaseField(id = true)
	public String id;

	@DatabaseField(canBeNull = false, index = true)
	public String key;
	@DatabaseField(canBeNull = false, index = true)
	public String lang;
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String translation;
	@DatabaseField(columnName = CONNECTION_CN)
	public String connection;

	LocalizationEntry() {
	}

	/**
	 * @deprecated Add {@code connection}
	 */
	@Deprecated
	public LocalizationEntry(String key, String lang, String translation) {
		this(key, lang, translation, null);
	}

	public LocalizationEntry(String key, String lang, String translation, final String connection) {
		super();
		// Trimming before makeId keeps the id and key consistent; a null key or translation throws
		// here.
		key = key.trim();
		this.id = makeId(key, lang, connection);
		this.key = key;
		this.lang = lang;
		this.translation = translation.trim();
		this.connection = connection;
	}

	@Override
	public String getId() {
		return id;
	}

	static String makeId(final String key, final String lang, final String connection) {
		return key + "_" + lang
				+ (connection != null ? "_" + connection : "");
	}

	/**
	 * Creates an entry with only the language set.
	 */
	public LocalizationEntry(String lang) {
		super();
		this.lang = lang;
	}

	/**
	 * Used with SQL LIKE, where "%" matches any suffix and "_" matches any single character.
	 */
	public static String makeSearchId(String key, String lang) {
		return key + "_" + lang + "%";
	}

}
