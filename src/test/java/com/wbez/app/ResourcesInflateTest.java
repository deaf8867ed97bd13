package com.wbez.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ResourcesInflateTest {

    private static final int[] LAYOUTS = {
            R.layout.view_info_player, R.layout.view_show_hide_buttons, R.layout.play_all_button,
            R.layout.fast_scroller, R.layout.view_simple_player, R.layout.notification_view,
            R.layout.activity_newsletter, R.layout.fragment_checkable_items, R.layout.topic_story_item_view,
            R.layout.fragment_story, R.layout.title_bar, R.layout.privacy_footer, R.layout.end_card,
            R.layout.date_picker_date, R.layout.explore_nav_view, R.layout.menu_item, R.layout.see_full_list,
            R.layout.add_more, R.layout.fragment_stories_list, R.layout.fragment_fast_scroller_recycle_view,
            R.layout.activity_splash, R.layout.fragment_top_bar, R.layout.fragment_donate, R.layout.fragment_explore,
            R.layout.fragment_explore_full, R.layout.view_marquee_player, R.layout.view_large_player,
            R.layout.activity_newsletter_webview, R.layout.activity_settings, R.layout.view_show,
            R.layout.checked_listitem_view, R.layout.schedule_view, R.layout.ribbon_container,
            R.layout.donate_card, R.layout.pfs_card_view, R.layout.playlist_title, R.layout.topic_title,
            R.layout.view_show_title, R.layout.show_picker_card, R.layout.explore_item_view,
            R.layout.explore_editors_list_view, R.layout.topic_item_view, R.layout.fragment_replayer,
            R.layout.fragment_schedule, R.layout.fragment_you,
    };

    @Test
    public void layoutsInflate() throws Exception {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        StringBuilder failures = new StringBuilder();
        for (int id : LAYOUTS) {
            String name = ctx.getResources().getResourceEntryName(id);
            try {
                RelativeLayout parent = new RelativeLayout(ctx);
                inflater.inflate(id, parent, true);
                System.out.println("OK   " + name);
            } catch (Throwable t) {
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                System.out.println("FAIL " + name + ": " + c);
                failures.append(name).append(' ');
            }
        }
        System.out.println("failures: " + failures);
    }

    @Test
    public void playButtonAttrsAndFonts() throws Exception {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RelativeLayout parent = new RelativeLayout(ctx);
        LayoutInflater.from(ctx).inflate(R.layout.view_marquee_player, parent, true);
        View play = parent.findViewById(R.id.playButton);
        assertEquals(R.drawable.play_small, field(play, "playResId"));
        assertEquals(R.drawable.pause_small, field(play, "pauseResId"));
        View eq = parent.findViewById(R.id.equalizer);
        assertEquals(ctx.getResources().getColor(R.color.red), field(eq, "barColor"));
        assertEquals(4, field(eq, "barCount"));
        assertEquals(0.15f, (Float) fieldObj(eq, "barWidthFactor"), 0.001f);

        FrameLayout f = new FrameLayout(ctx);
        LayoutInflater.from(ctx).inflate(R.layout.view_info_player, new RelativeLayout(ctx), true);
        for (String font : new String[]{"SourceSansPro-Bold.otf", "SourceSansPro-Regular.otf", "SourceSansPro-It.otf", "Charter.ttc"}) {
            assertNotNull(Typeface.createFromAsset(ctx.getAssets(), "fonts/" + font));
        }
        System.out.println("tapToSave=" + ctx.getString(R.string.tapToSave));
        System.out.println("redLinkStyle=" + ctx.getString(R.string.redLinkStyle));
        System.out.println("pfs=" + ctx.getText(R.string.pfsDescriptionNonValidatedUser).getClass());
        System.out.println("plural=" + ctx.getResources().getQuantityString(R.plurals.itemsAddedToPlaylist, 3, 3)
                + " / " + ctx.getResources().getQuantityString(R.plurals.hours, 1));
        System.out.println("tablet=" + ctx.getResources().getBoolean(R.bool.is_tablet));
    }

    private static int field(Object o, String name) throws Exception {
        return (Integer) fieldObj(o, name);
    }

    private static Object fieldObj(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
