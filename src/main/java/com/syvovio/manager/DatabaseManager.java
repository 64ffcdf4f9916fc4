/*
 * SQLiteOpenHelper that keeps dao.Book objects in a single book table and converts them to rows
 * and back. query reads columns by position, so its indices must follow the column order in the
 * CREATE TABLE statement. toContentValues writes every column except _id, which leaves SQLite to
 * assign the key. The helper is opened at schema version 1, and an upgrade drops the table
 * together with every stored book.
 */
package com.syvovio.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvovio.dao.Book;
import com.syvovio.services.AppElements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the books in SQLite; getBooks lists the oldest insert first when isOrdered is true, else
 * the newest first.
 */
public class DatabaseManager extends SQLiteOpenHelper implements IDatabaseManager {

    private static final String DATABASE_NAME = "books.db";
    private static final String TABLE_BOOK = "book";

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BOOK + " (_id INTEGER PRIMARY KEY, organization TEXT, name TEXT, volume TEXT, "
                + "download_url TEXT, image_base64 TEXT, size TEXT, download_status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK);
        onCreate(db);
    }

    @Override
    public List<Book> getBooks(boolean isOrdered) {
        // _id is INTEGER PRIMARY KEY, so a new row normally gets the largest id so far plus one,
        // and sorting on _id follows insert order: ids 1, 2, 3 come back as 3, 2, 1 when isOrdered
        // is false.
        return query(null, null, isOrdered ? "_id ASC" : "_id DESC");
    }

    @Override
    public List<Book> getBooksToDownload() {
        // Returns the books marked IN_PROCESS, oldest first; the status is bound as a string
        // argument, not joined into the SQL.
        return query("download_status = ?", new String[]{String.valueOf(AppElements.IN_PROCESS)}, "_id ASC");
    }

    private List<Book> query(String selection, String[] selectionArgs, String orderBy) {
        List<Book> books = new ArrayList<>();
        // A null column list selects every column in table order, which the positional getters
        // below depend on: 0 _id, 1 organization, 2 name, 3 volume, 4 download_url, 5
        // image_base64, 6 size, 7 download_status.
        Cursor cursor = getReadableDatabase().query(TABLE_BOOK, null, selection, selectionArgs, null, null, orderBy);
        while (cursor.moveToNext()) {
            books.add(new Book(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7)));
        }
        cursor.close();
        return books;
    }

    private ContentValues toContentValues(Book book) {
        ContentValues values = new ContentValues();
        values.put("organization", book.getOrganization());
        values.put("name", book.getName());
        values.put("volume", book.getVolume());
        values.put("download_url", book.getDownloadURL());
        values.put("image_base64", book.getImageBase64());
        values.put("size", book.getSize());
        values.put("download_status", book.getDownloadStatus());
        return values;
    }

    @Override
    public void insertBook(Book book) {
        // insert returns the new row id, or -1 on failure, and that value becomes the book's id
        // either way.
        book.setId(getWritableDatabase().insert(TABLE_BOOK, null, toContentValues(book)));
    }

    @Override
    public void deleteBook(Book book) {
        // Matches by id only; a null id becomes the string "null", which matches no row.
        getWritableDatabase().delete(TABLE_BOOK, "_id = ?", new String[]{String.valueOf(book.getId())});
    }

    @Override
    public void updateBook(Book book) {
        // Writes back every non-key column from the object, including fields that did not change.
        getWritableDatabase().update(TABLE_BOOK, toContentValues(book), "_id = ?", new String[]{String.valueOf(book.getId())});
    }

    @Override
    public void closeDbConnections() {
        close();
    }

    @Override
    public void dropDatabase() {
        // Deletes every row but keeps the table and its schema.
        getWritableDatabase().delete(TABLE_BOOK, null, null);
    }
}
