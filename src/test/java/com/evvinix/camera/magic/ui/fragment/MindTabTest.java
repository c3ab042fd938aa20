/*
 * Checks the mind-test tab: MindFragment is hosted in a plain activity, its six rows hold a
 * banner, category icons and nested lists, and taps lead to MindTestListActivity or
 * MindTestWebViewActivity. row() brings a row on screen before its views are read, since the list
 * only builds views for positions it has laid out. The list screens are built from the captured
 * intents, so each flow is followed one step further.
 */
package com.evvinix.camera.magic.ui.fragment;

import static com.evvinix.camera.magic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.TestSupport;
import com.evvinix.camera.magic.ui.mindtest.MindTestListActivity;
import com.evvinix.camera.magic.ui.mindtest.MindTestWebViewActivity;
import com.evvinix.common.lib.bean.Mind.Content.MindListBean;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MindTabTest {
    @Rule
    public TestSupport support = new TestSupport();
    public FragmentActivity activity;
    public MindFragment mind;

    @Before
    public void openMindTab() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mind = new MindFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mind).commitNow();
        // The tab counts as ready once the adapter reports its six rows.
        await(() -> mind.mindAdapter.getItemCount() == 6);
    }

    public View row(int position) throws InterruptedException {
        // Scrolling only requests the move and layout happens later, so the row's view is awaited
        // rather than read straight away.
        mind.recyclerView.scrollToPosition(position);
        await(() -> mind.recyclerView.getLayoutManager().findViewByPosition(position) != null);
        return mind.recyclerView.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void theMoreLinkListsThePopularTestsAndATestOpensItsPage() throws Exception {
        // The category row's adapter holds four categories.
        assertEquals(4, mind.mindAdapter.categoryAdapter.getItemCount());
        // Rows 3 and 5 are brought on screen before their nested adapters are counted.
        row(3);
        assertEquals(4, mind.mindAdapter.popularAdapter.getItemCount());
        row(5);
        assertEquals(5, mind.mindAdapter.moreAdapter.getItemCount());

        // The "more" link in row 2 opens the list screen for content type 2.
        row(2).findViewById(R.id.tv_right_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MindTestListActivity.class.getName(), more.getComponent().getClassName());
        // 0 is the fallback, so a missing extra fails the check.
        assertEquals(2, more.getIntExtra("mind_content_type", 0));
        MindTestListActivity list = Robolectric.buildActivity(MindTestListActivity.class, more).setup().get();
        // More than one child has to be laid out, because child 1 is clicked next.
        await(() -> list.adapter.getItemCount() == 4 && list.recyclerView.getChildCount() > 1);
        assertEquals("大家都爱玩", ((TextView) list.findViewById(R.id.mind_actionbar_title)).getText().toString());

        // With the list unscrolled, child 1 is the view of adapter item 1, whose title and page
        // address the intent must carry.
        list.recyclerView.getChildAt(1).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        MindListBean test = list.adapter.getItem(1);
        assertEquals(MindTestWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(test.getTitle(), page.getStringExtra("title"));
        assertEquals(test.getHome_url(), page.getStringExtra("home_url"));
    }

    @Test
    public void theBannerOpensItsTestAndACategoryListsOnlyItsTests() throws Exception {
        Banner banner = row(0).findViewById(R.id.banner);
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, so the current page's
        // view is looked up there by position.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.getLayoutManager().findViewByPosition(banner.getViewPager2().getCurrentItem()).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MindTestWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("情感测试1", page.getStringExtra("title"));
        assertEquals(support.server.baseUrl() + "/files/page/mind_101.html", page.getStringExtra("home_url"));

        RecyclerView icons = row(1).findViewById(R.id.icon_list);
        // Waits until all four icons are laid out before clicking the second one.
        await(() -> icons.getChildCount() == 4);
        icons.getChildAt(1).performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals("性格", category.getStringExtra("title"));
        MindTestListActivity list = Robolectric.buildActivity(MindTestListActivity.class, category).setup().get();
        await(() -> list.adapter.getItemCount() > 0);
        for (MindListBean test : list.adapter.getData()) {
            // The name doubles as the failure message, so a test that slipped through the filter
            // is named in the report.
            assertTrue(test.getName(), test.getName().startsWith("性格"));
        }
    }
}
