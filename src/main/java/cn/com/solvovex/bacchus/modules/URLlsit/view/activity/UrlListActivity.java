/*
 * Shows URLs stored in the UrlList SQLite table, lets the user append a typed URL or empty the
 * table, and opens MainActivity with the tapped URL. The in-memory urllist mirrors the table:
 * initData loads it before the adapter is attached, the add handler writes to both the list and
 * the table, and the clear handler empties both. HomeAdapter reads the urllist field on every
 * call, so a list object swapped in is shown after notifyDataSetChanged.
 */
package cn.com.solvovex.bacchus.modules.URLlsit.view.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.utils.DataHelper;

import java.util.ArrayList;

public class UrlListActivity extends AppCompatActivity {

    @Bind(R.id.urltext)
    EditText editText;

    @Bind(R.id.urladd)
    Button urladd;

    @Bind(R.id.urllist)
    RecyclerView recyclerView;

    public ArrayList<String> urllist;

    private HomeAdapter mAdapter;

    @Bind(R.id.tv_clear)
    Button clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_url_list);
        // Binding must come before any bound field is used below; it fills editText, urladd,
        // recyclerView and clear through the generated binder.
        ButterKnife.bind(this);

        // Loading first means getItemCount never sees a null list once the adapter is set.
        initData();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter = new HomeAdapter());

        urladd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserting at index size puts the new URL last; empty input is not checked and is
                // added as an empty string.
                urllist.add(urllist.size(),editText.getText().toString());
                mAdapter.notifyDataSetChanged();
                DataHelper dataHelper = new DataHelper(UrlListActivity.this);
                SQLiteDatabase sqLiteDatabase = dataHelper.getWritableDatabase();
                String findsql = "select * from UrlList ";
                Cursor cursor = sqLiteDatabase.rawQuery(findsql, null);
                int listsize=cursor.getCount();
                cursor.close();
                ContentValues values = new ContentValues();
                // The text is read again before setText(null) below, so the list and the table get
                // the same string.
                values.put("url",editText.getText().toString());
                sqLiteDatabase.insert("UrlList",
                        "url",
                        values);
                dataHelper.close();
                editText.setText(null);
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataHelper dataHelper = new DataHelper(UrlListActivity.this);
                SQLiteDatabase sqLiteDatabase = dataHelper.getWritableDatabase();
                // With an empty where clause no WHERE is added, so every row of the table is
                // deleted.
                sqLiteDatabase.delete("UrlList","",null);
                // A new empty list is assigned instead of clearing the old one; the adapter reads
                // this field, so the refresh shows zero rows.
                urllist = new ArrayList<String>();
                mAdapter.notifyDataSetChanged();
            }
        });
    }



    /**
     * Rebuilds urllist from scratch, with one entry per row taken from the url column; an empty
     * table gives an empty list, never null.
     */
    public void initData(){
        urllist = new ArrayList<String>();

        DataHelper dataHelper = new DataHelper(this);
        SQLiteDatabase sqLiteDatabase = dataHelper.getWritableDatabase();
        String findsql = "select url from Urllist ";
        Cursor cursor = sqLiteDatabase.rawQuery(findsql, null);
        while (cursor.moveToNext()) {
            String text = cursor.getString(cursor.getColumnIndex("url"));
            urllist.add(text);
        }
        cursor.close();
        dataHelper.close();
    }

    /**
     * Adapter with one row per urllist entry, showing the URL text and opening MainActivity when
     * tapped.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder>
    {

        @Override
        public HomeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new HomeAdapter.MyViewHolder(LayoutInflater.from(
                    UrlListActivity.this).inflate(R.layout.url_single, parent,
                    false));
        }

        @Override
        public void onBindViewHolder(HomeAdapter.MyViewHolder holder, final int position)
        {
            holder.textView.setText(urllist.get(position));
            // The listener is set again on each bind, so a recycled holder opens the URL at its
            // current position, passed under the extra key "initurl".
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UrlListActivity.this,MainActivity.class);
                    intent.putExtra("initurl", urllist.get(position));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return urllist.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder
        {
            TextView textView;

            public MyViewHolder(View view)
            {
                super(view);
                // The url_single layout must hold a TextView with id url1, or textView stays null
                // and binding a row fails.
                textView = (TextView) view.findViewById(R.id.url1);
            }
        }

    }

}
