package binding;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

    public static Spanned fromHtml(String html) {
        // A null input gives an empty Spanned.
        return Html.fromHtml(html == null ? "" : html);
    }

    /**
     * Drops scripts, styles and every tag but paragraphs and line breaks.
     */
    public static String stripMarkup(String html) {
        if (html == null) {
            return "";
        }
        // Scripts and styles go with their content, in any case and across lines. Other tags lose
        // only their markup.
        return html.replaceAll("(?is)<(script|style)\\b.*?</\\1\\s*>", "")
                .replaceAll("(?i)<(?!/?p\\b|br\\b)[^>]*>", "");
    }
}
