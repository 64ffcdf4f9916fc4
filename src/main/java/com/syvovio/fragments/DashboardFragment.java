/*
 * Shows the user's book list, keeps it in step with the server and local files, and starts
 * downloads. init binds the views and calls refreshItems, which reads the books from
 * DatabaseManager, fixes each one's download status with checkBooks and hands the list to
 * BooksAdapter; when online it then calls getStorageData, which rebuilds the database from the
 * server only when the book count changes. Item clicks lead through a confirm dialog and a
 * storage-permission check to requestFileDownload, which checks that the server can be reached and
 * marks the book IN_PROCESS. A local broadcast on MESSAGE_PROGRESS reloads the list from the
 * database. A Handler posts LOAD messages that ask the user whether to watch an interstitial ad.
 */
package com.syvovio.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.R;
import com.syvovio.activity.AddBooksActivity;
import com.syvovio.adapter.BooksAdapter;
import com.syvovio.dao.Book;
import com.syvovio.interfaces.ApiInterface;
import com.syvovio.listeners.OnItemClickListener;
import com.syvovio.manager.DatabaseManager;
import com.syvovio.pojo.BookResponse;
import com.syvovio.preferences.Preferences;
import com.syvovio.services.ApiClient;
import com.syvovio.services.AppElements;
import com.syvovio.services.RestClient;
import com.syvovio.services.WebClient;
import com.syvovio.utils.Helper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's item listener (click, download, long press) and as the click listener for
 * the retry button.
 */
