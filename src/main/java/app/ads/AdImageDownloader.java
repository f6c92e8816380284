/*
 * Downloads the image at the given URL into the app cache directory and passes the file to a
 * DownloadCallback. The file name joins the last URL path segment with the start of the current
 * week in milliseconds. A nonempty file for the same URL is therefore reused within a week and
 * fetched again in the next. A non-200 response, any exception or cancellation returns null, which
 * onPostExecute reports as onFailed; otherwise onDownloaded gets the file.
 */
package app.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

class AdImageDownloader extends AsyncTask<String, Integer, File> {
    private Context context;
    private DownloadCallback callback;

    public AdImageDownloader(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(String... sUrl) {
        // the cached file name changes at the start of every week
        Calendar cal = Calendar.getInstance();
        // Example: on a Wednesday afternoon with Sunday as the first day of the week, these steps
        // give midnight at the start of that Sunday.
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        // Only sUrl[0] is used. Example: ".../img/ad.gif" yields "ad.gif"; split drops trailing
        // empty strings, so ".../img/" yields "img".
        String[] segments = sUrl[0].split("/");
        File file = new File(context.getCacheDir().getAbsolutePath()+"/"+segments[segments.length-1]+"_"+cal.getTimeInMillis());
        // An empty cached file is not reused and is downloaded again.
        if (file.exists() && file.length() > 0){
            return file;
        }
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // download the file
            input = connection.getInputStream();
            try{
                output = new FileOutputStream(file);

                // With a 10-byte buffer, cancellation is checked after every read of at most 10
                // bytes.
                byte data[] = new byte[10];
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // The output stream is still open here and is closed by the finally block.
                        input.close();
                        file.delete();
                        return null;
                    }
                    output.write(data, 0, count);
                }
            }catch (Exception e1){
                // a partial file would be reused for the rest of the week
                file.delete();
                return null;
            }

        } catch (Exception e) {
            // Errors before the file is opened, such as a bad URL or a failed connection, leave
            // nothing to delete.
            return null;
        } finally {
            // Runs after every return above as well, so the streams and the connection are
            // released on each path.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return file;
    }


    @Override
    protected void onPostExecute(final File result) {
        // onPostExecute runs on the main thread, so the callback runs in a later message there
        // rather than inside this call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (result != null){
                    callback.onDownloaded(result);
                }else{
                    callback.onFailed();
                }
            }
        });
    }
}
