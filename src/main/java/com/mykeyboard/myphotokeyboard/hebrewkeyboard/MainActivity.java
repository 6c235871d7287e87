/*
 * Prepares the app's storage folders and starts background work chosen by the launch Intent's
 * extras. onCreate records the files directory in Utils.appDataPath, creates the gif and video
 * folders and asks for READ_CONTACTS. It then starts a dictionary load, a dictionary append and a
 * word download, each only if its extra is present. The download task reports back through the two
 * listener callbacks, which each show a short toast.
 */
package com.mykeyboard.myphotokeyboard.hebrewkeyboard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bellador.AppendDictionary;
import com.bellador.DictionaryLoad;
import com.bellador.DownloadingTask;

import java.io.File;

public class MainActivity extends Activity implements DownloadingTask.DownloadGifListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any task starts; Launch and the tests resolve downloaded files against this
        // path.
        Utils.appDataPath = getFilesDir().getPath();
        // mkdirs returns false when the folder already exists; the result is ignored, so repeated
        // launches are harmless.
        new File(Utils.appDataPath, "gif").mkdirs();
        new File(Utils.appDataPath, "video").mkdirs();
        // The request is asynchronous, so the tasks below start without waiting for the user's
        // answer.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);

        Intent intent = getIntent();
        // The three extras are independent; any combination starts its tasks in this order.
        if (intent.getStringExtra("dictionary") != null) {
            new DictionaryLoad(this).execute(new File(intent.getStringExtra("dictionary")));
        }
        if (intent.getStringExtra("append") != null) {
            new AppendDictionary(this).execute(new File(intent.getStringExtra("append")));
        }
        if (intent.getStringExtra("word") != null) {
            // The activity is passed twice, as the context and as the listener that receives the
            // toast callbacks.
            new DownloadingTask(this, intent.getStringExtra("word"), this).execute();
        }
    }

    @Override
    public void onDownloadCompleted() {
        Toast.makeText(this, "Downloaded", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onErrorDownloading() {
        Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show();
    }
}
