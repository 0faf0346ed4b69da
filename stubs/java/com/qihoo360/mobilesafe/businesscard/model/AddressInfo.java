// Stand-in for the contacts vCard library's AddressInfo: one postal address of a contact
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Objects;

public class AddressInfo {
    private long id;
    private String country;
    private String region;
    private String city;
    private String street;
    private String postCode;
    private int type;
    private String pobox;
    private String extendedAddress;
    private String label;
    private int isPrimary;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getRegion() { return region; }

    public void setRegion(String region) { this.region = region; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getStreet() { return street; }

    public void setStreet(String street) { this.street = street; }

    public String getPostCode() { return postCode; }

    public void setPostCode(String postCode) { this.postCode = postCode; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getPobox() { return pobox; }

    public void setPobox(String pobox) { this.pobox = pobox; }

    public String getExtendedAddress() { return extendedAddress; }

    public void setExtendedAddress(String extendedAddress) { this.extendedAddress = extendedAddress; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public int getIsPrimary() { return isPrimary; }

    public void setIsPrimary(int isPrimary) { this.isPrimary = isPrimary; }

    /**
     * The address on one line: the non-empty parts joined with spaces, from the P.O. box down to
     * the country (vCard ADR order). nameStyle is the vCard type the contact was read with; it
     * does not change the order here.
     */
    public String getFormattedAddress(int nameStyle) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {pobox, extendedAddress, street, city, region, postCode, country}) {
            if (part != null && part.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** Two addresses are the same when all their parts are; the row id is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AddressInfo)) return false;
        AddressInfo a = (AddressInfo) o;
        return Objects.equals(pobox, a.pobox) && Objects.equals(extendedAddress, a.extendedAddress)
                && Objects.equals(street, a.street) && Objects.equals(city, a.city)
                && Objects.equals(region, a.region) && Objects.equals(postCode, a.postCode)
                && Objects.equals(country, a.country);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pobox, extendedAddress, street, city, region, postCode, country);
    }
}
