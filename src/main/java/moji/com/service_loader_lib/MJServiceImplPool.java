/*
 * Builds a static registry that maps a service type to its instances, filled once when the class
 * loads. Each EventBus index name is loaded by reflection and created through its no-arg
 * constructor. A missing class is skipped, while any other reflection failure aborts loading.
 * MJServiceLoader reads the resulting map.
 */
package moji.com.service_loader_lib;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class MJServiceImplPool {
    /**
     * Keyed by service type; each set keeps registration order and drops equal duplicates.
     */
    static Map<Class, Set<Object>> services = new HashMap<>();

    /**
     * The EventBus indexes of the modules, registered as SubscriberInfoIndex. They are loaded by
     * name, so a module that is not in the build adds no index.
     */
    private static final String[] EVENT_BUS_INDEXES = {
        "com.dradenix.MJFeedBusIndex",
        "com.dradenix.MJForumBusIndex",
        "com.dradenix.MJNewLiveViewBusIndex",
        "com.dradenix.MJPostCardBusIndex",
        "com.dradenix.MJRainbowBusIndex",
        "com.dradenix.MJRedLeavesBusIndex",
        "com.dradenix.MJRedPointBusIndex",
        "com.dradenix.MJSakuraModuleBusIndex",
        "com.dradenix.MJSkinShopBusIndex",
        "com.dradenix.MJSunStrokeBusIndex",
        "com.dradenix.MJUserModuleBusIndex",
        "com.dradenix.MJVideoTabModuleBusIndex",
        "com.dradenix.MJWeatherBoxBusIndex",
        "com.dradenix.MJWeatherCardBusIndex",
        "com.dradenix.MJWebViewModuleBusIndex",
    };

    static {
        initialize();
    }

    static void initialize() {
        for (String name : EVENT_BUS_INDEXES) {
            register(SubscriberInfoIndex.class, name);
        }
    }

    private static void register(Class service, String implName) {
        Object impl;
        try {
            impl = Class.forName(implName).newInstance();
        } catch (ClassNotFoundException e) {
            // A missing class means that module is not in the build, so it is skipped silently.
            return;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can not create " + implName, e);
        }
        Set<Object> impls = services.get(service);
        // The set is created on the first registration, so a type with no loaded implementation
        // has no map entry at all.
        if (impls == null) {
            impls = new LinkedHashSet<>();
            services.put(service, impls);
        }
        impls.add(impl);
    }
}
