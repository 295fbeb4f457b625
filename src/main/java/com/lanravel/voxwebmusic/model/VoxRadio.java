/*
 * Plain data holder for one radio entry: an int id plus four strings, filled either by the
 * five-argument constructor or by the no-argument constructor and then the setters, and read back
 * through matching getters that return the stored fields with no checks.
 */
package com.lanravel.voxwebmusic.model;

public class VoxRadio {

    // Fields

    private int radioId;
    private String nome;
    private String url;
    private String cardImage;
    private String disponivel;


    /**
     * With this constructor radioId stays 0 and every string stays null until the matching setter
     * runs.
     */
    public VoxRadio() {
    }

    /**
     * Values are stored as given, so null or empty strings pass through unchanged, and disponivel
     * is kept as a String rather than a boolean.
     */
    public VoxRadio(int id_radio, String nome, String url, String card_image, String disponivel) {
        this.radioId = id_radio;
        this.nome = nome;
        this.url = url;
        this.cardImage = card_image;
        this.disponivel = disponivel;
    }

    public int getRadioId() {
        return radioId;
    }

    public void setRadioId(int radioId) {
        this.radioId = radioId;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public String getDisponivel() {
        return disponivel;
    }

    public void setDisponivel(String disponivel) {
        this.disponivel = disponivel;
    }

}
