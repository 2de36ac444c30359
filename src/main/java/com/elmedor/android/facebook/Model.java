/*
 * Immutable value carried in an Intent from the friends chooser back to its caller: one friend's
 * id and name, and whether that friend's row was checked.
 */
package com.elmedor.android.facebook;

import java.io.Serializable;

/**
 * A Facebook friend as FacebookFriendsListActivity hands it back: id, name and whether it was
 * chosen.
 */
public class Model implements Serializable {
	/**
	 * Declared explicitly so the serialized form does not depend on a hash computed from the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final boolean selected;

	public Model(String id, String name, boolean selected) {
		this.id = id;
		this.name = name;
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}
}
