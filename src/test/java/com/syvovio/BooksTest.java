/*
 * Drives the app's book screens end to end under Robolectric through Phone, against the shared
 * books server. Each test checks what the app leaves behind: database rows, files in the app's
 * folder, toasts, dialogs and notifications. Most tests first store every server book with
 * dashboardWithServerBooks. They then act on dashboard rows by their shown text, such as "Sarf
 * Primer - 1" for name and volume. Tests that stop the server restart it in a finally block,
 * because Phone.server is static and every later test uses it.
 */
package com.syvovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvovio.activity.AddBooksActivity;
import com.syvovio.activity.MainActivity;
import com.syvovio.dao.Book;
import com.syvovio.manager.DatabaseManager;
import com.syvovio.preferences.Preferences;
import com.syvovio.services.AppElements;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own Phone with an empty
     * activity stack and external list, while Phone.server stays shared.
     */
    private final Phone phone = new Phone();
    /**
     * Files are named name-volume.pdf, as Sarf Primer-1.pdf below. A test that writes a PDF here
     * before launch makes that book count as already downloaded.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), AppElements.DEFAULT_DIRECTORY);

    @Before
    public void setUp() {
        // The interstitial offer comes with the first click of the process; only its own test wants it.
        AppElements.isFirstTime = false;
    }

    /**
     * Retry on the empty dashboard opens AddBooksActivity, check_all marks every row, and Add
     * returns to the dashboard, which the assertion checks by identity. Callers then find the
     * server's three books stored, with stored().get(0) being Sarf Primer 1.
     */
    private Activity dashboardWithServerBooks() {
        Activity main = phone.launch(MainActivity.class);
        phone.tap("Retry");
        phone.waitFor(() -> phone.texts().contains("Nahw Primer - 0"));
        phone.tap(phone.app.getString(R.string.check_all));
        phone.tap("Add");
        assertTrue(phone.top() == main);
        return main;
    }

    /**
     * Books come back in insertion order, as DatabaseManagerTest shows for getBooks(true). A fresh
     * DatabaseManager on each call reads what the app wrote.
     */
    private List<Book> stored() {
        return new DatabaseManager(phone.app).getBooks(true);
    }

    /**
     * Reads the PDF straight from the server's data folder, to compare its bytes with what the app
     * saved.
     */
    private static byte[] served(String file) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/server/data/books", file));
    }

    /**
     * Reusing the old port keeps the base URL already given to the app, and the book urls stored
     * with it, pointing at a live server. Phone.startServer also sets the base URL property again.
     */
    private static void restartServer() {
        int port = URI.create(Phone.server.getBaseUrl()).getPort();
        Phone.server.stop();
        Phone.server = Phone.startServer(port);
    }

    @Test
    public void addBooksStoresTheCheckedServerBooks() {
        phone.launch(MainActivity.class);
        assertTrue(phone.texts().contains(phone.app.getString(R.string.no_items_to_show)));
        phone.tap("Retry");
        assertTrue(phone.top() instanceof AddBooksActivity);
        phone.waitFor(() -> phone.texts().contains("Nahw Primer - 0"));
        assertTrue(phone.texts().containsAll(List.of("Sarf Primer - 1", "Sarf Primer - 2")));

        // Only the tapped row is checked, so Add stores a single book, volume "2", and the
        // dashboard shows it.
        phone.tap("Sarf Primer - 2");
        phone.tap("Add");
        assertEquals(1, stored().size());
        assertEquals("2", stored().get(0).getVolume());
        assertTrue(phone.texts().contains("Sarf Primer - 2"));

        // The add button offers the server's other books, not the one stored.
        phone.top().findViewById(R.id.fab).performClick();
        // performClick does not step the way tap does, so this step picks up the activity the
        // button started.
        phone.step();
        phone.waitFor(() -> phone.texts().contains("Nahw Primer - 0"));
        assertFalse(phone.texts().contains("Sarf Primer - 2"));
    }

    @Test
    public void dashboardSyncsCachedBooksWithTheServer() {
        DatabaseManager database = new DatabaseManager(phone.app);
        // A cached copy of Sarf Primer 1 with the server's url. The launch should add only the two
        // books the cache lacks, giving three.
        database.insertBook(new Book(null, AppElements.ORGANIZATION, "Sarf Primer", "1",
                Phone.server.getBaseUrl() + "books/sarf-primer-1.pdf", "", "1 KB", 0));
        phone.launch(MainActivity.class);
        phone.waitFor(() -> stored().size() == 3);
        // The database can reach three before the list redraws, so one more step runs what the
        // main looper still holds.
        phone.step();
        assertTrue(phone.texts().containsAll(List.of("Sarf Primer - 1", "Sarf Primer - 2", "Nahw Primer - 0")));
        // Two of the screen's texts are not book rows, which is also why the sort test reads the
        // first row at index 2. A second row for the cached book would push the count past six.
        assertEquals(6, phone.texts().size() - 2);
    }

    @Test
    public void serverDownShowsTheErrorAndRetryListsTheBooks() {
        // With the server stopped before launch, Retry's book request fails and the error text
        // shows. The finally restarts the server even when the wait times out.
        Phone.server.stop();
        try {
            phone.launch(MainActivity.class);
            phone.tap("Retry");
            phone.waitFor(() -> phone.texts().contains(phone.app.getString(R.string.error_occurred)));
        } finally {
            restartServer();
        }
        // A second Retry, once the server is back, lists the books.
        phone.tap("Retry");
        phone.waitFor(() -> phone.texts().contains("Nahw Primer - 0"));
    }

    @Test
    public void downloadSavesTheServedPdfAndMarksTheBookOpen() throws IOException {
        dashboardWithServerBooks();
        phone.tap("Sarf Primer - 1");
        // Yes confirms the download question. The toast and status 2 appear at once, before any
        // bytes arrive, and status 2 is the status getBooksToDownload picks in
        // DatabaseManagerTest.
        phone.tap("Yes");
        phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(phone.app.getString(R.string.download_in_progress), ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored().get(0).getDownloadStatus());

        File pdf = new File(folder, "Sarf Primer-1.pdf");
        // Status 1 and an Open label appear once the transfer ends, and the saved bytes must equal
        // the served file exactly.
        phone.waitFor(() -> stored().get(0).getDownloadStatus() == 1 && phone.texts().contains("Open"));
        assertArrayEquals(served("sarf-primer-1.pdf"), Files.readAllBytes(pdf.toPath()));
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // "android.text" is the key of Notification.EXTRA_TEXT.
        assertEquals("Download completed", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
    }

    @Test
    public void unreachableServerShowsTheNotReachableDialog() {
        dashboardWithServerBooks();
        // Stopped only after the books are stored, so their urls point at a dead port when Yes
        // starts the download.
        Phone.server.stop();
        try {
            phone.tap("Sarf Primer - 1");
            phone.tap("Yes");
            phone.waitFor(() -> phone.dialog() != null && phone.texts().contains(phone.app.getString(R.string.url_not_reachable)));
        } finally {
            restartServer();
        }
        // The failed attempt leaves the book at status 0 rather than at the queued status 2.
        assertEquals(0, stored().get(0).getDownloadStatus());
    }

    @Test
    public void aClosedDashboardStopsListeningForDownloads() throws ReflectiveOperationException {
        // LocalBroadcastManager has no public way to count receivers, so its private receiver map
        // is read by reflection.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(phone.app));
        // Counted before the launch, since other receivers may already be registered.
        int before = registered.size();
        phone.launch(MainActivity.class).finish();
        // step sees the finishing activity and runs pause, stop and destroy on it. The count
        // therefore checks that destroy unregisters what the dashboard registered.
        phone.step();
        assertEquals(before, registered.size());
    }

    @Test
    public void openSendsTheSavedPdfToAViewer() throws IOException {
        folder.mkdirs();
        // Written before the dashboard loads, so Nahw Primer 0 counts as downloaded and tapping it
        // opens the file.
        Files.write(new File(folder, "Nahw Primer-0.pdf").toPath(), served("nahw-primer.pdf"));
        dashboardWithServerBooks();
        phone.tap("Nahw Primer - 0");
        // The viewer intent names no activity of this app, so step put it in external instead of
        // starting it.
        Intent view = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file uri encodes the space in the name as %20.
        assertTrue(view.getData().toString().endsWith("Nahw%20Primer-0.pdf"));
    }

    @Test
    public void deleteRemovesFileAndBookButKeepsABookWithoutFile() throws IOException {
        folder.mkdirs();
        File pdf = new File(folder, "Sarf Primer-2.pdf");
        Files.write(pdf.toPath(), served("sarf-primer-2.pdf"));
        dashboardWithServerBooks();
        // A long press on the row asks to delete. Yes then removes the file, the stored book and
        // its row, taking the count from three to two.
        phone.tap("Sarf Primer - 2", true);
        phone.tap("Yes");
        assertFalse(pdf.exists());
        assertEquals(2, stored().size());
        assertFalse(phone.texts().contains("Sarf Primer - 2"));

        // Sarf Primer 1 has no file, so the removal fails with a toast and the stored book stays.
        phone.tap("Sarf Primer - 1", true);
        phone.tap("Yes");
        assertEquals(phone.app.getString(R.string.error_file_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored().size());
    }

    @Test
    public void sortMenuStoresTheOrderAndReordersTheList() {
        Activity main = dashboardWithServerBooks();
        // clickMenuItem does not step, so the step lets the list redraw before it is read. Index 2
        // is the first row, after the two texts above the list.
        shadowOf(main).clickMenuItem(R.id.oldest);
        phone.step();
        assertTrue(Preferences.getSharedPreferencesBoolean(main, AppElements.IS_OLDEST, false));
        assertEquals("Sarf Primer - 1", phone.texts().get(2));
        shadowOf(main).clickMenuItem(R.id.newest);
        phone.step();
        assertEquals("Nahw Primer - 0", phone.texts().get(2));
    }

    @Test
    public void withoutNetworkTheAddButtonOnlyWarns() {
        phone.launch(MainActivity.class);
        // The active network is cleared only after the launch, so the dashboard loads normally and
        // only the add button meets the missing network.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.top().findViewById(R.id.fab).performClick();
        phone.step();
        assertEquals(phone.app.getString(R.string.no_internet_connectivity), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void firstClickOffersTheInterstitial() {
        dashboardWithServerBooks();
        // Turned on only now, so the taps inside dashboardWithServerBooks pass without the offer
        // and this tap is the first to meet it.
        AppElements.isFirstTime = true;
        phone.tap("Sarf Primer - 1");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.interstitial_show)));
        // OK leads on to the usual download question, and the flag is cleared so later clicks go
        // straight there.
        phone.tap("OK");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.sure_download_file)));
        assertFalse(AppElements.isFirstTime);
    }
}
