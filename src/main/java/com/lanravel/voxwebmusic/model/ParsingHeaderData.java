package com.lanravel.voxwebmusic.model;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Reads the now-playing title of a radio stream from its ICY metadata: asks for it with the
 * "Icy-MetaData: 1" header, skips "icy-metaint" bytes of audio and reads the metadata block that
 * follows, e.g. StreamTitle='Artist - Title - Album';
 */
public class ParsingHeaderData {

    /**
     * Never null: a field the stream doesn't give stays empty.
     */
    public static class TrackData {
        public String artist = "";
        public String title = "";
        public String album = "";
    }

    public TrackData getTrackDetails(URL streamUrl) {
        TrackData trackData = new TrackData();
        try {
            URLConnection connection = streamUrl.openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            String metaInt = connection.getHeaderField("icy-metaint");
            DataInputStream stream = new DataInputStream(connection.getInputStream());
            try {
                if (metaInt != null) {
                    stream.readFully(new byte[Integer.parseInt(metaInt.trim())]);
                    byte[] metadata = new byte[stream.readUnsignedByte() * 16];
                    stream.readFully(metadata);
                    parseStreamTitle(new String(metadata, StandardCharsets.UTF_8), trackData);
                }
            } finally {
                stream.close();
            }
        } catch (IOException | NumberFormatException e) {
            Log.e("METADATA", "Erro ao ler os metadados: " + e.getMessage());
        }
        return trackData;
    }

    // "Artist - Title" fills artist and title; a third " - " part is the album.
    private void parseStreamTitle(String metadata, TrackData trackData) {
        int start = metadata.indexOf("StreamTitle='");
        if (start < 0) {
            return;
        }
        start += "StreamTitle='".length();
        int end = metadata.indexOf("';", start);
        String[] parts = metadata.substring(start, end < 0 ? metadata.length() : end).split(" - ", 3);
        if (parts.length == 1) {
            trackData.title = parts[0].trim();
            return;
        }
        trackData.artist = parts[0].trim();
        trackData.title = parts[1].trim();
        if (parts.length == 3) {
            trackData.album = parts[2].trim();
        }
    }
}
