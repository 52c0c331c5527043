/*
 * An ExoPlayer DataSource that decrypts a song file as it is read. The constructor gets the
 * decrypted stream from EncryptedSongStore and initializes the store with the "mp3download" entity
 * if needed. open skips the stream to the requested position and works out how many bytes remain.
 * read hands out at most that many, and close drops the stream so the next open starts a fresh
 * one.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.common.io.ByteStreams;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

// Plays song files that were stored encrypted by EncryptedSongStore
public class LocalFileDataSource implements DataSource {

    private InputStream inputStream;
    private long bytesRemaining;
    private long bytesRead;
    private String filePath;

    public LocalFileDataSource(Context ctx, String uri) {
        filePath = uri;
        bytesRead = 0;
        EncryptedSongStore store = EncryptedSongStore.getInstance();

        // The store is only initialized once per process. This entity name matches the one
        // EncryptedSongStore.downloadSong writes with.
        if(store.crypto == null)
            store.init(ctx, "mp3download");

        try {
            inputStream = store.openDecryptedStream(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        try {
            RandomAccessFile file = new RandomAccessFile(filePath, "r");
            // The length is taken from the file on disk.
            long fileSize = file.length();
            file.close();

            // A stream that close() ended is opened again from the start, then skipped to the position
            if (inputStream == null)
                inputStream = EncryptedSongStore.getInstance().openDecryptedStream(filePath);
            // A cipher stream cannot seek, so reaching a position means decrypting and discarding
            // every byte before it. skipFully throws EOFException if the stream ends first.
            ByteStreams.skipFully(inputStream, dataSpec.position);
            bytesRead = dataSpec.position;
            // With the length unset, a 5000-byte file and position 1000, there are 4000 bytes
            // left. A set length is used as given.
            bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? fileSize - dataSpec.position : dataSpec.length;

            if (bytesRemaining < 0) {
                throw new EOFException();
            } else {
                return bytesRemaining;
            }
        } catch (Exception e) {
            // Every failure, including the EOFException above, reaches the player as a
            // FileDataSourceException.
            throw new FileDataSource.FileDataSourceException(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int max) throws IOException {
        // -1 tells the player that the end of input has been reached.
        if (bytesRemaining == 0)
            return -1;

        try {
            int read;
            // The request is capped at the bytes remaining, so a read never goes past the length
            // worked out in open.
            read = inputStream.read(
                    buffer,
                    offset,
                    (int) Math.min(bytesRemaining, max));

            bytesRead += read;
            bytesRemaining -= read;

            return read;
        } catch (IOException e) {
            throw new FileDataSource.FileDataSourceException(e);
        }
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public Uri getUri() {
        return Uri.parse(filePath);
    }

    @Override
    public void close() throws IOException {
        // The field is cleared before closing, so a later open reopens the file even if close
        // throws.
        InputStream stream = inputStream;
        inputStream = null;
        if (stream != null)
            stream.close();
    }
}
