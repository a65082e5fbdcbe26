package com.cylara.edu.kh.repositories.services;

import android.os.AsyncTask;

import com.cylara.edu.kh.repositories.callback_listener.LoadDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries to only help for Asynchronous Listening for multiple downloads at once.
 */
public class AsynDownload {
    //[*] CREATE SINGLE INSTANCE (STATIC FIELD)
    private static AsynDownload instance;
    //[*] STATIC FIELDS
    public static List<String> imgList = new ArrayList<>();
    /**
     * Shared static lists that doDownload reads only when the task runs, not when it is started.
     */
    public static List<String> audioList = new ArrayList<>();

    //[*] CREATE ASYNC TASK
    public static void doDownload(NbcDownloadResourceHelper helper,
                                  LoadDataListener listener,
                                  List<String> removeList){//[*]Helper to call its methods, Listener to pass through all downloads, List to filter files out
        // One background task runs both loops in turn, so all images are enqueued before any
        // audio. The lists must not change structurally while it iterates, or the for-each throws.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {

                //- INVOKE CLASS HELPER TO CONTINUE IMAGE DOWNLOADING FOR EACH.
                for(String img: imgList){
                    // The list being iterated is also passed as listNodes, and names also present
                    // in removeList are skipped by the helper.
                    helper.downloadSingleFile(img, "Image",listener,imgList,removeList);
                }

                //- INVOKE CLASS HELPER TO CONTINUE AUDIO DOWNLOADING FOR EACH.
                for(String audio: audioList){
                    helper.downloadSingleFile(audio, "Audio",listener,audioList,removeList);
                }

                return null;
            }
        }.execute();
    }

    //[*] CREATE GETTER FOR SINGLE INSTANCE
    public static AsynDownload getInstance() {
        if(instance == null){
            instance = new AsynDownload();
        }
        return instance;
    }
}
