package rs.cynelin.expedit.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners informed when records of a class were changed elsewhere (e.g. by another peer in network mode).
 */
public class GlobalListenersManager
{
    private static final GlobalListenersManager m_instance = new GlobalListenersManager();

    private final Map<Class<?>, List<Runnable>> m_listeners = new ConcurrentHashMap<>();

    public static GlobalListenersManager getInstance()
    {
        return m_instance;
    }

    public void addListener(Class<?> p_recordClass, Runnable p_listener)
    {
        m_listeners.computeIfAbsent(p_recordClass, p_class -> new CopyOnWriteArrayList<>()).add(p_listener);
    }

    public void removeListener(Class<?> p_recordClass, Runnable p_listener)
    {
        List<Runnable> l_listeners = m_listeners.get(p_recordClass);
        if (l_listeners != null)
        {
            l_listeners.remove(p_listener);
        }
    }

    public void informListeners(Class<?> p_recordClass)
    {
        for (Runnable l_listener : m_listeners.getOrDefault(p_recordClass, List.of()))
        {
            l_listener.run();
        }
    }
}
