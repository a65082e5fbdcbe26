/*
 * Keeps book JSON text in nbc_books/stories.txt under the app's external files folder.
 * createLocalNBCData makes the folder and file when needed, replaces the file's contents and has
 * the media scanner index it. readLocalNBCData joins the file's lines and passes the text first to
 * the NBCNewWebService parser, then to the listener, so it yields data only after a write has been
 * made.
 */
package com.cylara.edu.kh.repositories.services;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.cylara.edu.kh.model.webservice.NBCNewWebService;
import com.cylara.edu.kh.repositories.callback_listener.LoadDataListener;
import com.cylara.edu.kh.view.view_utils.GeneralHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class StoriesOfflineHelper {


    public void createLocalNBCData(String JsonData, Context context){

        String path = context.getExternalFilesDir(null)+ File.separator + "nbc_books";
        File file = new File(context.getExternalFilesDir(null), "nbc_books/stories.txt");
        GeneralHelper generalHelper = new GeneralHelper();
        if(generalHelper.createFolderInStorage(path)){
            try {
                if(!file.exists()){
                    file.createNewFile();//[*]--------->Create stories.txt file
                }
            } catch (IOException e) {

            }
        }else{
            // A false result gets one more attempt, whose result is ignored; if the folder is
            // still missing, the FileWriter below throws and only a stack trace is printed.
            generalHelper.createFolderInStorage(path);
        }

        try{
            // The append flag is false, so the file is truncated and older data is replaced, not
            // added to.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));//[*]Overwrite "stories.txt"
            writer.write(JsonData);//[*]Write the JSON data
            writer.close();
        }catch (IOException ex){
            ex.printStackTrace();
        }
        MediaScannerConnection.scanFile(context,
                new String[]{file.toString()}, null,null);//[*]Let the media scanner index the file
    }

    public void readLocalNBCData(Context context, LoadDataListener loadDataListener){
        try {
            //------Extract data from the file
            StringBuilder text = new StringBuilder();
            File file = new File(context.getExternalFilesDir(null), "nbc_books/stories.txt");
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));

            String line;
            // readLine drops line breaks, so multi-line JSON is joined into a single line.
            while ((line = bufferedReader.readLine()) != null){//[*]Read line by line
                text.append(line);
            }
            bufferedReader.close();
            //+ READ STRING BOOK JSON TO LOAD

            new NBCNewWebService().readBooksFromStringJson(text.toString(),  loadDataListener);//[*]Convert JSON to Model Stories
            // Gets the same text after parsing; a missing file or any thrown exception skips both
            // calls without notice.
            loadDataListener.loadBooksFromFactory(text.toString());
        }catch (Exception ex){

        }
    }

}
