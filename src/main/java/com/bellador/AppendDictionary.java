/*
 * Reads a word file on a background thread and adds each line to the shared Utils.SuggestionWords
 * collection without clearing it first, then removes duplicates. When the task finishes,
 * Utils.dictionaryisLoad is set to true.
 */
package com.bellador;

import android.content.Context;
import android.os.AsyncTask;

import com.mykeyboard.myphotokeyboard.hebrewkeyboard.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

public class AppendDictionary extends AsyncTask<File, String, String> {

    /**
     * Returned unchanged from doInBackground; onPostExecute does not read it.
     */
    private String resp = "load";
    Context c;
    public AppendDictionary(Context con) {
        this.c = con;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(File... file) {
        try {
            // Only the first file passed to execute is read; any failure is caught here, so
            // onPostExecute still runs and sets the load flag.
            AddDictionaryWord(file[0]);
        } catch (Exception e) {

        }

        return resp;
    }


    @Override
    protected void onProgressUpdate(String... values) {

    }

    @Override
    protected void onPostExecute(String result) {

        Utils.dictionaryisLoad = true;
    }

    public void AddDictionaryWord(File wordFile) {
        try {
            InputStream fis = new FileInputStream(wordFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            if (Utils.isEnglishCharacter()) {
                Utils.getMobileData(c);
            }

            String line = null;
            while ((line = reader.readLine()) != null) {
                Utils.SuggestionWords.add(line);
            }
            reader.close();
            fis.close();
            // Rebuilding through a HashSet drops repeats, e.g. existing {b} plus lines a, b, a
            // leaves {a, b}; the earlier word order is not kept.
            HashSet<String> uniqueWords = new HashSet<>();
            uniqueWords.addAll(Utils.SuggestionWords);
            Utils.SuggestionWords.clear();
            Utils.SuggestionWords.addAll(uniqueWords);


        } catch (IOException ex) {

        }

    }
}
