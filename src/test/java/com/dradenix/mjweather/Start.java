/*
 * Runs the app under Robolectric as a device would run it. start() starts StubServer, sets up the
 * device and the service binds, then opens the launcher screen or the -Dopen screen. follow()
 * opens each screen the app starts, and settle() passes real and simulated time so that background
 * answers land and finished screens hand their results down. mOpen is the back stack that show,
 * settle, home and tap all share: its last entry is the top screen, which each -Dtap step aims at.
 * Each screen is printed as text and written out as a PNG, and the system-host steps (widget,
 * notifications, tile, push, query) run after the taps.
 */
package com.dradenix.mjweather;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.base.ae.gmap.GLMapEngine;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;
import com.autonavi.base.amap.mapcore.MapConfig;
import com.dradenix.push.MJPushService;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The program's start under Robolectric (README): MJApplication boots from the manifest, the
 * server stand-in starts, the launcher opens and the app's own flow is followed: each screen's
 * visible text is printed and a PNG of it written to target/screens. With -Dopen=PATH (an MJRouter
 * path or an activity class) and -Dextras=k=v,k:i=1,k:l=2,k:b=true it opens that screen instead.
 * The device has location on, a GPS fix in Shenzhen and three photos in its gallery. -Dtap label ">" swipes a pager on, "v" scrolls the screen's list down one screen, "|>" swipes in from the left edge,
 * "~name" touches the middle of that view with a finger (a view that reads the touch itself), "!label" presses it long,
 * "name=text" types into a field key by key, "@home" leaves the app and comes back from the launcher, "title:back"
 * and "title:N" tap the title bar's back arrow and its n-th action; a dialog or popup over the screen takes the taps; with
 * -Dpush=JSON the push service then delivers that message and its notification is tapped.
 * It plays the system's hosts as the README says: -Dwidget=NAME, -Dnotifications, -Dtile, -Dquery=URI.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = com.dradenix.appwidget.WidgetJobsTest.ProviderUpdates.class) // the widget host's update by provider
public class Start {
    /**
     * follow takes at most this many started intents per call, so screens that keep starting other
     * screens cannot loop forever.
     */
    private static final int MAX_SCREENS = 8;
    /**
     * The back stack of open screens, bottom first. The last entry is the top screen that taps,
     * screen() and settle aim at; show adds to it, and settle, show and home take screens off it.
     */
    private final List<ActivityController<?>> mOpen = new ArrayList<>();
    /** the toasts shown so far */
    private int mToasts;
    /** the placed widget's id (-Dwidget), and the notifications printed so far */
    private int mWidget;
    /**
     * Keyed by identity, so each posted Notification object prints once, while a newly built one
     * prints even if it equals an older one.
     */
    private final java.util.Set<Notification> mNotified = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** the app's services that run, by class name, and the starts so far */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> mServices = new java.util.HashMap<>();
    /**
     * The start id handed to each startCommand; the first start gets 1.
     */
    private int mStarts;
    /**
     * Numbers the PNG files in the order they are written, for example 1-MainActivity.png, then
     * 2-....
     */
    private int mShot;
    /**
     * MapViews whose first frame has been reported; on later settle rounds these get their queued
     * camera moves settled instead. The keys are weak, so closed screens' views can be collected.
     */
    private final java.util.Set<View> mDrawn = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    /**
     * The last URL reported as loaded for each WebView, so each page load reaches the clients only
     * once.
     */
    private final java.util.Map<View, String> mPages = new java.util.WeakHashMap<>();

    @Test
    public void start() throws Exception {
        StubServer.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the permissions Android grants at install time
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
        System.out.println("== application " + app.getClass().getName());
        // GPS, gallery and service binds are set up before the first screen opens, so they can
        // answer that screen's first requests.
        device(app);
        binds(app);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // An empty -Dopen means the launcher; a value containing "/" is treated as an MJRouter
        // path; anything else is an activity class name.
        String open = System.getProperty("open", "");
        if (open.isEmpty()) {
            show(launcher(app));
        } else if (open.contains("/")) {
            Postcard postcard = MJRouter.getInstance().build(open).withExtras(extras());
            // The router's start is not shown here: follow picks it up from the application's
            // started intents, like any other start.
            postcard.navigate(app);
            // the router starts the activity from the main looper
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } else {
            show(new Intent().setClassName(app, open).putExtras(extras()));
        }
        // follow opens whatever the first screen started (a permission dialog, the next screen)
        // before any tap is made.
        follow(app);
        hosts(app);
        // -Dtap=a,b: taps, one after another, the visible view whose text, id name or description is each
        for (String label : System.getProperty("tap", "").split(",")) {
            if (label.isEmpty()) {
                continue;
            }
            if (!tap(app, label)) {
                break;
            }
            hosts(app);
        }
        // An "@push" or "@tile" step clears its property, so these steps run again only if no
        // label already ran them.
        tapPush(app);
        if (System.getProperty("tile") != null) {
            tile(app);
        }
        query(app);
    }

