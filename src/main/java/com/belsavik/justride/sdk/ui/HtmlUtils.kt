/*
 * Turns HTML strings into Spanned text after rewriting list tags into a paragraph, bullet lines
 * and breaks, since Html.fromHtml does not lay lists out as bullets.
 */
package com.belsavik.justride.sdk.ui

import android.os.Build
import android.text.Html
import android.text.Spanned

fun fixList(htmlString: String): String {
    // Matching ignores case, but only bare tags are rewritten: a tag with attributes, such as <li
    // class="x">, is left as it is.
    return htmlString.replace("<ul>", "<p>", true)
        .replace("</ul>", "</p>", true)
        .replace("<li>", "&nbsp;&nbsp;\u2022&nbsp;&nbsp;", true)
        .replace("</li>", "<br/>", true)
}

fun String.toSpannedHtml(): Spanned {
    // The flag-taking overload exists only from API 24, so older devices use the one-argument
    // form.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(fixList(this), Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(fixList(this))
    }
}
