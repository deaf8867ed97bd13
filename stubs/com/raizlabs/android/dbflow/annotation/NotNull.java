// Stands in for DBFlow 2.x: marks a column (or parameter) that must not be null; the NOT NULL itself is in each adapter's creation query.
package com.raizlabs.android.dbflow.annotation;

public @interface NotNull {
}
