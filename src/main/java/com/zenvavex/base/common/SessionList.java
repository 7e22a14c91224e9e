package com.zenvavex.base.common;

import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.bean.SessionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a message list, newest first: one row for each kind of remind (op_type: the newest
 * remind of that kind, its count the kind's new reminds) and one for each chat (SessionEntity,
 * one per peer: the latest message). getItems() is the list itself, so an adapter over it shows
 * every change.
 */
public class SessionList {

    private final List<Object> items = new ArrayList<>();

    public List<Object> getItems() {
        return items;
    }

    /** Shows the user's reminds (all that the device keeps): their rows replace the remind rows shown before. */
    public void addReminds(List<Remind> list) {
        for (Iterator<Object> it = items.iterator(); it.hasNext(); ) {
            if (it.next() instanceof Remind) it.remove();
        }
        // by kind and id
        Map<Integer, Map<Long, Remind>> reminds = new LinkedHashMap<>();
        for (Remind remind : list) {
            Map<Long, Remind> kind = reminds.get(remind.op_type);
            if (kind == null) {
                kind = new LinkedHashMap<>();
                reminds.put(remind.op_type, kind);
            }
            kind.put(remind.id, remind);
        }
        for (Map.Entry<Integer, Map<Long, Remind>> kind : reminds.entrySet()) {
            Remind newest = null;
            long count = 0;
            for (Remind remind : kind.getValue().values()) {
                if (remind.isnew) count++;
                if (newest == null || remind.ctime > newest.ctime || (remind.ctime == newest.ctime && remind.id > newest.id)) {
                    newest = remind;
                }
            }
            newest.count = count;
            items.add(newest);
        }
        sort();
    }

    /** Adds a chat's row; the row of the same peer (name) is replaced. */
    public void addSession(SessionEntity session) {
        items.remove(session);
        items.add(session);
        sort();
    }

    private void sort() {
        Collections.sort(items, (a, b) -> Long.compare(time(b), time(a)));
    }

    /** Seconds since 1970 of a row. */
    private static long time(Object item) {
        return item instanceof Remind ? ((Remind) item).ctime : ((SessionEntity) item).time;
    }
}
