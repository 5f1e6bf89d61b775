/*
 * Copies a list, where Play services wraps a data holder.
 */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a buffer of Google+ people of Google Play services, which can't be had here. */
public class PersonBuffer {

	private final List<Person> mPeople;

	public PersonBuffer(List<Person> people) {
		mPeople = new ArrayList<>(people);
	}

	public int getCount() {
		return mPeople.size();
	}

	public Person get(int position) {
		return mPeople.get(position);
	}

	/** Releases the people held. */
	public void close() {
		mPeople.clear();
	}
}