public class DashboardFragment extends Fragment implements OnItemClickListener, View.OnClickListener {
    /**
     * Action of the local broadcast that broadcastReceiver listens for; it is public so that code
     * outside this fragment can send it.
     */
    public static final String MESSAGE_PROGRESS = "message_progress";
    /**
     * Request code for the storage permission, matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code for AddBooksActivity; a RESULT_OK answer makes onActivityResult reload the list
     * from the database.
     */
    private static final int REQUEST_ADD = 99;
    /**
     * Holds the books shown; checkBooks swaps in a new list object, so after it runs the adapter
     * is handed mBookList again through setData or a new BooksAdapter.
     */
    private ArrayList<Object> mBookList;
    /**
     * Scratch list filled by checkBooks, which then becomes mBookList.
     */
    private ArrayList<Object> mAdapterList;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLinearLayoutManager;
    private BooksAdapter adapter;
    private AdView mAdView;
    private ImageView mFabAddBooks;
    private ProgressBar mProgressBar;
    private RelativeLayout mRelativeError;
    private TextView mTxtViewError;
    private Button mButtonRetry;
    private DatabaseManager mDatabaseManager;
    /**
     * Set by onAttach and cleared by onDetach; only the offline branch of getStorageData reads it.
     */
    private Boolean isAttached=false;
    private InterstitialAd mInterstitialAd;
    private String TAG="Retrofit";
    /**
     * One dialog shared by the download and delete prompts; each getter replaces its buttons and
     * message, so it acts on the position from the last getter call.
     */
    private AlertDialog alertDialog;
    /**
     * Book position kept while the permission prompt is open, so the download can go on once the
     * permission is granted.
     */
    private int  postionRequested=0;
    /**
     * Built in the instance initializer; messages carry LOAD or SHOW in arg1.
     */
    private Handler mHandler;
    private final int LOAD=0;
    private final int SHOW=1;
    /**
     * Delay in milliseconds (5000, so five seconds) before onResume posts a LOAD message.
     */
    private final long MID=5000L;
    private Boolean isFirstTimeGlobal;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        try{
            init(view);
        }catch (Exception e){
            e.printStackTrace();
            Helper.showToast(getContext(),getContext().getString(R.string.error_occurred));
            getActivity().finish();
        }
        Helper.startDownload(getContext());
        mInterstitialAd = new InterstitialAd(getContext());
        return view;
    }

    /**
     * Binds the views and the database manager first, then loads the list, then sets up the ads
     * and the add button; refreshItems needs every view and mBookList ready.
     */
    private void init(View view) {
        mDatabaseManager=new DatabaseManager(getContext());
        mFabAddBooks=(ImageView)view.findViewById(R.id.fab);
        mRelativeError=(RelativeLayout)view.findViewById(R.id.relativeError);
        mTxtViewError=(TextView)view.findViewById(R.id.txtViewError);
        mProgressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        mButtonRetry=(Button)view.findViewById(R.id.btnRetry);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //To ensure all items of the same size
        mRecyclerView.setHasFixedSize(true);

        mLinearLayoutManager=new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Starts empty; refreshItems fills it from the database right after.
        mBookList=new ArrayList<>();

        mButtonRetry.setOnClickListener(this);
        isFirstTimeGlobal=true;
        mAdView = (AdView) view.findViewById(R.id.ad_view);

        // Must run after every view above is bound, because refreshItems() touches the recycler,
        // progress bar and error views. It also syncs the cached books with the server.
        refreshItems(true);
        initializeAds();
        // The add button opens AddBooksActivity only when the network is up; otherwise it shows a
        // toast and nothing more.
        mFabAddBooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Helper.isNetworkAvailable(getContext())){
                    startActivityForResult(new Intent(getContext(), AddBooksActivity.class),REQUEST_ADD);

                }else{
                    Helper.showToast(getContext(),getString(R.string.no_internet_connectivity));

                }

            }
        });
    }

    /**
     * Hides the spinner and builds a new BooksAdapter over the current mBookList, replacing any
     * earlier adapter.
     */
    private void loadBooks(){
                    mProgressBar.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    adapter=new BooksAdapter(getContext(),mBookList,DashboardFragment.this);
                    mRecyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the book list from the server with Retrofit, asynchronously. orgName is stored only
     * in the Book rows built from the answer; the request always sends AppElements.ORGANIZATION
     * and an empty string.
     */
    private  void getStorageData(String orgName){
        if(Helper.isNetworkAvailable(getContext())) {
            mRelativeError.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<BookResponse> call = apiInterface.getBook(AppElements.API_GET_BOOK_ORG, AppElements.ORGANIZATION,
                    "");
            call.enqueue(new Callback<BookResponse>() {
                @Override
                public void onResponse(Call<BookResponse> call, Response<BookResponse> response) {
                    // A missing, non-200 or unsuccessful answer shows the error panel, but only
                    // while the activity is still alive.
                    if (response == null || response.code()!=200|| (!response.isSuccessful())) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            showErrorLayout(getContext().getString(R.string.error_occurred),true);
                        }
                    } else {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        List<com.syvovio.pojo.Book> list = response.body().getBook();
                        // The cache is rebuilt only when the counts differ. For example, 5 cached
                        // books and 6 from the server drop the database and insert all 6 as
                        // NOT_DOWNLOADED; 5 and 5 leave everything as it is.
                        if(mBookList.size()!=list.size()) {
                            mDatabaseManager.dropDatabase();
                            mBookList.clear();
                            for (com.syvovio.pojo.Book book : list) {
                                String url = book.getUrl();
                                // The id is left null and the volume becomes a String by
                                // concatenation; every new row starts NOT_DOWNLOADED until
                                // checkBooks finds its file.
                                Book newbook = new Book(null, orgName, book.getName(), book.getVolume() + "", url, book.getImageBase64(), book.getSize(), AppElements.NOT_DOWNLOADED);
                                addBook(newbook);
                            }
                            // Runs after the loop so that books whose PDF is already on disk go
                            // back to DOWNLOADED before they are shown.
                            checkBooks();
                            // Clears the recycled views before setData so that rows bound to the
                            // old items are not reused.
                            mRecyclerView.getRecycledViewPool().clear();
                            adapter.setData(mBookList);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mRelativeError.setVisibility(View.GONE);
                            if (mBookList.size() == 0) {
                                showErrorLayout(getString(R.string.no_items_to_show), true);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<BookResponse> call, Throwable t) {
                    // On a network failure the error panel appears only when nothing is cached;
                    // otherwise the cached list stays visible and the spinner is hidden.
                    if (getActivity() != null && !getActivity().isFinishing() && mBookList.size() == 0) {
                        showErrorLayout(getContext().getString(R.string.error_occurred),true);
                        Log.e(TAG,t.toString());
                    }else if(mBookList.size()>0){
                        mRecyclerView.getRecycledViewPool().clear();
                        adapter.setData(mBookList);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }

                }
            });
        }else{
            // Offline: shows the no-connection message and hides the banner, as long as the
            // fragment is attached and the activity is alive.
            if(isAttached && getActivity() != null && !getActivity().isFinishing()){
                showErrorLayout(getContext().getString(R.string.no_internet_connectivity),true);
                mAdView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Adds a book to the list and to the database. The adapter is created on first use and
     * refreshed afterwards. Errors are only printed, so one failed insert does not stop the
     * caller's loop.
     */
    private void addBook(Book book){
        mProgressBar.setVisibility(View.GONE);
        try {
            mBookList.add(book);
            mDatabaseManager.insertBook(book);
            if(adapter==null){
                adapter=new BooksAdapter(getContext(),mBookList,DashboardFragment.this);
                mRecyclerView.setAdapter(adapter);
            }else{
                mRecyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows and loads the banner when the network is up or the APP_PURCHASED preference is false;
     * it is hidden only when both fail.
     */
    private void initializeAds() {
        if(Helper.isNetworkAvailable(getContext()) ||
                !Preferences.getSharedPreferencesBoolean(getContext(), AppElements.APP_PURCHASED,false)) {

            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest =new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }else{
            mAdView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached=true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached=false;

    }


    @Override
    public void OnItemClick(View view, int pos) {
        if (view.getId() == R.id.cardView) {
            Book book = (Book) mBookList.get(pos);
            switch (book.getDownloadStatus()) {
                case AppElements.NOT_DOWNLOADED:
                    AlertDialog dialog=getAlertDialog(pos);
                    dialog.show();
                    break;
                case AppElements.DOWNLOADED:


                    // The file name comes from the book's name, its volume and the PDF extension;
                    // checkBooks and the delete dialog build it the same way, so they find the
                    // same file.
                    String fileName = Helper.fileName(book.getName(), book.getVolume(), AppElements.PDF_EXTENSION);
                    if (checkBook(fileName))
                        Helper.openPdfFile(getContext(), fileName);
                    break;
                case AppElements.IN_PROCESS:
                    if(Helper.isNetworkAvailable(getContext())) {
                        Helper.showToast(getContext(), "Download in process");
                    }else{
                        Helper.showToast(getContext(),getContext().getString(R.string.no_internet_connectivity));
                    }
                    break;

            }
            // Runs only while AppElements.isFirstTime is set and the network is up; it posts LOAD
            // at once and clears the flag. For a downloaded book, shouldShowAtResume is also set,
            // so returning from the PDF viewer posts LOAD again after MID.
            if (Helper.isNetworkAvailable(getContext()) && AppElements.isFirstTime) {
                if (book.getDownloadStatus() == AppElements.DOWNLOADED) {
                    AppElements.shouldShowAtResume = true;
                    Message message = new Message();
                    message.arg1 = LOAD;
                    mHandler.sendMessage(message);
                    AppElements.isFirstTime=false;

                } else {
                    AppElements.shouldShowAtResume = false;
                    Message message = new Message();
                    message.arg1 = LOAD;
                    mHandler.sendMessage(message);
                    AppElements.isFirstTime=false;

                }

            }
        }
    }

    @Override
    public void OnItemDownload(View v, int position) {
        Book book = (Book) mBookList.get(position);
        switch (book.getDownloadStatus()) {
            case AppElements.NOT_DOWNLOADED:
                AlertDialog dialog=getAlertDialog(position);
                dialog.show();
                break;
            case AppElements.IN_PROCESS:
                if(Helper.isNetworkAvailable(getContext())) {
                    Helper.showToast(getContext(), "Download in process");
                }else{
                    Helper.showToast(getContext(),getContext().getString(R.string.no_internet_connectivity));
                }
                break;

        }
    }

    @Override
    public void OnItemLongClick(View v, int position){
        AlertDialog dialog=getDeleteAlertDialog(position);
        dialog.show();
    }


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * With showError false the message is ignored (refreshItems passes null), the list is shown
     * and the spinner is left alone. With true the spinner and list are hidden and the message is
     * shown.
     */
    private void showErrorLayout(String errorMsg, Boolean showError) {
        if(!showError) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mRelativeError.setVisibility(View.GONE);
        }else {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mRelativeError.setVisibility(View.VISIBLE);
            mTxtViewError.setText(errorMsg);
        }
    }

    @Override
    public void onClick(View view) {

        if(view.getId()==R.id.btnRetry){
            if(Helper.isNetworkAvailable(getContext())) {
                startActivityForResult(new Intent(getContext(), AddBooksActivity.class), REQUEST_ADD);
            }else{
                Helper.showToast(getContext(),getString(R.string.no_internet_connectivity));
            }
        }

    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        if(AppElements.shouldShowAtResume){
            Message message=new Message();
            message.arg1=LOAD;
            mHandler.sendMessageDelayed(message, MID);
            AppElements.shouldShowAtResume=false;
        }

    }


    /**
     * Listens only for the MESSAGE_PROGRESS action, through the app-local LocalBroadcastManager.
     */
    private void registerReceiver() {

        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MESSAGE_PROGRESS);
        bManager.registerReceiver(broadcastReceiver, intentFilter);

    }


    /**
     * True only when WRITE_EXTERNAL_STORAGE is already granted.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestFileDownload(postionRequested);
                } else {
                    Snackbar snackbar=Snackbar.make(getView().findViewById(R.id.recyclerView),
                            "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG);
                    snackbar.setAction(getResources().getString(R.string.settings), new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            // The snackbar can outlive the fragment's attachment, so a missing
                            // context ends the action.
                            Context context=getContext();
                            if(context==null)
                                return;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" Uri with this app's package name tells the settings
                            // screen which app to show.
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    });
                    snackbar.show();
                }
                break;
        }
    }


    /**
     * Each progress broadcast reloads the books from the database in the order set by IS_OLDEST.
     * If the list is not empty and the adapter exists, the books are checked against the files and
     * pushed to the adapter.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            mBookList.clear();
            List<Book> list = mDatabaseManager.getBooks(Preferences.getSharedPreferencesBoolean(context, AppElements.IS_OLDEST,false));
            mBookList.addAll(list);
            if (mBookList != null && mBookList.size() > 0 && adapter != null) {
                checkBooks();
                mRecyclerView.getRecycledViewPool().clear();
                adapter.setData(mBookList);
            }

        }
    };

    /**
     * Checks each Book's status against its file on disk. File present but not DOWNLOADED becomes
     * DOWNLOADED; file missing but DOWNLOADED becomes NOT_DOWNLOADED; IN_PROCESS with no file
     * stays as it is. Only changed rows are written to the database. For example, three books with
     * one stale DOWNLOADED give a single updateBook call.
     */
    private void checkBooks() {
        mAdapterList=new ArrayList<>();
        for (int i = 0; i < mBookList.size(); i++) {
            // Entries that are not Book instances are skipped, so they do not end up in the new
            // list.
            if(mBookList.get(i)instanceof Book) {
                boolean needUpdate = false;
                Book book = (Book) mBookList.get(i);
                boolean isExists = Helper.isFileExists(Helper.fileName(book.getName(), book.getVolume(), AppElements.PDF_EXTENSION));
                if (isExists) {
                    if (book.getDownloadStatus() != AppElements.DOWNLOADED) {
                        needUpdate = true;
                        book.setDownloadStatus(AppElements.DOWNLOADED);
                        mBookList.set(i, book);
                    }

                } else {
                    if (book.getDownloadStatus() == AppElements.DOWNLOADED) {
                        needUpdate = true;
                        book.setDownloadStatus(AppElements.NOT_DOWNLOADED);
                        mBookList.set(i, book);
                    }
                }
                if (needUpdate) {
                    mDatabaseManager.updateBook(book);
                }
                mAdapterList.add(book);
            }
        }
        // mBookList now points to a new list object.
        mBookList=mAdapterList;
    }


    /**
     * True only when the PDF file exists on disk.
     */
    private boolean checkBook(String filename){
        boolean isFileExists=Helper.isFileExists(filename);
        if(isFileExists) {
            return true;
        }else
            return false;
    }

    /**
     * The Yes button downloads at once when runtime permissions do not apply or the permission is
     * already held. Otherwise it saves the position and asks for the permission;
     * onRequestPermissionsResult then goes on.
     */
    public AlertDialog getAlertDialog(int position){
        if(alertDialog==null){
            alertDialog=new AlertDialog.Builder(getContext()).create();
        }
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Helper.isRunTimePermission()) {
                            if (checkPermission()) {
                                requestFileDownload(position);

                            } else {
                                postionRequested=position;
                                requestPermission();
                            }
                        } else {
                            requestFileDownload(position);
                        }
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setMessage(getString(R.string.sure_download_file));
        return alertDialog;
    }

    /**
     * The Yes button deletes the PDF first. Only if that works is the database row deleted and the
     * list reloaded; otherwise a toast is shown and the row stays.
     */
    public AlertDialog getDeleteAlertDialog(int position){
        if(alertDialog==null){
            alertDialog=new AlertDialog.Builder(getContext()).create();
        }
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Book book = (Book) mBookList.get(position);
                        boolean isFileRemoved=Helper.deleteFile(Helper.fileName(book.getName(),book.getVolume(), AppElements.PDF_EXTENSION));
                        if(isFileRemoved){
                            mDatabaseManager.deleteBook(book);
                            // Reloads from the database without calling the server.
                            refreshItems(false);
                        }else{
                            Helper.showToast(getContext(),getString(R.string.error_file_remove));

                        }
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setMessage(getString(R.string.sure_delete_file));
        return alertDialog;
    }

    /**
     * Changes the spinner through runOnUiThread, so callers need not be on the main thread;
     * nothing happens once the activity is gone or finishing.
     */
    private void updateVisibilityOfProgressBar(final int visibilityInt){
        if(getActivity()!=null && !getActivity().isFinishing()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(visibilityInt);
                }
            });
        }
    }

    /**
     * Checks that the server of the download URL can be reached. On success the book is marked
     * IN_PROCESS in the database and in the list, and IS_DOWNLOAD_REQUESTED is set. On failure an
     * alert is shown. This method does not fetch the file.
     */
    private void requestFileDownload(final int position) {
        if(Helper.isNetworkAvailable(getContext())) {
            final Book book = (Book) mBookList.get(position);
            final String downloadURL = book.getDownloadURL();
            updateVisibilityOfProgressBar(View.VISIBLE);
            RestClient restClient = new RestClient(getContext(), new WebClient() {
                @Override
                public <T> void onSuccess(T t) {
                    updateVisibilityOfProgressBar(View.GONE);
                    Preferences.putSharedPreferencesBoolean(getContext(),
                            AppElements.IS_DOWNLOAD_REQUESTED, true);
                    // The book is the same object that is held in mBookList, so setData below
                    // shows the new status without a reload.
                    book.setDownloadStatus(AppElements.IN_PROCESS);
                    mDatabaseManager.updateBook(book);
                    mRecyclerView.getRecycledViewPool().clear();
                    adapter.setData(mBookList);
                    Helper.showToast(getContext(), getString(R.string.download_in_progress));
                }

                @Override
                public void onFailure(String s, Class aClass) {
                    updateVisibilityOfProgressBar(View.GONE);
                    showNotReachable(book.getDownloadURL());
                }

                @Override
                public void onProgressUpdate(int percentageComplete) {

                }
            });
            // Only the base of the download URL, from Helper.getBaseUrl, is checked.
            restClient.isUrlReachable(Helper.getBaseUrl(downloadURL));
        }else{
            Helper.showToast(getContext(),getContext().getString(R.string.no_internet_connectivity));
        }

    }

    /**
     * Shows the not-reachable alert, with an OK button that only closes it, while the activity is
     * still alive.
     */
    private void showNotReachable(String downloadURL) {
        if(getActivity()!=null && !getActivity().isFinishing()){
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert)
                    .setMessage(R.string.url_not_reachable)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }


        /**
         * Shows the interstitial only after it has finished loading.
         */
        private void showInterstitial(){
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }


    /**
     * Starts loading the interstitial unless there is no context, a load is running or done, or
     * the app is purchased. Loading does not show it; only a SHOW message calls showInterstitial.
     */
    private void initializeInterstitialAd() {
        if(getContext()== null || mInterstitialAd.isLoading() || mInterstitialAd.isLoaded() ||
                Preferences.getSharedPreferencesBoolean(getContext(), AppElements.APP_PURCHASED,false))
            return;

            AdRequest adRequest =new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Each callback only calls the superclass.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);

        }
    };

    {
            // Created in the instance initializer, so it exists before onCreate runs. The
            // no-argument Handler uses the Looper of the thread that builds the fragment.
            mHandler =new Handler(){
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    try {
                        // Messages are ignored once the app is purchased or the fragment has no
                        // context. LOAD offers the interstitial; only SHOW displays it.
                        if (getContext() != null  && !Preferences.getSharedPreferencesBoolean(getContext(), AppElements.APP_PURCHASED,false)) {
                            switch (msg.arg1) {

                                case LOAD:
                                    showInterstitialAlert(getContext());
                                    break;
                                case SHOW:
                                    showInterstitial();
                                    break;
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
    }

    /**
     * Reloads from the database, sorted by the AppElements.IS_OLDEST preference. The server is
     * contacted only when isFromServer is true, the network is up and at least one book is cached.
     * An empty database shows the no-items message instead.
     */
    public void refreshItems(boolean isFromServer) {
        mBookList.clear();
        List<Book> list = mDatabaseManager.getBooks(Preferences.getSharedPreferencesBoolean(getContext(), AppElements.IS_OLDEST,false));
        mBookList.addAll(list);
        if (mBookList != null && mBookList.size() > 0) {
            showErrorLayout(null, false);
            checkBooks();
            loadBooks();
            // The server is called only on request and only when online; add and delete pass
            // false, so they use the database alone.
            if(isFromServer && Helper.isNetworkAvailable(getContext())){
                getStorageData(AppElements.ORGANIZATION);
            }

        }else {
            // No cached books: shows the no-items message instead of the list.
            showErrorLayout(getString(R.string.no_items_to_show), true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_ADD && resultCode==Activity.RESULT_OK){
            refreshItems(false);
        }
    }

    /**
     * Asks the user to support the app. The dialog cannot be dismissed by back or an outside tap;
     * OK starts loading the interstitial and the other button cancels.
     */
    private void showInterstitialAlert(final Context context){
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.interstitial_show))
                .setTitle(R.string.support)
                .setIcon(R.drawable.help_us)
                .setPositiveButton(getString(R.string.cast_tracks_chooser_dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                initializeInterstitialAd();
                            }
                        }).setNegativeButton(R.string.cast_tracks_chooser_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setCancelable(false).show();

    }
}
