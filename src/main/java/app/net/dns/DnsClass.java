package app.net.dns;

//DNS CLASS
public enum DnsClass {
    emIn(1, ""),//a) IN = 1，INTERNET class ；
    emCS(2, ""),//b) CS = 2，CSNET class ；
    emCH(3, ""),//c) CH = 3，CHAOS class。
    emHS(4, ""),//d) HS = 4，Hesiod ；
    emAny(255, "any class (*)");

    public int value;
    public String description;

    DnsClass(int code, String desc) {
        this.value = code;
        this.description = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public static DnsClass fromValue(int value) {
        for (DnsClass e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return null;
    }

    public static String describeValue(int value) {
        DnsClass e = fromValue(value);
        return e != null ? e.getDescription() : "Unknown (" + value + ")";
    }
}
