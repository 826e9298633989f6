/*
 * Creator.create builds a helper for a colour and a listener. handle re-sets the TextView's text
 * as spannable, drops earlier hashtag spans, adds one span per match and turns on link handling
 * when there is a listener. handle can be called again after the text changes.
 */
package com.miritor.utility;

import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colours every #hashtag (letters, digits and '_') of a TextView and makes it clickable. The
 * listener gets the tag without its '#'. Spans are ClickableSpans, not URLSpans, so a later
 * Linkify.addLinks keeps them.
 */
public class HashTagHelper {

    /**
     * \p{L} and \p{N} accept letters and digits of any script. Example: in "#café_2!" the match is
     * "#café_2". A lone "#" does not match.
     */
    private static final Pattern HASHTAG = Pattern.compile("#[\\p{L}\\p{N}_]+");

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {
        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    private final int color;
    private final OnHashTagClickListener listener;

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public void handle(TextView textView) {
        CharSequence text = textView.getText();
        // Forces a Spannable buffer so spans can be added. Null text becomes empty.
        textView.setText(text == null ? "" : text, TextView.BufferType.SPANNABLE);
        // The cast holds because the text was just set with BufferType.SPANNABLE.
        Spannable spannable = (Spannable) textView.getText();
        // Removing earlier hashtag spans stops repeated calls from stacking spans on the same tag.
        for (HashTagSpan old : spannable.getSpans(0, spannable.length(), HashTagSpan.class)) {
            spannable.removeSpan(old);
        }
        Matcher m = HASHTAG.matcher(spannable);
        while (m.find()) {
            // substring(1) drops the '#'. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
            // outside the span.
            spannable.setSpan(new HashTagSpan(m.group().substring(1)), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (listener != null) {
            // Without LinkMovementMethod, taps never reach ClickableSpans. The transparent
            // highlight hides the pressed-state colour.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    private class HashTagSpan extends ClickableSpan {
        private final String tag;

        HashTagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) listener.onHashTagClicked(tag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            // The tag is marked by colour alone, with no underline.
            ds.setUnderlineText(false);
        }
    }
}
