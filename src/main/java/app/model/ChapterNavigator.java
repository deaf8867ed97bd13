/*
 * Maps a playback position to an index in a playable's chapter list and finds the neighbouring
 * chapter index. The next and previous lookups both find the current chapter through
 * chapterIndexAt first. They return -1 when it returns -1, or when the position is already in the
 * last or first chapter.
 */
package app.model;

import java.util.List;

public class ChapterNavigator {

    public static int nextChapterIndex(Playable playable, long currentPosition) {

        // get current chapter
        int chapter = chapterIndexAt(playable, currentPosition);

        if (chapter == -1) return -1; // no chapter
        if (chapter == playable.getChapters().size() - 1) return -1; // last

        return chapter + 1;
    }

    public static int previousChapterIndex(Playable playable, long currentPosition) {

        // get current chapter
        int chapter = chapterIndexAt(playable, currentPosition);

        if (chapter == -1) return -1; // no chapter
        if (chapter == 0) return -1; // first

        return chapter - 1;
    }

    public static int chapterIndexAt(Playable playable, long currentPosition) {

        // nothing
        if (playable == null || currentPosition > playable.getLength() || currentPosition < 0) {
            // A position equal to the length still passes this check; only a null playable, a
            // negative position or one past the length gives -1 here.
            return -1;
        }

        // no chapters
        List<? extends Playable.Chapter> chapters = playable.getChapters();
        if (chapters == null || chapters.size() == 0) return -1;

        // find chapter
        for (int i = 0; i < chapters.size(); i++) {
            Playable.Chapter c = chapters.get(i);
            // Start is inclusive and end exclusive. A chapter starting at 1000 with duration 500
            // holds positions 1000 to 1499, and 1500 falls to the next chapter or to none. If
            // chapters overlap, the lower index wins.
            if (currentPosition >= c.getStart() && currentPosition < c.getStart() + c.getDuration()) {
                return i;
            }
        }

        return -1; // we have chapters, but we aren't in one
    }
}
