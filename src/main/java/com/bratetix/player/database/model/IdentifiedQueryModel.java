/*
 * Gives DBFlow query models an Identifiable id read from the public rowId field.
 */
package com.bratetix.player.database.model;

import com.raizlabs.android.dbflow.structure.BaseQueryModel;

public abstract class IdentifiedQueryModel extends BaseQueryModel implements Identifiable {
	public long rowId;

	@Override
    public long getId() {
		return this.rowId;
	}
}
