package PriviRel;

/**
 * Callback receiving a status code together with its description.
 */
public interface StatusListener {
    public void onStatus(int code, String desc);
}
