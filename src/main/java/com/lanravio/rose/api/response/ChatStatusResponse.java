package com.lanravio.rose.api.response;

/**
 * Reply of jzy012, whether the user may chat with other_id.
 */
public class ChatStatusResponse implements ResponseBody {
    /**
     * 1 = 可以聊天
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
