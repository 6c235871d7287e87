/*
 * Downloads two files for one name over HTTP on a background thread: first a .gif into the gif
 * folder under Utils.appDataPath, then an .mp4 into the video folder. Each transfer reports its
 * own 0 to 100 progress. Any non-200 status, cancellation or I/O error ends the task with false.
 * onPostExecute passes the outcome to the DownloadGifListener as either onDownloadCompleted or
 * onErrorDownloading.
 */
package com.bellador;

import android.content.Context;
import android.os.AsyncTask;

import com.mykeyboard.myphotokeyboard.hebrewkeyboard.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadingTask extends AsyncTask<Void, Integer, Boolean> {

    Context mContext;

    String fileName;
    DownloadGifListener mListener;

    /**
     * Read from Utils.appDataPath when the task is constructed. The gif and video subfolders are
     * not created here; if one is missing, FileOutputStream throws and the task returns false.
     */
    String targetParent = Utils.appDataPath;

    public DownloadingTask(Context context, String fileName, DownloadGifListener listener) {
        this.mContext = context;
        this.fileName = fileName;
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        //Downloading File
        HttpURLConnection connectionGif = null;
        HttpURLConnection connectionVid = null;
        InputStream inputGif = null;
        InputStream inputVid = null;
        OutputStream outputGif = null;
        OutputStream outputVid = null;
        try {
            URL urlGif = new URL("http://dictionary.example/keyboarddictionary/gif/" + fileName + ".gif");
            connectionGif = (HttpURLConnection) urlGif.openConnection();
            // Identity encoding keeps the body uncompressed, so getContentLength matches the bytes
            // read and the percentage stays accurate.
            connectionGif.setRequestProperty("Accept-Encoding", "identity");
            connectionGif.connect();

            //Expect HTTP 200 OK, so need to check for response
            if (connectionGif.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Returning here skips the video download entirely; finally still disconnects.
                return false;
            }

            // This is -1 when the server sends no length, and progress is then not published.
            int fileLength = connectionGif.getContentLength();
            //Download the file
            inputGif = connectionGif.getInputStream();
            outputGif = new FileOutputStream(new File(targetParent + "/gif/" + fileName + ".gif"));
            byte[] data = new byte[4096];
            // A long total keeps total * 100 from overflowing int; for example, 30,000,000 bytes
            // times 100 exceeds 2^31-1.
            long total = 0;
            int count = 0;
            while ((count = inputGif.read(data)) != -1) {
                //stop on cancel; the streams are closed in finally
                if (isCancelled()) {
                    inputGif.close();
                    return false;
                }
                // With a 10,000-byte file, the first 4096-byte read gives total 4096 and a
                // published value of 4096 * 100 / 10000 = 40.
                total += count;
                //Publishing progress
                if (fileLength > 0) {
                    //avoid division by zero
                    publishProgress((int) (total * 100 / fileLength));
                }
                // Only count bytes are written, since the last read usually fills less than the
                // buffer.
                outputGif.write(data, 0, count);
            }
            try {
                outputGif.close();
                if (inputGif != null) {
                    inputGif.close();
                }
            } catch (IOException ioe) {
                return false;
            }
            if (connectionGif != null) {
                connectionGif.disconnect();
            }
            URL urlVid = new URL("http://dictionary.example/keyboarddictionary/video/" + fileName + ".mp4");
            connectionVid = (HttpURLConnection) urlVid.openConnection();
            connectionVid.setRequestProperty("Accept-Encoding", "identity");
            connectionVid.connect();

            //Expect HTTP 200 OK, so need to check for response
            if (connectionVid.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A failed video request returns false even though the gif file was already
                // written and stays on disk.
                return false;
            }
            fileLength = connectionVid.getContentLength();
            //Download the file
            inputVid = connectionVid.getInputStream();
            outputVid = new FileOutputStream(new File(targetParent + "/video/" + fileName + ".mp4"));
            // Buffer, total and count are reset so the video's progress starts again from 0.
            data = new byte[4096];
            total = 0;
            count = 0;
            while ((count = inputVid.read(data)) != -1) {
                //stop on cancel; the streams are closed in finally
                if (isCancelled()) {
                    inputVid.close();
                    return false;
                }
                total += count;
                //Publishing progress
                if (fileLength > 0) {
                    //avoid division by zero
                    publishProgress((int) (total * 100 / fileLength));
                }
                outputVid.write(data, 0, count);
            }
            try {
                outputVid.close();
                if (inputVid != null) {
                    inputVid.close();
                }
            } catch (IOException ioe) {
                return false;
            }
            if (connectionVid != null) {
                connectionVid.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing again here covers early returns and exceptions. An IOException while closing
            // makes the task return false even after both files were written.
            try {
                if (outputGif != null) {
                    outputGif.close();
                }
                if (inputGif != null) {
                    inputGif.close();
                }
                if(outputVid != null) {
                    outputVid.close();
                }
                if(inputVid != null) {
                    inputVid.close();
                }
            } catch (IOException e) {
                return false;
            }

            if (connectionGif != null) {
                connectionGif.disconnect();
            }
            if (connectionVid != null) {
                connectionVid.disconnect();
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        // AsyncTask does not call onPostExecute for a cancelled task, so the listener hears
        // nothing after cancel.
        if (downloaded) {
            mListener.onDownloadCompleted();
        } else {
            mListener.onErrorDownloading();
        }
        super.onPostExecute(downloaded);
    }

    /**
     * Exactly one of the two methods is called per completed task, on the UI thread.
     */
    public interface DownloadGifListener {
        void onDownloadCompleted();

        void onErrorDownloading();
    }
}
