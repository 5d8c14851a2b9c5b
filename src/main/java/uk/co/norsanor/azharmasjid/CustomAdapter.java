/*
 * A SimpleAdapter that binds each row the usual way and then gives it an alternating background
 * colour.
 */
package uk.co.norsanor.azharmasjid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomAdapter extends SimpleAdapter {
    LayoutInflater inflater;
    Context context;

    ArrayList<HashMap<String, String>> arrayList;

    public CustomAdapter(Context context, ArrayList<HashMap<String, String>> itemList,
                         int resource, String[] from, int[] to) {
        super(context, itemList, resource, from, to);
        this.context = context;
        this.arrayList = itemList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);

        // Even positions get col2 and odd ones col1, so rows 0 and 2 share a colour. Both branches
        // set a colour, so a recycled convertView never keeps its previous stripe.
        if(position%2 == 0){
            row.setBackgroundColor(context.getResources().getColor(R.color.col2));
        }else{
            row.setBackgroundColor(context.getResources().getColor(R.color.col1));
        }
        return row;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
