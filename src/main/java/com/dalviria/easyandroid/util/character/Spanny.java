/*
 * Attaches the spans passed in to exactly the text each call adds, from where that text starts to
 * the new end.
 */
package com.dalviria.easyandroid.util.character;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * A SpannableStringBuilder whose constructor and append take the spans for the text they add.
 */
public class Spanny extends SpannableStringBuilder {

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny(CharSequence text, Object... spans) {
        super(text);
        setSpans(0, spans);
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    public Spanny append(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        setSpans(start, spans);
        return this;
    }

    private void setSpans(int start, Object... spans) {
        for (Object span : spans) {
            // EXCLUSIVE_EXCLUSIVE keeps later appends outside: append("ab") then append("cd",
            // bold) leaves bold on 2 to 4 only.
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
