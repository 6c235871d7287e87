/*
 * Drives MainActivity through its Intent extras and checks the shared Utils statics, the latest
 * toast and the downloaded files. Each test reseeds the statics and runs AsyncTasks inline before
 * launching. A fake contacts provider supplies one name. A local HTTP server, set as the JVM's
 * HTTP proxy, answers download requests from the served map and logs each path in requested.
 */
package com.mykeyboard.myphotokeyboard.hebrewkeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Answers every query with a single row holding one fixed name, whatever the selection.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            // Built from the requested projection, so the name lands in the column
            // Utils.getMobileData reads with getString(0).
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"Avi"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Map<String, byte[]> served = new HashMap<>();
    private final List<String> requested = new ArrayList<>();
    private HttpServer server;

    @Before
    public void reset() {
        // Seeded with one word so that append and missing-file tests can tell kept words from
        // replaced ones.
        Utils.SuggestionWords = new ArrayList<>(Arrays.asList("earlier"));
        Utils.dictionaryisLoad = false;
        // English makes isEnglishCharacter true; the contacts test switches to Hebrew to check the
        // other branch.
        Locale.setDefault(Locale.ENGLISH);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void start(String extra, String value) {
        // setup runs the activity through create, start and resume; idle then drains main-looper
        // work such as toasts.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(extra, value)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String wordFile(String... words) throws Exception {
        File file = File.createTempFile("words", ".txt");
        // Writes one word per line; repeated words are allowed so the tests can check
        // deduplication.
        Files.write(file.toPath(), Arrays.asList(words));
        return file.getPath();
    }

    @Test
    public void dictionaryReplacesTheSuggestionsWithTheFilesWords() throws Exception {
        // Three lines with one repeat are expected to give exactly two words, and the seeded word
        // is expected to be gone.
        start("dictionary", wordFile("shalom", "boker", "shalom"));
        assertEquals(new HashSet<>(Arrays.asList("shalom", "boker")), new HashSet<>(Utils.SuggestionWords));
        assertEquals(2, Utils.SuggestionWords.size());
        assertTrue(Utils.dictionaryisLoad);
    }

    @Test
    public void appendKeepsTheEarlierWordsAndAddsTheFilesOnce() throws Exception {
        // The file repeats one word and also holds the seeded word, so two entries in all shows
        // that each word is kept once.
        start("append", wordFile("toda", "earlier", "toda"));
        assertEquals(new HashSet<>(Arrays.asList("earlier", "toda")), new HashSet<>(Utils.SuggestionWords));
        assertEquals(2, Utils.SuggestionWords.size());
        assertTrue(Utils.dictionaryisLoad);
    }

    @Test
    public void contactNamesJoinOnlyInEnglishWithReadContactsGranted() throws Exception {
        // Three launches with the same file: without the permission only the file's word is
        // expected; once granted, the contact's name joins it; under Hebrew the name is expected
        // to be left out even though the permission stays granted.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        String file = wordFile("shalom");
        start("dictionary", file);
        assertEquals(Arrays.asList("shalom"), Utils.SuggestionWords);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        start("dictionary", file);
        assertEquals(new HashSet<>(Arrays.asList("shalom", "Avi")), new HashSet<>(Utils.SuggestionWords));

        Locale.setDefault(new Locale("he"));
        start("dictionary", file);
        assertEquals(Arrays.asList("shalom"), Utils.SuggestionWords);
    }

    @Test
    public void aMissingWordFileLeavesTheSuggestionsAsTheyWere() {
        // Both launches name a nonexistent file; the seeded list is expected to survive while the
        // load flag is still expected to be set.
        start("dictionary", "no/such/words.txt");
        start("append", "no/such/words.txt");
        assertEquals(Arrays.asList("earlier"), Utils.SuggestionWords);
        assertTrue(Utils.dictionaryisLoad);
    }

    private void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A proxied request carries an absolute URI; getPath strips its scheme and host so
            // lookups use the bare path.
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            byte[] body = served.get(path);
            // A length of -1 sends no body, which is used for the 404 case.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // These properties route plain-HTTP URL connections in this JVM to the local server,
        // whatever host the app names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Test
    public void wordDownloadsItsGifAndVideo() throws Exception {
        served.put("/keyboarddictionary/gif/shalom.gif", "GIF89a".getBytes());
        served.put("/keyboarddictionary/video/shalom.mp4", "mp4 video".getBytes());
        serve();
        start("word", "shalom");
        // The first launch is expected to request the gif, then the video, and nothing else.
        assertEquals(Arrays.asList("/keyboarddictionary/gif/shalom.gif", "/keyboarddictionary/video/shalom.mp4"), requested);
        // The second launch runs after both files exist; only the file contents and the final
        // toast are checked after it.
        start("word", "shalom");
        assertArrayEquals("GIF89a".getBytes(), Files.readAllBytes(new File(Utils.appDataPath, "gif/shalom.gif").toPath()));
        assertArrayEquals("mp4 video".getBytes(), Files.readAllBytes(new File(Utils.appDataPath, "video/shalom.mp4").toPath()));
        assertEquals("Downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWordWithoutGifOrVideoOnTheServerFailsToDownload() throws Exception {
        served.put("/keyboarddictionary/gif/boker.gif", "GIF89a".getBytes());
        serve();
        // Neither file is served for this word, so the download is expected to fail.
        start("word", "layla");
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        start("word", "boker");
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // The gif is served and the video is not, so the last request being the video path shows
        // the gif was fetched first and the missing video alone caused the failure.
        assertEquals("/keyboarddictionary/video/boker.mp4", requested.get(requested.size() - 1));
    }
}
