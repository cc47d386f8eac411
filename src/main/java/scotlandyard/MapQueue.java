package scotlandyard;

import java.util.HashMap;
import java.util.Queue;

/**
 * A queue of values for each key.
 */
public class MapQueue<K, V> extends HashMap<K, Queue<V>> {
}
