/*
 * Returns the registered set for a type through an unchecked cast, or null when nothing is
 * registered.
 */
package moji.com.service_loader_lib;

import java.util.Set;

public class MJServiceLoader {
    public static <T> Set<T> getServices(Class service) {
        return (Set<T>) MJServiceImplPool.services.get(service);
    }
}
