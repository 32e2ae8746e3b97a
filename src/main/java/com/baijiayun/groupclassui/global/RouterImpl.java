/*
 * Backs one room's router with three concurrent maps. The first maps each EventKey to a
 * BehaviorSubject, the second maps each EventCode to a serialized PublishSubject, and the third
 * holds plain stored values. Subjects are created on first request, so every caller asking for a
 * key shares the same subject. Typed getters return the stored value only when it has the
 * requested type, otherwise the default. The list, set and queue getters instead store and return
 * a new empty collection.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.livecore.context.LiveRoom;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The router of one group class room. clear ends every subject (their subscribers are done) and
 * drops the stored values but keeps the room; release also drops the room.
 */
public class RouterImpl implements IRouter {

    private LiveRoom liveRoom;
    /**
     * computeIfAbsent creates each key's subject once, even when several threads ask at the same
     * moment.
     */
    private final Map<EventKey, BehaviorSubject<Object>> subjects = new ConcurrentHashMap<>();
    private final Map<EventCode, Subject<Object>> publishSubjects = new ConcurrentHashMap<>();
    private final Map<EventKey, Object> values = new ConcurrentHashMap<>();

    public RouterImpl(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    @Override
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> BehaviorSubject<T> getSubjectByKey(EventKey key) {
        // The double cast is unchecked; if a caller uses the wrong T, the failure only shows where
        // an event is used.
        return (BehaviorSubject<T>) (BehaviorSubject<?>) subjects.computeIfAbsent(key, k -> BehaviorSubject.create());
    }

    @SuppressWarnings("unchecked")
    @Override
    public Subject<Object> getPublishSubjectByKey(EventCode code) {
        // toSerialized lets events from different threads be emitted one at a time.
        return (Subject<Object>) (Subject<?>) publishSubjects.computeIfAbsent(code, k -> PublishSubject.create().toSerialized());
    }

    @Override
    public void setObjectByKey(EventKey key, Object value) {
        // ConcurrentHashMap rejects null values, so null is treated as a removal.
        if (value == null) values.remove(key);
        else values.put(key, value);
    }

    @Override
    public <T> T getValueByKey(EventKey key, Class<T> clazz) {
        return getValueByKey(key, clazz, null);
    }

    @Override
    public <T> T getValueByKey(EventKey key, Class<T> clazz, T defaultValue) {
        Object value = values.get(key);
        // isInstance is false for both a missing value and a value of another type. For example,
        // an Integer stored under a key and read as String gives defaultValue.
        return clazz.isInstance(value) ? clazz.cast(value) : defaultValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> getListByKey(EventKey key, Class<T> clazz) {
        Object value = values.get(key);
        if (value instanceof List) return (List<T>) value;
        List<T> list = new ArrayList<>();
        // A value of another type under this key, such as a Set, is replaced by the new empty
        // list.
        values.put(key, list);
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Set<T> getSetByKey(EventKey key, Class<T> clazz) {
        Object value = values.get(key);
        if (value instanceof Set) return (Set<T>) value;
        Set<T> set = new HashSet<>();
        values.put(key, set);
        return set;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> ConcurrentLinkedQueue<T> getQueueByKey(EventKey key, Class<T> clazz) {
        Object value = values.get(key);
        if (value instanceof ConcurrentLinkedQueue) return (ConcurrentLinkedQueue<T>) value;
        ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();
        values.put(key, queue);
        return queue;
    }

    public void clear() {
        // Subjects complete before the maps are emptied, so their subscribers end. After that, a
        // key gets a new subject with no last value.
        for (BehaviorSubject<Object> subject : subjects.values()) subject.onComplete();
        for (Subject<Object> subject : publishSubjects.values()) subject.onComplete();
        subjects.clear();
        publishSubjects.clear();
        values.clear();
    }

    public void release() {
        clear();
        // getLiveRoom returns null from here on until setLiveRoom is called.
        liveRoom = null;
    }
}
