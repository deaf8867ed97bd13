// Stands in for DBFlow 2.x: one condition of a WHERE or SET list.
package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.sql.Query;

public interface SQLCondition extends Query {
}
