/*
 * Fetches a JSON array of app entries in the background and parses it with Gson into ExitPropsBean
 * objects held in the activity's static apps list. It then posts a dialog to the UI thread that
 * shows the first four entries as pulsing, clickable tiles, with exit and cancel buttons.
 * doInBackground does the network and parsing work off the UI thread, and only view work runs
 * inside runOnUiThread. The task returns nothing. A URL, I/O or JSON failure is printed and no
 * dialog appears. TicTacToeActivity starts the task when back is pressed while the ad bubble is
 * hidden.
 */
package doodle.tic.tac.toe;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

class GetJson extends AsyncTask {

    /**
     * The activity that hosts the dialog, is finished by the exit button, and supplies the shared
     * pulse animation.
     */
    TicTacToeActivity context;

    GetJson(TicTacToeActivity context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // The address comes from the "exitapps.url" system property when set, otherwise from
            // the fixed default, so it can be changed without editing this class.
            URL url = new URL(System.getProperty("exitapps.url", "https://exitapps.example/apps.json"));
            URLConnection tc = url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the generic List<ExitPropsBean> type at
            // runtime, so Gson builds bean objects rather than generic maps.
            Type listType = new TypeToken<List<ExitPropsBean>>() {
                }.getType();
            // Each fetch replaces the shared static list, and the tile click handlers below read
            // it at click time, so a later fetch changes which entries the tiles open.
            TicTacToeActivity.apps = gson.fromJson(in, listType);
            in.close();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder imageDialog = new AlertDialog.Builder(context);
                        LayoutInflater inflater = context.getLayoutInflater();
                        imageDialog.setView(inflater.inflate(R.layout.exit_layout, null));
                        // With cancelling turned off, back and outside touches leave the dialog
                        // open, so the exit and cancel buttons below are the only way to close it.
                        imageDialog.setCancelable(false);
                        final AlertDialog exitDialog = imageDialog.create();
                        // The dialog is shown before its views are looked up, since the inflated
                        // layout is only attached once the dialog has been created.
                        exitDialog.show();
                        LoaderImageView app1Image = exitDialog.findViewById(R.id.app1);
                        LoaderImageView app2Image = exitDialog.findViewById(R.id.app2);
                        LoaderImageView app3Image = exitDialog.findViewById(R.id.app3);
                        LoaderImageView app4Image = exitDialog.findViewById(R.id.app4);
                        ImageView exitButton = exitDialog.findViewById(R.id.exit);
                        ImageView cancelButton = exitDialog.findViewById(R.id.cancel);
                        TextView name1Text = exitDialog.findViewById(R.id.app1name);
                        TextView name2Text = exitDialog.findViewById(R.id.app2name);
                        TextView name3Text = exitDialog.findViewById(R.id.app3name);
                        TextView name4Text = exitDialog.findViewById(R.id.app4name);
                        // Exit finishes the whole activity as well as closing the dialog; cancel
                        // only closes the dialog and leaves the game running.
                        exitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.finish();
                                exitDialog.dismiss();

                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exitDialog.dismiss();

                            }
                        });

                        // Entries 0 to 3 are read, so the list needs at least four items. Any
                        // exception in this block is only printed, leaving whatever was already
                        // set up; exit and cancel are set up first, so the dialog can still close.
                        name1Text.setText(TicTacToeActivity.apps.get(0).getName());
                        name2Text.setText(TicTacToeActivity.apps.get(1).getName());
                        name3Text.setText(TicTacToeActivity.apps.get(2).getName());
                        name4Text.setText(TicTacToeActivity.apps.get(3).getName());
                        app1Image.setImageDrawable(TicTacToeActivity.apps.get(0).getImage());
                        app2Image.setImageDrawable(TicTacToeActivity.apps.get(1).getImage());
                        app3Image.setImageDrawable(TicTacToeActivity.apps.get(2).getImage());
                        app4Image.setImageDrawable(TicTacToeActivity.apps.get(3).getImage());

                        // All four tiles share the one Animation object from TicTacToeActivity, a
                        // 1.0-to-0.9 scale that reverses endlessly, so they pulse in step.
                        app1Image.startAnimation(context.anim);
                        app2Image.startAnimation(context.anim);
                        app3Image.startAnimation(context.anim);
                        app4Image.startAnimation(context.anim);

                        app1Image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping a tile opens that entry's url with ACTION_VIEW, letting
                                // the system choose which app handles the link.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TicTacToeActivity.apps.get(0).getUrl())));
                            }
                        });

                        app2Image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TicTacToeActivity.apps.get(1).getUrl())));
                            }
                        });

                        app3Image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TicTacToeActivity.apps.get(2).getUrl())));
                            }
                        });

                        app4Image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TicTacToeActivity.apps.get(3).getUrl())));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }

}
