/*
 * Checks two news rules without a server: the order NewsDateComparator gives and the date line
 * NewsDetailFragment.bindDate writes. The news helper builds items with title "t" plus the id and
 * subtitle "s" plus the id.
 */
package com.velsazo.mijnstucommapp.controller.screens.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velsazo.mijnstucommapp.controller.screens.news.newsdetail.NewsDetailFragment;
import com.velsazo.mijnstucommapp.models.news.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order of the news list and the detail's date line.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

    /**
     * The last two arguments are the published and updated timestamps; null leaves that date out.
     */
    private static News news(int id, String published, String updated) {
        return new News(id, "t" + id, "s" + id, null, published, updated);
    }

    @Test
    public void newestFirstWithUndatedItemsLast() {
        List<News> items = new ArrayList<>(Arrays.asList(news(1, "2026-12-01T10:00:00", null), news(2, null, null),
                news(3, "2026-12-10T10:00:00", null), news(4, "2026-11-20T10:00:00", null)));
        // Traced: 3 (10 Dec), 1 (1 Dec), 4 (20 Nov), then the undated 2, giving 3, 1, 4, 2.
        items.sort(new NewsDateComparator());
        assertEquals(Arrays.asList(3, 1, 4, 2), items.stream().map(News::getId).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void dateLineNamesAnUpdateOnlyWhenItCameMoreThanAnHourLater() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // The update comes 30 minutes after publishing, so the line must not mention "bijgewerkt".
        NewsDetailFragment.bindDate(view, news(1, "2026-12-01T10:00:00", "2026-12-01T10:30:00"));
        String sameHour = view.getText().toString();
        assertFalse(sameHour, sameHour.contains("bijgewerkt"));
        NewsDetailFragment.bindDate(view, news(1, "2026-12-01T10:00:00", "2026-12-03T10:00:00"));
        String updated = view.getText().toString();
        // The update comes two days later, so the line keeps the same published part and appends "
        // bijgewerkt " and more.
        assertTrue(updated, updated.startsWith(sameHour + " bijgewerkt "));
    }
}
