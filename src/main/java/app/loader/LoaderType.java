package app.loader;

/**
 * Kinds of content the screens load. The index is the LoaderManager id; the name keys network
 * requests and is the category of their update broadcasts.
 */
public enum LoaderType {
    /**
     * Ids and names come from ordinal() and name(), so reordering or renaming constants changes
     * both. Add new constants at the end.
     */
    STORIES, PLEDGE_FREE_STREAM, BROADCASTS, YOUR_DOWNLOADS, PLAYLIST, TOPICS, YOUR_PLAYLIST,
    YOUR_PLAYLIST_ALL, SHOWS, SCHEDULE, RECENTLY_PLAYED, EXPLORE;

    public int getIndex() {
        return ordinal();
    }

    public String getLoaderName() {
        return name();
    }
}
