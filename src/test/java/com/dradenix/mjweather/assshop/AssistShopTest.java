package com.dradenix.mjweather.assshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.ScreenText;
import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.avatar.data.AvatarSuitInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.activity.AssistShopActivity;
import com.dradenix.mjweather.assshop.activity.AssistShopManager;
import com.dradenix.mjweather.assshop.activity.AvatarDialogActivity;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.mjweather.assshop.weather.adapter.WeatherAvatarAdapter;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.thread.ThreadType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The assistant avatar shop, whose avatars come from the ad service's stand-in
 * (stubs/data/ads/ads.textproto): the recommended avatars and the stars; the settings of the
 * downloaded avatars, whose title action switches to editing; the avatar list of the weather page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AssistShopTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
        // the user has agreed to the terms, as the program's start asks first
        new DefaultPrefer().setTutorialAgreeShown();
    }

    @Test
    public void theShopListsTheAvatarsOfTheService() throws Exception {
        Activity shop = openShop();
        String shown = ScreenText.await(shop, "晴天少年");
        assertTrue(shown.contains("晴天少年"));
    }

    /**
     * Downloading an avatar fetches its package and its voice from the stand-in with progress and
     * unpacks them; using it makes it the avatar whose picture the weather page draws.
     */
    @Test
    public void aDownloadedAvatarInUseIsTheWeatherPagesAvatar() throws Exception {
        Activity shop = openShop();
        // the storage card the package goes to
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        row(shop, "雨伞姑娘").findViewById(R.id.ll_avatar_downlad).performClick();
        String use = shop.getString(R.string.use);
        for (int i = 0; i < 1000 && !use.equals(statusText(shop)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        AvatarInfo umbrella = (AvatarInfo) ((AdapterView<?>) row(shop, "雨伞姑娘").getParent())
                .getItemAtPosition((Integer) row(shop, "雨伞姑娘").findViewById(R.id.ll_avatar_downlad).getTag());
        // the package took the first half of the scale, its voice package the rest
        assertTrue(String.valueOf(umbrella.progress), umbrella.progress > 500);
        assertTrue(AvatarImageUtil.hasVoiceFiles(11));
        row(shop, "雨伞姑娘").findViewById(R.id.tv_avatar_download).performClick();

        assertEquals("umbrella", new DefaultPrefer().getAvatarName());
        assertEquals(11, AvatarImageUtil.getAvatarIndex());
        // the picture the weather page's avatar shows while the weather gives no layers of it
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(AvatarImageUtil.rootPath + "avatarumbrella/umbrella_default_7.png", bounds);
        assertEquals(600, bounds.outHeight);
    }

    /** A download that the user cancels while its package comes stops there and makes no picture of it. */
    @Test
    public void aCancelledDownloadKeepsNothingOfThePackage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        StubServer.start().route("shops/avatar_slow.png", r -> {
            asked.countDown();
            cancelled.await();
            return new StubServer.Response(200, "image/png", new byte[8192]);
        });
        AvatarInfo avatar = new AvatarInfo();
        avatar.id = 99;
        avatar.prefix = "slow";
        avatar.durl = "https://ad-image.weather-service.example/shops/avatar_slow.png";
        final boolean[] told = new boolean[1];
        AvatarDownloadTask task = new AvatarDownloadTask(avatar, toldOfCancel(told));
        task.execute(ThreadType.IO_THREAD);
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        task.cancel(false);
        cancelled.countDown();
        for (int i = 0; i < 500 && !told[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(told[0]);
        assertFalse(new File(AvatarImageUtil.rootPath + "avatarslow/avatarDefault7_slow.png").exists());
    }

    /** A download cancelled before a thread takes it up, as one queued behind busy ones, is told so. */
    @Test
    public void aDownloadCancelledBeforeItStartsIsToldSo() throws Exception {
        final boolean[] told = new boolean[1];
        AvatarDownloadTask task = new AvatarDownloadTask(new AvatarInfo(), toldOfCancel(told));
        task.cancel(false);
        task.execute(ThreadType.IO_THREAD);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told[0]);
    }

    /** A download listener that sets told[0] when the download is cancelled. */
    private static AvatarDownloadTask.OnDownLoadListener toldOfCancel(final boolean[] told) {
        return new AvatarDownloadTask.OnDownLoadListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onComplete(boolean result) {
            }

            @Override
            public void onCancel() {
                told[0] = true;
            }
        };
    }

    /** The preview of an avatar fetches its voice trial, which plays when tapped. */
    @Test
    public void thePreviewPlaysTheVoiceTrial() throws Exception {
        AvatarInfo umbrella = new AvatarInfo();
        umbrella.id = 11;
        umbrella.voiceId = 11;
        umbrella.name = "雨伞姑娘";
        umbrella.trialUrl = "https://ad-image.weather-service.example/shops/voice11_trial.mp3";
        Bundle bundle = new Bundle();
        bundle.putSerializable("avatar_dialog_data", umbrella);
        Activity preview = Robolectric.buildActivity(AvatarDialogActivity.class,
                new Intent().putExtra("avatar_dialog_data", bundle)).setup().get();
        assertTrue(ScreenText.await(preview, "雨伞姑娘").contains("雨伞姑娘"));
        File trial = new File(new VoicePathManger().getTrailFilePath(11));
        for (int i = 0; i < 500 && trial.length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trial.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        preview.findViewById(R.id.iv_voice_trial).performClick();
        assertTrue(WeatherAvatarUtil.getInstance().isPlaying());
        WeatherAvatarUtil.getInstance().stopVoice();
    }

    /**
     * In the weather page's avatar list, a tap on an avatar shows its download on the row tapped,
     * also when scrolling has handed the holder first bound there to another avatar.
     */
    @Test
    public void aTappedAvatarOfTheWeatherListShowsItsDownloadOnItsOwnRow() {
        RecyclerView list = weatherAvatarList(false, -1);
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(2);
        row.performClick();
        assertEquals(list.getContext().getString(R.string.weather_avatar_current_download),
                ((TextView) row.findViewById(R.id.tv_avatar_name)).getText().toString());
    }

    /** The list's last entry, which opens the shop, shows no tick, also on the holder of the avatar in use. */
    @Test
    public void theMoreEntryOfTheWeatherAvatarListShowsNoTick() {
        RecyclerView list = weatherAvatarList(true, 4);
        for (int i = 0; i < 8; i++) {
            list.scrollBy(list.getChildAt(0).getWidth(), 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View more = list.getLayoutManager().findViewByPosition(12);
        assertEquals(View.GONE, more.findViewById(R.id.iv_choiced).getVisibility());
    }

    /** The weather page's avatar list of twelve avatars, the one at inUse the avatar in use. */
    private static RecyclerView weatherAvatarList(boolean hasMore, int inUse) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AvatarSuitInfo suit = new AvatarSuitInfo();
        suit.avatars = new ArrayList<>();
        suit.hasMore = hasMore;
        for (int i = 0; i < 12; i++) {
            AvatarInfo avatar = new AvatarInfo();
            avatar.id = 100 + i;
            avatar.avatarName = "形象" + i;
            if (i == inUse) {
                avatar.id = AvatarImageUtil.getAvatarIndex();
                avatar.status = AVATAR_STATUS.AVATAR_STATE_USING;
            }
            suit.avatars.add(avatar);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new WeatherAvatarAdapter(activity, suit, null, null, null));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * The shop, once its lists show the service's avatars. The shop asks the service once, in
     * onCreate; on a device the pager has made the lists long before the answer, but the stand-in
     * can answer while Robolectric still steps the shop through its start, and then only the
     * banners take it. Only then is it asked again, as the lists' reload does: a second answer
     * that came later would replace the rows while a download runs.
     */
    private static Activity openShop() throws Exception {
        Activity shop = Robolectric.buildActivity(AssistShopActivity.class).setup().get();
        MJMultipleStatusLayout status = shop.findViewById(R.id.status_layout);
        for (int i = 0; i < 500 && status.isLoading(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!ScreenText.of(shop.getWindow().getDecorView()).contains("雨伞姑娘")) {
            AssistShopManager.getInstance().loadAssistDetail();
        }
        ScreenText.await(shop, "雨伞姑娘");
        return shop;
    }

    private static String statusText(Activity shop) {
        View row = row(shop, "雨伞姑娘");
        TextView status = row == null ? null : row.findViewById(R.id.tv_avatar_download);
        return status == null || status.getVisibility() != View.VISIBLE ? "" : status.getText().toString();
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        return rowIn(activity.getWindow().getDecorView(), text);
    }

    private static View rowIn(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof AdapterView && ScreenText.of(child).contains(text)) {
                    return child;
                }
                View found = rowIn(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDownloadedAvatarsSettingsSwitchToEditing() {
        com.dradenix.mjweather.assshop.voice.AssistShopSettingSubActivity activity =
                Robolectric.buildActivity(com.dradenix.mjweather.assshop.voice.AssistShopSettingSubActivity.class).setup().get();
        TextView action = (TextView) activity.mTvTitle.getActionView(0);
        action.performClick();

        assertEquals(activity.getString(R.string.action_finish), action.getText().toString());
    }
}
