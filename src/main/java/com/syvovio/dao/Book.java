/*
 * Mutable record of one stored book that mirrors a row of DatabaseManager's book table.
 * DatabaseManager builds it from a cursor and sets its id on insert, and the adapters read its
 * name, volume and download status.
 */
package com.syvovio.dao;

/**
 * A book as the app stores it; downloadStatus is one of AppElements.NOT_DOWNLOADED, DOWNLOADED and
 * IN_PROCESS.
 */
public class Book {

    /**
     * Boxed, so it can be null before the book is inserted; insertBook stores SQLite's new row id
     * here, which is -1 if the insert failed.
     */
    private Long id;
    private String organization;
    private String name;
    private String volume;
    private String downloadURL;
    private String imageBase64;
    private String size;
    /**
     * BooksAdapter also uses this value as an index into the download_status labels, and
     * BooksSelectionAdapter shows the row as checked when it is 1.
     */
    private int downloadStatus;

    public Book(Long id, String organization, String name, String volume, String downloadURL, String imageBase64, String size, int downloadStatus) {
        this.id = id;
        this.organization = organization;
        this.name = name;
        this.volume = volume;
        this.downloadURL = downloadURL;
        this.imageBase64 = imageBase64;
        this.size = size;
        this.downloadStatus = downloadStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrganization() {
        return organization;
    }

    public String getName() {
        return name;
    }

    public String getVolume() {
        return volume;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public String getSize() {
        return size;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Changes only this object; the stored row keeps the old value until
     * DatabaseManager.updateBook is called.
     */
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
