package com.lanravio.rose.api.request;

/**
 * Paged body listing the evaluations of other_id, of the given type.
 */
public class EvaluationInfoRequest extends PageableRequestBody {
    private int type;
    private String other_id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }
}
