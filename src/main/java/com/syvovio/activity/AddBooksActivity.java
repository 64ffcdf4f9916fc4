/*
 * Lets the user pick books from a remote catalogue that are not yet stored locally, and saves the
 * picked ones to the local database. On start, refreshItems loads a snapshot of stored books into
 * mDBBookList, then getStorageData fetches the remote list asynchronously. Entries whose name and
 * volume match a stored book are dropped, and the rest fill mBookList, which refreshRecyclerVIew
 * binds to the adapter. Row checkboxes and the toolbar check-all mark books by setting
 * downloadStatus to 1 or 0. The Add button inserts the marked books and finishes with RESULT_OK if
 * any were saved, otherwise RESULT_CANCELED.
 */
package com.syvovio.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.R;
import com.syvovio.adapter.BooksSelectionAdapter;
import com.syvovio.dao.Book;
import com.syvovio.interfaces.ApiInterface;
import com.syvovio.listeners.OnItemCheckListener;
import com.syvovio.manager.DatabaseManager;
import com.syvovio.pojo.BookResponse;
import com.syvovio.preferences.Preferences;
import com.syvovio.services.ApiClient;
import com.syvovio.services.AppElements;
import com.syvovio.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddBooksActivity extends AppCompatActivity implements View.OnClickListener, OnItemCheckListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Candidates shown in the list; the adapter is built on this same list, so row positions index
     * into it.
     */
    private ArrayList<Book> mBookList;
    /**
     * Snapshot of stored books, used only to filter duplicates out of the remote response.
     */
    private ArrayList<Book> mDBBookList;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLinearLayoutManager;
    private Button mButtonRetry;
    private Button mButtonAdd;
    private ProgressBar mProgressBar;
    private RelativeLayout mRelativeError;
    private TextView mTxtViewError;
    /**
     * Created lazily on the first non-empty refresh and reused afterwards.
     */
    private BooksSelectionAdapter adapter;
    private Toolbar mToolbar;
    private Button mToolbarBtnNoAds;
    private DatabaseManager mDatabaseManager;
    private String TAG = "Retrofit";
    private AppCompatCheckBox mToolbarCheckAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();
    }

    private void initViews() {
        mDatabaseManager = new DatabaseManager(this);
        mToolbarBtnNoAds = (Button) mToolbar.findViewById(R.id.btnNoAds);
        mToolbarCheckAll = (AppCompatCheckBox) mToolbar.findViewById(R.id.checkAll);
        // The same toolbar carries both controls; this screen hides the no-ads button and shows
        // check-all instead.
        mToolbarBtnNoAds.setVisibility(View.GONE);
        mToolbarCheckAll.setVisibility(View.VISIBLE);
        mRelativeError = (RelativeLayout) findViewById(R.id.relativeError);
        mTxtViewError = (TextView) findViewById(R.id.txtViewError);
        mProgressBar=(ProgressBar)findViewById(R.id.progressBar);
        mButtonRetry = (Button) findViewById(R.id.btnRetry);
        mButtonAdd = (Button) findViewById(R.id.btnAdd);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mBookList = new ArrayList<>();
        mDBBookList=new ArrayList<>();
        mButtonRetry.setOnClickListener(this);
        mButtonAdd.setOnClickListener(this);
        mToolbarCheckAll.setOnCheckedChangeListener(this);
        // Must run after both lists are created, since it clears mDBBookList and then starts the
        // fetch.
        refreshItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd: {
                addBooksToDatabase();

                break;
            }
            case R.id.btnRetry: {
                // Retry fetches the remote list again but keeps the database snapshot taken in
                // refreshItems.
                getStorageData(AppElements.ORGANIZATION);
                break;
            }
        }
    }

    /**
     * The request always queries AppElements.ORGANIZATION; orgName only fills the organization
     * field of each Book built from the response.
     */
    private void getStorageData(final String orgName) {

        // When offline, no request is made and the error layout shows the connectivity message.
        if (Helper.isNetworkAvailable(this)) {
            mRelativeError.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            Call<BookResponse> call = apiService.getBook(AppElements.API_GET_BOOK_ORG, AppElements.ORGANIZATION, "");
            // Retrofit on Android delivers these callbacks on the main thread, so they can touch
            // views directly.
            call.enqueue(new Callback<BookResponse>() {
                @Override
                public void onResponse(Call<BookResponse> call, Response<BookResponse> response) {
                    // Only HTTP 200 counts as success; any other code, including other 2xx codes,
                    // goes to the error branch.
                    if (response != null && response.code() == 200 && response.isSuccessful()) {
                        // Cleared first so that a retry replaces the list instead of appending a
                        // second copy.
                        mBookList.clear();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        List<com.syvovio.pojo.Book> books = response.body().getBook();
                        if (books.size() > 0) {
                            if (mDBBookList.size()>0){
                                for (com.syvovio.pojo.Book toBeAdded : books) {
                                    // The volume is turned into a string by concatenation so that
                                    // it compares with the stored string volume, e.g. 3 becomes
                                    // "3".
                                    Book book = new Book(null, orgName, toBeAdded.getName(), "" + toBeAdded.getVolume(), toBeAdded.getUrl(), toBeAdded.getImageBase64(), toBeAdded.getSize(), AppElements.NOT_DOWNLOADED);
                                    boolean isInDatabase=false;
                                    for (int i=0;i<mDBBookList.size();i++){
                                        // A match needs both fields: a stored "X"/"2" does not
                                        // hide a remote "X"/"3", so the latter stays in the list.
                                        if (mDBBookList.get(i).getName().equals(book.getName())&&mDBBookList.get(i).getVolume().equals(book.getVolume())){
                                            isInDatabase=true;
                                        }
                                    }
                                    if (!isInDatabase) {
                                        mBookList.add(book);
                                    }
                                }
                            } else {
                                for (com.syvovio.pojo.Book toBeAdded : books) {
                                    Book book = new Book(null, orgName, toBeAdded.getName(), "" + toBeAdded.getVolume(), toBeAdded.getUrl(), toBeAdded.getImageBase64(), toBeAdded.getSize(), AppElements.NOT_DOWNLOADED);
                                        mBookList.add(book);
                                }
                            }
                            // Dropping recycled row views keeps rows bound to the previous list
                            // from being reused.
                            mRecyclerView.getRecycledViewPool().clear();
                        }
                        // Runs even for an empty response or when every book is already stored,
                        // which shows the "no new items" message without a retry button.
                        refreshRecyclerVIew();

                    } else {
                        if (AddBooksActivity.this != null && !AddBooksActivity.this.isFinishing()) {
                            // The two-argument overload leaves the retry button's visibility as it
                            // was.
                            showErrorLayout(getString(R.string.error_occurred), true);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BookResponse> call, Throwable t) {
                    // A failure is shown only when nothing is listed yet, so a list that loaded
                    // earlier stays visible.
                    if (!AddBooksActivity.this.isFinishing() && mBookList.size() == 0) {
                        showErrorLayout(getString(R.string.error_occurred), true);
                        Log.e(TAG, t.toString());
                    }
                }
            });
        } else {
            showErrorLayout(getString(R.string.no_internet_connectivity), true);
        }
    }

    public void refreshItems(){
        mDBBookList.clear();
        // The ordering flag is the same IS_OLDEST preference that the main screen's sort menu
        // writes.
        List<Book> booksFromDatabase = mDatabaseManager.getBooks(Preferences.getSharedPreferencesBoolean(AddBooksActivity.this, AppElements.IS_OLDEST, false));
        mDBBookList.addAll(booksFromDatabase);
        getStorageData(AppElements.ORGANIZATION);
    }

    /**
     * Neither overload touches the progress bar when isError is false; only the error branch hides
     * it.
     */
    private void showErrorLayout(String msg, Boolean isError) {
        if (!isError) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mRelativeError.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mRelativeError.setVisibility(View.VISIBLE);
            mTxtViewError.setText(msg);
        }
    }
    /**
     * Same as the overload above, but also shows or hides the retry button according to
     * showButton.
     */
    private void showErrorLayout(String msg, Boolean isError,Boolean showButton) {
        if (!isError) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mRelativeError.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mRelativeError.setVisibility(View.VISIBLE);
            mTxtViewError.setText(msg);
            if (showButton){
                mButtonRetry.setVisibility(View.VISIBLE);
            } else {
                mButtonRetry.setVisibility(View.GONE);
            }
        }
    }

    /**
     * downloadStatus doubles as the selection mark, 1 checked and 0 unchecked, until
     * addBooksToDatabase resets it.
     */
    @Override
    public void OnItemCheckChange(View view, int position, boolean isChecked) {
        mBookList.get(position).setDownloadStatus(isChecked?1:0);
        refreshRecyclerVIew();

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // With an empty list the toggle does nothing; unchecking it clears the mark on every
        // listed book.
        if(mBookList.size()>0){
            for (int i=0;i<mBookList.size();i++){
                mBookList.get(i).setDownloadStatus(isChecked?1:0);
            }
            refreshRecyclerVIew();
        }
    }

    private void refreshRecyclerVIew() {
        if (mBookList.size()>0){
            if (adapter == null) {
                adapter = new BooksSelectionAdapter(AddBooksActivity.this, mBookList, AddBooksActivity.this);
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.setData(mBookList);
            }
            showErrorLayout(null, false);
        } else {
            // An empty list hides the recycler view and shows the message with no retry button.
            showErrorLayout(getString(R.string.no_new_items_to_show),true, false);
        }

    }

    /**
     * Each book marked 1 has its status reset to AppElements.NOT_DOWNLOADED before insertion, so
     * stored rows do not keep the selection mark. If an insert throws, the loop stops there; books
     * inserted before it still count toward RESULT_OK. The finally block always finishes the
     * activity.
     */
    void addBooksToDatabase() {
        boolean hasChanged=false;
        if (mBookList.size()>0) {
            mProgressBar.setVisibility(View.VISIBLE);
        try {

            for (Book book : mBookList) {

                if (book.getDownloadStatus() == 1) {
                    book.setDownloadStatus(AppElements.NOT_DOWNLOADED);
                    mDatabaseManager.insertBook(book);
                    hasChanged = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (hasChanged) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
            mProgressBar.setVisibility(View.GONE);
        }
        } else {
            // Nothing was listed, so nothing can be saved.
            setResult(RESULT_CANCELED);
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Leaving by Up saves nothing and reports RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                this.finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
