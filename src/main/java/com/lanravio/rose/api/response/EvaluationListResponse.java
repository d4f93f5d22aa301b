/*
 * One page of evaluation items, plus the total count held by the paged base class.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.EvaluationItem;

import java.util.List;

/**
 * One page of evaluations.
 */
public class EvaluationListResponse extends PageableResponseBody {
    /**
     * Null when the reply has no items key, so check before iterating.
     */
    private List<EvaluationItem> items;

    public List<EvaluationItem> getItems() {
        return items;
    }

    public void setItems(List<EvaluationItem> items) {
        this.items = items;
    }
}
