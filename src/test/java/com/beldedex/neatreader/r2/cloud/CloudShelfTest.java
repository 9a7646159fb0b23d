package com.beldedex.neatreader.r2.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;
import static testsupport.CloudSupport.epub;
import static testsupport.CloudSupport.logIn;
import static testsupport.CloudSupport.mainScreen;
import static testsupport.CloudSupport.prefs;
import static testsupport.CloudSupport.selectTab;
import static testsupport.CloudSupport.signUpOnWebsite;
import static testsupport.CloudSupport.startServer;
import static testsupport.CloudSupport.tap;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.ui.AccountActivity;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.r2.view.TextProgressBar;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import appserver.AppServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud tab: a member's cloud books, upload, download, removal. */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfTest {
    private static final String EMAIL = "reader@example.com";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signUpOnWebsite(server, EMAIL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View tab(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.isHidden() ? null : fragment.getView();
    }

    private static RecyclerView cloudList(MainActivity main) {
        View cloud = tab(main, "CLOUD_FRAGMENT");
        return cloud == null ? null : cloud.findViewById(R.id.rv_cloud_book);
    }

    /** The names on the cloud list, once the list shows that many books. */
    private static String[] cloudRows(MainActivity main, int count, int textId) {
        waitUntil(() -> cloudList(main) != null && cloudList(main).getAdapter() != null
                && cloudList(main).getAdapter().getItemCount() == count
                && cloudList(main).findViewHolderForAdapterPosition(0) != null);
        RecyclerView list = cloudList(main);
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            rows[i] = text.getText().toString();
        }
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    @Test
    public void memberSeesCloudBooksWithSizesSearchesAndRefreshes() throws Exception {
        server.addCloudBook(EMAIL, "Alpha", "Alpha.epub", 1, epub("Alpha"));
        server.addCloudBook(EMAIL, "Beta", "Beta.epub", 1, epub("Beta"));
        MainActivity main = mainScreen();
        logIn(main, EMAIL);
        selectTab(main, R.id.im_cloud);

        // Newest first; the two arrived together.
        assertEquals(Set.of("Alpha", "Beta"), Set.of(cloudRows(main, 2, R.id.tv_cloud_book_name)));
        String size = String.format(Locale.getDefault(), "%.1fK", epub("Alpha").length / 1024.0);
        assertEquals(List.of(size, size), List.of(cloudRows(main, 2, R.id.tv_cloud_book_info)));
        // The storage bar: the books' total in MB of the 10 GB the cloud holds.
        Field barText = TextProgressBar.class.getDeclaredField("progressText");
        barText.setAccessible(true);
        float totalMb = Float.parseFloat(String.format(Locale.US, "%.1f", (epub("Alpha").length + epub("Beta").length) / 1024.0)) / 1024;
        assertEquals(totalMb + "MB / 10G", barText.get(tab(main, "CLOUD_FRAGMENT").findViewById(R.id.pgs_cloud_storage)));

        ((EditText) tab(main, "CLOUD_FRAGMENT").findViewById(R.id.tv_content_filter)).setText("bet");
        assertEquals("Beta", cloudRows(main, 1, R.id.tv_cloud_book_name)[0]);
        ((EditText) tab(main, "CLOUD_FRAGMENT").findViewById(R.id.tv_content_filter)).setText("");
        cloudRows(main, 2, R.id.tv_cloud_book_name);

        server.addCloudBook(EMAIL, "Gamma", "Gamma.epub", 1, epub("Gamma"));
        // Back at the top of the list, the user pulls it down.
        ((AppBarLayout) tab(main, "CLOUD_FRAGMENT").findViewById(R.id.app_bar)).setExpanded(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((SmartRefreshLayout) tab(main, "CLOUD_FRAGMENT").findViewById(R.id.lyt_cloud_refresh)).autoRefresh();
        assertEquals("Gamma", cloudRows(main, 3, R.id.tv_cloud_book_name)[0]);
    }

    @Test
    public void aFreeUserGetsThePageThatLeadsToMembership() throws Exception {
        server.endMembership(EMAIL);
        MainActivity main = mainScreen();
        logIn(main, EMAIL);
        assertEquals(0, prefs().getMembership());
        selectTab(main, R.id.im_cloud);

        assertNull(cloudList(main));
        tap(tab(main, "CLOUD_UNLOGIN_FRAGMENT").findViewById(R.id.tv_cloud_unlogin_confirm));
        Intent account = nextStarted();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(6, account.getIntExtra("IS_SIGN_UP", 0));
    }
}
