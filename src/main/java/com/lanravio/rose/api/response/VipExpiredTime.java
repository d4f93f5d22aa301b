package com.lanravio.rose.api.response;

/**
 * VIP term of jzy050; the server decides it, and status 1 means the term is still running.
 */
public class VipExpiredTime implements ResponseBody {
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

    /**
     * Any status other than 1 counts as expired; no local date is compared.
     */
    public boolean expired() {
        return status != 1;
    }
}
