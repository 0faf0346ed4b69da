package app.cloud.core.feature.pay.product.item;

/**
 * One expansion offer of the pay screens: its price and the amount it adds, as display text
 * (ExpandChooseContentHolder shows both).
 */
public class ExpandItem {
    public String money;
    public String amount;

    public String getMoney() {
        return money;
    }

    public String getAmount() {
        return amount;
    }
}
