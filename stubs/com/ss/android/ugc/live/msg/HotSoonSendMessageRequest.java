// Stand-in for the HotSoon open SDK (not served): a share request.
package com.ss.android.ugc.live.msg;

public class HotSoonSendMessageRequest {
    private HotSoonMessage message;
    private int scene;
    private String transaction;

    public void setMessage(HotSoonMessage message) {
        this.message = message;
    }

    public HotSoonMessage getMessage() {
        return message;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getTransaction() {
        return transaction;
    }
}
