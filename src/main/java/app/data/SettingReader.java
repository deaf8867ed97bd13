/*
 * Read-only view of settings that offers just boolean lookup by key; SettingDao implements it.
 */
package app.data;

public interface SettingReader {
	boolean getBoolean(String setting);
}
