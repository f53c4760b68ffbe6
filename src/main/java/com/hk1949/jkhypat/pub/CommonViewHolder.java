/*
 * Keeps views in a map under caller-chosen names so adapter or list code can look them up later
 * and cast them to a widget type. A view must be registered with addView before any getter can
 * return it.
 */
package com.hk1949.jkhypat.pub;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class CommonViewHolder {
    HashMap<String ,View> viewMap;

    public CommonViewHolder(){
        this.viewMap=new HashMap<>();
    }

    /**
     * Adding under a name that is already present replaces the earlier view.
     */
    public void addView(String name ,View view){
        this.viewMap.put(name,view);
    }

    public TextView getTextView(String viewName){
        return (TextView)getView(viewName);
    }

    /**
     * Returns null for a name that was never added. The typed getters then return null too, and
     * they throw ClassCastException if the stored view is not that widget type.
     */
    public View getView(String viewName){
        return viewMap.get(viewName);
    }

    public ImageView getImageView(String viewName){
       return (ImageView)getView(viewName);
    }

    public Button getButton(String viewName){
        return (Button)getView(viewName);
    }

    public EditText getEditText(String viewName){
        return (EditText)getView(viewName);
    }
}
