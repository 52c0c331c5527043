package com.dorlerel.laguanakmuslim.server.serverutil;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.m0.g;
import com.google.android.exoplayer2.m0.i;
import com.google.android.exoplayer2.m0.p;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

// Plays song files that were stored encrypted by EncryptedSongStore
public class LocalFileDataSource implements g {

    private InputStream inputStream;
    private long bytesRemaining;
    private long bytesRead;
    private String filePath;

    public LocalFileDataSource(Context ctx, String uri) {
        filePath = uri;
        bytesRead = 0;
        EncryptedSongStore store = EncryptedSongStore.getInstance();

        if(store.crypto == null)
            store.init(ctx, "mp3download");

        try {
            inputStream = store.openDecryptedStream(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long a(i dataSpec) throws IOException {
        try {
            RandomAccessFile file = new RandomAccessFile(filePath, "r");
            long fileSize = file.length();
            file.close();

            bytesRead = dataSpec.d;
            bytesRemaining = dataSpec.e == (long)-1 ? fileSize - dataSpec.d : dataSpec.e;

            if (bytesRemaining < 0) {
                throw new EOFException();
            } else {
                return bytesRemaining;
            }
        } catch (IOException e) {
            throw new p.a_2(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int max) throws IOException {
        if (bytesRemaining == (long) 0)
            return -1;

        try {
            int read;
            read = inputStream.read(
                    buffer,
                    offset,
                    (int) Math.min(bytesRemaining, max));

            bytesRead += read;

            return read;
        } catch (IOException e) {
            throw new p.a_2(e);
        }
    }

    @Override
    public Uri b() {
        return null;
    }

    @Override
    public void close() {
    }
}
