/*
 * A raw comparator that orders Strings by String.compareTo, which is case-sensitive; non-String
 * elements throw ClassCastException and nulls throw NullPointerException.
 */
package com.fennoto.sdk;

import java.util.Comparator;

final class StringComparator implements Comparator
{
	public int compareStrings(String first, String second) {
		return first.compareTo(second);
	}

	@Override
	public int compare(Object first, Object second) {
		return compareStrings((String) first, (String) second);
	}
}
