// Stand-in for the contacts vCard library's NoteInfo: one note of a contact
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Objects;

public class NoteInfo {
    private long id;
    private String note;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getNote() { return note; }

    public void setNote(String note) { this.note = note; }

    /** Two items are the same when their data is the same; the row id is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteInfo)) return false;
        NoteInfo other = (NoteInfo) o;
        return Objects.equals(note, other.note);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(note);
    }
}
