/*
 * Keeps its own stack of fragments for R.id.fragment_container in the current activity.
 * setFragment replaces the container's content and pushes the fragment. OnBackPressed pops the top
 * fragment and shows the one beneath it, or marks the stack empty when none is left. clearView and
 * removeView only edit the list, so the screen keeps the last committed fragment until the next
 * replace.
 */
package com.t2p.developer.citymart.controller.utils.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;

import java.util.ArrayList;
import java.util.List;

public class AppFragmentManager {

    /**
     * The last element is taken as the fragment on screen. addFragmentinArray pushes without a
     * transaction, so getCurrentFragment can report a fragment that is not actually displayed.
     */
    List<Fragment> FragmentToGo=new ArrayList<>();
    FragmentTransaction transaction;
    /**
     * True at the start and again after clearView, or after a back press that leaves the list
     * empty. Only setFragment and setFragmentOnBackPressed set it to false.
     */
    Boolean isEmply=true;

    public void addFragmentinArray(Fragment fr){
        FragmentToGo.add(fr);
    }

    public void setFragment(Fragment fr){
        transaction = AppInstance.getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fr).commit();
        FragmentToGo.add(fr);
        isEmply=false;
        // The fragment just pushed is last in the list, so getCurrentFragment returns it for this
        // log line.
        AppInstance.getLogger().write("Move to --> "+getCurrentFragment().getClass().getSimpleName());
    }

    public boolean isEmpty(){
        return isEmply;
    }

    public Fragment getCurrentFragment(){
        if(FragmentToGo!=null&&FragmentToGo.size()>0)
            return FragmentToGo.get(FragmentToGo.size()-1);
        else
            return null;
    }

    public void clearView(){
        FragmentToGo=new ArrayList<>();
        isEmply=true;
    }

    /**
     * Drops up to count entries without changing the screen. It stops early when the list
     * empties, and zero or negative removes nothing.
     */
    public void removeView(int count){
        while(count>0&&FragmentToGo.size()>0) {
            FragmentToGo.remove(FragmentToGo.size() - 1);
            count--;
        }
    }

    /**
     * For example, with [A, B, C] a back press removes C and shows B. With [A] it removes A and
     * only sets the empty flag, leaving A's view in the container.
     */
    public void OnBackPressed(){
        if(FragmentToGo!=null&&FragmentToGo.size()>0)
            FragmentToGo.remove(FragmentToGo.size()-1);
        if(FragmentToGo!=null&&FragmentToGo.size()>0)
            setFragmentOnBackPressed(FragmentToGo.get(FragmentToGo.size()-1));
        else
            isEmply=true;
    }

    /**
     * Unlike setFragment, this does not push, because the fragment is already at the top of the
     * list.
     */
    private void setFragmentOnBackPressed(Fragment fr){
        transaction = AppInstance.getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fr).commit();
        isEmply=false;
         AppInstance.getLogger().write("Move to --> "+getCurrentFragment().getClass().getSimpleName());
    }
}
