/*
 * Exercises the page's presenters directly, with no activity. Each presenter gets a screen built
 * by screen(), a dynamic proxy that records every callback's arguments into calls under the
 * method's name. await pumps the main looper until that name appears and then removes the entry,
 * so a second await on the same name needs a fresh call. Each test first logs in its own sns id
 * through login, which other test classes reuse. The collection test relies on the StubServer
 * keeping a deletion between two presenters.
 */
package com.dradenix.user.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.dradenix.common.MJProperty;
import com.dradenix.http.snsforum.ClickPraiseRequest;
import com.dradenix.http.snsforum.entity.CollectionListResult.CollectionItem;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.http.snsforum.entity.UserPhotoListResult;
import com.dradenix.http.snsforum.entity.UserPicture;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.newliveview.dynamic.presenter.DynamicPresenter;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.user.homepage.presenter.CollectionPresenter;
import com.dradenix.user.homepage.presenter.CurrentMothPicturePresenter;
import com.dradenix.user.homepage.presenter.GetPraisePresenter;
import com.dradenix.user.homepage.presenter.HotPicturePresenter;
import com.dradenix.user.homepage.presenter.UserDynamicPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The lists of a user's page, through the presenters its tabs use: the user's dynamics, their
 * picture posts, a month of their pictures, the pictures they liked and their collection.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPageListsTest {

    /** What each presenter handed its screen, by the callback method's name. */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Logs snsId in, as the account part saves a login. MJProperty reads the login through the
     * ProcessPrefer it made once per process; a test's new application gets a new one.
     */
    public static void login(String snsId) throws ReflectiveOperationException {
        // A fresh ProcessPrefer replaces whatever MJProperty held; the session id is derived from
        // the sns id, so login("2101") stores session-2101 with sns id 2101.
        ProcessPrefer prefer = new ProcessPrefer();
        prefer.setSessionId("session-" + snsId);
        prefer.setSnsId(snsId);
        // processPrefer is static, so set takes null as its target; a missing or renamed field
        // throws NoSuchFieldException, a ReflectiveOperationException, which login declares.
        Field field = MJProperty.class.getDeclaredField("processPrefer");
        field.setAccessible(true);
        field.set(null, prefer);
    }

    /** A screen that keeps a copy of what each call hands it. */
    private <T> T screen(Class<T> type) {
        // The proxy answers Object's own methods itself, so a presenter can compare, hash or print
        // its screen: equals is identity, hashCode is 0 and toString is a fixed text.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "screen";
            }
            // args is null for a callback with no parameters; the clone and the list copies freeze
            // what was passed, so a presenter that later clears or refills its list leaves the
            // recorded copy unchanged.
            Object[] copy = args == null ? new Object[0] : args.clone();
            for (int i = 0; i < copy.length; i++) {
                if (copy[i] instanceof List) {
                    copy[i] = new ArrayList<>((List<?>) copy[i]);
                }
            }
            // A second call to the same method before it is awaited overwrites the first, so only
            // the latest arguments are kept; every call returns null, which suits void callbacks.
            calls.put(method.getName(), copy);
            return null;
        }));
    }

    /** The arguments of the screen's next call of method. */
    private Object[] await(String method) throws InterruptedException {
        // Up to 500 rounds of 10 ms; if the call never comes, remove returns null and the caller's
        // indexing fails.
        for (int i = 0; i < 500 && !calls.containsKey(method); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return calls.remove(method);
    }

    @SuppressWarnings("unchecked")
    private <E> List<E> await(String method, int arg) throws InterruptedException {
        // Unchecked cast to whatever element type the caller's assignment names; a mismatch only
        // shows when an element is read, for example await("fillDataToList", 0) yields the first
        // argument as a list.
        return (List<E>) await(method)[arg];
    }

    @Test
    public void theDynamicsTabListsTheUsersPostsNewestFirst() throws Exception {
        login("2101");
        // First page of user 1001's dynamics; fillDataToList receives them in the order checked
        // below, higher dynamic_id first.
        new UserDynamicPresenter(screen(DynamicPresenter.DynamicViewCallBack.class), 1001).loadDynamics(true);

        List<PictureDynamic> posts = await("fillDataToList", 0);
        assertEquals(2, posts.size());
        assertEquals(504, posts.get(0).dynamic_id);
        assertEquals(501, posts.get(1).dynamic_id);
        assertEquals("云端看客", posts.get(0).sns_nick);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePicturesTabGroupsTheUsersPicturesByDay() throws Exception {
        login("2102");
        new HotPicturePresenter(screen(HotPicturePresenter.HotPictureCallBack.class), 1003).loadData(true);

        // fillDataWithDates passes the grouped list as argument 0 and the flat list as argument 2;
        // the argument between them is not checked.
        Object[] args = await("fillDataWithDates");
        List<UserPicture> grouped = (List<UserPicture>) args[0];
        List<UserPicture> all = (List<UserPicture>) args[2];
        assertEquals(1, all.size());
        assertEquals(503, all.get(0).id);
        // a day's heading, then its picture
        assertEquals(2, grouped.size());
        // The first grouped row is the heading, told apart from the picture by isLocal, so one
        // picture gives two rows.
        assertTrue(grouped.get(0).isLocal);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMonthsPageListsTheUsersPicturesOfThatMonth() throws Exception {
        login("2104");
        // The month string selects which month user 1001's pictures are requested for; fillData
        // later hands the flat list as argument 1.
        new CurrentMothPicturePresenter(screen(CurrentMothPicturePresenter.CurrentMothPictureCallBack.class), "202512", 1001).loadData(true);

        Object[] args = await("fillData");
        List<UserPhotoListResult.PicItem> all = (List<UserPhotoListResult.PicItem>) args[1];
        assertEquals(2, all.size());
        assertEquals(504, all.get(0).picture_id);
        assertEquals(501, all.get(1).picture_id);
        // loadDataComplete's first argument arrives boxed, so assertEquals compares it with
        // Boolean true through equals.
        assertEquals(true, await("loadDataComplete")[0]);
    }

    @Test
    public void theLikedTabListsThePicturesTheUserPraised() throws Exception {
        login("2103");
        // The praise on picture 503 is stored first as user 2103, so the liked list loaded next
        // holds exactly that picture.
        assertTrue(new ClickPraiseRequest(503, 0).executeSync().OK());
        new GetPraisePresenter(screen(GetPraisePresenter.PraisePictureCallBack.class), 0).loadData(true);

        List<UserPicture> liked = await("fillDataToList", 0);
        assertEquals(1, liked.size());
        assertEquals(503, liked.get(0).id);
    }

    @Test
    public void aDeletedCollectionItemLeavesTheCollection() throws Exception {
        login("1002");
        CollectionPresenter presenter = new CollectionPresenter(screen(CollectionPresenter.CollectionListCallback.class));
        presenter.loadData(true);
        List<CollectionItem> items = await("fillData", 0);
        assertEquals(3, items.size());

        ArrayList<CollectionItem> selected = new ArrayList<>();
        // getItems() is the presenter's own list, not the recorded copy, so deleteItems receives
        // the object the presenter holds; index 1 is the middle of the three.
        selected.add(presenter.getItems().get(1));
        presenter.deleteItems(selected);
        assertEquals(true, await("removeSelectedPictureSuccess")[0]);
        // Drops every recorded callback, so the next fillData can only come from the new
        // presenter.
        calls.clear();

        // A new presenter loads from the server again, so the two items left show the deletion was
        // stored, not only removed from the first presenter's list.
        new CollectionPresenter(screen(CollectionPresenter.CollectionListCallback.class)).loadData(true);
        List<CollectionItem> left = await("fillData", 0);
        assertEquals(2, left.size());
        assertEquals(501, left.get(0).id);
        // The first and third of the original items remain, still in their original order.
        assertEquals(504, left.get(1).id);
    }
}
