/*
 * Checks DatabaseManager on the test's own Robolectric database: inserting, listing in both
 * orders, the download queue, updating, deleting and dropping every row.
 */
package com.syvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvovio.dao.Book;
import com.syvovio.manager.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private final DatabaseManager database = new DatabaseManager(RuntimeEnvironment.getApplication());

    private Book insert(String name, int status) {
        Book book = new Book(null, "Darse Nizami", name, "1", "http://127.0.0.1/" + name, "", "1 KB", status);
        database.insertBook(book);
        return book;
    }

    /**
     * Joins names in list order, so "ABC" means A, then B, then C.
     */
    private static String names(List<Book> books) {
        StringBuilder names = new StringBuilder();
        for (Book book : books) {
            names.append(book.getName());
        }
        return names.toString();
    }

    @Test
    public void storesListsInBothOrdersQueuesUpdatesAndDeletes() {
        // Statuses are 0, 2 and 1. getBooks(true) gives insertion order ABC and getBooks(false)
        // the reverse, CBA, while getBooksToDownload picks only B, the status-2 book.
        Book a = insert("A", 0);
        insert("B", 2);
        Book c = insert("C", 1);
        assertEquals("ABC", names(database.getBooks(true)));
        assertEquals("CBA", names(database.getBooks(false)));
        assertEquals("B", names(database.getBooksToDownload()));

        // Raising A to 2 and saving it puts A in the queue ahead of B, still in insertion order.
        a.setDownloadStatus(2);
        database.updateBook(a);
        assertEquals("AB", names(database.getBooksToDownload()));

        database.deleteBook(c);
        assertEquals("AB", names(database.getBooks(true)));
        // After the drop the list is empty, and an insert still succeeds afterwards.
        database.dropDatabase();
        assertTrue(database.getBooks(true).isEmpty());
        insert("D", 0);
        assertEquals("D", names(database.getBooks(false)));
    }
}
