package cn.m4399.operate.control.onekey.api;

/**
 * The client (game) the one-key config is asked for.
 */
public class Client {
    private final String id;

    /**
     * OneKeyLogin.init passes the game key as this id.
     */
    public Client(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
