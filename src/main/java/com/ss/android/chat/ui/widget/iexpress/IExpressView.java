/*
 * Wraps the adapter in a custom FrameLayout holding a horizontal list and a close control, and
 * turns their taps into ActionListener calls. Every constructor runs initViews, so the adapter
 * exists before setData is called, and taps are ignored while no listener is set.
 */
package com.ss.android.chat.ui.widget.iexpress;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.chat.R;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressBean;

import java.util.List;

public class IExpressView extends FrameLayout implements View.OnClickListener, ExpressAdapter.OnItemClickListener {

    ExpressAdapter adapter;
    RecyclerView recyclerView;
    View closeLayout;

    @Override
    public void onItemClick(View v, int surveyResultPos) {
    	// NO_POSITION arrives when the tapped item has no current adapter position, so getItem is
    	// never asked for index -1.
    	if (listener != null && surveyResultPos != RecyclerView.NO_POSITION) {
    		listener.onItemSelected(adapter.getItem(surveyResultPos));
    	}
    }

    @Override
    public void onClick(View v){
    	// Only the close layout is registered with this handler, and this check keeps any other
    	// view from triggering a close.
    	if (v == closeLayout) {
    		if (listener != null) {
    			listener.onCloseClicked();
    		}
    	}
    }

    public IExpressView(Context context) {
        super(context);
        initViews();
    }

    public IExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IExpressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setData(List<IExpressBean> items){
        adapter.setItems(items);
        // Needed because setItems only swaps the list and does not notify the list view.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        // Inflates view_iexpress with this view as parent and attaches the result, so the lookups
        // below find ids inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_iexpress, this);
        recyclerView = findViewById(R.id.list);
        closeLayout = findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(this);

        adapter = new ExpressAdapter();
        adapter.setItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }


    public interface ActionListener {
        void onItemSelected(IExpressBean bean);
        void onCloseClicked();
    }

    private ActionListener listener;

    public void setOnActionListener(ActionListener listener) {
        this.listener = listener;}

}
