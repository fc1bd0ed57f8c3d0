package cn.m4399.recharge.model;

/**
 * A card type offered on the card page: its channel id and name.
 */
public class CardItem {
    /**
     * A pay channel id, as PayChannel.getId gives it.
     */
    public final int id;
    public final String name;

    public CardItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
