package com.cylara.edu.kh.repositories.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.cylara.edu.kh.model.data.contract.BaseResourceURLConfiguration;
import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.repositories.callback_listener.LoadDataListener;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that enqueues image and audio downloads with DownloadManager into nbc_books in
 * app-specific external storage, and reports completions to the listener.
 */
public class NbcDownloadResourceHelper {
    //[*] RELATIVE
    private ModelFactoryData factoryData;
    private BaseResourceURLConfiguration baseResourceURLConfiguration;
    /**
     * Overwritten on every downloadSingleFile call, so completions always go to the listener given
     * most recently.
     */
    private LoadDataListener loadDataListener;

    //[*] PROPERTIES
    private static NbcDownloadResourceHelper nbcDownloadResourceHelperInstance;
    /**
     * Maps a download id to a cover image name. Only names in the factory's main-menu cover list
     * are added, so cover completions can be told apart.
     */
    private Map<Long,String> coverUrlsMap;
    /**
     * The completion receiver is registered with the first download, once for all of them.
     */
    private boolean isReceiverRegistered = false;

    //[*] PRIVATE CONSTRUCTOR
    private NbcDownloadResourceHelper(){
        this.factoryData = ModelFactoryData.getInstance();
        this.baseResourceURLConfiguration = BaseResourceURLConfiguration.getInstance();
        // Filled on the download task's thread and read on the main thread.
        this.coverUrlsMap = new ConcurrentHashMap<>();
    }

    public static NbcDownloadResourceHelper getInstance() {
        if (nbcDownloadResourceHelperInstance == null) {
            nbcDownloadResourceHelperInstance = new NbcDownloadResourceHelper();
        }
        return nbcDownloadResourceHelperInstance;
    }

    /**
     * Tries to download single file
     */
    public void downloadSingleFile(String imageName,
                                   String typeName,
                                   LoadDataListener loadDataListener,
                                   List<String> listNodes,
                                   List<String> filters){

        //- INSTANTIATE MODEL FACTORY
        this.factoryData = ModelFactoryData.getInstance();
        //[*]-Linking
        this.loadDataListener = loadDataListener;
        //[*CHECK] CHECK CONTEXT OBJECT
        if(this.factoryData.context == null){
            // Without the factory's context there is no storage directory and no DownloadManager,
            // so nothing is done.
            return;
        }
        //[*CHECK] CHECK IMAGE NAME
        if(imageName.trim().isEmpty()){
            // Blank names are skipped. A null name throws NullPointerException from this check,
            // which sits outside the try.
            return;
        }

        try{
            //[*CHECK] CREATE LOCAL FILE INSTANCE ---------*nbc_books is name of a directory where files are saved
            File localFile = new File(this.factoryData.context.getApplicationContext().getExternalFilesDir(null),
                        "nbc_books/" + imageName);
            //[*CHECK] DOWNLOAD MANAGER INSTANCE
            DownloadManager downloadManager = (DownloadManager) this.factoryData.context.getSystemService(Context.DOWNLOAD_SERVICE);

            Uri imageUri = null;
            // A file that already exists on disk is never downloaded again. typeName is matched
            // ignoring case, and any type other than Image or Audio is skipped.
            if(!localFile.exists() && typeName.equalsIgnoreCase("Image")){
                //[*]CREATE IMAGE URL
                imageUri = Uri.parse(this.baseResourceURLConfiguration.BASE_IMAGE_URL + imageName);
            }else if(!localFile.exists() && typeName.equalsIgnoreCase("Audio")){
                 //[*]CREATE AUDIO URL
                imageUri = Uri.parse(this.baseResourceURLConfiguration.BASE_AUDIO_URL + imageName);
            }else{
                return;
            }

            if(imageUri == null){
                return;
            }
            // The request is built before the filter checks below, so a skipped name simply drops
            // it without enqueuing.
            DownloadManager.Request request = new DownloadManager.Request(imageUri);
            //[*CHECK] You do not want to show this image inside Download UI
            request.setVisibleInDownloadsUi(false);
            //[*CHECK] Allow Wi-Fi and mobile networks
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            //[*CHECK] Dont allow roaming
            request.setAllowedOverRoaming(false);
            //[*CHECK] TITLE OF THE IMAGE IN DOWNLOAD UI
            request.setTitle(imageName);
            //[*CHECK] Skip filtered names and names not in the node list
            if(filters.contains(imageName)){
                return;
            }
            // Only names present in listNodes get a destination and are enqueued. A name in filters
            // is skipped even if it is listed here.
            if(!listNodes.contains(imageName)){
                return;
            }else{
                //[*CHECK] CREATE PATH FOR THIS IMAGE INTO THE DEVICE, AND SET WHERE YOU WANT TO SAVE IT IN THE STORAGE
                request.setDestinationInExternalFilesDir(this.factoryData.context, null, "nbc_books/" + imageName);
            }

            //[*CHECK] HIDE DOWNLOAD NOTIFICATION
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            //[*CHECK] ENQUEUE A DOWNLOAD TO AVOID CRASH.
            if(downloadManager != null) {
                // The download runs asynchronously. This id is what the completion broadcast
                // carries in EXTRA_DOWNLOAD_ID.
                long downId = downloadManager.enqueue(request);
                if(this.factoryData.allMainMenuBookCoverUrls.contains(imageName)){
                    //[*CHECK] ADD TO MAP WITH A KEY AS DOWNLOAD ID AND VALUE AS COVER IMAGE NAME
                    this.coverUrlsMap.put(downId,imageName);
                }
                // Registered on the application context so it is not tied to the screen that
                // started the download.
                if (!this.isReceiverRegistered) {
                    this.isReceiverRegistered = true;
                    this.factoryData.context.getApplicationContext().registerReceiver(this.onDownloadCompleted,
                            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));//[*]CallBack when a download completes
                }
            }

        } catch (Exception e){
            // Any exception drops only this file, and the caller's loop goes on with the next
            // name.
            return;
        }
    }

    /**
     * Runs on the main thread. A cover download notifies the listener twice, first with "On
     * Download Cover" and then with "On Download". Every other completion sends only "On
     * Download".
     */
    public BroadcastReceiver onDownloadCompleted = new BroadcastReceiver() {
        //[*OVERRIDE] ONRECEIVE METHOD
        @Override
        public void onReceive(Context context, Intent intent) {
            //[*CHECK] Pull Download ID
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //[*CHECK] CHECK IF IT IS COVER IMAGE
            if(coverUrlsMap.containsKey(downId) && loadDataListener != null){
                loadDataListener.loadRefreshAdapter("On Download Cover");
            }

            if(loadDataListener != null){
                loadDataListener.loadRefreshAdapter("On Download");
            }
        }
    };

}
