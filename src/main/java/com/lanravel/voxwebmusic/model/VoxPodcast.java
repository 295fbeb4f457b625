/*
 * Pairs of getters and setters with a public no-argument constructor, so a mapper can create an
 * empty object and then fill each field by name. The only logic is plain assignment.
 */
package com.lanravel.voxwebmusic.model;

/**
 * Plain data holder for one podcast episode, filled from the database. downloaded and downloading
 * only mark the row on screen and are not read from the database.
 */
public class VoxPodcast {

    /**
     * Defaults to 0 when the source gives no value.
     */
    private int podcastId;
    private String nome;
    private String data;
    private String url;
    private String podcastImage;
    private String disponivel;
    /**
     * Both flags start false on every new object and change only through their setters.
     */
    private boolean downloaded;
    private boolean downloading;

    /**
     * Needed by mapping that builds the object empty before calling the setters.
     */
    public VoxPodcast() {
    }

    public int getPodcastId() {
        return podcastId;
    }

    public void setPodcastId(int podcastId) {
        this.podcastId = podcastId;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPodcastImage() {
        return podcastImage;
    }

    public void setPodcastImage(String podcastImage) {
        this.podcastImage = podcastImage;
    }

    public String getDisponivel() {
        return disponivel;
    }

    public void setDisponivel(String disponivel) {
        this.disponivel = disponivel;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
