/*
 * Saves and loads Java-serialized rating and usage models, one object per file, in the
 * nbc_user_offline and nbc_user_history_offline folders under the app's external files folder.
 * Writers name each file fileName plus ".txt" and overwrite it. Readers return the object in the
 * first file that listFiles gives, with that file's name set on it, so the caller can pass that
 * name to the matching remove method later. Reading goes through openModelStream, which rejects
 * classes outside an allowed set before they are loaded.
 */
package com.cylara.edu.kh.repositories.services;

import android.content.Context;

import com.cylara.edu.kh.model.data.api_model.LocalUserRatingModel;
import com.cylara.edu.kh.model.data.api_model.LocalUserUsageModel;
import com.cylara.edu.kh.view.view_utils.GeneralHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class TrackingUserOfflineHelper {

    //[*] Singleton
    private static TrackingUserOfflineHelper instance;

    /**
     * Tries to create single instance
     */
    public static TrackingUserOfflineHelper getInstance() {
        // The instance is created lazily on the first call and then reused on every later call.
        if (instance == null) {
            instance = new TrackingUserOfflineHelper();
        }

        return instance;
    }

    /**
     * Opens an object stream that only resolves the model type, classes of its package and core Java types
     */
    private ObjectInputStream openModelStream(InputStream in, final Class<?> modelType) throws IOException {
        // The fully qualified name of the model class, used to derive the allowed package prefix.
        final String modelName = modelType.getName();
        // Package prefix including the dot. For example,
        // com.cylara.edu.kh.model.data.api_model.LocalUserRatingModel gives
        // "com.cylara.edu.kh.model.data.api_model.". A class in the default package gives "", which
        // matches every name.
        final String modelPackage = modelName.substring(0, modelName.lastIndexOf('.') + 1);
        // resolveClass runs for each class descriptor in the stream, the top-level object
        // included, so a disallowed class fails before any instance of it is built.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Array descriptors use the JVM form, for example "[I" or "[Ljava.lang.String;".
                String name = desc.getName();
                // Strips the leading '[' marks and one optional 'L': "[Ljava.lang.String;" becomes
                // "java.lang.String;" and "[[I" becomes "I". Names that do not start with '[' are
                // left unchanged.
                String element = name.replaceFirst("^\\[+L?", "");
                // Primitive arrays pass because their remaining element is one letter ("[I" leaves
                // "I"). Any other name must start with the model's package, java.lang. or
                // java.util.; for example "java.util.ArrayList" passes and "org.example.Foo" does
                // not. The trailing ';' of object arrays does not affect startsWith.
                if (!(name.startsWith("[") && element.length() <= 1)
                        && !element.startsWith(modelPackage)
                        && !element.startsWith("java.lang.")
                        && !element.startsWith("java.util.")) {
                    // InvalidClassException is an IOException, so the read methods catch it and
                    // return null.
                    throw new InvalidClassException(name, "Unexpected class in stream");
                }
                // Allowed names go on to the default class lookup.
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Tries to write LocalUserRatingModel as offlineData
     */
    public void writeUserRatingOfflineData(LocalUserRatingModel ratingModel, String fileName, Context context) {
        // A null context means no write and no error.
        if (context == null) {
            return;
        }

        String path = context.getExternalFilesDir(null) + File.separator + "nbc_user_offline";
        // For fileName "r1" the file is nbc_user_offline/r1.txt; despite the .txt extension it
        // holds binary serialized data.
        File file = new File(context.getExternalFilesDir(null), "nbc_user_offline/" + fileName + ".txt");

        //[*CHECK] ADD FILE
        GeneralHelper generalHelper = new GeneralHelper();
        // If creation reports false, one more attempt follows and its result is ignored; when the
        // folder is still missing, the FileOutputStream below throws FileNotFoundException.
        if (generalHelper.createFolderInStorage(path)) {
            try {
                if (!file.exists()) {
                    //[*CHECK] CREATE FILE
                    file.createNewFile();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            generalHelper.createFolderInStorage(path);
        }

        try {
            // Opening without append truncates the file, so writing the same fileName twice keeps
            // only the second model.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            //[*CHECK] WRITE TO OBJECT OUTPUT STREAM
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            //[*CHECK] WRITE OBJECT
            objectOutputStream.writeObject(ratingModel);
            //[*CHECK] ClOSE STREAM
            objectOutputStream.close();
            //[*CHECK] ClOSE STREAM
            fileOutputStream.close();

        } catch (FileNotFoundException e) {
            // Must stay before the IOException catch, because FileNotFoundException is its
            // subclass.
            System.out.println("File not found");
        } catch (IOException ex) {
            System.out.println("Error initializing stream");
        }
    }

    /**
     * Try to write local usage file
     */
    public void writeUserUsageOfflineData(LocalUserUsageModel usageModel, String fileName, Context context) {
        // Same layout as the rating writer, but under nbc_user_history_offline.
        if (context == null) {
            return;
        }

        String path = context.getExternalFilesDir(null) + File.separator + "nbc_user_history_offline";
        // fileName "u1" gives nbc_user_history_offline/u1.txt.
        File file = new File(context.getExternalFilesDir(null), "nbc_user_history_offline/" + fileName + ".txt");

        //[*CHECK] ADD FILE
        GeneralHelper generalHelper = new GeneralHelper();
        if (generalHelper.createFolderInStorage(path)) {
            try {
                if (!file.exists()) {
                    //[*CHECK] CREATE FILE
                    file.createNewFile();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            generalHelper.createFolderInStorage(path);
        }

        try {
            // Every IOException here, including a missing folder or a non-serializable model, is
            // dropped without any message.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            //[*CHECK] WRITE TO OBJECT OUTPUT STREAM
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            //[*CHECK] WRITE OBJECT
            objectOutputStream.writeObject(usageModel);
            //[*CHECK] ClOSE STREAM
            objectOutputStream.close();
            //[*CHECK] ClOSE STREAM
            fileOutputStream.close();

        }catch (IOException ex) {
        }
    }

    /**
     * Tries to read LocalUserRatingModel
     */
    public LocalUserRatingModel readUserRatingOfflineData(Context context) {
        // Remains null when the folder is missing or empty, or when the first file fails to read.
        LocalUserRatingModel localUserRatingModel = null;

        try {
            //[*CHECK] GET FILE
            File file = new File(context.getApplicationContext().getExternalFilesDir(null),
                    "/nbc_user_offline/");

            //[*CHECK] CHECK FOR MISSING DIRECTORY
            if (file.listFiles() == null) {
                // listFiles returns null when the path is missing or is not a directory, so
                // callers get null.
                return localUserRatingModel;
            }

            //[*] GET ALL FILES
            File[] files = file.listFiles();

            // Only the first file in listFiles order is read, and that order is not defined; the
            // loop keeps running but does nothing more.
            boolean isCreated = false;
            //[*CHECK] LOOP THROUGH
            for (File fileItem : files) {
                if (isCreated == false) {
                    //[*CHECK] READ FILE INPUT STREAM
                    FileInputStream fileInputStream = new FileInputStream(fileItem);
                    try {
                        //[*CHECK ] READ OBJECT STREAM
                        ObjectInputStream objectInputStream = openModelStream(fileInputStream, LocalUserRatingModel.class);
                        //[*CHECK] READ OBJECT
                        localUserRatingModel = (LocalUserRatingModel) objectInputStream.readObject();
                    } finally {
                        //[*CHECK] ClOSE STREAM
                        fileInputStream.close();
                    }
                    // The stored name includes ".txt", which is the form removeRatedFile compares
                    // against.
                    localUserRatingModel.setFileName(fileItem.getName());
                    isCreated = true;
                }
            }

        } catch (FileNotFoundException e) {
            // An exception while reading the first file leaves the loop, so later files are never
            // tried and null is returned.
            System.out.println("File not found");
        } catch (IOException ex) {
            System.out.println("Error initializing stream");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Holds either null or the model from the first file, with its file name set.
        return localUserRatingModel;
    }

    /**
     * Tries to read LocalUserUsageModel
     */
    public LocalUserUsageModel readUserUsageOfflineData(Context context) {
        // Remains null in the same cases as in the rating reader.
        LocalUserUsageModel localUserUsageModel = null;

        try {
            //[*CHECK] GET FILE
            File file = new File(context.getApplicationContext().getExternalFilesDir(null),
                    "/nbc_user_history_offline/");

            //[*CHECK] CHECK FOR MISSING DIRECTORY
            if (file.listFiles() == null) {
                // A missing usage folder gives null, just as a missing rating folder does.
                return localUserUsageModel;
            }

            //[*] GET ALL FILES
            File[] files = file.listFiles();

            // Only the first listed usage file is read.
            boolean isCreated = false;
            //[*CHECK] LOOP THROUGH
            for (File fileItem : files) {
                if (isCreated == false) {
                    //[*CHECK] READ FILE INPUT STREAM
                    FileInputStream fileInputStream = new FileInputStream(fileItem);
                    try {
                        //[*CHECK ] READ OBJECT STREAM
                        ObjectInputStream objectInputStream = openModelStream(fileInputStream, LocalUserUsageModel.class);
                        //[*CHECK] READ OBJECT
                        localUserUsageModel = (LocalUserUsageModel) objectInputStream.readObject();
                    } finally {
                        //[*CHECK] ClOSE STREAM
                        fileInputStream.close();
                    }
                    // Gives the file name with ".txt", matching what removeUsageFile expects.
                    localUserUsageModel.setFileName(fileItem.getName());
                    isCreated = true;
                }
            }

        } catch (IOException ex) {
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // An IOException, including a rejected class, returns null with no message.
        return localUserUsageModel;
    }
    
    /**
     * Try to remove offline file
     */
    public void removeRatedFile(String fileName, Context context) {
        // Any exception, such as one from a null context, is caught and only printed.
        try {
            //[*CHECK] GET FILE
            File file = new File(context.getApplicationContext().getExternalFilesDir(null),
                    "/nbc_user_offline/");
            //[*CHECK] CHECK FOR MISSING DIRECTORY
            if (file.listFiles() == null) {
                // Nothing is deleted when the folder is missing.
                return;
            }
            
            // Makes sure at most one file is deleted, even if more than one matches.
            boolean isRemove = false;
            File[] files = file.listFiles();
            for (File localFile:files) {
                // Comparison ignores case and needs the full name with ".txt", as read methods set
                // it; for example, "R1.TXT" matches r1.txt.
                if (localFile.getName().equalsIgnoreCase(fileName)) {
                    if (isRemove == false) {
                        // The delete result is not checked, so a failed delete goes unreported.
                        localFile.delete();
                        isRemove = true;
                    }
                }
            }


        } catch (Exception ex) {
            // Exceptions are only printed; the caller cannot tell whether the file was removed.
            ex.printStackTrace();
        }
    }

    /**
     * Try to remove offline usage file
     */
    public void removeUsageFile(String fileName, Context context) {
        // Works like removeRatedFile, but on the nbc_user_history_offline folder.
        try {
            //[*CHECK] GET FILE
            File file = new File(context.getApplicationContext().getExternalFilesDir(null),
                    "/nbc_user_history_offline/");
            //[*CHECK] CHECK FOR MISSING DIRECTORY
            if (file.listFiles() == null) {
                return;
            }

            // At most one matching usage file is removed.
            boolean isRemove = false;
            File[] files = file.listFiles();
            for (File localFile:files) {
                // Needs the name with ".txt" and ignores case.
                if (localFile.getName().equalsIgnoreCase(fileName)) {
                    if (isRemove == false) {
                        localFile.delete();
                        isRemove = true;
                    }
                }
            }


        } catch (Exception ex) {
            // Failures are printed and not passed on to the caller.
            ex.printStackTrace();
        }
    }
}
