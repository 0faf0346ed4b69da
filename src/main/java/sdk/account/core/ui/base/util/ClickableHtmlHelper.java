package sdk.account.core.ui.base.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * Makes the marked parts of an account screen's HTML text (the agreement and privacy links) tappable:
 * each custom tag ({@code <link0>…</link0>}, {@code <a1>…</a1>} …) becomes a link in the link color;
 * a tap reports the link's number (the tag's trailing digits, or its place among the links) and its
 * text to the listener.
 */
public class ClickableHtmlHelper implements Html.TagHandler {

    public interface LinkClickListener {
        void onLinkClick(View view, int linkType, String linkText);
    }

    private LinkClickListener listener;
    private int linkColor;
    private int linkCount;
    private int start = -1;

    public void setListener(LinkClickListener listener) {
        this.listener = listener;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            start = output.length();
            return;
        }
        if (start < 0 || start >= output.length()) {
            start = -1;
            return;
        }
        final int type = linkType(tag);
        final String text = output.subSequence(start, output.length()).toString();
        output.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onLinkClick(widget, type, text);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        }, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkCount++;
        start = -1;
    }

    private int linkType(String tag) {
        int i = tag.length();
        while (i > 0 && Character.isDigit(tag.charAt(i - 1))) {
            i--;
        }
        return i < tag.length() ? Integer.parseInt(tag.substring(i)) : linkCount;
    }
}
