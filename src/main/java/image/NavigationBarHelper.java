package image;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Keeps every item of the bottom bar labelled and in place, instead of the shifting mode the
 * bar uses for more than three items.
 */
public class NavigationBarHelper {

    public static void configure(BottomNavigationView view) {
        // Labels stay on every item, and items no longer slide sideways when one is selected.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
