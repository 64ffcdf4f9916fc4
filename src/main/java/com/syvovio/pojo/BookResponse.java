package com.syvovio.pojo;

import java.util.List;

/**
 * The server's answer to getBook: {"book": [...]}.
 */
public class BookResponse {

    private List<Book> book;

    public List<Book> getBook() {
        return book;
    }
}
