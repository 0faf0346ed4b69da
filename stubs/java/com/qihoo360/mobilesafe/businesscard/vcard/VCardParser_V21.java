// Stand-in for the contacts vCard library's VCardParser_V21: reads vCards from a stream (ez-vcard) into a VNodeBuilder
package com.qihoo360.mobilesafe.businesscard.vcard;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class VCardParser_V21 {
    private boolean error;

    /**
     * Reads every vCard of the stream and hands each to the builder. charset null means UTF-8.
     * A read failure is remembered (hasError) and thrown.
     */
    public boolean parse(InputStream is, String charset, VNodeBuilder builder) throws IOException {
        VCardReader reader = new VCardReader(is);
        reader.setDefaultQuotedPrintableCharset(charset == null ? Charset.forName("UTF-8") : Charset.forName(charset));
        builder.start();
        try {
            VCard card;
            while ((card = reader.readNext()) != null) {
                builder.card(card);
            }
        } catch (IOException | RuntimeException e) {
            error = true;
            throw e;
        } finally {
            builder.end();
        }
        return true;
    }

    public boolean hasError() {
        return error;
    }
}
