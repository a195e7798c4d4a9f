/*
 * Opens the image thread in page 4 via MainActivity.setDat and waits until Souko's getF50adapter()
 * holds more than one item. It then exercises the thumbnails in the post rows and the
 * GazouActivity pages started from them. openViewer clicks a thumbnail and builds the viewer from
 * the intent that click started; page() and text() read a viewer page through the fragment tag its
 * pager uses. The tests cover thumbnail loading, swiping and reload, gathering the thread's
 * images, the 404 check, and the outside-view, send and back actions.
 */
package com.welvoza.g1;

import static com.welvoza.a1.StandIn.row;
import static com.welvoza.a1.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.a1.StandIn;
import com.welvoza.a1.fragment50;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The image viewer jobs: thumbnails in page 4, GazouActivity on the stand-in's image thread. */
@RunWith(RobolectricTestRunner.class)
public class GazouTest {
    static final String PICS = "http://img.stand.example/pics/";
    MainActivity activity;
    ListView posts;

    @Before
    public void openImageThread() throws Exception {
        activity = StandIn.startApp();
        activity.setCurrentItem(4);
        activity.setDat("http://engawa.2ch.net/test/read.cgi/anime3/1764508200/", true);
        // The row views are read only after this wait, so thumbnail() sees the loaded posts.
        waitFor("the image thread", () -> ((Souko) activity.getApplication()).getF50adapter().getCount() > 1);
        posts = StandIn.view(activity, fragment50.class, R.id.listView1);
    }

    /** The thumbnail slot n (1..3) in the row of post no. */
    ImageView thumbnail(int no, int n) throws Exception {
        // Rows are 0-based while posts count from 1: post 3 is row 2.
        View post = row(posts, no - 1);
        // Any n other than 1 or 2 selects imageView3.
        int id = n == 1 ? R.id.imageView1 : n == 2 ? R.id.imageView2 : R.id.imageView3;
        return (ImageView) post.findViewById(id);
    }

    /** Taps a thumbnail and starts the viewer that MainActivity asked for. */
    GazouActivity openViewer(int no, int n) throws Exception {
        ImageView iv = thumbnail(no, n);
        iv.performClick();
        // getNextStartedActivity returns and removes the intent MainActivity started on the click,
        // and the viewer is built from exactly that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        GazouActivity gazou = Robolectric.buildActivity(GazouActivity.class, intent).setup().get();
        StandIn.idle();
        return gazou;
    }

    /** The page view at pos (0-based) of the viewer. */
    static View page(GazouActivity gazou, int pos) {
        return gazou.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void thumbnails() throws Exception {
        final ImageView blue = thumbnail(3, 1);
        final ImageView green = thumbnail(3, 2);
        waitFor("the thumbnails of post 3", () -> blue.getDrawable() != null && green.getDrawable() != null);
        // With two thumbnails shown for post 3, its third slot must be GONE.
        assertEquals(View.GONE, thumbnail(3, 3).getVisibility());
        final ImageView dead = thumbnail(6, 1);
        assertEquals(View.VISIBLE, dead.getVisibility());
        // Post 6's first slot is shown, yet it must still have no drawable after StandIn.later(2).
        StandIn.later(2);
        assertNull(dead.getDrawable());
    }

    @Test
    public void viewer() throws Exception {
        GazouActivity gazou = openViewer(3, 1);
        View page = page(gazou, 0);
        // Post 3's first thumbnail opens on page 1 of 2, blue_square.jpg.
        assertEquals("1 / 2", text(page, R.id.textView1));
        assertEquals(PICS + "blue_square.jpg", text(page, R.id.textView2));
        assertEquals("アニメの画像を貼るスレ", text(page, R.id.section_label));

        gazou.mViewPager.beginFakeDrag();
        // A drag to the left of 0.6 of the pager's width is past the middle, so ending it settles
        // on the next page, item 1, rather than snapping back.
        gazou.mViewPager.fakeDragBy(-gazou.mViewPager.getWidth() * 0.6f);
        gazou.mViewPager.endFakeDrag();
        StandIn.later(1);
        assertEquals(1, gazou.mViewPager.getCurrentItem());
        page = page(gazou, 1);
        assertEquals("2 / 2", text(page, R.id.textView1));
        assertEquals(PICS + "green_triangle.png", text(page, R.id.textView2));
        final ImageView image = (ImageView) page.findViewById(R.id.imageView1);
        waitFor("the swiped-to image", () -> image.getDrawable() != null);

        page.findViewById(R.id.reload).performClick();
        // Reload clears the image at once; the wait then needs it drawn again.
        assertNull(image.getDrawable());
        waitFor("the redrawn image", () -> image.getDrawable() != null);
    }

    @Test
    public void gatherAllImages() throws Exception {
        GazouActivity gazou = openViewer(7, 1);
        View page = page(gazou, 0);
        assertEquals("1 / 1", text(page, R.id.textView1));
        // Post 7 alone gives a single entry whose image view is GONE.
        assertEquals(View.GONE, page.findViewById(R.id.imageView1).getVisibility());

        page.findViewById(R.id.button).performClick();
        // The button replaces the single entry with six links of the thread, in the order listed
        // below, and the page now shows the first of them.
        assertEquals("1 / 6", text(page, R.id.textView1));
        assertEquals(PICS + "red_circle.png", text(page, R.id.textView2));
        final ImageView image = (ImageView) page.findViewById(R.id.imageView1);
        assertEquals(View.VISIBLE, image.getVisibility());
        waitFor("the first image of the thread", () -> image.getDrawable() != null);
        assertEquals(Arrays.asList(PICS + "red_circle.png", PICS + "blue_square.jpg", PICS + "green_triangle.png",
                PICS + "yellow_star.jpg", PICS + "deleted_image.jpg", "http://www.youtube.com/watch?v=Ab3-_xYz012"),
                gazou._list);
    }

    @Test
    public void check404() throws Exception {
        GazouActivity gazou = openViewer(6, 1);
        final View page = page(gazou, 0);
        page.findViewById(R.id.button).performClick();
        page.findViewById(R.id.button404).performClick();
        // _list is compared only once the counter reads 1 / 4: against the six links
        // gatherAllImages expects, deleted_image.jpg and the video link are gone.
        waitFor("the 404 check", () -> text(page, R.id.textView1).equals("1 / 4"));
        assertEquals(Arrays.asList(PICS + "red_circle.png", PICS + "blue_square.jpg", PICS + "green_triangle.png",
                PICS + "yellow_star.jpg"), gazou._list);
    }

    @Test
    public void openOutsideAndGoBack() throws Exception {
        // The second thumbnail of post 3 opens on page index 1, green_triangle.png.
        GazouActivity gazou = openViewer(3, 2);
        View page = page(gazou, 1);
        page.findViewById(R.id.imageView1).performClick();
        // Tapping the image starts an ACTION_VIEW intent for its URL; the send button then starts
        // another with the same data.
        Intent view = shadowOf(gazou).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PICS + "green_triangle.png", view.getDataString());
        page.findViewById(R.id.send).performClick();
        assertEquals(PICS + "green_triangle.png", shadowOf(gazou).getNextStartedActivity().getDataString());

        // onCreateOptionsMenu fills a RoboMenu so that action_kaeru can be selected without a
        // visible menu; selecting it must finish the viewer.
        RoboMenu menu = new RoboMenu(gazou);
        gazou.onCreateOptionsMenu(menu);
        gazou.onOptionsItemSelected(menu.findItem(R.id.action_kaeru));
        assertTrue(gazou.isFinishing());
    }
}
