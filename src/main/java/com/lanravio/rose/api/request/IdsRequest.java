package com.lanravio.rose.api.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Body listing the user ids whose brief info is asked, sent as ids.
 */
public class IdsRequest extends RequestBody {
    private List<String> ids = new ArrayList<String>();

    public void addUserId(String userId) {
        ids.add(userId);
    }

    public List<String> getIds() {
        return ids;
    }
}
