// Stand-in for the contacts vCard library's VCardEntryHandler: told when parsing starts/ends and of each contact read
package com.qihoo360.mobilesafe.businesscard.vcard;

import com.qihoo360.mobilesafe.businesscard.model.ContactInfo;

public interface VCardEntryHandler {
    void onStart();

    void onEnd();

    void onContactCreated(ContactInfo contact);
}
