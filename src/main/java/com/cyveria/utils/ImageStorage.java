/*
 * Saves bitmaps as JPEG files in a fixed folder under the public DCIM directory and looks them up
 * there by name. checkIfImageExists builds the same path through getImage and reports true only
 * when that file decodes to a bitmap.
 */
package com.cyveria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class ImageStorage {

    public static String saveToSdCard(Bitmap bitmap, String filename) {

        String stored = null;

        // the folder that getImage looks in
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File folder = new File(sdCard.getAbsoluteFile(), "Petite Monnaie Images");
        folder.mkdir();
        File file = new File(folder.getAbsoluteFile(), filename + ".jpg");
        // An existing file is never overwritten; the caller gets null, the same result as a failed
        // write.
        if (file.exists()) return stored;

        try {

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            stored = "success";
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return stored;

    }

    public static File getImage(String imageName) {
        File mediaImage = null;
        try {
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            File mediaStorageDir = new File(root);
            // Without DCIM there is nothing to look up, so null is returned; otherwise a File is
            // built whether or not it exists.
            if (!mediaStorageDir.exists()) return mediaImage;
            else {
                String path = mediaStorageDir.getPath() + "/Petite Monnaie Images/" + imageName;
                mediaImage = new File(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaImage;
    }

    public static boolean checkIfImageExists(String imageName) {
        Bitmap b;
        // The slash and .jpg suffix match saveToSdCard, so the name coin points at the coin.jpg it
        // wrote.
        File file = ImageStorage.getImage("/" + imageName + ".jpg");
        String path = file != null ? file.getAbsolutePath() : null;

        // A missing or undecodable file leaves b null, so the method returns false.
        if (path != null) b = BitmapFactory.decodeFile(path);
        else b = null;

        return b != null && !b.equals("");
    }

}
