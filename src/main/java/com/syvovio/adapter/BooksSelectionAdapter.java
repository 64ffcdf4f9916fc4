/*
 * Shows books as checkboxes labelled "name - volume" and reports each user toggle, with its row
 * position, to one OnItemCheckListener. The checked state is not kept in the view: it is derived
 * from the book's download status on every bind. A toggle therefore survives scrolling and
 * rebinding only if the listener's handler changes that status.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.R;
import com.syvovio.dao.Book;
import com.syvovio.listeners.OnItemCheckListener;

import java.util.ArrayList;

/**
 * The add-books rows: a book is checked while its download status is 1, the selection mark that
 * AddBooksActivity uses.
 */
public class BooksSelectionAdapter extends RecyclerView.Adapter<BooksSelectionAdapter.SelectionViewHolder> {

    private final Context mContext;
    private ArrayList<Book> mBookList;
    private final OnItemCheckListener mListener;

    public BooksSelectionAdapter(Context context, ArrayList<Book> bookList, OnItemCheckListener listener) {
        mContext = context;
        mBookList = bookList;
        mListener = listener;
    }

    public void setData(ArrayList<Book> bookList) {
        mBookList = bookList;
        notifyDataSetChanged();
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a CheckBox, because the cast fails otherwise; that root is the
        // holder's only view.
        return new SelectionViewHolder((CheckBox) LayoutInflater.from(mContext).inflate(R.layout.item_book_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectionViewHolder holder, int position) {
        Book book = mBookList.get(position);
        // The recycled holder's listener is detached first, because the setChecked call below
        // would otherwise fire onCheckedChanged and report a change the user never made.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setText(book.getName() + " - " + book.getVolume());
        holder.mCheckBox.setChecked(book.getDownloadStatus() == 1);
        // Reattached only after the state is set, so only real taps reach the listener.
        holder.mCheckBox.setOnCheckedChangeListener(holder);
    }

    @Override
    public int getItemCount() {
        return mBookList.size();
    }

    class SelectionViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private final CheckBox mCheckBox;

        SelectionViewHolder(CheckBox checkBox) {
            super(checkBox);
            mCheckBox = checkBox;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mListener.OnItemCheckChange(buttonView, getAdapterPosition(), isChecked);
        }
    }
}
