package com.zenlero.bcat;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zenlero.bcat.ui.activity.MainActivity;
import com.zenlero.bcat.ui.activity.webActivity;
import com.zenlero.bcat.ui.fragment.MoreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static com.zenlero.bcat.AppHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The news on the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MoreFragment more;

    @Before
    public void setUp() throws Exception {
        reset();
        server();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void bannerAndListOpenTheNewsPages() {
        open();
        assertEquals(asList("录一段话", "把你的声音送给音箱", "福利中心", "输入激活码解锁形象"), texts(more.rc));
        assertEquals(0, selectedDot());
        later(4000);
        assertEquals(4999, more.vp.getCurrentItem());
        assertEquals(1, selectedDot());

        click(more.rc.getChildAt(1));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(webActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(asList(url(5), "更多"), asList(web.getStringExtra("url"), web.getStringExtra("title")));

        // every banner page opens one of the first three news
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < more.vp.getChildCount(); i++) {
            click(more.vp.getChildAt(i));
            urls.add(shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        }
        assertEquals(new HashSet<>(asList(url(1), url(2), url(3))), urls);
    }

    @Test
    public void failedLoadOffersRetryAndPullToRefreshReloads() {
        server.setFailing(true);
        open();
        assertEquals(View.VISIBLE, more.llNodate.getVisibility());
        assertEquals(View.GONE, more.sw.getVisibility());
        server.setFailing(false);
        click(more.btRefresh);
        await(() -> more.sw.getVisibility() == View.VISIBLE);
        later(100);
        assertEquals(2, more.rc.getChildCount());

        more.onRefresh();
        await(() -> !more.sw.isRefreshing());
        later(100);
        assertEquals(2, more.rc.getChildCount());
        assertEquals(3, more.llIndicate.getChildCount());
        later(4000);
        assertEquals(4999, more.vp.getCurrentItem());

        server.setFailing(true);
        more.onRefresh();
        await(() -> more.llNodate.getVisibility() == View.VISIBLE);
        assertEquals(false, more.sw.isRefreshing());
    }

    private void open() {
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main, R.id.iv_more);
        more = (MoreFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MoreFragment).findFirst().get();
        await(() -> more.vp.getAdapter() != null || more.llNodate.getVisibility() == View.VISIBLE);
        later(100);
    }

    private int selectedDot() {
        int selected = -1;
        for (int i = 0; i < more.llIndicate.getChildCount(); i++) {
            ImageView dot = (ImageView) more.llIndicate.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.point_selshape) {
                selected = i;
            }
        }
        assertEquals(3, more.llIndicate.getChildCount());
        return selected;
    }

    private static String url(int n) {
        return System.getProperty("bcat.server") + "files/news" + n + ".html";
    }
}
