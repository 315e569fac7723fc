/*
 * A mutable donation option whose getters use other names than its setters: getLink returns what
 * setPaypalLink stored, and getText returns what setTitle stored. amount and time stay strings as
 * set, with no parsing.
 */
package model;

/** A donation option. */
public class DonationItem {

    private String paypalLink;
    private String amount;
    private String title;
    private String time;
    private String logo;

    public String getLink() { return paypalLink; }
    public void setPaypalLink(String paypalLink) { this.paypalLink = paypalLink; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public String getText() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
}
