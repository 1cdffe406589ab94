/*
 * Starts PlayerActivity with an explicit intent and checks that the video view gets the stream and
 * is started, and that the title label shows the given title, or an empty label when the title
 * extra is null.
 */
package site.cydedor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest
{
    private static final String STREAM = "https://cdn.example/a.m3u8";

    /**
     * The title extra is put even when null, which is the case the activity turns into an empty
     * label.
     */
    private static PlayerActivity start(String title)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", STREAM)
                .putExtra("title", title);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheUrlAndShowsTheTitleWhenThereIsOne()
    {
        // Loops over both a real and a null title so one test covers both branches of the title
        // choice.
        for (String title : new String[]{"News", null}) {
            PlayerActivity activity = start(title);
            VideoView player = activity.findViewById(R.id.player);
            assertEquals(STREAM, shadowOf(player).getVideoURIString());
            // START shows that start() was called after the URI was set.
            assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
            assertEquals(title == null ? "" : title,
                    ((TextView) activity.findViewById(R.id.title)).getText().toString());
        }
    }
}
