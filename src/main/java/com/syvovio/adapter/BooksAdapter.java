/*
 * Binds a list of books to row views for a RecyclerView and reports row taps, long presses and
 * download-button taps to one OnItemClickListener, together with the row's adapter position. The
 * list is typed as Object, but each bound element is cast to dao.Book, so a non-Book element
 * throws ClassCastException when its row is shown. setData swaps in a whole new list and redraws
 * every row.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.R;
import com.syvovio.dao.Book;
import com.syvovio.listeners.OnItemClickListener;

import java.util.ArrayList;

/**
 * The dashboard's rows: title and volume, and a button named after the download status.
 */
public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.BookViewHolder> {

    private final Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so changes made elsewhere appear only after a
     * notify call.
     */
    private ArrayList<Object> mBookList;
    private final OnItemClickListener mListener;

    public BooksAdapter(Context context, ArrayList<Object> bookList, OnItemClickListener listener) {
        mContext = context;
        mBookList = bookList;
        mListener = listener;
    }

    public void setData(ArrayList<Object> bookList) {
        mBookList = bookList;
        notifyDataSetChanged();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_book, parent, false));
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        Book book = (Book) mBookList.get(position);
        holder.mTxtName.setText(book.getName() + " - " + book.getVolume());
        // The status integer indexes the download_status string array directly: status 2 picks the
        // array's third label, and a status outside the array throws
        // ArrayIndexOutOfBoundsException.
        holder.mBtnDownload.setText(mContext.getResources().getStringArray(R.array.download_status)[book.getDownloadStatus()]);
    }

    @Override
    public int getItemCount() {
        return mBookList.size();
    }

    class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView mTxtName;
        private final Button mBtnDownload;

        BookViewHolder(View itemView) {
            super(itemView);
            mTxtName = (TextView) itemView.findViewById(R.id.txtName);
            mBtnDownload = (Button) itemView.findViewById(R.id.btnDownload);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The button and the row share this holder as listener, so onClick tells them apart by
            // comparing the view with mBtnDownload.
            mBtnDownload.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == mBtnDownload) {
                // getAdapterPosition returns -1 (NO_POSITION) for a row that is being removed, and
                // that value is passed on unchanged.
                mListener.OnItemDownload(v, getAdapterPosition());
            } else {
                mListener.OnItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            mListener.OnItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
