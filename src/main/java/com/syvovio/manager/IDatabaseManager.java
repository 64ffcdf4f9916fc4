/*
 * Contract for book storage: reading all books, optionally ordered, or those waiting to download;
 * inserting, deleting and updating one book; and closing or dropping the database.
 */
package com.syvovio.manager;

import com.syvovio.dao.Book;

import java.util.List;

public interface IDatabaseManager {

    List<Book> getBooks(boolean isOrdered);

    List<Book> getBooksToDownload();

    void insertBook(Book book);

    void deleteBook(Book book);

    void updateBook(Book book);

    void closeDbConnections();

    void dropDatabase();
}
