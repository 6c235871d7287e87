/*
 * A manual launcher rather than a check: it copies system properties into Intent extras and runs
 * MainActivity under Robolectric with AsyncTasks inline. It then prints the suggestion list, the
 * load flag, the latest toast and every file in the gif and video folders.
 */
package com.mykeyboard.myphotokeyboard.hebrewkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Starts the app under Robolectric: mvn -q test -Dtest=Launch -Ddictionary=PATH -Dappend=PATH -Dword=NAME */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Intent intent = new Intent();
        // Only properties that are set become extras, so MainActivity skips the task of any
        // omitted one.
        for (String extra : new String[]{"dictionary", "append", "word"}) {
            if (System.getProperty(extra) != null) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        // Running AsyncTask work on the calling thread lets the tasks finish during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Drains main-looper work that the tasks posted, such as their completion callbacks and
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Suggestion words: " + Utils.SuggestionWords);
        System.out.println("Dictionary loaded: " + Utils.dictionaryisLoad);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        for (String folder : new String[]{"gif", "video"}) {
            // Both folders exist because onCreate creates them; listFiles would otherwise return
            // null.
            for (File file : new File(Utils.appDataPath, folder).listFiles()) {
                System.out.println(folder + "/" + file.getName() + " " + file.length() + " bytes");
            }
        }
    }
}
