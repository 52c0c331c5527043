/*
 * Keeps downloaded songs on disk encrypted and hands them back decrypted for playback. init must
 * run first, because crypto, entity, context and playlistStore stay null until it does.
 * downloadSong streams the song through a cipher output stream into a file without extension, then
 * fetches the cover on a background thread and saves the song entry through PlaylistStore.
 * openDecryptedStream reverses the encryption using the entity name given to init. That name must
 * match the "mp3download" used when writing.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.model.SongDetail;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okio.BufferedSource;

public class EncryptedSongStore {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static EncryptedSongStore instance;

    public Crypto crypto;
    private Entity entity;
    private Context context;
    private PlaylistStore playlistStore;
    private EncryptedSongStore() {}

    public static EncryptedSongStore getInstance() {
        if(instance == null) {
            instance = new EncryptedSongStore();
        }

        return instance;
    }


    /**
     * Uses the entity from init, so init must have been called with the same entity name used at
     * encryption time. The caller owns the returned stream and must close it.
     */
    public InputStream openDecryptedStream(String path) throws IOException, KeyChainException, CryptoInitializationException {
        FileInputStream input = new FileInputStream(path);
        return crypto.getCipherInputStream(input, entity);
    }

    // Replaces everything from the last '.' of the path with the given suffix
    public String withSuffix(File file, String suffix) {
        // For "/music/song.mp3" with suffix "", the result is "/music/song". If the file name has
        // no dot, the last dot may sit in a directory, so "/a.b/song" becomes "/a".
        String filename = file.getAbsolutePath();
        int suffixIndex = filename.lastIndexOf('.');
        if (suffixIndex > 0) {
            return filename.substring(0, suffixIndex) + suffix;
        }

        return filename + suffix;
    }

    /**
     * The key is kept by a SharedPreferences-backed keychain, so files stay decryptable while that
     * app data remains.
     */
    public void init(Context ctx, String fileName) {
        context = ctx;
        crypto = new Crypto(
                new SharedPrefsBackedKeyChain(context),
                new SystemNativeCryptoLibrary());
        entity = new Entity(fileName);
        playlistStore = new PlaylistStore(context);
    }



    // Writes the song encrypted to disk, then caches its image and stores the song entry
    public void downloadSong(String filename, BufferedSource source, final SongDetail song) {
        try {
            // Appending ".mp3" guarantees the last dot is the one just added, so withSuffix strips
            // it back off. For example, "dir/123" becomes "dir/123.mp3", then "dir/123", and the
            // song is stored with no extension.
            File file = new File(withSuffix(new File(filename.concat(".mp3")), ""));
            // The bare file name becomes both the song's rank and the cover image's file name.
            final String name = file.getName().replace(".mp3", "");
            song.setRank(name);

            // If native crypto is unavailable, nothing is written or saved, although the rank has
            // already been set on the song.
            if (!crypto.isAvailable()) {
                return;
            }

            OutputStream fileStream = new BufferedOutputStream(new FileOutputStream(file));
            // This entity name must match the one passed to init when the file is later read back,
            // or decryption will not match.
            OutputStream outputStream = crypto.getCipherOutputStream(
                    fileStream,
                    new Entity("mp3download"));

            InputStream original = source.inputStream();
            // The song is copied in 2048-byte chunks until read returns -1 at the end of the
            // source.
            byte[] buffer = new byte[2048];
            int bytesRead;
            while ((bytesRead = original.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            original.close();
            // Closing the cipher stream flushes its buffered output into the file. The entry is
            // only saved after this point.
            outputStream.close();
            source.close();

            // The cover download runs on a background thread because it does network I/O.
            // onPostExecute then runs on the main thread to update the song and save it.
            new AsyncTask<String, String, String>() {
                String resultPath;

                @Override
                protected String doInBackground(String... strings) {
                    resultPath = downloadImage(song.getImageBig(), name);

                    // downloadImage returns "0" for failure, which is mapped here to the result
                    // "0".
                    if(!resultPath.equals("0"))
                        return "1";
                    else
                        return "0";
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    // On success, both image fields point to the same local jpg. On failure, both
                    // are set to the text "null".
                    if(result.equals("1")) {
                        song.setImageBig(resultPath);
                        song.setImageSmall(resultPath);
                        song.setRank(name);
                    } else {
                        song.setImageBig("null");
                        song.setImageSmall("null");
                        song.setRank(name);
                    }

                    // The entry is saved whether or not the cover download worked, but only after
                    // the encrypted file has been written.
                    playlistStore.save(song);
                }
            }.execute();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of the saved jpg, or "0" if the download, decode or write fails.
     */
    public String downloadImage(String imageUrl, String nameOfFile) {
        if (imageUrl != null && imageUrl.equals(""))
            imageUrl = "null";

        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            connection.disconnect();
            // decodeStream returns null when the response is not an image, which is reported as
            // "0".
            if (bitmap == null)
                return "0";
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The image is re-encoded as JPEG at quality 80, whatever format it was served in.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // Images go to "<external storage>/<app name>/tempim/". A song named "123" gets
            // "123.jpg" there, and a later download with the same name overwrites it, because
            // FileOutputStream truncates the file.
            File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getString(R.string.app_name) + File.separator);
            File dirImages = new File(rootDir.getAbsolutePath() + "/tempim/");

            if (!dirImages.exists()) {
                dirImages.mkdirs();
            }

            File file = new File(dirImages, nameOfFile + ".jpg");

            String savedPath = file.getAbsolutePath();

            file.createNewFile();

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(byteArray);
            fileOutputStream.close();

            return savedPath;

        } catch (IOException e) {

            return "0";
        }
    }


}
