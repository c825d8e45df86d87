/*
 * Drives AccountApi and the me tab request against StubServer inside Robolectric, and checks
 * AccountUtils' rules on the replies and on plain values. Before each test, setUp initialises
 * AppDelegate, grants the network permissions and starts the stub. Asynchronous calls report into
 * a Result callback whose await polls while idling the main looper, so callbacks posted there can
 * run. Logins use AccountRoutes.codeFor to get the code the stub accepts for a mobile.
 */
package com.dradenix.mjweather.me;

import android.Manifest;
import android.os.Looper;

import com.dradenix.http.me.GetMeServiceInfoRequest;
import com.dradenix.http.me.MeInfoRequest;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.http.ugc.bean.account.SMSCodeByUserIdResultEntity;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.stub.StubServer;
import com.dradenix.stub.routes.AccountRoutes;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account api the account screens call (profile upkeep, mobile state) and the me tab's
 * entrances, against the stand-in; and the rules of AccountUtils they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        // Robolectric reports permissions as denied until they are granted, so INTERNET and
        // network state are granted before any request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    /**
     * Collects whichever of success or failure arrives. Both fields stay null until then, and one
     * call is expected to set only one of them.
     */
    static class Result<M extends MJBaseRespRc> extends MJHttpCallback<M> {
        M data;
        MJException error;

        @Override
        protected void onSuccess(M m) {
            data = m;
        }

        @Override
        protected void onFailed(MJException e) {
            error = e;
        }

        /**
         * Polls at most 500 times, each round a 10 ms sleep plus a main-looper idle, so it gives
         * up after about 5 s. It then returns with both fields still null, and a caller that reads
         * data sees null.
         */
        Result<M> await() throws InterruptedException {
            for (int i = 0; i < 500 && data == null && error == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    /**
     * Logs in with the code AccountRoutes hands out for that mobile and an empty third argument.
     * Returns null if no success arrived within await's limit.
     */
    private static LoginResultEntity login(AccountApi api, String mobile) throws InterruptedException {
        Result<LoginResultEntity> login = new Result<>();
        api.loginBySmsCode(mobile, AccountRoutes.codeFor(mobile), "", login);
        return login.await().data;
    }

    @Test
    public void smsLoginCreatesOneAccountPerMobile() throws Exception {
        AccountApi api = new AccountApi();
        LoginResultEntity session = login(api, "13700000002");
        assertTrue(session.OK());
        // first_login is 1 on the first SMS login of a mobile; the repeat login below reads 0, so
        // only one account is made per mobile.
        assertEquals(1, session.first_login);

        Result<UserInfoEntity> before = new Result<>();
        // The access token from the login identifies the user here, and the reply carries the
        // mobile that logged in.
        api.getUserInfo(1, "", session.access_token, before);
        assertEquals("13700000002", before.await().data.mobile);
        assertEquals(0, login(api, "13700000002").first_login);

        Result<SMSCodeByUserIdResultEntity> state = new Result<>();
        api.getSmsCodeBySnsId("13700000002", "", 0, 0, state);
        // isRegistered reads true for the mobile that now has an account; the other mobile never
        // logged in, so it reads false.
        assertTrue(AccountUtils.isRegistered(state.await().data));
        Result<SMSCodeByUserIdResultEntity> other = new Result<>();
        api.getSmsCodeBySnsId("13700000003", "", 0, 0, other);
        assertFalse(AccountUtils.isRegistered(other.await().data));
    }

    @Test
    public void malformedNumberGetsNoCode() throws Exception {
        Result<MJBaseRespRc> sent = new Result<>();
        // A four-digit number is refused: the callback's onFailed runs, so data stays null and
        // error is set.
        new AccountApi().getValidateCode("1234", sent);
        assertNull(sent.await().data);
        assertNotNull(sent.error);
    }

    @Test
    public void meTabEntrancesOfARegion() {
        Map<String, Object> params = new HashMap<>();
        params.put("page_no", "my");
        params.put("region_no", "my#6");
        // executeSync blocks, so no await is needed. page_no and region_no pick the region, and
        // the reply holds exactly that one region with eight entrances.
        MeServiceEntity entity = new GetMeServiceInfoRequest(params, new MeInfoRequest(0)).executeSync();
        assertTrue(entity.OK());
        assertEquals(1, entity.entrance_region_res_list.size());
        MeServiceEntity.EntranceRegionResListBean region = entity.entrance_region_res_list.get(0);
        assertEquals("my#6", region.region_no);
        assertEquals(8, region.entrance_res_list.size());
        assertEquals("墨圈", region.entrance_res_list.get(0).entrance_name);
    }

    @Test
    public void sexTextAndFlags() throws Exception {
        assertEquals("男", AccountUtils.getSexText(RuntimeEnvironment.getApplication(), "1"));
        assertEquals("女", AccountUtils.getSexText(RuntimeEnvironment.getApplication(), "2"));
        assertEquals("", AccountUtils.getSexText(RuntimeEnvironment.getApplication(), "-1"));
        // A sex that is not a number makes getSexText throw MJException; the AssertionError fires
        // only if it returns instead.
        try {
            AccountUtils.getSexText(RuntimeEnvironment.getApplication(), "m");
            throw new AssertionError("a sex that is not a number is refused");
        } catch (MJException expected) {
            // as the code says
        }
        // Both flags read false on a null entity rather than throwing.
        assertFalse(AccountUtils.isFirstLogin(null));
        assertFalse(AccountUtils.isBinded(null));
    }
}
