/*
 * Record of one book entry in the server's list, filled by Gson through its fields; volume arrives
 * as an int, while dao.Book keeps it as a String.
 */
package com.syvovio.pojo;

/**
 * A book as the server lists it.
 */
public class Book {

    private String name;

    private int volume;

    private String url;

    private String imageBase64;

    private String size;

    public String getName() {
        return name;
    }

    public int getVolume() {
        return volume;
    }

    public String getUrl() {
        return url;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public String getSize() {
        return size;
    }
}
