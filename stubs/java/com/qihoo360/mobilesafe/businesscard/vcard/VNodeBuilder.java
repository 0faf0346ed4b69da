// Stand-in for the contacts vCard library's VNodeBuilder: turns each parsed vCard into a ContactInfo for its handlers
package com.qihoo360.mobilesafe.businesscard.vcard;

import com.qihoo360.mobilesafe.businesscard.model.ContactInfo;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

public class VNodeBuilder {
    private final int vcardType;
    private final List<VCardEntryHandler> handlers = new ArrayList<>();

    /** vcardType: the vCard type flags the cards are read with; each contact keeps it. */
    public VNodeBuilder(int vcardType) {
        this.vcardType = vcardType;
    }

    public void addEntryHandler(VCardEntryHandler handler) {
        handlers.add(handler);
    }

    void start() {
        for (VCardEntryHandler h : handlers) h.onStart();
    }

    void card(VCard card) {
        ContactInfo contact = VCardMapper.read(card, vcardType);
        for (VCardEntryHandler h : handlers) h.onContactCreated(contact);
    }

    void end() {
        for (VCardEntryHandler h : handlers) h.onEnd();
    }
}
