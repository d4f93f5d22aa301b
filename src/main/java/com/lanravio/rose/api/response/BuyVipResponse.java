package com.lanravio.rose.api.response;

/**
 * Reply of buying VIP (jzy046/jzy047); extends PayDataResponse because jzy047 is read as one.
 */
public class BuyVipResponse extends PayDataResponse {
    /**
     * VIP到期时间
     */
    private String end_time;
    private int status;

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
