/*
 * Checks the section layout binding and the media item model under Robolectric. The binding tests
 * confirm that each field is the view under its id, that the list scrolls horizontally and that
 * bind names the view it cannot find. The model test confirms where the six constructor arguments
 * land.
 */
package site.cydedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.cydedor.app.databinding.ViewSectionBinding;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest
{
    /**
     * One inflater from the test application serves both inflate calls in the first test.
     */
    private final LayoutInflater inflater =
            LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void sectionViewBindsItsViewsWithAHorizontalList()
    {
        ViewSectionBinding binding = ViewSectionBinding.inflate(inflater);
        LinearLayout root = binding.getRoot();
        // Each binding field must be the very view that a lookup by its id finds in the inflated
        // root.
        assertSame(root.findViewById(R.id.sectionTitle), binding.sectionTitle);
        assertSame(root.findViewById(R.id.sectionCount), binding.sectionCount);
        assertSame(root.findViewById(R.id.sectionList), binding.sectionList);
        // The cast expects a LinearLayoutManager on the list; any other manager fails with
        // ClassCastException before the orientation is compared.
        assertEquals(LinearLayoutManager.HORIZONTAL,
                ((LinearLayoutManager) binding.sectionList.getLayoutManager()).getOrientation());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // With attachToParent true, the inflated root becomes a child of the frame, so its parent
        // is that frame.
        assertSame(parent, ViewSectionBinding.inflate(inflater, parent, true).getRoot().getParent());
    }

    @Test
    public void bindNamesTheFirstMissingView()
    {
        // The root holds the title and the count but no list, so sectionList is the id that bind
        // cannot find and must report.
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        for (int id : new int[]{R.id.sectionTitle, R.id.sectionCount}) {
            TextView text = new TextView(RuntimeEnvironment.getApplication());
            text.setId(id);
            root.addView(text);
        }
        try {
            ViewSectionBinding.bind(root);
            // Reached only if bind returns instead of throwing.
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: site.cydedor.app:id/sectionList",
                    e.getMessage());
        }
    }

    @Test
    public void mediaItemKeepsItsFieldsAndLeavesPlotAndRatingUnset()
    {
        MediaItemModel item = new MediaItemModel("7", "Film", "f.jpg", "Drama", "movie", "mp4");
        // Joining the fields in constructor order means a swapped argument shows up as a misplaced
        // segment in a single assertion.
        assertEquals("7|Film|f.jpg|Drama|movie|mp4", String.join("|", item.id, item.title,
                item.image, item.category, item.type, item.extension));
        assertNull(item.plot);
        assertNull(item.rating);
    }
}
