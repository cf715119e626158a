package com.syrivan.utilitis;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a file into PrintOrderPdf under external storage. Expects two arguments, source URL
 * then file name; fewer throws ArrayIndexOutOfBoundsException.
 */
final class PdfDownloadTask extends AsyncTask<String, Void, Void> {

    /**
     * Called as a first step inside this task.
     * This method try download PDF file from URL.
     * @param aurl: URL of PDF file. The first element is URL source; The second element is fileName destination
     * @return Null
     */
    @Override
    protected Void doInBackground(String... aurl) {
        String fileURL = aurl[0];
        String fileName = aurl[1];

        String root = Environment.getExternalStorageDirectory().toString();
        File cacheDir = new File(root, "PrintOrderPdf");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File outputFile = new File(cacheDir, fileName);

        try {
            // The file is created up front; a failed download deletes it again, so no empty or
            // partly written file is left.
            outputFile.createNewFile();
        } catch(IOException e) {
            e.printStackTrace();
        }
        try {
            URL url = new URL(fileURL);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            try {
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                try {
                    FileOutputStream fileOutput = new FileOutputStream(outputFile);
                    try {
                        urlConnection.getContentLength();

                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;

                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((bufferLength = inputStream.read(buffer))>0 ) {
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                    } finally {
                        fileOutput.close();
                    }
                } finally {
                    inputStream.close();
                }
            } finally {
                urlConnection.disconnect();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            outputFile.delete();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            outputFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            outputFile.delete();
        }
        return null;
    }
}
