/*
 * Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction (Google Places
 * SDK): one suggestion of an autocomplete search. The text getters return the text with the given
 * style (none if null) on the parts that match the typed query.
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;
    private final String query;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String fullText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText == null ? "" : primaryText;
        this.secondaryText = secondaryText == null ? "" : secondaryText;
        this.fullText = fullText == null ? "" : fullText;
        this.query = query == null ? "" : query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(fullText, matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString spannable = new SpannableString(text);
        String typed = query.trim().toLowerCase(Locale.ROOT);
        if (matchStyle != null && !typed.isEmpty()) {
            // Only the first case-insensitive match of the whole trimmed query is styled; the
            // Places SDK styles each matched range that the service reports, and there can be
            // several.
            int start = text.toLowerCase(Locale.ROOT).indexOf(typed);
            if (start >= 0) {
                spannable.setSpan(CharacterStyle.wrap(matchStyle), start, start + typed.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    @Override
    public String toString() {
        return fullText;
    }
}
