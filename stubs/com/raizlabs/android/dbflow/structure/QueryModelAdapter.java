// Stands in for DBFlow 2.x: loads a query model (no table) from the columns of a query.
package com.raizlabs.android.dbflow.structure;

public abstract class QueryModelAdapter<T extends Model> extends InstanceAdapter<T> {
}
