/*
 * Opens CityWaterFallActivity for city 2 against StubServer, finds its CityHotPictureFragment and
 * polls that fragment's adapter until pictures load. setUp initialises AppDelegate, grants network
 * permissions, starts the server and sets the HTTP listener before each test. The loaded picture
 * ids are then compared as a sorted set.
 */
package com.dradenix.newliveview.category;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.picture.CityHotPictureFragment;
import com.dradenix.newliveview.picture.PictureAdapter;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A city's pictures (router newlive/cityWater), against the server stand-in: the hot tab lists the
 * pictures taken in that city and no others.
 */
@RunWith(RobolectricTestRunner.class)
public class CityWaterFallActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    @Test
    public void theHotTabListsThePicturesOfTheCity() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityWaterFallActivity.class);
        // Put as a long; Bundle.getLong returns its default for a value stored under another type,
        // so the type matters for the screen to find the id.
        intent.putExtra("id_key", 2L);
        intent.putExtra("id_title", "北京");
        CityWaterFallActivity activity = Robolectric.buildActivity(CityWaterFallActivity.class, intent).setup().visible().get();
        CityHotPictureFragment hot = null;
        // Keeps the last CityHotPictureFragment found; if there is none, hot stays null and
        // getView below throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CityHotPictureFragment) {
                hot = (CityHotPictureFragment) fragment;
            }
        }
        View root = hot.getView();
        RecyclerView list = root.findViewById(R.id.rv);
        PictureAdapter adapter = (PictureAdapter) list.getAdapter();
        // Polls up to 500 rounds of 10 ms, idling the looper so the request's callback can fill
        // the adapter.
        for (int i = 0; i < 500 && (adapter.getPictures() == null || adapter.getPictures().isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<WaterFallPicture> pictures = adapter.getPictures();
        // A TreeSet sorts the ids and drops duplicates, so the string check holds whatever order
        // the server returns: exactly 501 and 503.
        Set<Long> ids = new TreeSet<>();
        for (WaterFallPicture picture : pictures) {
            ids.add(picture.id);
        }
        assertEquals("[501, 503]", ids.toString());
    }
}
