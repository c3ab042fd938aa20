/*
 * Checks the template gallery: categories load into title tabs with one TemplateFragment page
 * each, a title tap switches pages, and a template tap opens CombineActivity with that template's
 * extras. ids() lists a page's template ids for comparison. The last part rebinds one list cell to
 * another item and back, then confirms that the load started for the other item never replaces the
 * cell's current image.
 */
package com.evvinix.camera.magic.ui.combine;

import static com.evvinix.camera.magic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.camera.magic.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateMainActivityTest {

    @Rule
    public TestSupport support = new TestSupport();

    /**
     * Keeps the page's order, so the comparisons also check the order of templates.
     */
    public static List<String> ids(TemplateFragment page) {
        List<String> ids = new ArrayList<>();
        for (TemplateBean item : page.items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void theGalleryListsTheTemplatesOfEachCategoryAndATapOpensTheCombineScreen() throws Exception {
        // As the home feed opens face type 6.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateMainActivity.class);
        intent.putExtra("title", "换背景");
        intent.putExtra("faceId", "change_bg");
        intent.putExtra("type", 6);
        TemplateMainActivity activity = Robolectric.buildActivity(TemplateMainActivity.class, intent).setup().visible().get();

        // Both pages must exist and the first must hold items before its contents are read.
        await(() -> activity.fragments.size() == 2 && ((TemplateFragment) activity.fragments.get(0)).items.size() > 0);
        assertEquals("风景", activity.titleAdapter.categories.get(0).getTitle());
        assertEquals("城市", activity.titleAdapter.categories.get(1).getTitle());
        TemplateFragment scenery = (TemplateFragment) activity.fragments.get(0);
        assertEquals(List.of("change_bg_scenery_1", "change_bg_scenery_2"), ids(scenery));

        // Position 1 of the title list is the second category; its items are awaited because they
        // arrive asynchronously.
        activity.titleView.findViewHolderForAdapterPosition(1).itemView.performClick();
        TemplateFragment city = (TemplateFragment) activity.fragments.get(1);
        await(() -> city.items.size() > 0);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(List.of("change_bg_city_1", "change_bg_city_2"), ids(city));

        RecyclerView list = city.recyclerView;
        // The cell at position 1 can only be found once the list has laid it out.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CombineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("change_bg_city_2", ((TemplateBean) next.getParcelableExtra("templateBean")).getId());
        assertEquals("city", next.getStringExtra("category"));
        // -1 is the fallback, so a missing extra fails the check.
        assertEquals(1, next.getIntExtra("costType", -1));
        assertEquals("change_bg", next.getStringExtra("faceId"));
        // Only the prefix is compared: the url must point at the test server, but its path is not
        // fixed.
        assertEquals(server(), next.getStringExtra("url").substring(0, server().length()));

        // a cell rebound while its earlier image is still loading keeps its new item's image
        BaseViewHolder cell = (BaseViewHolder) list.findViewHolderForAdapterPosition(0);
        ImageView image = cell.getView(R.id.img_view);
        await(() -> image.getDrawable() != null);
        TemplateBean other = new TemplateBean();
        other.setEffectThumbnail(server() + "/files/thumb/other_96x128.png");
        // Binding the cell to another item starts a load of that item's thumbnail; the test then
        // checks that this earlier load cannot later replace the image of the item bound back.
        city.adapter.convert(cell, other);
        city.adapter.convert(cell, city.items.get(0));
        Drawable shown = image.getDrawable();
        // Waits until the same thumbnail has finished loading with the adapter's own request
        // options, then idles the main looper so any result posted for the cell is delivered
        // before the check.
        FutureTarget<Bitmap> late = Glide.with(activity).asBitmap().load(other.getEffectThumbnail())
                .apply(city.adapter.requestOptions).submit();
        await(late::isDone);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame demands the very same drawable object, so even an equal-looking replacement
        // would fail.
        assertSame(shown, image.getDrawable());
    }

    public String server() {
        return support.server.baseUrl();
    }
}
