/*
 * Table-driven state machine over int states and events. addTransition fills a map from source
 * state to a map of event to destination state, and setState sets the current state. transition
 * moves the current state only when the table has an entry for the current state and the event,
 * and otherwise ignores the event. There is no synchronization, so callers must confine the
 * machine to one thread.
 */
package com.lm.components.thread.state;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * 状态机 非线程安全
 */
public class StateMachine {

    /**
     * Null until the first addTransition. hasTransition treats null as an empty table.
     */
    Map<Integer,Map<Integer,Integer>> transitions;
    /**
     * Starts at 0 unless setState is called.
     */
    int mState;
    public StateMachine(){
    }

    /**
     * 初始状态
     */
    public void setState(int s){
        mState = s;
    }

    /**
     * 添加一个迁移：在状态 s 下发生事件 e 时，迁移到状态 d
     * @param s  state
     * @param e  event
     * @param d  desState
     */
    @SuppressLint("UseSparseArrays")
    public void addTransition(int s,int e,int d){
        if(transitions == null)
            transitions = new HashMap<>();
        Map<Integer,Integer> ts = null;
        // 源状态不存在
        if(! transitions.containsKey(s)){
            ts = new HashMap<>();
            transitions.put(s,ts);

        }else{
            ts = transitions.get(s);
        }

            // Adding the same state and event pair again overwrites the earlier destination.
            ts.put(e,d);
    }

    /**
     * 判断给定的状态和事件是否存在迁移
     * @param s state
     * @param e event
     */
    public boolean hasTransition(int s,int e){
        if(transitions  == null || ! transitions.containsKey(s))
            return false;
        Map<Integer,Integer> states = transitions.get(s);
        return states.containsKey(e);
    }

    public void transition(int e){
        if(! hasTransition(mState,e))
            return;

        Map<Integer,Integer> ts = transitions.get(mState);
        // For example, with (1, 5) mapped to 2 and state 1, transition(5) sets the state to 2,
        // while transition(6) leaves it at 1.
        mState = ts.get(e);
    }

    public int getState(){
        return mState;
    }
}
