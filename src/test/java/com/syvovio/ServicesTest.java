/*
 * Exercises the app's background parts: the boot broadcast that resumes queued downloads, and the
 * Firebase message service's notifications. queue stores a book as in process and sets the
 * download-requested preference. Each download test then sends ACTION_BOOT_COMPLETED and uses
 * Phone.waitFor, whose steps create the services the app starts while the server sends the file.
 */
package com.syvovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.firebase.messaging.RemoteMessage;
import com.syvovio.dao.Book;
import com.syvovio.manager.DatabaseManager;
import com.syvovio.preferences.Preferences;
import com.syvovio.services.AppElements;
import com.syvovio.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * No activity is launched here; the tests use only the app context and the steps inside
     * waitFor.
     */
    private final Phone phone = new Phone();
    private final DatabaseManager database = new DatabaseManager(phone.app);

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Book queue(String name, String file) {
        Book book = new Book(null, AppElements.ORGANIZATION, name, "1", Phone.server.getBaseUrl() + "books/" + file, "", "1 KB",
                AppElements.IN_PROCESS);
        database.insertBook(book);
        // Both the in-process status and the requested flag are set, which is the pending state
        // the boot broadcast is expected to resume.
        Preferences.putSharedPreferencesBoolean(phone.app, AppElements.IS_DOWNLOAD_REQUESTED, true);
        return book;
    }

    @Test
    public void bootResumesThePendingDownload() throws Exception {
        queue("Sarf Primer", "sarf-primer-1.pdf");
        phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        phone.waitFor(() -> database.getBooks(true).get(0).getDownloadStatus() == AppElements.DOWNLOADED);
        // The saved file is named name-volume.pdf, here Sarf Primer-1.pdf.
        File pdf = new File(Environment.getExternalStorageDirectory(), AppElements.DEFAULT_DIRECTORY + "Sarf Primer-1.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/books/sarf-primer-1.pdf")), Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void aFailedDownloadPutsTheBookBack() {
        // lost-book.pdf is expected to be absent from the served folder, so the server answers
        // 404. The book then drops back to NOT_DOWNLOADED and a failure notification shows.
        queue("Lost Book", "lost-book.pdf");
        phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        phone.waitFor(() -> database.getBooks(true).get(0).getDownloadStatus() == AppElements.NOT_DOWNLOADED);
        assertEquals("Download failed", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aDownloadThatCannotStartFailsAndTheNextOneRuns() {
        // This url keeps a raw space. The test expects that download to fail and the second book,
        // at index 1 in insertion order, still to finish.
        queue("Bad Link", "bad link.pdf");
        queue("Sarf Primer", "sarf-primer-1.pdf");
        phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        phone.waitFor(() -> database.getBooks(true).get(1).getDownloadStatus() == AppElements.DOWNLOADED);
        assertEquals(AppElements.NOT_DOWNLOADED, database.getBooks(true).get(0).getDownloadStatus());
    }

    @Test
    public void aDataMessageShowsANotificationThatOpensItsUrl() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message without a url gives no notification.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", "No url").build());
        assertTrue(notifications().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("url", "https://example.org/new")
                .addData("message", "A new book").build());
        Notification notification = notifications().get(0);
        assertEquals("A new book", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent carries the url as its intent data.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("https://example.org/new", open.getDataString());
    }
}
