package com.baijiayun.groupclassui.global;

import com.baijiayun.livecore.context.LiveRoom;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * The group class's event bus: one subject per EventKey, which hands its latest event to late
 * subscribers, one publish subject per EventCode, and one stored value per EventKey.
 */
public interface IRouter {

    LiveRoom getLiveRoom();

    /** The key's subject; it holds its latest event (getValue) and hands it to new subscribers. */
    <T> BehaviorSubject<T> getSubjectByKey(EventKey key);

    Subject<Object> getPublishSubjectByKey(EventCode code);

    /** Stores a value under the key; null removes it. */
    void setObjectByKey(EventKey key, Object value);

    /** The stored value when it is of the given type, else null. */
    <T> T getValueByKey(EventKey key, Class<T> clazz);

    <T> T getValueByKey(EventKey key, Class<T> clazz, T defaultValue);

    /** The stored list, or a new one stored under the key. */
    <T> List<T> getListByKey(EventKey key, Class<T> clazz);

    <T> Set<T> getSetByKey(EventKey key, Class<T> clazz);

    <T> ConcurrentLinkedQueue<T> getQueueByKey(EventKey key, Class<T> clazz);

    // gc-room
    /** The latest value sent on the key's subject when it is of the given type, else defaultValue. */
    default <T> T getSubjectValueByKey(EventKey key, Class<T> clazz, T defaultValue) {
        Object[] last = {null};
        this.<Object>getSubjectByKey(key).subscribe(value -> last[0] = value).dispose();
        return clazz.isInstance(last[0]) ? clazz.cast(last[0]) : defaultValue;
    }

    default <T> T getSubjectValueByKey(EventKey key, Class<T> clazz) {
        return getSubjectValueByKey(key, clazz, null);
    }

    // gc-video
    /** The map stored under the key (its keys and values of the given types), else null. */
    @SuppressWarnings("unchecked")
    default <K, V> java.util.Map<K, V> getMapValueByKey(EventKey key, Class<K> keyClass, Class<V> valueClass) {
        return getValueByKey(key, java.util.Map.class);
    }
}
