package app.net.dns;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The RDATA part of a resource record. Each record type reads its own fields and lists them as
 * attributes; the attributes marked as brief make up the short description.
 */
public abstract class RrData {

    private final List<String[]> attributes = new ArrayList<>();
    private final List<Boolean> brief = new ArrayList<>();
    private boolean verbose = false;

    /**
     * @param dis the record's RDATA only
     * @param message the whole message, for name compression pointers
     */
    public abstract void readData(DataInputStream dis, byte[] message);

    public void putAttribute(boolean isBrief, String key, String value) {
        attributes.add(new String[]{key, value});
        brief.add(isBrief);
    }

    /**
     * Set once the record data has been read: the description then lists every attribute,
     * otherwise only the brief ones.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public String describe() {
        return describe(!verbose);
    }

    public String describeShort() {
        return describe(true);
    }

    private String describe(boolean briefOnly) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < attributes.size(); i++) {
            if (briefOnly && !brief.get(i)) {
                continue;
            }
            sb.append(attributes.get(i)[0]).append(": ").append(attributes.get(i)[1]).append("\n");
        }
        return sb.toString();
    }
}
