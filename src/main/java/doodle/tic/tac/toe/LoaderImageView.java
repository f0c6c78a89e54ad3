/*
 * Adds a String overload of setImageDrawable that loads a picture from a URL. The stream is opened
 * and decoded on a background thread, and the result is then passed to ImageView's Drawable
 * overload on the UI thread.
 */
package doodle.tic.tac.toe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that shows a picture from a web address, as the exit dialog's app icons do.
 */
public class LoaderImageView extends ImageView {

    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Downloads the image at url off the UI thread and shows it when it arrives. A failure is
     * printed and leaves the view empty.
     */
    public void setImageDrawable(final String url) {
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        // The finally block closes the stream whether or not decoding succeeds,
                        // and the url doubles as the drawable's source name.
                        return Drawable.createFromStream(in, url);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                // This call resolves to the inherited Drawable overload, not this String one. It
                // runs on the UI thread, and a null from a failed download clears the view.
                setImageDrawable(drawable);
            }
        }.execute();
    }
}
