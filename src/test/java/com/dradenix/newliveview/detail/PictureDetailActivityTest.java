/*
 * Runs PictureDetailActivity for pictures 502, 503 and 504 against StubServer, after signing in by
 * SMS through AccountLoginTest, and reads what the screen shows through ScreenText. setUp puts a
 * fresh ProcessPrefer into MJProperty's static field before logging in, so the session the login
 * writes is the one the requests read. Each test builds the activity from an intent carrying
 * extra_data_picture_id and polls with await. Between polls, shown and comment lay out the list by
 * hand and find the CommentView that holds a given text. Clicks are spaced by 600 ms sleeps
 * because of a shared click gate, and the guest test logs out first.
 */
package com.dradenix.newliveview.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.common.MJProperty;
import com.dradenix.http.snsforum.AddPictureCommentRequest;
import com.dradenix.mjweather.ipc.view.liveviewcomment.CommentView;
import com.dradenix.mjweather.me.AccountLoginTest;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.PreViewImageActivity;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.stub.routes.AccountRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * A photo (router newlive/pictureDetail) against the stand-in: it shows its place and comments,
 * each by its author; liking the photo and a comment are kept and counted, and a comment liked
 * already is not sent again; a guest's like is refused by the server, and the count stays; its big
 * picture is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureDetailActivityTest {

    /** A new user's number: the sign-in stand-in names it "user" and the last four digits. */
    private static final String MOBILE = "13866660004";

    @Before
    public void setUp() throws Exception {
        // Reuses AccountLoginTest's own setUp so that its loginBySms helper can be called below.
        AccountLoginTest login = new AccountLoginTest();
        login.setUp();
        // the requests' session is read through the ProcessPrefer that MJProperty made once per
        // process; this test's application gets a new one
        Field property = MJProperty.class.getDeclaredField("processPrefer");
        // The field is private and static, so setAccessible is needed and null is passed as the
        // target.
        property.setAccessible(true);
        property.set(null, new ProcessPrefer());
        // AccountRoutes.codeFor gives the code that StubServer accepts for this number, so the
        // sign-in succeeds.
        login.loginBySms(MOBILE, AccountRoutes.codeFor(MOBILE));
    }

    /**
     * Polls at most 300 times at 10 ms, running the main looper after each sleep. On timeout it
     * returns without failing, leaving that to the assertion that follows.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The comment row that shows the text, once the list is laid out. */
    private static CommentView comment(RecyclerView list, String text) {
        // The row is looked up afresh on every use rather than kept, because the list may rebind
        // its rows after an update.
        shown(list);
        return find(list, text);
    }

    /** What the list shows, once it is laid out. */
    private static String shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 20000);
        return com.dradenix.ScreenText.of(list);
    }

    /**
     * Depth-first search that returns the first CommentView whose text contains the given text, or
     * null. The loop condition stops the descent at views that are not groups.
     */
    private static CommentView find(View view, String text) {
        if (view instanceof CommentView && com.dradenix.ScreenText.of(view).contains(text)) {
            return (CommentView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CommentView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPhotoShowsItsPlaceAndCommentsAndKeepsLikes() throws Exception {
        // Posts the comment synchronously as the signed-in user before the screen opens, so the
        // detail's first load already includes it; the numeric arguments besides the picture id
        // are all 0.
        assertTrue(new AddPictureCommentRequest("503", 0, 0, "好大的雪", 0, 0).executeSync().OK());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureDetailActivity.class)
                .putExtra("extra_data_picture_id", 503L);
        PictureDetailActivity activity = Robolectric.buildActivity(PictureDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_detail);
        await(() -> comment(list, "好大的雪") != null);
        // the comment's author is the signed-in user
        assertTrue(com.dradenix.ScreenText.of(comment(list, "好大的雪")).contains("user" + MOBILE.substring(7)));
        assertTrue(com.dradenix.ScreenText.of(list).contains("北京·八达岭"));
        assertTrue(com.dradenix.ScreenText.of(list).contains("小雪 -2℃"));

        comment(list, "好大的雪").findViewById(com.dradenix.mjweather.R.id.comment_praise).performClick();
        // The comment's text gains "|1|" once its like count of 1 is shown.
        await(() -> com.dradenix.ScreenText.of(comment(list, "好大的雪")).contains("|1|"));
        assertTrue(com.dradenix.ScreenText.of(comment(list, "好大的雪")).contains("|1|"));
        Thread.sleep(600); // the shared click gate lets one click through per 500 ms
        comment(list, "好大的雪").findViewById(com.dradenix.mjweather.R.id.comment_praise).performClick();
        // A second click on a comment already liked runs when the looper idles and shows the
        // you_praised toast instead of sending another like.
        shadowOf(Looper.getMainLooper()).idle();
        // a comment liked already is not sent again; the app's toast shows its text in its own view
        assertTrue(com.dradenix.ScreenText.of(ShadowToast.getLatestToast().getView()).contains(activity.getString(R.string.you_praised)));

        View bar = activity.findViewById(R.id.ll_bottom_bar);
        TextView praiseNum = bar.findViewById(R.id.tv_praise_num);
        // other tests may have liked this photo already
        final String liked = String.valueOf(Integer.parseInt(praiseNum.getText().toString()) + 1);
        bar.findViewById(R.id.iv_praise).performClick();
        // contentEquals compares against the CharSequence directly, so getText need not return a
        // String.
        await(() -> liked.contentEquals(praiseNum.getText()));
        assertEquals(liked, praiseNum.getText().toString());
    }

    @Test
    public void aPhotoShowsItsWordsAndItsBigPictureIsSaved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureDetailActivity.class)
                .putExtra("extra_data_picture_id", 504L);
        PictureDetailActivity activity = Robolectric.buildActivity(PictureDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_detail);
        // The photo's text appears only after the detail load finishes, so the test waits for it
        // before checking the title and channel.
        await(() -> shown(list).contains("云层很低"));
        // the photo's words, its author's title and its channel
        assertTrue(shown(list).contains("云层很低"));
        assertTrue(shown(list).contains("认证摄影师"));
        assertTrue(shown(list).contains("天空"));

        Thread.sleep(600); // the shared click gate lets one click through per 500 ms
        // Opens the big-picture preview; the started intent is read from the application's
        // recorded starts and used to build PreViewImageActivity.
        list.findViewById(R.id.iv_big_pic).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PreViewImageActivity big = Robolectric.buildActivity(PreViewImageActivity.class, preview).setup().get();
        // Spaced again so the click gate admits the download click.
        Thread.sleep(600);
        big.findViewById(R.id.download_picture).performClick();
        // Waits until a toast with the expected text appears, then checks that it holds
        // pic_save_success.
        await(() -> ShadowToast.getLatestToast() != null && com.dradenix.ScreenText.of(ShadowToast.getLatestToast().getView()).contains("图片"));
        assertTrue(com.dradenix.ScreenText.of(ShadowToast.getLatestToast().getView()).contains(big.getString(R.string.pic_save_success)));
    }

    @Test
    public void aGuestsLikeIsRefusedAndTheCountStays() throws Exception {
        // Logging out makes the like below go out as a guest.
        AccountProvider.getInstance().logout(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureDetailActivity.class)
                .putExtra("extra_data_picture_id", 502L);
        PictureDetailActivity activity = Robolectric.buildActivity(PictureDetailActivity.class, intent).setup().get();
        TextView praiseNum = activity.findViewById(R.id.ll_bottom_bar).findViewById(R.id.tv_praise_num);
        // Waits until the count has been filled in, so the baseline is the loaded count and not an
        // empty text.
        await(() -> praiseNum.getText().length() > 0);
        String count = praiseNum.getText().toString();

        activity.findViewById(R.id.iv_praise).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        // The toast carries the server's refusal, and the count text stays as it was before the
        // click.
        assertTrue(com.dradenix.ScreenText.of(ShadowToast.getLatestToast().getView()).contains("未登录"));
        assertEquals(count, praiseNum.getText().toString());
    }
}
