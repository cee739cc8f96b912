package com.fennoto.sdk;

import java.util.Comparator;

/**
 * Natural String order. A null element throws NullPointerException.
 */
final class StringComparator implements Comparator
{
	public int compareStrings(String s, String s1) {
		return s.compareTo(s1);
	}

	@Override
	public int compare(Object obj, Object obj1) {
		return compareStrings((String) obj, (String) obj1);
	}
}
