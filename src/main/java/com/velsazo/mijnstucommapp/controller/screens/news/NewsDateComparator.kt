package com.velsazo.mijnstucommapp.controller.screens.news

import com.velsazo.mijnstucommapp.models.news.News

// Orders news by publication date, newest first
class NewsDateComparator : Comparator<News?> {
    /**
     * Both items must be non-null. A null date sorts last.
     */
    override fun compare(o1: News?, o2: News?): Int {
        return compareValues(o2!!.datePublished, o1!!.datePublished)
    }
}