    /** One step of -Dtap; false when its view is not found. */
    private boolean tap(android.app.Application app, String label) throws Exception {
        if ("@push".equals(label)) { // the push arrives here, later labels tap the screens it opens
            tapPush(app);
            System.clearProperty("push");
            return true;
        }
        if ("@tile".equals(label)) { // the user taps the Quick Settings tile here
            tile(app);
            System.clearProperty("tile");
            return true;
        }
        if ("@home".equals(label)) { // the user leaves the app by the home key and comes back from the launcher
            home(app);
            return true;
        }
        // label=text types the text into that field instead of tapping it
        String typed = label.indexOf('=') > 0 ? label.substring(label.indexOf('=') + 1) : null;
        label = typed == null ? label : label.substring(0, label.indexOf('='));
        // ~label touches the middle of that view with a finger, for views that read the touch itself; !label presses it long
        boolean touch = label.length() > 1 && label.startsWith("~");
        boolean press = label.length() > 1 && label.startsWith("!");
        label = touch || press ? label.substring(1) : label;
        if (">".equals(label) || "v".equals(label) || "|>".equals(label)) {
            // Index 0 of windows() is the top window, so a gesture goes to a dialog or popup when
            // one shows.
            View screen = windows(mOpen.get(mOpen.size() - 1).get()).get(0);
            if (">".equals(label)) {
                swipe(screen);
            } else if ("v".equals(label)) {
                scroll(screen);
            } else {
                edgeSwipe(screen);
            }
            settle();
            // The screen is printed before toasts and follow, so it shows what the gesture left
            // before any new screen opens.
            screen();
            // what came meanwhile (an upload's end that opens its post) shows as after a tap
            toasts();
            follow(app);
            return true;
        }
        // a finger reaches the top window (a dialog or popup over the screen), and what lies below only around a window that lets touches through;
        // of the views that show the label, it aims at one that reacts
        View target = null;
        // Windows are searched top first. A view that reacts is preferred (a label inside a
        // clickable row), and any view showing the label is the fallback. A modal window ends the
        // search, so nothing under a dialog can be tapped.
        for (View window : windows(mOpen.get(mOpen.size() - 1).get())) {
            target = find(window, label, view -> reacts(view, press));
            target = target == null ? find(window, label, view -> true) : target;
            if (target != null || modal(window)) {
                break;
            }
        }
        System.out.println("== " + (touch ? "touch " : press ? "press " : typed == null ? "tap " : "type " + typed + " into ") + label + (target == null ? ": not found" : ""));
        if (target == null) {
            return false;
        }
        // Climbs to the nearest ancestor that takes the click (or the long click), as a finger's
        // tap reaches it. It stops below an AdapterView, whose rows get their taps from the list.
        // Typing and touching aim at the found view itself.
        while (typed == null && !touch && !(press ? target.isLongClickable() : target.isClickable()) && target.getParent() instanceof View
                && !(target.getParent() instanceof android.widget.AdapterView)) {
            target = (View) target.getParent();
        }
        // A touch skips this check because the dispatched events go through the view's own touch
        // handling.
        if (!touch && !target.isEnabled()) {
            // no finger clicks or types into a disabled view
            System.out.println("   (disabled: nothing happens)");
            return true;
        }
        if (touch) {
            touch(target);
        } else if (typed != null) {
            // getEditableText is null for a TextView that is not editable, so only fields accept
            // keys.
            if (!(target instanceof TextView) || ((TextView) target).getEditableText() == null) {
                System.out.println("   (no field: nothing can be typed there)");
                return false;
            }
            // a keyboard: the finger puts the cursor at the field's end, and each key goes in at the cursor (its watchers see each one); "field=" empties it
            TextView field = (TextView) target;
            field.requestFocus();
            // With the cursor at the end, the keys add to the text already in the field.
            android.text.Selection.setSelection(field.getEditableText(), field.length());
            if (typed.isEmpty()) {
                field.getEditableText().clear();
            }
            android.view.inputmethod.InputConnection keys = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
            // Keys are committed per code point, so a character outside the BMP, such as an emoji,
            // goes in as one key and not as two halves; a new cursor position of 1 leaves the
            // cursor after each key.
            typed.codePoints().forEach(key -> keys.commitText(new String(Character.toChars(key)), 1));
        } else if (!(press ? target.isLongClickable() : target.isClickable()) && target.getParent() instanceof android.widget.AdapterView) {
            // a row of a list (a settings page's preference): the list hands on the tap, or the long press
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            if (press) {
                // AbsListView's performLongPress is not public, so it is called by reflection with
                // the row, its position and its item id.
                ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, list, "performLongPress", ReflectionHelpers.ClassParameter.from(View.class, target),
                        ReflectionHelpers.ClassParameter.from(int.class, position), ReflectionHelpers.ClassParameter.from(long.class, list.getItemIdAtPosition(position)));
            } else {
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            }
        } else if (press) {
            target.performLongClick();
        } else {
            target.performClick();
        }
        // After any tap, the looper settles, the screen is printed, then new toasts are printed
        // and follow opens new screens, in that order.
        settle();
        screen();
        toasts();
        follow(app);
        return true;
    }

    /** Prints the top screen, or the dialog or popup over it (and what shows below one that lets touches through), and writes their pictures. */
    private void screen() {
        Activity top = mOpen.get(mOpen.size() - 1).get();
        // Windows are printed top first and the walk stops after the first modal one, since a
        // finger cannot reach what lies beneath it.
        for (View shown : windows(top)) {
            print(shown, "  ");
            snapshot(shown, top.getClass().getSimpleName());
            if (modal(shown)) {
                break;
            }
        }
    }

    /**
     * The screen's windows as the window manager shows them, top first: its dialogs and popups (the
     * last shown on top) over its own window.
     */
    private static List<View> windows(Activity screen) {
        List<View> windows = new ArrayList<>();
        View own = screen.getWindow().getDecorView();
        // The shadow window manager lists views in the order they were added. Inserting each one
        // at index 0 reverses that order, so the last one shown comes first.
        for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(screen.getWindowManager())).getViews()) {
            android.content.Context owner = window.getContext();
            // Dialogs and popups carry wrapper contexts such as a ContextThemeWrapper, which are
            // unwrapped until an Activity is reached, so each window is credited to its screen.
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            // The screen's own decor view is left out here and appended after the loop, so it is
            // always the last entry; close() relies on that.
            if (owner == screen && window != own && window.getVisibility() == View.VISIBLE) {
                windows.add(0, window);
            }
        }
        windows.add(own);
        return windows;
    }

    /** A window that takes every touch (a dialog, a focusable popup), not only those inside it. */
    private static boolean modal(View window) {
        int flags = ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).flags;
        // For example, a dialog sets neither flag and counts as modal, while a popup created with
        // FLAG_NOT_FOCUSABLE does not.
        return (flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
    }

    /** Whether a finger's tap (press) on the view does something: it or a parent takes clicks (long clicks), or its list hands them on. */
    private static boolean reacts(View view, boolean press) {
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (press ? view.isLongClickable() : view.isClickable()) {
                return true;
            }
            // For a list row, the answer comes from the list's item listener, and the walk stops
            // there instead of going further up.
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                return (press ? list.getOnItemLongClickListener() : list.getOnItemClickListener()) != null;
            }
        }
        return false;
    }

    /** A message that a step brought up (such as a refusal) shows as a toast: each one shown, also when ToastTool shows its one Toast again. */
    private void toasts() {
        // Only the count is compared, and only the latest toast is printed, even if several were
        // shown since the last check.
        if (org.robolectric.shadows.ShadowToast.shownToastCount() == mToasts) {
            return;
        }
        mToasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        System.out.println("== toast" + (text == null ? "" : " " + text));
        View view = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        if (view != null) {
            layOut(view, View.MeasureSpec.AT_MOST);
            print(view, "  ");
        }
    }

    /** A view outside the app's windows is laid out at most (a toast) or just (a widget, a notification) as wide as the screen. */
    private static void layOut(View view, int widthMode) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        // The height is UNSPECIFIED, so the view takes the height its content needs. With 1080
        // pixels and AT_MOST, a short toast may stay narrower; with EXACTLY, a widget is exactly
        // 1080 wide.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, widthMode), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * -Dpush=JSON: then, as on a device, the push service delivers that message and the user taps
     * the notification it shows.
     */
    private void tapPush(android.app.Application app) throws Exception {
        String json = System.getProperty("push", "");
        if (json.isEmpty()) {
            return;
        }
        // The message carries the id "start" and the JSON as UTF-8 bytes, under the extras
        // messageId and payload.
        Intent message = new Intent(app, MJPushService.class).putExtra("messageId", "start")
                .putExtra("payload", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The list is copied before the start, so removeAll leaves only the notifications that
        // this push posted.
        List<Notification> before = new ArrayList<>(Shadows.shadowOf(manager).getAllNotifications());
        app.startService(message);
        services(app); // the push service hands the message on to MJPushIntentService, which notifies
        List<Notification> posted = new ArrayList<>(Shadows.shadowOf(manager).getAllNotifications());
        posted.removeAll(before);
        System.out.println("== push: " + posted.size() + " notification(s)");
        if (!posted.isEmpty()) {
            // The last notification posted is the one tapped.
            Notification n = posted.get(posted.size() - 1);
            System.out.println("== tap notification " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT));
            // The PendingIntent's saved intent is the screen that tapping the notification would
            // start, and show opens it.
            show(Shadows.shadowOf(n.contentIntent).getSavedIntent());
            follow(app);
        }
    }

    /**
     * The device's binds: a bind to one of the manifest's services reaches that service, created
     * on the bind's first call, and its own onBind answers. The bind that the application made
     * at its start, before Start could answer it, is made again.
     */
    private void binds(android.app.Application app) throws Exception {
        // One binder is registered per service that the manifest declares, so a bind to any of
        // them is answered.
        for (android.content.pm.ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, info.name);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), new android.os.Binder() {
                @Override
                public android.os.IInterface queryLocalInterface(String descriptor) {
                    // The service is created lazily on the first lookup, and the lookup is
                    // delegated to the binder its onBind returns; a null from onBind gives null,
                    // so no interface is found.
                    android.os.IBinder bound = service(intent).get().onBind(intent);
                    return bound == null ? null : bound.queryLocalInterface(descriptor);
                }
            });
        }
        // Idling runs the bind callbacks that are already pending before bindMainService is called
        // again by reflection.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.callStaticMethod(com.dradenix.api.APIManager.class, "bindMainService");
    }

    /** The app's own service that the intent names, created once on its first bind or start, as on a device. */
    private org.robolectric.android.controller.ServiceController<?> service(Intent intent) {
        // Keyed by class name, so a bind and a later start reach the same instance.
        // computeIfAbsent's function cannot throw a checked exception, so ClassNotFoundException
        // is wrapped in an IllegalStateException.
        return mServices.computeIfAbsent(intent.getComponent().getClassName(), name -> {
            try {
                return Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The services that the app started run, as on a device (the weather notification's NotifyService). */
    private void services(android.app.Application app) {
        // Drains every start queued on the application; intents aimed at other packages, or with
        // no component, are dropped.
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                service(started).withIntent(started).startCommand(0, ++mStarts);
            }
        }
    }

    /**
     * What the system's hosts show after each step: -Dwidget=NAME places that home-screen widget
     * (an MJAppWidgetProvider of this package) after the start and prints its views;
     * -Dnotifications prints each notification that the app posts.
     */
    private void hosts(android.app.Application app) throws Exception {
        // Started services run first, so a notification they post appears in the listing below.
        services(app);
        String name = System.getProperty("widget", "");
        org.robolectric.shadows.ShadowAppWidgetManager widgets = Shadows.shadowOf(android.appwidget.AppWidgetManager.getInstance(app));
        // The widget is placed once: mWidget stays 0 until createWidget returns an id.
        if (!name.isEmpty() && mWidget == 0) {
            // A NAME without a dot is looked up in Start's package; for example, "FooProvider"
            // becomes com.dradenix.mjweather.FooProvider.
            Class<? extends android.appwidget.AppWidgetProvider> cls = Class.forName(name.contains(".") ? name
                    : Start.class.getPackage().getName() + "." + name).asSubclass(android.appwidget.AppWidgetProvider.class);
            // the widget's first layout, as its provider info names it
            android.content.res.XmlResourceParser info = app.getPackageManager().getReceiverInfo(new android.content.ComponentName(app, cls),
                    PackageManager.GET_META_DATA).loadXmlMetaData(app.getPackageManager(), android.appwidget.AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // Skips to the first start tag, the provider element, whose initialLayout attribute
            // names the first layout; the default of 0 is used when the attribute is absent.
            while (info.next() != org.xmlpull.v1.XmlPullParser.START_TAG) {
                continue;
            }
            System.out.println("== place widget " + name);
            // the widget's process (:mjskin), which Robolectric does not start, watches the weather as its application does
            app.getContentResolver().registerContentObserver(com.dradenix.weatherprovider.provider.WeatherDataProvider.getWeathersUri(app.getPackageName()),
                    true, new com.dradenix.appwidget.core.WidgetWeatherObserver(new android.os.Handler(Looper.getMainLooper())));
            mWidget = widgets.createWidget(cls, info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
            settle();
        }
        // Once placed, the widget is printed again after every step, so changes in it show up.
        if (mWidget != 0) {
            System.out.println("== widget " + name);
            View view = widgets.getViewFor(mWidget);
            layOut(view, View.MeasureSpec.EXACTLY);
            print(view, "  ");
            snapshot(view, "widget");
        }
        if (System.getProperty("notifications") == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
            if (mNotified.add(n)) {
                CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
                System.out.println("== notification" + (title == null ? "" : " " + title + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)));
                if (n.contentView != null) { // its own view
                    // The RemoteViews are inflated with no parent, then laid out at exactly the
                    // screen's width.
                    View view = n.contentView.apply(app, null);
                    layOut(view, View.MeasureSpec.EXACTLY);
                    print(view, "  ");
                    snapshot(view, "notification");
                }
            }
        }
    }

    /** -Dtile (or the label "@tile"): the user pulls down Quick Settings, reads the app's tile and taps it. */
    private void tile(android.app.Application app) throws Exception {
        com.dradenix.mjweather.quicksetting.MJQSWeatherTileService tile = Robolectric.buildService(com.dradenix.mjweather.quicksetting.MJQSWeatherTileService.class).create().get();
        // onStartListening runs first, as it does when Quick Settings opens, before the label is
        // read and onClick is called.
        tile.onStartListening();
        System.out.println("== tap tile " + tile.getQsTile().getLabel());
        tile.onClick();
        settle();
        follow(app);
    }

    /** -Dquery=URI: a partner app reads that URI of the app's providers; each row is printed. */
    private static void query(android.app.Application app) {
        String uri = System.getProperty("query", "");
        if (uri.isEmpty()) {
            return;
        }
        // try-with-resources closes the cursor and also accepts a null one.
        try (android.database.Cursor rows = app.getContentResolver().query(android.net.Uri.parse(uri), null, null, null, null)) {
            System.out.println("== query " + uri + ": " + (rows == null ? "no cursor" : rows.getCount() + " row(s)"));
            while (rows != null && rows.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int c = 0; c < rows.getColumnCount(); c++) {
                    // Each row prints as "  name=value, name=value", with the column names in the
                    // cursor's order.
                    row.append(c == 0 ? "  " : ", ").append(rows.getColumnName(c)).append('=').append(rows.getString(c));
                }
                System.out.println(row);
            }
        }
    }

    /** -Dtap label "~name": a finger goes down and up on the middle of the view, through its window. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle of the view is computed in window coordinates, and the events go through the
        // root view, so parents can intercept them as they would on a device.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // ACTION_DOWN is 0 and ACTION_UP is 1, so the down event is timed at now and the up
            // event at now + 10 ms.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now + action * 10, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** -Dtap label ">": the user swipes the screen's pager on to its next page. */
    private static boolean swipe(View view) {
        if (view instanceof androidx.viewpager.widget.ViewPager) {
            androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) view;
            // Only the first ViewPager found, depth-first with parents before children, moves, and
            // it moves by one page.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== swipe to page " + pager.getCurrentItem());
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (swipe(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * -Dtap label "|>": a finger swipes in from the screen's left edge (the home screen's drawer),
     * and the frames that slide what it moved to its end follow (Robolectric draws none).
     */
    public static void edgeSwipe(View screen) {
        long start = android.os.SystemClock.uptimeMillis();
        // Eleven events 16 ms apart, each moving across by 0.08 of the width from x = 2. With a
        // width of 1000, that is 2, 82, 162, ... up to 802 at ACTION_UP, all at half the height.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(start, start + i * 16, action,
                    2 + i * screen.getWidth() * 0.08f, screen.getHeight() / 2f, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
            // Each event gets 16 ms of looper time, so the gesture's velocity tracking sees time
            // passing.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        System.out.println("== swipe in from the left edge");
        // Sixty rounds of 16 ms, about 0.96 s, with computeScroll on every view, let a
        // Scroller-driven slide reach its end.
        for (int i = 0; i < 60; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            computeScroll(screen);
        }
    }

    private static void computeScroll(View view) {
        // The whole tree gets the computeScroll call that a draw pass would make, so Scrollers
        // advance without drawing.
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            computeScroll(((ViewGroup) view).getChildAt(i));
        }
    }

    /** -Dtap label "v": the user scrolls the screen's list down by one screen. */
    private static boolean scroll(View view) {
        // The first shown view, depth-first, that can still scroll down is moved by its own
        // height.
        if (view.isShown() && view.canScrollVertically(1)) {
            if (view instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) view).scrollListBy(view.getHeight());
            } else {
                view.scrollBy(0, view.getHeight());
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== scroll down " + view.getClass().getSimpleName());
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (scroll(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Lets background answers land (about 3 s, its frames drawn), then hands a finished screen's result to the one below. */
    private void settle() throws Exception {
        // Thirty rounds of 100 ms real sleep, which lets background threads answer, plus 100 ms of
        // looper time: about 3 s of each.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Maps and web views on every open screen get their first frame or page load reported
            // in each round.
            drawMaps();
            // and the frames that draw the top screen move what scrolls on (a pager's swipe to its page)
            windows(mOpen.get(mOpen.size() - 1).get()).forEach(Start::computeScroll);
        }
        // Finished screens are popped while more than one screen is open; the root is never taken
        // off this way.
        while (mOpen.size() > 1 && mOpen.get(mOpen.size() - 1).get().isFinishing()) {
            ActivityController<?> doneController = mOpen.remove(mOpen.size() - 1);
            Activity done = doneController.get();
            // A screen is paused only if it is still resumed, since pausing twice is not a valid
            // lifecycle step.
            if (done.isResumed()) {
                doneController.pause();
            }
            ActivityController<?> belowController = mOpen.get(mOpen.size() - 1);
            Activity below = belowController.get();
            ShadowActivity shadow = Shadows.shadowOf(done);
            Intent asked = null;
            // Drains the below screen's for-result starts until one targets the finished screen's
            // class, so the result reaches only the screen that asked for it.
            for (ShadowActivity.IntentForResult sent; asked == null
                    && (sent = Shadows.shadowOf(below).getNextStartedActivityForResult()) != null; ) {
                asked = sent.intent.getComponent() != null
                        && sent.intent.getComponent().getClassName().equals(done.getClass().getName()) ? sent.intent : null;
            }
            if (asked != null) {
                // The result code and data are the ones the finished screen set before finishing.
                Shadows.shadowOf(below).receiveResult(asked, shadow.getResultCode(), shadow.getResultIntent());
            }
            // the screen below comes back to the front, as Android resumes it, and the finished one goes
            front(belowController);
            close(doneController);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== back to " + below.getClass().getName());
        }
    }

    /** The screen comes back to the front: it restarts first if it had stopped (the home key left it). */
    private static void front(ActivityController<?> screen) {
        // mStopped is Activity's private field, read by reflection; a stopped screen must be
        // restarted before it is resumed.
        if (ReflectionHelpers.<Boolean>getField(screen.get(), "mStopped")) {
            screen.restart();
        }
        screen.resume();
    }

    /** A finished screen is paused, stopped and destroyed, as Android does, and the windows it left (its dialogs, popups) close with it. */
    private static void close(ActivityController<?> done) {
        // close() takes the screen through pause, stop and destroy.
        done.close();
        List<View> left = windows(done.get());
        // Every window except the last entry, which is the screen's own decor, is removed.
        for (View window : left.subList(0, left.size() - 1)) {
            done.get().getWindowManager().removeViewImmediate(window);
        }
    }

    /**
     * "@home": the user presses the home key (the top screen pauses, the open screens stop, and the
     * app counts as gone to the background: MJLifecycleHandler), stays away past the 15 minutes
     * after which the home screen takes a return as a new visit (MainFragment scrolls its weather
     * page back to the top), and taps the app's launcher icon: its intent names the task's root, so
     * Android brings the task back as it was, its top screen restarts (the app comes back to the
     * foreground); a task whose screens have all finished starts again from the launcher screen.
     */
    private void home(android.app.Application app) throws Exception {
        System.out.println("== home key, 16 minutes away, launcher icon");
        ActivityController<?> top = mOpen.get(mOpen.size() - 1);
        // Only a resumed top screen is paused, and every screen not yet stopped is stopped, so no
        // lifecycle step runs twice.
        if (top.get().isResumed()) {
            top.pause();
        }
        for (ActivityController<?> screen : mOpen) {
            if (!ReflectionHelpers.<Boolean>getField(screen.get(), "mStopped")) {
                screen.stop();
            }
        }
        // Sixteen minutes of looper time pass, so any timer or time check the app keeps sees the
        // user as away.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(16));
        // If the top screen finished while away, the root screen is closed and the launcher intent
        // starts the app from its first screen.
        if (top.get().isFinishing()) {
            close(mOpen.remove(0));
            show(launcher(app));
        } else {
            front(top);
            settle();
            screen();
            toasts();
        }
        follow(app);
    }

    /** The intent that the launcher sends for the app's icon. */
    private static Intent launcher(android.app.Application app) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first launcher activity of the package is used; a package with none throws at
        // get(0).
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        return main.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Robolectric is the device here, so it plays the map SDK's renderer: each map view that a
     * screen has laid out draws its first frame once, and the SDK tells the map's loaded listeners;
 * a camera move that the app asks for afterwards comes to rest, and the SDK tells its camera listeners;
     * and the web engine's: a web view's page, once asked for, is reported loaded to its clients,
     * with the title that the page (from the stand-in, where the app's requests go) names.
     */
    private void drawMaps() throws ReflectiveOperationException {
        // All open screens' decor views are walked, not only the top one, using a list as a stack.
        List<View> views = new ArrayList<>();
        for (ActivityController<?> c : mOpen) {
            views.add(c.get().getWindow().getDecorView());
        }
        while (!views.isEmpty()) {
            View view = views.remove(views.size() - 1);
            if (view instanceof MapView) {
                // The first time a MapView is seen, its map is reported loaded; on every later
                // round, its queued camera moves are settled.
                if (mDrawn.add(view)) {
                    mapLoaded((MapView) view);
                } else {
                    cameraSettled((MapView) view);
                }
            } else if (view instanceof android.webkit.WebView) {
                android.webkit.WebView web = (android.webkit.WebView) view;
                org.robolectric.shadows.ShadowWebView page = Shadows.shadowOf(web);
                String url = page.getLastLoadedUrl();
                // put returns the previous URL, so a page is reported only when the view's last
                // loaded URL changes.
                if (url != null && !url.equals(mPages.put(web, url))) {
                    if (page.getWebChromeClient() != null) {
                        String title = pageTitle(url);
                        if (title != null) {
                            page.getWebChromeClient().onReceivedTitle(web, title);
                        }
                        // The title comes first, then progress 100, then onPageFinished, so
                        // clients see the title before the load completes.
                        page.getWebChromeClient().onProgressChanged(web, 100);
                    }
                    if (page.getWebViewClient() != null) {
                        page.getWebViewClient().onPageFinished(web, url);
                    }
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    /** The title of the web page at this address, asked of the stand-in; null for none. */
    private static String pageTitle(String url) {
        try {
            java.net.URL at = new java.net.URL(url);
            // The request goes to the address that MJServerInterceptor redirects it to, carrying
            // the page's own host in the ORIGINAL_HOST header.
            java.net.URLConnection page = com.dradenix.requestcore.MJServerInterceptor.redirect(at).openConnection();
            page.setRequestProperty(com.dradenix.requestcore.MJServerInterceptor.ORIGINAL_HOST, at.getHost());
            java.util.regex.Matcher title = java.util.regex.Pattern.compile("<title>([^<]*)</title>")
                    .matcher(new String(page.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            // Only the first title is used, and Html.fromHtml decodes entities, for example
            // "&amp;" to "&".
            return title.find() ? android.text.Html.fromHtml(title.group(1)).toString() : null;
        } catch (java.io.IOException e) {
            return null; // not a web address, or no such page
        }
    }

    /**
     * What the map SDK's main handler does after the map's first frame, which no GL surface draws
     * under Robolectric: it tells the map's loaded listeners.
     */
    public static void mapLoaded(MapView mapView) throws ReflectiveOperationException {
        // mapDelegate is a private field of AMap, read by reflection.
        Field delegate = AMap.class.getDeclaredField("mapDelegate");
        delegate.setAccessible(true);
        ((IAMap) delegate.get(mapView.getMap())).getMainHandler().sendEmptyMessage(16);
    }

    /**
     * What the map SDK's renderer does with the camera moves that the app queues on the GL engine
     * (moveCamera, animateCamera): it takes the map to the move's end and hands the finished change
     * to the main handler, which tells the map's camera listeners.
     */
    @SuppressWarnings("unchecked")
    public static void cameraSettled(MapView mapView) throws ReflectiveOperationException {
        Field delegate = AMap.class.getDeclaredField("mapDelegate");
        delegate.setAccessible(true);
        IAMapDelegate map = (IAMapDelegate) delegate.get(mapView.getMap());
        CameraPosition to = null;
        // Both queues are drained. The last message with a position wins, and the animate queue is
        // read after the state queue, so a queued animation's end overrides a plain move.
        for (String queue : new String[] {"mStateMessageList", "mAnimateStateMessageList"}) {
            Field field = GLMapEngine.class.getDeclaredField(queue);
            field.setAccessible(true);
            List<AbstractCameraUpdateMessage> moves = (List<AbstractCameraUpdateMessage>) field.get(map.getGLMapEngine());
            for (AbstractCameraUpdateMessage move : moves) {
                to = move.cameraPosition != null ? move.cameraPosition : to;
            }
            // The queues are cleared, so the same moves are not replayed in the next settle round.
            moves.clear();
        }
        // With no queued position there is nothing to settle, and the camera listeners are not
        // told anything.
        if (to == null) {
            return;
        }
        IPoint geo = new IPoint();
        // The target's latitude and longitude are converted to the geo coordinates that the map
        // config stores as its centre.
        map.latlon2Geo(to.target.latitude, to.target.longitude, geo);
        MapConfig config = map.getMapConfig();
        config.setSX(geo.x);
        config.setSY(geo.y);
        // A NaN zoom in the move keeps the current zoom.
        config.setSZ(Float.isNaN(to.zoom) ? config.getSZ() : to.zoom);
        // The change counter is raised before onChangeFinish, so the finished change is reported
        // as a new change.
        config.addChangedCounter();
        map.onChangeFinish();
    }

    private void follow(android.app.Application app) throws Exception {
        for (int i = 0; i < MAX_SCREENS; i++) {
            // Each round takes one intent, trying the application's started intents first and then
            // each open screen's.
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            for (ActivityController<?> c : new ArrayList<>(mOpen)) {
                if (next == null) {
                    next = Shadows.shadowOf(c.get()).getNextStartedActivity();
                }
            }
            if (next == null) {
                break;
            }
            if (next.getComponent() == null && next.hasExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) {
                // the system's permission dialog: the user allows
                String[] names = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                System.out.println("== allow " + Arrays.toString(names));
                Shadows.shadowOf(app).grantPermissions(names);
                Activity top = mOpen.get(mOpen.size() - 1).get();
                ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(top).getLastRequestedPermission();
                // A new int array is all zeros, which is PERMISSION_GRANTED, so every name counts
                // as allowed; the request code is 0 when no request was recorded.
                int[] granted = new int[names.length];
                top.onRequestPermissionsResult(asked == null ? 0 : asked.requestCode, names, granted);
                settle(); // a screen that the answer finishes goes
            } else if (android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction())) {
                appSettings(app);
            } else if ((Intent.ACTION_GET_CONTENT.equals(next.getAction()) || Intent.ACTION_PICK.equals(next.getAction()))
                    && (next.getType() + next.getData()).contains("image")) {
                // the system's picture picker: the user picks the newest photo of the gallery
                System.out.println("== pick picture " + PICTURES.get(0).getName());
                Shadows.shadowOf(mOpen.get(mOpen.size() - 1).get()).receiveResult(next, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(PICTURES.get(0))));
                settle();
            } else if ("com.android.camera.action.CROP".equals(next.getAction())) {
                // the system's crop: the user keeps the whole picture, which it writes where the app asks
                android.net.Uri out = next.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                // The input file is copied unchanged to the output path, replacing any file
                // already there, before the result is delivered.
                System.out.println("== crop picture " + next.getData().getLastPathSegment());
                java.nio.file.Files.copy(new File(next.getData().getPath()).toPath(), new File(out.getPath()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                Shadows.shadowOf(mOpen.get(mOpen.size() - 1).get()).receiveResult(next, Activity.RESULT_OK, new Intent().setData(out));
                settle();
                screen();
            } else if (next.getComponent() == null) {
                // An implicit intent that none of the cases above handles is only printed, and no
                // screen opens.
                System.out.println("== outside the app: " + next);
            } else {
                show(next);
            }
        }
    }

    /**
     * The device: location on, its GPS receiver locked on a position in Shenzhen. On the app's
     * settings screen the user allows location (the app sends the user there when asked the first
     * time), and comes back.
     */
    private static void device(android.app.Application app) {
        // The GPS fix is locked on before any screen asks for a location.
        com.dradenix.location.ShadowDeviceGps.lockOn((android.location.LocationManager)
                app.getSystemService(android.content.Context.LOCATION_SERVICE), 22.54, 114.06);
        gallery();
    }

    /** The device's pictures (DCIM/Camera), newest first, as its media store lists them. */
    private static final List<File> PICTURES = new ArrayList<>();

    /** Three photos taken earlier, in three colours, which the media store lists to the app; newest first. */
    public static List<File> gallery() {
        // The list is cleared so a second call does not duplicate the pictures.
        PICTURES.clear();
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        int[] colours = {0xFF3F7FBF, 0xFF4FA04F, 0xFFD08030};
        for (int i = 0; i < colours.length; i++) {
            // The three names differ only by the index 0, 1 or 2 at their end.
            File file = new File(dir, "IMG_2026121" + i + ".jpg");
            // Each picture is a 640 × 480 bitmap filled with one colour and saved as a JPEG at
            // quality 90.
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // Each file is inserted at index 0, so the last one written is first: index 0 is the
            // newest.
            PICTURES.add(0, file);
        }
        // The provider is registered under MediaStore.AUTHORITY, so the app's media-store queries
        // reach this class.
        Robolectric.buildContentProvider(MediaStore.class).create(android.provider.MediaStore.AUTHORITY);
        return PICTURES;
    }

    /** The media store: each picture's row holds the columns asked for; it has no thumbnails. */
    public static class MediaStore extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            // Thumbnail queries get an empty cursor that has the requested columns.
            if (uri.getPathSegments().contains("thumbnails")) {
                return cursor;
            }
            for (int i = 0; i < PICTURES.size(); i++) {
                File file = PICTURES.get(i);
                // A single selection argument filters the rows by file path; any other selection
                // returns every picture.
                if (args != null && args.length == 1 && !file.getPath().equals(args[0])) {
                    continue; // a query by path (data=?)
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // Each picture is 3600 s older than the one before it, so row 0 is the newest.
                    // datetaken is in milliseconds, while the date_* columns are in seconds.
                    long time = 1_797_000_000L - i * 3600L;
                    // _id runs 1, 2, 3 down the rows; bucket_id is the directory path's hash, the
                    // same for all three; a column not listed here is null.
                    row[c] = "_id".equals(column) ? (Object) (long) (i + 1) : "_data".equals(column) ? file.getPath()
                            : "title".equals(column) ? file.getName()
                            : "mime_type".equals(column) ? "image/jpeg"
                            : "datetaken".equals(column) ? (Object) (time * 1000) : column.startsWith("date_") ? (Object) time
                            : "bucket_id".equals(column) ? (Object) (long) file.getParent().hashCode()
                            : "orientation".equals(column) ? (Object) 0 : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // No rows can be added, so insert returns no URI.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            // No rows can be deleted, so 0 rows are reported.
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            // No rows can be updated, so 0 rows are reported.
            return 0;
        }
    }

    private static void appSettings(android.app.Application app) {
        // Location is granted, but no result is delivered; the screen that sent the user here sees
        // the permission on its own next check.
        System.out.println("== app settings: allow location");
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static View find(View view, String label, java.util.function.Predicate<View> aimed) {
        // A view that is not VISIBLE hides its whole subtree from the search, which is depth-first
        // with parents before children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof com.dradenix.titlebar.MJTitleBar && label.matches("title:(back|[1-9])") && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            // the title bar's back arrow, or its n-th action from the left
            View mark = "title:back".equals(label) ? ReflectionHelpers.getField(view, "backIconView")
                    : ((ViewGroup) ReflectionHelpers.getField(view, "rightContainer")).getChildAt(label.charAt(6) - '1');
            // an action with a badge stands in a frame, the action first
            mark = mark instanceof ViewGroup && !mark.isClickable() && ((ViewGroup) mark).getChildCount() > 0 ? ((ViewGroup) mark).getChildAt(0) : mark;
            return mark != null && mark.isShown() ? mark : null;
        }
        // A view matches by its raw text, by its shown (transformed) text, by its content
        // description or by its id's entry name. It must also have a visible rectangle and pass
        // the aimed predicate.
        if ((view instanceof TextView && (label.contentEquals(((TextView) view).getText()) || label.contentEquals(shown((TextView) view)))
                || label.contentEquals(String.valueOf(view.getContentDescription()))
                || view.getId() > 0 && view.getResources() != null && label.equals(idName(view)))
                && view.getGlobalVisibleRect(new android.graphics.Rect()) && aimed.test(view)) { // a finger reaches only what shows
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label, aimed);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // An id with no entry name gives "", which never equals a label because empty labels
            // are skipped.
            return "";
        }
    }

    private void show(Intent intent) throws Exception {
        String name = intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
        System.out.println("== screen " + name + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!mOpen.isEmpty()) {
            // the screen below leaves the front
            mOpen.get(mOpen.size() - 1).pause();
        }
        ActivityController<?> controller = null;
        for (ActivityController<?> c : mOpen) {
            // A screen already open whose launch mode is singleTask is reused; when several match,
            // the last one in the stack wins.
            if (c.get().getClass() == cls && c.get().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                    .launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
                // a singleTask screen already open comes back to the front with the new intent
                controller = c;
            }
        }
        if (controller != null) {
            List<ActivityController<?>> done = new ArrayList<>();
            // Screens above the singleTask one are finished and taken off the stack. They are
            // closed only after it has received the new intent and come back to the front.
            while (mOpen.get(mOpen.size() - 1) != controller) {
                done.add(mOpen.remove(mOpen.size() - 1));
                done.get(done.size() - 1).get().finish();
            }
            front(controller.newIntent(intent));
            done.forEach(Start::close);
        } else {
            // the first screen is the task's root; later ones start on top of the running task,
            // and one started for a result knows the screen that asked for it
            android.content.ComponentName caller = null;
            if (!mOpen.isEmpty()) {
                Activity top = mOpen.get(mOpen.size() - 1).get();
                ShadowActivity.IntentForResult asked = Shadows.shadowOf(top).peekNextStartedActivityForResult();
                // peek does not consume the request, so settle can still match it when this screen
                // finishes.
                caller = asked != null && intent.getComponent().equals(asked.intent.getComponent()) ? top.getComponentName() : null;
            }
            // Only the first screen opened is the task's root.
            mOpen.add(controller = open(cls, intent, mOpen.isEmpty(), caller));
        }
        // settle runs before printing, so the picture and text show the screen after its first
        // answers have landed.
        settle();
        Activity activity = controller.get();
        print(activity.getWindow().getDecorView(), "  ");
        snapshot(activity.getWindow().getDecorView(), cls.getSimpleName());
        View content = windows(activity).get(0);
        if (content != activity.getWindow().getDecorView()) {
            // the window is a dialog's, or else a PopupWindow's own
            Object shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.getWindow().peekDecorView() == content)
                    .<Object>map(dialog -> dialog).findFirst().orElseGet(() -> ReflectionHelpers.getField(content, "this$0"));
            System.out.println((shown instanceof Dialog ? "== dialog " : "== popup ") + shown.getClass().getName());
            print(content, "  ");
            snapshot(content, shown.getClass().getSimpleName());
            // A dialog or popup that shows on opening is answered by clicking its agree, confirm
            // or ok button, if it has one.
            View confirm = findConfirm(content);
            if (confirm != null) {
                System.out.println("== click " + label(confirm));
                confirm.performClick();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        }
        toasts();
    }

    /**
     * Opens the screen as a device does: it is created, started and resumed, its window is shown
     * and laid out by the first frame, and only then do the main thread's other messages run (an
     * answer that the stand-in has already sent comes later on a device).
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        return open(cls, intent, true, null);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent, boolean taskRoot, android.content.ComponentName caller) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Only the first screen counts as the task's root. A null caller means the screen was not
        // started for a result.
        Shadows.shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        Shadows.shadowOf(controller.get()).setCallingActivity(caller);
        // Create, start, postCreate and resume run in a device's order, before the window is
        // shown.
        controller.create().start().postCreate(null).resume();
        Activity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        activity.getWindow().getAttributes().type = android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        // mDecor is set so that makeVisible adds this decor view to the window manager.
        ReflectionHelpers.setField(Activity.class, activity, "mDecor", decor);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        // the window's root (the decor's parent once added) runs the traversal the first frame asks for
        if (decor.getParent() != null) {
            // The traversal lays out the window now, before any other queued message runs.
            ReflectionHelpers.callInstanceMethod(decor.getParent(), "doTraversal");
        }
        // visible() and topActivityResumed(true) finish the steps that a resumed top screen on a
        // device has been through.
        return controller.visible().topActivityResumed(true);
    }

    /** The dialog's button that goes on: its id names agree, confirm or ok. */
    private static View findConfirm(View view) {
        if (view.getId() != View.NO_ID && view.isClickable()) {
            String id = view.getResources().getResourceEntryName(view.getId()).toLowerCase();
            // && binds tighter than ||. So "btn_agree" matches and "btn_disagree" does not; any id
            // containing "confirm" matches, even with "cancel" in it; "ok" matches only as the
            // whole id, so "btn_ok" does not.
            if (id.contains("agree") && !id.contains("disagree") && !id.contains("cancel") || id.contains("confirm") || id.equals("ok")) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findConfirm(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String label(View view) {
        // A view with no text is named by its id's entry name.
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : view.getResources().getResourceEntryName(view.getId());
    }

    /** Prints the texts that show (each has a part inside the window), or says that none does. */
    private static void print(View view, String indent) {
        // Only texts that are visible and non-empty, with some part inside the window, are
        // counted.
        if (texts(view, indent) == 0) {
            System.out.println(indent + "(no text shows)");
        }
    }

    /** The text as it shows: a password as dots, a button's words in capitals. */
    private static CharSequence shown(TextView text) {
        // With no transformation method set, the raw text is what shows.
        return text.getTransformationMethod() == null ? text.getText() : text.getTransformationMethod().getTransformation(text.getText(), text);
    }

    private static int texts(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree, so no text inside it is printed or
        // counted.
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int shown = 0;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            System.out.println(indent + shown((TextView) view));
            shown++;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown += texts(((ViewGroup) view).getChildAt(i), indent);
        }
        return shown;
    }

    private void snapshot(View view, String name) {
        try {
            // Width and height are at least 1, because a zero-sized bitmap cannot be created for a
            // view that has not been laid out.
            int w = Math.max(view.getWidth(), 1);
            int h = Math.max(view.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // a device has drawn the frames of a state change's animation (a radio button's check) by now
            view.jumpDrawablesToCurrentState();
            view.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Files are named by order, then screen: for example, "3-MainActivity.png".
            File file = new File(dir, (++mShot) + "-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (picture: " + file + ")");
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }

    private static Bundle extras() {
        Bundle bundle = new Bundle();
        // For example, "id:i=5,on:b=true,name=x" gives the int 5, the boolean true and the string
        // "x". A pair with no "=", or one starting with "=", is skipped. A value may contain "="
        // but not ",".
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (key.endsWith(":i")) {
                bundle.putInt(key.substring(0, key.length() - 2), Integer.parseInt(value));
            } else if (key.endsWith(":l")) {
                bundle.putLong(key.substring(0, key.length() - 2), Long.parseLong(value));
            } else if (key.endsWith(":b")) {
                bundle.putBoolean(key.substring(0, key.length() - 2), Boolean.parseBoolean(value));
            } else {
                bundle.putString(key, value);
            }
        }
        return bundle;
    }
}
