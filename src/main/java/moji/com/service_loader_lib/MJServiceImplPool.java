package moji.com.service_loader_lib;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MJServiceImplPool {
    /**
     * Maps a service interface to its implementations; stays empty until initialize adds entries.
     */
    static Map<Class, Set<Object>> services = new HashMap<>();

    static {
        initialize();
    }

    static void initialize() {
        
    }
}
