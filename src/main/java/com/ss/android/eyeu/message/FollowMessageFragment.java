package com.ss.android.eyeu.message;

import com.ss.android.eyeu.model.ugc.Msg;

import java.util.List;

import rx.Observable;

/** The message center's follows. */
public class FollowMessageFragment extends BaseMessageFragment {

    @Override
    void initAdapter() {
        adapter = new MessageAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    Observable<List<Msg>> loadData() {
        return pageHolder.loadNext("follow");
    }

    @Override
    boolean isOver() {
        return pageHolder.over;
    }
}
