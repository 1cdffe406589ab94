package site.cydedor.app;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a stream that a portal play link names, full screen, with its title over the video. Back
 * returns to the portal through the default handling.
 */
public class PlayerActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_player);
        VideoView player = findViewById(R.id.player);
        TextView title = findViewById(R.id.title);

        // MainActivity puts a null title when the link has none, and the label then stays empty.
        String name = getIntent().getStringExtra("title");
        title.setText(name != null ? name : "");

        // The controller lets the remote pause and seek, since there is no touch screen.
        MediaController controller = new MediaController(this);
        // Anchoring to the player places the controller bar over the video rather than over the
        // whole window.
        controller.setAnchorView(player);
        player.setMediaController(controller);
        // The url extra is read without a check, so this activity is only started with one;
        // MainActivity does not start it for a play link that lacks a url.
        player.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // Called before the stream is prepared; VideoView keeps the request and plays once
        // preparation ends.
        player.start();
    }
}
