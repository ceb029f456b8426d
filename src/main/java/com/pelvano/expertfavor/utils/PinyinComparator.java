/*
 * Sorts City entries by forshort: "@" before all, "#" after all, others by String order, so "A"
 * comes before "B".
 */
package com.pelvano.expertfavor.utils;

import com.pelvano.expertfavor.model.City;

import java.util.Comparator;

public class PinyinComparator implements Comparator<City> {

	@Override
	public int compare(City lhs, City rhs) {
		if (lhs.forshort.equals("@")
				|| rhs.forshort.equals("#")) {
			return -1;
		} else if (lhs.forshort.equals("#")
				|| rhs.forshort.equals("@")) {
			return 1;
		} else {
			return lhs.forshort.compareTo(rhs.forshort);
		}
	}

}
