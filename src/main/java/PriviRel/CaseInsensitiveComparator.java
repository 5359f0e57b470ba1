/*
 * Compares strings without regard to case using String.CASE_INSENSITIVE_ORDER; compare casts both
 * arguments to String first.
 */
package PriviRel;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator {
	public int compareStrings(String s1, String s2) {
		return String.CASE_INSENSITIVE_ORDER.compare(s1,
				s2);
	}

	@Override
	public int compare(Object a, Object b) {
		return compareStrings((String) a, (String) b);
	}
}
