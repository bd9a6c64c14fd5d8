package com.cyveria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.net.URL;

//Background Async Task to Load Image by url http request
class GetImages extends AsyncTask<Object, Object, Object> {

    private String requestUrl, imageName;
    private ImageView view;
    private Bitmap bitmap;
    private FileOutputStream outputStream;

    private GetImages(String requestUrl, ImageView view, String imageName) {

        this.requestUrl = requestUrl;
        this.view = view;
        this.imageName = imageName;

    }

    @Override
    protected Object doInBackground(final Object... args) {

        try {
            // Runs off the main thread. If the URL, connection or decoding fails, the exception is
            // swallowed and bitmap stays null.
            bitmap = BitmapFactory.decodeStream(new URL(requestUrl).openConnection().getInputStream());
        } catch (final Exception ex) {

        }

        return null;
    }

    @Override
    protected void onPostExecute(final Object o) {

        // Runs on the UI thread after the download. The view is set and the file written only when
        // the download gave an image and no decodable image exists for imageName.
        if (bitmap != null && !ImageStorage.checkIfImageExists(imageName)) {
            view.setImageBitmap(bitmap);
            ImageStorage.saveToSdCard(bitmap, imageName);
        }

    }

}
